/*
 * Parses a sleep statistics response into code, message and a list of per-period rows, each
 * holding a time text, a count and a list of {type, count} pairs.
 */
package com.calronia.sh.http.blueHttp;

import android.os.Handler;

import com.calronia.sh.http.HttpDataConnet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryServiceSleepHttp extends HttpDataConnet {

	public static final int day = 0;
	public static final int week = 1;
	public static final int month = 2;

	private String code;
	private String message;
	private List<Object[]> sleepList=null;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<Object[]> getSleepList() {
		return sleepList;
	}

	public void setSleepList(List<Object[]> sleepList) {
		this.sleepList = sleepList;
	}

	public QueryServiceSleepHttp(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}

	@Override
	public void responDataParse(Object... param) {
		// param[1] is the body text from the {httpCmd, body} array that requestHandler passes.
		String str = (String) param[1];
		List<Object[]> list = new ArrayList<Object[]>();
		JSONObject object;

		try {
			object = new JSONObject(str);
			setCode(object.getString("code"));
			setMessage(object.getString("message"));
			JSONArray array = new JSONArray(
					object.getString("BraceletSleepCountInfo"));
			for (int i = 0; i < array.length(); i++) {
				// Row layout: [0] time as String, [1] count as Integer, [2] ArrayList<int[]>; e.g.
				// {"time":5,"count":2,"detail":[{"type":1,"count":30}]} becomes ["5", 2, [{1,
				// 30}]].
				Object[] ob = new Object[3];
				JSONObject obj = (JSONObject) array.get(i);
				ob[0] = String.valueOf(obj.getInt("time"));
				ob[1] = obj.getInt("count");
				JSONArray detail = new JSONArray(obj.getString("detail"));
				ArrayList<int[]> data=new ArrayList<int[]>();
				for (int j = 0; j < detail.length(); j++) {
					JSONObject detailObj = (JSONObject) detail.get(j);
					int[] typeTotal={detailObj.getInt("type"),detailObj.getInt("count")};
					data.add(typeTotal);
				}
				ob[2] = data;
				list.add(ob);
			}
			// The list is published only after every entry parses. A JSONException reports a
			// failure instead.
			setSleepList(list);
		} catch (JSONException e) {
			e.printStackTrace();
			// Status -3 is set before requestHandler sends its messages, so receivers see the
			// failure while sleepList keeps its earlier value, null on a fresh instance.
			setDataExist(-3);
		}
	}

}
