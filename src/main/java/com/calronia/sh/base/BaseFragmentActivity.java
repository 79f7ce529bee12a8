/*
 * Base for the screens that host fragments, pairing stack registration and injection on create
 * with release and popping on destroy.
 */
package com.calronia.sh.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lyn.wkxannotationlib.app.LynActivityManager;
import com.lyn.wkxannotationlib.view.ViewUtils;

/**
 * Base of the screens that host fragments, with the order of BaseActivity.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LynActivityManager.getScreenManager().pushActivity(this);
		// Fields are injected before onPreOnCreate, so subclasses can already use their injected
		// services and views there.
		ViewUtils.inject(this);
		onPreOnCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// releaseMemory runs before the activity is popped from the screen manager and before
		// super.onDestroy.
		releaseMemory();
		LynActivityManager.getScreenManager().popActivity(this);
		super.onDestroy();
	}

	public abstract void onPreOnCreate(Bundle savedInstanceState);

	public abstract void releaseMemory();
}
