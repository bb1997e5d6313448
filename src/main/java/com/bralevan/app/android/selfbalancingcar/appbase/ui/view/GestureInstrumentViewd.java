package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Joystick: a small inner circle inside an outer one. Dragging the inner circle (or setting its
 * position) reports its offset from the centre as fractions of the full travel, -1..1 on each
 * axis, x to the right and y downwards; on release it returns to the centre. Dragging works only
 * while control is enabled.
 */
public class GestureInstrumentViewd extends View {

    public interface OnInnerCircleMoveListener {
        /**
         * @param rawX      offset from the centre in pixels, to the right
         * @param rawY      offset from the centre in pixels, downwards
         * @param fractionX rawX as a fraction of the full travel, -1..1
         * @param fractionY rawY as a fraction of the full travel, -1..1
         */
        void onInnerCircleMoved(float rawX, float rawY, float fractionX, float fractionY);
    }

    public boolean controlEnabled;
    public boolean dragEnabled = true;
    /** The inner circle's radius is the view's size divided by this. */
    public float radiusFraction = 4f;
    public float fractionX;
    public float fractionY;
    public OnInnerCircleMoveListener listener;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GestureInstrumentViewd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setControlEnabled(boolean enabled) {
        controlEnabled = enabled;
        if (!enabled) {
            resetInnerCircle();
        }
        invalidate();
    }

    public boolean isControlActive() {
        return controlEnabled;
    }

    public void setRadiusFraction(float radiusFraction) {
        this.radiusFraction = radiusFraction;
        invalidate();
    }

    public void setOnInnerCircleMoveListener(OnInnerCircleMoveListener listener) {
        this.listener = listener;
    }

    /** Moves the inner circle to these fractions of the travel, kept within the outer circle. */
    public void setInnerCirclePosition(float x, float y) {
        float length = (float) Math.sqrt(x * x + y * y);
        if (length > 1) {
            x /= length;
            y /= length;
        }
        fractionX = x;
        fractionY = y;
        invalidate();
        onInnerCircleMoved();
    }

    public void resetInnerCircle() {
        setInnerCirclePosition(0, 0);
    }

    protected float outerRadius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    protected float innerRadius() {
        return Math.min(getWidth(), getHeight()) / radiusFraction;
    }

    /** How far the inner circle's centre can go from the outer circle's centre. */
    protected float travel() {
        return Math.max(1f, outerRadius() - innerRadius());
    }

    /** Tells the listener where the inner circle now is. */
    protected void onInnerCircleMoved() {
        if (listener != null) {
            float travel = travel();
            listener.onInnerCircleMoved(fractionX * travel, fractionY * travel, fractionX, fractionY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While dragging is off the touch is still taken, so touch listeners see the whole
        // gesture, up to the release.
        if (!dragEnabled || !controlEnabled) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the press also moves the inner circle
            case MotionEvent.ACTION_MOVE:
                float travel = travel();
                setInnerCirclePosition((event.getX() - getWidth() / 2f) / travel, (event.getY() - getHeight() / 2f) / travel);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetInnerCircle();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = outerRadius();
        if (outer <= 0) {
            return;
        }
        float travel = travel();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2f, outer / 30));
        paint.setColor(controlEnabled ? Color.DKGRAY : Color.LTGRAY);
        canvas.drawCircle(cx, cy, outer - paint.getStrokeWidth() / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(controlEnabled ? Color.rgb(0xCA, 0x06, 0x12) : Color.GRAY);
        canvas.drawCircle(cx + fractionX * travel, cy + fractionY * travel, innerRadius(), paint);
    }
}
