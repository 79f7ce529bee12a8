/*
 * Shows the about screen. On creation it reads the installed app's version name from the package
 * manager and writes it, after a fixed text prefix, into the injected component's version view.
 * The back button closes the screen, and the agreement button opens MoerTermsforusage.
 */
package com.calronia.sh.activity.moreUI;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.component.moreComponent.BlueAboutUsComponent;

/**
 * 子模块:关于我们<br>
 * 作用:第一级模块详情界面
 */
@ContentView(R.layout.more_aboutus)
public class BlueAboutUs extends BaseActivity{
	@Injection BlueAboutUsComponent bac;
	
	@Override
	public void onPreOnCreate(Bundle savedInstanceState) {
		init();
	}
	
	private void init() {
		PackageInfo packInfo = null;
	 	try {
	 		packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Appending an empty string turns a null versionName into the text "null" rather than
		// passing null to setText.
		String ver=packInfo.versionName+"";
		bac.version.setText("长体手环"+ver);
	}
	
	@OnClick({R.id.my_back,R.id.about_agreement})
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.my_back:
			finish();
			break;
		case R.id.about_agreement:
			Intent intent=new Intent(this, MoerTermsforusage.class);
			startActivity(intent);
			break;
		default:break;
		}
	}

	@Override
	public void releaseMemory() {

	}

}
