/*
 * Finishes pairing. init registers a BlueDataReceive for the watch-ID action and, 500 ms later,
 * asks the BLE service for the ID, which comes back through handler into watchId. complete then
 * writes the device name, address and watchId into the logged-in user's database row. It pushes
 * the user's profile to the device and calls bundling, which posts the ID and model to the server.
 * A server success records the equipment and opens ContentActivity. Every failure closes the BLE
 * link and finishes the screen. onExit must follow init, since it unregisters the receiver.
 */
package com.calronia.sh.service.bundingServer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.activity.ContentActivity;
import com.calronia.sh.activity.bundling.BundlingBlueComplete;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.component.bundingComponent.BundingCompleteComp;
import com.calronia.sh.db.BlueDB;
import com.calronia.sh.db.UserModle;
import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.http.blueHttp.BundlingHttp;
import com.calronia.sh.service.actionServer.BlueDataReceive;
import com.calronia.sh.util.ConfigurationVariable;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.NetUtils;
import com.calronia.sh.view.dialog.ProgressDialogUtil;

import java.util.Calendar;

/**
 * 绑定完成后的业务处理
 */
public class BundlingCompleteServer {

	@Injection
	BundingCompleteComp completeComp;

	private Context context;

	private String watchId;

	private BlueDataReceive receiver;

	public void init(Context context) {
		this.context = context;
		// handler is a field initialiser, so it already exists by the time init runs.
		receiver = new BlueDataReceive(handler);
		// 注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.WATCHID);
		this.context.registerReceiver(receiver, filter);
		// The request is sent after the receiver is registered, so the reply broadcast finds a
		// listener.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				WKXApplication.getInstance().mBluetoothLeService.getWatchId();

			}
		}, 500);

	}

	/**
	 * This Handler uses the looper of the thread that constructs this object.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case Constants.GETWATCHID:
				Intent intent = (Intent) msg.obj;
				// watchId stays null until this broadcast arrives. If complete runs earlier, it
				// stores and sends null.
				watchId = intent.getStringExtra("watchId");
				break;

			default:
				break;
			}
		}
	};

	public void complete() {
		Log.d("testDB", "完成事件");
		BlueDB db = BlueDB.getInstance(context);
		UserModle user = db.getLoginUser();
		user.setName(ConfigurationVariable.getBlueName());
		user.setAddress(ConfigurationVariable.getBlueAddress());
		user.setWatchId(watchId);
		db.updateUserInfor(user);
		// The birth year is only estimated from the age. For example, age 30 gives the current
		// year minus 30, whether or not the birthday has passed.
		int age = user.getAge();
		Calendar mycalendar = Calendar.getInstance(); // 获取当前年份
		int year = mycalendar.get(Calendar.YEAR);
		int birth = year - age;
		WKXApplication.getInstance().mBluetoothLeService.SynPersonData(user.getSex(), birth, 1, 1, user.getHeight(),
				user.getWeight());
		bundling(watchId, ConfigurationVariable.getBlueName());

	};

	/** 绑定事件：设备Id和设备型号 */
	public void bundling(String watchId, String equipmentModel) {
		ProgressDialogUtil.startLoad(context, "正在初始化");
		// The reply is handled on the main looper whichever thread calls bundling, so the UI and
		// activity calls below are safe there.
		BundlingHttp bundlinghttp = new BundlingHttp(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				BundlingHttp bundling = (BundlingHttp) msg.obj;

				// Results -3, -2, 1 and any unlisted value all show a prompt, close BLE, stop the
				// dialog and finish the screen. Only 0 reads the server code.
				switch (bundling.isDataExist()) {
				case -3:
					NetUtils.showPrompt(bundling.getMessage(), NetUtils.TOAST_SHOW);
					WKXApplication.getInstance().mBluetoothLeService.real_close();
					ProgressDialogUtil.stopLoad();
					((BundlingBlueComplete) context).finish();
					break;
				case -2:
					NetUtils.showPrompt(bundling.getMessage(), NetUtils.TOAST_SHOW);
					WKXApplication.getInstance().mBluetoothLeService.real_close();
					ProgressDialogUtil.stopLoad();
					((BundlingBlueComplete) context).finish();
					break;
				case 0:
					// 按后台返回的结果码处理
					switch (Integer.valueOf(bundling.getCode())) {
					// Among the server codes, only 0 counts as success. An unlisted code leaves
					// both the screen and the BLE link open, and only the dialog is stopped.
					case -3:
						NetUtils.showPrompt(bundling.getMessage(), NetUtils.TOAST_SHOW);
						WKXApplication.getInstance().mBluetoothLeService.real_close();
						((BundlingBlueComplete) context).finish();
						break;
					case -2:
						NetUtils.showPrompt(bundling.getMessage(), NetUtils.TOAST_SHOW);
						WKXApplication.getInstance().mBluetoothLeService.real_close();
						((BundlingBlueComplete) context).finish();
						break;
					case 0:
						NetUtils.showPrompt(bundling.getMessage(), NetUtils.TOAST_SHOW);
						// The bound device is recorded on the cached login user, which is the same
						// record that unbinding clears.
						ConfigurationVariable.getLoginUserInfo(true).setEquipmentNumber(watchId);
						ConfigurationVariable.getLoginUserInfo(true).setEquipmentModel(equipmentModel);
						Intent intent = new Intent(context, ContentActivity.class);
						// SINGLE_TOP reuses a ContentActivity that is already on top of the task
						// instead of stacking a new one.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(intent);
						((BundlingBlueComplete) context).finish();
						break;
					case 1:
						NetUtils.showPrompt(bundling.getMessage(), NetUtils.TOAST_SHOW);
						WKXApplication.getInstance().mBluetoothLeService.real_close();
						((BundlingBlueComplete) context).finish();
						break;
					default:
						break;
					}
					// This one call stops the dialog for every inner server code.
					ProgressDialogUtil.stopLoad();
					break;
				case 1:
					NetUtils.showPrompt(bundling.getMessage(), NetUtils.TOAST_SHOW);
					WKXApplication.getInstance().mBluetoothLeService.real_close();
					ProgressDialogUtil.stopLoad();
					((BundlingBlueComplete) context).finish();
					break;
				default:
					NetUtils.showPrompt("绑定失败！", NetUtils.TOAST_SHOW);
					WKXApplication.getInstance().mBluetoothLeService.real_close();
					ProgressDialogUtil.stopLoad();
					((BundlingBlueComplete) context).finish();
					break;
				}
			}
		}, 2);
		try {
			bundlinghttp.httpCancelRequests(true);
			// The parameter names and values are parallel arrays, matched by index.
			bundlinghttp.sendRequest(Constants.BUNDLINGBLUE, HttpDataConnet.POST_HTTPCONNET_TYPE,
					new String[] { "equipmentNumber", "equipmentModel" }, new String[] { watchId, equipmentModel },
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onExit() {
		if (completeComp != null) {
			completeComp = null;
		}
		Log.d("testDB", "注销完成时的广播接收者");
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so onExit needs a prior init and may run only once.
		context.unregisterReceiver(receiver);
	}

}
