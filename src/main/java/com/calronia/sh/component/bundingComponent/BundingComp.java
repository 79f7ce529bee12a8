package com.calronia.sh.component.bundingComponent;

import android.widget.ListView;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the binding screen's list of found bracelets.
 */
public class BundingComp {

	@ViewInject(R.id.list_view)
	public ListView listView;

}
