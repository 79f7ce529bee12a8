package com.calronia.sh.entity;

import java.io.Serializable;

/**
 * The credentials typed at login or registration: the phone number used as login id and the plain
 * password, kept as given. Saved as an object in the preferences so the login screen can refill
 * them.
 */
public class UserLogin implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userName;
	private String possWard;

	public UserLogin(String userName, String possWard) {
		this.userName = userName;
		this.possWard = possWard;
	}

	public String userName() {
		return userName;
	}

	public String possWard() {
		return possWard;
	}
}
