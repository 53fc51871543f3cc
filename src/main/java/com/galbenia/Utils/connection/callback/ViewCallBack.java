/*
 * None of these hooks calls another, so each fires only when a caller invokes it; a subclass that
 * overrides just the abstract pair ignores the rest.
 */
package com.galbenia.Utils.connection.callback;

/**
 * 界面回调：连接开始/结束、上传进度、成功、失败。
 * onSuccess()和onFailure(String)必须实现；其余方法默认什么都不做，需要时再覆盖。
 * onSuccess(Object)供需要带回数据的Manager使用，它不会转调onSuccess()。
 */
public abstract class ViewCallBack {
	public void onConnectionStart() {
	}

	public void onConnectionFinished() {
	}

	public void onProgress(long now, long all) {
	}

	public abstract void onSuccess();

	public void onSuccess(Object extendData) {
	}

	public abstract void onFailure(String errorMsg);
}
