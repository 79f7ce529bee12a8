package com.calronia.sh.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Version information from the update check, passed to UpdateService as an Intent extra.
 * <p>
 * The check answers a JSON object with the keys {@code versionCode} (an integer; an update is
 * offered when it is greater than the installed versionCode), {@code versionName}
 * (the new version's name, also the download's file name), {@code updateLog} (the text of the
 * update dialog) and {@code isNeed} ("0" optional, "1" forced; "0" when absent). Numbers may also
 * come as strings and the reverse. The package's address is the one the client sets with
 * setDownloadUrl (HTTPHOST + "/apk.action"); getApkUrl and getDownloadUrl both answer it.
 */
public class Update implements Serializable {

	private static final long serialVersionUID = 1L;

	private int versionCode;
	private String versionName = "";
	private String updateLog = "";
	private String isNeed = "0";
	private String downloadUrl = "";

	/**
	 * Parses the update check's reply. A reply that is not a JSON object (no network, the empty
	 * text of a non-200 reply, the client's exception markers) throws IllegalArgumentException,
	 * so that the update check shows its failure dialog.
	 */
	public static Update parse(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			Update update = new Update();
			update.versionCode = jo.optInt("versionCode");
			update.versionName = jo.optString("versionName");
			update.updateLog = jo.optString("updateLog");
			update.isNeed = jo.optString("isNeed", "0");
			return update;
		} catch (JSONException e) {
			throw new IllegalArgumentException("not a version object: " + json, e);
		}
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public String getIsNeed() {
		return isNeed;
	}

	public String getApkUrl() {
		return downloadUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

}
