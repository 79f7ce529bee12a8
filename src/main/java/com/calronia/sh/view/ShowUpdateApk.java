/*
 * Offers an app update in a prompt showing the given message with update-now and later buttons,
 * shown as soon as the object is built. Confirming starts UpdateService with the Update entity and
 * the isneed flag as extras, and the prompt's own click handling then closes it; any throwable
 * from starting the service is printed and swallowed.
 */
package com.calronia.sh.view;

import android.content.Context;
import android.content.Intent;

import com.calronia.sh.entity.Update;
import com.calronia.sh.service.moreServer.UpdateService;

public class ShowUpdateApk {
	private Context context;
	private String msg = "";
	private Update mUpdate = null;
	private FbirdPromptDialog dialog = null;
	private int isneed;
	
	public ShowUpdateApk(Context context,String msg,Update mUpdate, int isneed) {
		this.context = context;
		this.msg = msg;
		this.mUpdate = mUpdate;
		this.isneed = isneed;
		init();
	}
	
	private void init() {
		dialog = new FbirdPromptDialog(context, "版本更新", msg, "立即更新","以后再说") {
			
			@Override
			public void operate2() {
				dismiss();
			}
			
			@Override
			public void operate1() {
					try {
						Intent intent = new Intent(context,UpdateService.class);
						intent.putExtra("mUpdate", mUpdate);
						intent.putExtra("isneed", isneed);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startService(intent);
					} catch (Throwable e) {
						e.printStackTrace();
					}
			}
		};
	}
	
	public void dismiss() {
		dialog.dismiss();
		dialog = null;
	}

	
}
