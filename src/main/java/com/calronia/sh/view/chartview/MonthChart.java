/*
 * Draws a per-day bar chart for one month of steps, distance or calories, with a tooltip for the
 * bar under the finger. The day count passed to the first constructor fills xTitles with 1..day
 * and so sets the column width; the XML constructor leaves day and type at 0, giving no labels and
 * zero from both conversions. updateData swaps in values and requests a redraw, and touches on
 * down and move reposition the tooltip.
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

public class MonthChart extends View {
	private Paint axisLinePaint; // 坐标轴画笔
	private Paint hLinePaint;
	private Paint titlePaint; // 标题画笔
	private Paint recPaint; // 方块画笔
	private float[] data;
	private float downx;
	private float downy;
	private TextPaint valuePaint;
	private int day; // 一个月总天数
    private String unit = "";
    private int type; // 1步数 2距离 3 热量
    private String[] xTitles;
	
	public MonthChart(Context context, int day, int type) {
		super(context);
		// day must be set before init, which builds xTitles from it.
		this.day = day;
		this.type = type;
		init(context, null);
		switch (type) {
		case 1:
			unit = "步数";
			break;
		case 2:
			unit = "公里";
			break;
		case 3:
			unit = "千卡";
			break;
		}
		
	}

	public MonthChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		axisLinePaint = new Paint();
		hLinePaint = new Paint();
		titlePaint = new Paint();
		recPaint = new Paint();
		valuePaint = new TextPaint();
		
		axisLinePaint.setColor(Color.DKGRAY);
		hLinePaint.setColor(Color.LTGRAY);
		titlePaint.setColor(Color.BLACK);
		valuePaint.setTextSize(15);
		valuePaint.setColor(Color.DKGRAY);
		valuePaint.setAntiAlias(true);
		
		axisLinePaint.setAntiAlias(true);
		titlePaint.setAntiAlias(true);
		recPaint.setAntiAlias(true);
		hLinePaint.setAntiAlias(true);
		
		xTitles = new String[day];
		for (int i = 0; i < day; i++) {
			xTitles[i] = String.valueOf(i+1);
		}
	}
	
	public void updateData(float[] thisData) {
		data = thisData;
    	postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();
		//y轴坐标系
		canvas.drawLine(20, 10, 20, height*3/4, axisLinePaint);
		//x轴坐标系
		canvas.drawLine(20, height*3/4, width - 10, height*3/4, axisLinePaint);
		int leftHeight = height*3/4 - 20;
		int tickHeight = leftHeight/4;
		
		int xAxisLength = width - 30;
		
		// With day 30 there are 31 columns: width 650 gives step 620/31 = 20, and bar i is centred
		// at (i+1)*step + 20.
		int columCount = xTitles.length + 1;
		int step = xAxisLength/columCount;
		//x轴坐标值绘制
		for(int i=0; i<columCount -1; i++){
			// Every other day is labelled, starting with day 1.
			if (i%2==0) {
				if (i<=10) {
					canvas.drawText(xTitles[i], (i+1)*step + 18, height*3/4 + 40, titlePaint);
				} else {
					canvas.drawText(xTitles[i], (i+1)*step + 15, height*3/4 + 40, titlePaint);
				}
			}
			
		}
		List<Rect> list = new ArrayList<Rect>();
		if(data != null && data.length > 0) {
			int thisCount = data.length;
			for(int i=0; i<thisCount; i++){
				float value = data[i];
				recPaint.setColor(getResources().getColor(R.color.headColor));
				Rect rect = new Rect();
				rect.left = (i+1)*step + 20- step/2 + 2; // 20 原点最左边
				rect.right = (i+1)*step + 20 + step/2 -2;
				int rh = convertPX(value);
				// Raw values between 0 and 1 always get a 1 px bar, even for a type whose
				// convertPX yields 0.
				if (data[i] > 0 && data[i] < 1) {
					rh = 1;
				}
				rect.top = height*3/4 -  rh ;
				// A bar at least as tall as the plot is clipped to start at y = 20.
				if (rh >= height*3/4) {
					rect.top = 20;
				}
				
				rect.bottom = height*3/4;
				list.add(rect);
				canvas.drawRect(rect, recPaint);
			}
		}
		// Before any touch downx and downy are 0, so no tooltip is drawn.
		if (downx >= 20 && downx <= width - 10 && downy >= 20 && downy <= height*3/4) {
			for (int i = 0; i < list.size(); i++) {
				Rect rect = list.get(i);
				if (downx >= rect.left && downx <= rect.right) {
					canvas.drawLine((i+1)*step + 20, 10, (i+1)*step + 20, height*3/4, hLinePaint);
					float convertData = convert(data[i]);
					// i+1 is added before the string join, so the fifth bar reads 5日; a zero
					// converted value gives an empty label.
					StaticLayout layout = new StaticLayout(convertData == 0? "" : i+1+"日"+ "\r\n" + convertData + "\b"+unit, 
							valuePaint, 100, Layout.Alignment.ALIGN_NORMAL, 1F, 0F, true);
					// The 100 px label goes left of the finger when less than its width remains to
					// the right.
					if(layout.getWidth()>getWidth() - downx){
						canvas.translate(downx - (10 + layout.getWidth()), 20);
					} else {
						canvas.translate(downx + 10, 20);
					}
					layout.draw(canvas);
				} 
				
			}
		}
	}
    /**
     * DOWN returns true so the view keeps receiving the gesture; MOVE has no break and falls into
     * default, so super.onTouchEvent decides its result.
     */
    public boolean onTouchEvent(android.view.MotionEvent event) {
    	boolean consumed = false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downx = event.getX();
				downy = event.getY();
				invalidate();
				consumed = true;
				break;
			case MotionEvent.ACTION_MOVE:
				downx = event.getX();
				downy = event.getY();
				invalidate();
			default:
				consumed = super.onTouchEvent(event);
				break;
		}
		return consumed;
    };
    
    /**
     * Steps and distance pass through; calories go through Tools.convertCal and are parsed back to
     * float; other types give 0.
     */
    public float convert(float data) {
    	float num = 0;
    	switch (type) {
		case 1:
			num = data; 
			break;
		case 2:
			num = data;
			break;
		case 3:
			num = Float.valueOf(Tools.convertCal(data));
			break;
		}
    	return num;
    }
    
    /**
     * Maps a value to bar height in px: steps divide by 10 (1234 steps gives 123 px), distance
     * keeps its value, calories divide by 500; results between 0 and 1 become 1, and the cast
     * drops any fraction.
     */
    public int convertPX(float data) {
    	float num = 0;
    	switch (type) {
		case 1:
			num = (float)(data/10.0); 
			break;
		case 2:
			num =(float) (100000*data/100000.0);
			break;
		case 3:
			num = (float)(data/500.0);
			break;
		}
    	
    	if (num >0 && num < 1) {
			num = 1;
		} 
    	return (int) num;
    }
}
