/*
 * Parses the code and an id from an alert reply. isResult maps the code and getId exposes the id.
 */
package com.calronia.sh.http.moreHttp;

import android.os.Handler;

import com.calronia.sh.http.HttpDataConnet;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAlert extends HttpDataConnet{

	private int id=0;
	private String code="";
	public HttpAlert(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	@Override
	public void responDataParse(Object... param) {
		String jsStr =(String) param[1];
		try {
			JSONObject jo=new JSONObject(jsStr);
			code=jo.getString("code");
			// id is read after code, so a missing code skips this line and id keeps its last
			// value. A missing id gives 0.
			id=jo.optInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Maps "0" to 0 and "-2" to -2; every other code, including the empty default, maps to 1.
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
