/*
 * Backs the add/edit reminder screen: init binds the hour and minute pickers, then getAddalert
 * saves a new reminder or getUpdateRemind saves an edited one. Each save first looks for an
 * identical record of the logged-in user in the local reminder table and stops with a prompt if
 * one is found. Otherwise it posts to the server and, on a successful response, passes the
 * reminder to the app's Bluetooth LE service through addAReminder, returns result 1 to the calling
 * activity and finishes it. hour and mimute are kept current by the picker listeners and are read
 * when responses arrive. Synchro starts a sync or a connection, and onExit cancels pending
 * requests.
 */
package com.calronia.sh.service.settingServer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selnorex.bleutils.BluetoothLeService;
import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.R;
import com.calronia.sh.activity.setting.AlertActivity;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.component.settingComponent.AddRemindComponent;
import com.calronia.sh.db.BlueDB;
import com.calronia.sh.db.BraceletMatterRemind;
import com.calronia.sh.entity.BraceletRemind;
import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.http.moreHttp.HttpAddRemind;
import com.calronia.sh.http.moreHttp.HttpAlert;
import com.calronia.sh.service.actionServer.SynchrodataService;
import com.calronia.sh.util.ConfigurationVariable;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.NetUtils;
import com.calronia.sh.util.TimeBomb;
import com.calronia.sh.view.dialog.ProgressDialogUtil;
import com.calronia.sh.view.numberpicker.NumberPicker;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

/**
 * 添加提醒
 * 
 */
public class AddRemindService {
	/** 页面上下文 **/
	private Activity activity;
	/** 页面视图和控件 **/
	@Injection
	AddRemindComponent addAlertComp;
	/** 自动同步 **/
	@Injection
	SynchrodataService synchService;

	/** 完成添加提醒的网络请求 **/
	private HttpAlert hat = null;
	/** 完成修改提醒的网络请求 **/
	private HttpAddRemind har = null;
	/** 提醒类型（吃饭、吃药、运动等） **/
	private int numtype;

	private String equipmentNumber = "";
	/** 设置时间的拼接字符串 **/
	public String time = "";
	/** 设置时间小时 **/
	public int hour;
	/** 设置事件分钟 **/
	public int mimute;
	/** 页面传来的类型 **/
	private int types;
	/** 时间点的修改 **/
	private BraceletRemind remind;
	private String days = "";
	/**
	 * Comma-separated day numbers built by getUpdateRemind, e.g. "1,3,7", and read again by its
	 * response handler to build the repeat mask.
	 */
	private String numdays = "";

	/**
	 * 
	 * 传来不同的价值时赋值
	 * 
	 * @param activity
	 * @param remind
	 * @param types
	 */
	public void init(Activity activity, BraceletRemind remind, int types) {
		// Both save paths later use activity to show the dialog, return a result and finish, and
		// they put types in the result intent; only getUpdateRemind reads remind.
		this.activity = activity;
		this.remind = remind;
		this.types = types;
		addAlertComp.hour.setMaxValue(23);
		addAlertComp.hour.setMinValue(0);
		addAlertComp.hour.setFocusable(true);
		addAlertComp.hour.setFocusableInTouchMode(true);
		setDividerColor(addAlertComp.hour, activity.getResources().getColor(
				R.color.dividerColor));
		// Seeds hour from the picker's current value, because the listener below fires only on
		// later changes; mimute is seeded the same way further down.
		hour = Integer.parseInt(addAlertComp.hour.getValue() + "");
		addAlertComp.hour
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						hour = newVal;
					}
				});
		addAlertComp.mimute.setMaxValue(59);
		addAlertComp.mimute.setMinValue(0);
		addAlertComp.mimute.setFocusable(true);
		addAlertComp.mimute.setFocusableInTouchMode(true);
		setDividerColor(addAlertComp.mimute, activity.getResources().getColor(
				R.color.dividerColor));
		mimute = Integer.parseInt(addAlertComp.mimute.getValue() + "");
		addAlertComp.mimute
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					/**
					 * 对NumberPicker值改变监听
					 * 
					 * @param picker
					 *            NumberPicker
					 * @param oldVal
					 *            旧值
					 * @param newVal
					 *            新值
					 * */
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						mimute = newVal;
					}
				});
		// Editing mode: the stored time must be "hours:minutes" with numeric parts, or the split
		// indexing or Integer.valueOf throws. hour and mimute start from the stored time, since
		// setValue does not call the listeners above.
		if (types == 2) {
			String[] time = remind.getTime().split(":");
			String hours = time[0];
			String minutes = time[1];
			addAlertComp.hour.setValue(Integer.valueOf(hours));
			addAlertComp.mimute.setValue(Integer.valueOf(minutes));
			hour = Integer.valueOf(hours);
			mimute = Integer.valueOf(minutes);
		}

	}

	/**
	 * 修改numberpicker分割线的颜色。
	 * 
	 * @param picker
	 * @param color
	 */
	public void setDividerColor(NumberPicker picker, int color) {
		// Looks up the private divider field of this NumberPicker class by reflection and swaps in
		// a plain ColorDrawable of the given color; if no field has that name, the picker is left
		// unchanged.
		Field[] pickerFields = NumberPicker.class
				.getDeclaredFields();
		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				// Any failure here is only printed, so the picker keeps its default divider.
				try {
					ColorDrawable colorDrawable = new ColorDrawable(color);
					pf.set(picker, colorDrawable);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * 添加提醒
	 * 
	 * @param time
	 *            时间
	 * @param type
	 *            提醒类型
	 * @param days
	 *            重复
	 */

	public void getAddalert(final String time, final int type,
			final String days) {
		// time and days come in as arguments rather than from the fields; days is the
		// comma-separated list of day numbers that the success branch turns into the repeat mask.
		ProgressDialogUtil.startLoad(activity, "\u8fde\u63a5\u4e2d...");
		final BlueDB db = BlueDB.getInstance(activity);
		final BraceletMatterRemind dtr = new BraceletMatterRemind();
		dtr.setTime(time);
		dtr.setType(type);
		dtr.setDays(days);
		dtr.setSwtch(1);
		dtr.setUserId(ConfigurationVariable.getLoginUserInfo(true).getUserId());
		// A non-empty result from the local reminder table ends the call: the dialog is stopped,
		// the timer is cancelled and no request is sent.
		List<Object> list = db.QueryRemind("blue_matter_remind", dtr);
		if (list.size() > 0) {
			NetUtils.showPrompt("\u8be5\u63d0\u9192\u5df2\u5b58\u5728\uff01", NetUtils.TOAST_SHOW);
			ProgressDialogUtil.stopLoad();
			TimeBomb.getInstance().cancel();
			return;
		} else {
			// The handler runs on the main looper, so the UI calls, the database insert and the
			// Bluetooth calls below run on the main thread. Only isDataExist 0 together with
			// isResult 0 counts as success; every other combination shows the same failure prompt
			// and cancels the timer.
			hat = new HttpAlert(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					HttpAlert hpt = (HttpAlert) msg.obj;
					ProgressDialogUtil.stopLoad();
					switch (hpt.isDataExist()) {
					case 0:
						switch (hpt.isResult()) {
						case 0:
							// Builds one flag per weekday number 1 to 7: repeat[i-1] ends at 1
							// only if some entry of days equals i, because a match breaks out
							// before a later mismatch can reset it. Example: days "1,3,7" gives
							// [1,0,1,0,0,0,1].
							int[] repeat = new int[7];
							String[] day = days.split(",");
							for (int i = 1; i <= repeat.length; i++) {
								for (int j = 0; j < day.length; j++) {
									if (day[j].equals(i + "")) {
										repeat[i - 1] = 1;
										break;
									} else {
										repeat[i - 1] = 0;
									}

								}
							}
							// The mask is "0" followed by the flags from day 7 down to day 1, so
							// "1,3,7" becomes "01000101".
							final StringBuffer sbf = new StringBuffer();
							sbf.append("0");
							for (int i = repeat.length - 1; i >= 0; i--) {
								sbf.append(repeat[i]);
							}
							try {
								// The local record is written only after the server reports
								// success; a ParseException from the insert is printed and the
								// remaining steps still run.
								db.inSert("blue_matter_remind", dtr);
								// postDelayed is this handler's own method, so this call runs on
								// the main thread 500 ms later and uses hour and mimute as they
								// are at that time.
								postDelayed(
										new Runnable() {

											@Override
											public void run() {
												WKXApplication
														.getInstance()
														.mBluetoothLeService
														.addAReminder(type, hour,
																mimute,
																sbf.toString());
											}
										}, 500);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							Log.d("dd", dtr.getType() + "");
							// Also calls addAReminder right away, using the record's type.
							WKXApplication
									.getInstance()
									.mBluetoothLeService
									.addAReminder(dtr.getType(), hour, mimute,
											sbf.toString());
							Intent intent = new Intent(activity, AlertActivity.class);
							intent.putExtra("types", types);
							// Returns result code 1 with the types value to the activity that
							// started this one, then closes it.
							activity.setResult(1, intent);
							activity.finish();
							NetUtils.showPrompt("\u5df2\u540c\u6b65", NetUtils.TOAST_SHOW);
							TimeBomb.getInstance().cancel();
							break;
						case 1:
							NetUtils.showPrompt("\u540c\u6b65\u5931\u8d25", NetUtils.TOAST_SHOW);
							TimeBomb.getInstance().cancel();
							break;
						default:
							NetUtils.showPrompt("\u540c\u6b65\u5931\u8d25", NetUtils.TOAST_SHOW);
							TimeBomb.getInstance().cancel();
							break;
						}
						break;
					default:
						NetUtils.showPrompt("\u540c\u6b65\u5931\u8d25", NetUtils.TOAST_SHOW);
						TimeBomb.getInstance().cancel();
						break;
					}
				}
			}, 2);
			try {
				// Sends the user's equipment number with time, type and days; switch is fixed to
				// "1", matching the switch set on the local record.
				hat.sendRequest(Constants.SAVEBRACELETREMIND, HttpDataConnet.POST_HTTPCONNET_TYPE, new String[] {
						"equipmentNumber", "time", "type", "days", "switch" },
						new Object[] {
								ConfigurationVariable.getLoginUserInfo(true)
										.getEquipmentNumber(), time, type,
								days, "1" }, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 修改提醒
	 */
	public void getUpdateRemind() {
		// Unlike getAddalert, this reads type and days from the screen's text and uses the public
		// time field, which this class never assigns, so a caller must set it first.
		HashMap<Integer, String> map = new HashMap<Integer, String>();

		String type = addAlertComp.alert_type.getText().toString();
		map.put(0, "\u5403\u996d");
		map.put(1, "\u5403\u836f");
		map.put(2, "\u8fd0\u52a8");
		map.put(3, "\u7761\u89c9");
		map.put(4, "\u6e05\u9192");
		map.put(5, "\u5176\u4ed6");
		// Keeps the key whose label equals the trimmed type text; if none matches, numtype keeps
		// its earlier value, which is 0 before any match.
		for (Integer key : map.keySet()) {
			System.out.println("key= " + key + " and value= " + map.get(key));
			if (map.get(key).equals(type.trim())) {
				numtype = key;
			}
		}
		String days = addAlertComp.repeat_text.getText().toString();

		// Reuses the same map: keys 1 to 5 are overwritten with day labels and keys 6 and 7 are
		// added, while key 0 keeps the first type label.
		map.put(7, "\u5468\u65e5");
		map.put(1, "\u5468\u4e00");
		map.put(2, "\u5468\u4e8c");
		map.put(3, "\u5468\u4e09");
		map.put(4, "\u5468\u56db");
		map.put(5, "\u5468\u4e94");
		map.put(6, "\u5468\u516d");
		// Splits on the spaces of the repeat page's text or the "\r" of the list's (its 周天 read as
		// 周日); each word equal to a day label adds its number, so the order follows the text, e.g.
		// "1,3,7,".
		String[] array = days.replace("\u5468\u5929", "\u5468\u65e5").split("[ \r]");
		StringBuffer sbf = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			for (Integer key : map.keySet()) {
				System.out.println("key= " + key + " and value= " +
						map.get(key));
				if (map.get(key).equals(array[i].trim())) {
					sbf.append(key + ",");
				}
			}
		}
		// Drops the trailing comma. At least one word must match a day label; otherwise sbf is
		// empty and substring(0, -1) throws.
		numdays = sbf.substring(0, sbf.length() - 1);
		/**
		 * 判断添加列表中是否存在
		 */

		ProgressDialogUtil.startLoad(activity, "\u8fde\u63a5\u4e2d...");
		final BlueDB db = BlueDB.getInstance(activity);
		final BraceletMatterRemind dtr = new BraceletMatterRemind();
		dtr.setTime(time);
		dtr.setType(numtype);
		dtr.setDays(numdays);
		dtr.setSwtch(1);
		dtr.setUserId(ConfigurationVariable.getLoginUserInfo(true).getUserId());
		List<Object> list = db.QueryRemind("blue_matter_remind", dtr);
		if (list.size() > 0) {
			NetUtils.showPrompt("\u8be5\u63d0\u9192\u5df2\u5b58\u5728\uff01", NetUtils.TOAST_SHOW);
			ProgressDialogUtil.stopLoad();
			TimeBomb.getInstance().cancel();
			return;
		} else {
			har = new HttpAddRemind(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					HttpAddRemind had = (HttpAddRemind) msg.obj;
					ProgressDialogUtil.stopLoad();
					switch (had.isDataExist()) {
					case 0:
						switch (had.isResult()) {
						// A result of -2 shows its own connection prompt; 1 and any other code
						// fall back to the generic failure prompt.
						case -2:
							TimeBomb.getInstance().cancel();
							NetUtils.showPrompt("\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25...", NetUtils.TOAST_SHOW);
							break;
						case 0:
							int[] repeat = new int[7];
							// The same conversion from day numbers to mask as in getAddalert, here
							// reading numdays, so "1,3,7" again yields "01000101".
							String[] day = numdays.split(",");
							for (int i = 1; i <= repeat.length; i++) {
								for (int j = 0; j < day.length; j++) {
									if (day[j].equals(i + "")) {
										repeat[i - 1] = 1;
										break;
									} else {
										repeat[i - 1] = 0;
									}

								}
							}
							final StringBuffer sbf = new StringBuffer();
							sbf.append("0");
							for (int i = repeat.length - 1; i >= 0; i--) {
								sbf.append(repeat[i]);
							}
							// Unlike the add path, this path writes nothing to the local table;
							// only the Bluetooth service receives the edited reminder.
							WKXApplication
									.getInstance()
									.mBluetoothLeService
									.addAReminder(dtr.getType(), hour, mimute,
											sbf.toString());
							Intent intent = new Intent(activity, AlertActivity.class);
							intent.putExtra("types", types);
							activity.setResult(1, intent);
							activity.finish();
							TimeBomb.getInstance().cancel();
							NetUtils.showPrompt("\u5df2\u540c\u6b65", NetUtils.TOAST_SHOW);
							break;
						case 1:
							TimeBomb.getInstance().cancel();
							NetUtils.showPrompt("\u540c\u6b65\u5931\u8d25", NetUtils.TOAST_SHOW);
							break;
						default:
							TimeBomb.getInstance().cancel();
							NetUtils.showPrompt("\u540c\u6b65\u5931\u8d25", NetUtils.TOAST_SHOW);
							break;
						}
						break;
					default:
						TimeBomb.getInstance().cancel();
						NetUtils.showPrompt("\u540c\u6b65\u5931\u8d25", NetUtils.TOAST_SHOW);
						break;
					}
				}
			}, 2);
			try {
				// Needs remind from init, since its id and switch value are sent.
				har.sendRequest(Constants.UPDATEBRACELETREMIND, HttpDataConnet.POST_HTTPCONNET_TYPE, new String[] {
						"remindId", "equipmentNumber", "time", "type", "days",
						"switch" },
						new Object[] { remind.getId(),
								ConfigurationVariable.getLoginUserInfo(true)
										.getEquipmentNumber(), time, numtype,
								numdays,
								remind.getSw() },
						null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 同步
	 * 
	 * @param handler
	 */
	public void Synchro(Handler handler) {
		// 是否连接可开始同步
		if (BluetoothLeService.isConnected) {
			// 蓝牙服务是否可用
			if (WKXApplication.getInstance().mBluetoothLeService != null) {
				// Runs only when connected and the Bluetooth service exists; connected without a
				// service does nothing. BUNDLING_DEVICE goes to the caller's handler.
				TimeBomb.getInstance().StartTimer(15, "\u6ca1\u6709\u53ef\u540c\u6b65\u7684\u6570\u636e\uff01");
				ProgressDialogUtil.startLoad(activity, "\u540c\u6b65\u4e2d....");
				ProgressDialogUtil.openCancelable(true);
				handler.sendEmptyMessage(Constants.BUNDLING_DEVICE);
			}
		} else {
			// When not connected, the user gets only a prompt if no equipment number is bound;
			// otherwise the sync service is asked to connect.
			if (Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true)
					.getEquipmentNumber()))
				NetUtils.showPrompt("\u8bf7\u5148\u7ed1\u5b9a\u8bbe\u5907!", NetUtils.TOAST_SHOW);
			else
				synchService.connect();
		}
	}

	/**
	 * Each request object exists only after its save path passed the duplicate check, which is why
	 * both are null-checked before cancelling.
	 */
	public void onExit() {
		if (har != null)
			har.httpCancelRequests(true);
		if (hat != null)
			hat.httpCancelRequests(true);
	}
}
