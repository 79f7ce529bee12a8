package com.calronia.sh.component.bundingComponent;

import android.widget.TextView;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the search screen's "nothing found" text.
 */
public class SearchComp {

	@ViewInject(R.id.search_text)
	public TextView searchText;

}
