/*
 * Parses a validation-code reply into status and message. isResult maps the status to a small code
 * the caller can switch on.
 */
package com.calronia.sh.http.loginHttp;

import android.os.Handler;

import com.calronia.sh.http.HttpDataConnet;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetValidation extends HttpDataConnet {

	private String status = "";
	private String message = "";
	public HttpGetValidation(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	@Override
	public void responDataParse(Object... param) {
		String jsStr =(String) param[1];
		try {
			JSONObject jo=new JSONObject(jsStr);
			// If status is missing, getString throws before message is read, so both keep their
			// old values.
			status = jo.getString("status");
			message = jo.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Maps "success" to 0, "phone is exist" to 2 and "sms max num" to 3. "fail" and any other
	 * text, including the empty default, map to 1. The comparisons are exact and case-sensitive.
	 */
	public int isResult() {
		int flag = 1;
		if (status.equals("success")) {
			flag = 0;
		} else if (status.equals("fail")) {
			flag = 1;
		} else if (status.equals("phone is exist")) {
			flag = 2;
		} else if (status.equals("sms max num")) {
			flag = 3;
		}
		return flag;
	}
}
