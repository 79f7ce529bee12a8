package com.calronia.sh.component.moreComponent;

import android.widget.TextView;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the about-us screen's views.
 */
public class BlueAboutUsComponent {

	@ViewInject(R.id.version)
	public TextView version;

}
