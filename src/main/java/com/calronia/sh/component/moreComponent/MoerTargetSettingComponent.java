/*
 * Holds the editable targets for steps, distance, calories and sleep, each an EditText bound by
 * @ViewInject to its target_ id.
 */
package com.calronia.sh.component.moreComponent;

import android.widget.EditText;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the target screen's four target fields.
 */
public class MoerTargetSettingComponent {

	@ViewInject(R.id.target_step)
	public EditText target_step;

	@ViewInject(R.id.target_distance)
	public EditText target_distance;

	@ViewInject(R.id.target_calorie)
	public EditText target_calorie;

	@ViewInject(R.id.target_sleep)
	public EditText target_sleep;

}
