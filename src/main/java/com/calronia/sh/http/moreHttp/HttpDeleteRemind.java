/*
 * Parses the code from a reminder-deletion reply and maps it to an int result.
 */
package com.calronia.sh.http.moreHttp;

import android.os.Handler;

import com.calronia.sh.http.HttpDataConnet;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDeleteRemind extends HttpDataConnet {

	private String code = "";
	public HttpDeleteRemind(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}

	@Override
	public void responDataParse(Object... param) {
		String js =(String) param[1];
		try {
			JSONObject jo=new JSONObject(js);
			// optString turns a missing code into "", which isResult reports as 1.
			code=jo.optString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns 0 for "0" and -2 for "-2". "1" and any other text return 1.
	 */
	public int isResult(){
		int result=1;
		if(code.equals("0")){
			result=0;
		}else if(code.equals("1")){

		}else if(code.equals("-2")){
			result=-2;
		}
		return result;
	}

}
