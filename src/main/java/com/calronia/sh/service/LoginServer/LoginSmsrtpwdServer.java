/*
 * Drives the SMS password-reset screen: validateForm checks the phone, code and two password
 * fields held by the injected component and only then calls useSmsFindPassword, while
 * getVerification separately asks the server to send a code. Each request builds an
 * HttpFindPassWord whose Handler runs on the main looper and reads the response status from
 * msg.obj. Both request methods store their request in the same hfpassword field, so onExit
 * cancels only the most recent one. The context given to useSmsFindPassword must be a
 * LoginSmsrtpwd, because the success path casts it to start LoginEnter and finish.
 */
package com.calronia.sh.service.LoginServer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.utils.data.MD5EncryptUtils;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.activity.loginUI.LoginEnter;
import com.calronia.sh.activity.loginUI.LoginSmsrtpwd;
import com.calronia.sh.component.loginComponent.LoginSmsrtpwdComponent;
import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.http.loginHttp.HttpFindPassWord;
import com.calronia.sh.util.ConfigurationVariable;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.NetUtils;
import com.calronia.sh.util.Tools;
import com.calronia.sh.view.dialog.ProgressDialogUtil;

public class LoginSmsrtpwdServer {
	/**
	 * Set only by loginSmsrtpwd; the request methods use their own context parameter instead.
	 */
	private Context context;
	@Injection
	LoginSmsrtpwdComponent lsm;
	private HttpFindPassWord hfpassword;
	public void loginSmsrtpwd(Context context){
		this.context=context;
	}
	public void validateForm(Context context) throws Exception {
		// The phone and the code must both be non-empty, otherwise the final else shows one
		// prompt. Later checks run in order, and the first one that fails shows a toast and
		// returns, so the request is sent only when every check passes.
		if (!(lsm.login_smsrtpwd_phone.getText().toString().equals("") || lsm.login_smsrtpwd_valide.getText().toString().equals(""))) {
			// Only a minimum length is checked here: a 10-character phone is rejected and the
			// field is cleared, while 11 or more characters pass.
			if (!(lsm.login_smsrtpwd_phone.getText().toString().length() >= 11)) {
				NetUtils.showPrompt("非法手机号码！", NetUtils.TOAST_SHOW);
				lsm.login_smsrtpwd_phone.setText("");
				return;
			} else if (!(lsm.login_smsrtpwd_valide.getText().toString().length() >= 6)) {
				NetUtils.showPrompt("验证码错误！", NetUtils.TOAST_SHOW);
				lsm.login_smsrtpwd_valide.setText("");
				return;
			} else if (lsm.login_smsrtpwd_pwd.getText().toString().equals("")) {
				NetUtils.showPrompt("输入密码不能为空！", NetUtils.TOAST_SHOW);
				return;
			}else if(lsm.login_smsrtpwd_upwd.getText().toString().equals("")){
				NetUtils.showPrompt("确认密码不能为空", NetUtils.TOAST_SHOW);
				return;
			} else if (!lsm.login_smsrtpwd_pwd.getText().toString().equals(lsm.login_smsrtpwd_upwd.getText().toString())) {
				NetUtils.showPrompt("两次密码输入不一样！", NetUtils.TOAST_SHOW);
				return;
			} else if (!(lsm.login_smsrtpwd_pwd.getText().toString().length() >= 6) && !(lsm.login_smsrtpwd_upwd.getText().toString().length() >= 6)) {
				NetUtils.showPrompt("密码输入不能少于6位", NetUtils.TOAST_SHOW);
				return;
			} else {
				useSmsFindPassword(context);
			}
		} else {
			NetUtils.showPrompt("输入号码或验证码不能为空", NetUtils.TOAST_SHOW);
		}
	}
	
	@SuppressLint("HandlerLeak")
	public void useSmsFindPassword(Context context) throws Exception {
		// The handler is bound to the main looper, so the toasts, field edits and activity switch
		// in the callback run on the UI thread.
		hfpassword = new HttpFindPassWord(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HttpFindPassWord hf = (HttpFindPassWord) msg.obj;
			// Status strings other than the two handled here leave the screen unchanged and show
			// no prompt.
			if (hf.status.equals("success")) {
			NetUtils.showPrompt("密码修改成功！", NetUtils.TOAST_SHOW);
			Intent intert = new Intent(context, LoginEnter.class);
			((LoginSmsrtpwd) context).startActivity(intert);
			((LoginSmsrtpwd) context).finish();
			} else if (hf.status.equals("code error")) {
			NetUtils.showPrompt("验证码错误！", NetUtils.TOAST_SHOW);
			lsm.login_smsrtpwd_valide.setText("");
			lsm.login_smsrtpwd_pwd.setText("");
			lsm.login_smsrtpwd_upwd.setText("");
			}
		  }
		}, 1);
		// The confirm password is sent after passing through MD5EncryptUtils.encrypt; validation
		// has already made it equal to the first password.
		hfpassword.sendRequest(Constants.EDITPASSWORD,HttpDataConnet.GET_HTTPCONNET_TYPE, 
				new String[] { "phone", "verifyCode","password" }, 
				new Object[] {lsm.login_smsrtpwd_phone.getText().toString(),lsm.login_smsrtpwd_valide.getText().toString(),MD5EncryptUtils.encrypt(lsm.login_smsrtpwd_upwd.getText().toString())}, null);
	}

	 @SuppressLint("HandlerLeak")
	public void getVerification(final String tellPhone,Context context) throws Exception {
		// If the button is null, no countdown starts and no request is sent.
		if (lsm.loginsms_bound_btn != null) {
			String tag = (String) lsm.loginsms_bound_btn.getTag();
			// A tag of "false" makes the call return at once, while an empty or any other tag lets
			// the countdown and request go ahead.
			if (!Utils.isEmpty(tag)) {
				if (tag.equals("false")) {
					return;
				}
			}
			// The countdown starts before the request is sent, and each failure status below calls
			// Tools.stopVerfy to end it early.
			Tools.startVerifyCountdown(61, lsm.loginsms_bound_btn, "获取验证码");
			hfpassword = new HttpFindPassWord(
					new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							HttpFindPassWord hf = (HttpFindPassWord) msg.obj;
							if (hf.status.equals("user is not exist")) {
							NetUtils.showPrompt("用户不存在！", NetUtils.TOAST_SHOW);
							Tools.stopVerfy(); 
							} else if (hf.status.equals("success")) {
							NetUtils.showPrompt("验证码消息已发送成功", NetUtils.TOAST_SHOW);
							// The phone is saved only when the code was sent successfully.
							ConfigurationVariable.savephone(tellPhone);
							} else if (hf.status.equals("fail")) {
							NetUtils.showPrompt("验证码发送失败！", NetUtils.TOAST_SHOW);
							Tools.stopVerfy(); 
							} else if (hf.status.equals("phone is not exist")) {
							NetUtils.showPrompt("手机号码不存在！", NetUtils.TOAST_SHOW);
							Tools.stopVerfy(); 
							} else if (hf.status.equals("sms max num")) {
							NetUtils.showPrompt(hf.getMessage(), NetUtils.TOAST_SHOW);
							Tools.stopVerfy(); 
							}
							// The loading dialog is stopped after every response, including
							// statuses that match no branch.
							ProgressDialogUtil.stopLoad();
						}  

					}, 1);
			
			hfpassword.sendRequest(Constants.TOFINDTHEPASSWORD,HttpDataConnet.GET_HTTPCONNET_TYPE, 
					new String[] { "phone"}, 
					new Object[] {tellPhone}, null);
	
		}		
		
	}
	/**
	 * Cancels the request object held at that moment, which is whichever request method ran last.
	 */
	public void onExit() {
	  if(hfpassword!=null)hfpassword.httpCancelRequests(true);
	}
}
