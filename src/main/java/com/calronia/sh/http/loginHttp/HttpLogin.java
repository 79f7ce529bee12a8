/*
 * Parses the status of a login reply and turns it into a result code with isResult.
 */
package com.calronia.sh.http.loginHttp;

import android.os.Handler;

import com.calronia.sh.http.HttpDataConnet;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpLogin extends HttpDataConnet {

	/**
	 * Stays empty when the reply has no "status", which isResult counts as "fail".
	 */
	private String status = "";
	
	public String getStaus() {
		return status;
	}
	public void setStaus(String staus) {
		this.status = staus;
	}

	public HttpLogin(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}

	@Override
	public void responDataParse(Object... param) {
		String jsStr =(String) param[1];
		try {
			JSONObject jo=new JSONObject(jsStr);
			// A missing key or malformed body is caught, which leaves the previous status in
			// place.
			status = jo.getString("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns 0 for "success" and 2 for "code is error". "fail" and any unknown text return 1.
	 * Matching is exact, so "Success" also returns 1.
	 */
	public int isResult() {
		int flag = 1;
		if (status.equals("success")) {
			flag = 0;
		} else if (status.equals("fail")) {
			flag = 1;
		} else if (status.equals("code is error")) {
			flag = 2;
		} 
		return flag;
	}
}
