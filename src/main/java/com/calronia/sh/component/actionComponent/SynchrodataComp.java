package com.calronia.sh.component.actionComponent;

import android.widget.ImageView;
import android.widget.TextView;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the action tab's views: the shown date, binding state, bracelet name, the day's
 * figures, battery text and battery icon.
 */
public class SynchrodataComp {

	@ViewInject(R.id.date)
	public TextView date;

	@ViewInject(R.id.bundling_state)
	public TextView bundlingState;

	@ViewInject(R.id.blue_name)
	public TextView blueName;

	@ViewInject(R.id.calorie)
	public TextView calorie;

	@ViewInject(R.id.step_number)
	public TextView stepNnumber;

	@ViewInject(R.id.moving_distance)
	public TextView movingDistance;

	@ViewInject(R.id.power)
	public TextView power;

	@ViewInject(R.id.sleep_time)
	public TextView sleepTime;

	@ViewInject(R.id.img2)
	public ImageView batteryIcon;

}
