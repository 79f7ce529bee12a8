/*
 * Draws a bar chart of one week: seven weekday labels sit under an axis placed at three quarters
 * of the view height, with one bar for each value passed to updateData. The type given to the
 * constructor picks the unit text. Through convertPX and convert, it also sets how a value becomes
 * a bar height in pixels and the number shown in the popup. Touch down and move store the pointer
 * position and redraw. onDraw rebuilds the bar rectangles on every pass, finds the bar whose span
 * holds the stored x, and draws a guide line and a text box for that bar.
 */
package com.calronia.sh.view.chartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calronia.sh.R;
import com.calronia.sh.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class WeekChart extends View {
	private Paint axisLinePaint;// axis line paint
	private Paint titlePaint;// title paint
	private TextPaint valuePaint;// value paint
	private Paint recPaint;// rectangle paint
	private Paint hLinePaint;// indicator line paint
	private float downx = 0;
	private float downy = 0;
	/**
	 * Entry i is drawn in column i+1 and its popup uses xTitles[i], so the order must follow
	 * xTitles. If this is null or empty, only the axes and labels are drawn.
	 */
	private float data[] = null;// data
	private String unit = "";// unit
	private String xTitles[] = new String[] { "星期一", "星期二", "星期三", "星期四", "星期五",
			"星期六", "星期日" };// X Title
	/**
	 * Only the int constructor sets this. With the AttributeSet constructor it stays 0, unit stays
	 * empty, and convert and convertPX return 0.
	 */
	private int type;// 1:steps,2:kilometers,3:calories

	public WeekChart(Context context, int types) {
		super(context);
		type = types;
		init(context, null);
		switch (types) {
		case 1:
			unit = "步数";
			break;
		case 2:
			unit = "公里";
			break;
		case 3:
			unit = "千卡";
			break;
		default:
			break;
		}
	}

	public WeekChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	// init
	private void init(Context context, AttributeSet attrs) {
		axisLinePaint = new Paint();
		hLinePaint = new Paint();
		titlePaint = new Paint();
		recPaint = new Paint();
		valuePaint = new TextPaint();
		axisLinePaint.setColor(Color.DKGRAY);
		hLinePaint.setColor(Color.LTGRAY);
		titlePaint.setColor(Color.BLACK);
		titlePaint.setTextSize(24);
		valuePaint.setTextSize(15);
		valuePaint.setColor(Color.DKGRAY);
		valuePaint.setAntiAlias(true);// 抗锯齿
		axisLinePaint.setAntiAlias(true);// 抗锯齿
		titlePaint.setAntiAlias(true);// 抗锯齿
		recPaint.setAntiAlias(true);// 抗锯齿
		hLinePaint.setAntiAlias(true);// 抗锯齿
	}

	public void updateData(float thisData[]) {
		data = thisData;
		// postInvalidate only schedules a redraw, so onDraw picks up the new array on its next
		// pass.
		postInvalidate();// auto refresh
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();// width
		int height = getHeight();// height
		// draw Y axis line
		canvas.drawLine(20, 10, 20, height * 3 / 4, axisLinePaint);
		// draw X axis line
		canvas.drawLine(20, height * 3 / 4, width - 10, height * 3 / 4,
				axisLinePaint);
		// remaining height above the X axis
		int residualHeight = height * 3 / 4 - 20;
		// the length of every blank
		int blankHeight = residualHeight / 4;
		// The width, less 20 px on the left and 10 px on the right, is split into eight slots so
		// that the seven bars sit on slot boundaries 1 to 7. For example, width 830 gives 800 / 8
		// = 100, so bar 0 is centred at x = 120.
		int xResidualWidth = width - 30;
		int weekNum = xTitles.length + 1;
		int weekWidth = xResidualWidth / weekNum;
		for (int x = 0; x < weekNum - 1; x++) {
			// The label starts 17 px left of its slot boundary, with its baseline 40 px below the
			// axis.
			canvas.drawText(xTitles[x],
					(x + 1) * weekWidth - 17, height * 3 / 4 + 40, titlePaint);
		}
		// draw rectangle
		List<Rect> rectList = new ArrayList<Rect>();
		if (data != null && data.length > 0) {
			int thisDayCount = data.length;
			for (int td = 0; td < thisDayCount; td++) {
				float thisDay = data[td];
				recPaint.setColor(getResources()
						.getColor(R.color.headColor));
				Rect rect = new Rect();
				// Each bar is 20 px wide and centred on (td+1)*weekWidth+20. With weekWidth 100,
				// bar 0 spans 110 to 130.
				rect.left = (td + 1) * weekWidth + 20 - 10;// left
				rect.right = (td + 1) * weekWidth + 20 + 10;// right
				int rh = convertPX(thisDay);
				// A raw value strictly between 0 and 1 still gets a 1 px bar. This also holds for
				// a type outside 1 to 3, where convertPX returns 0.
				if (data[td] > 0 && data[td] < 1) {// 小于1，整数值为0不显示
					rh = 1;
				}
				rect.top = height * 3 / 4 - rh;// top
				// A bar at least as tall as the plot area is cut off at y = 20 so it stays inside
				// the view.
				if (rh >= height * 3 / 4) {
					rect.top = 20;
				}
				rect.bottom = height * 3 / 4;// bottom
				rectList.add(rect);// 根据索引对应，data也已选择索引从0到6开始
				canvas.drawRect(rect, recPaint);// draw rect
			}
		}
		// draw indicator line,判断x,y坐标,获取当前位置的数据
		if (downx >= 20 && downx <= width - 10 && downy >= 20
				&& downy <= height * 3 / 4) {
			// Only touches inside the axes box reach this loop. Rectangle j matches data[j]
			// because both were filled in the same order.
			for (int j = 0; j < rectList.size(); j++) {
				Rect r = rectList.get(j);
				// get index
				if (downx >= r.left && downx <= r.right) {
					canvas.drawLine((j + 1) * weekWidth + 20, 10, (j + 1)
							* weekWidth + 20, height * 3 / 4, hLinePaint);
					// When the converted value is 0, the popup text is empty but the guide line is
					// still drawn.
					float thisData = convert(data[j]);
					// The text is wrapped at 100 px and holds the day title, a line break, then
					// the value and the unit.
					StaticLayout staticLayout = new StaticLayout(thisData==0?"":xTitles[j]+"\r\n"+(thisData+"\b"+unit), valuePaint,
							100, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
					// If the box would run past the right edge, it is drawn to the left of the
					// touch point instead. The translation stays in effect for anything drawn
					// later in this pass.
					if (staticLayout.getWidth() > getWidth() - downx) {
						canvas.translate(downx - (staticLayout.getWidth() + 10), 20);// 位移，布局
					} else {
						canvas.translate(downx + 10, 20);// 位移，布局
					}
					staticLayout.draw(canvas);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Returning true on ACTION_DOWN keeps the move events of the same gesture coming to this
		// view.
		case MotionEvent.ACTION_DOWN:
			downx = event.getX();
			downy = event.getY();
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			downx = event.getX();
			downy = event.getY();
			invalidate();

			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Type steps,kilometers,calories
	 * 
	 * @param data
	 */
	public float convert(float data) {
		// Steps and kilometres are returned unchanged. For calories, the text from
		// Tools.convertCal is parsed as a float, and Float.valueOf throws NumberFormatException if
		// that text is not numeric.
		float num = 0;
		switch (type) {
		case 1:// 步数
			num = data;
			break;
		case 2:// 公里
			num = data;
			break;
		case 3:// 卡路里
			num = Float.valueOf(Tools.convertCal(data));
			break;
		default:
			break;
		}
		return num;
	}
	
	/**
	 * Type steps,kilometers,calories
	 * 
	 * @param data
	 */
	public int convertPX(float data) {
		// Sets the bar height in pixels. Steps are divided by 10, so 5000 steps gives 500 px.
		// Kilometres keep their value, so 3.2 gives 3 px. Calories are divided by 500. Results
		// between 0 and 1 are raised to 1 so small values stay visible, and the int cast
		// truncates.
		float num = 0;
		switch (type) {
		case 1:// 步数
			num = (float) (data / 10.0);
			break;
		case 2:// 公里
			num = (float) (data*100000.0F / 100000.0);
			break;
		case 3:// 卡路里
			num = (float) (data / 500.0);
			break;
		default:
			break;
		}
		if (num > 0 && num < 1) {
			num = 1;
		}
		return (int) num;
	}
}
