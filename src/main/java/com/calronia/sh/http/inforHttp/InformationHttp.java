package com.calronia.sh.http.inforHttp;

import android.os.Handler;

import com.calronia.sh.entity.ActivityInfo;
import com.calronia.sh.http.HttpDataConnet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one page of the activity list (also the search result). JSON keys:
 * {"pageNum":1,"allPage":3,"activityList":[{"aId":"12","title":"…","address":"…",
 * "headPath":"act/12.jpg","signcost":"0","actroadmapAddress":"…"}]}. pageNum (the page
 * returned) and allPage (the page count) are required ints; the array may also come as a string
 * holding it, and item keys that are absent read as "". An empty page is an empty array.
 */
public class InformationHttp extends HttpDataConnet {

	private ArrayList<ActivityInfo> list = new ArrayList<ActivityInfo>();
	private int pageNum;
	private int allPage;

	public InformationHttp(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}

	public ArrayList<ActivityInfo> getList() {
		return list;
	}

	public int getPageNum() {
		return pageNum;
	}

	public int getAllPage() {
		return allPage;
	}

	@Override
	public void responDataParse(Object... param) {
		// param[1] is the response body that the base class stored beside httpCmd.
		String str = (String) param[1];
		ArrayList<ActivityInfo> data = new ArrayList<ActivityInfo>();
		try {
			JSONObject object = new JSONObject(str);
			int page = object.getInt("pageNum");
			int all = object.getInt("allPage");
			JSONArray array = new JSONArray(object.getString("activityList"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ActivityInfo act = new ActivityInfo();
				act.setaId(obj.optString("aId"));
				act.setTitle(obj.optString("title"));
				act.setAddress(obj.optString("address"));
				act.setHeadPath(obj.optString("headPath"));
				act.setSigncost(obj.optString("signcost"));
				act.setActroadmapAddress(obj.optString("actroadmapAddress"));
				data.add(act);
			}
			// Nothing is published unless the whole page parses, so the list is never null.
			pageNum = page;
			allPage = all;
			list = data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
