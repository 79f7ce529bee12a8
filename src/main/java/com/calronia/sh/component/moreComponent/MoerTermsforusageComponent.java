package com.calronia.sh.component.moreComponent;

import android.webkit.WebView;

import com.lyn.wkxannotationlib.view.annotation.ViewInject;
import com.calronia.sh.R;

/**
 * Holder of the terms screen's web view.
 */
public class MoerTermsforusageComponent {

	@ViewInject(R.id.webViewproblem)
	public WebView webViewproblem;

}
