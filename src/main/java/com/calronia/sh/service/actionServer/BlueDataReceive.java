package com.calronia.sh.service.actionServer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class BlueDataReceive extends BroadcastReceiver {

	private Handler handler = null;

	public BlueDataReceive(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.example.bluetoothapp.action.UPDATE_DATA")) {
			Message msg = new Message();
			msg.obj = intent;
			msg.what = 2;
			handler.sendMessage(msg);
		}
		if (action.equals("com.example.bluetoothapp.action.UPDATE_BATTERY")) {
			Message msg = new Message();
			msg.obj = intent;
			msg.what = 1;
			handler.sendMessage(msg);
		}
		if (action.equals("com.example.bluetoothapp.action.UPDATE_DETAILEDDATA")) {
			Message msg = new Message();
			msg.what = 5;
			handler.sendMessage(msg);
		}
		if (action.equals("com.example.bluetoothapp.action.BUNDLING")) {
			Message msg = new Message();
			msg.what = 6;
			handler.sendMessage(msg);
			this.abortBroadcast();
		}
		if (action.equals("com.example.bluetoothapp.action.WATCHID")) {
			Message msg = new Message();
			msg.what = 7;
			msg.obj = intent;
			handler.sendMessage(msg);
		}
		if (action.equals("com.example.bluetoothapp.action.UPDATE_SLEEP")) {
			Message msg = new Message();
			msg.what = 3;
			handler.sendMessage(msg);
		}
		if (action.equals("com.example.bluetoothapp.action.disconnected")) {
			Message msg = new Message();
			msg.what=9;
			handler.sendMessage(msg);
		}
	}

}
