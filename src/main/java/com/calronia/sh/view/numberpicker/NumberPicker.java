/*
 * Draws three equal rows (previous, current, next) and turns every gesture into whole steps
 * through step, which wraps through valueAt and notifies the listener. A drag steps once per row
 * height of finger travel, counted from mLastStepY. A fling runs a Scroller whose positions
 * computeScroll turns into steps the same way through mFlingOffset. The range setters keep the
 * minimum at or below the maximum and clamp the value, and the measured width depends on the text
 * of both bounds.
 */
package com.calronia.sh.view.numberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * A vertical number wheel: it shows the value between the previous and the next one, with a
 * selection line above and below the value drawn with {@code mSelectionDivider}. A tap above or
 * below the value steps it by one; a drag or a fling turns the wheel. The values wrap around
 * (the one before the minimum is the maximum). Only changes made by the user are reported to the
 * {@link OnValueChangeListener}; {@link #setValue(int)} reports nothing.
 */
public class NumberPicker extends View {

	/** Listener for value changes made by the user. */
	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	/**
	 * Number of visible rows; rowHeight, onMeasure and onDraw all use it, and row index 1 holds
	 * the selected value.
	 */
	private static final int ROWS = 3;

	private int mMinValue;
	private int mMaxValue;
	private int mValue;
	private OnValueChangeListener mOnValueChangeListener;

	/** Drawable of the two selection lines around the value. */
	private Drawable mSelectionDivider;
	private int mSelectionDividerHeight;

	private Paint mPaint;
	private int mTouchSlop;
	private int mMinimumFlingVelocity;
	private int mMaximumFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private Scroller mFlingScroller;
	/**
	 * mDownY is where the touch started and serves the touch-slop check; mLastStepY is the finger
	 * position of the last whole step, so travel shorter than a row carries over to the next move.
	 */
	private float mDownY;
	private float mLastStepY;
	private boolean mDragging;
	/**
	 * mLastFlingY is the scroller's previous position and mFlingOffset the fling travel not yet
	 * turned into steps; both are reset to 0 before each fling.
	 */
	private int mLastFlingY;
	private int mFlingOffset;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics()));
		mSelectionDivider = new ColorDrawable(0xFF33B5E5);
		mSelectionDividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		mFlingScroller = new Scroller(context);
		setClickable(true);
	}

	public int getValue() {
		return mValue;
	}

	/** Sets the value, kept within the range; the listener is not called. */
	public void setValue(int value) {
		// Clamps rather than wraps: with range 1..12, setValue(15) gives 12, while a step forward
		// from 12 gives 1.
		mValue = Math.max(mMinValue, Math.min(mMaxValue, value));
		invalidate();
	}

	public void setMinValue(int minValue) {
		mMinValue = minValue;
		// Raising the minimum above the maximum moves the maximum up with it, so the range never
		// becomes empty; setMaxValue does the reverse.
		if (mMaxValue < mMinValue) {
			mMaxValue = mMinValue;
		}
		setValue(mValue);
		// A new layout is needed because the measured width comes from the text of both bounds.
		requestLayout();
	}

	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
		if (mMinValue > mMaxValue) {
			mMinValue = mMaxValue;
		}
		setValue(mValue);
		requestLayout();
	}

	public void setOnValueChangedListener(OnValueChangeListener onValueChangedListener) {
		mOnValueChangeListener = onValueChangedListener;
	}

	/** The value {@code steps} places away from the current one, wrapping around the range. */
	private int valueAt(int steps) {
		int count = mMaxValue - mMinValue + 1;
		// Adding count before the second modulo keeps the offset non-negative for backward steps;
		// with range 1..12, value 1 and steps -1: (0 - 1) % 12 = -1, (-1 + 12) % 12 = 11, giving
		// 12.
		int offset = ((mValue - mMinValue + steps) % count + count) % count;
		return mMinValue + offset;
	}

	/** Turns the wheel by {@code steps} and reports the change. */
	private void step(int steps) {
		int oldVal = mValue;
		mValue = valueAt(steps);
		invalidate();
		// Only a real change is reported; with a single-value range every step leaves the value
		// unchanged and the listener is not called.
		if (oldVal != mValue && mOnValueChangeListener != null) {
			mOnValueChangeListener.onValueChange(this, oldVal, mValue);
		}
	}

	private int rowHeight() {
		// Kept at least 1 so the drag and fling loops, which move by one row per pass, end even
		// when the height is still 0 before layout.
		return Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / ROWS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int textWidth = (int) Math.ceil(Math.max(mPaint.measureText(String.valueOf(mMinValue)),
				mPaint.measureText(String.valueOf(mMaxValue))));
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
		int width = textWidth * 2 + getPaddingLeft() + getPaddingRight();
		// Each row is given twice the text height, so the preferred height is six text heights
		// plus padding; the preferred width is twice the wider bound's text.
		int height = textHeight * 2 * ROWS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int row = rowHeight();
		int top = getPaddingTop();
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Centres the text vertically in a row: ascent is negative, so subtracting half of ascent
		// plus descent puts the baseline below the row's middle.
		float baseline = row / 2f - (fm.ascent + fm.descent) / 2f;
		for (int i = 0; i < ROWS; i++) {
			mPaint.setColor(i == 1 ? Color.BLACK : Color.GRAY);
			// i - 1 runs over -1, 0 and 1: the previous value on top, the current one in black in
			// the middle, the next one below.
			canvas.drawText(String.valueOf(valueAt(i - 1)), x, top + row * i + baseline, mPaint);
		}
		if (mSelectionDivider != null) {
			// Each line lies on a border of the middle row, centred on it by half the divider
			// height.
			int upper = top + row;
			mSelectionDivider.setBounds(0, upper - mSelectionDividerHeight / 2, getWidth(),
					upper - mSelectionDividerHeight / 2 + mSelectionDividerHeight);
			mSelectionDivider.draw(canvas);
			int lower = top + row * 2;
			mSelectionDivider.setBounds(0, lower - mSelectionDividerHeight / 2, getWidth(),
					lower - mSelectionDividerHeight / 2 + mSelectionDividerHeight);
			mSelectionDivider.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running fling, so a touch catches the wheel where it is.
			mFlingScroller.forceFinished(true);
			mDownY = event.getY();
			mLastStepY = mDownY;
			mDragging = false;
			if (getParent() != null) {
				// Keeps scrolling parents from intercepting the rest of the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			// Under the touch slop the gesture still counts as a tap; once past it, it stays a
			// drag until the next down.
			if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				int row = rowHeight();
				// Dragging down brings the smaller values into the middle.
				while (y - mLastStepY >= row) {
					step(-1);
					mLastStepY += row;
				}
				// Dragging up brings the larger values in. Each step moves mLastStepY by one row,
				// so a drag of 2.5 rows gives two steps and keeps half a row for later.
				while (mLastStepY - y >= row) {
					step(1);
					mLastStepY -= row;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// Velocity in px per second, capped at the system maximum; at or below the minimum
				// the drag ends without a fling.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
				int velocity = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocity) > mMinimumFlingVelocity) {
					mLastFlingY = 0;
					mFlingOffset = 0;
					// Starts at 0 with unbounded limits, so only the change between positions
					// matters, and computeScroll turns that change into steps.
					mFlingScroller.fling(0, 0, 0, velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
					invalidate();
				}
			} else {
				int row = rowHeight();
				// A tap in the top row steps back and one in the bottom row steps forward; a tap
				// in the middle row changes nothing.
				float offset = event.getY() - getPaddingTop();
				if (offset < row) {
					step(-1);
				} else if (offset >= row * 2) {
					step(1);
				}
			}
			// The tracker is released after each gesture and obtained again on the next event.
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mFlingScroller.computeScrollOffset()) {
			int y = mFlingScroller.getCurrY();
			// Adds only the movement since the last frame; a positive, downward offset steps to
			// smaller values, as a drag does.
			mFlingOffset += y - mLastFlingY;
			mLastFlingY = y;
			int row = rowHeight();
			while (mFlingOffset >= row) {
				step(-1);
				mFlingOffset -= row;
			}
			while (mFlingOffset <= -row) {
				step(1);
				mFlingOffset += row;
			}
			// Requests another frame so computeScroll runs again until the scroller finishes.
			invalidate();
		}
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

}
