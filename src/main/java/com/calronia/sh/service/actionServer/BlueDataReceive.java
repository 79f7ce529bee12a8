/*
 * Turns broadcast intents into messages for the handler given at construction. Each recognised
 * action maps to one message code, and only some messages carry the intent as their obj. The
 * checks are separate ifs, so an action matching none of them sends nothing.
 */
package com.calronia.sh.service.actionServer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calronia.sh.util.Constants;

public class BlueDataReceive extends BroadcastReceiver {

	private Handler handler = null;

	public BlueDataReceive(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action must be non-null, because equals is called on it for each check.
		String action = intent.getAction();
		if (action.equals(Constants.UPDATE_DATA)) {
			Message msg = new Message();
			// The whole intent is passed along so that the handler can read its extras.
			msg.obj = intent;
			msg.what = Constants.DATATOTAL;
			handler.sendMessage(msg);
		}
		if (action.equals(Constants.UPDATE_BATTERY)) {
			Message msg = new Message();
			msg.obj = intent;
			msg.what = Constants.BATTERY;
			handler.sendMessage(msg);
		}
		if (action.equals(Constants.UPDATE_DETAILEDDATA)) {
			Message msg = new Message();
			msg.what = Constants.UPDATEDETAILED;
			handler.sendMessage(msg);
		}
		if (action.equals(Constants.BUNDLING)) {
			Message msg = new Message();
			msg.what = Constants.BUNDLING_DEVICE;
			handler.sendMessage(msg);
			// For an ordered broadcast, this keeps receivers of lower priority from getting it
			// once the message has been queued.
			this.abortBroadcast();
		}
		if (action.equals(Constants.WATCHID)) {
			Message msg = new Message();
			msg.what = Constants.GETWATCHID;
			msg.obj = intent;
			handler.sendMessage(msg);
		}
		if (action.equals(Constants.UPDATE_SLEEP)) {
			Message msg = new Message();
			msg.what = Constants.SLEEP;
			handler.sendMessage(msg);
		}
		if (action.equals(Constants.ACTION_DISCONNECTED)) {
			Message msg = new Message();
			msg.what=Constants.DISCONNECTED;
			handler.sendMessage(msg);
		}
	}

}
