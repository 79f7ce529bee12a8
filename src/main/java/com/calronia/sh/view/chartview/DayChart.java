/*
 * Draws a 24-column hourly bar chart of steps, distance or calories and a tooltip for the bar
 * under the finger. updateData stores the values and requests a redraw; onDraw puts the axes in
 * the top three quarters of the view, scales each bar with convertPX and, for the touched bar,
 * draws a guide line and a label from convert. type, set only by the first constructor, picks the
 * unit and both scalings; the XML constructor leaves it 0, where both conversions return 0.
 */
package com.calronia.sh.view.chartview;

import android.annotation.SuppressLint;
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

@SuppressLint("DrawAllocation")
public class DayChart extends View {
	private Paint axisLinePaint; // 坐标轴画笔
	private Paint hLinePaint; //荧光触碰线
	private Paint titlePaint; // 标题画笔
	private Paint recPaint; // 方块画笔
	private float downx, downy;
	private TextPaint valuePaint;
	private String unit = "";
	private String[] xTitles = new String[]{"0","1","2","3","4","5","6","7","8","9","10","11",
			"12","13","14","15","16","17","18","19","20","21","22","23"};
    private int type; // 1步数 2距离  3热量
	
	public DayChart(Context context, int type) {
		super(context);
		init(context, null);
		this.type = type;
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
	
	public DayChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}
	
	private  void init(Context context, AttributeSet attrs) {
		axisLinePaint = new Paint();
		hLinePaint = new Paint();
		titlePaint = new Paint();
		recPaint = new Paint();
		valuePaint = new TextPaint();
		
		axisLinePaint.setColor(Color.DKGRAY);
		hLinePaint.setColor(Color.LTGRAY);
		titlePaint.setColor(Color.BLACK);
		titlePaint.setAntiAlias(true);
		titlePaint.setTextSize(24);
		valuePaint.setTextSize(15);
		valuePaint.setColor(Color.DKGRAY);
		valuePaint.setAntiAlias(true);
		
		axisLinePaint.setAntiAlias(true);
			

		recPaint.setAntiAlias(true);
		hLinePaint.setAntiAlias(true);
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
		
		// One spare column so bar i is centred at (i+1)*step + 20: width 530 gives xAxisLength
		// 500, step 500/25 = 20, and bar 0 spans x 32 to 48.
		int columCount = xTitles.length + 1;
		int step = xAxisLength/columCount;

		//x轴坐标值绘制
		for(int i=0; i<columCount -1; i++){
			// Only even hours get a label; from index 12 on the text shifts 15 px instead of 9.
			if (i%2==0) {
				if (i<=10) {
					canvas.drawText(xTitles[i], (i+1)*step + 9, height*3/4 + 40, titlePaint);
				} else {
					canvas.drawText(xTitles[i], (i+1)*step + 15, height*3/4 + 40, titlePaint);
				}
			}

		}
		List<Rect> list = new ArrayList<Rect>(); //触碰
		if(data != null && data.length > 0) {
			int thisCount = data.length;
			for(int i=0; i<thisCount; i++){
				float value = data[i];
				recPaint.setColor(getResources().getColor(R.color.headColor));
				Rect rect = new Rect();
				rect.left = (i+1)*step + 20- step/2 + 2; // 20 原点最左边
				rect.right = (i+1)*step + 20 + step/2 -2;
				int rh = convertPX(value);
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
				// Only the x range is tested, and the 2 px inset on each side means a touch in the
				// gap between bars selects none.
				if (downx >= rect.left && downx <= rect.right) {
					canvas.drawLine((i+1)*step + 20, 10, (i+1)*step + 20, height*3/4, hLinePaint);
					float counvertData = convert(data[i]);
					// A value converting to 0 yields an empty label; others read hour, line break,
					// value and unit, wrapped at 100 px.
					StaticLayout layout = new StaticLayout(counvertData == 0? "" :i+"时"+ "\r\n" +counvertData + "\b"+unit, 
							valuePaint, 100, Layout.Alignment.ALIGN_NORMAL, 1F, 0F, true);
					// If the label would not fit right of the finger it goes to the left: width
					// 480 and downx 400 leave 80 < 100, so it starts at x 290.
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
	
    private float[] data;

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
     * keeps its value, calories divide by 500; results between 0 and 1 become 1 so tiny values
     * stay visible, and other types give 0.
     */
    public int convertPX(float data) {
    	float num = 0;
    	switch (type) {
		case 1:
			num = (float)(data/10.0); 
			break;
		case 2:
			num = (float) (100000*data/100000.0);
			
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
