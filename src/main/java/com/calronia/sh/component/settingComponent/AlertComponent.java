package com.calronia.sh.component.settingComponent;

import android.widget.ListView;
import android.widget.TextView;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the reminder list screen's views: the add button and the list.
 */
public class AlertComponent {

	@ViewInject(R.id.my_suer)
	public TextView my_suer;

	@ViewInject(R.id.remind_list)
	public ListView remindList;

}
