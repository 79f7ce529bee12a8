/*
 * Drives the sleep chart screen in three modes (day, week, month), selected by a radio group. For
 * each mode it swaps a fresh chart into the component's frame layout and fills it from the local
 * database. It updates the stage totals panel and then asks the server for the same range. The
 * server reply redraws the chart only if that chart is still the one on screen. The reshaping
 * helpers turn sparse query rows into fixed-length lists with one slot per hour, weekday or month
 * day. Navigation state lives in cuDate, weekDate and monthDate so each mode keeps its own
 * position.
 */
package com.calronia.sh.service.chartServer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RadioGroup;

import com.lyn.wkxannotationlib.utils.data.DateTime;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.R;
import com.calronia.sh.component.chartComponent.SleepComponent;
import com.calronia.sh.db.BlueDB;
import com.calronia.sh.db.TargetSetting;
import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.http.blueHttp.QueryServiceSleepHttp;
import com.calronia.sh.util.ConfigurationVariable;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.NetUtils;
import com.calronia.sh.util.Tools;
import com.calronia.sh.view.chartview.sleep.SleepDayChart;
import com.calronia.sh.view.chartview.sleep.SleepMonthChart;
import com.calronia.sh.view.chartview.sleep.SleepWeekChart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Needs init before any navigation, because context and the radio listener are set there.
 */
public class SleepChartService {

	@Injection ChartService service;
	
	@Injection SleepComponent sleepComponent;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * Last day shown in day mode, without the " 今天" suffix; restored when the user switches back
	 * to day mode.
	 */
	public String cuDate = "";
	/**
	 * Anchor date for week mode, moved seven days at a time by forward and backward.
	 */
	public Date weekDate = new Date();
	public Date monthDate = new Date();
	/**
	 * 查询服务器睡眠数据的HTTP请求对象
	 */
	private QueryServiceSleepHttp qssh;
	/**
	 * Current mode: 1 day, 2 week, anything else is treated as month (the listener sets 3).
	 */
	public int dayWeekMonth = 1;
	/**
	 * 初始化当前时间
	 */
	public String dateString = DateTime.getInstance().formatDate(new Date(), "yyyy-MM-dd");
	/**
	 * Current month label, used by forward as the upper limit in month mode.
	 */
	public String cruMonthDate = DateTime.getInstance().formatDate(new Date(), "yyyy年MM月");
	
	/**
	 * 初始化查询
	 * @param context
	 * @param date 传过来的日期，用于查看曲线图
	 */
	public void init(Context context, String date){
		this.context = context;
		sleepComponent.radioGroup.setOnCheckedChangeListener(new checkedListener());
		// A date string longer than 10 characters (longer than yyyy-MM-dd) is ignored and today is
		// shown instead.
		cuDate = date.length() <= 10 ? date : dateString;
		if(date.length() <= 10){
			sleepComponent.date.setText(date);
			showDataByDay(date);
		}else{
			sleepComponent.date.setText(dateString + " 今天");
			showDataByDay(dateString);
		}
	}
	
	/**
	 * 重构按天查询时的数据
	 * @param mlist
	 * @return
	 */
	public List<Object[]> dataByDay(List<Object[]> mlist){
		// Fills 24 hour slots, taking row[0] as the hour string; e.g. a row with "7" lands at
		// index 7, and hours with no row stay null.
		List<Object[]> list = new ArrayList<Object[]>();
		if(mlist.size() > 0){
			for(int i = 0; i < 24; i++){
				list.add(i, null);
				for(int j = 0; j < mlist.size(); j++){
					// Throws NumberFormatException if row[0] is not an integer string; hours
					// outside 0..23 never match and are dropped.
					int time = Integer.valueOf((String) mlist.get(j)[0]);
					if(time == i){
						list.remove(i);
						list.add(i, mlist.get(j));
						// Only the first row for a given hour is kept.
						break;
					}
				}
			}
		}else{
			for(int i = 0; i < 24; i++){
				list.add(null);
			}
		}
		return list;
	}
	
	/**
	 * 重构按周查询时的数据
	 * @param mlist
	 * @return
	 */
	public List<Object[]> dataByWeek(List<Object[]> mlist){
		List<Object[]> list = new ArrayList<Object[]>();
		if(mlist.size() > 0){
			// Slot i-1 takes the row whose number equals i % 7, so numbers 1..6 fill indexes 0..5
			// and 0 fills index 6; a row numbered 7 never matches.
			for(int i = 1; i <= 7; i++){
				list.add(i - 1, null);
				for(int j = 0; j < mlist.size(); j++){
					int num = Integer.valueOf((String) mlist.get(j)[0]);
					if(num == i % 7){
						list.remove(i - 1);
						list.add(i - 1, mlist.get(j));
						break;
					}
				}
			}
		}else{
			for(int i = 0; i < 7; i++){
				list.add(null);
			}
		}
		return list;
	}
	
	/**
	 * 重构月查询时的数据
	 * @param mlist
	 * @return
	 */
	public List<Object[]> dataByMonth(List<Object[]> mlist,int day){
		List<Object[]> list = new ArrayList<Object[]>();
		if(mlist.size() > 0){
			// Builds exactly day slots, slot i-1 holding the row for day number i; rows beyond day
			// are dropped, and an empty input still yields day nulls.
			for(int i = 1; i <= day; i++){
				list.add(i - 1, null);
				for(int j = 0; j < mlist.size(); j++){
					int num = Integer.valueOf((String) mlist.get(j)[0]);
					if(num == i){
						list.remove(i - 1);
						list.add(i - 1, mlist.get(j));
						break;
					}
				}
			}
		}else{
			for(int i = 0; i < day; i++){
				list.add(null);
			}
		}
		return list;
	}
	
	/**
	 * 按天显示睡眠数据
	 * @param date
	 */
	public void showDataByDay(String date){
		BlueDB db = BlueDB.getInstance(context);
		// A new chart is created on each call, and its identity is what the server reply checks
		// before drawing.
		SleepDayChart sdChart = new SleepDayChart(context);
		sleepComponent.frameLayout.removeAllViews();
		sleepComponent.frameLayout.addView(sdChart);
		List<Object[]> data = db.querySleepDetailByDay(date);
		// Totals are computed from the raw rows before reshaping; nulls would be skipped anyway.
		updateView(data);
		data = dataByDay(data);
		sdChart.updateData(data);
		// Local data is drawn first; the server reply may replace it later with type 0.
		getServiceData(sdChart, date, 0, 0);
	}
	
	/**
	 * 更新数据面板
	 * @param data
	 */
	private void updateView(List<Object[]> data) {
		BlueDB bd = BlueDB.getInstance(context);
		try {
			// The target record list is read before the loops so the percentage branch can use it.
			List<Object> list = bd.getOneRecord("target",	null,	ConfigurationVariable.getLoginUserInfo(true).getUserId());
			int timelong = 0, shenshui = 0, xianshui = 0, qingxing = 0;
			if(data != null){
				for(int i = 0;i < data.size(); i++){
					if(data.get(i) != null){
						// row[1] is summed as total duration, and row[2] as a list of {stage,
						// amount} pairs; stages 0, 1 and 2 go to the three totals and other stages
						// are ignored.
						timelong += (Integer) data.get(i)[1];
						List<int[]> sleep = (List) data.get(i)[2];
						for(int j = 0; j < sleep.size(); j++){
							switch (sleep.get(j)[0]) {
							case 0:
								shenshui += sleep.get(j)[1];
								break;
							case 1:
								xianshui += sleep.get(j)[1];
								break;
							case 2:
								qingxing += sleep.get(j)[1];
								break;
							default:
								break;
							}
						}
					}
				}
			}
				int[] time = Tools.convertTime(timelong);
				// The goal percentage is only written in day mode with a positive target, so in
				// week and month modes targetValue keeps its earlier text. Example: time {6,30}
				// gives 6.5, target 8 gives 0.8125, shown as "81%"; anything over 1 shows "100%".
				if(dayWeekMonth == 1 && list.size() > 0){
					TargetSetting ts = (TargetSetting) list.get(0);
					int sleepTarget = ts.getSleep();
					if(sleepTarget > 0){
						float persent = time[0]+ time[1] / 60.0f;
						persent = persent / sleepTarget;
						if(persent > 1){
							sleepComponent.targetValue.setText("100%");
						}else{
							sleepComponent.targetValue.setText(Math.round(100 * persent) + "%");
						}
					}
				}
			time = Tools.convertTime(shenshui);
			sleepComponent.deepTime.setText(time[0] + "");
			sleepComponent.deepMinute.setText(time[1] + "");
			time = Tools.convertTime(xianshui);
			sleepComponent.shallowTime.setText(time[0] + "");
			sleepComponent.shallowMinute.setText(time[1] + "");
			time = Tools.convertTime(qingxing);
			sleepComponent.soberTimes.setText(time[0] + "");
			sleepComponent.soberMinute.setText(time[1] + "");
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按周显示睡眠数据
	 * @param startTime
	 * @param endTime
	 */
	public void showDataByWeek(String startTime, String endTime){
		BlueDB db = BlueDB.getInstance(context);
		SleepWeekChart swChart = new SleepWeekChart(context);
		List<Object[]> data = db.querySleepDetailByWeek(startTime, endTime);
		sleepComponent.frameLayout.removeAllViews();
		sleepComponent.frameLayout.addView(swChart);
		updateView(data);
		data = dataByWeek(data);
		swChart.updateData(data);
		// The server is queried with the week start date and type 1.
		getServiceData(swChart, startTime, 1, 0);
	}
	
	/**
	 * 按月显示睡眠数据
	 * @param start
	 * @param end
	 */
	public void showDataByMonth(String start, String end, int day){
		BlueDB db = BlueDB.getInstance(context);
		SleepMonthChart smchart = new SleepMonthChart(context, day);
		List<Object[]> data = db.querySleepDetailByMonTh(start, end);
		sleepComponent.frameLayout.removeAllViews();
		sleepComponent.frameLayout.addView(smchart);
		updateView(data);
		data = dataByMonth(data, day);
		smchart.updateData(data);
		// day is passed through so the reply is reshaped to the same slot count as the local data.
		getServiceData(smchart, start, 2, day);
	}
	
	/**
	 * 向后看
	 */
	public void forward(){
		if(dayWeekMonth == 1){
			// The label may end in " 今天" (3 characters), which is cut off before parsing.
			String cru = (String) sleepComponent.date.getText();
			if(cru.trim().length() > 10){
				cru = cru.substring(0, cru.length() - 3);
			}
			// Forward stops at today in day mode.
			if(dateString.trim().equals(cru.trim())){
				NetUtils.showPrompt("没有更多数据啦！", NetUtils.TOAST_SHOW);
			}else{
				Calendar cal = Calendar.getInstance();
				try {
					cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(cru));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				cal.add(Calendar.DATE, 1);
				// The pattern has a trailing space, so the result is trimmed before it is stored
				// or queried.
				String nextDay = new SimpleDateFormat("yyyy-MM-dd ").format(cal.getTime());
				cuDate = nextDay.trim();
				if(dateString.trim().equals(nextDay.trim())){
					sleepComponent.date.setText(dateString + " 今天");
					showDataByDay(dateString);
				}else{
					sleepComponent.date.setText(nextDay);
					showDataByDay(nextDay.trim());
				}
			}
		}else if(dayWeekMonth == 2){
			try {
				String date = DateTime.getInstance().formatDate(weekDate, "yyyy-MM-dd");
				// Week mode advances only while weekDate does not format to today's date.
				if (!date.trim().equals(dateString.trim())) {
					weekDate = service.addDays(date, 7);
					String[] week = service.showWeek(weekDate);
					sleepComponent.date.setText(week[0] + "-" + week[1]);
					week = service.convertWeekByDate(weekDate);
					showDataByWeek(week[0], week[1]);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			String date = DateTime.getInstance().formatDate(monthDate, "yyyy年MM月");
			// Month mode advances only while monthDate is not the current month.
			if(!date.trim().equals(cruMonthDate.trim())){
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(monthDate);
				calendar.add(Calendar.MONTH, 1);
				monthDate = calendar.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
				String mm = sdf.format(monthDate);
				sleepComponent.date.setText(mm);
				String[] month = service.showMonth(monthDate);
				showDataByMonth(month[0], month[1], Integer.valueOf(month[2]));
			}
		}
	}
	
	/**
	 * 向前看
	 */
	public void backward(){
		// Backward has no lower limit in any mode.
		if(dayWeekMonth == 1){
			String cru = (String) sleepComponent.date.getText();
			if(cru.trim().length() > 10){
				cru = cru.substring(0, cru.length() - 3);
			}
			Calendar cal = Calendar.getInstance();
			try {
				cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(cru));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			cal.add(Calendar.DATE, -1);
			String yesterday = new SimpleDateFormat("yyyy-MM-dd ").format(cal.getTime());
			cuDate = yesterday.trim();
			sleepComponent.date.setText(yesterday);
			showDataByDay(yesterday.trim());
		}else if(dayWeekMonth == 2){
			try {
				String cruDate = DateTime.getInstance().formatDate(weekDate, "yyyy-MM-dd");
				weekDate = service.addDays(cruDate, -7);
				String[] week = service.showWeek(weekDate);
				sleepComponent.date.setText(week[0] + "-" + week[1]);
				week = service.convertWeekByDate(weekDate);
				showDataByWeek(week[0], week[1]);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(monthDate);
			calendar.add(Calendar.MONTH, -1);
			monthDate = calendar.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
			String mm = sdf.format(monthDate);
			sleepComponent.date.setText(mm);
			String[] month = service.showMonth(monthDate);
			showDataByMonth(month[0], month[1], Integer.valueOf(month[2]));
		}
	}
	
	/**
	 * 从服务器获取睡眠数据
	 * @param view 当前View
	 * @param date 当前日期
	 * @param type 按天，按周，按月
	 */
	private void  getServiceData(final Object view, String date, final int type, final int day){
		// The handler runs on the main looper, so chart and label updates happen on the UI thread.
		qssh = new QueryServiceSleepHttp(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// This local shadows the field and refers to the request that completed.
				QueryServiceSleepHttp qssh = (QueryServiceSleepHttp) msg.obj;
				// A reply that arrives after onExit or after another chart replaced view changes
				// nothing.
				if (sleepComponent == null || sleepComponent.frameLayout.getChildAt(0) != view)
					return;
				// A reply redraws only when isDataExist is 0, the code is "0" and the list is
				// non-empty; otherwise the local data stays on screen.
				switch (qssh.isDataExist()) {
				case 0:
					if(qssh.getCode().equals("0") && qssh.getSleepList().size() > 0){
						List<Object[]> data = qssh.getSleepList();
						switch (type) {
						case 0:
							data = dataByDay(data);
							((SleepDayChart)view).updateData(data);
							// Here updateView receives the reshaped list, whose null slots it
							// skips.
							updateView(data);
							break;
						case 1:
							data = dataByWeek(data);
							((SleepWeekChart)view).updateData(data);
							updateView(data);
							break;
						case 2:
							data = dataByMonth(data, day);
							((SleepMonthChart)view).updateData(data);
							updateView(data);
							break;
						default:
							break;
						}
					}
					break;
				default:
					break;
				}
			}
		}, 2);
		try {
			// Exceptions from sending are only printed; the locally drawn chart then stays as it
			// is.
			qssh.sendRequest(Constants.QUERYSLEEP,	HttpDataConnet.POST_HTTPCONNET_TYPE, new String[] {"dateTime", "type"}, new String[] {date,String.valueOf(type)}, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 类型更换监听
	 */
	class checkedListener implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(group == sleepComponent.radioGroup){
				// Each branch highlights the chosen button, whites out the other two, and then
				// redraws from that mode's saved anchor.
				if(checkedId == R.id.button_left){
					dayWeekMonth = 1;
					sleepComponent.left.setTextColor(context.getResources()	.getColor(R.color.TitleColorOrange));
					sleepComponent.middle.setTextColor(context.getResources()	.getColor(android.R.color.white));
					sleepComponent.right.setTextColor(context.getResources()	.getColor(android.R.color.white));
					// The day label is restored without the " 今天" suffix, even when cuDate is
					// today.
					sleepComponent.date.setText(cuDate);
					showDataByDay(cuDate);
				}else if(checkedId == R.id.button_middle){
					dayWeekMonth = 2;
					sleepComponent.middle.setTextColor(context.getResources()	.getColor(R.color.TitleColorOrange));
					sleepComponent.left.setTextColor(context.getResources()	.getColor(android.R.color.white));
					sleepComponent.right.setTextColor(context.getResources()	.getColor(android.R.color.white));
					String[] week = service.showWeek(weekDate);
					sleepComponent.date.setText(week[0] + "-" + week[1]);
					week = service.convertWeekByDate(weekDate);
					showDataByWeek(week[0], week[1]);
				}else if(checkedId == R.id.button_right){
					dayWeekMonth = 3;
					sleepComponent.right.setTextColor(context.getResources()	.getColor(R.color.TitleColorOrange));
					sleepComponent.left.setTextColor(context.getResources()	.getColor(android.R.color.white));
					sleepComponent.middle.setTextColor(context.getResources()	.getColor(android.R.color.white));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
					String mm = sdf.format(monthDate);
					sleepComponent.date.setText(mm);
					String[] month = service.showMonth(monthDate);
					showDataByMonth(month[0], month[1], Integer.valueOf(month[2]));
				}
			}
		}
		
	}
	
	/**
	 * 销毁对象
	 */
	public void onExit(){
		// Clearing sleepComponent makes any late server reply exit at the handler's guard.
		if(sleepComponent != null)
			sleepComponent = null;
		if(service != null)
			service = null;
	}
}
