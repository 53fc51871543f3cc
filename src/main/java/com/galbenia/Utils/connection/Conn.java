/*
 * Sends batched JSON requests to the server by POST and routes the results to callbacks.
 * addRequest collects YCRequest entries into one array that is wrapped as {"requests":[...]}.
 * startWithCallbacks sends that as the body; on success, the inherited initResponseLists splits
 * the reply into respListOK and respListError, which go to ModelCallback. ViewCallBack receives
 * start, progress, failure and finish events in every send method. The plain-text variant posts an
 * arbitrary body and hands back the raw reply, and the upload variant posts the batch with a file
 * as multipart form fields.
 */
package com.galbenia.Utils.connection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.PlainTextCallBack;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class Conn extends ConnUtil {
	/**
	 * These are static and non-final, so changing them affects the default URL of every Conn
	 * constructed afterwards and the result of getDomainAndPort.
	 */
	public static String SERVER_DOMAIN  = "http://api.example";
	public static String SERVER_PORT    = ":8016/";
	public static String SERVER_PATH    = "swjapp/call.nut";
	
	
	private String url;
	/**
	 * Holds the raw reply of the latest successful request on this instance.
	 */
	public String responseString;
	/**
	 * Shared by all send methods of one instance, so parameters and body set by one call remain
	 * for the next.
	 */
	private RequestParams params;
	private JSONArray requestListInJson;

	public Conn() {
		// The default URL is domain + port + path joined with no separators added; the port and
		// path values supply their own.
		url = Conn.SERVER_DOMAIN+Conn.SERVER_PORT +Conn.SERVER_PATH;
		params = new RequestParams();
		requestListInJson = new JSONArray();
	}
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	/**
	 * Returns the same domain and port prefix without the request path.
	 */
	public static String getDomainAndPort(){
		return SERVER_DOMAIN+SERVER_PORT;
	}
	
	
	/**有参构造方法*/
	public Conn(Context context) {
		//获取Manifest上配置的url
		try {
			// This constructor takes the URL from the application's YC_CONN_URL meta-data instead
			// of the static fields.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				url = (String) ai.metaData.get("YC_CONN_URL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// params and requestListInJson are created only when the meta-data URL was found, so
		// addRequest, addParam and the send methods rely on that key being present.
		if (url == null)
			YCDebug.Print(this, "URL is not Ready");
		else {
			YCDebug.Print(this, "URL is ready for " + url);
			params = new RequestParams();
			requestListInJson = new JSONArray();
		}
	}
	public void addRequest(YCRequest request)
	{
		// Entries are sent in the order they are added, each in the interfaceName, params, token,
		// version_code and os shape built by YCRequest.
		requestListInJson.add(request.getEntityInJson());
	}
	public int getRequestCount() {
		return requestListInJson.size();
	}
	public void addParam(String key, String value) {
		params.addBodyParameter(key, value);
	}
	/**
	 * 使用JSON的连接模式，只需要给它一个回调接口！
	 * @param viewCallBack 这个用来秀（显示 or 隐藏 or 弹出等待界面）
	 * @param modelCallback 这个用来取东西（得到server返回的List数据等
	 */
	public void startWithCallbacks(final ViewCallBack viewCallBack,final ModelCallback modelCallback) {
		// HttpUtils is given a 60000 ms, that is 60-second, timeout. The same value is used by all
		// three send methods.
		HttpUtils http = new HttpUtils(60000);
		YCDebug.Print(this,"executing url = "+url);
		JSONObject requestRoot = new JSONObject();
		// Example body with one entry:
		// {"requests":[{"interfaceName":"x","params":{...},"token":"...","version_code":...,"os":1}]}.
		requestRoot.put("requests", requestListInJson);
		try {
			StringEntity se = new StringEntity(requestRoot.toString(), "UTF-8");
			params.setBodyEntity(se);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String requestRootString = JSON.toJSONString(requestRoot, true);
		YCDebug.Print(this,"request:\n" + requestRootString);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						viewCallBack.onConnectionStart();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						responseString = responseInfo.result;
						// A null or empty reply counts as a failure: ViewCallBack gets the
						// no-response message and then finish, and ModelCallback is not called.
						if(YCTool.isStringNull(responseString)){//response为空的处理
							viewCallBack.onFailure("服务器无响应，请稍后重试");
							viewCallBack.onConnectionFinished();
						}else{
							YCDebug.Print(this,"response:\n" + responseString);
							// The reply is parsed before initResponseLists runs, so a body that is
							// not JSON throws here, before any ModelCallback method or
							// onConnectionFinished runs.
							JSONObject root = JSON.parseObject(responseString);
							YCDebug.Print(this,"response:\n"
									+ JSON.toJSONString(root, true));
							initResponseLists(responseString);
							// handleResponse runs only if there are OK entries and
							// handleErrorResponse only if there are error entries. Both can run
							// for one reply, OK first, and onConnectionFinished always comes last.
							if (respListOK.size() > 0)
								modelCallback.handleResponse(respListOK);
							if (respListError.size() > 0)
								modelCallback.handleErrorResponse(respListError);
							viewCallBack.onConnectionFinished();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						YCDebug.Print(this,"on Connection Error,reason " + msg);
						// On a network failure, only ViewCallBack is told and ModelCallback is not
						// called.
						viewCallBack.onFailure("网络错误,请检查网络");
						viewCallBack.onConnectionFinished();
					}
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// The library reports total before current; the arguments are passed to
						// onProgress as current, total.
						viewCallBack.onProgress(current, total);
					}
				});
	}
	/**
	 * 传纯文本String的回调
	 * @param plainTextCallBack
	 */
	public void startWithBodyStringParamsAndCallbacks(String bodyString, final ViewCallBack viewCallBack,final PlainTextCallBack plainTextCallBack) {
		HttpUtils http = new HttpUtils(60000);
		YCDebug.Print(this,"executing url = "+url);
		
		try {
			// Sends bodyString as-is with a JSON content type. Requests collected by addRequest
			// are not included in this call.
			StringEntity se = new StringEntity(bodyString, "UTF-8");
			params.setBodyEntity(se);
			params.addHeader("Content-Type", "application/json");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						viewCallBack.onConnectionStart();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						responseString = responseInfo.result;
						YCDebug.Print(this,"response:\n" + responseString);
						// The raw reply is passed on without any empty check, so plainTextCallBack
						// may receive null or an empty string.
						plainTextCallBack.onSuccess(responseString);
						viewCallBack.onConnectionFinished();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						YCDebug.Print(this,"on Connection Error,reason " + msg);
						viewCallBack.onFailure("网络错误,请检查网络");
						viewCallBack.onConnectionFinished();
					}
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						viewCallBack.onProgress(current, total);
					}
				});
	}
	/**
	 * 上传文件的方法
	 * @param viewCallBack
	 * @param modelCallback
	 */
	public void startUpdateFileWithCallbacks(final ViewCallBack viewCallBack,File uploadFile,final ModelCallback modelCallback) {
		HttpUtils http = new HttpUtils(60000);
		YCDebug.Print(this,"executing url = "+url);
		JSONObject requestRoot = new JSONObject();
		requestRoot.put("requests", requestListInJson);
		try {
			new StringEntity(requestRoot.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The file goes in form field "upfile" and the serialized batch in field "requests",
		// instead of being sent as a raw JSON body.
		params.addBodyParameter("upfile",uploadFile);
		params.addBodyParameter("requests", requestRoot.toString());
		String requestRootString = JSON.toJSONString(requestRoot, true);
		YCDebug.Print(this,"request:\n" + requestRootString);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						viewCallBack.onConnectionStart();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						responseString = responseInfo.result;
						YCDebug.Print(this,"response:\n" + responseString);
						JSONObject root = JSON.parseObject(responseString);
						YCDebug.Print(this,"response:\n"
								+ JSON.toJSONString(root, true));
						// Unlike startWithCallbacks, there is no empty-reply check here before the
						// reply is parsed.
						initResponseLists(responseString);
						if (respListOK.size() > 0)
							modelCallback.handleResponse(respListOK);
						if (respListError.size() > 0)
							modelCallback.handleErrorResponse(respListError);
						viewCallBack.onConnectionFinished();
						}
					@Override
					public void onFailure(HttpException error, String msg) {
						YCDebug.Print(this,"on Connection Error,reason " + msg);
						viewCallBack.onFailure("网络错误,请检查网络");
						viewCallBack.onConnectionFinished();
					}
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						viewCallBack.onProgress(current, total);
					}
				});
	}
}
