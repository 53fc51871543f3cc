// Stand-in for xUtils 2's HttpRequest (the library is not served here): only its method enum is
// used by the project.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
