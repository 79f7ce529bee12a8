/*
 * Backs the device-picking screen. init reads the "bluelist" parcelable list from the launching
 * intent and shows it through BundingAdapter. The adapter reports the tapped device's address back
 * through click into mDeviceAddress. bundingBule then asks the app-wide BluetoothLeService to
 * connect to that address. bindLeService and unbindService bind or release that service and
 * register or unregister the GATT update receiver. Unbinding also clears the application's service
 * reference.
 */
package com.calronia.sh.service.bundingServer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selnorex.bleutils.BluetoothLeService;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.adapter.bundling.BundingAdapter;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.component.bundingComponent.BundingComp;
import com.calronia.sh.model.BlueDevice;
import com.calronia.sh.util.NetUtils;
import com.calronia.sh.view.dialog.ProgressDialogUtil;

import java.util.List;

/**
 * 绑定手环的业务处理
 */
public class BundlingService implements BundingAdapter.BundingAddress {

	@Injection
	BundingComp bundingComp;

	private Activity activity;

	private List<BlueDevice> list;
	/** 要绑定的设备Address-进行绑定 */
	private String mDeviceAddress = "";

	/**
	 * @return the mDeviceAddress
	 */
	public String getmDeviceAddress() {
		return mDeviceAddress;
	}

	/**
	 * 初始化方法，获得搜索页面传过来的蓝牙设备
	 * 
	 * @param activity
	 */
	public void init(Activity activity) {
		this.activity = activity;
		// The launching intent must carry extras with this key. The search screen puts the list
		// there.
		list = activity.getIntent().getExtras().getParcelableArrayList("bluelist");
		initData(list);
	}

	/**
	 * 绑定服务
	 * 
	 */
	public void bindLeService() {
		final Intent service = new Intent(WKXApplication.getAppContext(), BluetoothLeService.class);
		WKXApplication.getAppContext().bindService(service, WKXApplication.getInstance().getmServiceConnection(),
				Context.BIND_AUTO_CREATE);
		// The GATT receiver goes on the broadcast manager returned by NetUtils, so unbindService
		// must unregister it from the same manager.
		NetUtils.getBroadcastManager().registerReceiver(WKXApplication.getInstance().getmGattUpdateReceiver(),
				BluetoothLeService.makeGattUpdateIntentFilter());
	}

	/** 解绑服务 */
	public void unbindService() {
		WKXApplication.getAppContext().unbindService(WKXApplication.getInstance().getmServiceConnection());
		NetUtils.getBroadcastManager().unregisterReceiver(WKXApplication.getInstance().getmGattUpdateReceiver());
		WKXApplication.getInstance().setmBluetoothLeService(null);
	}

	/**
	 * 传进来蓝牙列表绑定适配器，并设置监听事件
	 */
	public void initData(List<BlueDevice> list) {
		BundingAdapter bundingAdapter = new BundingAdapter(list);
		// 接口回调
		bundingAdapter.setBundingAddr(this);
		bundingComp.listView.setAdapter(bundingAdapter);
	}

	/** 连接蓝牙的事件 */
	public void bundingBule() {
		if (WKXApplication.getInstance().getmBluetoothLeService() == null) {
			Toast.makeText(WKXApplication.getAppContext(), "蓝牙服务未绑定!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// The address starts empty and is set only by click, so with no device tapped the
			// length check rejects it. A standard Bluetooth MAC string has 17 characters.
			if (mDeviceAddress.length() < 12) {
				Toast.makeText(WKXApplication.getAppContext(), "没有指定设备，请先扫描选择设备!", Toast.LENGTH_SHORT).show();
				return;
			} else {
				WKXApplication.getInstance().getmBluetoothLeService().connect(mDeviceAddress, "");
				// The dialog is only started here; this class never closes it.
				ProgressDialogUtil.startLoad(activity, "绑定中");
			}

		}
	}

	/**
	 * 接口方法实现，接收传过来的address
	 */
	@Override
	public void click(String address) {
		// Each tap replaces the previous choice; only the last tapped address is used.
		mDeviceAddress = address;
	}

	public void onExit() {
		bundingComp = null;
	}

}
