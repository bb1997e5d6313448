/*
 * Draws a battery outline, a cap on its right and a level bar inside, all sized from the content
 * area each time onDraw runs. setBattery clamps the level and redraws, and onDraw reads battery to
 * pick the bar's length and colour. One Paint and one RectF are reused for every shape and
 * restyled before each draw.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery gauge: an outlined battery with a cap, filled to the level (0..100), red at 20 and
 * below.
 */
public class BatteryView extends View {

    public int battery;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the level in percent; values outside 0..100 are clamped. */
    public void setBattery(int battery) {
        this.battery = Math.max(0, Math.min(100, battery));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        // The stroke is a tenth of the height but at least 2px, and the cap takes a twelfth of the
        // width. The outline is inset by half a stroke so its edge stays inside the padding:
        // 120×60 with no padding gives stroke 6, cap 10 and an outline over x 3..107, y 3..57.
        float stroke = Math.max(2f, h / 10f);
        float capWidth = w / 12f;
        float left = getPaddingLeft() + stroke / 2;
        float top = getPaddingTop() + stroke / 2;
        float right = getPaddingLeft() + w - capWidth - stroke / 2;
        float bottom = getPaddingTop() + h - stroke / 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.WHITE);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, stroke, stroke, paint);

        paint.setStyle(Paint.Style.FILL);
        // The cap runs from the outline's outer edge to the right edge and is half the height
        // tall; in the example it covers x 110..120, y 18..42.
        rect.set(right + stroke / 2, top + h / 4, getPaddingLeft() + w, bottom - h / 4);
        canvas.drawRect(rect, paint);

        paint.setColor(battery <= 20 ? Color.RED : Color.GREEN);
        float inset = stroke * 1.5f;
        // The bar keeps 1.5 strokes from the outline, so in the example it runs from 12 to 12 + 86
        // × battery / 100, and 50% ends at 55.
        float fillRight = left + inset + (right - left - 2 * inset) * battery / 100f;
        rect.set(left + inset, top + inset, fillRight, bottom - inset);
        // At 0 the bar has no width, so it is skipped.
        if (battery > 0) {
            canvas.drawRect(rect, paint);
        }
    }
}
