/*
 * Password-recovery screen driven by an SMS code. It passes itself to the injected server, then
 * handles three taps: back, request a code, and submit the form. A code request checks, in order,
 * network, empty phone, phone format, and a fast-repeat guard. Only after all four pass is the
 * server asked to send the code. Exceptions from both server calls are printed and not rethrown.
 */
package com.calronia.sh.activity.loginUI;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.utils.netutils.NetUtil;
import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.component.loginComponent.LoginSmsrtpwdComponent;
import com.calronia.sh.service.LoginServer.LoginSmsrtpwdServer;
import com.calronia.sh.util.NetUtils;

/**
 * 短信验证
 */
@ContentView(R.layout.login_smsrtpwd)
public class LoginSmsrtpwd extends BaseActivity {

	@Injection
	LoginSmsrtpwdComponent loginSmsrtpwdComponent;
	@Injection
	LoginSmsrtpwdServer loginSmsrtpwdServer;

	@Override
	public void onPreOnCreate(Bundle savedInstanceState) {
		// Passes this activity to the server before any tap can reach it.
		loginSmsrtpwdServer.loginSmsrtpwd(this);
	}

	/*** 页面监听器 */
	@OnClick({ R.id.my_back, R.id.my_suer, R.id.loginsms_bound_btn })
	public void onclick(View v) {
		switch (v.getId()) {
			case R.id.my_back://页面返回
				finish();
				break;
			case R.id.my_suer://完成
				if (!Utils.isFastDoubleClick(800)) {
					try {
					// Any exception from validation is printed and swallowed, so the screen stays
					// open.
					loginSmsrtpwdServer.validateForm(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.loginsms_bound_btn://发送验证码
				// The network check comes first, so with no signal the no-network prompt shows
				// even if the phone field is empty.
				if (!NetUtil.isNetworkConnected(getApplication())) {
					NetUtils.showPrompt("暂无网络信号，验证码消息发送失败",NetUtils.TOAST_SHOW);
				} else {
					// For example, an empty field shows the "cannot be empty" prompt, and text
					// that fails isMobileNO shows the illegal-number prompt.
					if (Utils.isEmpty(loginSmsrtpwdComponent.login_smsrtpwd_phone.getText().toString())) {
						NetUtils.showPrompt("手机号不能为空！",NetUtils.TOAST_SHOW);
					} else if (Utils.isMobileNO(loginSmsrtpwdComponent.login_smsrtpwd_phone.getText().toString())) {
						// The repeat guard applies only once the number is valid, so each tap with
						// a bad number still shows its prompt.
						if (!Utils.isFastDoubleClick(800)) {
							try {
								loginSmsrtpwdServer.getVerification(loginSmsrtpwdComponent.login_smsrtpwd_phone.getText().toString(),this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						NetUtils.showPrompt("非法手机号码！",NetUtils.TOAST_SHOW);
					}
				}
				break;
		}

	}

	@Override
	public void releaseMemory() {
		if (loginSmsrtpwdServer != null) {
			loginSmsrtpwdServer.onExit();
		}
	}

	/** 屏幕监听 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The keyboard is hidden unless the touch is over the phone or code field.
		if (!Utils.isEvenAboveView(loginSmsrtpwdComponent.login_smsrtpwd_phone, ev)	&& !Utils.isEvenAboveView(loginSmsrtpwdComponent.login_smsrtpwd_pwd, ev)){
			WKXApplication.hideInputMethodManager(LoginSmsrtpwd.this);
		}
		return super.dispatchTouchEvent(ev);
	}

}
