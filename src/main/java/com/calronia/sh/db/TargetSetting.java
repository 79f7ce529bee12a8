package com.calronia.sh.db;

/**
 * A row of the local table target: one user's step, distance, calorie and sleep targets.
 */
public class TargetSetting {

	private int targetId;
	private int step;
	private int cal;
	private int distance;
	/** null when no sleep target is set */
	private Integer sleep;
	private long userId;

	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getCal() {
		return cal;
	}

	public void setCal(int cal) {
		this.cal = cal;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public Integer getSleep() {
		return sleep;
	}

	public void setSleep(Integer sleep) {
		this.sleep = sleep;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

}
