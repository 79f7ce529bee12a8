/*
 * Logs the action of every broadcast it receives under two log tags and does nothing else with it;
 * it keeps the BluetoothLeService handed to it, which ReconnectTask reaches through the service
 * field.
 */
package com.selnorex.bleutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BleEventReceiver extends BroadcastReceiver {
    final BluetoothLeService service;

    BleEventReceiver(BluetoothLeService bluetoothservice) {
        super();
        service = bluetoothservice;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("BluetoothLeService", "BroadcastReceiver.action=" + action);
        Log.i("new-test", "BroadcastReceiver.action=" + action);
    }
}
