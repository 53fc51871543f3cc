// Stand-in for xUtils 2's HttpUtils (the library is not served here): send and download do real
// HTTP with HttpURLConnection on a background thread (so the JVM's http.proxyHost/http.proxyPort
// apply) and deliver every RequestCallBack call on the main thread through a Handler of the main
// Looper: onStart, onLoading (throttled, plus a last one at the end), then onSuccess or onFailure.
// A status of 300 or more is a failure. download always writes the whole file to the target path
// (autoResume and autoRename are accepted and not used; callers open the path they passed) and
// removes a partly written file when it fails.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each request posts onStart to the main Looper before its worker starts, counts itself in RUNNING
 * until the worker's finally block runs, and leaves every later callback to the worker thread,
 * which posts it through the same main-thread Handler, so callbacks keep the order they were
 * posted in. send and download share open for the connection and timeouts, copy for reading and
 * progress, and fail for every error path.
 */
public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});
	private static final long PROGRESS_INTERVAL_MS = 200;
	/** Requests whose callbacks are not yet handed to the main thread. */
	public static final java.util.concurrent.atomic.AtomicInteger RUNNING = new java.util.concurrent.atomic.AtomicInteger();
	private final int timeout;

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	/**
	 * Unlike xUtils 2, where send and download return an HttpHandler that can cancel the request,
	 * these return nothing, so a started request cannot be stopped by its caller.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		RUNNING.incrementAndGet();
		EXECUTOR.execute(() -> {
			try {
				HttpURLConnection conn = open(url, method.name(), params);
				if (method == HttpRequest.HttpMethod.POST)
					writeBody(conn, params, main, callBack);
				int code = conn.getResponseCode();
				if (code >= 300) {
					fail(main, callBack, code, "HTTP " + code + " " + conn.getResponseMessage(), null);
					return;
				}
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				copy(conn.getInputStream(), buf, -1, null, null);
				final String text = new String(buf.toByteArray(), charsetOf(conn.getContentType()));
				main.post(() -> callBack.onSuccess(new ResponseInfo<String>(text, code)));
			} catch (Exception e) {
				fail(main, callBack, 0, String.valueOf(e.getMessage()), e);
			} finally {
				RUNNING.decrementAndGet();
			}
		});
	}

	public void download(final String url, final String target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		RUNNING.incrementAndGet();
		EXECUTOR.execute(() -> {
			File file = new File(target);
			try {
				HttpURLConnection conn = open(url, "GET", null);
				int code = conn.getResponseCode();
				if (code >= 300) {
					fail(main, callBack, code, "HTTP " + code + " " + conn.getResponseMessage(), null);
					return;
				}
				if (file.getParentFile() != null)
					file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					copy(conn.getInputStream(), out, conn.getContentLengthLong(), main, callBack);
				}
				main.post(() -> callBack.onSuccess(new ResponseInfo<File>(file, code)));
			} catch (Exception e) {
				file.delete();
				fail(main, callBack, 0, String.valueOf(e.getMessage()), e);
			} finally {
				RUNNING.decrementAndGet();
			}
		});
	}

	private HttpURLConnection open(String url, String method, RequestParams params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setUseCaches(false);
		if (params != null)
			for (Map.Entry<String, String> h : params.getHeaders().entrySet())
				conn.setRequestProperty(h.getKey(), h.getValue());
		return conn;
	}

	/** Builds the body (entity, form or multipart), then writes it reporting upload progress. */
	private void writeBody(HttpURLConnection conn, RequestParams params, Handler main, RequestCallBack<?> callBack)
			throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String contentType;
		HttpEntity entity = params == null ? null : params.getBodyEntity();
		boolean hasFile = false;
		if (params != null)
			for (Object[] p : params.getBodyParams())
				hasFile |= p[1] instanceof File;
		if (entity != null) {
			entity.writeTo(body);
			contentType = entity.getContentType() != null ? entity.getContentType().getValue() : "text/plain; charset=UTF-8";
		} else if (hasFile) {
			String boundary = "----xutilsBoundary" + Long.toHexString(System.nanoTime());
			contentType = "multipart/form-data; boundary=" + boundary;
			for (Object[] p : params.getBodyParams()) {
				StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n");
				head.append("Content-Disposition: form-data; name=\"").append(p[0]).append('"');
				if (p[1] instanceof File)
					head.append("; filename=\"").append(((File) p[1]).getName())
							.append("\"\r\nContent-Type: application/octet-stream");
				else
					head.append("\r\nContent-Type: text/plain; charset=UTF-8");
				body.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
				if (p[1] instanceof File) {
					try (InputStream in = new FileInputStream((File) p[1])) {
						copy(in, body, -1, null, null);
					}
				} else if (p[1] != null) {
					body.write(((String) p[1]).getBytes("UTF-8"));
				}
				body.write("\r\n".getBytes("UTF-8"));
			}
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} else {
			contentType = "application/x-www-form-urlencoded; charset=UTF-8";
			StringBuilder form = new StringBuilder();
			if (params != null)
				for (Object[] p : params.getBodyParams())
					form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode((String) p[0], "UTF-8"))
							.append('=').append(p[1] == null ? "" : URLEncoder.encode((String) p[1], "UTF-8"));
			body.write(form.toString().getBytes("UTF-8"));
		}
		if (params == null || !params.getHeaders().containsKey("Content-Type"))
			conn.setRequestProperty("Content-Type", contentType);
		byte[] bytes = body.toByteArray();
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(bytes.length);
		final long total = bytes.length;
		long last = 0;
		try (OutputStream out = conn.getOutputStream()) {
			for (int off = 0; off < bytes.length; off += 8192) {
				out.write(bytes, off, Math.min(8192, bytes.length - off));
				final long done = Math.min(bytes.length, off + 8192);
				long now = System.currentTimeMillis();
				if (done == total || now - last >= PROGRESS_INTERVAL_MS) {
					last = now;
					main.post(() -> callBack.onLoading(total, done, true));
				}
			}
		}
	}

	/** Copies in to out; with a callback, reports download progress (total -1 when unknown). */
	private static void copy(InputStream in, OutputStream out, final long total, Handler main, final RequestCallBack<?> callBack)
			throws IOException {
		byte[] buf = new byte[8192];
		long count = 0, last = 0;
		try {
			for (int n; (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
				count += n;
				long now = System.currentTimeMillis();
				if (callBack != null && now - last >= PROGRESS_INTERVAL_MS) {
					last = now;
					final long done = count;
					main.post(() -> callBack.onLoading(total, done, false));
				}
			}
		} finally {
			in.close();
		}
		if (callBack != null) {
			final long done = count;
			main.post(() -> callBack.onLoading(total < 0 ? total : done, done, false));
		}
	}

	private static void fail(Handler main, final RequestCallBack<?> callBack, int code, final String msg, Throwable cause) {
		final HttpException error = new HttpException(code, msg, cause);
		main.post(() -> callBack.onFailure(error, msg));
	}

	private static String charsetOf(String contentType) {
		if (contentType != null)
			for (String part : contentType.split(";"))
				if (part.trim().toLowerCase().startsWith("charset="))
					return part.trim().substring(8).replace("\"", "");
		return "UTF-8";
	}
}
