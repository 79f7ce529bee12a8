/*
 * Shows the daily activity screen: the layout is inflated once and cached, and the lifecycle hooks
 * from BaseFragment are passed on to the injected SynchrodataService (init with the activity in
 * resume, register in eventDispose, onExit in releaseMemory). One click handler sends the sync and
 * calendar-step buttons to the service. It opens the pairing or unpairing screen depending on the
 * logged-in user's equipment number, and launches the chart screens with the date currently shown
 * in comp.date. onDestroyView detaches the cached view so layout can hand it out again.
 */
package com.calronia.sh.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lyn.wkxannotationlib.utils.Utils;
import com.lyn.wkxannotationlib.view.ViewUtils;
import com.lyn.wkxannotationlib.view.annotation.Injection;
import com.lyn.wkxannotationlib.view.annotation.event.OnClick;
import com.calronia.sh.R;
import com.calronia.sh.activity.bundling.SearchBlueActivity;
import com.calronia.sh.activity.bundling.UnbundlingActivity;
import com.calronia.sh.activity.chart.ChartActivity;
import com.calronia.sh.activity.chart.SleepChartActivity;
import com.calronia.sh.base.BaseFragment;
import com.calronia.sh.component.actionComponent.SynchrodataComp;
import com.calronia.sh.service.actionServer.SynchrodataService;
import com.calronia.sh.util.ConfigurationVariable;

public class ActionFragment extends BaseFragment {

	@Injection
	SynchrodataComp comp;
	@Injection
	SynchrodataService service;

	/**
	 * Cached root view: it stays non-null after the first inflation, so every later layout call
	 * returns the same view tree.
	 */
	private View view;

	@Override
	public void resume() {
		service.init(getActivity());
	}

	@Override
	public void eventDispose() {
		service.register();
	}

	@Override
	public View layout(LayoutInflater inflater) {
		// Inflated with a null parent so the view is not attached here, but ViewUtils.inject still
		// runs on every call against the cached view.
		if (null == view)
			view = inflater.inflate(R.layout.action_layout, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void releaseMemory() {
		// After onExit the field is set to null, so a second releaseMemory call skips onExit
		// instead of calling it twice.
		if (null != service) {
			service.onExit();
			service = null;
		}
	}

	@OnClick({ R.id.synchrodata, R.id.backward, R.id.forward, R.id.bundling,
			R.id.steps_chart, R.id.distance, R.id.cal_chart, R.id.sleep })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.synchrodata: // 同步数据
			service.Synchro();
			break;
		case R.id.backward: // 日历-
			service.backward();
			break;
		case R.id.forward: // 日历+
			service.forward();
			break;
		case R.id.bundling: // 未绑定手环--》绑定，已绑定--》解绑
			// Each branch acts only when Utils.isFastDoubleClick(800) returns false for this tap.
			if (!Utils.isFastDoubleClick(800)) {
				// An empty equipment number opens SearchBlueActivity; any other value opens
				// UnbundlingActivity.
				if (Utils.isEmpty(ConfigurationVariable
						.getLoginUserInfo(true).getEquipmentNumber())) {
					startActivity(new Intent(getActivity(),
							SearchBlueActivity.class));
				} else {
					startActivity(new Intent(getActivity(),
							UnbundlingActivity.class));
				}
			}
			break;
		// The three ChartActivity cases differ only in the "type" extra (1 steps, 2 distance, 3
		// calories); each also stores the shown date through saveTimeString and passes the date
		// text as the "date" extra.
		case R.id.steps_chart:{// 步数显示图表
			Intent step = new Intent(getContext(), ChartActivity.class);
			ConfigurationVariable.saveTimeString(comp.date.getText().toString());
			step.putExtra("type", 1);
			step.putExtra("date", comp.date.getText());
			startActivity(step);
			break;}
		case R.id.distance:{ // 距离显示图表
			Intent distance = new Intent(getContext(), ChartActivity.class);
			distance.putExtra("type", 2);
			distance.putExtra("date", comp.date.getText());
			ConfigurationVariable
					.saveTimeString(comp.date.getText().toString());
			startActivity(distance);
			break;}
		case R.id.cal_chart: {// 卡路里显示图表
			Intent calor = new Intent(getContext(), ChartActivity.class);
			ConfigurationVariable
					.saveTimeString(comp.date.getText().toString());
			calor.putExtra("type", 3);
			calor.putExtra("date", comp.date.getText());
			startActivity(calor);
			break;}
		case R.id.sleep:{// 睡眠时间显示图表
			// SleepChartActivity receives only the "date" extra and no "type".
			Intent sleep = new Intent(getContext(), SleepChartActivity.class);
			ConfigurationVariable
					.saveTimeString(comp.date.getText().toString());
			sleep.putExtra("date", comp.date.getText());
			startActivity(sleep);
			break;}
		default:
			break;
		}
	}

	/**
	 * Because layout returns the same cached view, it is detached from its parent here so it has
	 * no parent when returned again; removeAllViews clears every child of that parent, not only
	 * this view.
	 */
	public void onDestroyView() {
		super.onDestroyView();
		if (view != null) {
			ViewGroup parentViewGroup = (ViewGroup) view.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeAllViews();
			}
		}
	}

}
