/*
 * Wraps one entry of the server's responses array as four read-only fields that the constructor
 * copies out.
 */
package com.galbenia.Utils.connection;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 服务器返回的一条响应，对应一个请求（按interfaceName配对）。
 * 报文中的一项形如 {"interfaceName":"userApi.fetch","code":1,"msg":"","data":{...}}，
 * code为1表示成功，其他值表示失败，msg为提示信息；getData返回data的JSON文本（data为字符串时原样返回）。
 */
public class YCResponse {
	private String interfaceName;
	private int code;
	private String msg;
	private String data;

	public YCResponse(JSONObject jo) {
		interfaceName = jo.getString("interfaceName");
		Integer c = jo.getInteger("code");
		// A missing or null code becomes 0, so such an entry counts as a failure.
		code = c == null ? 0 : c;
		msg = jo.getString("msg");
		Object d = jo.get("data");
		// An object or array is re-serialized to JSON text by fastjson; numbers and booleans come
		// back as their JSON text.
		data = d == null ? null : (d instanceof String ? (String) d : JSON.toJSONString(d));
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getData() {
		return data;
	}
}
