/*
 * Runs a bound Android service that finds a pedometer by scanning, connects to its GATT server,
 * and trades framed byte commands and replies over two characteristics of one service. Callers
 * bind through LocalBinder and call connect with a MAC address, or with an empty address and a
 * registered serial, which starts a scan that connects on its own once it finds a match. On a
 * fresh link the steps chain through the callbacks: connection state, delayed discoverServices,
 * descriptor write, then descriptor read, and only then is ACTION_GATT_SERVICES_DISCOVERED sent,
 * so commands should wait for it. Every command goes through writeDataToCharateristic1, which arms
 * a 500 ms timeout timer, and replies come back as local broadcasts. State such as isConnected,
 * mDeviceAddress and REG_SN is static and shared with ReconnectTask.
 */
package com.selnorex.bleutils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

// Service for managing connection and data communication with a GATT server
// hosted on a given Bluetooth LE device.
public class BluetoothLeService extends Service {

    private static final String TAG = "BluetoothLeService";

    /**
     * Static, so every instance and ReconnectTask see one value; it is set true only by a
     * successful connected-state callback and cleared on disconnection, on release after repeated
     * timeouts, and by disconnect and real_close.
     */
    public static boolean isConnected = false;// 是否连接
    /**
     * Set true only when the characteristic 2 descriptor has been read back, which is the last
     * setup step before ACTION_GATT_SERVICES_DISCOVERED.
     */
    private static boolean isServiceDisvered = false;// 服务是否已被发现

    /**
     * While true, each 500 ms tick advances timeoutCount; while false, each tick resets it to 0.
     * Commands turn it on and most incoming notifications turn it off.
     */
    private static boolean isEnable_time = false;// 是否启用超时计时
    private static long lastConnectTime = 0;// 上次连接成功的时间

    private static final UUID UUID_CHARACTERISTIC_1 = UUID.fromString("c1a70002-5e1b-4c0a-9f3e-6b2d8a4e7f10");
    private static final UUID UUID_CHARACTERISTIC_2 = UUID.fromString("c1a70003-5e1b-4c0a-9f3e-6b2d8a4e7f10");
    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the device send notifications for characteristic 2.
     */
    private static final UUID UUID_CHARACTERISTIC_2_CONFIG_DESCRIPTOR = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Both characteristics sit under this service: characteristic 1 takes outgoing commands (and
     * holds replies in read mode), characteristic 2 sends notifications and, in read mode,
     * receives the 0x03 confirmation.
     */
    private static final UUID UUID_SERVICE = UUID.fromString("c1a70001-5e1b-4c0a-9f3e-6b2d8a4e7f10");

    /**
     * Every broadcast the service sends uses one of these actions; makeGattUpdateIntentFilter
     * lists them all for receivers registered with LocalBroadcastManager.
     */
    public final static String ACTION_GATT_CONNECTED = "cn.selnorex.pedometer.service.ACTION_GATT_CONNECTED";// 蓝牙连接成功
    public final static String ACTION_GATT_DISCONNECTED = "cn.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED";// 蓝牙断开连接
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "cn.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED";// 扫描到相应的服务
    public final static String ACTION_GATT_MACADDR = "cn.selnorex.pedometer.service.ACTION_GATT_MACADDR";// 获取蓝牙地址
    public final static String ACTION_GATT_SERVICES_TIMEOUT = "cn.selnorex.pedometer.service.ACTION_GATT_TIMEOUT";// 数据传输超时
    public final static String ACTION_DATA_AVAILABLE = "cn.selnorex.pedometer.service.ACTION_DATA_AVAILABLE";// 数据传输

    /**
     * Carries the raw reply bytes on ACTION_DATA_AVAILABLE; broadcastUpdate adds it only when data
     * is non-null, so connection events carry no extra.
     */
    public final static String EXTRA_DATA = "cn.selnorex.pedometer.service.EXTRA_DATA";// 数据接收
    /**
     * This and EXTRA_MAC_DATA are set only on ACTION_GATT_MACADDR, which is sent when a scan
     * result matches the registered serial.
     */
    public final static String EXTRA_DN_DATA = "cn.selnorex.pedometer.service.EXTRA_DN_DATA";// 设备SN号
    public final static String EXTRA_MAC_DATA = "cn.selnorex.pedometer.service.EXTRA_MAC_DATA";// 蓝牙地址

    /**
     * 是否在注册的时候配对后才可连接.
     */
    @SuppressWarnings("unused")
    private static final boolean NEED_BOND_FIRST = false;

    public String getProtocal_ver() {
        return protocal_ver;
    }

    public Pedometer_TypeInfo.Pedometer_Type getpType() {
        return pType;
    }

    /**
     * Static, so it changes the type for every instance and also the mode chosen by
     * isUseNotifiMode. The prefix table is indexed by the enum ordinal, so Pedometer_NamePrefix
     * must list prefixes in the enum's declaration order. Call it before scanning, since onLeScan
     * matches names against devNamePrefix.
     */
    public static void setPedometerType(Pedometer_TypeInfo.Pedometer_Type aType) {
        pType = aType;
        ProtocolParser.setPedometer_typeInfo(aType);
        devNamePrefix = Pedometer_TypeInfo.Pedometer_NamePrefix[aType.ordinal()];
    }

    private final String protocal_ver = "1.1.2";

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;


    private boolean isPaired = false;

    /**
     * Compared, ignoring case, with the start of each scanned device name.
     */
    public static String devNamePrefix = Pedometer_TypeInfo.Pedometer_NamePrefix[0];
    private static Pedometer_TypeInfo.Pedometer_Type pType = Pedometer_TypeInfo.Pedometer_Type.L11;// 默认计步器类型是L11
    /**
     * Set by connect, reconnect and a scan match; ReconnectTask treats a value longer than 10
     * characters as a usable address.
     */
    static String mDeviceAddress = "";// 蓝牙设备的mac地址
    /**
     * Stored by connect when no address is given; onLeScan needs at least 20 characters here and
     * compares characters 15 to 18 with the device name.
     */
    static String REG_SN = "";// 用户注册的设备SN号
    /**
     * 由于超时，异常断开连接的次数
     */
    private static int successiveTimeouts = 0;

    /**
     * Returned by onBind; clients call getService on it to reach this instance directly.
     */
    private final IBinder mBinder = new LocalBinder();

    private BluetoothAdapter mBluetoothAdapter = null;
    private LocalBroadcastManager localBroadcastManager = null;

    /**
     * Created once in onCreate and ticks every 500 ms; real_close and onDestroy cancel it, and
     * nothing recreates it for this instance afterwards.
     */
    private Timer timeoutTimer = null;

    /**
     * 超时时的行为: true则发送超时广播； false则发送断开连接广播。
     */
    private static boolean SendTimeOut = true;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * True on API 19 or later, set in onCreate; it selects autoConnect in connectGatt and the
     * negative head starts given to timeoutCount.
     */
    private static boolean IsOSKikat = false;

    private static BluetoothDevice bluetoothdevice = null;
    private static BluetoothDevice lastpairedble = null;

    /**
     * Package-private so ReconnectTask can call discoverServices on it. Each path that drops the
     * link calls disconnect and close before setting it to null, and most callbacks skip their
     * work once it is null.
     */
    BluetoothGatt mBluetoothGatt;

    /**
     * Given this service so the receiver can expose it; registered in onCreate for bond and ACL
     * broadcasts and unregistered in onDestroy.
     */
    private BroadcastReceiver mbroadRec = new BleEventReceiver(
            this);

    private BluetoothManager mBluetoothManager;


    /**
     * With the 500 ms tick, a count starting at 0 fires on the 13th tick, about 6.5 s after timing
     * starts; a negative start such as -10 stretches this to 23 ticks, about 11.5 s.
     */
    private final int MAXTIMEOUT = 12;
    /**
     * The negative values set at connection steps only lengthen a wait while isEnable_time is
     * true, because a tick with timing off resets the count to 0.
     */
    private int timeoutCount = 0;

    /**
     * Holds the first 20-byte fragment of a split reply; while non-null, the next notification is
     * appended to it and sent as one frame.
     */
    private byte[] lastPacket = null;


    /**
     * Every GATT callback for the connection arrives here, and the setup steps chain through it,
     * each callback issuing the next request.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {// BLE连接、服务等通知都在这里处理

        // Both steps are needed: setCharacteristicNotification only enables delivery inside
        // Android, while the descriptor write asks the device itself to notify, and its completion
        // lands in onDescriptorWrite. Any exception, such as a missing service or characteristic,
        // is swallowed, which leaves setup stopped before ACTION_GATT_SERVICES_DISCOVERED.
        private void enableNotificationForCharacteristic2() {// 打开特征2的通知
            if (mBluetoothGatt != null) {
                try {
                    BluetoothGattCharacteristic characteristic2 = mBluetoothGatt
                            .getService(UUID_SERVICE).getCharacteristic(
                                    UUID_CHARACTERISTIC_2);
                    mBluetoothGatt.setCharacteristicNotification(
                            characteristic2, true);

                    BluetoothGattDescriptor descriptor = characteristic2
                            .getDescriptor(UUID_CHARACTERISTIC_2_CONFIG_DESCRIPTOR);
                    descriptor
                            .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    mBluetoothGatt.writeDescriptor(descriptor);
                } catch (Exception e) {
                }
            }
        }

        // Handles only characteristic 2 notifications, and only while a GATT client exists. Notify
        // mode forwards the value itself; read mode treats the notification as a signal and reads
        // characteristic 1, whose value onCharacteristicRead forwards.
        @Override
        public void onCharacteristicChanged(
                BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
            if (mBluetoothGatt != null
                    && UUID_CHARACTERISTIC_2.equals(characteristic.getUuid())) {
                if (isUseNotifiMode()) {
                    byte byteData[] = characteristic.getValue();
                    // Any reply longer than one byte shows the link works, so the count of
                    // back-to-back timeouts starts over.
                    if (byteData != null && byteData.length > 1) {
                        successiveTimeouts = 0;
                    }

                    // A reply normally ends the wait started by the last command.
                    timeoutCount = 0;
                    isEnable_time = false;// 停止超时计时
                    // Frames longer than five bytes with header 0x6E 0x01 and command byte 0x05 or
                    // 0x13 keep timing on with the count back at 0, so each such frame gives the
                    // device another 6.5 s before a timeout.
                    if (byteData != null //
                            && byteData.length > 5
                            && byteData[0] == (byte) 0x6E
                            && byteData[1] == (byte) 0x01
                            && (byteData[2] == 0x05 || byteData[2] == 0x13)) {
                        isEnable_time = true;// 传输中，继续计时
                        Log.d(TAG, "current in transmission Mode, wait....");
                    }

                    // 与上一个20字节的分包拼接后上报
                    if (lastPacket != null) {
                        // The stored fragment is always exactly 20 bytes, so the joined frame is
                        // 20 plus the new length; e.g. a 20-byte head and a 7-byte tail give one
                        // 27-byte frame.
                        byte[] sumPacket = new byte[byteData.length + 20];
                        System.arraycopy(lastPacket, 0, sumPacket, 0, 20);
                        System.arraycopy(byteData, 0, sumPacket, 20,
                                byteData.length);
                        broadcastUpdate(ACTION_DATA_AVAILABLE, sumPacket);
                        // Cleared so the following notification starts a new frame.
                        lastPacket = null;
                    } else {
                        // Only a 20-byte frame with command byte 0x04 is held back; a 20-byte
                        // frame with any other command is forwarded at once, and any other length
                        // clears lastPacket and is forwarded.
                        if (byteData != null & byteData.length == 20) {
                            if (byteData[0] == (byte) 0x6E
                                    && byteData[1] == (byte) 0x01
                                    && byteData[2] == 0x04) {
                                lastPacket = new byte[20];
                                System.arraycopy(byteData, 0, lastPacket, 0,
                                        byteData.length);
                                // Returning skips the broadcast below, so clients get this head
                                // only joined with the next notification.
                                return;
                            }

                        } else {
                            lastPacket = null;
                        }
                        broadcastUpdate(ACTION_DATA_AVAILABLE, byteData);
                    }
                } else {
                    // Read mode: the reply is fetched from characteristic 1 rather than taken from
                    // this notification.
                    BluetoothGattCharacteristic readCharacteristic = mBluetoothGatt
                            .getService(UUID_SERVICE).getCharacteristic(
                                    UUID_CHARACTERISTIC_1);
                    mBluetoothGatt.readCharacteristic(readCharacteristic);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Ignored in notify mode; in read mode only values read from characteristic 1 are
            // forwarded.
            if (mBluetoothGatt != null && !isUseNotifiMode()) {
                byte data[] = characteristic.getValue();// 通知参数
                if (UUID_CHARACTERISTIC_1.equals(characteristic.getUuid())) {
                    // Resets the count but leaves timing on, so the timer keeps counting after a
                    // read-mode reply.
                    timeoutCount = 0;// 计时参数
                    broadcastUpdate(ACTION_DATA_AVAILABLE, data);// 上报
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // In read mode, a finished command write on characteristic 1 is followed by writing
            // 0x03 to characteristic 2; that second write completes on characteristic 2, which
            // does not match here, so it does not repeat.
            if (mBluetoothGatt != null && !isUseNotifiMode()
                    && UUID_CHARACTERISTIC_1.equals(characteristic.getUuid())) {
                timeoutCount = 0;// 计时参数
                confirmByWriting0x03ToCharacteristic2();
            }
        }

        // Three cases: a final disconnection tears down and broadcasts, a successful connection
        // broadcasts and schedules discovery, and a status-133 disconnection with connectTimes
        // under 4 schedules a reconnect 3 s later. Other combinations, such as a connected state
        // with a failure status, do nothing.
        @SuppressLint({"NewApi"})
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String intentAction;

            Log.d(TAG, "connect state change..i:" + status + "" + newState);

            // A failed connection (status 133) comes with the disconnected state; it is tried again up
            // to three times before it counts as a disconnection.
            if (newState == BluetoothProfile.STATE_DISCONNECTED && !(status == 133 && connectTimes < 4)) {// 连接断开状态
                // connectTimes starts at 1 in connect and rises with each retry, so retries run at
                // 1, 2 and 3 and the fourth such failure arrives here.
                isConnected = false;
                isServiceDisvered = false;
                // A start of -2 means 15 ticks (7.5 s) if timing is still on.
                timeoutCount = -2;
                if (mBluetoothGatt != null) {
                    try {
                        // disconnect alone keeps the GATT client registered; close releases it,
                        // and setting it to null makes later callbacks and commands skip their
                        // work.
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    } catch (Exception e) {
                    }
                }
                intentAction = ACTION_GATT_DISCONNECTED;
                broadcastUpdate(intentAction, null);
                Log.w(TAG, "Disconnected from GATT server.");

            } else if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {// 连接成功状态

                isConnected = true;
                isServiceDisvered = false;
                // Gives discovery and notification setup extra ticks before a timeout while timing
                // is on: -10 (23 ticks, about 11.5 s) below API 19, -8 (21 ticks) from API 19 on.
                if (!IsOSKikat) {
                    timeoutCount = -10;
                } else {
                    timeoutCount = -8;
                }
                intentAction = ACTION_GATT_CONNECTED;
                broadcastUpdate(intentAction, null);

                if (mBluetoothGatt != null) {
                    try {
                        // Discovery runs 600 ms later on the handler and checks mBluetoothGatt
                        // again, because a disconnection in that window sets it to null.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mBluetoothGatt != null) {
                                    boolean bool = mBluetoothGatt
                                            .discoverServices();
                                    Log.w(TAG, "开始to start service discovery:"
                                            + bool);
                                }
                            }
                        }, 600);
                    } catch (Exception e) {
                    }
                }

            } else if (status == 133 && newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (connectTimes < 4) {
                    Log.d(TAG, " repeat connect.." + connectTimes);
                    // Counted before the delayed reconnect runs; reconnect does not reset it, so
                    // retries add up until the count reaches 4.
                    connectTimes++;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the static address when it runs, so the retry goes to whatever
                            // address is stored 3 s later.
                            reconnect(mDeviceAddress);
                        }
                    }, 3000);

                }
            }

        }

        // Final setup step: reading back the characteristic 2 descriptor marks the services ready,
        // and the broadcast follows 300 ms later on the handler.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor bluetoothgattdescriptor, int status) {
            byte value[] = bluetoothgattdescriptor.getValue();
            if (UUID_CHARACTERISTIC_2_CONFIG_DESCRIPTOR
                    .equals(bluetoothgattdescriptor.getUuid())) {
                isServiceDisvered = true;

                Log.d(TAG, "charactertic2 found");

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
                    }
                }, 300);
            }
        }

        // Reads the descriptor back whatever the write status was, so each descriptor write is
        // followed by onDescriptorRead.
        @Override
        public void onDescriptorWrite(
                BluetoothGatt gatt,
                BluetoothGattDescriptor descriptor, int status) {
            Log.d(TAG, String.format(">>>> onDescriptorWrite: %s, %d",
                    descriptor.getUuid(), status));
            gatt.readDescriptor(descriptor);
        }

        // Only a successful discovery continues setup; on failure the link stays connected but
        // without notifications and without ACTION_GATT_SERVICES_DISCOVERED.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            Log.d(TAG, ">>>> onServicesDiscovered,");

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Head start while timing is on: -6 (19 ticks, about 9.5 s) below API 19 and -4
                // (17 ticks) from API 19 on.
                if (!IsOSKikat) {
                    timeoutCount = -6;
                } else {
                    timeoutCount = -4;
                }

                try {
                    // Blocks the GATT callback thread for 200 ms before notifications are
                    // requested.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                enableNotificationForCharacteristic2();
            }
        }

        // Read mode only, called from onCharacteristicWrite after each command write on
        // characteristic 1; writes the single byte 0x03 to characteristic 2.
        private void confirmByWriting0x03ToCharacteristic2() {
            if (mBluetoothGatt != null) {
                BluetoothGattCharacteristic characteristics2 = mBluetoothGatt
                        .getService(UUID_SERVICE).getCharacteristic(
                                UUID_CHARACTERISTIC_2);
                byte confirmation[] = {0x03};
                characteristics2.setValue(confirmation);
                mBluetoothGatt.writeCharacteristic(characteristics2);
            }
        }

    };

    /**
     * Created by the no-argument constructor on the thread that builds the service, so every
     * postDelayed task here (discovery, broadcasts, reconnects, scan stop and delayed connect)
     * runs on that thread's looper.
     */
    private Handler mHandler = new Handler() {
    };

    /**
     * Uses localBroadcastManager, which onCreate sets, so it cannot work before onCreate; data is
     * attached as EXTRA_DATA only when non-null.
     */
    private void broadcastUpdate(String action, byte[] data) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Static so clients can build the filter without a bound instance; it covers all six actions
     * this service sends.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(ACTION_GATT_CONNECTED);
        intentfilter.addAction(ACTION_GATT_DISCONNECTED);
        intentfilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentfilter.addAction(ACTION_DATA_AVAILABLE);
        intentfilter.addAction(ACTION_GATT_MACADDR);
        intentfilter.addAction(ACTION_GATT_SERVICES_TIMEOUT);
        return intentfilter;
    }

    /**
     * Checks each scan result against the registered serial; on a match it sends
     * ACTION_GATT_MACADDR, stops the scan and connects 1 s later. Any exception, such as a name
     * shorter than the prefix, is swallowed and scanning goes on.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {// 扫描蓝牙设备的回调

        @SuppressLint({"NewApi"})
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {

            try {
                String devname = device.getName();
                Log.i(TAG, "device.getUuids=" + device.getUuids());
                Log.i(TAG, "device.getdevice=" + device.getName());
                // Match rules: REG_SN has at least 20 characters, the name starts with
                // devNamePrefix ignoring case, and the four name characters just before its last
                // one equal REG_SN characters 15 to 18. E.g. for a name ending in ABCD7, ABCD is
                // compared with REG_SN.substring(15, 19).
                if (REG_SN.length() >= 15 + 5 && devname != null
                        && devname.length() > 2
                        && devNamePrefix.toUpperCase().equals(//
                        devname.toUpperCase().subSequence(0, //
                                devNamePrefix.length()))//
                        && REG_SN.toUpperCase().substring(15 + 0, 15 + 4).equals(//
                        devname.toUpperCase().substring(devname.length() - 5,//
                                devname.length() - 1))) {
                    // 扫描到特定设备，停止搜索，发送广播给应用程序

                    mDeviceAddress = device.getAddress();//
                    Log.d(TAG, "" + mDeviceAddress);

                    Intent gattIntent = new Intent(ACTION_GATT_MACADDR);
                    gattIntent.putExtra(EXTRA_DN_DATA, REG_SN);
                    gattIntent.putExtra(EXTRA_MAC_DATA, mDeviceAddress);

                    localBroadcastManager.sendBroadcast(gattIntent);
                    scanLeDevice(false);
                    // This time connect receives a non-empty address, so it connects instead of
                    // scanning again.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connect(mDeviceAddress, REG_SN);
                        }
                    }, 1000);
                }
            } catch (Exception ex) {
            }
        }

    };
    // 连接失败(状态133)后的重连次数
    private int connectTimes = 0;

    /**
     * Builds a command 0x15 frame from the phone's local clock: year as low byte then high byte,
     * then month, day, hour, minute and second. Calendar.MONTH counts from 0, hence the +1; e.g. a
     * year of 0x0102 is sent as 0x02, 0x01, and the first month as 1.
     */
    private void syncTimeToDevice() {
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);

        byte[] order = {(byte) 0x6E, 0x01, 0x15, (byte) ((y) & 0xFF),
                (byte) ((y >> 8) & 0xFF), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) (c.get(Calendar.DATE)), (byte) (c.get(Calendar.HOUR_OF_DAY)),
                (byte) (c.get(Calendar.MINUTE)), (byte) (c.get(Calendar.SECOND)),
                (byte) 0x8f};
        writeDataToCharateristic1(order);// write time to Characteristic
    }

    /**
     * Shared send path for every command: it turns timing on with the count at 0 before writing,
     * so a command with no reply times out after about 6.5 s. Nothing happens without a GATT
     * client; lookup and write exceptions are swallowed with timing left on. The write's
     * completion arrives in onCharacteristicWrite.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void writeDataToCharateristic1(byte byteData[]) {
        if ((byteData != null) && (mBluetoothGatt != null)) {
            isEnable_time = true;
            timeoutCount = 0;
            Log.d("test-data",
                    "send: " + ProtocolParser.binaryToHexString(byteData));
            BluetoothGattCharacteristic characteristics1 = null;
            try {
                characteristics1 = mBluetoothGatt.getService(UUID_SERVICE)
                        .getCharacteristic(UUID_CHARACTERISTIC_1);
                characteristics1.setValue(byteData);
            } catch (Exception e) {
            }

            try {
                mBluetoothGatt.writeCharacteristic(characteristics1);// notify in
                // onCharacteristicWrite
            } catch (Exception e) {
            }
        }
    }

    public void close() {
    }

    /**
     * Drops the link but keeps the timer running so the service can connect again; the timing
     * counters are reset only while the timer exists. Called from onDestroy.
     */
    private void disconnect() {
        isConnected = false;
        isServiceDisvered = false;
        if (timeoutTimer != null) {
            timeoutCount = 0;
            successiveTimeouts = 0;
            isEnable_time = false;
        }
        if (mBluetoothGatt != null) {
            try {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();// 有了close()才能真的断开ble连接
                mBluetoothGatt = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Like disconnect but also cancels the timer, so timeouts stop firing for this instance; the
     * timing counters are left as they are.
     */
    public void real_close() {

        isConnected = false;
        isServiceDisvered = false;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        if (mBluetoothGatt != null) {
            try {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();// 有了close()才能真的断开ble连接
                mBluetoothGatt = null;
            } catch (Exception e) {
            }
        }
    }

    private void ScanConnect() {
    }

    /**
     * Returns true once connectGatt has been called or the same address is already linked, not
     * when the link is up; the outcome arrives later as broadcasts. An empty address with a serial
     * starts a 10 s scan and returns false, and both empty returns false. It can sleep up to 1.5 s
     * on the calling thread: 500 ms after closing an old client and 500 ms after each of up to two
     * failed device lookups.
     */
    @SuppressLint({"NewApi"})
    public boolean connect(final String address, String REG_SN) {
        boolean flag = false;
        // Lookup budget: with i at 2 the loop tries getRemoteDevice up to three times, since the
        // third pass takes i to -1 and breaks.
        int i = 2;
        if (address == null || "".equals(address)) {
            if (REG_SN == null || "".equals(REG_SN)) {
                return false;
            }
            BluetoothLeService.REG_SN = REG_SN;
            scanLeDevice(true);// 扫描
            return false;
        }
        // Resets the status-133 retry count for a fresh attempt; reconnect leaves it alone so
        // retries add up.
        connectTimes = 1;
        // Already linked to this address: sends ACTION_GATT_SERVICES_DISCOVERED at once and
        // reconnects nothing.
        if (isConnected && address.equals(mDeviceAddress)) {
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
            Log.d(TAG, "already connected&paired... Not Need reconnect");
            flag = true;
        } else {
            // 初始化管理器
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            // The adapter is fetched again on each call; if no BluetoothManager is returned, the
            // adapter from an earlier call is used.
            if (mBluetoothManager != null) {
                mBluetoothAdapter = mBluetoothManager.getAdapter();
            }
            mDeviceAddress = address;
            Log.i(TAG, "connect(final String address)=" + address);
            if (mBluetoothAdapter != null && address != null) {
                // An old client is closed, then 500 ms pass before the new connectGatt, so two
                // clients are not open at once.
                if (mBluetoothGatt != null) {
                    try {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                    } catch (Exception e) {
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mBluetoothGatt = null;
                }
                bluetoothdevice = null;
                do {
                    bluetoothdevice = mBluetoothAdapter.getRemoteDevice(address);
                    if (--i >= 0 && bluetoothdevice == null) {
                        Log.d(TAG, "not find a  bluetooth device .................");
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                } while (true);

                if (bluetoothdevice == null) {
                    flag = false;
                } else {
                    // Head start while timing is on: -8 (21 ticks, about 10.5 s) below API 19, -5
                    // (18 ticks) from API 19 on.
                    if (!IsOSKikat) {
                        timeoutCount = -8;
                    } else {
                        timeoutCount = -5;
                    }
                    // autoConnect is true only below API 19; from API 19 on a direct connection is
                    // requested.
                    mBluetoothGatt = bluetoothdevice.connectGatt(this, !IsOSKikat,
                            mGattCallback);

                    flag = true;
                    Log.d(TAG, "SendTimeOut flag is :" + SendTimeOut);
                    Log.d(TAG, "device.getBondState==" + bluetoothdevice.getBondState());
                }
            } else {
                flag = false;
            }
        }

        return flag;

    }

    /**
     * 判断设备是否已配对
     *
     * @param device
     * @return
     */
    @SuppressWarnings("unused")
    private boolean isDevPaird(BluetoothDevice device) {

        // Compares by address against the adapter's bonded set; a null device gives false without
        // a lookup. It reads mBluetoothAdapter, so onCreate or connect must have set it.
        boolean isBonded = false;
        if (device != null) {
            Set<BluetoothDevice> pairedDeviceList = mBluetoothAdapter.getBondedDevices();
            if (pairedDeviceList != null) {
                Iterator<BluetoothDevice> iterator = pairedDeviceList.iterator();
                while (iterator.hasNext()) {
                    BluetoothDevice bd = iterator.next();
                    if (bd.getAddress().equals(device.getAddress())) {
                        isBonded = true;
                        Log.d(TAG, "isDevPaired : True");
                        break;
                    }
                }
                if (!isBonded) {
                    Log.d(TAG, "isDevPaired : False");
                }
            } else {
                Log.d(TAG, "pairedDeviceList is null");
            }
        }
        return isBonded;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings({"unused"})
    private void makeBlePair() {

    }

    /**
     * 连接失败后用于重连的connect
     *
     * @param address
     * @return
     */
    @SuppressWarnings("unused")
    @SuppressLint({"NewApi"})
    private boolean reconnect(final String address) {
        // Same steps as connect, except that it leaves connectTimes untouched and returns false
        // for an empty address without scanning; the status-133 retry calls it and ignores the
        // result.
        boolean flag = true;
        int i = 2;
        if (isConnected && address.equals(mDeviceAddress)) {
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
            Log.d(TAG, "not need reconnect....");
        } else {
            // 初始化管理器
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager != null) {
                mBluetoothAdapter = mBluetoothManager.getAdapter();
            }
            if (address == null || "".equals(address)) {
                return false;
            }
            mDeviceAddress = address;
            Log.i(TAG, "connect(final String address)=" + address);
            if (mBluetoothAdapter != null && address != null) {
                if (mBluetoothGatt != null) {
                    try {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                    } catch (Exception e) {
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mBluetoothGatt = null;
                }
                bluetoothdevice = null;
                do {
                    bluetoothdevice = mBluetoothAdapter.getRemoteDevice(address);
                    if (--i >= 0 && bluetoothdevice == null) {
                        Log.d(TAG, "not find a  bluetooth device .................");
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                } while (true);
                if (bluetoothdevice == null) {
                    flag = false;
                } else {
                    if (!IsOSKikat) {
                        timeoutCount = -8;
                    } else {
                        timeoutCount = -5;
                    }
                    mBluetoothGatt = bluetoothdevice.connectGatt(this, !IsOSKikat,
                            mGattCallback);

                    flag = true;
                    Log.d(TAG, "SendTimeOut flag is :" + SendTimeOut);
                    Log.d(TAG, "device.getBondState==" + bluetoothdevice.getBondState());
                }
            } else {
                flag = false;
            }
        }

        return flag;

    }

    /**
     * Null when there is no GATT client; otherwise whatever getService returns, which is null
     * until discovery has found the service.
     */
    public BluetoothGattService getPedometerGattService() {
        if (mBluetoothGatt == null) {
            return null;
        }
        return mBluetoothGatt.getService(UUID_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Sets up what other methods depend on: the local broadcast manager used by every broadcast,
     * the API-level flag, the 500 ms timeout timer, the adapter, and a receiver for bond and ACL
     * broadcasts.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("bluetoothservice", "service create");

        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            IsOSKikat = false;
        } else {
            IsOSKikat = true;
        }

        timeoutCount = 0;

        // Runs on the timer's own thread every 500 ms for the service's life. Each tick with
        // timing on adds one; past MAXTIMEOUT it stops timing, counts a timeout, and broadcasts
        // ACTION_GATT_SERVICES_TIMEOUT or ACTION_GATT_DISCONNECTED depending on SendTimeOut.
        if (timeoutTimer == null) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isEnable_time) {
                        timeoutCount = 0;
                    } else {
                        timeoutCount += 1;
                        if (timeoutCount > MAXTIMEOUT) {

                            isEnable_time = false;

                            successiveTimeouts += 1;//超时断开次数累加，若超过阈（1）值，则释放蓝牙连接
                            Log.d(TAG, "...................TIMEOUT....................., successiveTimeouts:" + successiveTimeouts);

                            if (SendTimeOut) {
                                timeoutCount = -2;
                                broadcastUpdate(ACTION_GATT_SERVICES_TIMEOUT, null);
                            } else {
                                timeoutCount = -2;
                                broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
                            }
                            //if TIMEOUT twice, we think the BLE connection is NOT available anymore,and release BluetoothGatt
                            if (successiveTimeouts > 1) {//超时次数达到阈值
                                // Reached on the second timeout with no reply in between: e.g.
                                // command one times out (count 1, link kept), command two times
                                // out (count 2, link closed, count back to 0). No further
                                // broadcast is sent, so clients learn of it only from the
                                // broadcast just above.
                                successiveTimeouts = 0;
                                Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>successiveTimeouts over threshold " + successiveTimeouts);
                                isConnected = false;
                                isServiceDisvered = false;
                                if (mBluetoothGatt != null) {
                                    try {
                                        mBluetoothGatt.disconnect();
                                        mBluetoothGatt.close();
                                        mBluetoothGatt = null;
                                    } catch (Exception e) {
                                    }
                                }
                            }

                        }
                    }
                }
            }, 0, 500);
        }

        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager != null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }

        IntentFilter filter = new IntentFilter();// 实例化过滤器并设置要过滤的广播
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        // The priority only affects ordered broadcasts; this receiver only logs the action.
        filter.setPriority(999);
        registerReceiver(mbroadRec, filter);

    }

    /**
     * Reverses onCreate: unregisters the receiver, cancels the timer, then drops any link through
     * disconnect.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "service destroy");
        Log.d("bluetoothservice", "service destroy");

        unregisterReceiver(mbroadRec);

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (mBluetoothGatt != null) {
            Log.d(TAG, "Close Bluetooth");
            disconnect();
        }

    }

    /**
     * Notify mode for L11 and the L28 variants, where replies arrive inside the characteristic 2
     * notifications. Every other type uses read mode, where a notification triggers a read of
     * characteristic 1 and each command write is confirmed with 0x03.
     */
    private boolean isUseNotifiMode() {// 是否使用通知模式；
        return pType == Pedometer_TypeInfo.Pedometer_Type.L11
                || pType == Pedometer_TypeInfo.Pedometer_Type.L28T
                || pType == Pedometer_TypeInfo.Pedometer_Type.L28W
                || pType == Pedometer_TypeInfo.Pedometer_Type.L28H;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    /**
     * 通过蓝牙发送数据去到计步器
     */
    public void sendDataToPedometer(byte[] DataToPedometer) {

        writeDataToCharateristic1(DataToPedometer);
    }

    /**
     * Starting also schedules a stop 10 s later on the handler; both paths pass the same callback
     * object, which stopLeScan needs to match the running scan. Both assume onCreate or connect
     * has set mBluetoothAdapter.
     */
    private void scanLeDevice(final boolean enable) {// 蓝牙扫描

        if (enable) {
            mHandler.postDelayed(new Runnable() {// 搜索时长
                @Override
                @SuppressLint("NewApi")
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }, 10000);// 搜索时长
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * 以下是计步器对应的一些命令API
     */

    public void setSynTime() {
        syncTimeToDevice();
    }

    /**
     * Like the other commands that send a zero-length value, it still turns timing on through
     * writeDataToCharateristic1.
     */
    public void getDeviceInfo(int infoID_Notes) {
        byte byteData[] = {};
        writeDataToCharateristic1(byteData);
    }


    public void getSportDataDetail() {// 获取运动数据

        // Command frames share one layout: 0x6E 0x01, a command byte, optional argument bytes,
        // then 0x8F as the last byte.
        byte byteData[] = {0x6E, 0x01, 0x06, (byte) 0x8f};
        writeDataToCharateristic1(byteData);
    }

    public void deleteAReminder(int hour, int minute) {// 删除闹钟
        byte byteData[] = {0x6E, 0x01, 0x09, ProtocolParser.intToByteArray(hour)[3],
                ProtocolParser.intToByteArray(minute)[3], (byte) 0x8f};

        writeDataToCharateristic1(byteData);
    }

    public void SynPersonData(int sex, int birthDay_year, int birthDate_month, int birthDate_day, int height_cm, int weight_kg) {// 同步用户信息

        // Template bytes 2 to 10 are all overwritten, so only 0x6E 0x01 and the final 0x8F
        // survive, with command byte 0x0C. Weight is sent in hundredths, e.g. 65 kg becomes 6500,
        // split into intToByteArray elements 3 then 2.
        byte byteData[] = {0x6E, 0x01, 0x12, 0x00, 0x07, (byte) 0xBA, 0x08,
                (byte) 0x02, (byte) 0xAA, 0x1B, 0x58, (byte) 0x8f};
        byteData[2] = 0x0C;
        weight_kg = weight_kg * 100;
        byteData[3] = (byte) sex;
        byteData[4] = ProtocolParser.intToByteArray(birthDay_year)[3];// 年份
        byteData[5] = ProtocolParser.intToByteArray(birthDay_year)[2];
        byteData[6] = (byte) birthDate_month;
        byteData[7] = (byte) birthDate_day;
        byteData[8] = (byte) height_cm;
        byteData[9] = ProtocolParser.intToByteArray(weight_kg)[3];
        byteData[10] = ProtocolParser.intToByteArray(weight_kg)[2];
        writeDataToCharateristic1(byteData);

    }

    public void setGoalSteps(int goalSteps) {// 目标步数

        // The four goal bytes go into slots 3 to 6 as intToByteArray elements 3, 2, 1, 0, the
        // reverse of that array's order.
        byte byteData[] = {0x6E, 0x01, 0x0D, 0x00, 0x00, 0x00, 0x01, (byte) 0x8f};

        byteData[3] = ProtocolParser.intToByteArray(goalSteps)[3];
        byteData[4] = ProtocolParser.intToByteArray(goalSteps)[2];
        byteData[5] = ProtocolParser.intToByteArray(goalSteps)[1];
        byteData[6] = ProtocolParser.intToByteArray(goalSteps)[0];
        writeDataToCharateristic1(byteData);
    }

    public void setGoalDis(int goal_dist) {// 目标距离

        // Same byte layout as setGoalSteps under command 0xA2, which setGoalCal shares.
        byte byteData[] = {0x6E, 0x01, (byte) 0xA2, 0x02, 0x00, 0x00, 0x00,
                (byte) 0x8f};

        byteData[3] = ProtocolParser.intToByteArray(goal_dist)[3];
        byteData[4] = ProtocolParser.intToByteArray(goal_dist)[2];
        byteData[5] = ProtocolParser.intToByteArray(goal_dist)[1];
        byteData[6] = ProtocolParser.intToByteArray(goal_dist)[0];
        writeDataToCharateristic1(byteData);
    }

    public void setGoalCal(int goal_cal) {// 卡路里目标

        byte byteData[] = {0x6E, 0x01, (byte) 0xA2, 0x01, 0x00, 0x00, 0x00,
                (byte) 0x8f};
        byteData[3] = ProtocolParser.intToByteArray(goal_cal)[3];
        byteData[4] = ProtocolParser.intToByteArray(goal_cal)[2];
        byteData[5] = ProtocolParser.intToByteArray(goal_cal)[1];
        byteData[6] = ProtocolParser.intToByteArray(goal_cal)[0];
        writeDataToCharateristic1(byteData);
    }

    public void setAutoSleepRange(boolean isEnAutoSleep, int startHours, int startMins, int endHours, int endMins) {// 睡眠时间

        byte byteData[] = {0x6E, 0x01, 0x36, (byte) startHours, (byte) startMins, (byte) endHours,
                (byte) endMins, (byte) 0x8f};
        // When disabled, the same command 0x36 goes out with all four time bytes zero.
        if (isEnAutoSleep) {
            byte byteData2[] = {0x6E, 0x01, 0x36, (byte) startHours, (byte) startMins, (byte) endHours,
                    (byte) endMins, (byte) 0x8f};
            writeDataToCharateristic1(byteData2);
        } else {

            byte byteData2[] = {0x6E, 0x01, (byte) 0x36, 0x00, 0x00, 0x00, 0x00,
                    (byte) 0x8f};
            writeDataToCharateristic1(byteData2);
        }

    }

    public void setSleepStatus(int mode) {// 手动睡眠

        // Only modes 0, 1 and 2 are sent; any other value returns without writing.
        if ((mode != 0) && (mode != 1) && (mode != 2)) {
            return;
        }
        byte byteData[] = {0x6E, 0x01, 0x36, 0x00, 0x00, 0x00, 0x00, (byte) 0x8f};

        // mode + 5 selects bit 5, 6 or 7 in slot 3; e.g. mode 2 gives 1 << 7 = 128, stored by the
        // cast as 0x80. It shares command 0x36 with setAutoSleepRange.
        byte modeBit = (byte) (((byte) 0x01) << (mode + 5));
        byteData[3] = modeBit;
        writeDataToCharateristic1(byteData);
    }

    public void setBrightness(int level) {// 亮度

        byte byteData[] = {};
        writeDataToCharateristic1(byteData);
    }

    public void getBatteryLevel() {// 获取电量

        byte byteData[] = {0x6E, 0x01, 0x0B, (byte) 0x8f};
        writeDataToCharateristic1(byteData);
    }

    public void getSportDataCount(int type) {// 获取运动数据

        // type is cast to one byte, so only its low 8 bits are sent.
        byte byteData[] = {0x6E, 0x01, 0x12, (byte) type, (byte) 0x8f};
        writeDataToCharateristic1(byteData);
    }

    public void reSetFactoryMode() {

        byte byteData[] = {};
        writeDataToCharateristic1(byteData);
    }


    public void getPersonData() {

        byte byteData[] = {};
        writeDataToCharateristic1(byteData);
    }

    public void getSportDataTotal() {
        byte byteData[] = {0x6E, 0x01, 0x0F, (byte) 0x8f};
        writeDataToCharateristic1(byteData);
    }

    public void cleanAllReminder() {

        byte byteData[] = {0x6E, 0x01, 0x0A, (byte) 0x8f};

        writeDataToCharateristic1(byteData);
    }

    public void getSleepDataDetail() {// 获取睡眠数据

        byte byteData[] = {0x6E, 0x01, 0x31, (byte) 0x8f};
        writeDataToCharateristic1(byteData);
    }

    public void setManualMode(int mode) {

        byte byteData[] = {0x6E, 0x01, 0x32, (byte) mode, (byte) 0x8f};
        writeDataToCharateristic1(byteData);
    }

    public void addAReminder(int time_id, int hour, int minute, String repeat) {// 添加闹钟，time_id为5时写入0xFF

        byte byteData[] = {0x6E, 0x01, 0x40, (byte) 0xFF, 0x00, 0x00, 0x00,
                (byte) 0x8f};
        if (time_id == 5) {
            byteData[3] = (byte) 0xFF;
        } else {
            byteData[3] = (byte) time_id;
        }
        byteData[4] = ProtocolParser.intToByteArray(hour)[3];
        byteData[5] = ProtocolParser.intToByteArray(minute)[3];
        // repeat is converted by ProtocolParser.binaryStr2Bytes, and only the first byte of the
        // result is sent.
        byteData[6] = ProtocolParser.binaryStr2Bytes(repeat)[0];

        writeDataToCharateristic1(byteData);
    }

    public void setTimeType(boolean type1, boolean type2, boolean type3,
                            boolean isShowBattery,
                            int dateType) {
        // Only L11 sends the full set of display bits; every other type sends just the first two.
        if (pType == Pedometer_TypeInfo.Pedometer_Type.L11) {
            byte flags = (byte) 0x00;

            // Bits 0 and 1 are set when type1 and type2 are false, bits 2 and 5 when type3 and
            // isShowBattery are true; e.g. type1 false, type2 true, type3 true, battery on and
            // dateType 2 give 1 | 4 | 32 | 16 = 53 (0x35). A dateType other than 1 or 2 sets
            // neither bit 3 nor bit 4.
            if (!type1)
                flags = (byte) (flags | 1);// 12/24小时制
            if (!type2)
                flags = (byte) (flags | 2);// 距离单位
            if (type3)
                flags = (byte) (flags | 4);// 日期显示
            if (isShowBattery)
                flags = (byte) (flags | 32);// 电量显示
            switch (dateType) {// 日期显示格式
                case 1:
                    flags = (byte) (flags | 8);
                    break;
                case 2:
                    flags = (byte) (flags | 16);
                    break;
                default:
            }

            byte byteData2[] = {0x6E, 0x01, 0x34, flags, (byte) 0x8f};
            writeDataToCharateristic1(byteData2);
        } else {
            byte flags = (byte) 0x00;
            if (!type1)
                flags = (byte) (flags | 1);
            if (!type2)
                flags = (byte) (flags | 2);
            byte byteData2[] = {0x6E, 0x01, 0x34, flags, (byte) 0x8f};
            writeDataToCharateristic1(byteData2);
        }

    }


    public void getWatchId() {

        byte byteData[] = {0x6E, 0x01, 0x04, (byte) 0x8f};

        writeDataToCharateristic1(byteData);
    }

    public void setAntiActivtiy(boolean isAntiSwON, String repeatWeeks,
                                int interval, int ahour, int aminute,
                                int bhour, int bminute, int stepCount)

    {
        // Needs exactly seven characters; otherwise it logs and sends nothing.
        if ((repeatWeeks == null) || (repeatWeeks.length() != 7)) {
            Log.d(TAG, "repeatWeeks error...");
            return;
        }
        StringBuilder sb = new StringBuilder();// 工作日 1001100 - 周一 周四 周五
        // 最高位为开关，低7位为每周重复的日期
        byte inactive_flag = 0;
        if (isAntiSwON)
            inactive_flag = (byte) (inactive_flag | 0x80);

        // Character i sets bit i of the flag when it is '1', any other character counts as off,
        // and bit 7 is the switch; e.g. "1001100" with the switch on gives 0x01 | 0x08 | 0x10 |
        // 0x80 = 0x99, logged as 153.
        if (repeatWeeks.charAt(0) == '1') {
            inactive_flag = (byte) (inactive_flag | 0x01);
            sb.append('1');
        } else
            sb.append('0');

        if (repeatWeeks.charAt(1) == '1') {
            sb.append('1');
            inactive_flag = (byte) (inactive_flag | 0x02);
        } else
            sb.append('0');

        if (repeatWeeks.charAt(2) == '1') {
            sb.append('1');
            inactive_flag = (byte) (inactive_flag | 0x04);
        } else
            sb.append('0');

        if (repeatWeeks.charAt(3) == '1') {
            sb.append('1');
            inactive_flag = (byte) (inactive_flag | 0x08);
        } else
            sb.append('0');

        if (repeatWeeks.charAt(4) == '1') {
            sb.append('1');
            inactive_flag = (byte) (inactive_flag | 0x10);
        } else
            sb.append('0');

        if (repeatWeeks.charAt(5) == '1') {
            sb.append('1');
            inactive_flag = (byte) (inactive_flag | 0x20);
        } else
            sb.append('0');

        if (repeatWeeks.charAt(6) == '1') {
            sb.append('1');
            inactive_flag = (byte) (inactive_flag | 0x40);
        } else
            sb.append('0');
        Log.d(TAG, "inactivity v1 :" + (inactive_flag & 0xFF));
        // Command 0x43 frame: a fixed 0x01, the flag, interval, ahour and aminute, bhour and
        // bminute, then stepCount as intToByteArray elements 3 and 2; each int is cast to one
        // byte.
        byte[] byteData = {(byte) 0x6E, 0x01, 0x43,
                (byte) 0x01, inactive_flag, (byte) interval,

                (byte) ahour, (byte) aminute,

                (byte) bhour, (byte) bminute,

                ProtocolParser.intToByteArray(stepCount)[3],

                ProtocolParser.intToByteArray(stepCount)[2], (byte) 0x8f};
        writeDataToCharateristic1(byteData);
    }

    public void setANCS_SW(boolean isCallON, boolean isMisCallON,
                           boolean isSMSON, boolean isEmailON, boolean isSocialON,
                           boolean iscalendarON, boolean isAntiLostON) {
        byte byteData[] = {(byte) 0x6E, (byte) 0x01, (byte) 0xb4,
                (byte) 0x41, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x8f};
        byte flag_ONOFF = (byte) 0x00;

        // XOR from a zero start with distinct bits acts as OR, so each enabled switch sets one
        // bit, from call 0x01 to anti-loss 0x40; the template's 0x41 in slot 3 is always replaced.
        if (isCallON)
            flag_ONOFF = (byte) (flag_ONOFF ^ (byte) 0x01);
        if (isMisCallON)
            flag_ONOFF = (byte) (flag_ONOFF ^ (byte) 0x02);

        if (isSMSON)
            flag_ONOFF = (byte) (flag_ONOFF ^ (byte) 0x04);

        if (isEmailON)
            flag_ONOFF = (byte) (flag_ONOFF ^ (byte) 0x08);

        if (isSocialON)
            flag_ONOFF = (byte) (flag_ONOFF ^ (byte) 0x10);

        if (iscalendarON)
            flag_ONOFF = (byte) (flag_ONOFF ^ (byte) 0x20);

        if (isAntiLostON)
            flag_ONOFF = (byte) (flag_ONOFF ^ (byte) 0x40);

        byteData[3] = flag_ONOFF;

        writeDataToCharateristic1(byteData);
    }

    public void setPushCallName(String callName) {// 来电推送姓名

        // Fixed 56-byte frame: header in slots 0 to 2, name bytes from slot 3, end marker in slot
        // 55, zeros in any slots left between. getBytes uses the platform default charset and the
        // copy is cut at 52 bytes, e.g. a 60-byte name keeps its first 52.
        byte byteData[] = new byte[56];

        byteData[0] = (byte) 0x6E;
        byteData[1] = (byte) 0x01;
        byteData[2] = (byte) 0xb2;

        byteData[55] = (byte) 0x8f;
        byte[] nameBytes = callName.getBytes();
        if (nameBytes.length < 52) {
            System.arraycopy(nameBytes, 0, byteData, 3, nameBytes.length);
        } else {
            System.arraycopy(nameBytes, 0, byteData, 3, 52);
        }

        writeDataToCharateristic1(byteData);

    }

    public void setPushUCallNum(int mNum) {

        byte byteData[] = {};

        writeDataToCharateristic1(byteData);
    }

    public void setPushSMSNum(int mNum) {

        byte byteData[] = {};

        writeDataToCharateristic1(byteData);
    }

    public void setPushUEmailNum(int mNum) {

        byte byteData[] = {};

        writeDataToCharateristic1(byteData);
    }

    public void setPushUCalNum(int mNum) {

        byte byteData[] = {};

        writeDataToCharateristic1(byteData);
    }

    public void setPushUSocNum(int mNum) {

        byte byteData[] = {};

        writeDataToCharateristic1(byteData);
    }

}
