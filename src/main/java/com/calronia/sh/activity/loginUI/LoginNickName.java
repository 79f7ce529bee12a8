/*
 * Profile form used both to finish registration (state 0) and to edit personal info (state 1). The
 * mode and user come from the launching Intent's "state" and "user" extras. Sex is picked from a
 * popup built on first use, which stores a numeric code and a shown label. Logout clears app data,
 * closes ContentActivity, and reopens LoginEnter. Back taps, the avatar and done buttons, and
 * activity results are passed to the injected server.
 */
package com.calronia.sh.activity.loginUI;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.activity.ContentActivity;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.component.loginComponent.LoginNickNameComponent;
import com.calronia.sh.entity.UserBaiscInfo;
import com.calronia.sh.http.moreHttp.HttpLoginExit;
import com.calronia.sh.http.moreHttp.LoginExitHttp;
import com.calronia.sh.service.LoginServer.LoginNickNameServer;
import com.calronia.sh.util.ConfigurationVariable;

/**
 * 登录，昵称，身高，性别，上传照片
 */
@ContentView(R.layout.login_registertesting)
public class LoginNickName extends BaseActivity {
	@Injection
	LoginNickNameComponent loginNickNameComponent;
	@Injection
	LoginNickNameServer loginNickNameServer;
	/**
	 * 0 means registration and 1 means editing. Any other value leaves the title and button texts
	 * as laid out.
	 */
	private int modificationState;// 状态
	/**
	 * Inflated on the first choiceSex call and reused, so the button listeners are attached only
	 * once.
	 */
	View choiceSexView;
	private int peopleSex; //性别
	private String sexLabel="";
	private UserBaiscInfo user; //用户信息
	private PopupWindow ppWindow = null;
	private final int SELECT_CAMERA = 447;

	@Override
	public void onPreOnCreate(Bundle savedInstanceState) {
		// init must run first because the next call passes both values it reads to the server.
		init();
		loginNickNameServer.loginnickname(LoginNickName.this,modificationState,user);

		// 注册/个人信息设置
		switch (modificationState) {
		case 0://注册
			loginNickNameComponent.security_title.setText("完善资料");
			loginNickNameComponent.my_suer.setText("完成");
			break;
		case 1://修改
			loginNickNameComponent.my_suer.setText("保存");
			loginNickNameComponent.security_title.setText("个人信息");
			loginNickNameComponent.more_rela.setVisibility(View.VISIBLE); //退出登录的按钮
			loginNickNameComponent.more_exit.setVisibility(View.VISIBLE); //退出登录的按钮
			loginNickNameComponent.more_view.setVisibility(View.VISIBLE); //退出登录的按钮
			break;
		default:
			break;
		}
		// In edit mode the passed user fills the form.
		if (modificationState == 1) {
			loginNickNameServer.setUserDetailInfo(user);
		}
		// 注册开始后，如果退出界面，并在退出前就已经填写好资料的情况下，回退后显示资料。
		if (modificationState == 0 && ConfigurationVariable.getLoginUserInfo(true).getHeight() != null) {
			loginNickNameServer.setUserDetailInfo(user);
		}
	}

	/** 获取传过来的值 */
	public void init() {
		Intent intent = getIntent();
		// The Intent must carry extras with an Integer "state". A missing bundle or key throws
		// NullPointerException, on getExtras or on unboxing. "user" may be absent and then stays
		// null.
		modificationState = (Integer) intent.getExtras().get("state");
		user = (UserBaiscInfo) intent.getExtras().get("user");
	}

	/** 页面监听器 */
	@OnClick({R.id.my_back, R.id.login_iconAdress, R.id.login_sex_rela, R.id.more_exit, R.id.my_suer ,R.id.more_rela})
	public void onclick(View v) {
		switch (v.getId()) {
			case R.id.my_back://页面返回
				// When the server's getback() is true, the server handles the back tap itself;
				// otherwise the screen closes.
				if (loginNickNameServer.getback()) {
					loginNickNameServer.back();
				} else {
					finish();
				}
				break;
			case R.id.login_iconAdress:// 上传照片
				loginNickNameServer.chooseAvatar();
				break;
			case R.id.login_sex_rela:// 性别
				// The popup is anchored to the add_ll view.
				choiceSex(findViewById(R.id.add_ll));
				break;
			case R.id.more_exit:// 退出登录
				exitApp();
				break;
			case R.id.my_suer://完成注册
				loginNickNameServer.completClick();
				break;
		}
	}

	/** 弹出性别选择窗口，选择后显示结果 */
	public void choiceSex(View linear) {
		if (choiceSexView == null) {
			choiceSexView = Utils.LoadXmlView(this, R.layout.personal_center_choice_sex);
			Button manBtn = (Button) choiceSexView .findViewById(R.id.choice_man);
			manBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// peopleSex stores 0 for man and 1 for woman. sexLabel holds the label that
					// is shown.
					peopleSex = 0;
					sexLabel = "男";
					loginNickNameComponent.login_nicksex.setText(sexLabel);
					// ppWindow is already set when this runs, because the popup is created below
					// before it can be shown.
					ppWindow.dismiss();
				}
			});
			Button woBtn = (Button) choiceSexView.findViewById(R.id.choice_woman);
			woBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					peopleSex = 1;
					sexLabel = "女";
					loginNickNameComponent.login_nicksex.setText(sexLabel);
					ppWindow.dismiss();
				}
			});
		}
		// Focusable and outside-touchable with a background drawable lets a tap outside the popup,
		// or the back key, dismiss it. Like the view, it is created once and reused.
		if (ppWindow == null) {
			ppWindow = new PopupWindow(choiceSexView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ppWindow.setFocusable(true);
			ppWindow.setOutsideTouchable(true);
			ppWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// Shown at the bottom of the screen, centred horizontally, with zero offsets.
		ppWindow.showAtLocation(linear, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/** 退出app */
	public void exitApp() {
		// The logout steps run inside operate, the response callback of LoginExitHttp, not
		// directly on the tap.
		new LoginExitHttp(this){
			@Override
			public void operate(HttpLoginExit result) {
				WKXApplication.reductionData(); //清理数据
				// ContentActivity is finished only when its singleton and that singleton's service
				// are both non-null.
				if (ContentActivity.getSingleton() != null
						&& ContentActivity.getSingleton().service != null) {
					ContentActivity.instance.finish();
				}
				// This screen closes first, then LoginEnter opens, so the user lands on the login
				// screen.
				LoginNickName.this.finish();
				Intent intent = new Intent(LoginNickName.this, LoginEnter.class);
				LoginNickName.this.startActivity(intent);
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the superclass handles the result, every result is passed unchanged to the server.
		loginNickNameServer.forResult(requestCode, resultCode, data); //调用返回值
	}

	@Override
	public void releaseMemory() {
		if (loginNickNameServer != null) {
			loginNickNameServer.onExit();
		}
	}

	/** 屏幕监听 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The keyboard is hidden unless the touch is over the nickname or height field. The event
		// always continues to super.
		if (!Utils.isEvenAboveView(loginNickNameComponent.login_nickname, ev)	&& !Utils.isEvenAboveView(loginNickNameComponent.login_nickheight, ev)){
			WKXApplication.hideInputMethodManager(LoginNickName.this);
		}
		return super.dispatchTouchEvent(ev);
	}

}
