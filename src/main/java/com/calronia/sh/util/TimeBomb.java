/*
 * Works as a one-shot loading timeout: after the given seconds it stops the progress dialog and
 * shows the message as a toast. StartTimer replaces any pending timer, and the timer thread posts
 * to a handler bound to the looper of the thread that built the instance. cancel clears the shared
 * instance, so getInstance then builds a new one.
 */
package com.calronia.sh.util;

import android.os.Handler;
import android.os.Message;

import com.calronia.sh.view.dialog.ProgressDialogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**计时器
 * @ClassName: TimeBomb
 */
public class TimeBomb {
	private Timer timer;
	
	public static TimeBomb instance = null;
	
	public static TimeBomb getInstance(){
		if(instance==null){
			instance=new TimeBomb();
		}
		return instance;
		
	}
	
	
	public void StartTimer(int second,final String messge) {
		if(timer!=null){
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask(){
			public void run() {
				Message msg=handler.obtainMessage();
				msg.what=0;
				msg.obj=messge;
				handler.sendMessage(msg);		
			}
		},second*1000);
	}
	
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0){
				ProgressDialogUtil.stopLoad();
				NetUtils.showPrompt((String)msg.obj, NetUtils.TOAST_SHOW);
			}
		};			
	};


	public void cancel(){
		if(timer!=null){
			timer.cancel();
		}
		if(instance!=null){
			instance=null;
		}
	}
}
