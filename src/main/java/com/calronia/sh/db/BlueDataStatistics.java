/*
 * Plain serializable data object with one private field per column and a getter and setter for
 * each, apart from statisticsId, which can be set but has no getter.
 */
package com.calronia.sh.db;

import java.io.Serializable;

/**
 * A row of blue_data_statistics: one user's day totals as synced from the bracelet. dateTime is
 * "yyyy-MM-dd", power the battery percentage.
 */
public class BlueDataStatistics implements Serializable {
	private static final long serialVersionUID = 1L;

	private int statisticsId;
	private int power;
	/**
	 * Step, distance, calories and sleep are floats, so fractional totals are kept.
	 */
	private float step;
	private float distance;
	private float cal;
	private float sleep;
	private String dateTime;
	/**
	 * A boxed Long, so it can be null when no user is set, unlike the number fields, which default
	 * to 0.
	 */
	private Long userId;

	public void setStatisticsId(int statisticsId) {
		this.statisticsId = statisticsId;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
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

	public float getSleep() {
		return sleep;
	}

	public void setSleep(float sleep) {
		this.sleep = sleep;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
