package com.calronia.sh.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The logged-in user's profile, read from the "user" object of the login reply. Its JSON keys:
 * {@code userId} (number), and the strings {@code nicName}, {@code userSex} ("0" male, "1"
 * female), {@code userAge}, {@code height}, {@code weight}, {@code icoAddr} (avatar path relative
 * to Constants.HTTPIMGHOST), {@code isDetailSet} ("0" = profile not completed),
 * {@code equipmentNumber} (bound bracelet, "" = none) and {@code equipmentModel}. A missing string
 * key reads as "", a missing isDetailSet as "0".
 */
public class UserBaiscInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private long userId;
	private String nicName = "";
	private String userSex = "";
	private String userAge = "";
	private String height = "";
	private String weight = "";
	private String icoAddr = "";
	private String isDetailSet = "0";
	private String equipmentNumber = "";
	private String equipmentModel = "";

	/**
	 * Fills the fields from the user object's JSON text. Text that is not a JSON object, such as
	 * the "" of a reply without user, throws and leaves the fields unchanged.
	 */
	public void parseJsonData(String json) throws JSONException {
		JSONObject jo = new JSONObject(json);
		userId = jo.optLong("userId");
		nicName = jo.optString("nicName");
		userSex = jo.optString("userSex");
		userAge = jo.optString("userAge");
		height = jo.optString("height");
		weight = jo.optString("weight");
		icoAddr = jo.optString("icoAddr");
		isDetailSet = jo.optString("isDetailSet", "0");
		equipmentNumber = jo.optString("equipmentNumber");
		equipmentModel = jo.optString("equipmentModel");
	}

	public long getUserId() {
		return userId;
	}

	public String getNicName() {
		return nicName;
	}

	public void setNicName(String nicName) {
		this.nicName = nicName;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getUserAge() {
		return userAge;
	}

	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getIcoAddr() {
		return icoAddr;
	}

	public void setIcoAddr(String icoAddr) {
		this.icoAddr = icoAddr;
	}

	public String getIsDetailSet() {
		return isDetailSet;
	}

	public String getEquipmentNumber() {
		return equipmentNumber;
	}

	public void setEquipmentNumber(String equipmentNumber) {
		this.equipmentNumber = equipmentNumber;
	}

	public String getEquipmentModel() {
		return equipmentModel;
	}

	public void setEquipmentModel(String equipmentModel) {
		this.equipmentModel = equipmentModel;
	}
}
