/*
 * Bind and unbind screen whose one button acts on the logged-in user's bracelet state, read from
 * ConfigurationVariable. onPreOnCreate gives the service this activity as its context and sets the
 * panel from that state. A click either unbinds through the service or replaces this screen with
 * the search screen.
 */
package com.calronia.sh.activity.bundling;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.component.actionComponent.UnbundlingComp;
import com.calronia.sh.service.actionServer.BundOrUndundService;
import com.calronia.sh.util.ConfigurationVariable;

/**
 * 解绑手环: with a bracelet bound (the user has an equipment number) the button unbinds it; without
 * one it opens the search screen.
 */
@ContentView(R.layout.unbundling_layout)
public class UnbundlingActivity extends BaseActivity {
	@Injection
	UnbundlingComp unbundlingComp;
	@Injection
	BundOrUndundService bundOrUndundService;

	@Override
	public void onPreOnCreate(Bundle savedInstanceState) {
		bundOrUndundService.setContext(this);
		bundOrUndundService.changePanle(isBund());
	}

	/**
	 * Re-read at every click rather than cached, so the click follows the current user info and
	 * not the state at creation.
	 */
	private boolean isBund() {
		return !Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true).getEquipmentNumber());
	}

	@OnClick({ R.id.bund_undund, R.id.black_btn })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.bund_undund:// 解绑 / 去搜索
			if (isBund()) {
				bundOrUndundService.unBund();
			} else {
				startActivity(new Intent(this, SearchBlueActivity.class));
				finish();
			}
			break;
		case R.id.black_btn:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void releaseMemory() {

	}
}
