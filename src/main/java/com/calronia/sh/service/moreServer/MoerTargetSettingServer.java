/*
 * Loads the user's sport targets from the server into the component's fields and caches them in
 * BlueDB. It also sends edited targets back to the server. moertargetsetting must run first, since
 * it sets the context used for dialogs, finishing and the database, and then starts querySport. On
 * a successful save, the step, distance and calorie goals go to the Bluetooth service, all four
 * targets are stored locally and the Activity closes. Synchro either starts a device connection or
 * begins a sync through the caller's handler.
 */
package com.calronia.sh.service.moreServer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selnorex.bleutils.BluetoothLeService;
import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.component.moreComponent.MoerTargetSettingComponent;
import com.calronia.sh.db.BlueDB;
import com.calronia.sh.db.TargetSetting;
import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.http.moreHttp.HttpQuerySportT;
import com.calronia.sh.http.moreHttp.HttpTargetSetting;
import com.calronia.sh.service.actionServer.SynchrodataService;
import com.calronia.sh.util.ConfigurationVariable;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.NetUtils;
import com.calronia.sh.util.TimeBomb;
import com.calronia.sh.view.dialog.ProgressDialogUtil;

import java.text.ParseException;
import java.util.List;

public class MoerTargetSettingServer {
	private Context context;
	private String target_step="",target_distance="",target_calorie="",target_sleeps="";
	private HttpTargetSetting hts=null;
	private HttpQuerySportT hqs=null;
	
	@Injection
	SynchrodataService synchService;
	
	@Injection
	MoerTargetSettingComponent msc;

	public void moertargetsetting(Context context) {
		this.context = context;
		querySport();
	}
	public void getTargetSetting() {
		// Field text is trimmed before it is sent, so padded input such as " 8000 " goes out as
		// "8000".
		String target_step=msc.target_step.getText().toString().trim();
		String target_distance=msc.target_distance.getText().toString().trim();
		String target_calorie=msc.target_calorie.getText().toString().trim();
		String target_sleeps=msc.target_sleep.getText().toString().trim();
		sendTargetSetting(target_step,target_distance,target_calorie,target_sleeps);
	}
	public void sendTargetSetting(final String target_step,final String target_distance,final String target_calorie,final String target_sleeps) {
		// The loading dialog opens before the request, and the reply handler closes it for every
		// response.
		ProgressDialogUtil.startLoad(context, "连接中...");
		hts = new HttpTargetSetting(
				new Handler(Looper.getMainLooper()) { 
					public void handleMessage(Message msg) {	
						super.handleMessage(msg);
						HttpTargetSetting hsg = (HttpTargetSetting) msg.obj;
						ProgressDialogUtil.stopLoad();
						switch(hsg.isDataExist()){
						case 0:
							switch(hsg.isResult()){
							// Result -2, 1 and 2 each show a prompt and cancel the TimeBomb timer.
							// Other codes only close the dialog.
							case -2:
								NetUtils.showPrompt("连接服务器失败", NetUtils.TOAST_SHOW);
								TimeBomb.getInstance().cancel();
								break;
							case 1:
								//保存成功后把目标写入手环
								WKXApplication.getInstance().mBluetoothLeService.setGoalSteps(Integer.valueOf(target_step));
								// Each goal is parsed with Integer.valueOf, so the text must be a
								// plain integer. Sleep is not sent to the band; it is only saved.
								WKXApplication.getInstance().mBluetoothLeService.setGoalDis(Integer.valueOf(target_distance));
								WKXApplication.getInstance().mBluetoothLeService.setGoalCal(Integer.valueOf(target_calorie));
								// The targets are saved to the database before the Activity is
								// finished.
								saveToDB(target_calorie, target_distance, target_step, target_sleeps);
								((Activity) context).finish();
								NetUtils.showPrompt("已同步", NetUtils.TOAST_SHOW);
								TimeBomb.getInstance().cancel();
								break;
							case 2:
								NetUtils.showPrompt("同步失败", NetUtils.TOAST_SHOW);
								TimeBomb.getInstance().cancel();
								break;
							}
							break;
						// Any data state other than 0 only cancels the timer, after the dialog has
						// been closed above.
						default:
							TimeBomb.getInstance().cancel();
						}
					}
		}, 2);
		try {
			// The equipment number and the four target strings are sent as entered, before any of
			// them is parsed.
			hts.sendRequest(Constants.SAVEORUPDATESPORT, HttpDataConnet.POST_HTTPCONNET_TYPE,
					new String[]{"equipmentNumber","stepNum","distance","calorie","sleep"},
					new Object[]{ConfigurationVariable.getLoginUserInfo(true).getEquipmentNumber(),target_step,target_distance,target_calorie,target_sleeps}
					,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void querySport(){
		// Only data state 0 fills the four fields and caches the server values. Any other state
		// leaves the fields as they are.
		hqs=new HttpQuerySportT(new Handler(Looper.getMainLooper()){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				HttpQuerySportT hsg = (HttpQuerySportT) msg.obj;
				switch(hsg.isDataExist()){
				case 0:
					msc.target_step.setText(hsg.getBsport().getStepNum());
					msc.target_distance.setText(hsg.getBsport().getDistance());
					msc.target_calorie.setText(hsg.getBsport().getCalorie());
					msc.target_sleep.setText(hsg.getBsport().getSleep());
					saveToDB(hsg.getBsport().getCalorie(), hsg.getBsport().getDistance(), hsg.getBsport().getStepNum(), hsg.getBsport().getSleep());
					break;
			    }
		    }	
	    },2);
	try {
		// The empty name and value arrays mean this request adds no parameters of its own.
		hqs.sendRequest(Constants.QUERYSPORT, HttpDataConnet.POST_HTTPCONNET_TYPE,
				new String[]{},
				new Object[]{}
				,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void saveToDB(String cal,String distance,String step,String sleep) {
		BlueDB bd = BlueDB.getInstance(context);
		try {
			TargetSetting targetSetting = new TargetSetting();
			// Calorie, distance and step are parsed with Integer.valueOf; sleep is handled apart
			// below.
			targetSetting.setCal(Integer.valueOf(cal));
			targetSetting.setDistance(Integer.valueOf(distance));
			targetSetting.setStep(Integer.valueOf(step));
			targetSetting.setUserId(ConfigurationVariable.getLoginUserInfo(true).getUserId());
			// An empty sleep string is stored as null, e.g. "" gives null and "480" gives 480.
			targetSetting.setSleep("".equals(sleep)?null:Integer.valueOf(sleep));
			// The user's existing target record decides the branch: if any row is found it is
			// updated, otherwise a new one is inserted, so saving twice for one user does not add
			// a second row.
			List<Object> list =  bd.getOneRecord("target", null, ConfigurationVariable.getLoginUserInfo(true).getUserId());//查询是否有目标设置
			if(list.size()>0){
				bd.updateTarget(targetSetting);
			}else{
				bd.inSert("target", targetSetting);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each request is cancelled only if it was created, so calling this before any request is
	 * harmless.
	 */
	public void onExit(){
		if(hts != null)
		hts.httpCancelRequests(true);
		if(hqs != null)
		hqs.httpCancelRequests(true);
	}
	
	public void Synchro(Handler handler){
		// When no device is connected, a missing equipment number only shows a prompt, and
		// otherwise synchService starts the connection.
		if(BluetoothLeService.isConnected == false){
				if(Utils.isEmpty(ConfigurationVariable.getLoginUserInfo(true).getEquipmentNumber())){
					NetUtils.showPrompt("请先绑定设备!", NetUtils.TOAST_SHOW);
				}else{
					synchService.connect();
				}
		}else{
			// When connected but the Bluetooth service is null, nothing happens.
			if(WKXApplication.getInstance().mBluetoothLeService != null){
				
				// The timer is armed before the dialog opens. The cancelable dialog lets the user
				// stop waiting, and BUNDLING_DEVICE asks the caller's handler to run the sync.
				TimeBomb.getInstance().StartTimer(15, "没有可同步的数据！"); // 设置同步超时
				ProgressDialogUtil.startLoad(context, "同步中....");//开始同步
				ProgressDialogUtil.openCancelable(true);
				handler.sendEmptyMessage(Constants.BUNDLING_DEVICE);
			}
		}
	}
}
