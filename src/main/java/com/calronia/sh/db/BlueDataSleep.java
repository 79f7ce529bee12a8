package com.calronia.sh.db;

import java.io.Serializable;

/**
 * A row of blue_data_sleep: one sleep record of the bracelet. time is "yyyy-MM-dd HH:mm:ss",
 * timeLength in seconds; isUpload 1 marks a record not yet sent to the server.
 */
public class BlueDataSleep implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int type;
	private String time;
	private Long userId;
	private int isUpload;
	private int timeLength;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public int getTimeLength() {
		return timeLength;
	}

	public void setTimeLength(int timeLength) {
		this.timeLength = timeLength;
	}
}
