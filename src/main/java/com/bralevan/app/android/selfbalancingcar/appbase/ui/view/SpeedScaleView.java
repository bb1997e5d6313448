/*
 * Touch picks a value from 0 to max by horizontal position. onDraw shows that value as scaleCount
 * ticks that grow in height, lit up to the value, with a red marker line. Every change goes
 * through the private setProgress, which clamps, ignores repeats and tells the listener whether
 * the user made it. The listener also hears when a touch gesture starts and ends.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A tick scale for picking a value 0..max by touch: scaleCount ticks across the width, those up
 * to the chosen value lit, with a marker at the value.
 */
public class SpeedScaleView extends View {

    public interface SpeedScaleListener {
        void onProgressChanged(SpeedScaleView speedScaleView, int progress, boolean fromUser);

        void onStartTrackingTouch(SpeedScaleView speedScaleView);

        void onStopTrackingTouch(SpeedScaleView speedScaleView);
    }

    public int scaleCount = 10;
    public int max = 100;
    public int progress;
    public SpeedScaleListener listener;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpeedScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleCount(int scaleCount) {
        this.scaleCount = scaleCount;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        // A progress above the new max is pulled down to it and reported with fromUser false.
        if (progress > max) {
            setProgress(max);
        }
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressChangeListener(SpeedScaleListener listener) {
        this.listener = listener;
    }

    private void setProgress(int value, boolean fromUser) {
        // Clamps to 0..max; a value equal to the current one changes nothing and fires no
        // callback.
        value = Math.max(0, Math.min(max, value));
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled it returns false, so the touch goes on to other views.
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Keeps a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (listener != null) {
                listener.onStartTrackingTouch(this);
            }
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            if (width > 0) {
                float x = Math.max(0, Math.min(width, event.getX() - getPaddingLeft()));
                // Touch x is clamped to the content width and scaled: with width 200 and max 100,
                // x 73 gives round(36.5) = 37.
                setProgress(Math.round(max * x / width), true);
            }
        }
        // CANCEL ends tracking but leaves the progress as it was.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onStopTrackingTouch(this);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // At least two ticks are needed, because ticks are spaced by scaleCount − 1, and max 0
        // would divide by zero.
        if (width <= 0 || height <= 0 || scaleCount < 2 || max <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float bottom = getPaddingTop() + height;
        float position = left + width * progress / max;
        paint.setStrokeWidth(Math.max(2f, width / scaleCount / 6));
        for (int i = 0; i < scaleCount; i++) {
            // The first tick sits on the left edge and the last on the right. With width 180 and
            // 10 ticks they are 20px apart, and progress 50 of 100 puts position at 90, lighting
            // the five ticks at 0..80. The half pixel keeps a tick that lies exactly at the value
            // lit despite float rounding.
            float x = left + width * i / (scaleCount - 1);
            paint.setColor(x <= position + 0.5f ? Color.DKGRAY : Color.LTGRAY);
            // Ticks grow from left to right, like speed.
            float tick = height * (0.4f + 0.5f * i / (scaleCount - 1));
            canvas.drawLine(x, bottom, x, bottom - tick, paint);
        }
        paint.setColor(Color.RED);
        canvas.drawLine(position, bottom, position, getPaddingTop(), paint);
    }
}
