/*
 * Runs a logout request as soon as it is constructed. It shows a progress dialog and posts to the
 * logout address with no parameters. When the Handler receives the reply, it passes the parsed
 * HttpLoginExit to the subclass's operate, then closes the dialog and cancels the request.
 */
package com.calronia.sh.http.moreHttp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.util.Constants;
import com.calronia.sh.view.dialog.ProgressDialogUtil;

public abstract class LoginExitHttp {

	private Context context;
	private HttpLoginExit hle;
	public LoginExitHttp(Context context) {
		super();
		this.context = context;
		init();
	}
	
	private void init(){
		ProgressDialogUtil.startLoad(context, "注销中...");
		// The no-argument Handler binds to the constructing thread's Looper, so the object must be
		// built on a thread that has one, such as the UI thread.
		hle=new HttpLoginExit(new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				HttpLoginExit obj = (HttpLoginExit) msg.obj;
				// Every branch calls operate, so each isDataExist value reaches the subclass the
				// same way. operate always runs before releaseHttp.
				switch (obj.isDataExist()) {
				case -2:
					operate(obj);
					break;
				case -1:
					operate(obj);
					break;
				case 0:
					operate(obj);
					break;
				default:
					operate(obj);
					break;
				}
				releaseHttp();
			}
			
		}, 0);
		try {
			// If sending throws, the error is only printed. The dialog is closed only through
			// releaseHttp, which only the Handler calls.
			hle.sendRequest(Constants.LOGIN_HTTP_EXIT, HttpDataConnet.POST_HTTPCONNET_TYPE,new String[] {}, new Object[] {}, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Setting hle to null after cancelling makes any later call skip the cancel.
	 */
	private void releaseHttp(){
		ProgressDialogUtil.stopLoad();
		if(hle!=null){
			hle.httpCancelRequests(true);
			hle=null;
		}
	}
	
	public abstract void operate(HttpLoginExit obj);
}
