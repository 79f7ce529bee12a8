package com.calronia.sh.activity.bundling;

import android.os.Bundle;
import android.view.View;

import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.component.bundingComponent.BundingCompleteComp;
import com.calronia.sh.service.bundingServer.BundlingCompleteServer;

/**
 * 绑定完成: reads the bracelet's device number, and on "complete" stores the bracelet for the user
 * and binds it on the server.
 */
@ContentView(R.layout.binding_complete)
public class BundlingBlueComplete extends BaseActivity {
	@Injection
	BundingCompleteComp completeComp;
	@Injection
	BundlingCompleteServer completeServer;

	@Override
	public void onPreOnCreate(Bundle savedInstanceState) {
		completeServer.init(this);
	}

	@OnClick({ R.id.complete, R.id.black_btn })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.complete:// 完成
			completeServer.complete();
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
		if (completeServer != null) {
			completeServer.onExit();
		}
	}
}
