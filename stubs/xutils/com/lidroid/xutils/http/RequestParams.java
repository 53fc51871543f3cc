// Stand-in for xUtils 2's RequestParams (the library is not served here): headers, and a request
// body that is either one entity (setBodyEntity) or body parameters, sent as
// application/x-www-form-urlencoded, or as multipart/form-data when one of them is a File.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final List<Object[]> bodyParams = new ArrayList<Object[]>();
	private HttpEntity bodyEntity;

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[]{name, value});
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[]{name, file});
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	/** Each entry is {name, String or File}, in the order added. */
	public List<Object[]> getBodyParams() {
		return bodyParams;
	}

	public HttpEntity getBodyEntity() {
		return bodyEntity;
	}
}
