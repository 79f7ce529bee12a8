/*
 * Target settings screen. At creation it registers a BlueDataReceive for the BUNDLING action that
 * reports to this activity's Handler. When that Handler gets BUNDLING_DEVICE, it asks the server
 * to read the targets. The sync button passes the same Handler to the server's Synchro. On release
 * the server exits and the receiver is unregistered, which pairs with the registration made at
 * creation.
 */
package com.calronia.sh.activity.moreUI;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.component.moreComponent.MoerTargetSettingComponent;
import com.calronia.sh.service.actionServer.BlueDataReceive;
import com.calronia.sh.service.moreServer.MoerTargetSettingServer;
import com.calronia.sh.util.Constants;

/**
 * 子模块:设置目标<br>
 * 作用:第二级模块设置目标界面
 */
@ContentView(R.layout.target_settings)
public class MoerTargetSetting extends BaseActivity {
	@Injection MoerTargetSettingComponent msc;
	@Injection MoerTargetSettingServer mts;
	private BlueDataReceive bdr;

	@Override
	public void onPreOnCreate(Bundle savedInstanceState) {
		mts.moertargetsetting(this);
		bdr = new BlueDataReceive(handler);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.BUNDLING);
		registerReceiver(bdr, filter);
	}

	@OnClick({ R.id.my_back ,R.id.target_synchrodata})
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.my_back:
			finish();
			break;
		case R.id.target_synchrodata:
			// A tap within 800 ms of the previous one is ignored, so a quick double tap starts
			// only one sync.
			if (!Utils.isFastDoubleClick(800)) {
				mts.Synchro(handler);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void releaseMemory() {
		if (mts != null) {
			mts.onExit();
		}
		unregisterReceiver(bdr);
	}
	/**
	 * This is created in a field initializer, so it already exists when onPreOnCreate hands it to
	 * BlueDataReceive.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// BUNDLING_DEVICE sends the entered targets; other messages are ignored.
			if (msg.what == Constants.BUNDLING_DEVICE) {
				mts.getTargetSetting();
			}
			
		};
	};

	/**
	 * Each of the four target fields is checked on its own. Touching one clears it and hides the
	 * keyboard, and the event is still passed on so the field receives it.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 触摸目标输入框时清空内容并隐藏输入法
		if (Utils.isEvenAboveView(msc.target_calorie, ev)) {
			msc.target_calorie.setText("");
			WKXApplication.hideInputMethodManager(this);
		}
		if (Utils.isEvenAboveView(msc.target_step, ev)) {
			msc.target_step.setText("");
			WKXApplication.hideInputMethodManager(this);
		}
		if (Utils.isEvenAboveView(msc.target_distance, ev)) {
			msc.target_distance.setText("");
			WKXApplication.hideInputMethodManager(this);
		}
		if (Utils.isEvenAboveView(msc.target_sleep, ev)) {
			msc.target_sleep.setText("");
			WKXApplication.hideInputMethodManager(this);
		}

		return super.dispatchTouchEvent(ev);
	}
}
