/*
 * Runs a ten-second BLE scan and passes the results to the picking screen. init gets the adapter,
 * finishing the activity if there is none, and asks for Bluetooth to be turned on. scanBLE clears
 * the list, starts scanning and starts a thread that posts STOP, tagged with the scan number,
 * after 10 s. Scan callbacks run on the UI thread and add devices whose names begin with the
 * device prefix. When STOP arrives for the latest scan, the handler stops scanning. It then starts
 * BundlingBlueActivity with the list, or shows the empty-result text if nothing was found.
 */
package com.calronia.sh.service.bundingServer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.selnorex.bleutils.BluetoothLeService;
import com.selnorex.bleutils.Pedometer_TypeInfo;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.activity.bundling.BundlingBlueActivity;
import com.calronia.sh.component.bundingComponent.SearchComp;
import com.calronia.sh.model.BlueDevice;
import com.calronia.sh.view.dialog.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchService {

	@Injection
	SearchComp searchComp;

	private static final int STOP = 1;
	private BluetoothAdapter blueAdapter;
	private Activity activity;
	public List<BlueDevice> list = new ArrayList<BlueDevice>();
	private String mDeviceAddress;
	private String mDeviceName;
	/** The number of the latest scan; only its own timer stops it. */
	private int scans = 0;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Timers from earlier scans are ignored. For example, if scanBLE runs twice 4 s apart,
			// the first timer sends arg1 1 while scans is 2, so only the second timer, at 14 s,
			// stops the scan.
			if (msg.what == STOP && msg.arg1 == scans) {
				ProgressDialogUtil.stopLoad();
				blueAdapter.stopLeScan(mLeScanCallback);
				if (list.size() > 0) {
					Bundle bundle = new Bundle();
					// The cast holds because list is always the ArrayList created in its
					// initialiser.
					bundle.putParcelableArrayList("bluelist", (ArrayList) list);
					Intent intent = new Intent(activity, BundlingBlueActivity.class);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				} else if (searchComp != null) {
					searchComp.searchText.setVisibility(View.VISIBLE);
				}
			}
		};
	};

	/**
	 * 扫描到设备时的回调
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@SuppressLint("NewApi")
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

			// Updates to the list are moved onto the UI thread instead of the scan callback
			// thread.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The first characters of the name, as many as the prefix has, are compared
					// with the prefix in upper case, so the match ignores case.
					if (device.getName() != null && device.getName().length() > 2) {

						// 判断扫描到的设备名称前缀匹配，符合则加入设备列表

						if (BluetoothLeService.devNamePrefix.toUpperCase()
								.equals(device.getName().toUpperCase().subSequence(0,
										BluetoothLeService.devNamePrefix.length()))) {

							mDeviceAddress = device.getAddress();
							mDeviceName = device.getName();
							BlueDevice blueDevice = new BlueDevice(mDeviceName, mDeviceAddress, "false");
							// Repeated scan reports are dropped using BlueDevice.equals.
							if (!list.contains(blueDevice)) {
								list.add(blueDevice);
							}

						}
					}
				}
			});
		}
	};

	@SuppressLint("InlinedApi")
	public void init(Activity activty) {
		this.activity = activty;
		final BluetoothManager bluetoothManager = (BluetoothManager) activty.getSystemService(Context.BLUETOOTH_SERVICE);
		blueAdapter = bluetoothManager.getAdapter();

		// Returning here leaves blueAdapter null.
		if (blueAdapter == null) {
			Toast.makeText(activity, "无蓝牙适配器!", Toast.LENGTH_SHORT).show();
			activity.finish();
			return;
		}
		// 检测设备是否打开蓝牙

		if (!blueAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activity.startActivity(enableBtIntent);

		}

	}

	/**
	 * 开始扫描蓝牙
	 */
	public void scanBLE() {
		ProgressDialogUtil.startLoad(activity, "搜索中");
		list.clear();
		searchComp.searchText.setVisibility(View.GONE);
		// This only opens the system prompt. The scan below starts at once either way.
		if (!blueAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activity.startActivity(enableBtIntent);

		}

		BluetoothLeService.setPedometerType(Pedometer_TypeInfo.Pedometer_Type.L28T);
		blueAdapter.startLeScan(mLeScanCallback);
		// Each call takes a new number, which the timer captures and sends back as arg1.
		final int scan = ++scans;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10000);

				} catch (InterruptedException e) {
					// An interrupt ends the wait early, and STOP is still sent for this scan.
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(STOP, scan, 0));
			}
		}).start();
	}

	public void onExit() {
		searchComp = null;
	}
}
