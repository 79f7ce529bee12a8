package com.calronia.sh.base;

import android.app.Activity;
import android.os.Bundle;

import com.lyn.wkxannotationlib.app.LynActivityManager;
import com.lyn.wkxannotationlib.view.ViewUtils;

/**
 * Base of the screens: registers the activity, sets the @ContentView layout, injects the
 * @Injection/@ViewInject fields and @OnClick methods, then calls onPreOnCreate. releaseMemory runs
 * once when the activity is destroyed.
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LynActivityManager.getScreenManager().pushActivity(this);
		ViewUtils.inject(this);
		onPreOnCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		releaseMemory();
		LynActivityManager.getScreenManager().popActivity(this);
		super.onDestroy();
	}

	public abstract void onPreOnCreate(Bundle savedInstanceState);

	public abstract void releaseMemory();
}
