/*
 * Registration screen that passes itself to the injected server and relabels the done button
 * "下一步". Both fetching a code and submitting are gated by the server's sendValidation. Submit
 * reads the phone, code and password fields, trims them, and hands them to sendCmd. Any exception
 * from sendCmd is printed and not rethrown.
 */
package com.calronia.sh.activity.loginUI;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.component.loginComponent.LoginrRegisterComponent;
import com.calronia.sh.service.LoginServer.LoginrRegisterServer;

/**
 * 注册界面
 */
@ContentView(R.layout.login_registered_account)
public class LoginrRegister extends BaseActivity {
	@Injection
	LoginrRegisterComponent loginrRegisterComponent;
	@Injection
	LoginrRegisterServer loginrRegisterServer;

	@Override
	public void onPreOnCreate(Bundle savedInstanceState) {
		loginrRegisterServer.loginregister(this);
		// Runs after the server has the activity, so the relabel happens once the screen is set
		// up.
		register();
	}

	private void register() {
		loginrRegisterComponent.my_suer.setText("下一步");
	}

	/** 页面监听器 */
	@OnClick({ R.id.my_back, R.id.my_suer, R.id.bound_btn })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.my_back://退出
			finish();
			break;
		case R.id.my_suer://填写注册信息
			if (!Utils.isFastDoubleClick(800)) {
				// When sendValidation returns false, nothing more happens on this tap.
				if (loginrRegisterServer.sendValidation()) {
					// All three values are trimmed, so "138 " and "138" are sent alike.
					String phone = loginrRegisterComponent.registered_phone.getText().toString().trim();
					String valide = loginrRegisterComponent.registered_valide.getText().toString().trim();
					String password = loginrRegisterComponent.registered_password.getText().toString().trim();
					try {
						loginrRegisterServer.sendCmd(phone, valide, password);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case R.id.bound_btn://获取验证码
			// The code is requested only when sendValidation passes, with the phone text as
			// entered.
			if (loginrRegisterServer.sendValidation()) {
				loginrRegisterServer.getValidation(loginrRegisterComponent.registered_phone.getText().toString());
			}
			break;
		}
	}

	@Override
	public void releaseMemory() {
		if (loginrRegisterServer != null) {
			loginrRegisterServer.onExit();
		}
	}

	/** 屏幕监听 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The keyboard is hidden unless the touch is over the phone or code field. The event still
		// continues to super.
		if (!Utils.isEvenAboveView(loginrRegisterComponent.registered_phone, ev) && !Utils.isEvenAboveView(loginrRegisterComponent.registered_valide, ev)){
			WKXApplication.hideInputMethodManager(LoginrRegister.this);
		}
		return super.dispatchTouchEvent(ev);
	}

}
