/*
 * Downloads a newer APK described by an Update extra, shows its progress in a persistent
 * notification with a pause/continue button, and opens the package installer when the download
 * finishes. onStartCommand reads the extras, and isIntallApk either shows ShowInstallApk for an
 * already finished .apk or builds the notification and calls startUpdate. startUpdate prepares the
 * .tmp file and runs the runnable, which checks the URL and starts downThread; that thread resumes
 * from the offset stored through DownloadService and polls a FileDownloadThread once per second.
 * The static downloadState ties the poll loop, the button receiver and stopUpdata together, and
 * createNotification must run before any updateNotification call.
 */
package com.calronia.sh.service.moreServer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lyn.wkxannotationlib.app.LynActivityManager;
import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.utils.WkxPathManager;
import com.lyn.wkxannotationlib.utils.netutils.NetUtil;
import com.calronia.sh.R;
import com.calronia.sh.entity.DownloadInfo;
import com.calronia.sh.entity.FileDownloadThread;
import com.calronia.sh.entity.Update;
import com.calronia.sh.view.ShowInstallApk;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 升级服务程序，下载并安装新版本
 */

public class UpdateService extends Service
{
    /**
     * Byte length of the whole APK as reported by the server; stays 0 until the runnable has
     * connected.
     */
    private int total = 0;
    // 下载路径
    private String savePath = "";
    /**
     * Path of the partial ".tmp" file that the download writes into; SdIsExist fills it in.
     */
    private String apkFilePath = "";
    private NotificationManager notificationManager;
    private Notification notification;
    private PendingIntent pendingIntent;
    /**
     * Id of the progress notification; the completion notification uses id 0, so cancelling this
     * one leaves it shown.
     */
    private int notification_id = 1;
    /**
     * Set in onStartCommand and cleared in onDestroy, so getInstance returns null while no started
     * service exists.
     */
    private static UpdateService instance = null;
    private String appName = "";
    /**
     * Final ".apk" path that the finished .tmp file is renamed to; its presence means no download
     * is needed.
     */
    private String installFile = "";
    private long time = 0;
    private Intent updateIntent;
    public RemoteViews contentView;
    /**
     * isIntallApk runs only when this is non-null, and Toasts, PendingIntents and ShowInstallApk
     * use it; onDestroy resets it to null.
     */
    public static Context mContext;
    private static String pathApk = null;

    private static final String NOTIF_START = "com.lyn.pp.notif_start";
    /**
     * Being static, this state survives the service instance; onDestroy resets it to 0.
     */
    public static int downloadState = 0; // 0表示未开始下载，1表示正在下载，2表示暂停或下载出错

    /**
     * Runs on its own thread from startUpdate, so that the network check stays off the main
     * thread.
     */
    Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // 开启下载线程
            try
            {
                updateNotification("下载中......", "", -1);
                java.net.URL url = new URL(mUpdate.getApkUrl());
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                // A non-200 reply or any exception goes to stopUpdata, which sets state 2 and lets
                // the user retry with "继续".
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    // A row for block 1 is created only once, so an existing row keeps its stored
                    // offset for resuming.
                    boolean isExist = ds.isExist();
                    if (!isExist)
                    {
                        ds.insert(1, mUpdate.getApkUrl());
                    }

                    int filesize = conn.getContentLength();
                    // Any integer modulo 1 is 0, so total is just the content length; e.g.
                    // 2,048,000 bytes gives a single block of 2,048,000.
                    total = filesize % 1 == 0 ? filesize / 1 : (filesize / 1 + 1);

                    // 启动断点续传下载线程
                    dt = new downThread(total);
                    dt.start();
                }
                else
                {
                    stopUpdata();
                }
                conn.disconnect();
            }
            catch (Exception e)
            {
                stopUpdata();
                e.printStackTrace();
            }
        }
    };
    public static UpdateService getInstance()
    {
        return instance;
    }

    private Update mUpdate;
    private int isneed;
    private DownloadService ds;
    private BroadcastReceiver notifyReceiver;
    private ShowInstallApk tview;

    @Override
    public void onCreate()
    {
        setNotifyReceiver();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        instance = this;
        // START_REDELIVER_INTENT below means a restarted service gets this same intent, and with
        // it these extras, again.
        mUpdate = (Update) intent.getSerializableExtra("mUpdate");
        // 0 means an optional update and 1 a forced one; -1 or any other value matches no case in
        // isIntallApk, so nothing happens.
        isneed = intent.getIntExtra("isneed", -1);
        ds = new DownloadService(this);
        appName = getResources().getString(R.string.app_name);
        if (mContext != null)
        {
            isIntallApk();
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * 判断安装包是否存在
     */
    public void isIntallApk(){
        switch (isneed)
        {
            case 0:

                // 当可以更新时
                if (checkApkFile())
                {
                    // A finished .apk from an earlier run already exists, so the installer prompt
                    // is shown instead of downloading again.
                    tview = new ShowInstallApk(mContext, installFile, isneed);
                }
                else
                {
                    try
                    {
                        // The notification must exist first, because the runnable and the download
                        // thread write to contentView and notification through updateNotification.
                        createNotification();
                        startUpdate();

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;

            case 1:
                // 当强制更新时
                if (checkApkFile())
                {
                    tview = new ShowInstallApk(mContext, installFile, isneed);
                }
                else
                {
                    try
                    {
                        createNotification();
                        startUpdate();
                        // On a forced update every activity is closed after the download starts,
                        // so the app cannot be used until it is updated.
                        LynActivityManager.getScreenManager().removeAllActivity();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Makes sure the update folder and the .tmp file exist before the download thread opens the
     * file at its resume offset.
     */
    private void createDownloadFile()
    {
        if (SdIsExist())
        {
            File file = new File(apkFilePath);
            if (!new File(savePath).exists())
            {
                new File(savePath).mkdirs();
            }

            if (!file.exists())
            {
                try
                {
                    file.createNewFile();

                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                // A missing .tmp file means any stored offset is stale, so the breakpoint row is
                // dropped and the bar is reset to 0%.
                ds.delete(mUpdate.getApkUrl());
                updateNotification("", "", 0);

            }
        }
    }

    /**
     * 判断是否插入SD卡
     */
    private boolean SdIsExist()
    {
        // Besides checking the storage state, this method fills in savePath, installFile and
        // apkFilePath, so callers that need those paths must call it first.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist)
        {
            savePath = WkxPathManager.getExternalRootFilesCachePath().append("update/").toString();
            // Both names come from the version name; e.g. "2.1" gives "2.1.tmp" while downloading
            // and "2.1.apk" once finished.
            installFile = savePath + mUpdate.getVersionName() + ".apk";
            String apkName =  mUpdate.getVersionName() + ".tmp";
            apkFilePath = savePath + apkName;
            return true;
        } else 	Toast.makeText(mContext, "没有找到SD卡！", Toast.LENGTH_SHORT)
                .show();
        return false;
    }

    /**
     * 通知栏按钮事件
     */

    public PendingIntent downloadButtonIntent()
    {
        //点击的事件处理
        Intent intent = new Intent(NOTIF_START);
        // The broadcast carries NOTIF_START, which is the action the receiver from
        // setNotifyReceiver listens for.
        return PendingIntent.getBroadcast(mContext, 1, intent, 0);
    }
    /**
     * Used for both a user pause and a failure; state 2 makes the poll loop in downThread exit and
     * allows startUpdate to run again.
     */
    public void stopUpdata(){
        downloadState = 2;
        if (dt != null) dt.stopThread();
        updateNotification("点击“继续”下载...", "", -1);
    };

    private void setNotifyReceiver()
    {
        notifyReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context con, Intent intent)
            {
                // Clicks for which Utils.isFastDoubleClick(1000) reports true are ignored, so a
                // quick double tap does not toggle twice.
                if (!Utils.isFastDoubleClick(1000))
                {
                    if (intent.getAction().equals(NOTIF_START))
                    {
                        switch (downloadState)
                        {
                            // Downloading, so a tap pauses; the button label changes to "继续" for
                            // the next tap.
                            case 1:
                                updateNotification("", "继续", -1);
                                stopUpdata();
                                break;

                            case 2:
                                try
                                {
                                    // Resuming is attempted only with a network connection;
                                    // otherwise the state stays 2 and the tap does nothing.
                                    if (NetUtil.isNetworkConnected(con))
                                    {
                                        updateNotification("", "暂停", -1);
                                        // The state is set to 0 first because startUpdate only
                                        // runs from state 0 or 2.
                                        downloadState = 0;
                                        startUpdate();
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;

                            // State 0 means no download is active, so the button is hidden.
                            default:
                                contentView.setViewVisibility(R.id.download_btn, View.GONE);
                                break;
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        // 动态注册广播接收器
        filter.addAction(NOTIF_START);
        // Registered at runtime in onCreate, so button taps reach the receiver only while this
        // service is alive and before showNotification unregisters it.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(notifyReceiver, filter);
    }

    /**
     * 检查是否已下载过APK文件
     */
    public boolean checkApkFile()
    {
        // Returns true only when storage is mounted and the final .apk, not the .tmp file, is
        // already there.
        if (SdIsExist() && installFile != null) {
            File file = new File(installFile);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建一个notification
     */
    public void createNotification()
    {
        contentView = new RemoteViews(this.getPackageName(), R.layout.download);
        contentView.setTextViewText(R.id.downloadtext3, appName + "下载中......");
        // When a resumed download already knows the size, the bar starts at the stored offset;
        // e.g. 512,000 of 2,048,000 bytes gives 25%.
        if (total != 0)
        {
            int count = ds.query(mUpdate.getApkUrl(), 1);
            // The multiplication uses a long because count * 100 in int arithmetic would overflow
            // past about 21 MB.
            int perc = (int) (count * 100L / total);
            if (perc != 0)
            {
                contentView.setTextViewText(R.id.downloadtext1, perc + "%");
                contentView.setProgressBar(R.id.downloadprogeressbar, 100, perc,
                        false);
            } else
            {
                contentView.setTextViewText(R.id.downloadtext1, "0%");
                contentView.setProgressBar(R.id.downloadprogeressbar, 100, 0,
                        false);
            }
        } else
        {

            contentView.setTextViewText(R.id.downloadtext1, "0%");
            contentView.setProgressBar(R.id.downloadprogeressbar, 100, 0, false);
        }

        // The button in the custom layout sends the NOTIF_START broadcast that drives pause and
        // resume.
        contentView.setOnClickPendingIntent(R.id.download_btn, downloadButtonIntent());

        // 设置通知被点击执行的意图
        updateIntent = new Intent(this, this.getClass());
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
                32);
        // 设置通知属性：图标，内容，时间
        notification = new Notification(R.drawable.downing, "下载 " + appName,
                System.currentTimeMillis());
        // Together with FLAG_ONGOING_EVENT this keeps the progress notification from being swiped
        // away while downloading.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT; // 设置为不可清除的常驻通知
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.contentView = contentView;
        notification.contentIntent = pendingIntent; // 关联notification和pendingIntent
        notificationManager = (NotificationManager) this
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // 创建通知，设置ID
        notificationManager.notify(notification_id, notification);
    }

    /**
     * 更新通知栏的状态
     */
    public void updateNotification(String text3, String btn_text, int progress)
    {
        // An empty string means "leave this text unchanged", and a progress of -1 means "leave the
        // bar unchanged"; callers rely on this to update one part at a time.
        if (!"".equals(text3))
        {
            contentView.setViewVisibility(R.id.download_btn, View.VISIBLE);
            contentView.setTextViewText(R.id.downloadtext3, text3);
        }
        if (!"".equals(btn_text))
        {
            contentView.setViewVisibility(R.id.download_btn, View.VISIBLE);
            contentView.setTextViewText(R.id.download_btn, btn_text);
        }
        if (progress != -1)
        {
            contentView.setViewVisibility(R.id.download_btn, View.VISIBLE);
            contentView.setTextViewText(R.id.downloadtext1, progress + "%");
            contentView.setProgressBar(R.id.downloadprogeressbar, 100, progress, false);
            if (progress == 100) contentView.setTextViewText(R.id.download_btn, "完成");
            // Clearing defaults after the first progress update stops the sound and vibration from
            // repeating on every once-per-second refresh.
            notification.defaults = 0;
        } else if (progress == 0)
        {
            contentView.setViewVisibility(R.id.download_btn, View.VISIBLE);
            contentView.setTextViewText(R.id.downloadtext1, "0%");
            contentView.setProgressBar(R.id.downloadprogeressbar, 100, 0, false);
        }

        // The flags are set again and the notification is re-posted on each call, because
        // RemoteViews changes appear only after notify.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.contentView = contentView;
        notificationManager.notify(notification_id, notification);
    }
    // =================================================断点下载

    public void startUpdate() throws Exception
    {
        // 当下载状态为未下载或者暂停时，执行
        if (downloadState == 0 || downloadState == 2)
        {
            createDownloadFile();
            new Thread(runnable).start();
        }
    }

    // downThread线程下载网络数据
    public class downThread extends Thread
    {
        private int startposition = 0;
        private int endposition = 0;
        private int progress = 0;
        private int fileSize = 0;

        boolean finished = false;
        private FileDownloadThread fdt = null;

        /**
         * Only one block is used, so start is 0 and end is block - 1; e.g. 2,048,000 gives the
         * range 0..2,047,999.
         */
        public downThread(int block)
        {
            this.fileSize = block;
            info = new DownloadInfo(1, mUpdate.getDownloadUrl());
            // 填写开始结束位置
            startposition = (block * (1 - 1));
            endposition = block * 1 - 1;
        }

        @Override
        public void run()
        {
            // 读取数据库中下载开始位置
            int count = ds.query(mUpdate.getApkUrl(), 1);
            startposition = startposition + count;

            try
            {
                URL url = new URL(mUpdate.getApkUrl());
                fdt = new FileDownloadThread(url, new File(apkFilePath),
                        startposition, endposition, ds);
                fdt.setName("Thread1");
                fdt.start();

                // Set only after the worker has started, so a button tap before this point still
                // sees the earlier state.
                downloadState = 1; // 开始下载
                while (!finished)
                {
                    // Each pass assumes the worker is done and clears the flag if it is still
                    // running; an error or a pause (state 2) ends the loop early.
                    finished = true;
                    if (!fdt.isFinished())
                    {
                        finished = false;
                    }
                    if (fdt.isError())
                    {
                        stopThread();
                        downloadState = 2;
                        updateNotification("下载出错...", "继续", -1);
                    }
                    if (downloadState == 2)
                    {
                        // Tells the worker to stop writing, so a user pause takes effect within
                        // about one poll interval.
                        fdt.setContinue(false);
                        finished = true;
                    }
                    startposition = fdt.getCurPosition();
                    // The percentage is computed from the current byte position; e.g. position
                    // 1,024,000 of 2,048,000 gives 50, and values above 100 are not shown.
                    progress = (int) (startposition * 100L / fileSize);
                    if (progress <= 100)
                    {
                        updateNotification("", "", progress);
                    }
                    Thread.sleep(1000);
                }
                // After a pause or an error the loop ends without the worker being finished, so
                // the rename and install steps are skipped and the .tmp file is kept for resuming.
                if (fdt.isFinished())
                {
                    downloadState = 0;
                    ds.delete(mUpdate.getDownloadUrl());
                    File toFile = new File(apkFilePath);
                    // The rename is what makes checkApkFile find the finished package on later
                    // starts.
                    toFile.renameTo(new File(installFile));
                    // 取消下载进度通知
                    notificationManager.cancel(notification_id);
                    installApk();
                    showNotification();
                }
            }
            catch (Exception e)
            {

                // progress表示当前进度，为100时文件已下载完成，不删除已下载的文件
                if (progress < 100)
                {
                    downloadState = 2;// 下载失败
                    updateNotification("下载出错...", "继续", -1);
                    File f = new File(apkFilePath);
                    if (f.exists()) {
                        f.delete();
                        ds.delete(mUpdate.getDownloadUrl());// 删除断点下载的数据
                    }
                }
            }

        }

        /**
         * Called from stopUpdata and on a worker error; it stops the worker and ends the poll loop
         * on its next pass.
         */
        public void stopThread()
        {
            if (fdt != null) fdt.setContinue(false);
            finished = true;
        }
    }

    private downThread dt;

    @Override
    @SuppressLint("NewApi")
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
        // When the app's task is removed, the install dialog and the progress notification are
        // cleared so nothing is left pointing at it.
        if (tview != null) tview.dismiss();
        if (notificationManager != null) notificationManager.cancel(notification_id);
    }

    private void showNotification()
    {
        // The download is complete, so the pause button's receiver is no longer needed; setting it
        // to null keeps onDestroy from unregistering it a second time.
        if (notifyReceiver != null)
        {
            unregisterReceiver(notifyReceiver);
            notifyReceiver = null;
        }

        // 获取NotificationManager实例
        NotificationManager notificationManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
        // 实例化Notification
        Notification notification = new Notification(R.drawable.downing, appName + "下载完成", System.currentTimeMillis());
        // Unlike the progress notification this one can be dismissed, and tapping it opens the
        // installer for installFile.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // 设置Notification的defaults属性
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        CharSequence contentTitle = appName; // 通知栏标题
        CharSequence contentText = "下载完成"; // 通知栏内容
        Uri uri = Uri.fromFile(new File(installFile));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(mContext, contentTitle, contentText, pIntent);
        notificationManager.notify(0, notification);
    }

    private void installApk()
    {
        Uri uri = Uri.fromFile(new File(installFile));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from a Service context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private DownloadInfo info = null;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        if (notifyReceiver != null) unregisterReceiver(notifyReceiver);
        // Clears the static state so a later start of the service begins fresh and getInstance
        // returns null.
        if (instance != null || downloadState != 0 || mContext != null)
        {
            instance = null;
            downloadState = 0;
            mContext = null;
        }
        if (notificationManager != null) notificationManager.cancel(notification_id);
        // Stops the service through stopService as the last step of tearing down its notification
        // and static state.
        stopUpdateService(this);
        super.onDestroy();
    }
    public static void stopUpdateService(Context context)
    {
        Intent stopIntent = new Intent(context, UpdateService.class);
        context.stopService(stopIntent);
    }
}
