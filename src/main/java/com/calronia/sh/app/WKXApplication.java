/*
 * Acts as the process-wide Application: onCreate stores the application context, runs loadConfig,
 * publishes the singleton, starts MainService and configures the shared ImageLoader. Static
 * getters fetch system services on first use and cache them; most go through getInstance(), so
 * they work only after onCreate has assigned instance. A BLE service reference arrives through
 * mServiceConnection, and mGattUpdateReceiver uses it to turn GATT broadcasts into UI steps,
 * device commands and data parsing. The connection and the receiver are handed out by getters so
 * callers can bind the service and register the receiver.
 */
package com.calronia.sh.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.selnorex.bleutils.BluetoothLeService;
import com.selnorex.bleutils.Pedometer_TypeInfo;
import com.lyn.wkxannotationlib.app.LynActivityManager;
import com.lyn.wkxannotationlib.app.LynApplication;
import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.utils.netutils.NetUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.calronia.sh.activity.bundling.BundlingBlueActivity;
import com.calronia.sh.activity.bundling.BundlingBlueComplete;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.DataParser;
import com.calronia.sh.util.TimeBomb;
import com.calronia.sh.util.Tools;
import com.calronia.sh.view.dialog.ProgressDialogUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WKXApplication extends LynApplication {

	public static boolean isToursist = true;

	public static byte loginType = 1;

	public static int dynamicPos = -1;

	private static TelephonyManager tm = null;// 电话管理器
	private static AudioManager am = null;// 音频管理器
	private static SensorManager sm = null;// 感应器管理器
	private static InputMethodManager im = null;// 软键盘管理器
	private static NotificationManager notificationManager = null;// 通知栏管理器
	public static PackageInfo packInfo = null;// 应用包信息
	private static WKXApplication instance = null;
	private static Context context = null;
	private File cacheDir;

	public static boolean isApn = false;
	
	/**
	 * Stays null until onServiceConnected runs; the receiver and reductionData dereference it
	 * without a check, so they assume the service is already bound.
	 */
	public BluetoothLeService mBluetoothLeService;
	
	/**
	 * A cached pool creates threads on demand and reuses idle ones, so it has no fixed upper bound
	 * on threads.
	 */
	public static ExecutorService chatMsgSendThreadPool;//聊天编辑信息构建线程池

	public BluetoothLeService getmBluetoothLeService() {
		return mBluetoothLeService;
	}

	public void setmBluetoothLeService(BluetoothLeService mBluetoothLeService) {
		this.mBluetoothLeService = mBluetoothLeService;
	}

	public static boolean isApn() {
		return isApn;
	}

	public static void setApn(boolean isApn) {
		WKXApplication.isApn = isApn;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before loadConfig, because getNotificationManager and getPackageManagerInfo
		// read the static context.
		context = getApplicationContext();
		loadConfig();
		// Assigned only after loadConfig, so the getInstance()-based service getters cannot be
		// used inside loadConfig.
		instance = this;
		
		MainService.startMainService(context);
		
		initApplication(false);
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "Wankexing/Cache");
		initImageLoader();
	}

	public void initImageLoader() {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
		config.memoryCacheExtraOptions(480, 800); //内存缓存图片的最大宽和高
		config.threadPoolSize(3);//加载图片的Thread pool size
		config.threadPriority(Thread.NORM_PRIORITY - 1);//线程加载优先级，比正常线程优先级低1个单位
		config.tasksProcessingOrder(QueueProcessingType.LIFO);//后加入的加载任务优先处理
		config.denyCacheImageMultipleSizesInMemory();//防止同一个图片加载不同大小的图片到内存当中
		// 2 * 1024 * 1024 = 2,097,152 bytes, evicting the least frequently used bitmaps once full.
		config.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024));//内存缓存策略，按使用频率淘汰
		config.memoryCacheSize(2 * 1024 * 1024);//缓存到内存中图片的最大size
		config.memoryCacheSizePercentage(13);//设置缓存到内存中图片的最大size所占百分比
		config.diskCacheSize(50 * 1024 * 1024); //硬盘缓存50MB
		config.diskCacheFileCount(500);//磁盘缓存文件的最大数量
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());//磁盘缓存文件名生成规则
		// Connect timeout 5 * 1000 = 5000 ms and read timeout 15 * 1000 = 15000 ms.
		config.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 15 * 1000));//设置加载图片的网络loader
		config.imageDecoder(new BaseImageDecoder(true));//设置解码图片的解码loader
		config.defaultDisplayImageOptions(DisplayImageOptions.createSimple());//网络图片显示的参数DisplayImageOptions
		ImageLoaderConfiguration configuration = config.build();
		ImageLoader.getInstance().init(configuration);
	}

	public void clearCache() {
		// Only the memory cache is cleared; disk-cached files remain. The work runs on a new
		// thread so the caller does not wait.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ImageLoader.getInstance().clearMemoryCache();
			}
		}).start();
	}

	/**
	 * 获取程序上下文
	 */
	public static Context getAppContext() {
		return context;
	}

	/**
	 * 获取程序实例
	 */
	public static WKXApplication getInstance() {
		return instance;
	}

	/**
	 * 网络打开
	 */
	@Override
	protected void onConnect(NetUtil.netType type) {
		super.onConnect(type);
	}

	@Override
	protected void onDisConnect() {
		super.onDisConnect();
	}

	/**
	 * 获得电话服务
	 */
	public static TelephonyManager geTelephonyManager() {
		// Fetched once through getInstance(), so calling this before onCreate assigns instance
		// throws a NullPointerException.
		if (tm == null)
			tm = (TelephonyManager) getInstance().getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
		return tm;
	}

	/**
	 * 获得音频服务
	 */
	public static AudioManager getAudioManager() {
		if (am == null)
			am = (AudioManager) getInstance().getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE);
		return am;
	}

	/**
	 * 获得感应器服务
	 */
	public static SensorManager getSensorManager() {
		if (sm == null)
			sm = (SensorManager) getInstance().getApplicationContext()
					.getSystemService(Context.SENSOR_SERVICE);
		return sm;
	}

	/**
	 * 距离感应监听器，靠近时切换为通话模式
	 */
	public static SensorEventListener proximityListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {
			// Android reports proximity in centimetres in values[0].
			float distance = sensorEvent.values[0];

			if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {

				// For example, 0.0 cm (object at the ear) selects MODE_IN_COMMUNICATION, while 5.0
				// cm restores MODE_NORMAL.
				if (distance < 1.0) {
					getAudioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);
				} else {
					getAudioManager().setMode(AudioManager.MODE_NORMAL);
				}

			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * 获得软键盘操作服务
	 */
	public static InputMethodManager getInputMethodManager() {
		if (im == null)
			im = (InputMethodManager) getInstance().getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		return im;
	}

	/**
	 * 获得系统通知服务
	 */
	public static NotificationManager getNotificationManager() {

		if (notificationManager == null) {
			// Uses the static context instead of getInstance, because loadConfig calls this before
			// instance is assigned.
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}

	/**
	 * 获得应用包信息
	 */
	public static PackageInfo getPackageManagerInfo() {

		// If the lookup throws NameNotFoundException, packInfo stays null and null is returned;
		// the next call tries again.
		if (packInfo == null) {

			PackageManager manager = getAppContext().getPackageManager();
			try {
				packInfo = manager.getPackageInfo(getAppContext().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			return packInfo;
		} else {
			return packInfo;
		}

	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideInputMethodManager(Context context) {
		// The caller must pass an Activity, otherwise the cast throws ClassCastException; without
		// a focused view nothing is hidden.
		View view = ((Activity) context).getCurrentFocus();
		if (view != null) {
			if (getInputMethodManager().isActive())
				getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 弹出软键盘
	 * 
	 * @param view
	 */
	public static void showInputMethodManager(View view) {
		getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 切换软键盘
	 */
	public static void showInputMethodManager() {
		// Toggles rather than shows: it opens the keyboard when hidden and closes it when shown.
		getInputMethodManager().toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// getRunningAppProcesses can return null, which is treated as not in the foreground.
		if (appProcesses == null) return false;

		// Only a process whose name equals the package name counts, so a secondary process named
		// "package:suffix" never matches.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public void loadConfig() {
		notificationManager = getNotificationManager();
		chatMsgSendThreadPool = Executors.newCachedThreadPool();
		Utils.creatFilePath(Utils.getFilePath() + "BlueToothApp");//构建文件存储路径
		getPackageManagerInfo();
	}

	/**
	 * 获得系统SDK版本
	 */
	public static int getPhoneSdk() {
		// Build.VERSION.SDK is a string, e.g. "19", which parseInt turns into 19.
		return Integer.parseInt(android.os.Build.VERSION.SDK);
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The cast to LocalBinder works only when the service runs in this process. The
			// pedometer type is set statically on BluetoothLeService right after binding.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			BluetoothLeService.setPedometerType(Pedometer_TypeInfo.Pedometer_Type.L11);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		}
	};

	public ServiceConnection getmServiceConnection() {
		return mServiceConnection;
	}
	/**
	 * 蓝牙状态与数据广播
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Service discovery on the device completes the bind step; the branch chosen depends
			// on which screen is current.
			if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {

				// Autounboxed in the if, so a null result would throw NullPointerException.
				Boolean onBundlingPage = LynActivityManager.getScreenManager().isCurrentActivity(BundlingBlueActivity.class);
				if (onBundlingPage) {
					//绑定成功，跳入绑定设备成功页面
					ProgressDialogUtil.stopLoad();
					// Reminders are cleared only on the binding page, before the time type is sent
					// and the completion screen opens.
					getInstance().mBluetoothLeService.cleanAllReminder();// 清除所有闹钟
					getInstance().mBluetoothLeService.setTimeType(true, true, false, false, 1);

					Intent completeIntent = new Intent(getAppContext(), BundlingBlueComplete.class);
					// startActivity here is called on the Application, not an Activity, which
					// Android requires to carry FLAG_ACTIVITY_NEW_TASK.
					completeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(completeIntent);
				} else {
					getInstance().mBluetoothLeService.setTimeType(true, true, false, false, 1);

					//延时发送绑定广播
					new Handler().postDelayed(new Runnable(){
						public void run() {
							Intent sendbundling = new Intent();
							sendbundling.setAction(Constants.BUNDLING);
							sendBroadcast(sendbundling);
						}
					}, 600);

				}
				// Reached on both branches, so the pending TimeBomb is cancelled whether or not
				// the binding page is showing.
				TimeBomb.getInstance().cancel();
			} else if (BluetoothLeService.ACTION_GATT_SERVICES_TIMEOUT.equals(action)) {
				Toast.makeText(getAppContext(), "蓝牙命令超时.......请重新发送指令", Toast.LENGTH_SHORT).show();
				// Timeout and disconnect both cancel the TimeBomb and close the progress dialog so
				// the UI is not left waiting.
				TimeBomb.getInstance().cancel();
				ProgressDialogUtil.stopLoad();
			
			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
				Toast.makeText(getAppContext(), "蓝牙连接断开.......,请重新绑定", Toast.LENGTH_SHORT).show();
				TimeBomb.getInstance().cancel();
				ProgressDialogUtil.stopLoad();
				
			} else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
				// getByteArrayExtra returns null when EXTRA_DATA is absent; the value is passed to
				// the parser as is.
				byte[] rawData = intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA);
				
				DataParser.pasrseData1(rawData,mBluetoothLeService);
			}
		}
	};

	
	/**
	 * Needs onCreate to have run (notificationManager is set in loadConfig) and a bound BLE
	 * service, since both are dereferenced directly.
	 */
	public static void reductionData(){//断开蓝牙并清除通知
		 getInstance().mBluetoothLeService.real_close();
		 Tools.stopVerfy();
		 notificationManager.cancelAll();//清除所有通知
	}
	public BroadcastReceiver getmGattUpdateReceiver() {
		return mGattUpdateReceiver;
	}

}
