// Stand-in for xUtils 2's RequestCallBack (the library is not served here): HttpUtils calls these
// on the main thread, in the order onStart, onLoading (zero or more times), then onSuccess or
// onFailure.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
	public void onStart() {
	}

	/** total is -1 when the size is not known; isUploading tells a request body from a reply. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
