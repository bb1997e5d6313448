/*
 * Draws a circular colour picker and lets the user choose a colour by touching or dragging on a
 * ring. The colours come from a resource array read in initPaint; each gets a tick at an equal
 * angle, index 0 at 12 o'clock and increasing clockwise, and drawPointer and drawSelectedBracket
 * rotate to the tick at currentIndex. onSizeChanged derives every radius from the width and
 * records the centre used by the touch maths. onTouchEvent, isOnRing and updateSelection turn a
 * touch into the nearest index, report each update through onColorChanging and the end of a
 * gesture through onColorSelected. While enabled is false everything draws grey and touches go to
 * View.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

public class ColorScaleView extends View {
    public static final String TAG = "ColorScaleView";
    public Path path;
    public int[] colors;
    public float radius;
    public float ringRadius;
    public float ringWidth;
    public float arrowSize;
    public float centerX;
    public float centerY;
    public int currentIndex;
    public Paint paint;
    public float strokeWidth;
    public float tickStrokeWidth;
    public OnColorSelectedListener listener;
    public ValueAnimator animator;
    public boolean enabled = true;

    /**
     * onColorChanging fires on every selection update from touch or setCurrentIndex;
     * onColorSelected only when a gesture that began on the ring ends.
     */
    public interface OnColorSelectedListener {

        void onColorChanging(int index, @ColorInt int color);

        void onColorSelected(int index, @ColorInt int color);
    }

    public ColorScaleView(Context context) {
        this(context, null);
    }

    public ColorScaleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorScaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @RequiresApi(api = 21)
    public ColorScaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    public final float dpToPx(Resources resources, float dp) {
        return (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    public final float spToPx(Resources resources, float sp) {
        return (sp * resources.getDisplayMetrics().scaledDensity);
    }

    public int touchSlop;

    public final void initPaint() {
        // The colours are read once here; touchSlop is the platform distance a finger must travel
        // before a touch counts as a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        colors = getResources().getIntArray(R.array.color_values);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokeWidth = dpToPx(getResources(), 3.0f);
        tickStrokeWidth = dpToPx(getResources(), 0.8f);
        path = new Path();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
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
        drawOuterCircle(canvas);
        drawTicks(canvas);
        drawPointer(canvas);
        drawSelectedBracket(canvas);
    }

    public final void drawOuterCircle(Canvas canvas) {
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        // Each draw step resets the shared paint first, since the previous step left its own
        // style, colour and width on it.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff888888);
        paint.setStrokeWidth(dpToPx(getResources(), 0.3f));
        canvas.drawCircle(0, 0, radius, paint);
        canvas.restore();

    }

    public final void drawTicks(Canvas canvas) {
        if (colors == null) {
            return;
        }
        if (colors.length <= 0) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        // With 12 colours this is 30°, so tick i sits i × 30° clockwise from 12 o'clock: negative
        // y points up and a positive rotation turns clockwise on screen.
        float degree = 360.0f / colors.length;
        for (int i = 0; i < colors.length; i++) {
            canvas.save();
            canvas.translate(getWidth() / 2, getHeight() / 2);
            canvas.rotate(i * degree);
            if (enabled) {
                paint.setColor(colors[i]);
            } else {
                paint.setColor(0xff888888);
            }
            // Each tick is a radial line across the band from ringRadius to ringRadius +
            // ringWidth; the two circles of half the stroke width round off its ends.
            canvas.drawLine(0, -ringRadius, 0, -ringRadius - ringWidth, paint);
            canvas.drawCircle(0, -ringRadius, strokeWidth * 0.5f, paint);
            canvas.drawCircle(0, -ringRadius - ringWidth, strokeWidth * 0.5f, paint);
            canvas.restore();
        }
    }

    public final void drawPointer(Canvas canvas) {
        if (colors == null) {
            return;
        }
        if (colors.length <= 0) {
            return;
        }
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if (enabled) {
            float degree = 360.0f / colors.length;
            canvas.rotate(currentIndex * degree);
            paint.setColor(colors[currentIndex]);
        } else {
            // Disabled, the pointer and bracket stay at the top tick in grey whatever currentIndex
            // is.
            canvas.rotate(0);
            paint.setColor(0xff888888);
        }
        path.reset();
        // The apex lies arrowSize inside the outer circle and the base, √3 × arrowSize wide, lies
        // on it, so the triangle points inward at the selected tick.
        path.moveTo(0, arrowSize - radius);
        float k = (float) (0.5f * Math.sqrt(3) * arrowSize);
        path.lineTo(-k, -radius);
        path.lineTo(k, -radius);
        path.close();
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    public final void drawSelectedBracket(Canvas canvas) {
        if (colors == null) {
            return;
        }
        if (colors.length <= 0) {
            return;
        }
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(tickStrokeWidth);
        if (enabled) {
            float degree = 360.0f / colors.length;
            canvas.rotate(currentIndex * degree);
            paint.setColor(colors[currentIndex]);
        } else {
            canvas.rotate(0);
            paint.setColor(0xff888888);
        }
        // The bracket is two lines at x = ±2 × strokeWidth reaching 1.5 strokes past each tick
        // end, closed by half-ovals 4 strokes wide and 3 tall whose flat sides meet the line ends.
        float length = strokeWidth * 3;
        canvas.drawLine(-strokeWidth * 2, -ringRadius + strokeWidth * 1.5f, -strokeWidth * 2, -ringRadius - ringWidth - strokeWidth * 1.5f, paint);
        canvas.drawLine(strokeWidth * 2, -ringRadius + strokeWidth * 1.5f, strokeWidth * 2, -ringRadius - ringWidth - strokeWidth * 1.5f, paint);
        // Angles run clockwise from +x, so the sweep 0 to 180 is the lower half and caps the inner
        // end; the next arc, 180 to 360, caps the outer end.
        canvas.drawArc(new RectF(-strokeWidth * 2, -ringRadius, strokeWidth * 2, -ringRadius + length), 0, 180, false, paint);
        canvas.drawArc(new RectF(-strokeWidth * 2, -ringRadius - ringWidth - length, strokeWidth * 2, -ringRadius - ringWidth), 180, 180, false, paint);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure is not called, so setMeasuredDimension below alone sets the size;
        // without an exact size the view asks for a 150 dp square.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = (int) dpToPx(getResources(), 150);
        }
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = (int) dpToPx(getResources(), 150);
        }
        int length = Math.min(widthSize, heightSize);
        setMeasuredDimension(length, length);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        int padding = Math.max(Math.max(Math.max(getPaddingLeft(), getPaddingRight()), getPaddingBottom()), getPaddingTop());
        // E.g. width 300 px, no padding: radius 142.5, ringRadius 95, ringWidth 28.5, arrowSize
        // about 7.1, so the ticks and the touch band span 95 to 123.5 px from the centre.
        radius = (getWidth() * 1.0f / 2 - padding) * 1.0f * 0.95f;
        ringRadius = radius * 2.0f / 3;
        ringWidth = radius / 5.0f;
        arrowSize = radius * 0.05f;
        // Centre in view coordinates, the same point the draw methods translate to, used by the
        // touch maths.
        centerX = 0.5f * getWidth();
        centerY = 0.5f * getHeight();
    }

    // 触摸事件相关属性
    public float touchDownX;
    public float touchDownY;
    /**
     * Set on ACTION_DOWN when the press lands on the ring; gates dragging and the final
     * onColorSelected.
     */
    public boolean touchingRing;
    /**
     * True once a press that began on the ring moves beyond touchSlop; from then on every move
     * updates the selection, even off the ring.
     */
    public boolean dragging;

    public final boolean isOutsideTouchSlop(MotionEvent event) {
        // Squared distances avoid a square root: with a slop of 8 px, a move of (5, 5) gives 50
        // and stays a tap, while (6, 6) gives 72 and counts as a drag.
        float distanceSquare = (event.getX() - touchDownX) * (event.getX() - touchDownX) + (event.getY() - touchDownY) * (event.getY() - touchDownY);
        return distanceSquare > touchSlop * touchSlop;
    }

    public final boolean isOnRing(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        float distance = (float) Math.sqrt((touchX - centerX) * (touchX - centerX) + (touchY - centerY) * (touchY - centerY));
        // Inclusive at both edges; the same band the ticks are drawn in.
        if (distance < ringRadius || distance > ringRadius + ringWidth) {
            return false;
        }
        return true;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                // A press on the ring selects at once, without waiting for a drag.
                if (!dragging) {
                    touchingRing = isOnRing(event);
                    if (touchingRing) {
                        updateSelection(event);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    updateSelection(event);
                } else {
                    if (touchingRing) {
                        boolean outsideTouchSlop = isOutsideTouchSlop(event);
                        if (outsideTouchSlop) {
                            dragging = true;
                            updateSelection(event);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchDownX = 0;
                touchDownY = 0;
                dragging = false;
                // Only a gesture that started on the ring reports a final choice; a press
                // elsewhere is still consumed because the method returns true.
                if (touchingRing) {
                    if (listener != null) {
                        listener.onColorSelected(currentIndex, colors[currentIndex]);
                    }
                    touchingRing = false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void updateSelection(MotionEvent event) {
        if (colors == null) {
            return;
        }
        if (colors.length == 0) {
            return;
        }
        float touchX = event.getX();
        float touchY = event.getY();
        double angle;
        // The angle runs clockwise from 12 o'clock in radians, 0 to 2π, to match the tick layout;
        // touches almost on an axis are handled first, so atan never divides by zero.
        if (Math.abs(touchX - centerX) < 0.0001d) {
            if (touchY < centerY) {
                angle = 0;
            } else {
                angle = Math.PI;
            }
        } else if (Math.abs(touchY - centerY) < 0.0001d) {
            if (touchX < centerX) {
                angle = Math.PI * 1.5d;
            } else {
                angle = Math.PI * 0.5d;
            }
        } else if (touchX > centerX && touchY < centerY) {
            angle = Math.abs(Math.atan((touchX - centerX) / (centerY - touchY)));
        } else if (touchX > centerX && touchY > centerY) {
            angle = Math.PI - Math.abs(Math.atan((touchX - centerX) / (touchY - centerY)));
        } else if (touchX < centerX && touchY > centerY) {
            // The other quadrants offset the atan term from π or 2π, so lower-left gives π plus it
            // and upper-left 2π minus it.
            angle = Math.PI + Math.abs(Math.atan((centerX - touchX) / (touchY - centerY)));
        } else if (touchX < centerX && touchY < centerY) {
            angle = Math.PI * 2 - Math.abs(Math.atan((centerX - touchX) / (centerY - touchY)));
        } else {
            angle = 0;
        }
        double degree = Math.PI * 2.0 / colors.length;
        // Rounded number of steps, the tick nearest the touch: a result of n (just left of
        // 12 o'clock) is the tick at 12, 0.
        int checkedItem = (int) Math.round(angle / degree) % colors.length;
        currentIndex = checkedItem;
        // Fires on every call, even when a drag leaves the index unchanged.
        if (listener != null) {
            listener.onColorChanging(currentIndex, colors[currentIndex]);
        }
        invalidate();
    }


    /**
     * Returns 0 when there are no colours or the index is out of range.
     */
    public int getColor(int index) {
        if (colors != null) {
            if (colors.length > 0 && index >= 0 && index < colors.length) {
                return colors[index];
            }
        }
        return 0;
    }

    /**
     * Clamps rather than rejects: with 12 colours, 15 becomes 11 and -3 becomes 0. Only
     * onColorChanging fires, and nothing happens with no colours or an unchanged index.
     */
    public void setCurrentIndex(int index) {
        if (colors != null) {
            if (colors.length > 0) {
                if (index < 0) {
                    index = 0;
                } else if (index > (colors.length - 1)) {
                    index = colors.length - 1;
                }
                if (currentIndex == index) {
                    return;
                }
                currentIndex = index;
                if (listener != null) {
                    listener.onColorChanging(currentIndex, colors[currentIndex]);
                }
                invalidate();
            }
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public void setColorEnabled(boolean isEnabled) {
        if (enabled != isEnabled) {
            enabled = isEnabled;
            invalidate();
        }
    }

    public boolean isColorEnabled() {
        return enabled;
    }
}
