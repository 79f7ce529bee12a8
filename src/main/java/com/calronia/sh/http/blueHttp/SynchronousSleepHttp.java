/*
 * Keeps the result code of the sleep upload's reply. responDataParse parses the JSON text passed
 * in param[1] and stores its "code", which getCode then returns.
 */
package com.calronia.sh.http.blueHttp;

import android.os.Handler;

import com.calronia.sh.http.HttpDataConnet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the pending sleep records (/braceletAAction!saveSleep.action, parameter "sleep").
 * Reply: {"code": "0" stored, "-2" failed}.
 */
public class SynchronousSleepHttp extends HttpDataConnet {

	private String code;

	public SynchronousSleepHttp(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}

	public String getCode() {
		return code;
	}

	@Override
	public void responDataParse(Object... param) {
		String str = (String) param[1];
		try {
			// If the text fails to parse or lacks "code", the previous code stays, which is null
			// until a reply parses.
			code = new JSONObject(str).getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
