/*
 * Holds shared constants: integer command codes for the bracelet protocol, broadcast action
 * strings, preference and key names, server base addresses, and request paths that start with a
 * slash and follow a base address. Most are final, but the base addresses, BLUEDEVICE and
 * LOGINENTER are mutable statics that code may reassign at run time.
 */
package com.calronia.sh.util;

/***** 常量定义类 *****/
public class Constants {
	/**
	 * Its value 1 belongs to a different group from BATTERY, which also equals 1, so the two must
	 * not be mixed in one switch.
	 */
	public static final int THREAD_SIZE_ID = 1;
	/***** 上行或者下行协议状态指令 *****/
	public static final int BATTERY = 1; // 电池电量指令
	public static final int DATATOTAL = 2; // 数据汇总指令
	public static final int SLEEP = 3; // 睡眠数据指令
	/**
	 * Together with the labelled codes, the values 1 to 9 are each used once, so a new command
	 * needs an unused value.
	 */
	public static final int UPDATEACTIVITY = 4;
	public static final int UPDATEDETAILED = 5;
	public static final int BUNDLING_DEVICE = 6; // 绑定手环
	public static final int GETWATCHID = 7;
	public static final int TIMECOMPLETE = 8; // 时间同步
	public static final int DISCONNECTED = 9; // 连接断开广播

	/**
	 * Intent actions are compared as exact strings, so sender and receiver must use the same
	 * constant.
	 */
	public static final String UPDATE_BATTERY = "com.example.bluetoothapp.action.UPDATE_BATTERY";
	public static final String UPDATE_DATA = "com.example.bluetoothapp.action.UPDATE_DATA";
	public static final String UPDATE_SLEEP = "com.example.bluetoothapp.action.UPDATE_SLEEP";
	public static final String UPDATE_DETAILEDDATA = "com.example.bluetoothapp.action.UPDATE_DETAILEDDATA";
	public static final String BUNDLING = "com.example.bluetoothapp.action.BUNDLING";
	public static final String WATCHID = "com.example.bluetoothapp.action.WATCHID";
	public static final String ACTION_DISCONNECTED = "com.example.bluetoothapp.action.disconnected";

	/**
	 * Used as the SharedPreferences file name for the saved device address and name; since it is
	 * not final, reassigning it would send reads and writes to another file.
	 */
	public static String BLUEDEVICE = "bluedevice";// 保存当前的蓝牙地址

	/***** 状态常量 *****/
	public static final String THREADID = "threadid";
	public static final String PATH = "path";
	public static final String DOWNLOADLENGTH = "downloadlength";

	/*****
	 * 服务器地址
	 *
	 ******/
	public static String HTTPHOST = "http://www.vendor.example:8086/wkxsh";
	/**
	 * The avatar loader prefixes relative image paths with HTTPIMGHOST, which is built from this
	 * value.
	 */
	public static String HTTPIMG = "http://www.vendor.example/";

	/**
	 * Computed once when the class initializes, so later assigning HTTPIMG does not change
	 * HTTPIMGHOST.
	 */
	public static String HTTPIMGHOST = HTTPIMG + "my/";
	/**
	 * Another base address for the same relative paths; it is not final either.
	 */
	public static String HttpDebugPost = "http://192.168.1.250:8080/wkxsh";
	/** 登陆 */
	public static String LOGINENTER = "/loginAction!login.action";
	/** 注册验证码 */
	public static final String LOGINGETVALIDATION = "/userAAction!registeVerifyCodeSend.action";
	/** 修改头像 */
	public static final String AMENDAVATAR = "/userAAction!uploadIco.action";
	/** 修改资料 */
	public static final String INFORMATION = "/userAAction!eidtUser.action";

	/** 登录注册 */
	public static final String LOGIN = "/userAAction!register.action";
	/** 同步数据 */
	public static final String SYNCHRONOUSDATA = "/braceletAAction!braceletSport.action";// 同步数据
	/** 同步睡眠 */
	public static final String SYNCHRONOUSSLEEPDATA = "/braceletAAction!saveSleep.action";// 同步睡眠
	/** 查看数据 */
	public static final String QUERYSTEPNUMBER = "/braceletAAction!queryStepNumber.action";// 查询步數
	/** 查詢卡路里 */
	public static final String QUERYCALORIE = "/braceletAAction!queryCalorie.action";
	/** 查詢距离 */
	public static final String QUERYDISTANCE = "/braceletAAction!queryDistance.action";
	/** 查询闹钟 */
	public static final String QUERYBRACELETREMIND = "/braceletAAction!queryBraceletRemind.action"; // 查询闹钟
	/** 设置闹钟 */
	public static final String SAVEBRACELETREMIND = "/braceletAAction!saveBraceletRemind.action";// 保存闹钟
	/** 设置闹钟 */
	public static final String UPDATEBRACELETREMIND = "/braceletAAction!updateBraceletRemind.action";// 修改闹钟
	/** 删除闹钟 */
	public static final String DELETEBRACELETREMIND = "/braceletAAction!deleteBraceletRemind.action";// 删除闹钟
	/** 修改闹钟开关 */
	public static final String UPATEREMINDSWITCH = "/braceletAAction!updateBraceletRemindSwitch.action";// 修改闹钟开关
	/**
	 * Same path as QUERYBRACELETREMIND, so both names send the same request.
	 */
	public static final String UPDATEREMIND = "/braceletAAction!queryBraceletRemind.action";
	/** 绑定手环 */
	public static final String BUNDLINGBLUE = "/braceletAAction!binding.action";// 绑定手环
	/** 解绑定蓝牙 */
	public static final String UNBUNDLINGBLUE = "/braceletAAction!unbundling.action";// 解绑定蓝牙
	/** 找回密码 */
	public static final String TOFINDTHEPASSWORD = "/userAAction!passwordVerifyCodeSend.action";// 找回密码验证码
	/** 更改密码 */
	public static final String EDITPASSWORD = "/userAAction!checkCodeChangePassword.action";// 更改密码
	/** 隐私政策 */
	public static final String PRIVACYPOLICY = "/pages/private/private.jsp";// 隐私政策

	/**
	 * 意見反饋
	 */
	public static final String FEEDBACK = "/userAAction!ideaReport.action";// 意見反饋

	/**
	 * 退出登录
	 */
	public static final String LOGIN_HTTP_EXIT = "/userAAction!loginout.action"; // 退出登录

	/**
	 * Like the other paths, these begin with a slash and need a base address prepended.
	 */
	public static final String HOSTREQUEST = "/apkVersionsSH!checkNewVersion.action";// 检查新版本
	public static final String NEWVERSIONDOWNLOAD = "/apk.action"; // 新版下载

	/**
	 * 活动查询，（运动查询）
	 */
	public static final String QUERYSPORT = "/braceletAAction!querySportT.action";

	/***
	 * 查询活动详细
	 */
	public static final String QUERYACTDETAIL = "/activityAction!queryActDetail.action";// 查询活动详细
	/**
	 * Uses the activityAction prefix like QUERYACTDETAIL, unlike the braceletAAction paths around
	 * it.
	 */
	public static final String QUERYINFORMATION = "/activityAction!queryAct.action";
	/***
	 * 添加活动和编辑活动
	 */
	public static final String SAVEORUPDATESPORT = "/braceletAAction!saveOrUpdateSport.action";
	/***
	 * 手环基本信息查询
	 */
	public static final String QUERYBRACELETSPORT = "/braceletAAction!queryBraceletSport.action";
	/***
	 * 睡眠查询
	 */
	public static final String QUERYSLEEPDATA = "/braceletAAction!querySleep.action";
	/**
	 * Identical to QUERYSLEEPDATA, and QUERYSPORTSDATA below is identical to QUERYBRACELETSPORT,
	 * so each pair reaches the same endpoint.
	 */
	public static final String QUERYSLEEP = "/braceletAAction!querySleep.action";
	
	/***
	 * 所有数据汇总
	 */
	public static final String QUERYSPORTSDATA = "/braceletAAction!queryBraceletSport.action";
}
