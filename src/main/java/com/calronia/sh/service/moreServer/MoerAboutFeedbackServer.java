/*
 * Sends the user's feedback text to the server and reacts to the reply on the main thread.
 * moreaboutfeedback must run before sendCmd, because the reply handler casts the stored context to
 * an Activity and finishes it on success. onExit cancels the request if one was started.
 */
package com.calronia.sh.service.moreServer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.http.moreHttp.HttpReplySwitch;
import com.calronia.sh.util.ConfigurationVariable;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.NetUtils;

public class MoerAboutFeedbackServer {
	private Context context;
	private HttpReplySwitch replySwitch = null;
	public void moreaboutfeedback(Context context) {
		this.context= context;
	}
	
	public void sendCmd(String strInfo1,String strInfo2,String strInfo3){
		// The handler uses the main looper, so prompts and finish run on the UI thread.
		replySwitch = new HttpReplySwitch(new Handler(Looper.getMainLooper()){
		 public void handleMessage(Message msg) {
		 super.handleMessage(msg);
			HttpReplySwitch hts=(HttpReplySwitch)msg.obj;
			// Only data state 0 looks at the result code; any other state shows the failure
			// prompt.
			switch(hts.isDataExist()){
			case 0:
			// Result codes other than 0, 1 and 2 show nothing.
			switch(hts.isResult()){
			case 0:
				NetUtils.showPrompt("发送成功，感谢您的反馈！",NetUtils.TOAST_SHOW);
				((Activity) context).finish();
				break;
			case 1:
				NetUtils.showPrompt("发送失败",NetUtils.TOAST_SHOW);
				break;
			case 2:
				NetUtils.showPrompt("登录错误",NetUtils.TOAST_SHOW);
				break;
		    }
			break;
			default:
				NetUtils.showPrompt("发送失败",NetUtils.TOAST_SHOW);
			}
		  }
		},2);
		try {
			// The three inputs are joined with commas after a fixed prefix into one note. If an
			// exception is thrown here, it is only printed and no prompt is shown.
			replySwitch.sendRequest(Constants.FEEDBACK, HttpDataConnet.POST_HTTPCONNET_TYPE, new String[]{"userId","loginCode","note"}, new Object[]{ConfigurationVariable.getLoginUserInfo(true).getUserId(),ConfigurationVariable.getCode(),"来自手环："+strInfo1+","+strInfo2+","+strInfo3}, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onExit(){
		if(replySwitch != null)
		replySwitch.httpCancelRequests(true);
	}
}
