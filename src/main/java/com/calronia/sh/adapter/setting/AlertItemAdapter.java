/*
 * Shows bracelet reminders with their time, repeat days, type and an on/off button, and keeps the
 * server, the local database and the band in step. Tapping a row opens AddRemindActivity to edit
 * the reminder. A long press asks for confirmation, and after the server reports success
 * getDeleteRemind removes the reminder from BlueDB, from the band and from the list. The switch
 * button flips its image at once and calls getUpateSwitch. On server success that method stores
 * the new state and adds or deletes the reminder on the band; on failure the row is bound again in
 * its old state. Server replies arrive on main-looper handlers, so list changes and redraws run on
 * the UI thread.
 */
package com.calronia.sh.adapter.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.utils.netutils.NetUtil;
import com.calronia.sh.R;
import com.calronia.sh.activity.setting.AddRemindActivity;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.db.BlueDB;
import com.calronia.sh.entity.BraceletRemind;
import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.http.moreHttp.HttpDeleteRemind;
import com.calronia.sh.http.moreHttp.HttpRemindSwitch;
import com.calronia.sh.util.ConfigurationVariable;
import com.calronia.sh.util.Constants;
import com.calronia.sh.util.NetUtils;
import com.calronia.sh.view.FbirdPromptDialog;
import com.calronia.sh.view.dialog.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟提醒列表界面
 *
 */
public class AlertItemAdapter extends BaseAdapter{

	private List<BraceletRemind> list = new ArrayList<BraceletRemind>();
	private Context context;
	public AlertItemAdapter(List<BraceletRemind> list,Context context){
		this.context = context;
		this.list = list;
	}
	public void setList(List<BraceletRemind> list){
		if(list != null){
			this.list = list;
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BraceletRemind remind = list.get(position);
		// Runs on every bind, so ConfigurationVariable ends up holding whichever reminder was
		// bound last.
		ConfigurationVariable.setRemind(remind);
		Holder hold = null;
		if(convertView == null){
			hold = new Holder();
			convertView = Utils.LoadXmlView(context, R.layout.remind_item_layout);
			hold.time = (TextView) convertView.findViewById(R.id.time);
			hold.days = (TextView) convertView.findViewById(R.id.days);
			hold.type = (TextView) convertView.findViewById(R.id.type);
			hold.my_switch_button =(ImageView) convertView.findViewById(R.id.remind_screen);
			convertView.setTag(hold);
		}else{
			hold = (Holder) convertView.getTag();
		}
		hold.time.setText(remind.getTime());
		NetUtils.changedays(remind.getDays(),hold.days);
		// The type must be a numeric string; Integer.valueOf throws NumberFormatException on
		// anything else.
		NetUtils.changeType(Integer.valueOf(remind.getType()),hold.type);
		//开关逻辑
		int switchState = 0;
		// Only 0 (off) and 1 (on) are recognised; any other value leaves switchState at 0 and the button
		// background unchanged.
		switch (remind.getSw()) {
		case 0: //未打开状态
			switchState = 0;
           hold.my_switch_button.setBackgroundResource(R.drawable.btn_guan);
			break;
		case 1:
			switchState = 1;
           hold.my_switch_button.setBackgroundResource(R.drawable.btn_kai);
			break;
		default:
			break;
		}
		// A new listener is made on every bind and carries the switch state just read, so a tap
		// acts on the reminder this row shows now.
		hold.my_switch_button.setOnClickListener(new MyOnClickListener(hold,position,convertView,remind,switchState));
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The context must be an Activity, because the result is requested with code 1
				// through a cast; the reminder goes in under "remind" and "types" is set to 2.
				Intent intent = new Intent(context,AddRemindActivity.class);
				intent.putExtra("types", 2);
				intent.putExtra("remind", remind);
				((Activity) context).startActivityForResult(intent, 1);
				}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				//删除操作
				new FbirdPromptDialog(context, "是否删除当前提醒") {

					@Override
					public void operate1() {
						getDeleteRemind(remind);
					}
				};
				// Returning true consumes the long press, so the row's ordinary click does not
				// also open the editor.
				return true;
			}
		});
		return convertView;
	}
	/**
	 * 提醒删除
	 */
	public void getDeleteRemind(final BraceletRemind remind){
		// The handler runs on the main looper, so the list removal and the redraw happen on the UI
		// thread.
		HttpDeleteRemind hdr = new HttpDeleteRemind(new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				HttpDeleteRemind hdh =(HttpDeleteRemind) msg.obj;
                // The reminder is removed only when both isDataExist and isResult return 0; any
                // other reply changes nothing and shows no prompt.
                switch (hdh.isDataExist()) {
				case 0:
					switch (hdh.isResult()) {
					case 0:
						// The time is "hour:minute", so for example "07:30" gives 7 and 30 for the
						// band call; the full string is also the key for the BlueDB delete.
						String[] time  = remind.getTime().split(":");
            			String hour = time[0];
            			String minute = time[1];
            			BlueDB.getInstance(context);
            			BlueDB.getInstance(context).deleteRemindData(remind.getTime());
            			WKXApplication.getInstance().mBluetoothLeService.deleteAReminder(Integer.valueOf(hour), Integer.valueOf(minute));
						// Only the first entry with the same id is removed, and the loop stops
						// there.
						for(int i = 0 ; i<list.size();i++){
							if(remind.getId().equals(list.get(i).getId())){
								list.remove(i);
								notifyDataSetChanged();
								break;
							}
						}
						NetUtils.showPrompt("删除成功", NetUtils.TOAST_SHOW);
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
		try {
			hdr.sendRequest(Constants.DELETEBRACELETREMIND, HttpDataConnet.POST_HTTPCONNET_TYPE,
					new String[]{"remindId"},
					new Object[]{remind.getId()},null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	class MyOnClickListener implements View.OnClickListener{
		private Holder holder;
		private int position;
		private View convertView;
		private BraceletRemind remind;
		/**
		 * Flips on each tap, so repeated taps made before the row is bound again alternate between
		 * 1 and 0.
		 */
		private int switchState;
		public MyOnClickListener(Holder holder,int position,View convertView, BraceletRemind remind, int switchState) {
			this.holder = holder;
			this.position = position;
			this.convertView = convertView;
			this.remind = remind;
			this.switchState = switchState;
		}

		@Override
		public void onClick(View v) {

			// Without a network the tap only shows a prompt and leaves the image and the server
			// unchanged.
			if(!NetUtil.isNetworkConnected(context)){
				NetUtils.showPrompt("当前网络不可用，请检查网络设置", NetUtils.TOAST_SHOW);
			}else{
				// The button image flips before the request is sent; remind's own state changes
				// only after the server reports success, else the row is bound again from it.
				switch (switchState) {
				case 0:
					switchState = 1;
					holder.my_switch_button.setBackgroundResource(R.drawable.btn_kai);
					break;
				case 1:
					switchState = 0;
					holder.my_switch_button.setBackgroundResource(R.drawable.btn_guan);
					break;
				default:
					break;
				}
				getUpateSwitch(holder,remind,switchState);
			}
		}
	}
	/**
	 * 开关状态
	 */
	public void getUpateSwitch(final Holder holder,final BraceletRemind remind, final int switchState){
		// The loading dialog is stopped in the handler as soon as any reply arrives.
		ProgressDialogUtil.startLoad(context , "连接中...");
		HttpRemindSwitch hrs = new HttpRemindSwitch(new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				HttpRemindSwitch hdh = (HttpRemindSwitch) msg.obj;
				ProgressDialogUtil.stopLoad();
				// Any isDataExist value other than 0 is reported as a failed sync.
				switch (hdh.isDataExist()) {
				case 0:
					switch (hdh.isResult()) {
					case -2:
						NetUtils.showPrompt("连接服务器失败", NetUtils.TOAST_SHOW);
						break;
					case 0:
						// Storing switchState here is what keeps the final check from redrawing
						// the row on success; every other reply leaves the old state in remind, so
						// the mismatch triggers a redraw that puts the button image back.
						remind.setSw(switchState);//更改当前的状态为已更新
						//发送至手环保存
						int[] repeat = new int[7];
						//获取当前选择的颗日期转换成数组比如：周二4
						String[] day = remind.getDays().split(",");
						// Days is a comma list of numbers 1 to 7, and repeat[d-1] becomes 1 for
						// each day d listed; other values match nothing and are ignored.
						for(int i = 1 ;i<=repeat.length ; i++){
							for(int j =0 ;j<day.length ; j++){
								if(day[j].equals(i+"")){
									repeat[i-1] = 1;
									break;
								}else{
									repeat[i-1] = 0;
								}
							}
						}
						StringBuffer sbf = new StringBuffer();
						sbf.append("0");
						// The mask is "0" followed by days 7 down to 1; for example, days "2,4"
						// give repeat [0,1,0,1,0,0,0] and the string "00001010", and empty days
						// give "00000000".
						for(int i = repeat.length-1 ;i>=0 ;i --){
							sbf.append(repeat[i]);
						}
						String[] time  = remind.getTime().split(":");
						String hour = time[0];
						String minute = time[1];
						// Turning a reminder off deletes it from the band by hour and minute;
						// turning it on adds it with its type, its time and the repeat mask.
						if(switchState == 0){//关闭提醒
							WKXApplication.getInstance().mBluetoothLeService.deleteAReminder(Integer.valueOf(hour), Integer.valueOf(minute));
						}else{//打开提醒
							WKXApplication.getInstance().mBluetoothLeService.addAReminder(Integer.valueOf(remind.getType()), Integer.valueOf(hour), Integer.valueOf(minute), sbf.toString());
						}
						NetUtils.showPrompt("同步成功", NetUtils.TOAST_SHOW);
						break;
					case 1:
						NetUtils.showPrompt("同步失败", NetUtils.TOAST_SHOW);
						break;
					default:
						break;
					}
					break;
				default:
					NetUtils.showPrompt("同步失败", NetUtils.TOAST_SHOW);
					break;
				}
				if (remind.getSw() != switchState)
					notifyDataSetChanged();
			}
		}, 2);
		try {
			hrs.sendRequest(Constants.UPATEREMINDSWITCH, HttpDataConnet.POST_HTTPCONNET_TYPE,
					new String[]{"remindId","switch"},
					new Object[]{remind.getId(),switchState},null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	class Holder{
		//时间
		TextView time;
		//重复
		TextView days;
		//消息类型
		TextView type;
		//开关按钮
		ImageView my_switch_button;
	}
}
