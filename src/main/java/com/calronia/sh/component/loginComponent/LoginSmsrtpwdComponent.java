/*
 * Holds the password recovery form's four text fields and its button, each bound by @ViewInject to
 * its login_smsrtpwd_ or loginsms_ id; the fields stay null until the holder is injected.
 */
package com.calronia.sh.component.loginComponent;

import android.widget.Button;
import android.widget.EditText;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the password recovery screen's views.
 */
public class LoginSmsrtpwdComponent {

	@ViewInject(R.id.login_smsrtpwd_phone)
	public EditText login_smsrtpwd_phone;

	@ViewInject(R.id.login_smsrtpwd_valide)
	public EditText login_smsrtpwd_valide;

	@ViewInject(R.id.login_smsrtpwd_pwd)
	public EditText login_smsrtpwd_pwd;

	@ViewInject(R.id.login_smsrtpwd_upwd)
	public EditText login_smsrtpwd_upwd;

	@ViewInject(R.id.loginsms_bound_btn)
	public Button loginsms_bound_btn;

}
