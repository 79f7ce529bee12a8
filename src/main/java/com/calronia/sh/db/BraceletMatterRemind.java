package com.calronia.sh.db;

/**
 * A row of the local table blue_matter_remind: one reminder on the bracelet.
 */
public class BraceletMatterRemind {

	private int id;
	/** "HH:mm" */
	private String time;
	/** 0-5 */
	private int type;
	/** comma list of week days, 1 = Monday ... 7 = Sunday */
	private String days;
	/** 1 on, 0 off */
	private int swtch;
	private long userId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public int getSwtch() {
		return swtch;
	}

	public void setSwtch(int swtch) {
		this.swtch = swtch;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

}
