package com.calronia.sh.component.moreComponent;

import android.widget.EditText;
import android.widget.TextView;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the feedback screen's views: the send button and the three text fields.
 */
public class MoerAboutFeedbackComponent {

	@ViewInject(R.id.my_suer)
	public TextView my_suer;

	@ViewInject(R.id.feedback_edit1)
	public EditText feedback_edit1;

	@ViewInject(R.id.feedback_edit2)
	public EditText feedback_edit2;

	@ViewInject(R.id.feedback_edit3)
	public EditText feedback_edit3;

}
