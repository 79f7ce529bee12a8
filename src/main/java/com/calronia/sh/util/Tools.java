/*
 * Static helpers for screens: a per-second countdown on a verification-code button, a lookup of
 * the current activity as a context, an MD5 signature as uppercase hex, and formatting of
 * distance, calories, durations and day offsets. The countdown keeps its button, label, count,
 * timer and handler in static fields, so only one countdown runs at a time and stopVerfy acts on
 * whichever one started last.
 */
package com.calronia.sh.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.lyn.wkxannotationlib.app.LynActivityManager;
import com.calronia.sh.R;
import com.calronia.sh.base.BaseActivity;
import com.calronia.sh.base.BaseFragmentActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**工具类
 * @ClassName: Tools
 */
public class Tools {
	private static Button verifyButton=null;
	private static String verifyContent="向我发送验证码";
	private static int verifyCount;
	/**
	 * 设定结束计时按钮[向我发送验证码] 倒计时秒数
	 * 
	 * @param seconds
	 * @param button
	 */
	public static void startVerifyCountdown(final int seconds,final Button button,final String content) {
		verifyButton = button;
		verifyContent = content;
		verifyCount = seconds;
		// The tag "false" marks the button as counting down; it returns to "true" when the count
		// ends or stopVerfy runs.
		button.setTag("false");
		button.setBackgroundResource(R.color.logingray);
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The no-argument Handler binds to the calling thread's Looper, so this method must run on
		// a thread that has one; the timer thread only posts messages, and every button change
		// happens here.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The count is saved before the decrement, so with 60 seconds the first tick saves
				// 60 and shows 59.
				ConfigurationVariable.saveVerificationCode(verifyCount);
				verifyCount--;
				if (verifyCount > 0) {
					button.setText("重获("+String.valueOf(verifyCount)+"秒)");
				}else if(verifyCount==0){
					button.setTag("true");
					button.setText(content);
					button.setBackgroundResource(R.color.TitleColorOrange);
				} else {
					// The timer is cancelled only one tick after the count reaches zero, when the
					// count turns negative.
					timer.cancel();
				}
			};
		};
		// First tick runs immediately, so 60 seconds show 59 at once; ticks continue every second.
		timer.schedule(new TimerTask() {
			public void run() {
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
		}, 0, 1000);
	}
	static Handler handler=null;
	static Timer timer=null;
	
	public static void stopVerfy(){
		if(verifyButton!=null){
			// Setting the count to zero makes the next tick decrement it to -1, which cancels the
			// running timer.
			verifyCount=0;
			verifyButton.setTag("true");
			verifyButton.setText(verifyContent);
			verifyButton.setBackgroundResource(R.color.TitleColorOrange);
		}
	}
	
	
	 public static Context getUiContext()
		  {
		    // Returns null when there is no current activity or when it extends neither base
		    // class.
		    Context context = null;
		    if (LynActivityManager.getScreenManager().currentActivity() != null) {
		      if ((LynActivityManager.getScreenManager().currentActivity() instanceof BaseActivity)) {
		        BaseActivity activity = (BaseActivity)LynActivityManager.getScreenManager().currentActivity();
		        context = activity;
		      } else if ((LynActivityManager.getScreenManager().currentActivity() instanceof BaseFragmentActivity)) {
		        BaseFragmentActivity activity = (BaseFragmentActivity)LynActivityManager.getScreenManager().currentActivity();
		        context = activity;
		      }
		    }
		    return context;
		  }
	 
	 
	 
	 /**
	 * 获取消息摘要
	 * @param content
	 * @param time
	 * @return
	 */
	public static String digest(String content,long time){
		String sSign = "";
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(content);
			// The signed text is the content, nine zeros, the time and nine zeros again; if MD5 is
			// unavailable, an empty string is returned.
			sb.append("000000000");
			sb.append(time);
			sb.append("000000000");
		    MessageDigest md = MessageDigest.getInstance("MD5");
		    md.reset();
		    md.update(sb.toString().getBytes());
		    byte[] digest = md.digest();
		    sSign = byte2hex(digest);
		} catch (NoSuchAlgorithmException e) {
		    e.printStackTrace();
		}
		return sSign;
	    
	}
	
	public static String byte2hex(byte[] b) {
	    String hs = "";
	    String stmp = "";

	    for (int n = 0; n < b.length; n++) {
	      // Masking with 0xFF keeps negative bytes positive, and single digits get a leading zero,
	      // so byte 10 becomes "0A" and an MD5 digest gives 32 characters.
	      stmp = (Integer.toHexString(b[n] & 0xFF));
	      if (stmp.length() == 1)
	        hs = hs + "0" + stmp;
	      else {
	        hs = hs + stmp;
	      }
	    }

	    return hs.toUpperCase();
	  }
	
	/***
	 * 
	 * @Title: convertKilometre 
	 * @Description: 公里转换
	 * @param @param distance
	 * @param @return
	 * @return String
	 */
	public static String convertKilometre(float distance){
		// Takes kilometres (DataParser.getDistance) and rounds them to two decimals, e.g. 1.234 gives 1.23.
		float kelometre = (float) (Math.round((distance*100f))/100d);
		return String.valueOf(kelometre);
	}
	
	/***
	 * 
	 * @Title: convertCal 
	 * @Description: 距离都大于100米时，保留两位有效数字kcal。小于100米时，显示kcal
	 * @param @param cal
	 * @param @return
	 * @return String
	 */
	public static String convertCal(Float cal){
		// Below 100 the value is only divided by 1000, e.g. 50 gives 0.05; from 100 up it is
		// rounded to two decimals, e.g. 1234 gives 123.4, which rounds to 123 and then becomes
		// 1.23. A null argument throws on unboxing.
		float kilocalories = cal/1000f;
		if(cal>=100){
			kilocalories = Math.round((cal/10f))/100f;
		}
		return String.valueOf(kilocalories);
	}
	
	/**
	 * 设置蓝牙开启
	 */
	public static void openBlueTooth(){
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(!bluetoothAdapter.isEnabled()){
			bluetoothAdapter.enable();//打开蓝牙
		}
	}
	
	/**
	 * 根据几天后返回测试小时
	 * @Title: dateFromWeekDay 
	 * @param @param startTime
	 * @param @param week
	 * @param @return
	 * @return String
	 */
	public static String dateFromWeekDay(String startTime,String week){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String time="";
		// Day "1" returns the start text unchanged, even if it cannot be parsed; day "3" adds two
		// days to the parsed date.
		if(week.equals("1")){
			return startTime;
		}else{
			try {
				cal.setTime(sdf.parse(startTime));
			} catch (ParseException e) {
				// On a parse failure the calendar keeps the current time, so the offset is added
				// to today.
				e.printStackTrace();
			}
			cal.add(Calendar.DAY_OF_MONTH, Integer.valueOf(week)-1);  
			time = sdf.format(cal.getTime());
			return time;
		}
	}
	
	/**
	 * 
	 * @param seconds 秒数
	 * @return 小时,分钟
	 * @Description: 用于转换时分数据，
	 */
	public static int[] convertTime(int seconds){
		int[] time = new int[2];
		// Zero seconds returns {0, 0}.
		if(seconds==0){
			return time;
		}
		float hours = seconds/60f/60f;
		// The US locale guarantees a dot for the split below, and rounding to two decimals can
		// carry into the hours, e.g. 3599 s gives "1.00", so 1 h 0 min.
		DecimalFormat df=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)); 
		String ff =df.format(hours);
		String h = ff.substring(0, ff.indexOf("."));
		String min = ff.substring(ff.indexOf(".")+1, ff.length());
		time[0]=Integer.parseInt(h);
		// The two decimals are hundredths of an hour, rounded to minutes, e.g. 5400 s gives "1.50",
		// which becomes 1 h 30 min.
		time[1]=Math.round(Integer.parseInt(min)*60/100f);
		return time;
	}

}
