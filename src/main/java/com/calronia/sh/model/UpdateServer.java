/*
 * Holds one sport record with every field as a String; a field stays null until its setter is
 * called, and no value is checked or converted here.
 */
package com.calronia.sh.model;

/**
 * One detailed sport record to upload: calories, time, distance, device number and steps.
 */
public class UpdateServer {

	private String calorie;
	private String dateTime;
	private String distance;
	private String equipmentNumber;
	/**
	 * Steps are kept as text, so no numeric range applies at this level.
	 */
	private String stepNum;

	public String getCalorie() {
		return calorie;
	}

	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getEquipmentNumber() {
		return equipmentNumber;
	}

	public void setEquipmentNumber(String equipmentNumber) {
		this.equipmentNumber = equipmentNumber;
	}

	public String getStepNum() {
		return stepNum;
	}

	public void setStepNum(String stepNum) {
		this.stepNum = stepNum;
	}

}
