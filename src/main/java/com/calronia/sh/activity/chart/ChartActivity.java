package com.calronia.sh.activity.chart;

import android.os.Bundle;
import android.view.View;

import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.service.chartServer.ChartService;

/**
 * 步数、距离、卡路里图表<br>
 * Started from the action tab with the extras "type" (1 steps, 2 distance, 3 calories) and "date"
 * (the date label shown there, a CharSequence).
 */
@ContentView(R.layout.chart_layout)
public class ChartActivity extends BaseActivity {
	@Injection
	ChartService service;

	@Override
	public void onPreOnCreate(Bundle savedInstanceState) {
		service.init(this, getIntent().getIntExtra("type", 0),
				getIntent().getCharSequenceExtra("date").toString());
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
