/*
 * Parses a bracelet sport-info reply into the BraceletSportInfo object held by the instance.
 */
package com.calronia.sh.http.moreHttp;

import android.os.Handler;

import com.calronia.sh.entity.BraceletSportInfo;
import com.calronia.sh.http.HttpDataConnet;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpQuerySportT extends HttpDataConnet{

	private BraceletSportInfo bsport=new BraceletSportInfo();
	public HttpQuerySportT(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}
	public BraceletSportInfo getBsport() {
		return bsport;
	}
	public void setBsport(BraceletSportInfo bsport) {
		this.bsport = bsport;
	}
	@Override
	public void responDataParse(Object... param) {
		String js =(String) param[1];
		try {
			JSONObject jo=new JSONObject(js);
			// The nested value is read as text, which is empty when the key is absent.
			String infor=jo.optString("braceletSportInfo");
			// The field keeps the same object, so a reference taken earlier from getBsport is the
			// object that parseJsonData works on.
			bsport.parseJsonData(infor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

}
