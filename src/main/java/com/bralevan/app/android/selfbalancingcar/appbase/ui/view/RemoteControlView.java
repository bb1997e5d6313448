package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Remote-control joystick: a ball in a circle labelled left, right, forward and backward. In
 * touch mode (work mode 0) the ball is dragged; in gravity mode (1) the screen moves it with
 * moveBall. Moves are reported as a left-right and a forward-back ratio, -1..1, left and
 * forward positive, as the car's remote-control command takes them.
 */
public class RemoteControlView extends GestureInstrumentViewd {

    public interface InnerCircleMoveListener {
        void onInnerCircleMove(float outerCircleRadius, float innerCircleRadius, float leftRightRatio, float forwardBackRatio);
    }

    public static final int WORK_MODE_TOUCH = 0;

    public int workMode = WORK_MODE_TOUCH;
    public String leftText = "";
    public String rightText = "";
    public String forwardText = "";
    public String backwardText = "";
    public InnerCircleMoveListener moveListener;
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RemoteControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBallEnabled(boolean enabled) {
        setControlEnabled(enabled);
    }

    public boolean isBallEnabled() {
        return controlEnabled;
    }

    public void setLeftText(String text) {
        leftText = text;
        invalidate();
    }

    public void setRightText(String text) {
        rightText = text;
        invalidate();
    }

    public void setForwardText(String text) {
        forwardText = text;
        invalidate();
    }

    public void setBackward(String text) {
        backwardText = text;
        invalidate();
    }

    /** 0: the ball follows the finger; 1: it follows moveBall. The ball returns to the centre. */
    public void setWorkMode(int workMode) {
        this.workMode = workMode;
        dragEnabled = workMode == WORK_MODE_TOUCH;
        resetInnerCircle();
    }

    public int getWorkMode() {
        return workMode;
    }

    /** Moves the ball to these fractions of its travel, -1..1, x to the right and y downwards. */
    public void moveBall(float x, float y) {
        setInnerCirclePosition(x, y);
    }

    public void setOnInnerCircleMoveListener(InnerCircleMoveListener listener) {
        moveListener = listener;
    }

    @Override
    protected void onInnerCircleMoved() {
        super.onInnerCircleMoved();
        if (moveListener != null) {
            moveListener.onInnerCircleMove(outerRadius(), innerRadius(), -fractionX, -fractionY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float outer = outerRadius();
        if (outer <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(outer / 8);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float inset = outer * 0.8f;
        float baseline = -(textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(forwardText, cx, cy - inset + baseline, textPaint);
        canvas.drawText(backwardText, cx, cy + inset + baseline, textPaint);
        canvas.drawText(leftText, cx - inset, cy + baseline, textPaint);
        canvas.drawText(rightText, cx + inset, cy + baseline, textPaint);
    }
}
