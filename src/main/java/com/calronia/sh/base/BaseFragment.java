package com.calronia.sh.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the tabs: layout() inflates and injects the view, eventDispose() runs once after each
 * layout(), resume() on each resume, releaseMemory() once when the view is destroyed.
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = layout(inflater);
		eventDispose();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		resume();
	}

	@Override
	public void onDestroyView() {
		releaseMemory();
		super.onDestroyView();
	}

	/** The support library of this build has no Fragment.getContext(). */
	public Context getContext() {
		return getActivity();
	}

	public abstract View layout(LayoutInflater inflater);

	public void eventDispose() {
	}

	public void resume() {
	}

	public abstract void releaseMemory();
}
