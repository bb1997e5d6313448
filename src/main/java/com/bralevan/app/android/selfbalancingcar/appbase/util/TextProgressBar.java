/*
 * ProgressBar that also draws a text label, starting as "0%", near its right edge and centred
 * vertically. initPaint picks a text size in pixels from the exact screen density bucket, and
 * onDraw picks a matching right inset the same way. setProgressText replaces the label used by
 * later draws.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

public class TextProgressBar extends ProgressBar{  
    public Paint textPaint;  
    public String progressText;  
    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        initPaint();  
    }  
    public TextProgressBar(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        initPaint();  
    }  
    public TextProgressBar(Context context) {  
        super(context);  
        initPaint();  
    }  
    public void initPaint(){
    	progressText = "0%";// 初始化时TXT为0  
        textPaint=new Paint();  
        int densityDpi = getResources().getDisplayMetrics().densityDpi; 
        // Only exact bucket values match; any other density, including medium or a value between
        // buckets, falls to the default of 50.
        switch (densityDpi) {  
        case DisplayMetrics.DENSITY_TV:
        	textPaint.setTextSize(14);  
        	break;
        case DisplayMetrics.DENSITY_HIGH:
            textPaint.setTextSize(16);  
            break;
        case DisplayMetrics.DENSITY_XHIGH:
            textPaint.setTextSize(30);  
            break;
        case DisplayMetrics.DENSITY_XXHIGH: 
            textPaint.setTextSize(40);  
            break;
        case DisplayMetrics.DENSITY_XXXHIGH:
            textPaint.setTextSize(50);  
            break;
        default:  
            textPaint.setTextSize(50);  
            break;  
        }  
        textPaint.setColor(getResources().getColor(R.color.black));  
    }  
    @Override  
    public synchronized void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        Rect bounds=new Rect();   
        textPaint.getTextBounds(progressText, 0, progressText.length(), bounds);   
          
        int x = 0;  
        int densityDpi = getResources().getDisplayMetrics().densityDpi; 
        // The inset from the right edge grows with density. For example, at DENSITY_XHIGH a 600 px
        // wide bar starts the text at x 500.
        switch (densityDpi) {  
        case DisplayMetrics.DENSITY_TV:
        	x = getWidth() -70;
        	break;
        case DisplayMetrics.DENSITY_HIGH:
        	x = getWidth() -80;
        	break;
        case DisplayMetrics.DENSITY_XHIGH:
        	x = getWidth() - 100;
        	break;
        case DisplayMetrics.DENSITY_XXHIGH: 
        	x = getWidth() - 120;
        	break;
        case DisplayMetrics.DENSITY_XXXHIGH:
        	x = getWidth() - 140;
        	break;
        default:  
        	x = getWidth() - 140;  
            break;  
        } 
         
        // getTextBounds measures from the baseline, so the bounds lie mostly at negative y. With
        // height 40 and bounds from -30 to 0, centerY is -15, so the baseline goes at 35 and the
        // text is centred on 20.
        int y = (getHeight()/2-bounds.centerY());  
        canvas.drawText(progressText, x, y, textPaint);  
    }  
  
    /**
     * Shares the view's lock with onDraw, so the label cannot be replaced in the middle of a draw.
     */
    public synchronized void setProgressText(String strText) {  
        progressText=strText;  
        drawableStateChanged();  
    }  
}
