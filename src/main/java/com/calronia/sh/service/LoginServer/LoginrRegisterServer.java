/*
 * Runs the registration screen: checkRegister and sendValidation validate the injected component's
 * fields and return whether to proceed, getValidation requests an SMS code, and sendCmd submits
 * the registration. On success, sendCmd chains into registerLoginSend, then doLoginCmd, then
 * openNextScreen. Each request object is kept in its own field so that onExit can cancel all
 * three. The context set by loginregister is used for the progress dialog, the network check and
 * navigation, so loginregister must run before sendCmd or doLoginCmd, and that context must be a
 * LoginrRegister for openNextScreen's casts.
 */
package com.calronia.sh.service.LoginServer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.utils.data.MD5EncryptUtils;
import com.lyn.wkxannotationlib.utils.netutils.NetUtil;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.activity.ContentActivity;
import com.calronia.sh.activity.loginUI.LoginNickName;
import com.calronia.sh.activity.loginUI.LoginrRegister;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.component.loginComponent.LoginrRegisterComponent;
import com.calronia.sh.entity.UserLogin;
import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.http.loginHttp.HttpGetValidation;
import com.calronia.sh.http.loginHttp.HttpLogin;
import com.calronia.sh.http.loginHttp.LoginEnterHttp;
import com.calronia.sh.service.bundingServer.BundlingService;
import com.calronia.sh.util.ConfigurationVariable;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.NetUtils;
import com.calronia.sh.util.Tools;
import com.calronia.sh.view.dialog.ProgressDialogUtil;

public class LoginrRegisterServer {
	@Injection
	LoginrRegisterComponent lrc;
	@Injection
	BundlingService service;
	private HttpLogin httpLogin = null;
	private LoginEnterHttp leh = null;
	private HttpGetValidation getValidation = null;
	/**
	 * Set only through loginregister and read later by the response callbacks; it stays null until
	 * that call.
	 */
	private Context context;
	public void loginregister(Context context){
		this.context=context;
	}
	/**
	 * Returns true only when the phone passes Utils.isMobileNO, the password has at least 6
	 * characters and the code has at least 6 characters. Each failing check shows a toast and
	 * leaves the result false.
	 */
	public boolean checkRegister() {
		boolean flag = false;
		if (lrc.registered_phone.getText().toString().equals("")) {
			NetUtils.showPrompt("手机号码不能为空！", NetUtils.TOAST_SHOW);
		} else if (!Utils.isMobileNO(lrc.registered_phone.getText().toString())) {
			NetUtils.showPrompt("非法手机号码！", NetUtils.TOAST_SHOW);
		} else {
			if (lrc.registered_password.getText().toString().equals("")) {
				NetUtils.showPrompt("密码不能为空", NetUtils.TOAST_SHOW);
			}
			// The length check decides whether the code checks run at all; a password of "12345"
			// ends validation here with false.
			if (lrc.registered_password.getText().toString().length() < 6) {
				NetUtils.showPrompt("密码长度不能低于6位！", NetUtils.TOAST_SHOW);
			} else {
				if (lrc.registered_valide.getText().toString().equals("")) {
					NetUtils.showPrompt("验证码不能为空！", NetUtils.TOAST_SHOW);
				} else if (lrc.registered_valide.getText().toString().length() < 6) {
					NetUtils.showPrompt("验证码错误！", NetUtils.TOAST_SHOW);
					
				} else {
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * The plain password is captured by the callback so that it can be reused for the automatic
	 * login, while the server receives it only after MD5EncryptUtils.encrypt.
	 */
	public void sendCmd(final String phone, String verifyCode, final String password) throws Exception {
		httpLogin = new HttpLogin(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				HttpLogin hl = (HttpLogin) msg.obj;
				// A response is handled as a result only when isDataExist is 0. isResult 0 means
				// registered, 1 means failed and 2 means a wrong code, and any other data-exist
				// value is reported as failure. Every branch closes the progress dialog.
				switch (hl.isDataExist()) {
				case 0:
					switch (hl.isResult()) {
					case 0:
						NetUtils.showPrompt("注册成功!", NetUtils.TOAST_SHOW);
						// After registering, the new account logs in straight away with the same
						// phone and password.
						registerLoginSend(phone, password);
						ProgressDialogUtil.stopLoad();
						break;
					case 1:
						NetUtils.showPrompt("注册失败!", NetUtils.TOAST_SHOW);
						ProgressDialogUtil.stopLoad();
						break;
					case 2:
						NetUtils.showPrompt("验证码错误！", NetUtils.TOAST_SHOW);
						ProgressDialogUtil.stopLoad();
						break;
					default:
						ProgressDialogUtil.stopLoad();
						break;
					}
					break;
				default:
					NetUtils.showPrompt("注册失败!", NetUtils.TOAST_SHOW);
					ProgressDialogUtil.stopLoad();
					break;
				}
			}

		}, 1);
		// The dialog opens after the handler is built and before the request is sent, and each
		// handler branch closes it.
		ProgressDialogUtil.startLoad(context, "请稍等......");
		httpLogin.sendRequest(Constants.LOGIN,HttpDataConnet.GET_HTTPCONNET_TYPE, 
				new String[] { "phone", "verifyCode","password" }, 
				new Object[] {phone,verifyCode,MD5EncryptUtils.encrypt(password)}, null);
	}

	/**
	 * Stores the credentials in ConfigurationVariable and then reads them back through
	 * getUserLogin(true), so doLoginCmd receives the values held there.
	 */
	public void registerLoginSend(String username, String passward) {
		UserLogin userlogin=new UserLogin(username, passward);
		ConfigurationVariable.setUserLogin(userlogin);
		ProgressDialogUtil.stopLoad();
		doLoginCmd(ConfigurationVariable.getUserLogin(true).userName(),
				ConfigurationVariable.getUserLogin(true).possWard());

	}

	public void doLoginCmd(String userName, String userPassword) {
		// Without a network, an alert is shown, the dialog closes and no login request is created.
		boolean isNet = NetUtil.isNetworkAvailable(context);
		if (!isNet) {
			NetUtils.showPrompt("请检查网络设置", NetUtils.ALERT_SHOW);
			ProgressDialogUtil.stopLoad();
			return;
		}else{
		leh = new LoginEnterHttp(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LoginEnterHttp loginhttp = (LoginEnterHttp) msg.obj;
				// The dialog is closed before the result is read, so every response closes it
				// whatever its codes are.
				ProgressDialogUtil.stopLoad();
				switch (loginhttp.isDataExist()) {
				case 0:
					switch (loginhttp.isResult()) {
					case 0:
						NetUtils.showPrompt("登陆成功", NetUtils.TOAST_SHOW);
						// A successful login binds the service, saves the user through
						// LoginEnterServer and then picks the next screen. Result codes other than
						// 0 and 1 show nothing.
						service.bindLeService();
						LoginEnterServer.saveLoginUser(context);
						openNextScreen(context);// 登陆后跳转的页面取决判断的方法
						break;
					case 1:
						NetUtils.showPrompt("手机号或密码错误", NetUtils.TOAST_SHOW);
						break;
					}

					break;
				default:

					break;
				}
			}
		}, 2);
		try {
			// This is sent as a POST with loginId and the encrypted password; an exception from
			// sendRequest is printed and not rethrown.
			leh.sendRequest( Constants.LOGINENTER,HttpDataConnet.POST_HTTPCONNET_TYPE,
					new String[] { "loginId", "password" },
					new Object[] { userName,MD5EncryptUtils.encrypt(userPassword) }, null);
		} catch (Exception e) {
			e.printStackTrace();	
			}
		}
	}
	public void openNextScreen(Context context) {
		// getIsDetailSet is parsed as an integer: a non-zero value opens ContentActivity, and 0
		// opens LoginNickName with the user info. Both paths finish the registration activity.
		if (Integer.parseInt(ConfigurationVariable.getLoginUserInfo(true)
				.getIsDetailSet()) != 0) {
			// 进入 主界面
			Intent intent = new Intent(context, ContentActivity.class);
			((LoginrRegister) context).startActivity(intent);
			((LoginrRegister) context).finish();
		} else {
			// 进入 个人信息设置页面
			Intent intent = new Intent(context, LoginNickName.class);
			// A state of 0 is passed to LoginNickName along with the stored login user info.
			intent.putExtra("state", 0);
			intent.putExtra("user",ConfigurationVariable.getLoginUserInfo(true));
			((LoginrRegister) context).startActivity(intent);
			((LoginrRegister) context).finish();
		}
	}

      /** 
       * 发送验证码前校验网络、手机号码和密码
       */ 
	public boolean sendValidation() {
		// The network is checked through the application context, not the stored one. The method
		// returns true only with a network, a phone accepted by isMobileNO and a password of at
		// least 6 characters.
		boolean flag=false;
		if (!NetUtil.isNetworkConnected(WKXApplication.getInstance().getApplicationContext())) {
			NetUtils.showPrompt("暂无网络信号，验证码消息发送失败", NetUtils.TOAST_SHOW);
		} else if (lrc.registered_phone.getText().toString().equals("")) {
			NetUtils.showPrompt("输入号码不能为空", NetUtils.TOAST_SHOW);

		} else if (Utils.isMobileNO(lrc.registered_phone.getText().toString())|| lrc.registered_phone.getText().toString().equals("")) {
			if (lrc.registered_password.getText().toString().equals("")) {
				NetUtils.showPrompt("密码不能为空", NetUtils.TOAST_SHOW);
			}

			if (lrc.registered_password.getText().toString().length() < 6) {
				NetUtils.showPrompt("密码长度不能低于6位！", NetUtils.TOAST_SHOW);
			} else{
				flag=true;
			}
		} else {
			NetUtils.showPrompt("非法手机号码！", NetUtils.TOAST_SHOW);
			// A number that fails isMobileNO is cleared so the user re-enters it.
			lrc.registered_phone.setText("");
		}
		return flag;
	}
	
    public void getValidation(final String phone){
		// The button tag follows the same rule as elsewhere: "false" returns without a countdown
		// or a request.
		if (lrc.bound_btn != null) {
			String tag = (String) lrc.bound_btn.getTag();
			if (!Utils.isEmpty(tag)) {
				if (tag.equals("false")) {
					return;
				}
			}
			Tools.startVerifyCountdown(61, lrc.bound_btn, "获取验证码");
			getValidation = new HttpGetValidation(new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							HttpGetValidation hgv = (HttpGetValidation) msg.obj;
							switch (hgv.isDataExist()) {
							case 0:
								// isResult 0 means the code was sent, 1 means sending failed, 2
								// means the phone is already registered (the phone field is
								// cleared) and 3 shows the server's own message. Every case except
								// 0 ends the countdown with Tools.stopVerfy.
								switch (hgv.isResult()) {
								case 0:
									NetUtils.showPrompt("验证码消息已发送成功", NetUtils.TOAST_SHOW);
									break;
								case 1:
									NetUtils.showPrompt("验证码发送失败", NetUtils.TOAST_SHOW);
									Tools.startVerifyCountdown(61,lrc. bound_btn, "获取验证码");
									Tools.stopVerfy();
									break;
								case 2:
									NetUtils.showPrompt("此手机号已被注册！", NetUtils.TOAST_SHOW);
									Tools.startVerifyCountdown(61, lrc.bound_btn, "获取验证码");
									lrc.registered_phone.setText("");
									Tools.stopVerfy();
									break;
								case 3:
									NetUtils.showPrompt(hgv.getMessage(),NetUtils.TOAST_SHOW);
									Tools.stopVerfy();
									break;
								default:
									break;
								}
								break;
							// Any non-zero isDataExist is treated as a failed send and stops the
							// countdown.
							default:
								NetUtils.showPrompt("验证码发送失败", NetUtils.TOAST_SHOW);
								Tools.stopVerfy();
								break;
							}

						}

					}, 1);
					// A send exception is only printed, so the countdown started above keeps
					// running.
					try {
						getValidation.sendRequest(Constants.LOGINGETVALIDATION,HttpDataConnet.GET_HTTPCONNET_TYPE, 
								new String[] { "phone"}, 
								new Object[] {phone}, null);
					} catch (Exception e) {
						e.printStackTrace();
					}

			
		}
	
	}
    /**
     * Each request field is cancelled only if that request was ever created.
     */
    public void onExit() {
		if (httpLogin != null)
			httpLogin.httpCancelRequests(true);
		if (leh != null)
			leh.httpCancelRequests(true);
		if(getValidation != null)
			getValidation.httpCancelRequests(true);
	}
}
