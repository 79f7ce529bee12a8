/*
 * Parses the code from a nickname-login reply and exposes it as an int through isResult.
 */
package com.calronia.sh.http.loginHttp;

import android.os.Handler;

import com.calronia.sh.http.HttpDataConnet;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpLoginNickName extends HttpDataConnet{

	private String code = "";
	public HttpLoginNickName(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}

	@Override
	public void responDataParse(Object... param) {
		String jsStr =(String) param[1];
		try {
			JSONObject jo=new JSONObject(jsStr);
			code = jo.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Codes "0" and "2" map to 0 and 2. "1", the empty default left by a missing code, and any
	 * other text map to 1.
	 */
	public int isResult() {
		int flag = 1;
		if (code.equals("0")) {
			flag = 0;
		} else if (code.equals("1")) {
			flag = 1;
		} else if (code.equals("2")) {
			flag = 2;
		}
		return flag;
	}
}
