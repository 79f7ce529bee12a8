/*
 * Keeps the signed-in user's data, verification code, phone, alarm and bound Bluetooth device in
 * SharedPreferences, mirroring some of them in static fields. Most values live in the
 * "ConfigurationVariable" file through SharedPreferencesSava, while the device address and name
 * use the file named by Constants.BLUEDEVICE. Setters update the static field and persist it.
 * getUserLogin and getLoginUserInfo read storage only while their field is null and the flag is
 * true. The code, user name, password and alarm getters re-read storage on every call.
 */
package com.calronia.sh.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.entity.BraceletRemind;
import com.calronia.sh.entity.UserBaiscInfo;
import com.calronia.sh.entity.UserLogin;
import com.calronia.sh.model.BlueDevice;

import java.util.List;

/***** 配置变量广泛使用在APP，获取问题运用于此处 *****/
public class ConfigurationVariable {

	/**
	 * Being public, it can be assigned directly, which bypasses setUserLogin and so is not
	 * persisted.
	 */
	public static UserLogin userLogin = null;
	private static String code = "";
	private static String height = ""; // 数据采集---身高
	private static String weight = ""; // 数据采集---体重
	private static UserBaiscInfo loginUser = null; // 登陆用户基本信息
	private static BraceletRemind remind = null; // 手环闹钟实体
	public static String currentUserName = ""; // 当前用户昵称
	private static String currentUserPassword = ""; // 当前用户密码

	/**
	 * 用户登录信息
	 */
	public static UserLogin getUserLogin(boolean isGetSava) {
		// With isGetSava false, or once a value is cached, storage is not read; if storage yields
		// null the field stays null, and the next call with true reads again.
		if (userLogin == null && isGetSava) {
			userLogin = (UserLogin) SharedPreferencesSava.getInstance().getObject(WKXApplication.getAppContext(), "ConfigurationVariable",
					"userLogin");
		}
		return userLogin;
	}

	public static void setUserLogin(UserLogin userLogin) {
		ConfigurationVariable.userLogin = userLogin;
		// Stored under the same file and key that getUserLogin reads, so both must change
		// together.
		SharedPreferencesSava.getInstance().savaObject(WKXApplication.getAppContext(), "ConfigurationVariable", "userLogin",
				userLogin);

	}

	public static String getJsonUserInfo() {
		return SharedPreferencesSava.getInstance().getStringValue(WKXApplication.getAppContext(),
				"ConfigurationVariable", "JsonUserInfo");
	}

	public static void setJsonUserInfo(String JsonUserInfo) {
		SharedPreferencesSava.getInstance().savaStringValue(WKXApplication.getAppContext(), "ConfigurationVariable",
				"JsonUserInfo", JsonUserInfo);
	}

	/**
	 * 保存蓝牙信息（地址和名称）
	 */
	public static void saveBlueDevice(List<BlueDevice> list, String address) {
		// Written with a plain editor rather than SharedPreferencesSava, but in the same file and
		// keys that getBlueAddress and getBlueName read back.
		SharedPreferences prefs = WKXApplication.getAppContext().getSharedPreferences(Constants.BLUEDEVICE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// The address is stored even when no list entry matches it; the previously saved name is
		// then kept.
		edit.putString("address", address);
		for (int i = 0; i < list.size(); i++) {
			// Every entry is checked, so if several share the address the last match's name wins;
			// a null list or entry address throws here.
			if (list.get(i).getAddress().equals(address))
				edit.putString("name", list.get(i).getName());
		}
		// commit writes synchronously, so both values are saved before the method returns.
		edit.commit();
	}

	/**
	 * 获取蓝牙地址
	 */
	public static String getBlueAddress() {
		return SharedPreferencesSava.getInstance().getStringValue(WKXApplication.getAppContext(), Constants.BLUEDEVICE, "address");
	}

	public static String getBlueName() {
		return SharedPreferencesSava.getInstance().getStringValue(WKXApplication.getAppContext(), Constants.BLUEDEVICE, "name");
	}

	/**
	 * 保存验证码
	 */

	public static void saveVerificationCode(int verifyCount) {
		SharedPreferencesSava.getInstance().savaIntValue(WKXApplication.getInstance().getApplicationContext(),
				"ConfigurationVariable", "verificationCode", verifyCount);

	}

	/**
	 * 获取登录用户基本信息
	 */

	public static UserBaiscInfo getLoginUserInfo(boolean isGetSava) {
		// Same lazy pattern as getUserLogin: storage is read only while the cache is null and
		// isGetSava is true.
		if (loginUser == null && isGetSava) {
			loginUser = (UserBaiscInfo) SharedPreferencesSava.getInstance().getObject(WKXApplication.getAppContext(),
					"ConfigurationVariable", "loginUser");
		}
		return loginUser;
	}

	public static void setLoginUserInfo(UserBaiscInfo loginUser) {
		ConfigurationVariable.loginUser = loginUser;
		SharedPreferencesSava.getInstance().savaObject(WKXApplication.getAppContext(), "ConfigurationVariable", "loginUser",
				ConfigurationVariable.loginUser);
	}

	/***
	 * 得到手机验证码
	 */
	public static String getCode() {
		code = SharedPreferencesSava.getInstance().getStringValue(WKXApplication.getAppContext(), "ConfigurationVariable", "code");
		return code;
	}

	public static void setCode(String code) {
		ConfigurationVariable.code = code;
		SharedPreferencesSava.getInstance().savaStringValue(WKXApplication.getAppContext(), "ConfigurationVariable", "code",
				ConfigurationVariable.code);
	}

	/**
	 * 保存手机号
	 * 
	 * @param phone
	 */

	public static void savephone(String phone) {
		SharedPreferencesSava.getInstance().savaStringValue(WKXApplication.getInstance().getApplicationContext(),
				"ConfigurationVariable", "phone", phone);
	}

	/***
	 * 得到当前用户名称
	 */
	public static String getCurrentUserName() {
		// The getter and setter use the identical key string; editing it in only one place would
		// make the stored name unreadable.
		currentUserName = SharedPreferencesSava.getInstance().getStringValue(WKXApplication.getInstance().getApplicationContext(),
				"ConfigurationVariable", "currentUserName ");
		return currentUserName;
	}

	/***
	 * 设置当前用户名称
	 */
	public static void setCurrentUserName(String currentUserName) {
		ConfigurationVariable.currentUserName = currentUserName;
		SharedPreferencesSava.getInstance().savaStringValue(WKXApplication.getInstance().getApplicationContext(),
				"ConfigurationVariable", "currentUserName ", ConfigurationVariable.currentUserName);
	}

	/***
	 * 当前用户密码
	 */
	public static String getCurrentUserPassword() {
		// As with the user name, this key must stay identical to the one in
		// setCurrentUserPassword.
		currentUserPassword = SharedPreferencesSava.getInstance().getStringValue(WKXApplication.getInstance().getApplicationContext(),
				"ConfigurationVariable", "currentUserPassword ");
		return currentUserPassword;
	}

	/***
	 * 当前用户密码
	 */
	public static void setCurrentUserPassword(String currentUserPassword) {
		ConfigurationVariable.currentUserPassword = currentUserPassword;
		SharedPreferencesSava.getInstance().savaStringValue(WKXApplication.getInstance().getApplicationContext(),
				"ConfigurationVariable", "currentUserPassword ", ConfigurationVariable.currentUserPassword);
	}

	/**
	 * 保存手环闹钟实体
	 * 
	 * @param remind
	 */
	public static void setRemind(BraceletRemind remind) {
		// Stored under key "id"; the static remind field is updated only when getRemind reads it
		// back, not here.
		SharedPreferencesSava.getInstance().savaObject(WKXApplication.getAppContext(), "ConfigurationVariable", "id", remind);
	}

	/**
	 * 得到保存的闹钟
	 */
	public static BraceletRemind getRemind() {
		// Each call re-reads the stored object and replaces the cached field, so the field tracks
		// storage rather than the last setRemind argument.
		remind = (BraceletRemind) SharedPreferencesSava.getInstance().getObject(WKXApplication.getAppContext(),
				"ConfigurationVariable", "id");
		return remind;
	}

	/**
	 * 保存闹钟时间
	 * 
	 * @param time
	 */
	public static void saveTimeString(String time) {
		SharedPreferencesSava.getInstance().savaStringValue(WKXApplication.getAppContext(), "ConfigurationVariable", "time", time);
	}

	/***
	 * 获取闹钟时间
	 */
	public static String getTimeString() {
		return SharedPreferencesSava.getInstance().getStringValue(WKXApplication.getInstance().getApplicationContext(),
				"ConfigurationVariable", "time");
	}
}
