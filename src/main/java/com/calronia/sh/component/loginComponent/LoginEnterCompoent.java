/*
 * Holds the login screen's phone and password fields and the clear icon, each bound by @ViewInject
 * to its login_ id.
 */
package com.calronia.sh.component.loginComponent;

import android.widget.EditText;
import android.widget.ImageView;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the login screen's views.
 */
public class LoginEnterCompoent {

	@ViewInject(R.id.login_phone)
	public EditText login_phone;

	@ViewInject(R.id.login_password)
	public EditText login_password;

	@ViewInject(R.id.login_clear)
	public ImageView login_clear;

}
