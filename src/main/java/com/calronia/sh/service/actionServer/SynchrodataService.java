/*
 * Drives the activity screen for a paired wristband. It shows one day's calories, steps, distance,
 * sleep and battery from the local database and the server, runs a sync with the band, stores what
 * the band returns and uploads the rows not yet sent. init() must run first, because it sets the
 * activity and bds, the statistics object that the handler fills; register() connects a broadcast
 * receiver to the handler and asks the server for the user's targets. A sync is a chain of handler
 * cases: each stores part of the band's data in bds or in DataParser lists and then requests the
 * next part, until SLEEP writes detail, sleep and statistics rows and starts the upload. Day
 * paging rewrites the date label and reloads that day from the database and from the server, whose
 * non-zero values replace the local ones when they arrive.
 */
package com.calronia.sh.service.actionServer;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.selnorex.bleutils.BluetoothLeService;
import com.selnorex.bleutils.Pedometer_TypeInfo;
import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.utils.data.DateTime;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.R;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.component.actionComponent.SynchrodataComp;
import com.calronia.sh.db.BlueDB;
import com.calronia.sh.db.BlueDataSleep;
import com.calronia.sh.db.BlueDataStatistics;
import com.calronia.sh.db.BlueDetailedData;
import com.calronia.sh.db.TargetSetting;
import com.calronia.sh.db.UserModle;
import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.http.blueHttp.QueryServiceSleepHttp;
import com.calronia.sh.http.blueHttp.QuerySportData;
import com.calronia.sh.http.blueHttp.SynchronousDataHttp;
import com.calronia.sh.http.blueHttp.SynchronousSleepHttp;
import com.calronia.sh.http.moreHttp.HttpQuerySportT;
import com.calronia.sh.model.UpdateServer;
import com.calronia.sh.service.bundingServer.BundlingService;
import com.calronia.sh.util.ConfigurationVariable;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.DataParser;
import com.calronia.sh.util.NetUtils;
import com.calronia.sh.util.TimeBomb;
import com.calronia.sh.util.Tools;
import com.calronia.sh.view.dialog.ProgressDialogUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchrodataService {
    /**
     * Set by init() and used for resources and database access, so every method that touches those
     * needs init() to have run.
     */
    private Activity activity;// 上下文
    private String name;
    /**
     * Created in register() around the handler and unregistered through unRegister(), which
     * onExit() calls.
     */
    private BlueDataReceive receive;
    /**
     * Collects the statistics of the sync in progress. DATATOTAL fills calories, steps, distance,
     * date and user, BATTERY the power, and SLEEP the sleep hours before the row is saved. Each
     * init() call replaces it.
     */
    private BlueDataStatistics bds = null;
    /**
     * These hold only the newest request objects: each queryServiceData or querySport call
     * replaces them, so onExit() cancels only the most recent ones.
     */
    private QuerySportData qsd;
    private QueryServiceSleepHttp qssh;
    private HttpQuerySportT hqs;
    /**
     * View holder whose labels and icons every display method writes; this class never assigns it
     * itself.
     */
    @Injection
    SynchrodataComp synchrodataComp;
    @Injection
    BundlingService service;

    public String getName() {
        return name;
    }

    /**
     * The receiver is built around the handler and listens on the application context for the six
     * actions below, so it stays registered until unRegister() runs.
     */
    public void register() {
        receive = new BlueDataReceive(handler);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.UPDATE_BATTERY);
        filter.addAction(Constants.UPDATE_DATA);
        filter.addAction(Constants.UPDATE_SLEEP);
        filter.addAction(Constants.UPDATE_DETAILEDDATA);
        filter.addAction(Constants.BUNDLING);
        filter.addAction(Constants.ACTION_DISCONNECTED);
        WKXApplication.getAppContext().registerReceiver(receive, filter);
        // Fetches the user's targets from the server on every registration; a reply with data is
        // stored by saveToDB.
        querySport();
    }

    /**
     * Expects register() to have run: Android throws IllegalArgumentException when a receiver that
     * is not registered is unregistered.
     */
    public void unRegister() {
        WKXApplication.getAppContext().unregisterReceiver(receive);
    }

    public void init(Activity activity) {
        this.activity = activity;
        bds = new BlueDataStatistics();
        // An empty equipment number means no band is bound, so the label shows that state;
        // otherwise the label is hidden.
        if (Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true).getEquipmentNumber())) {
            synchrodataComp.bundlingState.setVisibility(View.VISIBLE);
            synchrodataComp.bundlingState.setText("未绑定手环");
        } else {
            synchrodataComp.bundlingState.setVisibility(View.GONE);
        }
        if (Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true).getEquipmentModel())) {
            synchrodataComp.blueName.setVisibility(View.GONE);
        } else {
            synchrodataComp.blueName.setText(ConfigurationVariable.getLoginUserInfo(true).getEquipmentModel());
        }
        // A saved time string takes priority over today. Without one, the label is today's date
        // plus a space and 今天, a 13-character text that backward() and forward() trim back to the
        // date.
        if (!Utils.isEmpty(ConfigurationVariable.getTimeString())) {
            synchrodataComp.date.setText(ConfigurationVariable.getTimeString());
        } else {
            synchrodataComp.date.setText(dateString + " " + "今天");
        }
        // Local data is drawn first, and the server queries below then overwrite it asynchronously
        // when their replies come back.
        fromDBUpdate();
        // Trims the saved time string the same way the date label is trimmed: a value longer than
        // 10 characters loses its last 3, so a 10-character yyyy-MM-dd date followed by ' 今天'
        // becomes the bare date.
        queryServiceData(!Utils.isEmpty(ConfigurationVariable.getTimeString()) ? ConfigurationVariable.getTimeString()
            .length() > 10 ? ConfigurationVariable.getTimeString().substring(0, ConfigurationVariable.getTimeString().length() - 3) : ConfigurationVariable.getTimeString() : dateString);
    }

    public void onExit() {
        // Each request field is set to null after it is cancelled, so a repeated call skips the
        // cancel.
        if (qsd != null) {
            qsd.httpCancelRequests(true);
            qsd = null;
        }
        if (qssh != null) {
            qssh.httpCancelRequests(true);
            qssh = null;
        }
        if (hqs != null) {
            hqs.httpCancelRequests(true);
            hqs = null;
        }
        unRegister();
        Log.d("testDB", "ActionFragment退出");
    }

    /**
     * 同步手环数据
     */
    public void Synchro() {
        // When connected, the 15-second TimeBomb is started with its no-data message before the
        // band is asked for the sport total, and the dialog can be cancelled. When not connected,
        // a bound band is reconnected through connect(), and an unbound one only gets a prompt.
        if (BluetoothLeService.isConnected) {
            // When the service object is null, nothing happens, not even a prompt.
            if (WKXApplication.getInstance().mBluetoothLeService != null) {
                TimeBomb.getInstance().StartTimer(15, "没有可同步的数据！");
                WKXApplication.getInstance().mBluetoothLeService.getSportDataTotal();
                ProgressDialogUtil.startLoad(activity, "同步中....");
                ProgressDialogUtil.openCancelable(true);
            }
        } else {
            // 如果手环没有绑定过设备
            if (Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true).getEquipmentNumber())) {
                NetUtils.showPrompt("请先绑定设备!", NetUtils.TOAST_SHOW);
                return;
            }
            connect();
        }
    }

    /**
     * 电池电量处理状态
     */
    private int switchBattry(byte level) {
        // Maps the band's raw level byte. Levels 2 to 20 give toPercentage(level - 1), so 2 gives
        // 5 and 20 gives 100. The icon changes in steps: power1 for 2-5, power2 for 6-10, power3
        // for 11-15, power4 for 16-19 and power5 for 20. Level 1 shows the depleted text with
        // power1, and 21 shows the charging text; these and any other value return 0. Only levels
        // 1 and 21 write the power text.
        int power = 0;
        switch (level) {

        case 1:
            synchrodataComp.power.setText("电池耗尽，需要尽快充电");
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power1));
            break;

        case 2:
            power = toPercentage(1);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power1));
            break;

        case 3:
            power = toPercentage(2);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power1));
            break;

        case 4:
            power = toPercentage(3);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power1));
            break;

        case 5:
            power = toPercentage(4);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power1));
            break;

        case 6:
            power = toPercentage(5);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power2));
            break;

        case 7:
            power = toPercentage(6);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power2));
            break;

        case 8:
            power = toPercentage(7);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power2));
            break;

        case 9:
            power = toPercentage(8);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power2));
            break;

        case 10:
            power = toPercentage(9);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power2));
            break;

        case 11:
            power = toPercentage(10);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power3));
            break;

        case 12:
            power = toPercentage(11);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power3));
            break;

        case 13:
            power = toPercentage(12);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power3));
            break;

        case 14:
            power = toPercentage(13);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power3));
            break;

        case 15:
            power = toPercentage(14);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power3));
            break;

        case 16:
            power = toPercentage(15);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power4));
            break;

        case 17:
            power = toPercentage(16);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power4));
            break;

        case 18:
            power = toPercentage(17);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power4));
            break;

        case 19:
            power = toPercentage(18);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power4));
            break;

        case 20:
            power = toPercentage(19);
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power5));
            break;

        case 21:
            synchrodataComp.power.setText("正在充电");
            break;

        default:
            break;
        }
        return power;
    }

    /**
     * 二进制转百分比
     */
    public int toPercentage(final int count) {
        // Scales a count out of 19 to a rounded percentage: 10 gives round(52.63) = 53, 19 gives
        // 100 and 0 gives 0.
        return (int) Math.round(count / 19.0 * 100);
    }

    /**
     * 从数据库中更新主页面
     */
    public void fromDBUpdate() {
        // 从数据库中获取当前天的信息
        try {
            // The statistics row and the detail totals are read for the same day. The display code
            // below reads total as steps at index 0, distance at 1 and calories at 2.
            BlueDB blueDB = BlueDB.getInstance(activity);
            List<Object> list = blueDB.getOneRecord("blue_data_statistics",
                !Utils.isEmpty(ConfigurationVariable.getTimeString()) ? ConfigurationVariable.getTimeString().length() > 10 ? ConfigurationVariable.getTimeString().substring(0,
                    ConfigurationVariable.getTimeString().length() - 3) : ConfigurationVariable.getTimeString() : dateString,
                ConfigurationVariable.getLoginUserInfo(true).getUserId());
            float[] total = blueDB.queryAllTotalsByDay(!Utils.isEmpty(ConfigurationVariable.getTimeString()) ? ConfigurationVariable.getTimeString().length() > 10 ? ConfigurationVariable.getTimeString()
                .substring(0, ConfigurationVariable.getTimeString().length() - 3) : ConfigurationVariable.getTimeString() : dateString);
            if (list.size() > 0) {// 有这一天的数据
                BlueDataStatistics blueDataStatistics = (BlueDataStatistics) list.get(0);
                // 统计步数不小于明细总步数时显示统计数据，否则显示明细汇总
                if (blueDataStatistics.getStep() >= total[0]) {
                    synchrodataComp.calorie.setText(String.valueOf(blueDataStatistics.getCal()));
                    synchrodataComp.stepNnumber.setText(String.valueOf(blueDataStatistics.getStep()));
                    synchrodataComp.movingDistance.setText(Tools.convertKilometre(blueDataStatistics.getDistance()));
                    // The power text is written only in this branch.
                    synchrodataComp.power.setText(String.valueOf(blueDataStatistics.getPower()) + "%");
                } else {
                    synchrodataComp.calorie.setText(Tools.convertCal(total[2]));
                    synchrodataComp.stepNnumber.setText(String.valueOf(total[0]));
                    synchrodataComp.movingDistance.setText(Tools.convertKilometre(total[1]));
                }
                switchBattry(blueDataStatistics.getPower());
            } else {
                synchrodataComp.calorie.setText(Tools.convertCal(total[2]));
                synchrodataComp.stepNnumber.setText(String.valueOf(total[0]));
                synchrodataComp.movingDistance.setText(Tools.convertKilometre(total[1]));
                // With no statistics row for the day, the int overload shows 100% and the full
                // icon.
                switchBattry(100);
            }
            // Sleep always comes from the sleep rows, whether or not a statistics row exists.
            querySleepFromDB(!Utils.isEmpty(ConfigurationVariable.getTimeString()) ? ConfigurationVariable.getTimeString().length() > 10 ? ConfigurationVariable.getTimeString()
                .substring(0, ConfigurationVariable.getTimeString().length() - 3) : ConfigurationVariable.getTimeString() : dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the date from the label rather than from a field, so the label text is the paging
     * state. If parsing fails, the calendar stays at the current time and the step goes back from
     * now.
     */
    public void backward() {
        String cru = (String) synchrodataComp.date.getText();
        // Drops the ' 今天' suffix; a bare 10-character date passes unchanged.
        if (cru.trim().length() > 10) {
            cru = cru.substring(0, cru.length() - 3);
        }
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(cru));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar handles month and year rollover, so the first day of a month steps back to the
        // last day of the previous month.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        synchrodataComp.date.setText(yesterday);
        pageTurningDate(yesterday.trim());
    }

    /**
     * Will not move past dateString, the date taken when the instance was created and taken again
     * at each sync.
     */
    public void forward() {
        String cru = (String) synchrodataComp.date.getText();
        if (cru.trim().length() > 10) {
            cru = cru.substring(0, cru.length() - 3);
        }
        if (dateString.trim().equals(cru.trim())) {
            NetUtils.showPrompt("没有更多数据啦！", NetUtils.TOAST_SHOW);
        } else {
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(cru));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cal.add(Calendar.DAY_OF_MONTH, +1);
            String nextDay = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
            // Stepping onto dateString restores the 今天 suffix, so both paging methods always see
            // the same label form for today.
            if (dateString.trim().equals(nextDay.trim())) {
                synchrodataComp.date.setText(dateString + " " + "今天");
                pageTurningDate(dateString);
            } else {
                synchrodataComp.date.setText(nextDay);
                pageTurningDate(nextDay.trim());
            }

        }
    }

    /**
     * Makes the same choice as fromDBUpdate between the statistics row and the detail totals, for
     * a given yyyy-MM-dd date. Here the statistics branch also writes sleepTime, which
     * querySleepFromDB then sets again from the sleep rows.
     */
    public void pageTurningDate(String date) {
        BlueDB db = BlueDB.getInstance(activity);
        try {
            List<Object> list = db.getOneRecord("blue_data_statistics", date, ConfigurationVariable.getLoginUserInfo(true).getUserId());
            float total[] = db.queryAllTotalsByDay(date);
            if (list.size() > 0) {// 有这一天的数据
                BlueDataStatistics blueDataStatistics = (BlueDataStatistics) list.get(0);
                if (blueDataStatistics.getStep() >= total[0]) {
                    synchrodataComp.calorie.setText(String.valueOf(blueDataStatistics.getCal()));
                    synchrodataComp.stepNnumber.setText(String.valueOf(blueDataStatistics.getStep()));
                    synchrodataComp.movingDistance.setText(Tools.convertKilometre(blueDataStatistics.getDistance()));
                    synchrodataComp.sleepTime.setText(String.valueOf(blueDataStatistics.getSleep()));
                } else {
                    synchrodataComp.calorie.setText(Tools.convertCal(total[2]));
                    synchrodataComp.stepNnumber.setText(String.valueOf(total[0]));
                    synchrodataComp.movingDistance.setText(Tools.convertKilometre(total[1]));
                }
                switchBattry(blueDataStatistics.getPower());
            } else {
                synchrodataComp.calorie.setText(Tools.convertCal(total[2]));
                synchrodataComp.stepNnumber.setText(String.valueOf(total[0]));
                synchrodataComp.movingDistance.setText(Tools.convertKilometre(total[1]));
                switchBattry(100);
            }
            querySleepFromDB(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Runs outside the try, so the server query goes out even when the local read throws
        // ParseException.
        queryServiceData(date);
    }

    /**
     * Sends the unsent detail rows as JSON under the 'sport' field. Only when that reply reports
     * code 0 are those rows marked as uploaded and the unsent sleep rows sent under 'sleep'. Both
     * snapshots are taken before any request goes out, so rows saved in the meantime stay pending
     * for the next upload.
     */
    public void uploadSportDataToServer() {
        List<UpdateServer> list = new ArrayList<UpdateServer>();
        // Keeps the exact rows serialized here, so the success handler marks those rows and no
        // later ones.
        final List<BlueDetailedData> sent = new ArrayList<BlueDetailedData>();
        try {
            List<BlueDetailedData> unUpdate = BlueDB.getInstance(activity).getIsupload(ConfigurationVariable.getLoginUserInfo(true).getUserId());
            if (unUpdate != null) {
                sent.addAll(unUpdate);
                for (int i = 0; i < unUpdate.size(); i++) {
                    UpdateServer updateServer = new UpdateServer();
                    updateServer.setCalorie(String.valueOf(unUpdate.get(i).getCal()));
                    updateServer.setDateTime(unUpdate.get(i).getDateTime());
                    updateServer.setDistance(String.valueOf(unUpdate.get(i).getDistance()));
                    // Every row carries the equipment number the logged-in user has at upload
                    // time.
                    updateServer.setEquipmentNumber(ConfigurationVariable.getLoginUserInfo(true).getEquipmentNumber());
                    String stepStr = String.valueOf(unUpdate.get(i).getStep());
                    // Drops the last two characters of the step text; for a whole float value this
                    // turns '1234.0' into '1234'.
                    stepStr = stepStr.substring(0, stepStr.length() - 2);
                    updateServer.setStepNum(stepStr);
                    list.add(updateServer);
                }
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // Read once, before either request, and shared by both handlers: the sport handler
        // serializes it for the sleep request, and the sleep handler marks it as uploaded.
        final List<BlueDataSleep> unUpdateSleep = BlueDB.getInstance(activity)
            .getIsuploadSleep(ConfigurationVariable.getLoginUserInfo(true).getUserId());
        final SynchronousSleepHttp sleep = new SynchronousSleepHttp(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                SynchronousSleepHttp SleepHttp = (SynchronousSleepHttp) msg.obj;
                switch (SleepHttp.isDataExist()) {
                case 0:
                    switch (Integer.valueOf(SleepHttp.getCode())) {
                    case 0:
                        // Only this final success closes the progress dialog and cancels the sync
                        // timer. It then refreshes the server figures for today, with the date
                        // computed afresh rather than read from dateString.
                        ProgressDialogUtil.stopLoad();
                        TimeBomb.getInstance().cancel();
                        BlueDB db = BlueDB.getInstance(activity);
                        // The snapshot that was sent, not the rows saved since it went out.
                        List<BlueDataSleep> list = unUpdateSleep;
                        db.updateSleep(list);
                        NetUtils.showPrompt("同步成功！", NetUtils.TOAST_SHOW);
                        queryServiceData(DateTime.getInstance().formatDate(new Date(), "yyyy-MM-dd"));
                        break;
                    // On failure the timer is cancelled and the sleep rows stay pending, so they
                    // are sent again by the next upload.
                    case -2:
                        NetUtils.showPrompt("睡眠数据上传服务器失败！", NetUtils.TOAST_SHOW);
                        TimeBomb.getInstance().cancel();
                        break;
                    default:
                        break;

                    }
                    break;
                default:
                    break;
                }
            }
        }, 2);
        final SynchronousDataHttp http = new SynchronousDataHttp(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                SynchronousDataHttp synchronousDataHttp = (SynchronousDataHttp) msg.obj;
                switch (synchronousDataHttp.isDataExist()) {
                case 0:
                    switch (Integer.valueOf(synchronousDataHttp.getCode())) {
                    case 0:
                        BlueDB db = BlueDB.getInstance(activity);
                        try {
                            // Marks the rows this request sent (when any are still pending), not
                            // those saved since it went out.
                            List<BlueDetailedData> unUpdate = BlueDB.getInstance(activity)
                                .getIsupload(ConfigurationVariable.getLoginUserInfo(true).getUserId());
                            if (unUpdate != null) {
                                db.updateIsupdate(sent);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The sleep request is chained here, so sleep rows are sent only after the
                        // sport request has succeeded; an empty sleep list goes out as '[]'.
                        String value = parseSleepList(unUpdateSleep);
                        try {
                            sleep.sendRequest(Constants.SYNCHRONOUSSLEEPDATA, HttpDataConnet.POST_HTTPCONNET_TYPE, new String[]{"sleep"}, new String[]{value}, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case -2:
                        // On failure the detail rows stay pending and no sleep request is made.
                        NetUtils.showPrompt("运动数据上传服务器失败！", NetUtils.TOAST_SHOW);
                        TimeBomb.getInstance().cancel();
                        break;

                    default:
                        break;

                    }
                    break;
                default:
                    break;
                }
            }
        }, 2);
        // An empty sport list still makes the request with '[]', so the chain can reach the sleep
        // upload when only sleep rows are pending.
        String value = parseList(list);
        try {
            http.sendRequest(Constants.SYNCHRONOUSDATA, HttpDataConnet.POST_HTTPCONNET_TYPE, new String[]{"sport"}, new String[]{value}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a JSON array with one object per row. A JSONException is only printed, and the
     * object, possibly partial, is still added. An empty list yields '[]'.
     */
    public static String parseList(List<UpdateServer> clist) {
        JSONArray jsonArr = new JSONArray();
        if (clist.size() > 0) {
            for (int i = 0; i < clist.size(); i++) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("calorie", clist.get(i).getCalorie());
                    jsonObj.put("dateTime", clist.get(i).getDateTime());
                    jsonObj.put("distance", clist.get(i).getDistance());
                    jsonObj.put("equipmentNumber", clist.get(i).getEquipmentNumber());
                    jsonObj.put("stepNum", clist.get(i).getStepNum());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArr.put(jsonObj);
            }
        }
        return jsonArr.toString();
    }

    /**
     * Uses the same shape for sleep rows; the row's time length goes out under the key 'count'.
     */
    public static String parseSleepList(List<BlueDataSleep> clist) {
        JSONArray jsonArr = new JSONArray();
        if (clist.size() > 0) {
            for (int i = 0; i < clist.size(); i++) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("type", clist.get(i).getType());
                    jsonObj.put("count", clist.get(i).getTimeLength());
                    jsonObj.put("time", clist.get(i).getTime());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArr.put(jsonObj);
            }
        }
        return jsonArr.toString();
    }

    /**
     * Sends two independent requests for one yyyy-MM-dd date. Each reply updates the labels on the
     * main looper when it arrives, so it overwrites any local values shown before it.
     */
    public void queryServiceData(String dataTime) {
        qsd = new QuerySportData(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                QuerySportData qsd = (QuerySportData) msg.obj;
                switch (qsd.isDataExist()) {
                case 0:
                    if ("0".equals(qsd.getCode())) {
                        BlueDetailedData blueDetailed = qsd.getBlueDetaileData();
                        // A zero step count is treated as no server data, and the local figures
                        // stay in place.
                        if (blueDetailed.getStep() != 0) {
                            synchrodataComp.calorie.setText(Tools.convertCal(blueDetailed.getCal()));
                            synchrodataComp.stepNnumber.setText(String.valueOf(blueDetailed.getStep()));
                            synchrodataComp.movingDistance.setText(Tools.convertKilometre(blueDetailed.getDistance()));
                        }
                    }
                    break;
                default:
                    break;

                }

            }
        }, 2);
        try {
            qsd.sendRequest(Constants.QUERYSPORTSDATA, HttpDataConnet.POST_HTTPCONNET_TYPE, new String[]{"dateTime"}, new String[]{dataTime}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        qssh = new QueryServiceSleepHttp(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                List<Object[]> sleep;
                QueryServiceSleepHttp qssh = (QueryServiceSleepHttp) msg.obj;
                switch (qssh.isDataExist()) {
                case 0:
                    if ("0".equals(qssh.getCode())) {
                        int timelong = 0;
                        sleep = qssh.getSleepList();
                        if (sleep.size() > 0) {
                            for (int i = 0; i < sleep.size(); i++) {
                                // Element 1 of each row is summed and treated as seconds: 27000 /
                                // 60 / 60 = 7.5, shown as '7.50'.
                                timelong += (Integer) sleep.get(i)[1];
                            }
                            if (timelong != 0) {
                                float hours = ((float) timelong / 60 / 60);
                                // Locale.US symbols keep a dot as the decimal separator whatever
                                // the device locale, matching the %d.%02d text of
                                // querySleepFromDB.
                                DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                                String hoursText = df.format(hours);
                                synchrodataComp.sleepTime.setText(hoursText);
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }, 2);
        try {
            qssh.sendRequest(Constants.QUERYSLEEPDATA, HttpDataConnet.POST_HTTPCONNET_TYPE, new String[]{"dateTime", "type"}, new String[]{dataTime, String.valueOf(0)}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接已绑定的手环
     **/
    public void connect() {
        // Shows the dialog on the application context rather than on the activity. The connect
        // call itself waits 500 ms on the handler.
        Tools.openBlueTooth();
        ProgressDialogUtil.startLoad(WKXApplication.getAppContext(), "同步中....");
        ProgressDialogUtil.openCancelable(true);
        BluetoothLeService.setPedometerType(Pedometer_TypeInfo.Pedometer_Type.L28T);
        // 延迟尝试连接
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timer starts just before the connect call, so its 15 seconds cover the
                // connect attempt and what follows it.
                TimeBomb.getInstance().StartTimer(15, "未发现您的设备！您的设备是否与其他手机连接！");
                BlueDB db = BlueDB.getInstance(activity);
                UserModle user = db.getLoginUser();
                // The database is closed right after the user is read. The logged-in user's watch
                // id picks the band, with an empty string as the first argument.
                db.close();
                WKXApplication.getInstance().mBluetoothLeService.connect("", user.getWatchId());
            }
        }, 500);
    }

    /**
     * Both strings are computed when the instance is created; handler case DATATOTAL takes
     * dateString again at each sync.
     */
    public String dateString;
    public String dateTimeString;
    {
        dateString = DateTime.getInstance().formatDate(new Date(), "yyyy-MM-dd");
        dateTimeString = DateTime.getInstance().formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Created without a Looper argument, so this Handler binds to the looper of the thread that
     * constructs the service, and every case below runs on that thread. BATTERY and DATATOTAL
     * expect msg.obj to be the broadcast Intent. The cases that touch bds rely on init() having
     * created it first.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constants.BATTERY:
                Intent intent = (Intent) msg.obj;
                byte level = intent.getByteExtra("battery", (byte) 0);
                // A byte argument picks the raw-level overload, which returns a percentage (0 for
                // depleted, charging or unknown levels). UPDATEACTIVITY is posted only after the
                // power has been stored in bds.
                int battry = switchBattry(level);
                bds.setPower(battry);
                handler.sendEmptyMessage(Constants.UPDATEACTIVITY);
                break;
            case Constants.DATATOTAL:
                Intent intent1 = (Intent) msg.obj;
                // Missing extras read as 0.
                int cal = intent1.getIntExtra("cal", 0);
                int steps = intent1.getIntExtra("steps", 0);
                BlueDB db = BlueDB.getInstance(activity);
                UserModle user = db.getLoginUser();
                // Distance is derived from the step count using the logged-in user's height and
                // sex.
                float distance = DataParser.getDistance(steps, user.getHeight(), user.getSex());
                bds.setCal((float) cal);
                bds.setStep((float) steps);
                bds.setDistance(distance);
                // Statistics are dated with today's date, which dateString takes again here, so a
                // screen kept open past midnight writes under the new day.
                dateString = DateTime.getInstance().formatDate(new Date(), "yyyy-MM-dd");
                bds.setDateTime(dateString);
                //获取登陆user的唯一标示
                bds.setUserId(ConfigurationVariable.getLoginUserInfo(true).getUserId());
                // 获取手环电池范围
                WKXApplication.getInstance().mBluetoothLeService.getBatteryLevel();
                break;
            // Final step of a sync. The labels are filled from bds before anything is saved, and
            // the power shown is the value BATTERY stored.
            case Constants.SLEEP:
                // 将所有数据显示到界面上
                synchrodataComp.date.setText(dateString + " " + "今天");
                synchrodataComp.calorie.setText(String.valueOf(bds.getCal()));
                synchrodataComp.stepNnumber.setText(String.valueOf(bds.getStep()));
                synchrodataComp.movingDistance.setText(Tools.convertKilometre(bds.getDistance()));
                synchrodataComp.power.setText(String.valueOf(bds.getPower()) + "%");
                switchBattry(bds.getPower());
                // 保存运动详细的数据到数据库中
                List<BlueDetailedData> list = DataParser.detailedData;
                try {
                    // A ParseException stops this loop, so the remaining detail rows of the sync
                    // are not inserted.
                    for (int i = 0; i < list.size(); i++) {
                        BlueDetailedData bdd = list.get(i);
                        BlueDB.getInstance(activity).inSert("blue_detailed_data", bdd);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                BlueDB bd = BlueDB.getInstance(WKXApplication.getAppContext());
                // 将睡眠数据先保存到本地
                if (DataParser.bs.size() == DataParser.sleepCount) {
                    // Manual mode 4 is set while saving and uploading, and mode 1 is restored at
                    // the end of this branch.
                    WKXApplication.getInstance().mBluetoothLeService.setManualMode(4);
                    for (int i = 0; i < DataParser.bs.size(); i++) {
                        BlueDataSleep bdd = DataParser.bs.get(i);
                        try {
                            // A ParseException here skips only that one sleep row.
                            bd.inSert("blue_data_sleep", bdd);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // The day's sleep text, for example '7.50', is parsed back to a float for bds.
                    String sleepTime = querySleepFromDB(dateString);
                    bds.setSleep(Float.valueOf(sleepTime));
                    // Uploads the detail and sleep rows just inserted, together with any older
                    // pending ones.
                    uploadSportDataToServer();
                    BlueDB blueDB = BlueDB.getInstance(activity);
                    try {
                        // Looks up the row for bds's date and user, updating it when found and
                        // inserting otherwise, so repeated syncs on one day add no extra rows
                        // through this path.
                        List<Object> statisticslist = blueDB.getOneRecord("blue_data_statistics", bds.getDateTime(),
                            ConfigurationVariable.getLoginUserInfo(true).getUserId());
                        if (statisticslist.size() > 0) {
                            blueDB.updateDataStat(bds);
                        } else {
                            blueDB.inSert("blue_data_statistics", bds);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // DataParser.sign is reset to 0 only in this completed-sync branch.
                    DataParser.sign = 0;
                    WKXApplication.getInstance().mBluetoothLeService.setManualMode(1);
                } else {
                    NetUtils.showPrompt("同步失败！", NetUtils.TOAST_SHOW);
                }
                break;
            case Constants.UPDATEACTIVITY:
                // Clears the previous sync's detailed records so that the count check under
                // UPDATEDETAILED and the inserts under SLEEP see only this sync's data.
                DataParser.detailedData.clear();
                // Requests the first batch of detail data, with argument 1; UPDATEDETAILED later
                // checks the received records against DataParser.detailCount.
                WKXApplication.getInstance().mBluetoothLeService.getSportDataCount(1);
                break;
            case Constants.UPDATEDETAILED:
                // The second batch, with argument 2, is requested only when every announced detail
                // record has arrived; a mismatch ends the sync with a failure prompt.
                if (DataParser.detailCount == DataParser.detailedData.size()) {
                    WKXApplication.getInstance().mBluetoothLeService.getSportDataCount(2);
                } else {
                    NetUtils.showPrompt("同步失败！", NetUtils.TOAST_SHOW);
                }
                break;
            case Constants.BUNDLING_DEVICE:
                // 开始超时计时并请求运动数据总数
                TimeBomb.getInstance().StartTimer(15, "没有可同步的数据！");
                WKXApplication.getInstance().mBluetoothLeService.getSportDataTotal();
                break;
            default:
                break;
            }
        }
    };

    /**
     * 查询数据库中睡眠时间
     */
    public String querySleepFromDB(String dateString) {
        // The parameter shadows the field dateString, so the sleep shown is for whatever date the
        // caller passes.
        BlueDB bd = BlueDB.getInstance(activity);
        List<Object[]> sleep = bd.querySleepDetailByDay(dateString);
        int timelong = 0;
        // Sums element 1 of each sleep row for the day; with no rows the sum stays 0.
        for (int j = 0; j < sleep.size(); j++) {
            timelong += (Integer) sleep.get(j)[1];
        }
        // The result is also returned so that handler case SLEEP can store it as the day's sleep.
        int[] time = Tools.convertTime(timelong);
        // Formats the hours and minutes from Tools.convertTime as hours plus hundredths: {7, 30}
        // gives 30 * 100 / 60 = 50, so '7.50', and {7, 20} gives 33 by integer division, so
        // '7.33'.
        String sleepTime = String.format("%d.%02d", time[0], time[1] * 100 / 60);
        synchrodataComp.sleepTime.setText(sleepTime);
        return sleepTime;
    }

    /**
     * 根据电量百分比设置电量显示
     * 
     * @param power
     */
    private void switchBattry(int power) {
        // Maps a percentage to the icon in quarters: up to 25 gives power1, 26-50 power2, 51-75
        // power3, 76-99 power4, and exactly 100 power5. A value above 100 changes nothing. Unlike
        // the byte overload, it writes the power text for every value up to 100.
        if (power <= 25) {
            synchrodataComp.power.setText(power + "%");
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power1));
        } else if (power > 25 && power <= 50) {
            synchrodataComp.power.setText(power + "%");
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power2));
        } else if (power > 50 && power <= 75) {
            synchrodataComp.power.setText(power + "%");
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power3));
        } else if (power > 75 && power <= 99) {
            synchrodataComp.power.setText(power + "%");
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power4));
        } else if (power == 100) {
            synchrodataComp.power.setText(power + "%");
            synchrodataComp.batteryIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.power5));
        }
    }

    public void querySport() {
        // Asks for the user's targets with no parameters; the handler acts only when isDataExist()
        // returns 0.
        hqs = new HttpQuerySportT(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                HttpQuerySportT hsg = (HttpQuerySportT) msg.obj;
                switch (hsg.isDataExist()) {
                case 0:
                    // 保存到数据库
                    saveToDB(hsg.getBsport().getCalorie(), hsg.getBsport().getDistance(), hsg.getBsport().getStepNum(), hsg.getBsport().getSleep());
                    break;

                default:
                    break;
                }
            }
        }, 2);
        try {
            hqs.sendRequest(Constants.QUERYSPORT, HttpDataConnet.POST_HTTPCONNET_TYPE, new String[]{}, new Object[]{}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a TargetSetting from the server's text values and stores it for the logged-in user.
     */
    public void saveToDB(String cal, String distance, String step, String sleep) {
        BlueDB bd = BlueDB.getInstance(activity);
        try {
            TargetSetting targetSetting = new TargetSetting();
            // An empty value is no target: 0 for steps, distance and calories, null for sleep.
            // Integer.valueOf throws an uncaught NumberFormatException on a non-numeric value.
            targetSetting.setCal("".equals(cal) ? 0 : Integer.valueOf(cal));
            targetSetting.setDistance("".equals(distance) ? 0 : Integer.valueOf(distance));
            targetSetting.setStep("".equals(step) ? 0 : Integer.valueOf(step));
            targetSetting.setUserId(ConfigurationVariable.getLoginUserInfo(true).getUserId());
            targetSetting.setSleep("".equals(sleep) ? null : Integer.valueOf(sleep));
            // The lookup passes null as the date argument along with the user id; a found row is
            // updated, otherwise one is inserted.
            List<Object> list = bd.getOneRecord("target", null, ConfigurationVariable.getLoginUserInfo(true).getUserId());
            if (list.size() > 0) {
                // update
                bd.updateTarget(targetSetting);
            } else {
                // insert
                bd.inSert("target", targetSetting);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

}
