/*
 * Builds one bracelet reminder, either a new one (types 1) or an edit of the reminder passed in
 * the launch extras (types 2). The user picks a matter through MatterRemind (request 1) and repeat
 * days through RepeatRemind (request 2), and the returned labels are turned into a numeric type
 * key and a comma-separated day list. Tapping sync calls service.Synchro with the handler, and the
 * BlueDataReceive registered for Constants.BUNDLING is given the same handler. A BUNDLING_DEVICE
 * message formats the service's hour and minute as HH:MM, then inserts or updates the reminder.
 * releaseMemory unregisters the receiver that onPreOnCreate registered.
 */
package com.calronia.sh.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.view.annotation.ContentView;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.component.settingComponent.AddRemindComponent;
import com.calronia.sh.entity.BraceletRemind;
import com.calronia.sh.service.actionServer.BlueDataReceive;
import com.calronia.sh.service.settingServer.AddRemindService;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.NetUtils;
import com.calronia.sh.util.TimeBomb;
import com.calronia.sh.view.dialog.ProgressDialogUtil;

import java.util.HashMap;

/**
 * Description :添加闹钟类
 */
@ContentView(R.layout.add_remind)
public class AddRemindActivity extends BaseActivity {

    private String type = "";// 闹钟类型
    private String days = "";// 闹钟天数
    /**
     * Two-digit hour string built by the handler from service.hour.
     */
    private String hourStr = "";// 时
    /**
     * Two-digit minute string built by the handler from service.mimute.
     */
    private String mimStr = "";// 分
    @SuppressLint("UseSparseArrays")
    private int types;// 1为新增，2为修改
    /**
     * Comma-separated day numbers built from the repeat labels, with Sunday as 7, e.g. Sunday and
     * Monday give "7,1".
     */
    private String numdays;// 重复提醒天数
    /**
     * Key of the chosen matter label in map, from 0 to 5, e.g. "运动" gives 2; it stays 0 until a
     * label matches.
     */
    private int numtype;// 事项提醒标号id
    /**
     * Registered in onPreOnCreate and unregistered in releaseMemory, so the two calls must stay
     * paired.
     */
    private BlueDataReceive bdr;
    /**
     * Comes from the "remind" extra and is handed to service.init; for an edit, its type and days
     * fill the two labels.
     */
    private BraceletRemind remind;
    private int id;

    @Injection
    AddRemindComponent addAlertComp;// 页面控件类

    @Injection
    AddRemindService service;// 内部service

    public String getHourStr() {
        return hourStr;
    }

    public void setHourStr(String hourStr) {
        this.hourStr = hourStr;
    }

    public String getMimStr() {
        return mimStr;
    }

    public void setMimStr(String mimStr) {
        this.mimStr = mimStr;
    }

    @Override
    public void onPreOnCreate(Bundle savedInstanceState) {
        // The launch intent must carry extras, or getExtras() returns null and this line throws;
        // AlertActivity passes types 1 and a new BraceletRemind.
        types = getIntent().getExtras().getInt("types");
        remind = (BraceletRemind) getIntent().getExtras().get("remind");
        // The service is initialised before the edit branch, so it already holds the reminder and
        // mode.
        service.init(AddRemindActivity.this, remind, types);
        if(types==2){
            // For an edit the stored type must be a numeric string, because Integer.valueOf throws
            // NumberFormatException otherwise.
            NetUtils.changeType(Integer.valueOf(remind.getType()),addAlertComp.alert_type);
            NetUtils.changedays(remind.getDays(),addAlertComp.repeat_text);
        }
        bdr = new BlueDataReceive(handler);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.BUNDLING);
        // The receiver gets the same handler as Synchro, so its messages go through handleMessage.
        this.registerReceiver(bdr, filter);
    }

    @OnClick({R.id.my_back, R.id.remind_rela, R.id.remind_synchrodata, R.id.repeat_rela})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.my_back:
                finish();
                break;
            case R.id.remind_synchrodata:
                // A tap that the 800 ms guard reports as a fast double click sends no second sync.
                if (!Utils.isFastDoubleClick(800)) {
                    // The reply comes back on handler as a BUNDLING_DEVICE message, which then
                    // saves the reminder.
                    service.Synchro(handler);// 同步手环数据
                    break;
                }
                break;
            case R.id.remind_rela:
                Intent matterIntent = new Intent(this, MatterRemind.class);// 事项提醒
                // Request code 1 is handled only when MatterRemind returns result code 1.
                startActivityForResult(matterIntent, 1);
                break;
            case R.id.repeat_rela:
                Intent inte = new Intent(this, RepeatRemind.class);
                // Request code 2 is handled only when RepeatRemind returns result code 2.
                startActivityForResult(inte, 2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 1 && data != null) {
                    type = data.getStringExtra("str");
                    addAlertComp.alert_type.setText(type);
                    // Both cases share map and rewrite their own keys before each lookup, so
                    // entries left by the other case (key 0 here, keys 6 and 7 there) can never
                    // match.
                    map.put(0, "吃饭");
                    map.put(1, "吃药");
                    map.put(2, "运动");
                    map.put(3, "睡觉");
                    map.put(4, "清醒");
                    map.put(5, "其他");
                    for (Integer key : map.keySet()) {
                        System.out.println("key= " + key + " and value= " + map.get(key));
                        // A label with no matching value leaves numtype unchanged.
                        if (map.get(key).equals(type.trim())) {
                            numtype = key;
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == 2 && data != null) {
                    days = data.getStringExtra("str");
                    addAlertComp.repeat_text.setText(days);
                    map.put(7, "周日");
                    map.put(1, "周一");
                    map.put(2, "周二");
                    map.put(3, "周三");
                    map.put(4, "周四");
                    map.put(5, "周五");
                    map.put(6, "周六");
                    // RepeatRemind ends each label with a space, so "周日 周一 " splits into two
                    // items; split drops the trailing empty string.
                    String[] array = days.split(" ");
                    StringBuffer sbf = new StringBuffer();
                    for (int i = 0; i < array.length; i++) {
                        for (Integer key : map.keySet()) {
                            System.out.println("key= " + key + " and value= " + map.get(key));
                            // Each label matches at most one key, so the numbers keep the label
                            // order, e.g. "7,1,".
                            if (map.get(key).equals(array[i].trim())) {
                                sbf.append(key + ",");
                            }
                        }
                    }
                    // Drops the trailing comma, turning "7,1," into "7,1".
                    numdays = sbf.substring(0, sbf.length() - 1);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Lookup table filled again on each result, as matter labels (keys 0-5) or weekday labels
     * (keys 1-7).
     */
    HashMap<Integer, String> map = new HashMap<>();
    HashMap<Integer, String> map1 = new HashMap<>();

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == BUNDLING_DEVICE is handled. It cancels the pending TimeBomb and pads hour
            // and minute to two digits, e.g. 7 and 5 give "07:05".
            if (msg.what == Constants.BUNDLING_DEVICE) {
                TimeBomb.getInstance().cancel();
                hourStr = String.valueOf(service.hour);
                if (service.hour < 10) {
                    hourStr = "0" + hourStr;
                }
                setHourStr(hourStr);
                mimStr = String.valueOf(service.mimute);
                if (service.mimute < 10) {
                    mimStr = "0" + mimStr;
                }
                // The service reads this "HH:MM" time when it inserts or updates.
                service.time = hourStr + ":" + mimStr;
                // Reads the text shown on screen rather than the type and days fields, so
                // edit-mode values filled in onPreOnCreate also pass the check.
                String type = addAlertComp.alert_type.getText().toString();
                String days = addAlertComp.repeat_text.getText().toString();
                if (Utils.isEmpty(type) || Utils.isEmpty(days)) {
                    NetUtils.showPrompt("未选择事项提醒或重复提醒", NetUtils.TOAST_SHOW);
                    // Closes the loading dialog so that an incomplete form doesn't leave it on
                    // screen.
                    ProgressDialogUtil.stopLoad();
                } else {
                    if (types == 1) {
                        // A new reminder is inserted with the chosen type key and day numbers.
                        service.getAddalert(service.time, numtype, String.valueOf(numdays));// 插入提醒
                    } else {
                        // In edit mode, getUpdateRemind is called with no arguments.
                        service.getUpdateRemind();
                    }
                }
            }
        }
    };

    @Override
    public void releaseMemory() {
        if (service != null) {
            service.onExit();
        }
        // Paired with the registerReceiver call in onPreOnCreate.
        AddRemindActivity.this.unregisterReceiver(bdr);
    }
}
