/*
 * Search screen that forwards its two buttons to the injected SearchService: the search button
 * starts a BLE scan, and the back button closes the screen. The base class injects the service
 * before onPreOnCreate, where it is set up with this activity, and it is released in releaseMemory
 * when the activity is destroyed.
 */
package com.calronia.sh.activity.bundling;

import android.os.Bundle;
import android.view.View;

import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.component.bundingComponent.SearchComp;
import com.calronia.sh.service.bundingServer.SearchService;

/**
 * 搜索手环: scans for bracelets and opens the binding screen with those found.
 */
@ContentView(R.layout.search_blue)
public class SearchBlueActivity extends BaseActivity {
	@Injection
	SearchComp searchComp;
	@Injection
	SearchService searchService;

	@Override
	public void onPreOnCreate(Bundle savedInstanceState) {
		searchService.init(this);
	}

	@OnClick({ R.id.search, R.id.black_btn })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.search:// 开始搜索
			searchService.scanBLE();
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
		if (searchService != null) {
			searchService.onExit();
		}
	}
}
