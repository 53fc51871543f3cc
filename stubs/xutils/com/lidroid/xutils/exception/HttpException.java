// Stand-in for xUtils 2's HttpException (the library is not served here): the error handed to
// RequestCallBack.onFailure, with the HTTP status code when there was one (0 otherwise).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private final int exceptionCode;

	public HttpException(int exceptionCode, String detailMessage, Throwable cause) {
		super(detailMessage, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
