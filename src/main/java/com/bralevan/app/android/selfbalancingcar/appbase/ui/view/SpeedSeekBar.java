/*
 * Works out its direction from its size on each touch and draw. The thumb radius is half the
 * shorter side, and the track is the longer side less one radius at each end. Touch positions on
 * that track become progress through the private setProgress, which clamps, skips repeats and
 * notifies the listener. onDraw places the thumb from progress on the same track, so touch and
 * drawing agree; padding is not used.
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
 * A seek bar used as one joystick axis. It lies along its longer side: a view taller than wide
 * runs from 0 at the top to max at the bottom, a wider one from 0 at the left to max at the
 * right.
 */
public class SpeedSeekBar extends View {

    public interface SpeedSeekBarListener {
        void onProgressChanged(SpeedSeekBar speedSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SpeedSeekBar speedSeekBar);

        void onStopTrackingTouch(SpeedSeekBar speedSeekBar);
    }

    public int max = 100;
    public int progress;
    public SpeedSeekBarListener listener;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpeedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressChangeListener(SpeedSeekBarListener listener) {
        this.listener = listener;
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

    private void setProgress(int value, boolean fromUser) {
        // Clamps to 0..max; a repeat of the current value fires no callback.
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

    private boolean isVertical() {
        // A square view counts as horizontal.
        return getHeight() > getWidth();
    }

    /** The thumb radius, and the margin kept at both ends of the track. */
    private float thumbRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled it returns false, so the touch goes elsewhere.
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Stops a scrolling parent from taking the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (listener != null) {
                listener.onStartTrackingTouch(this);
            }
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float r = thumbRadius();
            // For a view 40 wide and 240 tall: vertical, r 20, track 200. A touch at y 120 gives
            // pos 100 and, with max 100, progress 50; touches in the end margins clamp to 0 or
            // max.
            float length = (isVertical() ? getHeight() : getWidth()) - 2 * r;
            float pos = (isVertical() ? event.getY() : event.getX()) - r;
            if (length > 0) {
                setProgress(Math.round(max * Math.max(0, Math.min(length, pos)) / length), true);
            }
        }
        // CANCEL ends tracking without moving the value.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onStopTrackingTouch(this);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = thumbRadius();
        // A zero size draws nothing, and max 0 would divide by zero.
        if (r <= 0 || max <= 0) {
            return;
        }
        boolean vertical = isVertical();
        float length = (vertical ? getHeight() : getWidth()) - 2 * r;
        // The thumb centre is one radius in from the start plus the track share; in the example,
        // progress 50 puts it at 120.
        float thumb = r + length * progress / max;
        paint.setColor(Color.LTGRAY);
        // The track is a third of the radius thick with round ends, and the thumb at 0.9 r fits
        // inside the view's short side.
        paint.setStrokeWidth(r / 3);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (vertical) {
            canvas.drawLine(r, r, r, r + length, paint);
        } else {
            canvas.drawLine(r, r, r + length, r, paint);
        }
        paint.setColor(Color.DKGRAY);
        if (vertical) {
            canvas.drawCircle(r, thumb, r * 0.9f, paint);
        } else {
            canvas.drawCircle(thumb, r, r * 0.9f, paint);
        }
    }
}
