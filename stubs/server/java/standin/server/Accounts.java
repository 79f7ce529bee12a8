/*
 * Part of the stand-in for the app's backend server (see StandInServer): the account endpoints -
 * SMS codes (the SMS gateway's stand-in writes each code to the server's log), register, login
 * with a login code, password change, avatar upload, profile edit and logout.
 */
package standin.server;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {
	/** How many codes one phone gets before the gateway refuses ("sms max num"). */
	static final int SMS_PER_PHONE = 5;
	/** The profile keys of the login reply's user object, each "" until set. */
	static final String[] PROFILE = { "nicName", "userSex", "userAge", "height", "weight", "icoAddr",
			"equipmentNumber", "equipmentModel" };

	private final StandInServer server;
	private final SecureRandom random = new SecureRandom();
	/** "register:phone" / "password:phone" -> the code last sent. */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Map<String, Integer> sent = new ConcurrentHashMap<String, Integer>();

	Accounts(StandInServer server) {
		this.server = server;
		server.route("/userAAction!registeVerifyCodeSend.action", this::registerCode);
		server.route("/userAAction!register.action", this::register);
		server.route("/loginAction!login.action", this::login);
		server.route("/userAAction!passwordVerifyCodeSend.action", this::passwordCode);
		server.route("/userAAction!checkCodeChangePassword.action", this::changePassword);
		server.route("/userAAction!uploadIco.action", this::uploadIcon);
		server.route("/userAAction!eidtUser.action", this::editUser);
		server.route("/userAAction!loginout.action", this::logout);
	}

	private String registerCode(Call call) {
		String phone = call.param("phone");
		if (server.userByPhone(phone) != null)
			return Json.obj("status", "phone is exist", "message", "此手机号已被注册").toString();
		return sendCode("register", phone);
	}

	private String passwordCode(Call call) {
		String phone = call.param("phone");
		if (server.userByPhone(phone) == null)
			return Json.obj("status", "user is not exist", "message", "用户不存在").toString();
		return sendCode("password", phone);
	}

	/** A fresh 6-digit code, sent through the SMS gateway's stand-in: the server's log. */
	private String sendCode(String purpose, String phone) {
		int count = sent.merge(phone, 1, Integer::sum);
		if (count > SMS_PER_PHONE)
			return Json.obj("status", "sms max num", "message", "今日验证码次数已用完").toString();
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(purpose + ":" + phone, code);
		server.log("SMS to " + phone + ": " + purpose + " code " + code);
		return Json.obj("status", "success", "message", "").toString();
	}

	/** Whether the code is the one last sent to the phone for that purpose; a match uses it up. */
	private boolean useCode(String purpose, String phone, String code) {
		return code != null && codes.remove(purpose + ":" + phone, code);
	}

	private String register(Call call) {
		String phone = call.param("phone");
		if (!useCode("register", phone, call.param("verifyCode")))
			return Json.obj("status", "code is error").toString();
		if (server.userByPhone(phone) != null)
			return Json.obj("status", "fail").toString();
		StandInServer.User user = server.addUser(phone, call.param("password"));
		for (String key : PROFILE)
			user.fields.put(key, "");
		user.fields.put("isDetailSet", "0");
		return Json.obj("status", "success").toString();
	}

	private String login(Call call) {
		StandInServer.User user = server.userByPhone(call.param("loginId"));
		if (user == null || !user.password.equalsIgnoreCase(call.param("password")))
			return Json.obj("code", "1").toString();
		String loginCode = UUID.randomUUID().toString();
		server.logins.put(user.id, loginCode);
		return Json.obj("code", "0", "loginCode", loginCode, "user", userJson(user)).toString();
	}

	static Json userJson(StandInServer.User user) {
		Object[] kv = new Object[2 + 2 * user.fields.size()];
		kv[0] = "userId";
		kv[1] = user.id;
		int i = 2;
		for (Map.Entry<String, String> e : user.fields.entrySet()) {
			kv[i++] = e.getKey();
			kv[i++] = e.getValue();
		}
		return Json.obj(kv);
	}

	private String changePassword(Call call) {
		String phone = call.param("phone");
		StandInServer.User user = server.userByPhone(phone);
		if (user == null || !useCode("password", phone, call.param("verifyCode")))
			return Json.obj("status", "code error", "message", "验证码错误").toString();
		user.password = call.param("password");
		return Json.obj("status", "success", "message", "").toString();
	}

	private String uploadIcon(Call call) throws Exception {
		byte[] file = call.file("file");
		if (call.user() == null || file == null)
			return Json.obj("status", "fail").toString();
		return Json.obj("status", "success", "filePath", server.store(call.fileName("file"), file)).toString();
	}

	private String editUser(Call call) {
		StandInServer.User user = call.user();
		if (user == null)
			return Json.obj("code", "1").toString();
		if (call.param("headPath") != null && !call.param("headPath").isEmpty())
			user.fields.put("icoAddr", call.param("headPath"));
		String[][] names = { { "nicName", "nicName" }, { "sex", "userSex" }, { "age", "userAge" },
				{ "height", "height" }, { "weight", "weight" } };
		for (String[] name : names)
			if (call.param(name[0]) != null)
				user.fields.put(name[1], call.param(name[0]));
		user.fields.put("isDetailSet", "1");
		return Json.obj("code", "0").toString();
	}

	private String logout(Call call) {
		StandInServer.User user = call.user();
		if (user != null)
			server.logins.remove(user.id);
		return Json.obj("code", 0).toString();
	}
}
