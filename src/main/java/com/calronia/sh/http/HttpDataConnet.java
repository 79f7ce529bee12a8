/*
 * Sends one GET, POST or multipart upload request on a background thread and hands the result to
 * Android handlers. sendRequest builds the URL and form fields. Either the client's callbacks
 * (GET, POST) or the synchronous upload call then sort the response into a status kept in
 * isDataExist. requestHandler lets the subclass parse a non-empty body through responDataParse. It
 * then posts a message to the constructor's handler and to every handler added by addHandler, with
 * what set to the command id and obj set to this instance, so receivers read the status and the
 * parsed fields from it.
 */
package com.calronia.sh.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lyn.wkxannotationlib.exception.BaseException;
import com.lyn.wkxannotationlib.exception.HttpException;
import com.lyn.wkxannotationlib.http.AsyncHttpResponseHandler;
import com.lyn.wkxannotationlib.http.LynSyncHttpClient;
import com.lyn.wkxannotationlib.http.RequestParams;
import com.lyn.wkxannotationlib.utils.Utils;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.util.ConfigurationVariable;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public abstract class HttpDataConnet {
	// 获取数据方式
	public static final int GET_HTTPCONNET_TYPE = 1;
	/**
	 * Values for sendRequest's type; the switch has no default, so any other value starts the
	 * thread but sends nothing and notifies no one.
	 */
	public static final int POST_HTTPCONNET_TYPE = 2;
	public static final int UPLOAD_PHOTO_HTTPCONNET_TYPE = 3;

	/**
	 * Marker bodies that only the upload branch compares against the returned text: the first maps
	 * to status -2, the second to -3.
	 */
	public static final String EXCEPTION_HTTP_NET = "http_net_exception";
	public static final String EXCEPTION_HTTP_DEADLY = "http_deadly_exception";

	private Context mContext;
	private RequestParams paramsData = new RequestParams();
	private Map<String, Object> fileParams = new HashMap<String, Object>();
	private Object[] parserData;
	private ArrayList<Handler> handList = new ArrayList<Handler>();
	private Handler handler = null;
	private int httpCmd;
	/**
	 * Result status read by receivers: 0 body present, -1 empty body or "[]", -2 network marker
	 * from the upload, -3 failure (HTTP failure, null upload file list, or a parse error set by a
	 * subclass).
	 */
	private int isDataExist = 0;
	private HttpDataConnet hd;
	LynSyncHttpClient lynHttpClient;
	/**
	 * Holds {httpCmd, body text} for the current request; it stays null when the body was empty,
	 * so nothing is parsed.
	 */
	private Object[] responParam = null;

	/**
	 * addHeader is called only here, so the timestamp and its digest are the ones taken when this
	 * instance is built.
	 */
	public HttpDataConnet(Handler handler, int httpCmd) {
		this.handler = handler;
		this.httpCmd = httpCmd;
		hd = this;
		mContext = WKXApplication.getAppContext();
		lynHttpClient = new LynSyncHttpClient();
		addHeader();
	}

	// 添加相应的handler
	public void addHandler(Handler handList) {
		// Null handlers are ignored; duplicates are kept, and each copy is sent its own message.
		if (handList != null)
			this.handList.add(handList);
	}

	public int isDataExist() {
		return isDataExist;
	}

	public void setDataExist(int isDataExist) {
		this.isDataExist = isDataExist;
	}

	/**
	 * Called only from requestHandler, and only when the status is 0 and a body is held;
	 * implementations fill their own fields and may set -3 to report a parse failure.
	 */
	public abstract void responDataParse(Object... param);

	public Object[] getParserData() {
		return parserData;
	}

	public void setParserData(Object[] parserData) {
		this.parserData = parserData;
	}

	public void sendRequest(String url, final int type, String[] paramKey,
			Object[] paramValue, final ArrayList<File> fList)
			throws HttpException, BaseException, FileNotFoundException {
		final String path = url.startsWith("https://") ? url
				: Constants.HTTPHOST + url;
		// 防止多次调用带来的问题
		responParam = null;
		// Clearing responParam first keeps a reused instance from parsing a previous body when
		// this request ends with none. Upload fields go into fileParams later, on the worker
		// thread, instead of paramsData.
		if (type != UPLOAD_PHOTO_HTTPCONNET_TYPE)
			httPutParam(paramKey, paramValue, fList);
		// GET and POST only start the client's request from this thread; the upload runs to
		// completion here, blocking this thread until ApiClient returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String responStr;
				switch (type) {
				case GET_HTTPCONNET_TYPE:
					lynHttpClient.get(path, paramsData,
							new AsyncHttpResponseHandler() {
								public void onStart() {
									// called before request is started
									super.onStart();
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String content) {
									String responStr = content;
									// Empty text and "[]" both count as no data (-1) and leave
									// responParam null; any other text, even an error body,
									// becomes status 0 with the body held for parsing.
									if (Utils.isEmpty(responStr)) {
										setDataExist(-1);
									} else if (responStr.equals("[]")) {
										setDataExist(-1);
									} else {
										setDataExist(0);
										responParam = new Object[] { httpCmd,
												responStr };
									}
									requestHandler();
									super.onSuccess(statusCode, headers,
											content);
								}

								/**
								 * 覆盖该方法,获取下载文件的进度
								 * 
								 * @param totalSize
								 *            文件总大小
								 * @param currentSize
								 *            当前已下载文件的大小
								 * @param speed
								 *            下载文件的速率
								 */
								public void onProgress(long totalSize,
										long currentSize, long speed) {
									super.onProgress(totalSize, currentSize,
											speed);
								};

								public void onFailure(Throwable error,
										String content) {
									// Failure sets -3 and stores the failure content, but
									// requestHandler parses only at status 0, so this content
									// never reaches responDataParse.
									setDataExist(-3);
									responParam = new Object[] { httpCmd,
											content };
									requestHandler();
									super.onFailure(error, content);
								};

								public void onFinish() {
									// called when request is finished
									super.onFinish();
								}
							});

					break;
				case POST_HTTPCONNET_TYPE:
					lynHttpClient.post(path, paramsData,
							new AsyncHttpResponseHandler() {
								public void onStart() {
									// called before request is started
									super.onStart();
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String content) {
									String responStr = content;
									if (Utils.isEmpty(responStr)) {
										setDataExist(-1);
									} else if (responStr.equals("[]")) {
										setDataExist(-1);
									} else {
										setDataExist(0);
										responParam = new Object[] { httpCmd,
												responStr };
									}
									requestHandler();
									super.onSuccess(statusCode, headers,
											content);
								}

								/**
								 * 覆盖该方法,获取下载文件的进度
								 * 
								 * @param totalSize
								 *            文件总大小
								 * @param currentSize
								 *            当前已下载文件的大小
								 * @param speed
								 *            下载文件的速率
								 */
								public void onProgress(long totalSize,
										long currentSize, long speed) {
									super.onProgress(totalSize, currentSize,
											speed);
								};

								public void onFailure(Throwable error,
										String content) {
									responParam = new Object[] { httpCmd,
											content };
									setDataExist(-3);
									requestHandler();
									super.onFailure(error, content);
								};

								public void onFinish() {
									// called when request is finished
									super.onFinish();
								}
							});
					break;
				case UPLOAD_PHOTO_HTTPCONNET_TYPE:
					// A null file list ends the request at once with status -3 and no body, so
					// receivers still get their messages.
					if (fList == null) {
						setDataExist(-3);
						requestHandler();
						break;
					}
					httpFilePutParam(paramKey, paramValue);
					// Synchronous call: the fields collected just above and every file in fList go
					// to path, and the returned text is sorted below.
					responStr = ApiClient.httpGetBatchUploadPost(path,
							fileParams, fList);
					// Unlike GET and POST, this branch also maps the two marker strings to -2 and
					// -3 before treating the text as data.
					if (Utils.isEmpty(responStr)) {
						setDataExist(-1);
					} else if (responStr.equals("[]")) {
						setDataExist(-1);
					} else if (responStr.equals(EXCEPTION_HTTP_NET)) {
						setDataExist(-2);
					} else if (responStr.equals(EXCEPTION_HTTP_DEADLY)) {
						setDataExist(-3);
					} else {
						setDataExist(0);
						responParam = new Object[] { httpCmd, responStr };
					}
					requestHandler();
					break;
				}

			}
		}).start();
	}

	public void requestHandler() {
		// At status 0 the body is parsed before any message is sent, so receivers see the subclass
		// fields filled; a parse error that sets -3 is also in place before the messages go out.
		if (isDataExist == 0) {
			// Status 0 with no body held returns early, and no handler is told.
			if (responParam == null)
				return;
			responDataParse(responParam);
		}
		// Each Message is obtained from its own target handler, because a Message is bound to the
		// handler that obtained it.
		if (handler != null) {
			final Message msg = handler.obtainMessage();
			msg.what = httpCmd;
			msg.obj = hd;
			handler.sendMessage(msg);
		}
		for (int i = 0; i < handList.size(); i++) {
			Handler handler = handList.get(i);
			final Message msg = handler.obtainMessage();
			msg.what = httpCmd;
			msg.obj = hd;
			handler.sendMessage(msg);
		}
	}

	public void httPutParam(String[] paramKey, Object[] paramValue,
			ArrayList<File> fileList) throws FileNotFoundException {
		if (paramKey == null || paramValue == null) {
			return;
		}
		// paramValue is read at the same index as paramKey, so it must be at least as long; a null
		// value becomes the text "null".
		for (int i = 0; i < paramKey.length; i++) {
			String key = paramKey[i];
			String value = String.valueOf(paramValue[i]);
			// userId and loginCode are left out of the form; addHeader sends both as headers.
			if (key.equals("userId") || key.equals("loginCode")) {
			} else {
				paramsData.put(key, value);
			}
		}
		if (fileList != null && fileList.size() > 0) {
			for (int i = 0; i < fileList.size(); i++) {
				// Every file path is put under the same "file" key.
				paramsData.put("file", fileList.get(i).getPath());
			}
		}
	}

	/**
	 * Fills fileParams for the upload; unlike httPutParam it keeps userId and loginCode and takes
	 * no files.
	 */
	public void httpFilePutParam(String[] paramKey, Object[] paramValue) {
		if (paramKey == null || paramValue == null) {
			return;
		}
		for (int i = 0; i < paramKey.length; i++) {
			String key = paramKey[i];
			String value = String.valueOf(paramValue[i]);
			fileParams.put(key, value);
		}

	}

	/**
	 * 终止请求
	 */
	public void httpCancelRequests(boolean mayInterruptIfRunning) {
		// Does nothing when the client or the application context is null.
		if (lynHttpClient != null && mContext != null)
			lynHttpClient.cancelRequests(mContext, mayInterruptIfRunning);
	}

	public void addHeader() {
		if (lynHttpClient != null) {
			// userId is empty when no logged-in user is found; getLoginUserInfo(true) is called
			// twice, once for the null check and once for the id.
			lynHttpClient.addHeader(
					"userId",
					ConfigurationVariable.getLoginUserInfo(true) == null ? ""
							: ConfigurationVariable.getLoginUserInfo(true)
									.getUserId() + "");
			lynHttpClient.addHeader("loginCode",
					ConfigurationVariable.getCode());
			lynHttpClient.addHeader("from", "sh");
			long time = System.currentTimeMillis();
			String deviceId = WKXApplication.geTelephonyManager().getDeviceId();
			// A null device id becomes "0", and that same value feeds both the imei header and the
			// digest.
			deviceId = deviceId == null ? "0" : deviceId;
			lynHttpClient.addHeader("imei", deviceId);
			lynHttpClient
					.addHeader("timestamp", new StringBuilder().append(time)
							.toString());
			// code is Tools.digest over the device id and the same time value sent as timestamp,
			// so both headers come from one clock reading.
			lynHttpClient.addHeader("code", Tools.digest(deviceId, time));
		}
	}
}
