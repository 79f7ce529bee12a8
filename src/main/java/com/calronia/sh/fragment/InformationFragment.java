/*
 * Shows the information screen from a cached infor_layout view. In eventDispose the my_suer button
 * text is set and ifs.information is called before BaseFragment's own eventDispose runs. A tap on
 * the search button opens InforSearch. A tap on my_suer launches a separate installed app by its
 * package name, or shows a prompt when that app is missing.
 */
package com.calronia.sh.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.view.ViewUtils;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.activity.inforUI.InforSearch;
import com.calronia.sh.base.BaseFragment;
import com.calronia.sh.component.InforComponent.InformationFragmentComponent;
import com.calronia.sh.service.InforServer.InformationFragmentServer;
import com.calronia.sh.util.NetUtils;

public class InformationFragment extends BaseFragment {

	@Injection
	InformationFragmentComponent ifc;
	@Injection
	InformationFragmentServer ifs;
	
	private View view;
	/**
	 * Package name used both to check that the external app is installed and to get its launch
	 * intent.
	 */
	private String packageName="com.lyn.loginUI";
	@Override
	public View layout(LayoutInflater inflater) {
		if(null==view)
			view=inflater.inflate(R.layout.infor_layout, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void eventDispose() {
		ifc.my_suer.setText("发布");
		ifs.information(getContext());
		super.eventDispose();
	}
	
	@OnClick({R.id.my_search,R.id.my_suer})
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.my_search:
			if(!Utils.isFastDoubleClick(500)){
			//搜资讯页面
			Intent intent=new Intent(getActivity(), InforSearch.class);
			startActivity(intent);
			}
			break;
		case R.id.my_suer:
			if(!Utils.isFastDoubleClick(800)){
			//开启第三方app程序活动
			if(NetUtils.isInstallSoftware(getActivity(), packageName)){
				PackageManager packageManager=getActivity().getPackageManager();
				Intent intent=packageManager.getLaunchIntentForPackage(packageName);  
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
				startActivity(intent);
			}else{
				NetUtils.showPrompt("请先下载玩客行！", NetUtils.TOAST_SHOW);
			}
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void releaseMemory() {
		// ifs is not cleared after onExit, so each further releaseMemory call runs onExit again.
		if(null!=ifs){
			ifs.onExit();
		}
	}

	public void onDestroyView() {
		super.onDestroyView();
		if (view != null) {
			ViewGroup parentViewGroup = (ViewGroup) view.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeAllViews();
			}
		}
	}
	
}
