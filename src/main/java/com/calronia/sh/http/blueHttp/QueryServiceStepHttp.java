package com.calronia.sh.http.blueHttp;

import android.os.Handler;

import com.calronia.sh.http.HttpDataConnet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the step count reply into list, one String[]{time, count} per bucket. JSON keys:
 * {"code":"0","message":"","BraceletStepCountInfo":[{"time":8,"count":1520}]}; the array may
 * also come as a string holding it, and "message" is not read. "time" is the hour 0-23 (type 0),
 * the weekday 0-6 with 0 = Sunday (type 1) or the day of the month 1-31 (type 2); "count" is
 * the bucket's step total (int).
 */
public class QueryServiceStepHttp extends HttpDataConnet {

	private final String arrayKey;
	private String code;
	private List<String[]> list = new ArrayList<String[]>();

	public QueryServiceStepHttp(Handler handler, int httpCmd) {
		this(handler, httpCmd, "BraceletStepCountInfo");
	}

	/** For the replies of the same form whose array stands under another key. */
	protected QueryServiceStepHttp(Handler handler, int httpCmd, String arrayKey) {
		super(handler, httpCmd);
		this.arrayKey = arrayKey;
	}

	/** A bucket's total as text; steps are whole numbers. */
	protected String count(JSONObject bucket) throws JSONException {
		return String.valueOf(bucket.getInt("count"));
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
			JSONArray array = new JSONArray(object.getString(arrayKey));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				data.add(new String[] { String.valueOf(obj.getInt("time")), count(obj) });
			}
			// The list is replaced only when every entry parses; otherwise it stays empty.
			list = data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
