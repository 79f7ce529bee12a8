/*
 * Holds the registration form: the phone, password and valide fields, the bound_btn button and the
 * my_suer text, each bound by @ViewInject; the same my_suer id also appears in other holders.
 */
package com.calronia.sh.component.loginComponent;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the registration screen's views.
 */
public class LoginrRegisterComponent {

	@ViewInject(R.id.my_suer)
	public TextView my_suer;

	@ViewInject(R.id.registered_phone)
	public EditText registered_phone;

	@ViewInject(R.id.registered_password)
	public EditText registered_password;

	@ViewInject(R.id.registered_valide)
	public EditText registered_valide;

	@ViewInject(R.id.bound_btn)
	public Button bound_btn;

}
