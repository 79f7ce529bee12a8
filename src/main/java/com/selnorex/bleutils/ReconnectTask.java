/*
 * Resumes a link through the service held by a BleEventReceiver: if the shared isConnected flag is
 * set it runs service discovery again, otherwise it connects with the stored address and serial
 * when the address exceeds 10 characters.
 */
package com.selnorex.bleutils;

import android.util.Log;

class ReconnectTask implements Runnable {
    final BleEventReceiver receiver;

    ReconnectTask(BleEventReceiver eventReceiver) {
        receiver = eventReceiver;
    }

    @Override
    public void run() {
        if (BluetoothLeService.isConnected) {
            Log.d("BluetoothLeService", "already connected..,not need connect,. Discoverservices.");
            receiver.service.mBluetoothGatt.discoverServices();
        } else if (BluetoothLeService.mDeviceAddress != null && BluetoothLeService.mDeviceAddress.length() > 10) {
            Log.d("BluetoothLeService", "conntinue connect.. ,");
            receiver.service.connect(BluetoothLeService.mDeviceAddress, BluetoothLeService.REG_SN);
        }
    }
}
