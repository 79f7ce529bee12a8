/*
 * Holds the sleep chart screen's views, bound by @ViewInject. It uses the same segment, date,
 * chart frame and target ids as ChartComponent and adds the sleep breakdown.
 */
package com.calronia.sh.component.chartComponent;

import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the sleep chart screen's views.
 */
public class SleepComponent {

	@ViewInject(R.id.segment_text)
	public RadioGroup radioGroup;

	@ViewInject(R.id.button_left)
	public RadioButton left;

	@ViewInject(R.id.button_middle)
	public RadioButton middle;

	@ViewInject(R.id.button_right)
	public RadioButton right;

	@ViewInject(R.id.date)
	public TextView date;

	@ViewInject(R.id.chart_frame)
	public FrameLayout frameLayout;

	@ViewInject(R.id.target_value)
	public TextView targetValue;

	/**
	 * Deep, shallow and sober sleep each get a pair of views: a time field and a minute field.
	 */
	@ViewInject(R.id.deep_sl_time)
	public TextView deepTime;

	@ViewInject(R.id.deep_sl_minute)
	public TextView deepMinute;

	@ViewInject(R.id.shallow_sl_time)
	public TextView shallowTime;

	@ViewInject(R.id.shallow_sl_minute)
	public TextView shallowMinute;

	@ViewInject(R.id.sober_times)
	public TextView soberTimes;

	@ViewInject(R.id.sober_minute)
	public TextView soberMinute;

}
