/*
 * Starts a Bluetooth connection to the logged-in user's watch. init must run first so the dialog
 * and the database have a context. connect turns Bluetooth on, shows a cancelable dialog and sets
 * the pedometer type, then connects 500 ms later.
 */
package com.calronia.sh.service.moreServer;

import android.content.Context;
import android.os.Handler;

import com.selnorex.bleutils.BluetoothLeService;
import com.selnorex.bleutils.Pedometer_TypeInfo;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.db.BlueDB;
import com.calronia.sh.db.UserModle;
import com.calronia.sh.util.Tools;
import com.calronia.sh.view.dialog.ProgressDialogUtil;

public class MoreFragmentServer {

    private Context context;

    public void init(Context context){
        this.context=context;
    }
    public void connect() {
        Tools.openBlueTooth();
        ProgressDialogUtil.startLoad(context, "连接中....");//开始连接
        ProgressDialogUtil.openCancelable(true);
        BluetoothLeService.setPedometerType(Pedometer_TypeInfo.Pedometer_Type.L28T);
        // Handler() with no looper binds to the calling thread's looper, so connect must be called
        // on a looper thread such as the UI thread.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                BlueDB bd=BlueDB.getInstance(context);
                UserModle user = bd.getLoginUser();
                // The database is closed right after the user is read, and only the fetched user
                // object is used afterwards.
                bd.close();

                // The first connect argument is an empty string; the watch id of the stored login
                // user picks the device.
                WKXApplication.getInstance().mBluetoothLeService.connect("",user.getWatchId());
            }
        }, 500);
    }
}
