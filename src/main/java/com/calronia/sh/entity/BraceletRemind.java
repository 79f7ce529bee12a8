package com.calronia.sh.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One reminder as the server keeps it, passed between the reminder list and the editor as an
 * Intent extra.
 * <p>
 * Each item of the {@code braceletRemind} array in the reminder query's reply is a JSON object
 * with the keys {@code id}, {@code time} ("HH:mm"), {@code type} (0-5), {@code days} (comma list,
 * 1 = Monday ... 7 = Sunday) and {@code switch} (1 on, 0 off), named as the parameters of the
 * save request. Numbers may also come as strings and the reverse.
 */
public class BraceletRemind implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String time;
	private String type;
	private String days;
	private int sw;

	/**
	 * Parses the text of the reminder array; empty text gives an empty list, never null.
	 */
	public static List<BraceletRemind> parseJsonData(String json) throws JSONException {
		List<BraceletRemind> list = new ArrayList<BraceletRemind>();
		if (json == null || json.length() == 0) {
			return list;
		}
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			BraceletRemind remind = new BraceletRemind();
			remind.id = jo.optString("id");
			remind.time = jo.optString("time");
			remind.type = jo.optString("type");
			remind.days = jo.optString("days");
			remind.sw = jo.optInt("switch");
			list.add(remind);
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getTime() {
		return time;
	}

	public String getType() {
		return type;
	}

	public String getDays() {
		return days;
	}

	public int getSw() {
		return sw;
	}

	public void setSw(int sw) {
		this.sw = sw;
	}

}
