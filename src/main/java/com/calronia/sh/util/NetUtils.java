/*
 * Small UI helpers that run outside any activity. Prompts are shown only while the app is in the
 * foreground: a dialog on the current activity or a toast on the application context. Other
 * helpers resolve the current activity as a context, check whether a package is installed, and
 * fill TextViews with reminder-type or weekday labels.
 */
package com.calronia.sh.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lyn.wkxannotationlib.app.LynActivityManager;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.base.BaseFragmentActivity;
import com.calronia.sh.view.FbirdPromptDialog;

public class NetUtils {
	public static final int ALERT_SHOW = 0;
	public static final int TOAST_SHOW = 1;

	/**
	 * Holds the most recent toast; each TOAST_SHOW replaces the reference.
	 */
	private static Toast toast = null;

	public static LocalBroadcastManager getBroadcastManager() {
		return LocalBroadcastManager.getInstance(WKXApplication.getAppContext());
	}

	// 展示Dialog框
	public static void showPrompt(String msg, int type) {
		// Any message sent while the app is in the background is dropped, as is any type other
		// than ALERT_SHOW and TOAST_SHOW.
		if (WKXApplication.isAppOnForeground()) {
			switch (type) {
			case ALERT_SHOW:
				// 显示系统弹出框
				if (getUiContext() != null) {
					// The dialog's operate1 action only dismisses it; without a supported current
					// activity no dialog is made.
					new FbirdPromptDialog(getUiContext(), msg, true) {
						@Override
						public void operate1() {
							dismiss();
						}
					};

				}
				break;
			case TOAST_SHOW:
				if (WKXApplication.getAppContext() != null) {
					toast = Toast.makeText(WKXApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
					toast.show();
				}
				break;
			
			default:
				break;
			}
		}
	}

	// 获取到当前所显示的页面的上下文
	public static Context getUiContext() {
		// Returns the current activity only when it is a BaseActivity or BaseFragmentActivity;
		// otherwise, or with no current activity, returns null.
		Context context = null;

		if (LynActivityManager.getScreenManager().currentActivity() != null) {
			if (LynActivityManager.getScreenManager().currentActivity() instanceof BaseActivity) {
				BaseActivity activity = (BaseActivity) LynActivityManager.getScreenManager().currentActivity();
				context = activity;
			} else if (LynActivityManager.getScreenManager().currentActivity() instanceof BaseFragmentActivity) {
				BaseFragmentActivity activity = (BaseFragmentActivity) LynActivityManager.getScreenManager().currentActivity();
				context = activity;
			}
		}

		return context;
	}

	/**
	 * 判断某个软件是否安装
	 */
	public static boolean isInstallSoftware(Context context, String packName) {

		boolean result = false;
		PackageManager packageManager = context.getPackageManager();
		try {
			// A missing package throws NameNotFoundException, which is caught so the method
			// returns false.
			PackageInfo packInfo = packageManager.getPackageInfo(packName, 0);
			if (packInfo != null) {
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void changeType(int type,TextView tv){
		//0=吃饭；1=表示吃药；2=表示运动；3=表示睡觉；4=表示清醒 ；5=表示其他 
		switch (type) {
		case 0:
			tv.setText("吃饭");
			break;
		case 1:
			tv.setText("吃药");
			break;
		case 2:
			tv.setText("运动");
			break;
		case 3:
			tv.setText("睡觉");
			break;
		case 4:
			tv.setText("清醒");
			break;
		case 5:
			tv.setText("其他");
			break;

		default:
			break;
		}
	}
	
	public static void changedays(String days,TextView tv){
		// Comma-separated day numbers become labels joined by carriage returns, so "1,3" becomes
		// the Monday label, "\r", the Wednesday label, "\r".
		String[] array=days.split(",");
		StringBuffer sbf=new StringBuffer();
		for(int i=0;i<array.length;i++){
			convert(sbf, array[i]);
		}
		tv.setText(sbf.toString());
	}
	
	public static void convert(StringBuffer sbf,String days){
		// A piece that is not a plain integer, such as " 3" with a space, throws
		// NumberFormatException; numbers outside 1–7 add nothing.
		switch (Integer.valueOf(days)) {
		case 1:
			sbf.append("周一"+"\r");
			break;
		case 2:
			sbf.append("周二"+"\r");
			break;
		case 3:
			sbf.append("周三"+"\r");
			break;
		case 4:
			sbf.append("周四"+"\r");
			break;
		case 5:
			sbf.append("周五"+"\r");
			break;
		case 6:
			sbf.append("周六"+"\r");
			break;
		case 7:
			sbf.append("周天"+"\r");
			break;
		default:
			break;
		}
	}

}
