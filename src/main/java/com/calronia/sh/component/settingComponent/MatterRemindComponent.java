/*
 * Holds the reminder type choices. Each of the six buttons is also a field of its own, so a button
 * can be checked or read directly as well as through the group.
 */
package com.calronia.sh.component.settingComponent;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the reminder type screen's views: the group and its six type buttons.
 */
public class MatterRemindComponent {

	@ViewInject(R.id.group)
	public RadioGroup group;

	@ViewInject(R.id.matter_exercise)
	public RadioButton matter_exercise;

	@ViewInject(R.id.matter_sleep)
	public RadioButton matter_sleep;

	@ViewInject(R.id.matter_eat)
	public RadioButton matter_eat;

	@ViewInject(R.id.matter_medicine)
	public RadioButton matter_medicine;

	@ViewInject(R.id.matter_sober)
	public RadioButton matter_sober;

	@ViewInject(R.id.matter_rest)
	public RadioButton matter_rest;

}
