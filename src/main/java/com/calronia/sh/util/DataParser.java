/*
 * Turns raw Bluetooth frames from the device into either log lines or app-wide broadcasts, BLE
 * follow-up commands and records. Each frame is classified by its length, byte 0 (0x6E), byte 2
 * and a final 0x8F byte. Sleep and sport detail records pile up in the static lists bs and
 * detailedData. The counters sign and lastSleepTime persist between calls, so the frame order the
 * device sends shapes the results. A null frame stops the running timer and loading dialog.
 */
package com.calronia.sh.util;

import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.selnorex.bleutils.BluetoothLeService;
import com.selnorex.bleutils.ProtocolParser;
import com.selnorex.bleutils.SportsData;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.db.BlueDB;
import com.calronia.sh.db.BlueDataSleep;
import com.calronia.sh.db.BlueDetailedData;
import com.calronia.sh.db.UserModle;
import com.calronia.sh.view.dialog.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DataParser {
	/**
	 * Read only by the 0x32 acknowledgement in pasrseData1: at 0 it requests manual mode 2 and
	 * moves to 1, at 1 it requests mode 3, and at the initial -1 nothing is sent.
	 */
	public static int sign = -1;
	/**
	 * Set from byte 3 of the 8-byte type-21 frame; nothing in this class reads it.
	 */
	public static int sleepCount = 0;

	/**
	 * Log-only variant: each recognised frame appends text to tv_log, and the only command it
	 * sends is the time sync after a device DN frame.
	 */
	public static void pasrseData(byte[] data, TextView tv_log, BluetoothLeService mBluetoothLeService) {
		if (data == null) {
			TimeBomb.getInstance().cancel();
			ProgressDialogUtil.stopLoad();
			return;
		}

		// Byte 3 carries the battery state; values other than 1 to 8, 32 and 33 append nothing.
		if (data.length == 5 && data[0] == 0x6E && data[1] == 0x01 && data[2] == 0 && data[4] == (byte) 0x8F) {
			byte battery = data[3];
			switch (battery) {
			case 1:
				tv_log.append("电池耗尽，需要尽快充电\n");
				break;
			case 2:
				tv_log.append("有一格电池\n");
				break;
			case 3:
				tv_log.append("有两格电池\n");
				break;
			case 4:
				tv_log.append("有三格电池\n");
				break;
			case 5:
				tv_log.append("有四格电池\n");
				break;
			case 6:
				tv_log.append("有五格电池\n");
				break;
			case 7:
				tv_log.append("有六格电池\n");
				break;
			case 8:
				tv_log.append("有七格电池\n");
				break;
			case 32:
				tv_log.append("电池满格。\n");
				break;
			case 33:
				tv_log.append("充电状态\n");
				break;
			default:
				break;
			}
		} else if (data.length == 6 && data[0] == 0x6E && data[1] == 0x01 && data[2] == 1 && data[5] == (byte) 0x8F) {
			tv_log.append("解析数据 收到应答 ,命令码:  0x" + String.format("%02x", data[3]) + "     结果： " + showResult(data[4])
					+ "\n");

			switch (data[3]) {
			case (byte) 0x31:
				tv_log.append("获取睡眠数据完成\n");
				break;
			case (byte) 0x0C:
				tv_log.append("设置目标10000步\n");
				break;
			case (byte) 0x0D:
				tv_log.append("设置自动删除数据模式\n");
				break;
			case (byte) 0x34:
				tv_log.append("删除7:10分的一个提醒\n");
				break;
			case (byte) 0x15:
				tv_log.append("设置12小时制，Km显示\n");
				break;
			case (byte) 0x32:
				tv_log.append("获取当日运动汇总\n");
				break;
			case (byte) 0x06:
				tv_log.append("获取运动详细数据完成\n");
				break;
			case (byte) 0x40:
				tv_log.append("设置 个人信息   男  19880214， 身高170  体重60\n");
				break;
			case (byte) 0x09:
				tv_log.append("添加一个 7:10清醒的提醒（星期一和星期三）\n");
				break;
			default:
				break;
			}
		} else if (data.length == 24 && data[0] == 0x6E && data[2] == 4 && data[23] == (byte) 0x8F) {
			tv_log.append("获取的DN号为：" + ProtocolParser.parseDeviceDN(data) + "\n");
			tv_log.append("发送同步时间命令\n");
			mBluetoothLeService.setSynTime();
		} else if (data.length == 20 && data[0] == 0x6E && data[1] == 0x01 && data[2] == 0x0F
				&& data[19] == (byte) 0x8F) {
			SportsData sData = ProtocolParser.parseSportTotalData(data);
			if (sData == null) {
				tv_log.append("获取运动汇总数据为空\n");
			} else {
				tv_log.append("获取运动汇总数据:  步数:" + sData.steps + " ,卡路里: " + sData.cal + "时间："
						+ sData.time_stamp + " \n");
			}
		} else if ((data.length == 21 && data[0] == 0x6E && data[2] == 5 && data[20] == (byte) 0x8F)
				|| (data.length == 19 && data[0] == 0x6E && data[2] == 5 && data[18] == (byte) 0x8F))
		{
			SportsData sData = ProtocolParser.parseSportDetailData(data);
			if (sData == null) {
				tv_log.append("获取运动详细数据为空\n");
			} else {
				tv_log.append("获取运动详细数据:  步数:" + sData.steps + " ,卡路里: " + sData.cal + " \n");
			}
		}
	}

	/**
	 * Codes 0, 1 and 2 map to fixed text; any other code falls through to bare hex, so code 5
	 * gives "5" and (byte) 0xFF gives "ff".
	 */
	private static String showResult(byte res) {
		String msg;
		switch (res) {
		case 0:
			msg = "成功";
			break;
		case 1:
			msg = "失败";
			break;
		case 2:
			msg = "非法命令";
			break;
		default:
			msg = String.format("%x", res);
			break;
		}
		return msg;
	}
	
	/**
	 * Filled one BlueDataSleep per 9-byte type-19 frame and emptied when a type-21 frame starts a
	 * new sleep request.
	 */
	public static List<BlueDataSleep>bs = new ArrayList<BlueDataSleep>();
	public static int detailCount =0;
	/**
	 * Appended by analysisDetailData for each parsed detail frame; nothing in this class clears
	 * it.
	 */
	public static List<BlueDetailedData>detailedData=new ArrayList<BlueDetailedData>();
	
	/**
	 * App variant of pasrseData: the same frame shapes drive broadcasts through the application
	 * context, send follow-up BLE commands, and build the sleep and detail record lists.
	 */
	public static void pasrseData1(byte[] data,BluetoothLeService mBluetoothLeService) {
		if (data == null) {
			TimeBomb.getInstance().cancel();
			ProgressDialogUtil.stopLoad();
			return;
		}
		
		if (data.length == 5 && data[0] == 0x6E && data[1] == 0x01 && data[2] == 0 && data[4] == (byte) 0x8F) {
			byte battery = data[3];
			
			// The raw battery byte is broadcast unchanged, so receivers get the same 1–8, 32 or 33
			// codes.
			Intent intent = new Intent();
			intent.putExtra("battery", battery);
			intent.setAction(Constants.UPDATE_BATTERY);
			WKXApplication.getAppContext().sendBroadcast(intent);	
			
			switch (battery) {
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
			case 5:
				break;
			case 6:
				break;
			case 7:
				break;
			case 8:
				break;
			case 32:
				break;
			case 33:
				break;
			default:
				break;
			}
		} else if (data.length == 6 && data[0] == 0x6E && data[1] == 0x01 && data[2] == 1 && data[5] == (byte) 0x8F) {
			
			switch (data[3]) {
			// 运动数据
			case (byte) 0x32:
				
				switch (sign) {
				case 0:
					sign =1;
					WKXApplication.getInstance().mBluetoothLeService.setManualMode(2);
				
					break;
				case 1:
					WKXApplication.getInstance().mBluetoothLeService.setManualMode(3);
					break;

				default:
					break;
				}
				break;
			case (byte) 0x06:
				Intent intent = new Intent();
				intent.setAction(Constants.UPDATE_DETAILEDDATA);
				WKXApplication.getAppContext().sendBroadcast(intent);
				
				break;
			// 睡眠
			case (byte) 0x31:
				
				Intent sleepintent = new Intent();
				sleepintent.setAction(Constants.UPDATE_SLEEP);
				WKXApplication.getAppContext().sendBroadcast(sleepintent);
				
				break;
			// time
			case (byte) 0x34:
				WKXApplication.getInstance().mBluetoothLeService.setSynTime();
				break;
			case (byte) 0x04:
				Log.d("testDB", "watchId");
				break;
			case (byte) 0x15:
				// The birth year is approximated as current year minus age, so an age of 30 yields
				// a year 30 below the current one.
				BlueDB db=BlueDB.getInstance(WKXApplication.getAppContext());
				UserModle user=db.getLoginUser();
				int age=user.getAge();
				int year=Calendar.getInstance().get(Calendar.YEAR);
				int birth=year-age;
				WKXApplication.getInstance().mBluetoothLeService.SynPersonData(user.getSex(), birth, 1, 1, user.getHeight(), user.getWeight());
				break;
			default:
				break;
			}
		} else if (data.length == 24 && data[0] == 0x6E && data[2] == 4 && data[23] == (byte) 0x8F) {
			String watchId = ProtocolParser.parseDeviceDN(data);
			
			Log.d("testDB", watchId);
			
			Intent intent = new Intent();
			intent.putExtra("watchId", watchId);
			intent.setAction(Constants.WATCHID);
			WKXApplication.getAppContext().sendBroadcast(intent);
		} else if (data.length == 20 && data[0] == 0x6E && data[1] == 0x01 && data[2] == 0x0F
				&& data[19] == (byte) 0x8F) {
			// An empty summary only closes the loading dialog; no UPDATE_DATA broadcast is sent.
			SportsData sData = ProtocolParser.parseSportTotalData(data);
			if (sData == null) {
				ProgressDialogUtil.stopLoad();
			} else {
				Intent intent = new Intent();
				intent.putExtra("steps", sData.steps);
				intent.putExtra("cal", sData.cal);
				intent.setAction(Constants.UPDATE_DATA);
				WKXApplication.getAppContext().sendBroadcast(intent);
			}
		} else if ((data.length == 21 && data[0] == 0x6E && data[2] == 5 && data[20] == (byte) 0x8F)
				|| (data.length == 19 && data[0] == 0x6E && data[2] == 5 && data[18] == (byte) 0x8F))
		{
			SportsData sData = ProtocolParser.parseSportDetailData(data);
			if (sData == null) {
				ProgressDialogUtil.stopLoad();
			} else {
				analysisDetailData(sData);
			}
		} else if (data.length == 8 && data[0] == 0x6E && data[2] == 18 && data[7] == (byte) 0x8F) {
			// The device first announces how many detail records follow, then the detail request
			// is issued.
			detailCount = data[3];
			mBluetoothLeService.getSportDataDetail();
		} else if (data.length == 8 && data[0] == 0x6E && data[2] == 21 && data[7] == (byte) 0x8F) {
			// 睡眠数据
			sleepCount = data[3];
			// Clearing here also makes the next record's bs.isEmpty() check true, so the first
			// record of each request gets length 0.
			bs.clear();
			mBluetoothLeService.getSleepDataDetail();
		} else if (data.length == 9 && data[0] == 0x6E && data[2] == 19 && data[8] == (byte) 0x8F) {
			// Bytes 4 to 7 hold the timestamp, least significant first.
			byte[] timeBytes = { data[4], data[5], data[6], data[7] };
			int time = byteToInt(timeBytes);
			byte type = data[3];
			// The length is measured against the previous record's time, kept in lastSleepTime across
			// calls. Types 16 and 17, and the first record of a request, have a length of 0.
			int timeLength = time - lastSleepTime;
			if (type ==16||type ==17||bs.isEmpty()){
				timeLength=0;
			}

			// lastSleepTime is updated for every record, including those with a length of 0.
			lastSleepTime = time;

			BlueDataSleep bds = new BlueDataSleep();
			bds.setIsUpload(1);
			bds.setTimeLength(timeLength);
			bds.setType((int) type);
			bds.setUserId(ConfigurationVariable.getLoginUserInfo(true).getUserId());
			bds.setTime(ProtocolParser.timeStamp2format(time));
			bs.add(bds);
		} else if (data.length == 17 && data[0] == 0x6E && data[2] == 20) {
			byte flag = data[7];
		}
	}
	
	/**
	 * Distance from step count and height with a per-sex factor, rounded to two decimals: 10000
	 * steps, height 170, sex 0 gives 10000*170*0.413/1000 = 702.1, rounded to 702, divided by 100
	 * = 7.02.
	 */
	public static  float getDistance(int steps,int height,int sex){
		float f;
	    if(sex==0){
	    	f=(float) (Math.round(steps*height*0.413f/1000f)/100d);
	    }
	    else{
	    	f=(float) (Math.round(steps*height*0.415f/1000f)/100d);
	    }
		return f;
	}
	
	/**
	 * Builds one detail record per frame, marking it with isUpload 1, the logged-in user's id, and
	 * a distance from that user's height and sex; synchronized on the class so concurrent calls do
	 * not interleave adds to detailedData.
	 */
	synchronized public static void analysisDetailData(SportsData sData){
		BlueDetailedData blueDetailedData=new  BlueDetailedData();
		blueDetailedData.setCal(sData.cal);
		blueDetailedData.setStep(sData.steps);
		blueDetailedData.setDateTime(ProtocolParser.timeStamp2format(sData.time_stamp));
		blueDetailedData.setIsupload(1);
		float distance=getDistance(sData.steps, Integer.valueOf(ConfigurationVariable.getLoginUserInfo(true).getHeight()), Integer.valueOf(ConfigurationVariable.getLoginUserInfo(true).getUserSex()));
		blueDetailedData.setDistance(distance);
		blueDetailedData.setUserId(ConfigurationVariable.getLoginUserInfo(true).getUserId());
		detailedData.add(blueDetailedData);
	}

	/**
	 * Carries the previous sleep record's timestamp from one 9-byte frame to the next.
	 */
	static int lastSleepTime = 0;

	// 小端序：b[0] 为最低字节
	public static int byteToInt(byte[] b) {

		int mask = 0xff;
		int unsignedByte = 0;
		int res = 0;
		// Walks from b[3] down to b[0], shifting left 8 bits before each OR, so {0x01, 0x02, 0x00,
		// 0x00} becomes 0x0201 = 513; masking with 0xff stops negative bytes from sign-extending.
		for (int i = 3; i >= 0; i--) {
			res <<= 8;
			unsignedByte = b[i] & mask;
			res |= unsignedByte;
		}
		return res;
	}
}
