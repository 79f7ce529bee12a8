/*
 * Sleep chart screen that passes the date label from the launching intent to SleepChartService and
 * forwards the back, backward and forward buttons to it. The service is released when the activity
 * is destroyed.
 */
package com.calronia.sh.activity.chart;

import android.os.Bundle;
import android.view.View;

import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.service.chartServer.SleepChartService;

/**
 * 睡眠图表<br>
 * Started from the action tab with the extra "date" (the date label shown there, a CharSequence).
 */
@ContentView(R.layout.sleep_layout)
public class SleepChartActivity extends BaseActivity {
	@Injection
	SleepChartService service;

	@Override
	public void onPreOnCreate(Bundle savedInstanceState) {
		// The "date" extra is required: toString is called on it with no null check.
		service.init(this, getIntent().getCharSequenceExtra("date").toString());
	}

	@OnClick({ R.id.my_back, R.id.backward, R.id.forward })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.my_back:
			finish();
			break;
		case R.id.backward:// 前一天/周/月
			service.backward();
			break;
		case R.id.forward:// 后一天/周/月
			service.forward();
			break;
		default:
			break;
		}
	}

	@Override
	public void releaseMemory() {
		if (service != null) {
			service.onExit();
		}
	}

}
