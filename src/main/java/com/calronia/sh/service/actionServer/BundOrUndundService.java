/*
 * Runs the unbind screen. changePanle switches the button between its unbind and search states.
 * unBund shows a progress dialog and calls unbundHttp, which posts the unbind request, and the
 * reply comes back on an anonymous Handler. When the server returns code 0, that handler clears
 * the saved device name, closes the BLE link and blanks the user's equipment fields. It then opens
 * the search screen and finishes the current one. Because of this, setContext must be given an
 * UnbundlingActivity before the reply arrives.
 */
package com.calronia.sh.service.actionServer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.activity.bundling.SearchBlueActivity;
import com.calronia.sh.activity.bundling.UnbundlingActivity;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.component.actionComponent.UnbundlingComp;
import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.http.blueHttp.UnbundlingHttp;
import com.calronia.sh.service.bundingServer.BundlingService;
import com.calronia.sh.util.ConfigurationVariable;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.NetUtils;
import com.calronia.sh.util.SharedPreferencesSava;
import com.calronia.sh.view.dialog.ProgressDialogUtil;

/**
 * 跳转到页面后处理一系列的逻辑
 */
public class BundOrUndundService {

	@Injection
	public UnbundlingComp unbundlingComp;

	@Injection
	BundlingService service;

	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/** 改变面板的状态，主要有搜索和解绑两个状态 */
	public void changePanle(boolean bool) {
		// A true value means a device is bound, so the button offers unbinding. A false value
		// clears the state text and offers a search.
		if (bool) {
			// 修改为解绑
			unbundlingComp.bundOrUndund.setText("解绑");
		} else {
			unbundlingComp.bundState.setText("");
			// 修改为搜索状态
			unbundlingComp.bundOrUndund.setText("去搜索");
		}
	}

	/**
	 * 转到解绑界面后执行的动作
	 */
	public void unBund() {

		ProgressDialogUtil.startLoad(WKXApplication.getAppContext(), "解绑中...");
		unbundHttp();
	}

	/**
	 * 解绑事件请求后台
	 */
	public void unbundHttp() {
		// The no-argument Handler binds to the looper of the calling thread, so this method must
		// be called on a thread that has one.
		UnbundlingHttp unbundlingHttp = new UnbundlingHttp(new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ProgressDialogUtil.stopLoad();
				UnbundlingHttp unbund = (UnbundlingHttp) msg.obj;
				// Only a result of 0 goes on to read the server code. A result of -1, or any other
				// value, shows the failure prompt and closes the dialog.
				switch (unbund.isDataExist()) {
				case -1:
					NetUtils.showPrompt("绑定失败！", NetUtils.TOAST_SHOW);
					ProgressDialogUtil.stopLoad();
					break;
				case 0:
					// 按后台返回的结果码处理
					switch (Integer.valueOf(unbund.getCode())) {
					// Codes -2 and 1 only show the server's message. Code 0 is the only one that
					// changes state. Any other code just closes the dialog below.
					case -2:
						NetUtils.showPrompt(unbund.getMessage(), NetUtils.TOAST_SHOW);
						break;
					case 0:
						NetUtils.showPrompt(unbund.getMessage(), NetUtils.TOAST_SHOW);
						// Saving an empty name under the BLUEDEVICE preferences clears the stored
						// device record.
						SharedPreferencesSava.getInstance().savaStringValue(WKXApplication.getAppContext(),
								Constants.BLUEDEVICE, "name", "");
						WKXApplication.getInstance().mBluetoothLeService.real_close();
						ConfigurationVariable.getLoginUserInfo(true).setEquipmentNumber("");
						ConfigurationVariable.getLoginUserInfo(true).setEquipmentModel("");
						// The cast to UnbundlingActivity below makes the context's type a
						// precondition of this branch.
						Intent intent = new Intent(context, SearchBlueActivity.class);
						context.startActivity(intent);
						((UnbundlingActivity) context).finish();
						break;
					case 1:
						NetUtils.showPrompt(unbund.getMessage(), NetUtils.TOAST_SHOW);
						break;
					default:
						break;
					}
					ProgressDialogUtil.stopLoad();
					break;
				default:
					NetUtils.showPrompt("绑定失败！", NetUtils.TOAST_SHOW);
					ProgressDialogUtil.stopLoad();
					break;
				}
			};
		}, 2);
		try {
			// The three nulls mean the request carries no parameters. A failure while sending is
			// only printed.
			unbundlingHttp.sendRequest(Constants.UNBUNDLINGBLUE, HttpDataConnet.POST_HTTPCONNET_TYPE, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
