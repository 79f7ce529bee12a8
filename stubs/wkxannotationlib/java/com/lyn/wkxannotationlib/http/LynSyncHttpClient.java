/*
 * Stand-in for the library com.lyn.wkxannotationlib, the app maker's own library, which no
 * registry serves. Only the members the app calls, written from its callers.
 */
package com.lyn.wkxannotationlib.http;

import android.content.Context;
import android.util.Log;

import com.lyn.wkxannotationlib.app.LynApplication;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A synchronous HTTP client: get and post run on the caller's thread and call the handler there. */
public class LynSyncHttpClient {
	private static final String TAG = "LynSyncHttpClient";
	private static final Pattern CHARSET = Pattern.compile("charset=([^;\\s]+)", Pattern.CASE_INSENSITIVE);
	private static final int TIMEOUT_MS = 15000;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final List<HttpURLConnection> running = new CopyOnWriteArrayList<HttpURLConnection>();

	/** A null value is sent as an empty header. */
	public void addHeader(String name, String value) {
		headers.put(name, value == null ? "" : value);
	}

	public void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		String query = params == null ? "" : params.encode();
		String full = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		execute("GET", full, null, handler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		execute("POST", url, params == null ? "" : params.encode(), handler);
	}

	/** Aborts the connections this client has open. */
	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		for (HttpURLConnection conn : running) {
			conn.disconnect();
		}
		running.clear();
	}

	private void execute(String method, String url, String form, AsyncHttpResponseHandler handler) {
		handler.onStart();
		HttpURLConnection conn = null;
		try {
			if (LynApplication.debug) {
				Log.d(TAG, method + " " + url + (form == null ? "" : " " + form));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			running.add(conn);
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			for (Map.Entry<String, String> e : headers.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
			if (form != null) {
				byte[] body = form.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			boolean ok = status >= 200 && status < 300;
			String content = read(ok ? conn.getInputStream() : conn.getErrorStream(), conn.getContentType(),
					conn.getContentLength(), handler);
			if (ok) {
				handler.onSuccess(status, headersOf(conn), content);
			} else {
				handler.onFailure(new IOException("HTTP " + status + " from " + url), content);
			}
		} catch (IOException e) {
			handler.onFailure(e, null);
		} finally {
			if (conn != null) {
				running.remove(conn);
				conn.disconnect();
			}
			handler.onFinish();
		}
	}

	private static Header[] headersOf(HttpURLConnection conn) {
		List<Header> list = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
			if (e.getKey() == null) {
				continue;
			}
			for (String v : e.getValue()) {
				list.add(new BasicHeader(e.getKey(), v));
			}
		}
		return list.toArray(new Header[list.size()]);
	}

	private static String read(InputStream in, String contentType, long total, AsyncHttpResponseHandler handler)
			throws IOException {
		if (in == null) {
			return null;
		}
		String charset = "UTF-8";
		if (contentType != null) {
			Matcher m = CHARSET.matcher(contentType);
			if (m.find()) {
				charset = m.group(1).replace("\"", "");
			}
		}
		long start = System.currentTimeMillis();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				long ms = Math.max(1, System.currentTimeMillis() - start);
				handler.onProgress(total, out.size(), out.size() * 1000L / ms);
			}
		} finally {
			in.close();
		}
		return new String(out.toByteArray(), charset);
	}
}
