/*
 * Holds the views of the steps, distance and calorie chart screen, bound by @ViewInject, with
 * three radio buttons for the period and a frame for the chart.
 */
package com.calronia.sh.component.chartComponent;

import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the steps, distance and calorie chart screen's views.
 */
public class ChartComponent {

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

	/**
	 * Caption for the value below it, because one screen serves steps, distance and calories.
	 */
	@ViewInject(R.id.bracelet_data)
	public TextView DataType;

	@ViewInject(R.id.bracelet_value)
	public TextView value;

	@ViewInject(R.id.target_value)
	public TextView targetValue;

}
