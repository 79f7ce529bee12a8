/*
 * Draws one sleep bar for each day of a month whose day count is passed to the constructor, above
 * an axis 40 px from the bottom, with every second day labelled. In each Object[] from updateData,
 * element 1 is an Integer that sets the bar height, and element 2 is a List<int[]> of sleep-phase
 * records for the popup. onMeasure reports three fifths of the offered height. A stored touch
 * point picks the bar whose span contains it, and onDraw then draws a guide line and the text
 * built by convert.
 */
package com.calronia.sh.view.chartview.sleep;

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

public class SleepMonthChart extends View {
	private Paint axisLinePaint;// axis line paint
	private Paint titlePaint;// title paint
	private TextPaint valuePaint;// value paint
	private Paint recPaint;// rectangle paint
	private Paint hLinePaint;// indicator line paint
	private float downx = 0;
	private float downy = 0;
	private List<Object[]> data =null ;// data
	private String xTitles[] ;// X Title
	/**
	 * Only the int constructor sets this. With the AttributeSet constructor it stays 0, so xTitles
	 * is empty and there is a single column slot.
	 */
	private int day;

	public SleepMonthChart(Context context, int days) {
		super(context);
		day = days;
		// init builds xTitles from day, so day has to be assigned before this call.
		init(context, null);
	}

	public SleepMonthChart(Context context, AttributeSet attrs) {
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
		// titlePaint gets no text size here, so the day labels use the default Paint text size.
		valuePaint.setTextSize(15);
		valuePaint.setColor(Color.DKGRAY);
		valuePaint.setAntiAlias(true);// 抗锯齿
		axisLinePaint.setAntiAlias(true);// 抗锯齿
		titlePaint.setAntiAlias(true);// 抗锯齿
		recPaint.setAntiAlias(true);// 抗锯齿
		hLinePaint.setAntiAlias(true);// 抗锯齿
		
		// The labels are the day numbers 1 to day, one for each column.
		xTitles = new String[day];
		for(int i=0;i<day;i++){
			xTitles[i] = String.valueOf(i+1);
		}
	}
	
	public void updateData(List<Object[]> thisData) {
		data = thisData;
		postInvalidate();// auto refresh
	}
	
	@Override
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	  int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	  int heightSize = MeasureSpec.getSize(heightMeasureSpec);
	  setMeasuredDimension(widthSize, heightSize * 3/5);
	 }

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();// width
		int height = getHeight();// height
		// draw Y axis line
		canvas.drawLine(20, 10, 20, height - 40, axisLinePaint);
		// draw X axis line
		canvas.drawLine(20, height - 40, width - 10, height - 40, axisLinePaint);
		// remaining height above the X axis
		int residualHeight = height * 3 / 4 - 20;
		// the length of every blank
		int blankHeight = residualHeight / 4;
		int xResidualWidth = width - 30;
		// day columns use day + 1 slots. For example, 30 days at width 650 gives 620 / 31 = 20 px
		// per column.
		int columnCount = xTitles.length + 1;
		int columnWidth = xResidualWidth / columnCount;
		for (int x = 0; x < columnCount - 1; x++) {
			// label every second day
			if (x % 2 == 0) {
				// Labels for days 1 to 11 are shifted 18 px right of the boundary, and later ones
				// 15 px.
				if (x<=10) {
					canvas.drawText(xTitles[x], (x + 1) * columnWidth + 18,
							height, titlePaint);
				} else {
					canvas.drawText(xTitles[x], (x + 1) * columnWidth + 15,
							height, titlePaint);
				}
			}
		}
		// draw rectangle
		List<Rect> rectList = new ArrayList<Rect>();
		if (data != null && data.size() > 0) {
			int thisDayCount = data.size();
			for (int td = 0; td < thisDayCount; td++) {
				int thisDay = 0;
				if(data.get(td)!=null){
					// The cast assumes element 1 is an Integer. A null entry leaves thisDay at 0,
					// which draws an empty bar.
					thisDay = (Integer) data.get(td)[1];
				}
				recPaint.setColor(getResources().getColor(
								R.color.headColor));
				Rect rect = new Rect();
				// A bar fills its column less 2 px on each side, centred on (td+1)*columnWidth+20.
				rect.left = (td + 1) * columnWidth + 20 - columnWidth / 2 + 2;// left
				rect.right = (td + 1) * columnWidth + 20 + columnWidth / 2 - 2;// right
				// Each pixel stands for 200 units, so 3000 gives a 15 px bar. Positive values
				// under 1 px are raised to 1.
				float rh = (float) (thisDay/200.0);
				if (rh > 0 && rh < 1) {// 小于1，整数值为0不显示
					rh = 1;
				}
				rect.top = (int) (height - 40 - rh);// top
				

				// A bar that reaches the plot height is cut off at y = 20.
				if (rh >= height - 40) {
					rect.top = 20;
				}
				rect.bottom = height - 40;// bottom
				rectList.add(rect);
				canvas.drawRect(rect, recPaint);// draw rect
			}
		}
		// draw indicator line,判断x,y坐标,获取当前位置的数据
		if (downx >= 20 && downx <= width - 10 && downy >= 20
				&& downy <= height - 40) {
			// Rectangle j pairs with data entry j, so the popup reads the record list of the
			// touched day.
			for (int j = 0; j < rectList.size(); j++) {
				Rect r = rectList.get(j);
				// get index
				if (downx >= r.left && downx <= r.right) {
					canvas.drawLine((j + 1) * columnWidth + 20, 10, (j + 1)
							* columnWidth + 20, height - 40, hLinePaint);
					String thisData = "";
					if(data.get(j)!=null){
						thisData = convert((List<int[]>) data.get(j)[2]);
					}
					StaticLayout staticLayout = new StaticLayout(thisData, valuePaint,
							120, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
					// When the 120 px box would pass the right edge, it is drawn to the left of
					// the touch point instead.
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
		// Returning true on down keeps the move events arriving, so the guide line follows the
		// finger.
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
	 * Parse data
	 * 
	 * @param list
	 */
	public String convert(List<int[]> list) {
		// Formats each {phase, time} record as one line: a phase label for 0, 1 or 2, then the
		// hours and minutes from Tools.convertTime. Unknown phases add nothing, and a null record
		// stops the loop.
		StringBuffer sb = new StringBuffer();
        for(int i=0;i<list.size();i++){
        	if(list.get(i)==null){
        		sb.append("");
        		break;
        	}
        	int values[] = list.get(i);
        	int type = Integer.valueOf(values[0]);
        	int time[] = Tools.convertTime(values[1]);
        	switch(type){
        	case 0:
        		sb.append("深睡"+"\b"+time[0]+"时"+time[1]+"分"+"\r\n");
        	break;
        	case 1:
        		sb.append("浅睡"+"\b"+time[0]+"时"+time[1]+"分"+"\r\n");
        	break;
        	case 2:
        		sb.append("清醒"+"\b"+time[0]+"时"+time[1]+"分"+"\r\n");
        	break;
        	}
        }
		return sb.toString();
	}
}
