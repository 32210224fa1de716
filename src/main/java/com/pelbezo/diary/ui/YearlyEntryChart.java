/*
 * Draws a vertical bar chart of twelve monthly counts on a View, with short month names under the
 * bars and horizontal grid lines labelled with counts at the left. onDraw subtracts the margins
 * from the measured height and one groupWidth from the width. It then draws axes, bars, month
 * labels and grid in that order, so grid lines cross the bars. Bars and grid scale from the
 * largest count, whose bar top sits at topMargin. setChartData must supply at least twelve entries
 * with a positive largest count before the first draw.
 */
package com.pelbezo.diary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pelbezo.diary.R;
import com.pelbezo.diary.model.MonthCount;

import java.util.ArrayList;

public class YearlyEntryChart extends View {
    private Paint paint=new Paint();
    
    private Context context;
    
    private ArrayList<MonthCount> chartData;
    
    private final int labelGap=5;
    private final int barWidth=50;
    
    private final int bottomMargin=60;
    /**
     * Width of each bar, and with the 5-pixel inset it gives the x of the y axis, 55.
     */
    private final int groupWidth=50;
    private final int topMargin=25;
    
    private final int [] divisors=new int[] {9,8,7,6,5,4,3,2,1};
    
    /**
     * Twelve slots, one per palette entry; keys are only ever set, so a count keeps its bound
     * colour on every redraw.
     */
    private ArrayList<ColorSlot> colorSlots=new ArrayList<ColorSlot>();
    
    private final int [] palette=new int[] {
        0xffffb377,
        0xff8f54a5,
        0xff99b998,
        0xfff4837d,
        0xff5579a6,
        0xffea495f,
        0xff6a777c,
        0xfffb8c00,
        0xff42a766,
        0xfff7ba1e,
        0xff39aea9,
        0xff9ebd2f
    };
        
    public YearlyEntryChart(Context context) {
        super(context);
        this.context=context;
        fillColorSlots();
        paint.setAntiAlias(true);
    }
    
    public YearlyEntryChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        fillColorSlots();
        paint.setAntiAlias(true);
    }
    
    public YearlyEntryChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        fillColorSlots();
        paint.setAntiAlias(true);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        int h=getMeasuredHeight();
        int w=getMeasuredWidth();
        
        h=h-bottomMargin-topMargin;
        w=w-groupWidth;
        
        drawAxes(canvas, w, h);        
        drawBars(canvas, w, h);
        drawMonthLabels(canvas, w);
        drawGrid(canvas, w, h);
    }
    
    private void drawAxes(Canvas canvas,int w,int h) {
        setColor(Color.GRAY);
        setStrokeWidth(1);
        // y axe
        canvas.drawLine(5+groupWidth, topMargin, 5+groupWidth, h+topMargin, paint);
        // x axe
        canvas.drawLine(5+groupWidth, h+topMargin, w, h+topMargin, paint);
    }
    
    private void drawBars(Canvas canvas,int w,int h) {
        int r=getMaxNumberOfEntry();
        
        float dx=5+groupWidth;
        float y=topMargin;

        float x;
        // Gap between bars: the width left after twelve bars and the 5-pixel inset, split into 13
        // gaps, one before each bar and one after the last. Integer division truncates: w=1000
        // gives (1000-5-600)/13 = 30.
        float width=(w-5-groupWidth*12)/13;        
        // Pixels per entry, truncated by int division: h=400 with a largest count of 7 gives 57. A
        // largest count of 0 throws ArithmeticException.
        float height=h/r;
        
        int v=0;
        
        for (int i=0;i<12;i++) {
            v=chartData.get(i).getCount();
            // Left edge of month i: the axis x, i+1 gaps and i bars. With a gap of 30, month 0
            // starts at 55+30 = 85 and month 1 at 55+60+50 = 165.
            x=dx+(width*(i+1))+i*groupWidth;
            // Top of the bar, r-v entries below topMargin, so the largest count reaches topMargin
            // and every bar runs down to the baseline at h+topMargin.
            y=topMargin+(r-v)*height;
            if (v>0) {
                int color=findColor(v);
                if (color==-1) {
                    color=assignColor(v);                
                }                
                paint.setColor(color);
                canvas.drawRect(x, y, x+groupWidth, h+topMargin, paint);
            }            
        }
    }
    
    private void drawMonthLabels(Canvas canvas,int w) {
        setColor(Color.GRAY);
        String[] months=context.getResources().getStringArray(R.array.month_short_name_array);
        
        int h=getMeasuredHeight();
        float dx=5+groupWidth;
        float width=(w-5-groupWidth*12)/13;
        
        float textSize=getResources().getDimensionPixelSize(R.dimen.chart_bottom_font_size);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        
        for (int i=0;i<12;i++) {                    
            // The bar's left edge plus 25, topMargin's value, which with 50-pixel bars is the
            // bar's centre; the labels sit 30 pixels above the view's bottom.
            drawCenteredText(canvas, paint, months[i], dx+(width*(i+1))+barWidth*i+topMargin, h-30);
        }
    }

    private void drawGrid(Canvas canvas,int w,int h) {
        setColor(Color.GRAY);
        
        int maxn=getMaxNumberOfEntry();
        int divisor=1;
        int qty=0;
        
        for (int i=0;i<divisors.length;i++) {
            // Keeps the first of 9 down to 2 that divides maxn exactly; the divisor==1 test stops
            // smaller ones from overwriting it, and the final 1 changes nothing.
            divisor=((maxn%divisors[i]==0) && divisor==1) ? divisors[i] : divisor;
        }
                
        setStrokeWidth(0.5f);
        
        // No divisor from 2 to 9 and maxn above 10, e.g. 13: lines step down 4 entries from maxn,
        // each d*(maxn-qty) below topMargin with d=h/maxn truncated, so the labels read 13, 9 and
        // 5.
        if (divisor==1 && maxn>10) {
            float d=h/maxn;
            
            for (qty=maxn;qty>4;qty-=4) {
                canvas.drawLine(5+groupWidth, topMargin+d*(maxn-qty), w, topMargin+d*(maxn-qty), paint);
                // Labels are centred at x=25, left of the y axis at 55, using topMargin's value as
                // the x.
                drawCenteredText(canvas, paint, String.format("%d", qty), topMargin, topMargin + d * (maxn - qty));                    
            }
        } else {            
            // Line i sits d*i below topMargin and is labelled maxn-(maxn/divisor)*i, starting with
            // maxn at the top. For maxn 12, divisor 6 and h=420, d=70, giving labels 12 down to 2
            // at y=25 through 375; the zero line is the x axis.
            float d=h/divisor;
            
            for (int i=0;i<divisor;i++) {                
                qty=maxn/divisor;
                canvas.drawLine(5+groupWidth, topMargin+(d*i), w, topMargin+(d*i), paint);
                drawCenteredText(canvas, paint, String.format("%d", maxn - qty * i), topMargin, topMargin + (d * i));
            }
        }
    }
    
    private void setColor(int color) {
        paint.setColor(color);
    }
    
    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }
    
    /**
     * Largest count across the whole list, starting from entry 0; an empty list throws
     * IndexOutOfBoundsException.
     */
    public int getMaxNumberOfEntry() {
        int n=chartData.get(0).getCount();
        
        for (int i=0,len=chartData.size();i<len;i++) {
            n=(n<chartData.get(i).getCount()) ? chartData.get(i).getCount() : n;
        }
        
        return n;
    }
    
    public void setChartData(ArrayList<MonthCount> chartData) {
        this.chartData = chartData;
    }

    private Rect textBounds=new Rect();
    
    private void drawCenteredText(Canvas canvas, Paint paint, String text, float x, float y) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, x-textBounds.exactCenterX(), y-textBounds.exactCenterY(), paint);
    }
    
    private void fillColorSlots() {
        for (int i=0;i<12;i++) {
            ColorSlot cs=new ColorSlot(palette[i]);
            colorSlots.add(cs);
        }
    }
    
    private int findColor(int v) {
        ColorSlot cs;
        
        for (int i=0;i<colorSlots.size();i++) {
            cs=colorSlots.get(i);
            if (cs.key==v) {
                return cs.getColor();
            }
        }
        
        return -1;
    }
    
    private int assignColor(int v) {
        for (int i=0;i<colorSlots.size();i++) {
            if (colorSlots.get(i).getKey()<0) {
                colorSlots.get(i).setKey(v);
                return colorSlots.get(i).getColor();
            }
        }
        
        // Once all twelve slots are bound, a new count is not recorded and gets slot 0's colour.
        return colorSlots.get(0).getColor();
    }
    
    // A palette colour bound to a bar value; key stays -1 while the slot is free.
    private class ColorSlot {
        int key=-1;
        int color;
        
        public ColorSlot(int color) {
            this.color=color;
        }
        
        public void setKey(int key) {
            this.key=key;
        }
        
        public int getKey() {
            return (this.key);
        }
        
        public int getColor() {
            return (this.color);
        }
    }
}
