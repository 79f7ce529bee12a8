/*
 * Drives a chart screen that shows step, distance or calorie totals per day, week or month. Each
 * view change follows one path: a showDataBy* method reads the local BlueDB and fills a fixed-size
 * float array with a dataBy* parser. It then swaps a new chart view into chartComp.frameLayout,
 * shows the total and target percentage through initData, and requests server data through
 * getServiceData. updateChartFromServer applies the reply only while that same chart is still
 * shown. The fields type, dayWeekMonth, cuDate, weekDate and monthDate are the state shared by
 * init, the radio listener, backward and forward; init must run first and onExit ends use of the
 * instance.
 */
package com.calronia.sh.service.chartServer;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioGroup;

import com.lyn.wkxannotationlib.utils.data.DateTime;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.R;
import com.calronia.sh.component.chartComponent.ChartComponent;
import com.calronia.sh.db.BlueDB;
import com.calronia.sh.db.TargetSetting;
import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.http.blueHttp.QueryServiceCalHttp;
import com.calronia.sh.http.blueHttp.QueryServiceDistanceHttp;
import com.calronia.sh.http.blueHttp.QueryServiceStepHttp;
import com.calronia.sh.util.ConfigurationVariable;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.NetUtils;
import com.calronia.sh.util.Tools;
import com.calronia.sh.view.chartview.DayChart;
import com.calronia.sh.view.chartview.MonthChart;
import com.calronia.sh.view.chartview.WeekChart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChartService {
	
	/**
	 * Filled by the injection library. init dereferences it at once, so it must be set before
	 * init. onExit sets it to null, and updateChartFromServer treats null as the signal to drop
	 * late replies.
	 */
	@Injection 
	ChartComponent chartComp;
	
	/**
	 * Selected day for the day view in yyyy-MM-dd form, without the today suffix. After backward
	 * it ends with a trailing space because of that method's format pattern.
	 */
	public String cuDate = "";
	
	/**
	 * Any date inside the week on display. showWeek and convertWeekByDate turn it into
	 * Monday-to-Sunday bounds, and backward and forward move it in seven-day steps.
	 */
	public Date weekDate = new Date();
	
	/**
	 * Any date inside the month on display. showMonth derives the month's first day, last day and
	 * day count from it.
	 */
	public Date monthDate = new Date();
	
	/**
	 * Display mode: 1 for day, 2 for week, 3 for month. It is read when a request is built and
	 * again when the server reply is cast to a chart type, so it must be set before any
	 * showDataBy* call.
	 */
	public int dayWeekMonth = 1;
	
	/**
	 * Today's date, captured when the object is built. forward uses it as the upper bound for day
	 * and week stepping.
	 */
	public String dateString = DateTime.getInstance().formatDate(new Date(), "yyyy-MM-dd");
	
	/**
	 * Current month in yyyy年MM月 form, captured when the object is built. forward never moves
	 * monthDate past it.
	 */
	public String cruMonthDate = DateTime.getInstance().formatDate(new Date(), "yyyy年MM月");
	
	public Activity activity;
	
	/**
	 * Data kind: 1 steps, 2 distance, 3 calories. It picks the database column, the server
	 * endpoint and the labels in initData.
	 */
	public int type;
	
	/**
	 * A date of up to ten characters is taken as plain yyyy-MM-dd and shown as given. A longer
	 * string is taken to carry a three-character suffix: the label shows today's date with the
	 * today suffix, and cuDate becomes the passed string minus its last three characters. Types 1
	 * to 3 all start in the day view; any other type draws nothing.
	 */
	public void init(Activity mActivity, int mType, String date) {
		this.activity = mActivity;
		chartComp.radioGroup.setOnCheckedChangeListener(new checkedListener());
		type = mType;
		cuDate = date;
		if(date.length() <= 10) {
			chartComp.date.setText(date);
		} else {
			chartComp.date.setText(dateString + " 今天");
			cuDate = date.substring(0, date.length() - 3);
		}
		// All three cases make the same call, because type is passed through and selects the
		// column inside showDataByDay.
		switch(mType) {
			case 1:
				showDataByDay(cuDate, mType);
				break;
			case 2:
				showDataByDay(cuDate, mType);
				break;
			case 3:
				showDataByDay(cuDate, mType);
				break;
		}
	}
	
	/**
	 * 从数据库得到天数据
	 * @param c
	 * @return
	 */
	public float[] dataByDay(Cursor c) {
		// Column 0 holds an hour number as text and column 1 the value. For each hour 0 to 23 the
		// rows are scanned, and the first row with that hour fills the slot. A duplicate hour
		// therefore keeps its first value, and hours outside 0 to 23 are dropped. Example: rows
		// (7, 120) and (8, 300) give slot 7 = 120, slot 8 = 300 and zeros elsewhere. A non-numeric
		// hour throws NumberFormatException.
		float[] data = new float[24];
		// moveToFirst is false for an empty cursor, which yields 24 zeros. The cursor stays open
		// here, and the caller closes it.
		if(c.moveToFirst()) {
			for (int i = 0; i < data.length; i++) {
				for(int j = 0;j < c.getCount();j++) {
					c.moveToPosition(j);
					int num = Integer.valueOf(c.getString(0));
					if(num == i) {
						data[i] = c.getFloat(1);
						break;
					}
				}
			}
		} else {
			for (int i = 0; i < data.length; i++) {
				data[i] = 0f;
			}
		}
		return data;
	}
	
	/**
	 * 从服务器得到的天数据
	 * @param list
	 * @return
	 */
	public float[] dataByDay(List<String[]> list) {
		// Server form of the cursor version. Each entry is {hour, value} as strings and is matched
		// the same way, so the first entry for an hour wins. An empty list gives 24 zeros, and an
		// unparsable entry throws NumberFormatException.
		float[] data = new float[24];
		if(list.size() > 0) {
			for (int i = 0; i < data.length; i++) {
				for(int j = 0;j < list.size();j++) {
					int num = Integer.valueOf(list.get(j)[0]);
					if(num == i) {
						data[i] = Float.valueOf(list.get(j)[1]);
						break;
					}
				}
			}
		} else {
			for (int i = 0; i < data.length; i++) {
				data[i] = 0;
			}
		}
		return data;
	}
	
	/**
	 * 从数据库数据集合中得到周数据
	 * @param c
	 * @return
	 */
	public float[] dataByWeek(Cursor c) {
		// Column 0 is a weekday number and column 1 the value. Numbers 1 to 6 go to slots 0 to 5,
		// and number 0 goes to the last slot, matching the Monday-first range from
		// convertWeekByDate. Example: rows (1, 500) and (0, 200) give slot 0 = 500 and slot 6 =
		// 200. A row numbered 7 also lands in slot 6.
		float[] data = new float[7];
		if(c.moveToFirst()) {
			for(int i = 1;i <= data.length;i++) {
				for(int j = 0;j<c.getCount();j++) {
					c.moveToPosition(j);
					int date = Integer.valueOf(c.getString(0));
					// Unlike the other match, this one does not break. A 0 row is written again on
					// each outer pass until that pass's own match stops the scan.
					if(date == 0) {
						data[6] = c.getFloat(1);
					} else if(date == i) {
						data[i-1] = c.getFloat(1);
						break;
					}
				}
			}
		} else {
			for(int i = 0;i < data.length;i++) {
				data[i] = 0f;
			}
		}
		return data;
	}
	
	/**
	 * 从服务器得到的数据中得到周数据
	 * @param list
	 * @return
	 */
	public float[] dataByWeek(List<String[]> list) {
		// Same slot rules as the cursor version, reading {weekday, value} string pairs. An empty
		// list gives seven zeros.
		float[] data = new float[7];
		if(list.size() > 0) {
			for(int i = 1;i <= data.length;i++) {
				for(int j = 0;j < list.size();j++) {
					int date = Integer.valueOf(list.get(j)[0]);
					if(date == 0) {
						data[6] = Float.valueOf(list.get(j)[1]);
					} else if(date == i) {
						data[i-1] = Float.valueOf(list.get(j)[1]);
						break;
					}
				}
			}
		} else {
			for(int i = 0;i < data.length;i++) {
				data[i] = 0f;
			}
		}
		return data;
	}
	
	/**
	 * 从数据库数据集合中得到月数据
	 * @param c
	 * @param size
	 * @return
	 */
	public float[] dataByMonth(Cursor c, int size) {
		// size is the month's day count from showMonth. Day-of-month i from column 0 goes to slot
		// i - 1, and days above size are dropped. Example: size 30 with rows (1, 800) and (31, 50)
		// gives slot 0 = 800 and ignores the 31.
		float[] data = new float[size];
		if(c.moveToFirst()) {
			for (int i = 1; i <= data.length; i++) {
				for(int j = 0;j<c.getCount();j++) {
					c.moveToPosition(j);
					int date = Integer.valueOf(c.getString(0));
					if(date == i) {
						data[i-1] = c.getFloat(1);
						break;
					}
				}
			}
		} else {
			for (int i = 0; i < data.length; i++) {
				data[i] = 0f;
			}
		}
		return data;
	}
	
	/**
	 * 从服务器得到的数据中得到月数据
	 * @param list
	 * @param size
	 * @return
	 */
	public float[] dataByMonth(List<String[]> list, int size) {
		// Same rules as the cursor version over {day, value} string pairs. The caller passes the
		// day count of monthDate's month.
		float[] data = new float[size];
		if(list.size() > 0) {
			for (int i = 1; i <= data.length; i++) {
				for(int j = 0;j < list.size();j++) {
					int date = Integer.valueOf(list.get(j)[0]);
					if(date == i) {
						data[i-1] = Float.valueOf(list.get(j)[1]);
						break;
					}
				}
			}
		} else {
			for (int i = 0; i < data.length; i++) {
				data[i] = 0f;
			}
		}
		return data;
	}
	
	/**
	 * Switches the display mode from the three buttons. The chosen button's text turns orange and
	 * the other two turn white, the date label is rebuilt for the mode, and the matching
	 * showDataBy* call redraws the chart.
	 */
	class checkedListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(group == chartComp.radioGroup) {
				if (checkedId == R.id.button_left) {
					// dayWeekMonth is set before the redraw because showDataByDay passes it on to
					// getServiceData.
					dayWeekMonth = 1;
					chartComp.left.setTextColor(activity.getResources().getColor(
							R.color.TitleColorOrange));
					chartComp.middle.setTextColor(activity.getResources().getColor(
							android.R.color.white));
					chartComp.right.setTextColor(activity.getResources().getColor(
							android.R.color.white));
					// The today suffix is added only when cuDate equals today's date exactly, so a
					// value that still carries a trailing space is shown without it.
					chartComp.date.setText(cuDate.equals(DateTime.getInstance()
							.formatDate(new Date(), "yyyy-MM-dd")) ? cuDate + " 今天"
							: cuDate);
					showDataByDay(cuDate, type);
				} else if (checkedId == R.id.button_middle) {
					dayWeekMonth = 2;
					chartComp.middle.setTextColor(activity.getResources().getColor(
							R.color.TitleColorOrange));
					chartComp.left.setTextColor(activity.getResources().getColor(
							android.R.color.white));
					chartComp.right.setTextColor(activity.getResources().getColor(
							android.R.color.white));
					// The label uses showWeek's year-month-day text, while the query needs
					// convertWeekByDate's yyyy-MM-dd bounds for the same week.
					String dateInterval[] = showWeek(weekDate);
					chartComp.date.setText(dateInterval[0] + "-"
							+ dateInterval[1]);
					dateInterval = convertWeekByDate(weekDate);
					showDataByWeek(dateInterval[0], dateInterval[1], type);
				} else if (checkedId == R.id.button_right) {
					dayWeekMonth = 3;
					chartComp.right.setTextColor(activity.getResources().getColor(
							R.color.TitleColorOrange));
					chartComp.left.setTextColor(activity.getResources().getColor(
							android.R.color.white));
					chartComp.middle.setTextColor(activity.getResources().getColor(
							android.R.color.white));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
					String date = sdf.format(monthDate);
					chartComp.date.setText(date);
					// showMonth returns {first day, last day, day count}. The count sizes both the
					// chart and the array.
					String[] month = showMonth(monthDate);
					showDataByMonth(month[0], month[1],
							type, Integer.valueOf(month[2]));
				}
			}
		}
	}
	
	/**
	 * 显示天数据
	 * @param date
	 * @param type
	 */
	public void showDataByDay(String date, int type) {
		// Each case queries one column (step, distance or cal), builds a new DayChart and replaces
		// whatever the frame held. Removing the old views before adding the new one makes the new
		// chart child 0, which is what updateChartFromServer compares against to accept a reply.
		// Local data is drawn and totalled first and the server request goes out last, so stored
		// values stay on screen while the reply is pending.
		BlueDB bdb = BlueDB.getInstance(activity);
		switch (type) {
			case 1:
				try {
					Cursor c = bdb.queryByDay(date, "step");
					float[] data = dataByDay(c);
					DayChart dayChart = new DayChart(activity, type);
					chartComp.frameLayout.removeAllViews();//刷新布局
					chartComp.frameLayout.addView(dayChart);
					dayChart.updateData(data);
					//关闭cursor和数据库
					c.close(); 
					// initData fetches BlueDB again for its own target lookup after this close.
					bdb.close();
					initData(data, type);//显示数值
					//从服务器得到数据
					getServiceData(date, 1, dayWeekMonth, dayChart);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					Cursor c = bdb.queryByDay(date, "distance");
					float[] data = dataByDay(c);
					DayChart dayChart = new DayChart(activity, type);
					chartComp.frameLayout.removeAllViews();//刷新布局
					chartComp.frameLayout.addView(dayChart);
					dayChart.updateData(data);
					//关闭cursor和数据库
					c.close();
					bdb.close();
					initData(data, type);//显示数值
					//从服务器得到数据
					getServiceData(date, 2, dayWeekMonth, dayChart);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					Cursor c = bdb.queryByDay(date, "cal");
					float[] data = dataByDay(c);
					DayChart dayChart = new DayChart(activity, type);
					chartComp.frameLayout.removeAllViews();//刷新布局
					chartComp.frameLayout.addView(dayChart);
					dayChart.updateData(data);
					//关闭cursor和数据库
					c.close(); 
					bdb.close();
					initData(data, type);//显示数值
					//从服务器得到数据
					getServiceData(date, 3, dayWeekMonth, dayChart);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
		}
	}
	
	/**
	 * 从服务器得到的数据
	 * @param date 日期
	 * @param type 数据类型。即是步数或里程或卡路里
	 * @param dayWeekMonth 显示类型。1/天，2/周，3/月
	 * @param chart 图表
	 */
	private void getServiceData(String date, int type, final int dayWeekMonth, final Object chart) {
		// The handler captures this call's dayWeekMonth and chart. A late reply for a chart no
		// longer shown is dropped by updateChartFromServer.
		switch(type) {
			// type picks the request class and endpoint: 1 steps, 2 distance, 3 calories. Each
			// handler is built on the calling thread, so this method must run on a thread with a
			// Looper, such as the UI thread, and replies are applied on that thread.
			case 1:
				QueryServiceStepHttp qssh = new QueryServiceStepHttp(new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						QueryServiceStepHttp http = (QueryServiceStepHttp) msg.obj;
						// Only a reply with isDataExist() of 0, code "0" and a non-empty list
						// reaches the chart. Any other reply leaves the local data on screen.
						switch(http.isDataExist()) {
							case 0:
								if("0".equals(http.getCode())) {
									List<String[]> list = http.getList();
									if(list.size() > 0) {
										updateChartFromServer(list, dayWeekMonth, 1, chart);
									}
								}
								break;
						}
					}
				}, 2);
				String[] paramValue = new String[2];
				// The request's type value is the mode minus one: day "0", week "1", month "2". A
				// mode outside 1 to 3 leaves it null.
				switch(dayWeekMonth) {
					case 1:   
						paramValue[1] = "0";
						break;
					case 2:
						paramValue[1] = "1";
						break;
					case 3:
						paramValue[1] = "2";
						break;
				}
				// In the week and month views this is the first day of the range, not the selected
				// day.
				paramValue[0] = date;
				// A send failure is only logged, and the chart keeps its local data.
				try {
					qssh.sendRequest(Constants.QUERYSTEPNUMBER, HttpDataConnet.POST_HTTPCONNET_TYPE, new String[] {
						"dateTime", "type"	
					}, paramValue, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				QueryServiceDistanceHttp qsdh = new QueryServiceDistanceHttp(new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						QueryServiceDistanceHttp http = (QueryServiceDistanceHttp) msg.obj;
						switch(http.isDataExist()) {
							case 0:
								if("0".equals(http.getCode())) {
									List<String[]> list = http.getList();
									if(list.size() > 0) {
										updateChartFromServer(list, dayWeekMonth, 2, chart);
									}
								}
								break;
						}
					}
				}, 2);
				String[] paramValue2 = new String[2];
				// Same mode-to-value mapping as the step request.
				switch(dayWeekMonth) {
					case 1:   
						paramValue2[1] = "0";
						break;
					case 2:
						paramValue2[1] = "1";
						break;
					case 3:
						paramValue2[1] = "2";
						break;
				}
				paramValue2[0] = date;
				try {
					qsdh.sendRequest(Constants.QUERYDISTANCE, HttpDataConnet.POST_HTTPCONNET_TYPE, new String[] {
						"dateTime", "type"	
					}, paramValue2, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				QueryServiceCalHttp qsch = new QueryServiceCalHttp(new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						QueryServiceCalHttp http = (QueryServiceCalHttp) msg.obj;
						switch(http.isDataExist()) {
							case 0:
								if("0".equals(http.getCode())) {
									List<String[]> list = http.getList();
									if(list.size() > 0) {
										updateChartFromServer(list, dayWeekMonth, 3, chart);
									}
								}
								break;
						}
					}
				}, 2);
				String[] paramValue3 = new String[2];
				// Same mode-to-value mapping as the step request.
				switch(dayWeekMonth) {
					case 1:   
						paramValue3[1] = "0";
						break;
					case 2:
						paramValue3[1] = "1";
						break;
					case 3:
						paramValue3[1] = "2";
						break;
				}
				paramValue3[0] = date;
				try {
					qsch.sendRequest(Constants.QUERYCALORIE, HttpDataConnet.POST_HTTPCONNET_TYPE, new String[] {
						"dateTime", "type"	
					}, paramValue3, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}
	
	/**
	 * 从服务器得到数据后更新图表
	 * @param list
	 * @param chart
	 */
	public void updateChartFromServer(List<String[]> list, int dayWeekMonth, int type, Object chart) {
		// The cast must match the mode. In mode 1 the chart is a DayChart, in mode 2 a WeekChart,
		// and in mode 3 a MonthChart, as created by the matching showDataBy* method. A reply that
		// arrives after onExit or after another chart replaced this one changes nothing.
		if(chartComp == null || chartComp.frameLayout.getChildAt(0) != chart)
			return;
		// Server data replaces the whole array, so a slot missing from the reply becomes 0 even
		// when the local database had a value. Example in the day view: a reply holding only hour
		// 9 shows zero for every other hour.
		switch(dayWeekMonth) {
			case 1:
				float[] data = dataByDay(list);
				((DayChart) chart).updateData(data);
				initData(data, type);
				break;
			case 2:
				data = dataByWeek(list);
				((WeekChart) chart).updateData(data);
				initData(data, type);
				break;
			case 3:
				// The day count is read from monthDate again. The child-0 check above guarantees
				// the month has not changed since this chart was built.
				data = dataByMonth(list, Integer.valueOf(showMonth(monthDate)[2]));
				((MonthChart) chart).updateData(data);
				initData(data, type);
				break;
		}
	}

	/**
	 * 显示周数据
	 * @param type
	 */
	public void showDataByWeek(String timeBegin, String timeEnd, int type) {
		// Same flow as showDataByDay, but with a WeekChart over the Monday-to-Sunday range.
		// timeBegin is also the date sent to the server. Any exception, including one from parsing
		// the cursor, is logged and ends this redraw.
		BlueDB bdb = BlueDB.getInstance(activity);
		switch (type) {
			case 1:
				try {
					Cursor c = bdb.queryByWeek(timeBegin, timeEnd, "step");
					float[] data = dataByWeek(c);
					WeekChart week = new WeekChart(activity, type);
					chartComp.frameLayout.removeAllViews();//刷新布局
					chartComp.frameLayout.addView(week);
					week.updateData(data);
					//关闭cursor和数据库
					c.close(); 
					bdb.close();
					initData(data, type); //显示数值
					//从服务器得到数据
					getServiceData(timeBegin, type, dayWeekMonth, week);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					Cursor c = bdb.queryByWeek(timeBegin, timeEnd, "distance");
					float[] data = dataByWeek(c);
					WeekChart week = new WeekChart(activity, type);
					chartComp.frameLayout.removeAllViews();//刷新布局
					chartComp.frameLayout.addView(week);
					week.updateData(data);
					//关闭cursor和数据库
					c.close();
					bdb.close();
					initData(data, type); //显示数值
					//从服务器得到数据
					getServiceData(timeBegin, type, dayWeekMonth, week);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					Cursor c = bdb.queryByWeek(timeBegin, timeEnd, "cal");
					float[] data = dataByWeek(c);
					WeekChart week = new WeekChart(activity, type);
					chartComp.frameLayout.removeAllViews();//刷新布局
					chartComp.frameLayout.addView(week);
					week.updateData(data);
					//关闭cursor和数据库
					c.close(); 
					bdb.close();
					initData(data, type); //显示数值
					//从服务器得到数据
					getServiceData(timeBegin, type, dayWeekMonth, week);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * 显示月数据
	 * @param type
	 */
	public void showDataByMonth(String beginDate, String monthLastDay,
			int type, int size) {
		// Same flow with a MonthChart. size is the month's day count and sets both the chart's
		// columns and the array length, and beginDate is the date sent to the server.
		BlueDB bdb = BlueDB.getInstance(activity);
		switch (type) {
			case 1:
				try {
					Cursor c = bdb.queryByMonth(beginDate, monthLastDay,
							"step");
					float data[] = dataByMonth(c, size);
					MonthChart month = new MonthChart(activity, size, type);
					chartComp.frameLayout.removeAllViews();// 刷新布局
					chartComp.frameLayout.addView(month);
					month.updateData(data);
					// 关闭cursor和数据库
					c.close();
					bdb.close();
					initData(data, type);
					//从服务器得到数据
					getServiceData(beginDate, type, dayWeekMonth, month);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					Cursor c = bdb.queryByMonth(beginDate, monthLastDay,
							"distance");
					float data[] = dataByMonth(c, size);
					MonthChart month = new MonthChart(activity, size, type);
					chartComp.frameLayout.removeAllViews();// 刷新布局
					chartComp.frameLayout.addView(month);
					month.updateData(data);
					// 关闭cursor和数据库
					c.close();
					bdb.close();
					initData(data, type);
					//从服务器得到数据
					getServiceData(beginDate, type, dayWeekMonth, month);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					Cursor c = bdb.queryByMonth(beginDate, monthLastDay,
							"cal");
					float data[] = dataByMonth(c, size);
					MonthChart month = new MonthChart(activity, size, type);
					chartComp.frameLayout.removeAllViews();// 刷新布局
					chartComp.frameLayout.addView(month);
					month.updateData(data);
					// 关闭cursor和数据库
					c.close();
					bdb.close();
					initData(data, type);
					//从服务器得到数据
					getServiceData(beginDate, type, dayWeekMonth, month);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}
	
	/**
	 * 后退
	 */
	public void backward() {
		// Steps one unit back in the current mode, then redraws through the matching showDataBy*
		// method.
		if (dayWeekMonth == 1) {
			// The day is read back from the label. A today label is the date plus a
			// three-character suffix and is cut back to ten characters. A label set by this method
			// ends with one space, which trim() ignores in the test, so it is not cut, and parse
			// ignores text after the date.
			String cru = (String) chartComp.date.getText();
			if (cru.trim().length() > 10)
				cru = cru.substring(0, cru.length() - 3);
			Calendar cal = Calendar.getInstance();
			try {
				cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(cru));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			cal.add(Calendar.DATE, -1);
			// The pattern has a trailing space, so the label and cuDate end with a space;
			// showDataByDay receives the trimmed text.
			String yesterday = new SimpleDateFormat("yyyy-MM-dd ").format(cal
					.getTime());
			chartComp.date.setText(yesterday);
			cuDate = yesterday;
			showDataByDay(yesterday.trim(), type);// 显示数据
		} else if (dayWeekMonth == 2) {
			try {
				String cruDate = DateTime.getInstance().formatDate(weekDate,
						"yyyy-MM-dd");
				// addDays returns midnight of the day seven days earlier, and the week bounds are
				// rebuilt from it.
				weekDate = addDays(cruDate, -7);
				String weekInterval[] = showWeek(weekDate);
				chartComp.date.setText(weekInterval[0] + "-"
						+ weekInterval[1]);
				weekInterval = convertWeekByDate(weekDate);
				showDataByWeek(weekInterval[0], weekInterval[1], type);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(monthDate);
			// Calendar.add on MONTH clamps the day when the target month is shorter. For example,
			// the 31st minus one month lands on the 30th of a 30-day month, so the value stays
			// inside the previous month.
			calendar.add(Calendar.MONTH, -1);
			monthDate = calendar.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
			String mm = sdf.format(monthDate);
			chartComp.date.setText(mm);
			String[] month = showMonth(monthDate);
			showDataByMonth(month[0], month[1],
					type, Integer.valueOf(month[2]));
		}
	}
	
	/**
	 * 前进
	 */
	public void forward() {
		if (dayWeekMonth == 1) {
			String cru = (String) chartComp.date.getText();
			if (cru.trim().length() > 10)
				cru = cru.substring(0, cru.length() - 3);
			// Stepping forward in the day view stops at today's date with a prompt. A today label
			// matches dateString once the suffix is cut.
			if (dateString.trim().equals(cru.trim()))
				NetUtils.showPrompt("没有更多数据啦！", NetUtils.TOAST_SHOW);
			else {
				Calendar cal = Calendar.getInstance();
				try {
					cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(cru));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				cal.add(Calendar.DATE, 1);
				String nextDay = new SimpleDateFormat("yyyy-MM-dd ")
						.format(cal.getTime());
				cuDate = nextDay.trim();
				// Landing on today restores the today suffix, so the next forward call sees
				// today's date and stops.
				if (dateString.trim().equals(nextDay.trim())) {
					chartComp.date.setText(dateString + " 今天");
					showDataByDay(dateString, type);// 显示数据
				} else {
					chartComp.date.setText(nextDay);
					showDataByDay(nextDay.trim(), type);
				}
			}
		} else if (dayWeekMonth == 2) {
			try {
				String date = DateTime.getInstance()
						.formatDate(weekDate, "yyyy-MM-dd");
				// weekDate starts as today and moves only in seven-day steps, so its date equals
				// dateString only in the starting week, where forward stops.
				if(date.trim().equals(dateString.trim()))
					return;
				weekDate = addDays(date, 7);
				String weekInterval[] = showWeek(weekDate);
				chartComp.date.setText(weekInterval[0] + "-" + weekInterval[1]);
				weekInterval = convertWeekByDate(weekDate);
				showDataByWeek(weekInterval[0], weekInterval[1], type);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			String date = DateTime.getInstance().formatDate(monthDate, "yyyy年MM月");
			// Months advance only while monthDate's month differs from the month captured at
			// construction, so forward never passes the current month.
			if(!date.trim().equals(cruMonthDate.trim())) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(monthDate);
				calendar.add(Calendar.MONTH, 1);
				monthDate = calendar.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
				String mm = sdf.format(monthDate);
				chartComp.date.setText(mm);
				String[] month = showMonth(monthDate);
				showDataByMonth(month[0], month[1], type, Integer.valueOf(month[2]));
			}
		}
	}
	
	/**
	 * 显示周日期，方法是先找到所在周的星期一，再往后推六天，就是一周了。
	 * @param time 要推算的时间
	 * @return
	 */
	public String[] showWeek(Date time) {
		// Returns {start, end} text for the label: start as year-month-day and end as month-day.
		// The arithmetic matches convertWeekByDate, which supplies the query bounds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat sdd = new SimpleDateFormat("MM月dd日");
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		int dayWeek = cal.get(Calendar.DAY_OF_WEEK);// 1表示周天
		// A Sunday is first moved back to Saturday, so it counts as the last day of the week that
		// began the previous Monday.
		if (1 == dayWeek) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		System.out.println("要计算日期为:" + sdf.format(cal.getTime())); // printDate
		cal.setFirstDayOfWeek(Calendar.MONDAY);// 设置一个星期的第一天为星期一
		// setFirstDayOfWeek does not renumber DAY_OF_WEEK, which still runs from Sunday 1 to
		// Saturday 7. Adding MONDAY minus that value lands on Monday: a Wednesday gives 2 - 4 = -2
		// days, and a Saturday gives 2 - 7 = -5. Six more days then reach Sunday.
		int day = cal.get(Calendar.DAY_OF_WEEK);// 获得当前日期是一个星期的第几天
		cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day);// 根据日历的规则，给当前日期减去星期几与一个星期第一天的差值
		String imptimeBegin = sdf.format(cal.getTime());
		cal.add(Calendar.DATE, 6);
		String imptimeEnd = sdd.format(cal.getTime());
		return new String[] { imptimeBegin, imptimeEnd };
	}
	
	/**
	 * 返回月份的第一天、最后一天和天数
	 * @param time
	 * @return
	 */
	public String[] showMonth(Date time) {
		// Returns {first day, last day, day count}, with both days in yyyy-MM-dd. The count is the
		// actual maximum for that month, so it follows month length and leap years.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		int day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);// 属于本月的最后一天日期

		System.out.println(day);
		System.out.println(cal.get(Calendar.DATE));
		// Going back DATE - 1 days reaches the 1st, and from there adding day - 1 reaches the last
		// day. Example: the 17th of a 30-day month moves back 16 days to the 1st, then forward 29
		// to the 30th, giving count "30".
		cal.add(Calendar.DATE,-(cal.get(Calendar.DATE) - 1));
		String start = sdf.format(cal.getTime());
		cal.add(Calendar.DATE, day - cal.get(Calendar.DATE));
		String end = sdf.format(cal.getTime());
		return new String[]{start,end,String.valueOf(day)};
	}
	
	/**
	 * 根据日期返回一个星期的日期
	 * @param time
	 * @return
	 */
	public String[] convertWeekByDate(Date time) {
		// Same Monday-to-Sunday arithmetic as showWeek, but both ends are in yyyy-MM-dd form for
		// the database and server queries.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		int dayWeek = cal.get(Calendar.DAY_OF_WEEK);// 1表示周天
		if (1 == dayWeek) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		System.out.println("要计算日期为:" + sdf.format(cal.getTime())); // printDate
		cal.setFirstDayOfWeek(Calendar.MONDAY);// 设置一个星期的第一天为星期一
		int day = cal.get(Calendar.DAY_OF_WEEK);// 获得当前日期是一个星期的第几天
		cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day);// 根据日历的规则，给当前日期减去星期几与一个星期第一天的差值
		String imptimeBegin = sdf.format(cal.getTime());
		cal.add(Calendar.DATE, 6);
		String imptimeEnd = sdf.format(cal.getTime());
		return new String[] { imptimeBegin, imptimeEnd };
	}
	
	/**
	 * 根据日期获得前后推移若干天的日期
	 * @param date
	 * @param day 推移的天数，负数为向前
	 * @return
	 * @throws ParseException 
	 */
	public Date addDays(String date, int day) throws ParseException {
		// Parses a yyyy-MM-dd string, shifts it by day days and parses the result again, so the
		// returned Date is local midnight of the shifted day. Negative counts move backward, and
		// Calendar handles month and year rollover. parse ignores the trailing space from the
		// second pattern. Unparsable input throws ParseException to the caller.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = sdf.parse(date);
		cal.setTime(date1);
		cal.add(Calendar.DATE, day);
		String shifted = new SimpleDateFormat("yyyy-MM-dd ")
				.format(cal.getTime());
		return sdf.parse(shifted);
	}
	
	/**
	 * 初始化数值
	 */
	public void initData(float[] data, int type) {
		// Sums every slot to get the period total. Only a total strictly between 0 and 1 is
		// rounded to two decimals: 0.456 becomes 45.6, rounds to 46 and shows as 0.46. Larger
		// totals are shown unrounded.
		float num = 0;
		for (int i = 0; i < data.length; i++) {
			num += data[i];
		}
		if(num > 0 && num < 1) {
			double count = num * 100;
			num = (float) (Math.round(count) / 100.0);
		}
		try {
			// Reads the logged-in user's target record. A ParseException thrown here is logged and
			// leaves all three labels unchanged.
			BlueDB db = BlueDB.getInstance(activity);
			List<Object> list = db.getOneRecord("target", null,
					ConfigurationVariable.getLoginUserInfo(true).getUserId());
			switch (type) {
				case 1:
					chartComp.DataType.setText("总步数");
					chartComp.value.setText(String.valueOf(num)); // 设置当前值
					// The target percentage is updated only in the day view, when a record exists
					// and its target is non-zero. Otherwise targetValue keeps its previous text.
					// Example: 4500 steps against a target of 6000 give 0.75, shown as "75%";
					// anything above the target shows "100%".
					if(dayWeekMonth == 1) {
						if (list.size() > 0) {
							TargetSetting ts = (TargetSetting) list.get(0);
							int steptarget = ts.getStep();
							if(steptarget != 0) {
								float persent = num / steptarget;
								if(persent > 1) 
									chartComp.targetValue.setText("100%");
								else 
									chartComp.targetValue.setText(String.valueOf(Math.round((persent * 100))) + "%");
							}
						}
					}
					break;
				case 2:
					chartComp.DataType.setText("总距离");
					chartComp.value.setText(String.valueOf(num)); // 设置当前值
					if(dayWeekMonth == 1) {
						if (list.size() > 0) {
							TargetSetting ts = (TargetSetting) list.get(0);
							int distanceTarget = ts.getDistance();
							if(distanceTarget != 0) {
								// The distance total is compared with the target directly, so both
								// must be in the same unit. A total above the target is capped at
								// "100%".
								double persent = (double) num / distanceTarget;
								if(persent > 1) 
									chartComp.targetValue.setText("100%");
								else 
									chartComp.targetValue.setText(String.valueOf(Math.round((persent * 100))) + "%");
							}
						}
					}
					break;
				case 3:
					chartComp.DataType.setText("总卡路里");
					chartComp.value.setText(Tools.convertCal(num)); // 设置当前值
					if(dayWeekMonth == 1) {
						if (list.size() > 0) {
							TargetSetting ts = (TargetSetting) list.get(0);
							int calTarget = ts.getCal();
							if(calTarget != 0) {
								// The calorie target is scaled by 1000 before dividing. Example: a
								// target of 2 against a total of 1500 gives 1500 / 2000 = 0.75,
								// shown as "75%".
								double persent = num / (calTarget * 1000.0);
								if(persent > 1) 
									chartComp.targetValue.setText("100%");
								else 
									chartComp.targetValue.setText(String.valueOf(Math.round((persent * 100))) + "%");
							}
						}
					}
					break;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void onExit() {
		// Nulling chartComp makes updateChartFromServer drop replies that arrive later. The date
		// fields are nulled as well, so the navigation and show methods cannot be used after this
		// call; a second call does nothing.
		if(chartComp != null) {
			chartComp = null;
			weekDate = null;
			monthDate = null;
			dateString = null;
			cruMonthDate = null;
		}
	}
}
