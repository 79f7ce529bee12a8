/*
 * Parses the avatar upload reply handed to responDataParse and keeps its status and relative file
 * path, which callers read through the getters once parsing has run.
 */
package com.calronia.sh.http.loginHttp;

import android.os.Handler;

import com.calronia.sh.http.HttpDataConnet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Avatar upload. The reply is {"status":"success","filePath":"<path relative to
 * Constants.HTTPIMGHOST>"} or {"status":"fail"}.
 */
public class HttpUserAvatar extends HttpDataConnet {

	private String status = "";
	private String filePath = "";

	public HttpUserAvatar(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}

	public String getStatus() {
		return status;
	}

	public String getFilePath() {
		return filePath;
	}

	@Override
	public void responDataParse(Object... param) {
		// The JSON text arrives as the second argument.
		String jsStr = (String) param[1];
		try {
			JSONObject jo = new JSONObject(jsStr);
			// getString throws when status is missing, so both fields keep their previous values;
			// optString gives "" when filePath is absent, as in a fail reply.
			status = jo.getString("status");
			filePath = jo.optString("filePath");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
