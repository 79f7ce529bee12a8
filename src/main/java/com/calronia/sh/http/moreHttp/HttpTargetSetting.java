/*
 * Parses the code from a target-setting reply into an int result.
 */
package com.calronia.sh.http.moreHttp;

import android.os.Handler;

import com.calronia.sh.http.HttpDataConnet;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTargetSetting extends HttpDataConnet {

	private String code="";
	public HttpTargetSetting(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}

	@Override
	public void responDataParse(Object... param) {
		String js =(String) param[1];
		try {
			JSONObject jo=new JSONObject(js);
			code=jo.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The default here is 2. "1" gives 1 and "-2" gives -2, while "2", an empty code and any other
	 * text keep the result at 2.
	 */
	public int isResult(){
		int result=2;
		if(code.equals("1")){
			result=1;
		}else if(code.equals("-2")){
			result=-2;
		}else if(code.equals("2")){

		}
		return result;
	}

}
