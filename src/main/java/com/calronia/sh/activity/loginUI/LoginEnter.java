/*
 * Login screen that passes itself to the injected server object, fills in a saved phone and
 * password when one exists, and sends taps to one of four actions: clear the fields, open password
 * recovery, open registration, or call the server's login. The injected component holds the views
 * and the server holds the login calls; releaseMemory tells the server to exit. Any touch outside
 * the two input fields hides the soft keyboard.
 */
package com.calronia.sh.activity.loginUI;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.component.loginComponent.LoginEnterCompoent;
import com.calronia.sh.service.LoginServer.LoginEnterServer;
import com.calronia.sh.util.ConfigurationVariable;

/**
 * 用户登录
 */
@ContentView(R.layout.login_layout)
public class LoginEnter extends BaseActivity {
	@Injection
	LoginEnterCompoent loginEnterComponent;
	@Injection
	LoginEnterServer loginEnterServer;

	@Override
	public void onPreOnCreate(Bundle savedInstanceState) {
		// Hands this activity to the server before any other server call in this class.
		loginEnterServer.loginenter(this);
		// ADJUST_PAN pans the window instead of resizing it when the keyboard opens, so the form
		// keeps its layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The fields are filled only when a saved login is returned; otherwise they keep their
		// layout defaults.
		if (ConfigurationVariable.getUserLogin(true)!=null){
			loginEnterComponent.login_phone.setText(ConfigurationVariable.getUserLogin(true).userName());
			loginEnterComponent.login_password.setText(ConfigurationVariable.getUserLogin(true).possWard());
		}
	}

	/*** 页面元素点击监听 */
	@OnClick({ R.id.login_clear, R.id.forget_password, R.id.login_registeredaccout, R.id.login_enter })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.login_clear:// 清除登录输入框中的内容
			loginEnterComponent.login_phone.setText("");
			loginEnterComponent.login_password.setText("");
			break;
		case R.id.forget_password:// 密码找回（修改）
			// Skips a tap the utility judges a fast repeat (threshold argument 800), so a double
			// tap opens the recovery screen once.
			if (!Utils.isFastDoubleClick(800)) {
				//页面跳转
				Intent intnet = new Intent(this, LoginSmsrtpwd.class);
				this.startActivity(intnet);
			}
			break;
		case R.id.login_registeredaccout:// 注册
			if (!Utils.isFastDoubleClick(800)) {
				Intent intnet = new Intent(this, LoginrRegister.class);
				this.startActivity(intnet);
			}
			break;
		case R.id.login_enter:// 登录
			//登录接口调用
			loginEnterServer.getlogin();
			break;
		}
	}

	@Override
	public void releaseMemory() {
		// The null guard makes releaseMemory do nothing when the server field was never set.
		if (loginEnterServer != null) {
			loginEnterServer.onExit();
		}
	}

	/** 屏幕监听 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs for every touch before child views see it. The keyboard is hidden unless the touch
		// is over the phone or password field, and the event is still passed to super so the
		// tapped view gets it.
		if (!Utils.isEvenAboveView(loginEnterComponent.login_phone, ev) && !Utils.isEvenAboveView(loginEnterComponent.login_password, ev)){
			WKXApplication.hideInputMethodManager(LoginEnter.this);
		}
		return super.dispatchTouchEvent(ev);
	}
}
