/*
 * Parses the reminder list out of a reminder-query reply and replaces the list held by the
 * instance.
 */
package com.calronia.sh.http.moreHttp;

import android.os.Handler;

import com.calronia.sh.entity.BraceletRemind;
import com.calronia.sh.http.HttpDataConnet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpQueryRemind extends HttpDataConnet {

	private List<BraceletRemind> bremind=new ArrayList<BraceletRemind>();
	public HttpQueryRemind(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}

	public List<BraceletRemind> getBremind() {
		return bremind;
	}
	
	public void setBremind(List<BraceletRemind> bremind) {
		this.bremind = bremind;
	}
	
	@Override
	public void responDataParse(Object... param) {
		String jsStr =(String) param[1];
		try {
			JSONObject jo=new JSONObject(jsStr);
			// The nested braceletRemind value is passed on as text, which is an empty string when
			// the key is absent. BraceletRemind.parseJsonData builds the list from that text.
			String js=jo.optString("braceletRemind");
			// This assigns a new list reference, so a list obtained earlier from getBremind does
			// not see the new entries.
			bremind=BraceletRemind.parseJsonData(js);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
