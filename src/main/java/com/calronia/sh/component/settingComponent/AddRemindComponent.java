package com.calronia.sh.component.settingComponent;

import android.widget.TextView;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;
import com.calronia.sh.view.numberpicker.NumberPicker;

/**
 * Holder of the add/edit reminder screen's views: the hour and minute pickers and the type and
 * repeat labels.
 */
public class AddRemindComponent {

	@ViewInject(R.id.numberPicker)
	public NumberPicker hour;

	@ViewInject(R.id.numberPicker1)
	public NumberPicker mimute;

	@ViewInject(R.id.alert_type)
	public TextView alert_type;

	@ViewInject(R.id.repeat_text)
	public TextView repeat_text;

}
