package com.calronia.sh.db;

import java.io.Serializable;

/**
 * A row of blue_detailed_data: one sport record of the bracelet. dateTime is
 * "yyyy-MM-dd HH:mm:ss"; isupload 1 marks a record not yet sent to the server.
 */
public class BlueDetailedData implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private float step;
	private float distance;
	private float cal;
	private String dateTime;
	private int isupload;
	private Long userId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public float getStep() {
		return step;
	}

	public void setStep(float step) {
		this.step = step;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getCal() {
		return cal;
	}

	public void setCal(float cal) {
		this.cal = cal;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public int getIsupload() {
		return isupload;
	}

	public void setIsupload(int isupload) {
		this.isupload = isupload;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
