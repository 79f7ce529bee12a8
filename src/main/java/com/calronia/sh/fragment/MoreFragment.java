/*
 * Shows the settings menu from a cached more_layout view and calls mfs.init with the activity in
 * eventDispose. Each menu tap passes a gate of Utils.isFastDoubleClick(800) and then opens its
 * screen. The profile screen gets the logged-in user, the bracelet entry picks pairing or
 * unpairing by equipment number, and the update entry calls CheckUpdate instead of starting an
 * activity. releaseMemory only drops the injected references.
 */
package com.calronia.sh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.view.ViewUtils;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.activity.bundling.SearchBlueActivity;
import com.calronia.sh.activity.bundling.UnbundlingActivity;
import com.calronia.sh.activity.loginUI.LoginNickName;
import com.calronia.sh.activity.moreUI.BlueAboutUs;
import com.calronia.sh.activity.moreUI.CheckUpdate;
import com.calronia.sh.activity.moreUI.MoerAboutFeedback;
import com.calronia.sh.activity.moreUI.MoerTargetSetting;
import com.calronia.sh.activity.setting.AlertActivity;
import com.calronia.sh.base.BaseFragment;
import com.calronia.sh.component.moreComponent.MoreFragmentComponent;
import com.calronia.sh.service.moreServer.MoreFragmentServer;
import com.calronia.sh.util.ConfigurationVariable;

public class MoreFragment extends BaseFragment {

	@Injection
	MoreFragmentComponent mfc;
	@Injection
	MoreFragmentServer mfs;
	private View view;

	/**
	 * Only forwards to the superclass; the fragment keeps no state across recreation.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View layout(LayoutInflater inflater) {
		// The layout is inflated only when no view is cached; injection runs on every call.
		if (null == view)
			view = inflater.inflate(R.layout.more_layout, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void eventDispose() {
		mfs.init(getActivity());
	}

	@OnClick({ R.id.personal_news, R.id.my_bracelet, R.id.target_set,
			R.id.matter_remind, R.id.opinion_tickling, R.id.opinion_update,R.id.more_blueaboutus })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.personal_news:// 个人信息详情
			if (!Utils.isFastDoubleClick(800)) {
				Intent intent = new Intent(getActivity(), LoginNickName.class);
				// LoginNickName receives "state" 1 and the logged-in user object from
				// getLoginUserInfo(true).
				intent.putExtra("state", 1);
				intent.putExtra("user", ConfigurationVariable.getLoginUserInfo(true));
				startActivity(intent);
			}
			break;
		case R.id.my_bracelet:// 绑定手环设置
			if (!Utils.isFastDoubleClick(800)) {
				// The test is written the other way round from ActionFragment's but gives the same
				// mapping: a non-empty equipment number opens UnbundlingActivity, and an empty one
				// opens SearchBlueActivity.
				if(!Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true).getEquipmentNumber())){
					startActivity(new Intent(getActivity(),
							UnbundlingActivity.class));
				}else{
					startActivity(new Intent(getActivity(),
							SearchBlueActivity.class));
				}
			}
			break;
		case R.id.target_set:// 设置运动目标
			if (!Utils.isFastDoubleClick(800)) {
				Intent intent = new Intent(getActivity(),
						MoerTargetSetting.class);
				startActivity(intent);
			}
			break;
		case R.id.matter_remind:// 事情提醒
			if (!Utils.isFastDoubleClick(800)) {
				Intent intent = new Intent(getActivity(), AlertActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.opinion_tickling:// 意见、建议
			if (!Utils.isFastDoubleClick(800)) {
				Intent intent = new Intent(getActivity(),
						MoerAboutFeedback.class);
				startActivity(intent);
			}
			break;
		case R.id.opinion_update:// 检查更新
			if (!Utils.isFastDoubleClick(800)) {
				// The update check runs through the CheckUpdate singleton with the flag true; no
				// activity is started from this branch.
				CheckUpdate.getCheckUpdate().checkAppUpdate(getActivity(), true);
			}
			break;
		case R.id.more_blueaboutus:// 关于我们
			if (!Utils.isFastDoubleClick(800)) {
				Intent intent = new Intent(getActivity(), BlueAboutUs.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void releaseMemory() {
		// Only clears both references; unlike the other fragments, no exit method is called on the
		// server first.
		if (null != mfc) {
			mfc = null;
		}
		if (null != mfs) {
			mfs = null;
		}
	}

	/**
	 * The cached view is detached from its parent so the same view can be returned by layout
	 * later; this clears every child of that parent.
	 */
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
