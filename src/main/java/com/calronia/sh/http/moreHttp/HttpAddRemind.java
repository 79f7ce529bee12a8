/*
 * Parses the code of a reply to adding a reminder and maps it to an int through isResult.
 */
package com.calronia.sh.http.moreHttp;

import android.os.Handler;

import com.calronia.sh.http.HttpDataConnet;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddRemind extends HttpDataConnet {

	private String code = "";
	public HttpAddRemind(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}

	@Override
	public void responDataParse(Object... param) {
		String jsStr =(String) param[1];
		try {
			JSONObject jo=new JSONObject(jsStr);
			code=jo.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 for "0" and -2 for "-2". "1", any unknown code, and the empty default left when
	 * getString threw all return 1.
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
