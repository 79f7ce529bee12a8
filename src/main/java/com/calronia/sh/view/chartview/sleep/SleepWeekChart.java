/*
 * Draws a week of sleep data as vertical bars over seven day columns, and shows a text breakdown
 * for the bar under the finger. Callers pass a list to updateData. Each entry is an Object[] whose
 * index 1 holds an Integer bar value and whose index 2 holds a List<int[]> of segments; a null
 * entry draws as zero. onTouchEvent stores the touch position in downx and downy and triggers a
 * redraw. onDraw then uses those fields to pick the bar to highlight and to place the text that
 * convert builds.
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

public class SleepWeekChart extends View {

    /**
     * One title per column; its length, seven, sets how many columns onDraw spaces out.
     */
    private String[] xTitles = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    /**
     * Last touch position in view pixels. It starts at 0, outside the content area, and is not
     * reset when the finger lifts, so the last selected bar stays highlighted on later redraws.
     */
    private float downx, downy;

    private Paint axisLinePaint, hLinePaint, recPaint;

    private TextPaint valuePaint;

    private Paint titlePaint;

    private int type;

    private List<Object[]> data;

    public SleepWeekChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SleepWeekChart(Context context) {
        super(context);
        init(context, null);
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
        titlePaint.setTextSize(24);
        valuePaint.setTextSize(15);
        valuePaint.setColor(Color.DKGRAY);

        valuePaint.setAntiAlias(true);
        axisLinePaint.setAntiAlias(true);
        titlePaint.setAntiAlias(true);
        recPaint.setAntiAlias(true);
        hLinePaint.setAntiAlias(true);

    }

    /**
     * Keeps the caller's list reference itself, and postInvalidate only schedules the redraw, so
     * this may be called off the UI thread.
     */
    public void updateData(List<Object[]> thisData) {
        this.data = thisData;
        postInvalidate();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Only the sizes are used, whatever the mode; the height becomes 3/5 of the given size,
        // e.g. 1000 gives 600.
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //高度取给定高度的3/5
        setMeasuredDimension(widthSize, 3 * heightSize / 5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画出XY轴
        int width = getWidth();
        int height = getHeight();

        // The Y axis sits at x=20 from y=10, and the X axis at y=height-40, which leaves 40 px
        // below for the titles.
        canvas.drawLine(20, 10, 20, height - 40, axisLinePaint);
        canvas.drawLine(20, height - 40, width - 10, height - 40, axisLinePaint);
        int leftHeight = 3 * height / 4 - 20;
        int i = leftHeight / 4;

        int xAxisLength = width - 30;
        int columCount = xTitles.length + 1;
        // The axis is split into eight equal steps, so the seven columns sit at steps 1 to 7 with
        // a gap at each end; e.g. width 830 gives (830-30)/8 = 100.
        int step = xAxisLength / columCount;
        for (int j = 0; j < columCount - 1; j++) {//画星期标题

            canvas.drawText(xTitles[j], (j + 1) * step - 17, height - 10, titlePaint);
        }

        List<Rect> list = new ArrayList<Rect>();
        if (data != null && data.size() > 0) {
            int thisCount = data.size();

            for (int j = 0; j < thisCount; j++) {
                int value = 0;
                if (data.get(j) != null) {
                    // Throws ClassCastException if index 1 is not an Integer.
                    value = (Integer) data.get(j)[1];
                }
                recPaint.setColor(getResources().getColor(R.color.headColor));
                Rect rect = new Rect();
                // Each bar is 20 px wide and centred on (j+1)*step+20; e.g. step 100 and j=0 give
                // 110 to 130.
                rect.left = (j + 1) * step + 20 - 10;
                rect.right = (j + 1) * step + 20 + 10;
                // Each unit of value is 1/200 px: 600 gives 3 px, while 100 gives 0.5, which is
                // raised to 1 so any positive value stays visible.
                float rh = (float) (value / 200.0);
                if (rh > 0 && rh < 1) {
                    rh = 1;
                }
                rect.top = (int) (height - 40 - rh);
                // A bar that would reach above the plot is clipped to start at y=20.
                if (rh >= height - 40) {
                    rect.top = 20;
                }
                rect.bottom = height - 40;
                // Rects are kept in data order, so index j here matches data index j in the touch
                // pass below.
                list.add(rect);
                canvas.drawRect(rect, recPaint);
            }


        }
        //判断是在点击状态，并且要满足在内容区内
        if (downx >= 20 && downx <= width - 10 && downy >= 20 && downy <= height - 40) {
            for (int j = 0; j < list.size(); j++) {
                Rect rect = list.get(j);
                // The hit test uses x only; y was checked above against the whole plot, not
                // against the bar.
                if (downx >= rect.left && downx <= rect.right) {
                    canvas.drawLine((j + 1) * step + 20, 10, (j + 1) * step + 20, height - 40, hLinePaint);
                    String show = "";
                    if (data.get(j) != null) {
                        show = convert((List<int[]>) data.get(j)[2]);
                    }
                    // Text wraps at 120 px, with one line per segment from convert.
                    StaticLayout layout = new StaticLayout(show, valuePaint, 120, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

                    // If the box would run past the right edge, it goes left of the finger
                    // instead; e.g. width 800 and downx 750 leave 50 < 120, so the box starts at
                    // 750-130 = 620.
                    if (layout.getWidth() > getWidth() - downx) {
                        canvas.translate(downx - (layout.getWidth() + 10), 20);//坐标系移动
                    } else {
                        canvas.translate(downx + 10, 20);//坐标系移动
                    }
                    layout.draw(canvas);
                }
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            // Returning true claims the gesture, so the MOVE events that follow reach this view.
            case MotionEvent.ACTION_DOWN://点下
                downx = event.getX();
                downy = event.getY();
                invalidate();
                result = true;
                break;
            case MotionEvent.ACTION_MOVE://移动，之后继续交给父类处理
                downx = event.getX();
                downy = event.getY();
                invalidate();
            // MOVE falls through to here after updating the position, so its result comes from
            // super; UP and CANCEL also land here and leave downx and downy untouched.
            default:
                result = super.onTouchEvent(event);
                break;
        }
        return result;
    }

    /**
     * Builds one CRLF-ended line per segment. ob[0] picks one of three labels (0, 1 or 2), and
     * ob[1] goes through Tools.convertTime, whose first two elements fill the hour and minute
     * slots. A null segment ends the text early, and any other type adds nothing.
     */
    public String convert(List<int[]> list) {
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j) == null) {
                sb.append("");
                break;
            }
            int[] ob = list.get(j);

            int type = Integer.valueOf(ob[0]);
            int[] time = Tools.convertTime(ob[1]);
            switch (type) {
                case 0:
                    sb.append("深睡" + "\b" + time[0] + "时" + time[1] + "分" + "\r\n");
                    break;
                case 1:
                    sb.append("浅睡" + "\b" + time[0] + "时" + time[1] + "分" + "\r\n");
                    break;
                case 2:
                    sb.append("清醒" + "\b" + time[0] + "时" + time[1] + "分" + "\r\n");
                    break;
            }
        }
        return sb.toString();
    }

}
