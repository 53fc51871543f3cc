// Stand-in for xUtils 2's ResponseInfo (the library is not served here): carries the result of a
// request (the body text for send, the written file for download) and the HTTP status code.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
