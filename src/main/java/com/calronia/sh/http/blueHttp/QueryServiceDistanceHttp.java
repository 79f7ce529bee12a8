package com.calronia.sh.http.blueHttp;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the distance count reply as QueryServiceStepHttp does, its array
 * under "BraceletDistanceCountInfo":
 * {"code":"0","BraceletDistanceCountInfo":[{"time":8,"count":1.25}]};
 * "count" is the bucket's distance total in km.
 */
public class QueryServiceDistanceHttp extends QueryServiceStepHttp {

	public QueryServiceDistanceHttp(Handler handler, int httpCmd) {
		super(handler, httpCmd, "BraceletDistanceCountInfo");
	}

	@Override
	protected String count(JSONObject bucket) throws JSONException {
		return String.valueOf(bucket.getDouble("count"));
	}
}
