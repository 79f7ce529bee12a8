/*
 * Collects feedback. On creation the injected server is set up with this activity and the submit
 * button is relabelled. On submit the three text fields are read into public static strings, and
 * the first two are checked as required. All three are then passed to the server's sendCmd, and
 * leaving the screen calls the server's onExit.
 */
package com.calronia.sh.activity.moreUI;

import android.os.Bundle;
import android.view.View;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.component.moreComponent.MoerAboutFeedbackComponent;
import com.calronia.sh.service.moreServer.MoerAboutFeedbackServer;
import com.calronia.sh.util.NetUtils;

/**
 * 子模块:关于我们<br>
 * 作用:第二级反馈问题界面
 */
@ContentView(R.layout.moer_about_feedback)
public class MoerAboutFeedback extends BaseActivity{
	@Injection MoerAboutFeedbackServer mfs;
	@Injection MoerAboutFeedbackComponent mfc;
	/**
	 * These are static, so the last submitted texts stay readable from other classes after this
	 * activity closes.
	 */
	public static String strInfo1="",strInfo2="",strInfo3="";
	
	@Override
	public void onPreOnCreate(Bundle savedInstanceState) {
		mfs.moreaboutfeedback(this);
		mfc.my_suer.setText("发送");
	}
	@OnClick({R.id.my_back,R.id.my_suer,R.id.count_canle,R.id.count_suer,R.id.one_canle})
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.my_back:
			finish();
			break;
		case R.id.my_suer:
			 strInfo1=mfc.feedback_edit1.getText().toString();
			 strInfo2=mfc.feedback_edit2.getText().toString();
			 strInfo3=mfc.feedback_edit3.getText().toString();
			 // The third field is optional, and only the first empty required field is reported.
			 if(Utils.isEmpty(strInfo1)){
				 NetUtils.showPrompt("问题描述不能为空", NetUtils.TOAST_SHOW);
			 }else if(Utils.isEmpty(strInfo2)){
				 NetUtils.showPrompt("反馈内容不能为空", NetUtils.TOAST_SHOW);
			 }else{
				 mfs.sendCmd(strInfo1, strInfo2, strInfo3);
			}
			break;

		default:break;
		}
	}
	@Override
	public void releaseMemory() {
		if(mfs!=null){
			mfs.onExit();
		}
	}


}
