package com.calronia.sh.http.blueHttp;

import android.os.Handler;

import com.calronia.sh.http.HttpDataConnet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the calorie count reply into list, one String[]{time, count} per bucket. JSON keys:
 * {"code":"0","message":"","BraceletCalorieCountInfo":[{"time":8,"count":60500.0}]}; the array may
 * also come as a string holding it, and "message" is not read. "time" is the hour 0-23 (type 0),
 * the weekday 0-6 with 0 = Sunday (type 1) or the day of the month 1-31 (type 2); "count" is
 * the bucket's calorie total in cal (shown as kcal, divided by 1000).
 */
public class QueryServiceCalHttp extends HttpDataConnet {

	private String code;
	private List<String[]> list = new ArrayList<String[]>();

	public QueryServiceCalHttp(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}

	public String getCode() {
		return code;
	}

	public List<String[]> getList() {
		return list;
	}

	@Override
	public void responDataParse(Object... param) {
		// param[1] is the response body that the base class stored beside httpCmd.
		String str = (String) param[1];
		List<String[]> data = new ArrayList<String[]>();
		try {
			JSONObject object = new JSONObject(str);
			code = object.getString("code");
			JSONArray array = new JSONArray(object.getString("BraceletCalorieCountInfo"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				data.add(new String[] { String.valueOf(obj.getInt("time")),
						String.valueOf(obj.getDouble("count")) });
			}
			// The list is replaced only when every entry parses; otherwise it stays empty.
			list = data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
