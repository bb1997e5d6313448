/*
 * Draws a round radio-button indicator: a stroked outer ring and, while checked, a filled inner
 * disc two thirds of the ring's radius. onMeasure keeps the view square, onSizeChanged derives
 * both radii from its width, and drawRing paints them centred. setChecked flips the state and runs
 * a 300 ms ValueAnimator whose callbacks write animatedRadius and animating, which drawRing reads
 * in place of checked until the animation ends or is cancelled. The colour is paintColor, or a
 * fixed grey while colorEnabled is false.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class CircleRadioView extends View {

    public boolean checked;
    /**
     * Disc radius for the current animation frame, written by the animator's listeners and read
     * only while animating is true.
     */
    public float animatedRadius;
    /**
     * True from the start of a setChecked animation until its end or cancel callback; while set,
     * the disc ignores checked.
     */
    public boolean animating;
    public ValueAnimator animator;
    public Paint paint;
    public float radius;
    public float innerRadius;
    public float strokeWidth;
    public int paintColor = 0xff888888;
    public boolean colorEnabled = true;

    public CircleRadioView(Context context) {
        super(context);
        initPaint();
    }

    public CircleRadioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleRadioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @RequiresApi(api = 21)
    public CircleRadioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    /**
     * Adds 0.5 so that an (int) cast rounds to nearest: with density 2.0, 20 dp gives 40.5 and
     * casts to 40. Float results such as strokeWidth keep the extra half pixel.
     */
    public final float dpToPx(Resources resources, float dp) {
        return (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    public final float spToPx(Resources resources,float sp) {
        return (sp * resources.getDisplayMetrics().scaledDensity);
    }

    /**
     * Called from every constructor, because drawRing uses paint and strokeWidth from the first
     * draw on.
     */
    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        strokeWidth = dpToPx(getResources(), 3.0f);

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling fires the cancel listener, which clears animating so a later draw follows
        // checked rather than a stale frame.
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator = null;
        }
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRing(canvas);
    }

    public final void drawRing(Canvas canvas) {
        canvas.save();
        // The origin moves to the centre so both circles are drawn at (0, 0); integer division can
        // leave it half a pixel off on odd sizes.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        paint.setStyle(Paint.Style.STROKE);
        if (colorEnabled) {
            paint.setColor(paintColor);
        } else {
            paint.setColor(0xff888888);
        }
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(0, 0, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        // The animation frame takes precedence, so an unchecking animation still shows the
        // shrinking disc although checked is already false.
        if (animating) {
            canvas.drawCircle(0, 0, animatedRadius, paint);
        } else if (checked) {
            canvas.drawCircle(0, 0, innerRadius, paint);
        }
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Without an exact size the view asks for a 20 dp square whatever the AT_MOST limit is;
        // the smaller side then sets both dimensions.
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = (int) dpToPx(getResources(), 20);
        }

        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = (int) dpToPx(getResources(), 20);
        }

        int length = Math.min(widthSize, heightSize);
        setMeasuredDimension(length, length);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        int padding = Math.max(Math.max(Math.max(getPaddingLeft(), getPaddingRight()), getPaddingBottom()), getPaddingTop());
        // Uses the largest padding for every side and only the width, which onMeasure keeps equal
        // to the height. E.g. width 40 px, no padding: radius 20 × 0.98 = 19.6, innerRadius about
        // 13.07.
        radius = (getWidth() * 1.0f / 2 - padding) * 1.0f * 0.98f;
        innerRadius = radius * 2.0f / 3;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // The old animator is cancelled before the new state is set, so its callbacks, which run
        // inside cancel(), clear the old state first and cannot undo the new one.
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator = null;
        }
        // Captured once per call. Before onSizeChanged has run innerRadius is 0, so the animation
        // stays at 0 and checked takes over when it ends.
        final float startValue;
        final float endValue;
        if (checked) {
            endValue = innerRadius;
            startValue = 0;
        } else {
            endValue = 0;
            startValue = innerRadius;
        }
        animating = true;
        animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(300);
        // This interpolator dips below its start and passes its end, so animatedRadius briefly
        // leaves the 0..innerRadius range.
        animator.setInterpolator(new AnticipateOvershootInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CircleRadioView.this.animatedRadius = (Float) animation.getAnimatedValue();
                CircleRadioView.this.animating = true;
                CircleRadioView.this.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Clears animator and animating, so drawing falls back to checked.
                CircleRadioView.this.animatedRadius = startValue;
                CircleRadioView.this.animator = null;
                CircleRadioView.this.animating = false;
                CircleRadioView.this.invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                CircleRadioView.this.animatedRadius = endValue;
                CircleRadioView.this.animator = null;
                CircleRadioView.this.animating = false;
                CircleRadioView.this.invalidate();
            }
        });
        animator.start();
    }

    /**
     * Redraws only on a real change; the colour is not shown while colorEnabled is false.
     */
    public void setPaintColor(@ColorInt int color){
       if(paintColor != color){
           paintColor = color;
           invalidate();
       }
    }

    public void setColorEnabled(boolean isEnabled){
        if(colorEnabled != isEnabled){
            colorEnabled = isEnabled;
            invalidate();
        }
    }

    public boolean isColorEnabled(){
        return colorEnabled;
    }
}
