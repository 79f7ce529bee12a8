/*
 * Parses a sport response into code, message and a BlueDetailedData built from calorie, distance
 * and step values.
 */
package com.calronia.sh.http.blueHttp;

import android.os.Handler;

import com.calronia.sh.db.BlueDetailedData;
import com.calronia.sh.http.HttpDataConnet;

import org.json.JSONException;
import org.json.JSONObject;

public class QuerySportData extends HttpDataConnet {

	private String code;
	private String message;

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

	private BlueDetailedData blueDetaileData;

	public BlueDetailedData getBlueDetaileData() {
		return blueDetaileData;
	}

	public QuerySportData(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}

	@Override
	public void responDataParse(Object... param) {
		String str = (String) param[1];
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(str);
			setCode(jsonObject.getString("code"));
			setMessage(jsonObject.getString("message"));
			// braceletSportInfo is read as a string and reparsed as its own object.
			JSONObject braceletSportInfo = new JSONObject(
					jsonObject.getString("braceletSportInfo"));
			// The object is created before its fields are read. A missing field leaves it partly
			// filled, and the request reports a failure.
			blueDetaileData = new BlueDetailedData();
			blueDetaileData.setCal((float) braceletSportInfo
					.getDouble("calorie"));
			blueDetaileData.setDistance((float) braceletSportInfo
					.getDouble("distance"));
			// stepNumber is read as a whole number and stored as a float; calorie and distance are
			// read as doubles and narrowed to float.
			blueDetaileData
					.setStep((float) braceletSportInfo.getInt("stepNumber"));
		} catch (JSONException e) {
			e.printStackTrace();
			// Receivers check the -3 status; getBlueDetaileData may still return null when the
			// failure came before the object was created.
			setDataExist(-3);
		}

	}

}
