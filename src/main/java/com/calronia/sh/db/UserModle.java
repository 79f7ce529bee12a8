package com.calronia.sh.db;

import java.io.Serializable;

/**
 * A row of blue_user: the app user with the bound bracelet's name, MAC address and device number.
 * islogin 0 marks the logged-in user. The Integer fields may be null (an empty profile field).
 */
public class UserModle implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private Long userId;
	private String name;
	private String address;
	private String watchId;
	private Integer islogin;
	private Integer sex;
	private Integer age;
	private Integer height;
	private Integer weight;

	public void setId(int id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getWatchId() {
		return watchId;
	}

	public void setWatchId(String watchId) {
		this.watchId = watchId;
	}

	public Integer getIslogin() {
		return islogin;
	}

	public void setIslogin(Integer islogin) {
		this.islogin = islogin;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}
}
