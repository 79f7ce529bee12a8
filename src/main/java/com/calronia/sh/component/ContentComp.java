/*
 * Holds a FrameLayout and a RadioGroup tagged with @ViewInject and the ids R.id.frame and
 * R.id.radio_group.
 */
package com.calronia.sh.component;

import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

public class ContentComp {

	@ViewInject(R.id.frame)
	public FrameLayout frame;
	
	@ViewInject(R.id.radio_group)
	public RadioGroup radioGroup;

}
