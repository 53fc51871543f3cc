/*
 * Base for connection classes: initResponseLists turns one reply into the public respListOK and
 * respListError lists. The lists keep their contents until the next call.
 */
package com.galbenia.Utils.connection;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.galbenia.Utils.YCDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接的公共部分：把服务器返回的报文分拣成成功和失败两个响应列表。
 * 报文格式：{"responses":[{"interfaceName":..,"code":1,"msg":..,"data":..}, ...]}，
 * code为1的进respListOK，其余进respListError；报文无法解析时两个列表都为空。
 * 解析时保留字段顺序，所以getData得到的JSON文本与服务器给出的顺序一致。
 */
public class ConnUtil {
	public List<YCResponse> respListOK = new ArrayList<YCResponse>();
	public List<YCResponse> respListError = new ArrayList<YCResponse>();

	public void initResponseLists(String responseString) {
		// Both lists are cleared first, so after each call they hold only this reply's entries,
		// and stay empty when parsing fails.
		respListOK.clear();
		respListError.clear();
		JSONArray responses = null;
		try {
			JSONObject root = JSON.parseObject(responseString, Feature.OrderedField);
			if (root != null)
				responses = root.getJSONArray("responses");
		} catch (Exception e) {
			YCDebug.Print(this, "response is not a JSON envelope: " + e.getMessage());
		}
		if (responses == null)
			return;
		for (int i = 0; i < responses.size(); i++) {
			JSONObject jo = responses.getJSONObject(i);
			// Entries that are not JSON objects are skipped.
			if (jo == null)
				continue;
			YCResponse response = new YCResponse(jo);
			// A response with no code field gets code 0 from YCResponse, so it lands in
			// respListError.
			if (response.getCode() == 1)
				respListOK.add(response);
			else
				respListError.add(response);
		}
	}
}
