/*
 * Holds the profile screen's views, bound by @ViewInject. Nickname, height and weight are
 * EditTexts the user types into, while phone, sex and age are TextViews, so they are not typed
 * into in place.
 */
package com.calronia.sh.component.loginComponent;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the profile screen's views.
 */
public class LoginNickNameComponent {

	@ViewInject(R.id.security_title)
	public TextView security_title;

	@ViewInject(R.id.my_suer)
	public TextView my_suer;

	/**
	 * These are typed as plain View, so code can only use View methods on them, such as visibility
	 * and click handling.
	 */
	@ViewInject(R.id.more_rela)
	public View more_rela;

	@ViewInject(R.id.more_exit)
	public View more_exit;

	@ViewInject(R.id.more_view)
	public View more_view;

	@ViewInject(R.id.login_img)
	public ImageView login_img;

	@ViewInject(R.id.login_nickname)
	public EditText login_nickname;

	@ViewInject(R.id.more_phone)
	public TextView more_phone;

	@ViewInject(R.id.login_nicksex)
	public TextView login_nicksex;

	@ViewInject(R.id.login_nickage)
	public TextView login_nickage;

	@ViewInject(R.id.login_nickheight)
	public EditText login_nickheight;

	@ViewInject(R.id.login_nickweight)
	public EditText login_nickweight;

}
