package com.calronia.sh.activity.bundling;

import android.os.Bundle;
import android.view.View;

import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.component.bundingComponent.BundingComp;
import com.calronia.sh.service.bundingServer.BundlingService;

/**
 * 绑定手环: lists the bracelets of the "bluelist" extra and connects to the chosen one. It must be
 * the top activity when the connection is ready, so that the binding-complete screen opens.
 */
@ContentView(R.layout.binding_layout)
public class BundlingBlueActivity extends BaseActivity {
	@Injection
	BundingComp bundingComp;
	@Injection
	BundlingService bundlingService;

	@Override
	public void onPreOnCreate(Bundle savedInstanceState) {
		bundlingService.init(this);
	}

	@OnClick({ R.id.binding, R.id.black_btn })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.binding:// 绑定
			bundlingService.bundingBule();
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
		if (bundlingService != null) {
			bundlingService.onExit();
		}
	}
}
