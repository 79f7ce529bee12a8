/*
 * Parses the integer code from a logout reply. getCode returns -1 until a reply has been parsed.
 */
package com.calronia.sh.http.moreHttp;

import android.os.Handler;

import com.calronia.sh.http.HttpDataConnet;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpLoginExit extends HttpDataConnet{
	private int code=-1;
	public HttpLoginExit(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}

	@Override
	public void responDataParse(Object... param) {
		if(param!=null){
			String info=(String) param[1];
			try {
				JSONObject jo=new JSONObject(info);
				// optInt gives 0 for a missing or non-numeric code, which replaces the -1 default.
				code=jo.optInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public int getCode(){
		return code;
	}

}
