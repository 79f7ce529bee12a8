package com.calronia.sh.activity.inforUI;

import android.os.Bundle;
import android.view.View;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.component.InforComponent.InforSearchComponent;
import com.calronia.sh.service.InforServer.InforSearchServer;

/**
 * 搜索活动<br>
 * The button beside the search box reads "取消" while the box is empty and closes the screen; with
 * text it reads "搜索" and searches.
 */
@ContentView(R.layout.infor_search)
public class InforSearch extends BaseActivity {
	@Injection
	InforSearchComponent isc;
	@Injection
	InforSearchServer iss;

	@Override
	public void onPreOnCreate(Bundle savedInstanceState) {
		iss.inforsearch(this);
	}

	@OnClick({ R.id.discusslist_seach_cancle })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.discusslist_seach_cancle:
			if (Utils.isEmpty(isc.discusslist_seach.getText().toString())) {
				finish();
			} else {
				iss.searchAndClearList(true, true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void releaseMemory() {
		if (iss != null) {
			iss.onExit();
		}
	}

}
