/*
 * Parses the reply to a password-recovery request into a status and a message, read through the
 * public status field and getMessage.
 */
package com.calronia.sh.http.loginHttp;

import android.os.Handler;

import com.calronia.sh.http.HttpDataConnet;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFindPassWord extends HttpDataConnet{
	public String status="";
	private String message="";
	public HttpFindPassWord(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	@Override
	public void responDataParse(Object... param) {
		String paramStr = (String)(param[1]);
		try {
			JSONObject jo = new JSONObject(paramStr);
			// getString throws when status is missing, so message then keeps its previous value.
			status = jo.getString("status");
			message = jo.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
