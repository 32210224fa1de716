/*
 * Draws a mood-over-time line chart on a View: five horizontal level bands with a mood icon in
 * each, a curve through the MoodPoints given to setMoodPoints, and day labels along the bottom.
 * onDraw splits the measured height minus margins into five equal bands and hands both sizes to
 * each step. A point's day sets its x through a pixels-per-day scale from leftOffset to the right
 * margin, and its level sets y at the centre of its band. The curve is coloured piecewise by band
 * over a faint theme-coloured fill. The list needs at least two points whose first and last days
 * differ.
 */
package com.pelbezo.diary.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pelbezo.diary.R;
import com.pelbezo.diary.model.CurvePoint;
import com.pelbezo.diary.model.MoodPoint;

import java.util.ArrayList;

public class MoodChart extends View {

    private Paint paint=new Paint();
    
    private Context context;
    
    private ArrayList<MoodPoint> points;
    
    /**
     * Icon resources per mood; index 0 is drawn in the top band and index 4 in the bottom one, and
     * index 0's width sets leftOffset.
     */
    private TypedArray moodIcons;
    
    private final int levelCount=5;
    private final int labelGap=20;
    
    private final int bottomMargin=60;
    private final int rightMargin=15;
    private final int topMargin=3;
    
    private final int gridColor=0xffc8c8c8;

    /**
     * Line colours by band counted from the top of the canvas; pickLevelColor returns entry i for
     * a y between i and i+1 band heights.
     */
    private final int [] levelColors=new int[] {
        0xffffb300,
        0xff03a6e0,
        0xff9056a3,
        0xff949599,
        0xfff4511e
    };
            
    /**
     * x where the curve and the first date label start: icon width, plus the icon's 5-pixel inset,
     * plus labelGap.
     */
    private int leftOffset;
    
    public MoodChart(Context context) {
        super(context);
        this.context=context;

        // The icons must be loaded before computeLeftOffset measures icon 0; every constructor
        // keeps that order.
        if (moodIcons==null) {
            moodIcons=context.getResources().obtainTypedArray(R.array.mood_array_image_small_hl);
        }
        
        computeLeftOffset();
        paint.setAntiAlias(true);
    }
    
    public MoodChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        
        if (moodIcons==null) {
            moodIcons=context.getResources().obtainTypedArray(R.array.mood_array_image_small_hl);            
        }

        computeLeftOffset();
        paint.setAntiAlias(true);
    }
    
    public MoodChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;        

        if (moodIcons==null) {
            moodIcons=context.getResources().obtainTypedArray(R.array.mood_array_image_small_hl);
        }

        computeLeftOffset();        
        paint.setAntiAlias(true);
    }
 
    @Override
    protected void onDraw(Canvas canvas) {
        float h=getMeasuredHeight();
        float levelGap=0;
        
        h=h-bottomMargin-topMargin;
        // Band height is a float, so no pixels are lost: a 503-pixel view gives h=440 and
        // levelGap=88.
        levelGap=(h)/levelCount;
        
        drawGridLines(canvas, h, levelGap);
        drawMoodIcons(canvas, h, levelGap);
        drawMoodCurve(canvas, h, levelGap);
        drawDateLabels(canvas);
    }
    
    private void setColor(int color) {
        paint.setColor(color);
    }
    
    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }
    
    private void drawGridLines(Canvas canvas, float h, float levelGap) {
        setColor(gridColor);
        setStrokeWidth(0.5f);
        
        // Six lines, i=0 to 5, bound the five bands, from the baseline at topMargin+h up to
        // topMargin.
        for (int i=0;i<=levelCount;i++) {
            canvas.drawLine(0
                    ,h-(i*levelGap)+topMargin
                    ,getMeasuredWidth()-rightMargin
                    ,h-(i*levelGap)+topMargin
                    ,paint);
        }
    }
    
    private void drawMoodIcons(Canvas canvas, float h, float levelGap) {
        float dx=0;
        float dy=0;
        
        for (int i=0;i<levelCount;i++) {
            // Index 4-i puts icon 4 in the lowest band, at i=0, and icon 0 in the highest.
            Drawable d=AppCompatResources.getDrawable(context, moodIcons.getResourceId(4-i, 0));        
            dx=5;
            // Centres the icon vertically in band i. With h=440, levelGap=88, a 40-pixel icon and
            // i=0: dy = 440-40-24-0+3 = 379, so the icon spans 379 to 419 inside the band from 355
            // to 443.
            dy=h-d.getIntrinsicHeight()-((levelGap-d.getIntrinsicHeight())/2f)-(i*levelGap)+topMargin;
            d.setBounds((int)dx, (int)dy, (int)dx+d.getIntrinsicWidth(), (int)(dy+d.getIntrinsicHeight()));
            d.draw(canvas);            
        }
    }
    
    private void drawMoodCurve(Canvas canvas, float h, float levelGap) {
        MoodPoint mpa=points.get(0);
        MoodPoint mpb=points.get(points.size()-1);
        // Pixels per day across the plot width. The numerator and the day difference are both int,
        // so the quotient truncates before becoming a float: 612 pixels over 29 days gives 21.
        // Equal first and last days throw ArithmeticException.
        float m=(getMeasuredWidth()-rightMargin-leftOffset)/(mpb.getDay()-mpa.getDay());
        
        float x=leftOffset;
        // A level's y is the centre of its band counted up from the bottom, so level 0 sits half a
        // band above the baseline.
        float y=h-(mpa.getLevel()*levelGap)-(levelGap/2);  
        y=y+topMargin;

        float dx=x;
        float dy=y;
        
        Paint fillPaint=new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        
        TypedValue typedValue=new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int c=typedValue.data;                
        
        // An alpha of 10 out of 255 makes the fill a faint tint of the theme's primary colour.
        fillPaint.setARGB(10,Color.red(c),Color.green(c),Color.blue(c));
        
        for (int i=1,len=points.size();i<len;i++) {
            // mpa moves to the previous point at the end of each pass, so this day difference is
            // the step from that point and x advances from dx by that many days.
            x=dx+(m*(points.get(i).getDay()-mpa.getDay()));
            y=h-(points.get(i).getLevel()*levelGap)-(levelGap/2)+topMargin;
            
            drawCurveSegment(canvas, dx, dy, x, y, h, levelGap);

            // A closed shape from the segment straight down to the baseline at h+topMargin, so the
            // fills of consecutive segments meet at their shared x.
            Path p=new Path();
            p.moveTo(dx, dy);
            p.lineTo(x, y);
            p.lineTo(x, h+topMargin);
            p.lineTo(dx, h+topMargin);                
            p.lineTo(dx, dy);
            
            canvas.drawPath(p, fillPaint);
            
            dx=x;
            dy=y;
            
            mpa=points.get(i);
        }
    }
    
    // Splits the segment where it crosses level lines so each part gets its level colour.
    private void drawCurveSegment(Canvas canvas
            , float x1, float y1, float x2, float y2, float h, float levelGap) {
        setStrokeWidth(3);
        paint.setAntiAlias(true);
        
        // Slope and intercept of the line through both ends, used to find where it reaches each
        // band boundary.
        float a=(y1-y2)/(x1-x2);
        float b=y1-(a*x1);
        float y=0;
        float x=0;
        
        ArrayList<CurvePoint> segmentPoints=new ArrayList<CurvePoint>();
        
        for (int i=0;i<levelCount-1;i++) {
            // The four inner boundaries, h-4*levelGap up to h-levelGap, collected in increasing y.
            // The strict comparison skips a boundary the segment only touches at an end, so a flat
            // segment gets no cuts.
            y=h-((levelCount-1-i)*levelGap);
            if (y>Math.min(y1, y2) && y<Math.max(y1, y2)) {
                x=(y-b)/a;
                segmentPoints.add(new CurvePoint(x,y));                
            }
        }
        
        if (segmentPoints.size()>0) {
            float fx=x1;
            float fy=y1;
            CurvePoint cp;
            
            // When y1<y2 the segment runs down the screen and meets the cuts in list order;
            // otherwise they are visited in reverse, so each piece starts where the previous one
            // ended.
            boolean ascendent = y1 < y2;            
            int ndx=0;
            
            for (int i=0;i<segmentPoints.size();i++) {
                ndx = ascendent ? i : segmentPoints.size()-1 - i;
                cp=segmentPoints.get(ndx);
                // Each piece takes the colour of the band holding its vertical midpoint.
                setColor(pickLevelColor(midpoint(fy, cp.getY()), levelGap));
                canvas.drawLine(fx, fy, cp.getX(), cp.getY(), paint);
                fx=cp.getX();
                fy=cp.getY();
            }
            
            setColor(pickLevelColor(midpoint(fy, y2), levelGap));
            canvas.drawLine(fx, fy, x2, y2, paint);

        } else {
            setColor(pickLevelColor(midpoint(y1, y2), levelGap));
            canvas.drawLine(x1, y1, x2, y2, paint);        
        }
    }
    
    /**
     * Labels show day+1 under the first point, under the last point, and at evenly spaced days
     * between them.
     */
    private void drawDateLabels(Canvas canvas) {
        MoodPoint mpa=points.get(0);
        MoodPoint mpb=points.get(points.size()-1);
        float m=(getMeasuredWidth()-rightMargin-leftOffset)/(mpb.getDay()-mpa.getDay());

        paint.setColor(Color.GRAY);
        int qty=0;
        int delta=mpb.getDay()-mpa.getDay();
        float x=0;
        
        float textSize=getResources().getDimensionPixelSize(R.dimen.chart_bottom_font_size);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        
        // Step for the middle labels: the day span divided by the first of 5, 4, 3 or 2 that
        // divides it. A span of 30 gives step 6, with labels at +6, +12, +18 and +24; a span of 29
        // gives step 29, so only the two end labels appear.
        if (delta%5==0) {
            qty=delta/5;            
        } else if (delta%4==0) {
            qty=delta/4;
        } else if (delta%3==0) {
            qty=delta/3;
        } else if (delta%2==0) {
            qty=delta/2;
        } else {
            qty=delta;
        }
        
        x=leftOffset+(m*(mpa.getDay()-mpa.getDay()));
        drawCenteredText(canvas, paint, ""+(mpa.getDay()+1), x, getMeasuredHeight()-30);
        x=leftOffset+(m*(mpb.getDay()-mpa.getDay()));
        drawCenteredText(canvas, paint, ""+(mpb.getDay()+1), x, getMeasuredHeight()-30);
        
        // Stops before the last day, which is already labelled.
        for (int i=mpa.getDay()+qty;i<mpb.getDay();i+=qty) {
            x=leftOffset+(m*(i-mpa.getDay()));            
            drawCenteredText(canvas, paint, ""+(i+1), x, getMeasuredHeight()-30);
        }
    }
    
    /**
     * Tests y against band i, from i*gap to (i+1)*gap measured from the top of the canvas, with
     * strict bounds; gap 88 and y=200 gives entry 2. A y on a boundary or below every band falls
     * back to entry 0.
     */
    private int pickLevelColor(float y,float gap) {
        for (int i=0;i<levelCount;i++) {            
            if (y<((i+1)*gap) && y>(i*gap)) {                
                return levelColors[i];
            }
        }
        return levelColors[0];
    }
    
    /**
     * The value halfway between a and b, whichever is larger.
     */
    private float midpoint(float a,float b) {
        float min=Math.min(a, b);
        float max=Math.max(a, b);
        float mid=min+(max-min)/2;        
        return mid;
    }
    
    private void computeLeftOffset() {
        Drawable d=AppCompatResources.getDrawable(context, moodIcons.getResourceId(0, 0));
        leftOffset=d.getIntrinsicWidth()+5+labelGap;
    }

    private Rect textBounds=new Rect();
    
    private void drawCenteredText(Canvas canvas, Paint paint, String text, float x, float y) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, x-textBounds.exactCenterX(), y-textBounds.exactCenterY(), paint);
    }   
    

    public void setMoodPoints(ArrayList<MoodPoint> points) {
        this.points = points;
    }  
}
