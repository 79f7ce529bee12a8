package com.calronia.sh.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's targets (steps, distance, calories, sleep) from the {@code braceletSportInfo} object
 * of the target query's reply.
 * <p>
 * The keys are named as the parameters of the save request: {@code stepNum}, {@code distance},
 * {@code calorie} and {@code sleep}. The first three must be integers (the callers store them as
 * such); sleep may be empty. Numbers may also come as strings. For a user without targets the
 * server answers an empty body or "[]", which the callers do not parse.
 */
public class BraceletSportInfo {

	private String stepNum = "";
	private String distance = "";
	private String calorie = "";
	private String sleep = "";

	/**
	 * Fills this object from the object's text; text that is not a JSON object throws and leaves
	 * the fields as they were.
	 */
	public void parseJsonData(String json) throws JSONException {
		JSONObject jo = new JSONObject(json);
		stepNum = jo.optString("stepNum");
		distance = jo.optString("distance");
		calorie = jo.optString("calorie");
		sleep = jo.optString("sleep");
	}

	public String getStepNum() {
		return stepNum;
	}

	public String getDistance() {
		return distance;
	}

	public String getCalorie() {
		return calorie;
	}

	public String getSleep() {
		return sleep;
	}

}
