/*
 * Activity detail screen that hands itself and the "act" extra to InforActDetailsServer, which
 * fills the view. Only the back button is handled here, and the server is released when the
 * activity is destroyed.
 */
package com.calronia.sh.activity.inforUI;

import android.os.Bundle;
import android.view.View;

import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.entity.ActivityInfo;
import com.calronia.sh.service.InforServer.InforActDetailsServer;

/**
 * 活动详情<br>
 * Shows the activity passed as the extra "act" (an ActivityInfo) with the detail the server sends.
 */
@ContentView(R.layout.infor_details)
public class InforActDetails extends BaseActivity {
	@Injection
	InforActDetailsServer ids;

	@Override
	public void onPreOnCreate(Bundle savedInstanceState) {
		// The cast assumes the extra was put as an ActivityInfo; any other Serializable type
		// throws ClassCastException here.
		ids.inforactdetails(this, (ActivityInfo) getIntent().getSerializableExtra("act"));
	}

	@OnClick({ R.id.my_back })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.my_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void releaseMemory() {
		if (ids != null) {
			ids.onExit();
		}
	}

}
