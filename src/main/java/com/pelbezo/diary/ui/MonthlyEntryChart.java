/*
 * Draws a horizontal bar chart of counts on a View: one row per DayCount in the list passed to
 * setChartData, each bar's length proportional to its count. Each row has a number label in a left
 * banner, and vertical grid lines are labelled with counts along the top. onDraw subtracts the
 * margins from the measured size, then draws axes, bars, grid and row labels in that order, so
 * grid lines sit over the bars. Bars and grid share one pixels-per-entry scale from entryWidth,
 * and bars and labels share one row-spacing formula. setChartData must supply a non-empty list
 * before the first draw, since every step reads chartData.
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
import com.pelbezo.diary.model.DayCount;

import java.util.ArrayList;

public class MonthlyEntryChart extends View {
    private Paint paint=new Paint();
    
    private Context context;
    
    /**
     * Pixel sizes read from integer resources in loadDimensions; leftX plus bannerWidth is the x
     * of the y axis, and columnHeight is the thickness of each bar.
     */
    private int bannerWidth;
    private int leftX;
    private int columnHeight;
    
    private ArrayList<DayCount> chartData;
    
    private final int bottomMargin=60;
    private final int topMargin=25;
    
    /**
     * Tried from 9 downward in drawGrid; the first that divides the largest count sets how many
     * grid lines are drawn.
     */
    private final int [] divisors=new int[] {9,8,7,6,5,4,3,2,1};
    
    /**
     * One slot per palette entry, filled by the constructors. Keys are only ever set, never
     * cleared, so a count keeps its colour across redraws and later setChartData calls.
     */
    private ArrayList<ColorSlot> colorSlots=new ArrayList<ColorSlot>();
    
    private final int [] palette=new int[] {
        0xff4ec1ea, 0xff5579a6, 0xffea495f, 0xffffb377, 0xffeda1ce, 0xff99b998, 0xfffb8c00, 0xff42a766, 0xff6a777c, 0xfff7ba1e,
        0xff39aea9, 0xff9ebd2f, 0xff8f54a5, 0xfff4837d, 0xff2d1057, 0xff9d220a, 0xffc88664, 0xffc82264, 0xfffaea64, 0xff32eac8,
        0xff32c21e, 0xff325ee6, 0xff32c2fa, 0xfffac2fa, 0xfffa9a96, 0xffc8c20a, 0xff0f7dc8, 0xff0ff09b, 0xff7a4129, 0xffccb5cf,
        0xffa4f390
    };
        
    public MonthlyEntryChart(Context context) {
        super(context);
        this.context=context;
        // Every constructor runs the same setup: dimensions first, then colour slots, then
        // antialiasing on the shared paint.
        loadDimensions();
        fillColorSlots();
        paint.setAntiAlias(true);
    }
    
    public MonthlyEntryChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        loadDimensions();
        fillColorSlots();
        paint.setAntiAlias(true);
    }
    
    public MonthlyEntryChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        loadDimensions();
        fillColorSlots();
        paint.setAntiAlias(true);
    }
    
    private void loadDimensions() {
        leftX=context.getResources().getInteger(R.integer.monthly_entry_left_x);
        columnHeight=context.getResources().getInteger(R.integer.monthly_entry_column_h);
        bannerWidth=context.getResources().getInteger(R.integer.monthly_left_banner_chart_w);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        int h=getMeasuredHeight();
        int w=getMeasuredWidth();
        
        // The grid labels drawn at y=12 sit inside the 25-pixel top margin, outside the plot
        // height used by every drawing step.
        h=h-bottomMargin-topMargin;
        w=w-bannerWidth-leftX;
        
        drawAxes(canvas, w, h);        
        drawBars(canvas, w, h);
        drawGrid(canvas, w, h);
        drawBottomLabels(canvas, h);
    }
    
    private void drawAxes(Canvas canvas,int w,int h) {
        setColor(Color.GRAY);
        setStrokeWidth(1);
        // y axe
        canvas.drawLine(leftX+bannerWidth, topMargin, leftX+bannerWidth, h+topMargin, paint);
        // x axe
        canvas.drawLine(leftX+bannerWidth, topMargin, w, topMargin, paint);
        canvas.drawLine(leftX+bannerWidth, h+topMargin, w, h+topMargin, paint);
    }
    
    private void drawBars(Canvas canvas,int w,int h) {        
        float x=leftX+bannerWidth;
        float y=topMargin;
        float dx;
        float dy;

        float width;
        // Gap between rows: the space left after all bars, spread over n+1 gaps so there is one
        // above the first row and one below the last. All operands are int, so it truncates: h=400
        // with 30 rows 10 pixels thick gives 100/31 = 3.
        float height=(h-(chartData.size()*columnHeight))/(chartData.size()+1);
        width=entryWidth(w);
        
        int v=0;
        
        for (int i=0,len=chartData.size();i<len;i++) {
            v=chartData.get(i).getCount();
            // Top of row i: topMargin, plus i bar thicknesses, plus i+1 gaps. With a gap of 3 and
            // a thickness of 10, row 2 starts at 25+20+9 = 54.
            dy=i*columnHeight+(y+(i+1)*height);
            dx=x;
            // A count of zero or less draws no bar and binds no colour slot.
            if (v>0) {
                // Equal counts share a colour: a slot already bound to v is reused, otherwise the
                // next free slot is bound to it.
                int color=findColor(v);
                if (color==-1) {
                    color=assignColor(v);                
                } 
                paint.setColor(color);
                canvas.drawRect(dx, dy, dx+width*v, dy+columnHeight, paint);
            }            
        }
    }

    private void drawBottomLabels(Canvas canvas, int h) {
        setColor(Color.GRAY);

        float labelY;
        float height=(h-(chartData.size()*columnHeight))/(chartData.size()+1);
        
        float textSize=getResources().getDimensionPixelSize(R.dimen.chart_bottom_font_size);
        paint.setTextSize(textSize);

        for (int i=0,len=chartData.size();i<len;i++) {       
            // The centre of row i, using the same spacing as drawBars.
            labelY=i*columnHeight+(height*(i+1)+topMargin);            
            labelY=labelY+columnHeight/2;
            // Row numbers are 1-based and centred horizontally in the banner at x=bannerWidth/2.
            drawCenteredText(canvas, paint, ""+(i+1), bannerWidth/2, labelY);
        }
    }

    private void drawGrid(Canvas canvas,int w,int h) {
        setColor(Color.GRAY);
        
        int maxn=getMaxNumberOfEntry();
        int divisor=1;
        int qty=0;
        
        float textSize=getResources().getDimensionPixelSize(R.dimen.chart_bottom_font_size);
        paint.setTextSize(textSize);
        
        for (int i=0;i<divisors.length;i++) {
            // Keeps the first divisor, scanning 9 down to 2, that divides maxn exactly; the
            // divisor==1 test stops later, smaller ones from overwriting it. 12 picks 6 because 9,
            // 8 and 7 fail, 10 picks 5, and 7 picks 7. The final 1 always divides and leaves
            // divisor unchanged.
            divisor=((maxn%divisors[i]==0) && divisor==1) ? divisors[i] : divisor;
        }
                
        setStrokeWidth(0.5f);
        int entryWidth=entryWidth(w);
        
        // Reached when nothing from 2 to 9 divides maxn, e.g. 11 or 13. Lines then step 4 entries
        // at a time down from maxn: for 13 they sit at 13, 9 and 5 entries.
        if (divisor==1 && maxn>10) {
            for (qty=maxn;qty>4;qty-=4) {
                float x=leftX+bannerWidth+entryWidth*qty;
                canvas.drawLine(x, topMargin, x, h+topMargin, paint);
                // Count labels are centred at y=12, above the top axis line at topMargin.
                drawCenteredText(canvas, paint, String.format("%d", qty), x, 12);
            }
        } else {  
            // Each step is maxn/divisor entries: 12 gives lines at 2, 4, ... 12.
            for (int i=0;i<divisor;i++) {
                // Because divisor divides maxn exactly, the last line, at i=divisor-1, lands on
                // maxn, the end of the longest bar.
                qty=(i+1)*(maxn/divisor);
                float x=leftX+bannerWidth+entryWidth*qty;
                canvas.drawLine(x, topMargin, x, h+topMargin, paint);
                drawCenteredText(canvas, paint, String.format("%d", qty), x, 12);
            }
        }
    }
    
    /**
     * Pixels per entry, shared by the bars and the grid: integer division of the axis length, from
     * the y axis to w, by the largest count. 600 pixels with a largest count of 7 gives 85. A
     * largest count of 0 throws ArithmeticException, so at least one count must be positive.
     */
    private int entryWidth(int w) {
        return (w-leftX-bannerWidth)/getMaxNumberOfEntry();
    }

    private void setColor(int color) {
        paint.setColor(color);
    }
    
    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }
    
    /**
     * Scans every count, starting from the first, for the largest; an empty list throws
     * IndexOutOfBoundsException at get(0). The scan reruns on every call, including each
     * entryWidth call.
     */
    public int getMaxNumberOfEntry() {
        int n=chartData.get(0).getCount();
        
        for (int i=0,len=chartData.size();i<len;i++) {
            n=(n<chartData.get(i).getCount()) ? chartData.get(i).getCount() : n;
        }
        
        return n;
    }
    
    /**
     * Stores the list reference itself and does not request a redraw; the new data shows on the
     * next onDraw.
     */
    public void setChartData(ArrayList<DayCount> chartData) {
        this.chartData = chartData;
    }

    private Rect textBounds=new Rect();
    
    /**
     * Centres text on (x, y) both ways by subtracting the measured bounds' exact centre, since
     * drawText positions the baseline start rather than the centre. textBounds is reused between
     * calls.
     */
    private void drawCenteredText(Canvas canvas, Paint paint, String text, float x, float y) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, x-textBounds.exactCenterX(), y-textBounds.exactCenterY(), paint);
    }
    
    private void fillColorSlots() {
        // Loops 31 times, the number of entries in palette.
        for (int i=0;i<31;i++) {
            ColorSlot cs=new ColorSlot(palette[i]);
            colorSlots.add(cs);
        }
    }
    
    /**
     * Linear search for the slot bound to v; -1 means no slot holds it yet.
     */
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
    
    /**
     * Binds v to the first free slot, whose key is negative, and returns its colour. Once every
     * slot is bound, v is not recorded and gets slot 0's colour, as does any later unseen count.
     */
    private int assignColor(int v) {
        for (int i=0;i<colorSlots.size();i++) {
            if (colorSlots.get(i).getKey()<0) {
                colorSlots.get(i).setKey(v);
                return colorSlots.get(i).getColor();
            }
        }
        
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
