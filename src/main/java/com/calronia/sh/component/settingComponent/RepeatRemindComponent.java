/*
 * Holds one independent check box per weekday, so any combination from none to all seven can be
 * ticked, unlike the single choice of a radio group; each is bound by @ViewInject to its repeat_
 * id.
 */
package com.calronia.sh.component.settingComponent;

import android.widget.CheckBox;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the repeat screen's seven day check boxes, Sunday to Saturday.
 */
public class RepeatRemindComponent {

	@ViewInject(R.id.repeat_sunday)
	public CheckBox repeat_sunday;

	@ViewInject(R.id.repeat_monday)
	public CheckBox repeat_monday;

	@ViewInject(R.id.repeat_tuesday)
	public CheckBox repeat_tuesday;

	@ViewInject(R.id.repeat_wednesday)
	public CheckBox repeat_wednesday;

	@ViewInject(R.id.repeat_thursday)
	public CheckBox repeat_thursday;

	@ViewInject(R.id.repeat_friday)
	public CheckBox repeat_friday;

	@ViewInject(R.id.repeat_saturday)
	public CheckBox repeat_saturday;

}
