/*
 * Keeps the outcome of the unbind reply. responDataParse parses the JSON text in param[1] and
 * stores "code" and then "message" for the two getters.
 */
package com.calronia.sh.http.blueHttp;

import android.os.Handler;

import com.calronia.sh.http.HttpDataConnet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unbinds the user's bracelet (/braceletAAction!unbundling.action). Reply:
 * {"code": "0" unbound, "1" / "-2" refused, "message": text shown to the user}.
 */
public class UnbundlingHttp extends HttpDataConnet {

	private String code;
	private String message;

	public UnbundlingHttp(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void responDataParse(Object... param) {
		String str = (String) param[1];
		try {
			JSONObject jsonObject = new JSONObject(str);
			code = jsonObject.getString("code");
			// This is read after code. A reply without "message" still updates code but keeps the
			// earlier message, which is null before any reply parses.
			message = jsonObject.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
