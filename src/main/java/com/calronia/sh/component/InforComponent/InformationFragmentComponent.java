package com.calronia.sh.component.InforComponent;

import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the information tab's views: the publish button and the activity list.
 */
public class InformationFragmentComponent {

	@ViewInject(R.id.my_suer)
	public TextView my_suer;

	@ViewInject(R.id.pull_refresh_scrollview)
	public PullToRefreshListView pull_refresh_scrollview;

}
