/*
 * Shows the terms of use by loading a page, built from the host address plus the privacy-policy
 * path, into the injected web view. Back closes the screen.
 */
package com.calronia.sh.activity.moreUI;

import android.os.Bundle;
import android.view.View;

import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.component.moreComponent.MoerTermsforusageComponent;
import com.calronia.sh.util.Constants;

/**
 * 子模块:关于我们<br>
 * 作用:第二级使用条款界面
 */
@ContentView(R.layout.moertermsforusage)
public class MoerTermsforusage extends BaseActivity{
	@Injection MoerTermsforusageComponent mfc;
	
	@Override
	public void onPreOnCreate(Bundle savedInstanceState) {
		setData();
	}
	@OnClick({R.id.my_back})
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.my_back:
			finish();
			break;
			default:break;
		}
	}
	
	public void setData() {
		// The URL is the two constants joined directly, so the path constant must supply any
		// separator the host lacks.
		mfc.webViewproblem.loadUrl(Constants.HTTPHOST+Constants.PRIVACYPOLICY);
	}
	

	@Override
	public void releaseMemory() {

	}

}
