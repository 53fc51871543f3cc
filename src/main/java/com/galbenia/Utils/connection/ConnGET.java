/*
 * Builds a GET request from a base url plus an encoded query string, sends it through xUtils
 * HttpUtils, and hands the reply text to one of two plain-text callback styles. setUrl must be
 * called before starting. addParam calls accumulate in the query buffer, which no method clears,
 * so every later start on the same object sends all earlier parameters again.
 */
package com.galbenia.Utils.connection;

import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.connection.callback.PlainTextCallBack;
import com.galbenia.Utils.connection.callback.PlainTextCallBack2;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * GET方式的连接：url后面拼上addParam加入的参数（按加入顺序，值做URL编码），返回的纯文本交给回调。
 * 需要按响应列表取数据的调用者自己用initResponseLists分拣返回文本。
 */
public class ConnGET extends ConnUtil {
	private String url;
	private StringBuilder query = new StringBuilder();

	public void setUrl(String url) {
		this.url = url;
	}

	public void addParam(String key, String value) {
		try {
			if (query.length() > 0)
				query.append('&');
			// Key and value are URL-encoded as UTF-8, so a space becomes '+'; a null value gives
			// an empty one, so addParam("q", null) appends "q=".
			query.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/** 失败时调用onFailure() */
	public void startWithCallBack(final PlainTextCallBack plainTextCallBack) {
		start(new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				plainTextCallBack.onSuccess(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				YCDebug.Print(ConnGET.this, "on Connection Error,reason " + msg);
				plainTextCallBack.onFailure();
			}
		});
	}

	/** 失败时调用onFailure(错误信息) */
	public void startWithCallBack(final PlainTextCallBack2 plainTextCallBack) {
		start(new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				plainTextCallBack.onSuccess(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				YCDebug.Print(ConnGET.this, "on Connection Error,reason " + msg);
				plainTextCallBack.onFailure("网络错误,请检查网络");
			}
		});
	}

	private void start(RequestCallBack<String> callBack) {
		String fullUrl = url;
		if (query.length() > 0) {
			// Picks the joiner: "/list" becomes "/list?q=a+b", "/list?p=2" becomes
			// "/list?p=2&q=a+b", and a url already ending in '?' or '&' gets the query directly.
			if (fullUrl.endsWith("?") || fullUrl.endsWith("&"))
				fullUrl += query;
			else
				fullUrl += (fullUrl.contains("?") ? "&" : "?") + query;
		}
		YCDebug.Print(this, "executing url = " + fullUrl);
		// Parameters travel in the url, so an empty RequestParams is sent; 60000 is the HttpUtils
		// timeout in milliseconds.
		new HttpUtils(60000).send(HttpRequest.HttpMethod.GET, fullUrl, new RequestParams(), callBack);
	}
}
