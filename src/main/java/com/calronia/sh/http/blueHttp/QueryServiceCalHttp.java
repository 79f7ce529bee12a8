package com.calronia.sh.http.blueHttp;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the calorie count reply as QueryServiceStepHttp does, its array
 * under "BraceletCalorieCountInfo":
 * {"code":"0","BraceletCalorieCountInfo":[{"time":8,"count":60500.0}]};
 * "count" is the bucket's calorie total in cal (shown as kcal, divided by 1000).
 */
public class QueryServiceCalHttp extends QueryServiceStepHttp {

	public QueryServiceCalHttp(Handler handler, int httpCmd) {
		super(handler, httpCmd, "BraceletCalorieCountInfo");
	}

	@Override
	protected String count(JSONObject bucket) throws JSONException {
		return String.valueOf(bucket.getDouble("count"));
	}
}
