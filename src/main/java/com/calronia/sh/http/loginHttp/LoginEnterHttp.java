/*
 * Parses a login reply into a result code, a login code and the user's basic information. After a
 * successful parse, it stores the login code and the user in ConfigurationVariable for other code
 * to read.
 */
package com.calronia.sh.http.loginHttp;

import android.os.Handler;

import com.calronia.sh.entity.UserBaiscInfo;
import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.util.ConfigurationVariable;

import org.json.JSONObject;

public class LoginEnterHttp extends HttpDataConnet {
	private UserBaiscInfo user = new UserBaiscInfo();
	private String loginCode = "";
	private String code = "";

	public LoginEnterHttp(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}

	public UserBaiscInfo getUser() {
		return user;
	}

	public void setUser(UserBaiscInfo user) {
		this.user = user;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	@Override
	public void responDataParse(Object... param) {
		// A null argument array is skipped, leaving every field unchanged.
		if (param != null) {
			String info = (String) param[1];
			try {
				JSONObject jo = new JSONObject(info);
				code = jo.optString("code");
				loginCode = jo.optString("loginCode");
				String headUser = jo.optString("user");
				// The nested user value is read as text and parsed by UserBaiscInfo into the same
				// object each time. An exception of any type here skips the two updates below.
				user.parseJsonData(headUser);
				// Runs only when every step above succeeds, and it stores the login code even when
				// it is empty.
				ConfigurationVariable.setCode(loginCode);
				ConfigurationVariable.setLoginUserInfo(user);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Only code "0" gives 0. "1", an empty code and any other value leave the result at 1.
	 */
	public int isResult() {
		int result = 1;
		if (code.equals("0")) {
			result = 0;
		} else if (code.equals("1")) {

		}
		return result;
	}
}
