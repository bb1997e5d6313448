/*
 * Draws one circle per ViewPager page and a filled circle at the current position. setViewPager
 * registers this view as the pager's page-change listener. onPageScrolled and onPageSelected
 * update currentPage, pageOffset and snapPage and redraw, then pass each event on to the listener
 * from setOnPageChangeListener. onDraw reads those fields: without snap the fill slides with
 * pageOffset, and with snap it sits on snapPage.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

/**
 * A row of circles, one per page of a ViewPager, with the current page's circle filled. The
 * filled circle follows the swipe unless snap is set.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    public ViewPager viewPager;
    public ViewPager.OnPageChangeListener listener;
    public int currentPage;
    /**
     * The last selected page; the fill is drawn here when snap is set.
     */
    public int snapPage;
    /**
     * How far the swipe has gone past currentPage, 0..1, as reported by onPageScrolled.
     */
    public float pageOffset;
    public float radius;
    public boolean centered;
    public boolean snap;
    public Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
        centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, true);
        snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, false);
        radius = a.getDimension(R.styleable.CirclePageIndicator_radius, 3 * density);
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, Color.TRANSPARENT));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, Color.LTGRAY));
        strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, density));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, Color.WHITE));
        a.recycle();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // With the same pager, return at once so the listener is not added twice; an old pager
        // loses the listener so it no longer drives this view.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = snapPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs a pager from setViewPager first. Both page fields are set to item so the next
        // redraw puts the fill there.
        viewPager.setCurrentItem(item);
        currentPage = snapPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void reset() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // With snap, or when no swipe is under way (offset 0), the fill jumps to the selected
        // page; otherwise onPageScrolled keeps moving it.
        if (snap || pageOffset == 0) {
            currentPage = position;
        }
        snapPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    private int getCount() {
        // No pager or no adapter counts as zero pages, and onDraw then draws nothing.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Each circle is 2r wide with a gap of r between circles, plus 1px for rounding: radius 3
        // and 4 pages give 24 + 9 + 1 = 34, plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * radius + 1);
        int height = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Circle centres are 3r apart, and the row spans count × step − r. Centring adds half the
        // free width: with width 100, r 3 and 4 pages, left = 3 + (100 − 36 + 3) / 2 = 36.5,
        // giving centres 36.5..63.5 around 50.
        float step = radius * 3;
        float left = getPaddingLeft() + radius;
        if (centered) {
            left += (getWidth() - getPaddingLeft() - getPaddingRight() - count * step + radius) / 2f;
        }
        float cy = getPaddingTop() + radius;
        // The page fill shrinks by half the stroke so it stays inside the outline. The outline is
        // drawn only when a stroke width is set, which is exactly when the two radii differ.
        float pageRadius = strokePaint.getStrokeWidth() > 0 ? radius - strokePaint.getStrokeWidth() / 2f : radius;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            // The default page colour is transparent (alpha 0), so that fill is skipped.
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, pageRadius, pagePaint);
            }
            if (pageRadius != radius) {
                canvas.drawCircle(cx, cy, radius, strokePaint);
            }
        }
        // Without snap, page 1 at offset 0.25 puts the fill 1.25 steps right of the first circle.
        float filled = (snap ? snapPage : currentPage + pageOffset) * step;
        canvas.drawCircle(left + filled, cy, radius, fillPaint);
    }
}
