/*
 * Listener for the two lists that ConnUtil.initResponseLists fills, one method per list.
 */
package com.galbenia.Utils.connection.callback;

import com.galbenia.Utils.connection.YCResponse;

import java.util.List;

/**
 * 数据回调：Conn把成功的响应（code为1）交给handleResponse，其余的交给handleErrorResponse。
 */
public interface ModelCallback {
	void handleResponse(List<YCResponse> respListOK);

	void handleErrorResponse(List<YCResponse> respListError);
}
