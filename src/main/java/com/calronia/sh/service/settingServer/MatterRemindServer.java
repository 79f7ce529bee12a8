/*
 * Keeps the Context handed to matterremind; the injected component field is not read in this
 * class.
 */
package com.calronia.sh.service.settingServer;

import android.content.Context;

import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.calronia.sh.component.settingComponent.MatterRemindComponent;

public class MatterRemindServer {

	private Context context;

	/** 页面依赖赋值 **/
	@Injection
	MatterRemindComponent mrc;

	public void matterremind(Context context) {
		this.context = context;
	}
}
