package com.calronia.sh.component.actionComponent;

import android.widget.TextView;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the unbinding screen's state text and its unbind / go-search button.
 */
public class UnbundlingComp {

	@ViewInject(R.id.isbund)
	public TextView bundState;

	@ViewInject(R.id.bund_undund)
	public TextView bundOrUndund;

}
