/*
 * Loads the logged-in user's reminders from the server into the reminder list screen and mirrors
 * them into the local reminder table. init creates one list and hands that same object to the
 * adapter, so the query methods refill it in place and then notify the adapter.
 * queryBraceletRemind and updateBraceletRemind share the same response handling and post to
 * different endpoints. Both handlers run on the main looper. onExit cancels the latest request and
 * empties the list, so init must run before it.
 */
package com.calronia.sh.service.settingServer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.adapter.setting.AlertItemAdapter;
import com.calronia.sh.component.settingComponent.AlertComponent;
import com.calronia.sh.db.BlueDB;
import com.calronia.sh.db.BraceletMatterRemind;
import com.calronia.sh.entity.BraceletRemind;
import com.calronia.sh.http.HttpDataConnet;
import com.calronia.sh.http.moreHttp.HttpQueryRemind;
import com.calronia.sh.util.ConfigurationVariable;
import com.calronia.sh.util.Constants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 提醒页面
 * 
 */
public class AlertService {
	/** 页面上下文 **/
	private Activity activity;
	/** 页面控件 **/
	@Injection
	AlertComponent alertComp;
	/** 适配器 **/
	public AlertItemAdapter adapte;

	public List<BraceletRemind> list = null;
	/** 同步数据的网络请求 **/
	private HttpQueryRemind hqr = null;

	public void init(Activity activity) {
		this.activity = activity;
		alertComp.my_suer.setText("\u6dfb\u52a0");
		// The adapter displays this very list object; later responses clear and refill it rather
		// than replacing it.
		list = new ArrayList<BraceletRemind>();
		adapte = new AlertItemAdapter(list, this.activity);
		adapte.setList(list);
		alertComp.remindList.setAdapter(adapte);
	}

	/**
	 * 查询提醒
	 */
	public void queryBraceletRemind() {
		// hqr is reassigned on every call, so onExit can cancel only the most recent request.
		hqr = new HttpQueryRemind(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				HttpQueryRemind hqd = (HttpQueryRemind) msg.obj;
				switch (hqd.isDataExist()) {
				case 0:
					final BlueDB db = BlueDB.getInstance(activity);
					final List<BraceletRemind> mlist = hqd.getBremind();
					// The local table is wiped and rebuilt only when the server returned at least
					// one reminder, and an empty result leaves it as it was. Each row takes the
					// current user's id, and each type string must parse as an integer.
					if (mlist != null && mlist.size() > 0) {
						db.deleteRemindlist("blue_matter_remind");
						for (int i = 0; i < mlist.size(); i++) {
							BraceletMatterRemind bmr = new BraceletMatterRemind();
							bmr.setTime(mlist.get(i).getTime());
							bmr.setType(Integer.valueOf(mlist.get(i).getType()));
							bmr.setDays(mlist.get(i).getDays());
							bmr.setSwtch(mlist.get(i).getSw());
							bmr.setUserId(ConfigurationVariable
									.getLoginUserInfo(true).getUserId());
							try {
								db.inSert("blue_matter_remind", bmr);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}

					// The shared list is cleared and refilled from the same server result, then
					// the adapter is told to redraw.
					if (list != null)
						list.clear();

					list.addAll(mlist);
					adapte.setList(list);
					adapte.notifyDataSetChanged();

					break;
				default:
					break;
				}
			}

		}, 2);
		try {
			hqr.sendRequest(Constants.QUERYBRACELETREMIND, HttpDataConnet.POST_HTTPCONNET_TYPE, new String[] {},
					new Object[] {}, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新提醒
	 */
	public void updateBraceletRemind() {
		hqr = new HttpQueryRemind(new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				HttpQueryRemind hqd = (HttpQueryRemind) msg.obj;
				switch (hqd.isDataExist()) {
				case 0:
					final BlueDB db = BlueDB.getInstance(activity);
					final List<BraceletRemind> mlist = hqd.getBremind();
					if (mlist != null && mlist.size() > 0) {
						// This is the same local-table rebuild as in queryBraceletRemind, with the
						// same non-empty condition.
						db.deleteRemindlist("blue_matter_remind");
						for (int i = 0; i < mlist.size(); i++) {
							BraceletMatterRemind bmr = new BraceletMatterRemind();
							bmr.setTime(mlist.get(i).getTime());
							bmr.setType(Integer.valueOf(mlist.get(i).getType()));
							bmr.setDays(mlist.get(i).getDays());
							bmr.setSwtch(mlist.get(i).getSw());
							bmr.setUserId(ConfigurationVariable
									.getLoginUserInfo(true).getUserId());
							try {
								db.inSert("blue_matter_remind", bmr);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}

					if (list != null)
						list.clear();

					list.addAll(hqd.getBremind());

					adapte.setList(list);
					adapte.notifyDataSetChanged();

					break;

				default:
					break;
				}
			}

		}, 2);
		try {
			hqr.sendRequest(Constants.UPDATEREMIND, HttpDataConnet.POST_HTTPCONNET_TYPE, new String[] {},
					new Object[] {}, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * list.clear() needs init to have run, because list starts as null.
	 */
	public void onExit() {
		if (hqr != null)
			hqr.httpCancelRequests(true);
		list.clear();
	}
}
