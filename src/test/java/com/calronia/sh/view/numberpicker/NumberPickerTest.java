package com.calronia.sh.view.numberpicker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberPickerTest {

	private NumberPicker picker;
	private final List<String> changes = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		picker = new NumberPicker(activity);
		picker.setMaxValue(23);
		picker.setMinValue(0);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker p, int oldVal, int newVal) {
				changes.add(oldVal + ">" + newVal);
			}
		});
		// three rows of 100 px
		picker.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		picker.layout(0, 0, 100, 300);
	}

	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, 50, y, 0);
		picker.onTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void tapsStepAroundTheRangeAndSetValueStaysSilent() {
		picker.setValue(7);
		assertEquals(7, picker.getValue());
		assertEquals(0, changes.size());

		touch(MotionEvent.ACTION_DOWN, 250);
		touch(MotionEvent.ACTION_UP, 250);
		picker.setValue(0);
		touch(MotionEvent.ACTION_DOWN, 50);
		touch(MotionEvent.ACTION_UP, 50);
		touch(MotionEvent.ACTION_DOWN, 150);
		touch(MotionEvent.ACTION_UP, 150);

		assertEquals(23, picker.getValue());
		assertEquals("[7>8, 0>23]", changes.toString());
	}

	@Test
	public void dragTurnsTheWheelOneValuePerRow() {
		picker.setValue(10);
		touch(MotionEvent.ACTION_DOWN, 280);
		touch(MotionEvent.ACTION_MOVE, 180);
		touch(MotionEvent.ACTION_MOVE, 70);
		touch(MotionEvent.ACTION_MOVE, 185);

		assertEquals(11, picker.getValue());
		assertEquals("[10>11, 11>12, 12>11]", changes.toString());
	}
}
