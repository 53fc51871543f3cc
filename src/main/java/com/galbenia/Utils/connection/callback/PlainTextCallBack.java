/*
 * ConnGET logs the HTTP error message before it calls onFailure.
 */
package com.galbenia.Utils.connection.callback;

/**
 * 纯文本回调：成功时得到服务器返回的原文，失败时不带原因。
 */
public interface PlainTextCallBack {
	void onSuccess(String resultStr);

	void onFailure();
}
