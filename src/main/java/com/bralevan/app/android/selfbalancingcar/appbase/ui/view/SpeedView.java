/*
 * Draws the speed string centred in the view at 60% of its height. setSpeed stores the string and
 * redraws, and a null string draws nothing.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Speed readout: the speed text drawn large in the middle of the view.
 */
public class SpeedView extends View {

    public String speed = "0";
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
    }

    public void setSpeed(String speed) {
        this.speed = speed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (speed == null) {
            return;
        }
        paint.setTextSize(getHeight() * 0.6f);
        // The ascent is negative, so subtracting half of descent + ascent moves the baseline down
        // until the glyphs are centred on the middle.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(speed, getWidth() / 2f, y, paint);
    }
}
