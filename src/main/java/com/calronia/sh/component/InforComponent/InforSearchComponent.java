/*
 * Holds the search box, the cancel or search button and the pull-to-refresh result list;
 * InforSearch reads discusslist_seach to decide whether the button closes the screen or searches.
 */
package com.calronia.sh.component.InforComponent;

import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the activity search screen's views.
 */
public class InforSearchComponent {

	@ViewInject(R.id.discusslist_seach_cancle)
	public TextView discusslist_seach_cancle;

	@ViewInject(R.id.discusslist_seach)
	public EditText discusslist_seach;

	@ViewInject(R.id.discuss_partake_listview)
	public PullToRefreshListView discuss_partake_listview;

}
