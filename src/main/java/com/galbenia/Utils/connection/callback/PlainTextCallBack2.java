/*
 * ConnGET passes a fixed network-error message here, not the HTTP one.
 */
package com.galbenia.Utils.connection.callback;

/**
 * 纯文本回调：成功时得到服务器返回的原文，失败时带上错误信息。
 */
public interface PlainTextCallBack2 {
	void onSuccess(String resultStr);

	void onFailure(String errorMsg);
}
