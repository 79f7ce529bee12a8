/*
 * Main tab host that hands its setup, the back key and its teardown to the injected
 * ContentService; the static instance lets other code reach the live screen.
 */
package com.calronia.sh.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.R;
import com.calronia.sh.base.BaseFragmentActivity;
import com.calronia.sh.service.ContentService;

/**
 * 主界面: the three tabs (action, information, more) in R.id.frame, switched by the radio group;
 * back pressed twice exits.
 */
@ContentView(R.layout.radiogroup_layout)
public class ContentActivity extends BaseFragmentActivity {

	public static ContentActivity instance;

	@Injection
	public ContentService service;

	public static ContentActivity getSingleton() {
		return instance;
	}

	@Override
	public void onPreOnCreate(Bundle savedInstanceState) {
		instance = this;
		service.init(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			service.exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void releaseMemory() {
		service.onExit();
		// Cleared only while it still points here, so a newer instance that was set before this
		// one is destroyed keeps its reference.
		if (instance == this)
			instance = null;
	}
}
