/*
 * Base of the manager classes, holding the lookup that picks one interface's response out of a
 * list of server responses.
 */
package com.galbenia.Base;

import com.galbenia.Utils.connection.YCResponse;

import java.util.List;

/**
 * Manager基类
 */
public class BaseManager {

	/**
	 * 从响应列表中取出接口名为interfaceName的第一条响应
	 * @param interfaceName 请求的接口名
	 * @param responseList respListOK或respListError
	 * @return 找不到（或列表为null）时返回null
	 */
	public YCResponse getResponse(String interfaceName, List<YCResponse> responseList) {
		if (interfaceName == null || responseList == null)
			return null;
		for (YCResponse response : responseList) {
			// equals is called on interfaceName, so a response with a null name never matches.
			if (interfaceName.equals(response.getInterfaceName()))
				return response;
		}
		return null;
	}
}
