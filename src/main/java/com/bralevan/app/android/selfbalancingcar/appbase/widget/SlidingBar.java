/*
 * A horizontally slidable bar whose inflated content is measured half again as wide as the bar,
 * leaving room to slide. onInterceptTouchEvent records the down point, pointer and velocity
 * tracker and claims the gesture once horizontal travel passes the touch slop. onTouchEvent then
 * moves the content with scrollBy, kept within 0..getScrollRange, and on release either flings to
 * the end matching the velocity's direction or settles to the nearer end. Fling and settle
 * animations run through the Scroller, which computeScroll advances frame by frame with scrollTo.
 * onScrollChanged caches the offset, widens the time part and ends the scrolling state at either
 * end. mIsScrolling covers a claimed gesture or a running animation, and mIsDragging covers a
 * finger actually moving the content.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.common.log.util.Logger;
import com.bralevan.app.android.selfbalancingcar.appbase.R;

public class SlidingBar extends FrameLayout {

	private static final String TAG = "SlidingBar";

	private LinearLayout contentLayout;

	private View timePartView;

	private Scroller mScroller;

	private boolean mIsScrolling;
	private boolean mIsDragging;

	private VelocityTracker mVelocityTracker;
	private int lastTouchX;

	/**
	 * Last horizontal offset reported to onScrollChanged; the touch, fling and settle code reads
	 * it rather than getScrollX.
	 */
	private int scrollX;

	private int mTouchSlop;
	/**
	 * -1 means no pointer is being tracked.
	 */
	private int activePointerId = -1;

	private int mMinimumVelocity;
	private int mMaximumVelocity;

	public SlidingBar(Context context) {
		this(context, null);
	}

	public SlidingBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * A negative velocity (finger moving left) animates to the full range and any other velocity
	 * animates to 0. With range 200, scrollX 50 and velocity -2000, that gives dx 150 over 75 ms.
	 */
	private void fling(int velocity) {
		final int range = getScrollRange();

		final int dx;
		if (velocity < 0) {
			dx = range - scrollX;
		} else {
			dx = 0 - scrollX;
		}
		// Already at the target end, so no animation starts and the scrolling state ends here.
		if (dx == 0) {
			Logger.debug(TAG, "no dx to scroll");
			mIsScrolling = false;
		} else {
			// Example: distance 100 at 2000 px/s gives 50 ms.
			final int duration = (int) (Math.abs(dx) * 1000.0f / Math.abs(velocity));

			Logger.debug(TAG, "mScroller.startScroll(" + scrollX + ", 0, " + dx
					+ ", 0, " + duration + ")");
			mScroller.startScroll(scrollX, 0, dx, 0, duration);
			postInvalidateOnAnimation();
		}
	}

	private void initView() {
		View view = inflate(getContext(), R.layout.widget_sliding_bar, this);
		this.contentLayout = (LinearLayout) view
				.findViewById(R.id.slidingbar_layout);

		this.timePartView = view.findViewById(R.id.slidingbar_time_part_1_layout);

		mScroller = new Scroller(getContext());

		final ViewConfiguration configuration = ViewConfiguration
				.get(this.getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void obtainVelocityTracker() {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		} else {
			mVelocityTracker.clear();
		}
	}

	/**
	 * Animates to the nearer end: with range 200, scrollX 100 goes back to 0 and scrollX 101 goes
	 * on to 200. At 0 or at or past the range nothing moves and the scrolling state is cleared.
	 */
	private void settleScroll() {
		final int range = getScrollRange();
		if (scrollX == 0) {
			mIsScrolling = false;
		} else if (scrollX <= range / 2) {
			Logger.debug(TAG, "mScroller.startScroll(" + scrollX + ", 0, "
					+ (0 - scrollX) + ", 0)");
			mScroller.startScroll(scrollX, 0, 0 - scrollX, 0);
			postInvalidateOnAnimation();
		} else if (scrollX < range) {
			Logger.debug(TAG, "mScroller.startScroll(" + scrollX + ", 0, "
					+ (range - scrollX) + ", 0)");
			mScroller.startScroll(scrollX, 0, range - scrollX, 0);
			postInvalidateOnAnimation();
		} else {
			mIsScrolling = false;
		}
	}

	private void beginDrag() {
		final ViewParent parent = getParent();
		if (parent != null) {
			// Keeps ancestors from taking the rest of this gesture once the bar has claimed it.
			parent.requestDisallowInterceptTouchEvent(true);
		}

		mIsScrolling = true;
	}

	/**
	 * 
	 * @return the maximum scrollX
	 */
	private int getScrollRange() {
		// Only the first child counts: a bar 400 px wide with a 600 px child can scroll up to 200,
		// and a narrower child gives 0.
		int scrollRange = 0;
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			scrollRange = Math.max(0, child.getWidth() - getWidth());
		}

		return scrollRange;
	}

	/**
	 * Scrolls back to the start if the sliding bar is not already there.
	 */
	public void scrollToStart() {
		// Jumps straight to 0 without animation; onScrollChanged then resets the time part's
		// weight.
		if (scrollX != 0) {
			scrollTo(0, 0);
		}
	}

	@Override
	public void computeScroll() {
		Logger.debug(TAG, "computeScroll()");
		// True while a fling or settle animation runs. Each frame moves to the current x and asks
		// for another frame until the animation ends.
		if (mScroller.computeScrollOffset()) {
			Logger.debug(TAG, "Scroller.computeScrollOffset() returns true");
			int currX = mScroller.getCurrX();

			Logger.debug(TAG, "currX=" + currX);

			scrollTo(currX, 0);

			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Logger.debug(TAG, "onInterceptTouchEvent(" + ev + ")");

		final int action = ev.getAction();

		// While scrolling or an animation runs, every event is taken so that onTouchEvent sees the
		// whole gesture.
		boolean intercept = mIsScrolling;

		if (!mIsScrolling) {
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE: {
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				// The tracked pointer is missing from this event, so the gesture is left to the
				// children.
				if (pointerIndex == -1) {
					return false;
				}

				final int touchDelta = (int) ev.getX(pointerIndex) - lastTouchX;

				// Claims the gesture only once horizontal travel exceeds the system touch slop;
				// lastTouchX is not updated here, so travel is measured from the down point.
				if (Math.abs(touchDelta) > mTouchSlop) {
					intercept = true;
				}
			}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				activePointerId = -1;
			}
				break;
			// The down is recorded here because a ViewGroup shows ACTION_DOWN to
			// onInterceptTouchEvent first. onTouchEvent uses this lastTouchX, pointer id and
			// velocity tracker.
			case MotionEvent.ACTION_DOWN: {
				lastTouchX = (int) ev.getX();
				activePointerId = ev.getPointerId(0);

				obtainVelocityTracker();
				mVelocityTracker.addMovement(ev);
			}
				break;
			}
		}

		return intercept;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Logger.debug(TAG, "onMeasure(" + MeasureSpec.toString(widthMeasureSpec) + ", "
				+ MeasureSpec.toString(heightMeasureSpec) + ")");

		// With no bound in either direction, the plain FrameLayout measurement is used.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				|| MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// The content is measured exactly 1.5 times as wide as the bar, for example 600 px for
			// 400 px, which leaves half a width to slide. The bar keeps the given width and takes
			// the content's height plus padding.
			int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(widthMeasureSpec) * 3 / 2,
					MeasureSpec.EXACTLY);

			contentLayout.measure(childWidthMeasureSpec, heightMeasureSpec);

			int selfWidthMeasureSpec = widthMeasureSpec;

			int selfHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
					contentLayout.getMeasuredHeight() + getPaddingTop()
							+ getPaddingBottom(), MeasureSpec.EXACTLY);

			setMeasuredDimension(MeasureSpec.getSize(selfWidthMeasureSpec),
					MeasureSpec.getSize(selfHeightMeasureSpec));
		}

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		Logger.debug(TAG, "onScrollChanged(" + l + ", " + t + ", " + oldl + ", "
				+ oldt + ")");

		scrollX = l;

		int scrollRange = getScrollRange();

		// The time part's weight grows from 1 at the start to 2 at the full range, for example 1.5
		// at scrollX 100 of 200, so it widens as the bar slides.
		timePartView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, scrollX * 1.0f / scrollRange + 1));

		// An animation that reaches either end finishes the scrolling state; during a drag the
		// flag is kept until the finger lifts.
		if (mIsScrolling && !mIsDragging) {
			if (scrollX == 0 || scrollX == scrollRange) {
				mIsScrolling = false;
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Logger.debug(TAG, "onTouchEvent(" + ev + ")");

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			// A down on the bar itself marks it as scrolling but not dragging, so the first move
			// starts the drag without waiting for the slop.
			if (!mIsScrolling) {
				beginDrag();
			}
		}
			break;
		case MotionEvent.ACTION_CANCEL: {
			if (mIsScrolling) {
				// A cancelled drag snaps to the nearer end and drops the pointer and tracker; the
				// scrolling flag is cleared in both cases.
				if (mIsDragging) {
					settleScroll();

					activePointerId = -1;
					mIsDragging = false;
					recycleVelocityTracker();
				}
				mIsScrolling = false;

			}
		}
			break;

		case MotionEvent.ACTION_UP: {
			if (mIsScrolling && mIsDragging) {
				// Velocity is in px/s, capped at the system maximum. Above the system minimum the
				// bar flings toward the end matching the velocity's sign; otherwise it settles to
				// the nearer end.
				final VelocityTracker velocityTracker = mVelocityTracker;
				velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int initialVelocity = (int) velocityTracker
						.getXVelocity(activePointerId);

				Logger.debug(TAG, "velocity=" + initialVelocity);

				if ((Math.abs(initialVelocity) > mMinimumVelocity)) {
					fling(initialVelocity);
				} else {
					Logger.debug(TAG, "velocity is not enough");

					settleScroll();
				}

				activePointerId = -1;
				mIsDragging = false;
				recycleVelocityTracker();
			} else {
				// A tap with no drag only clears the scrolling state.
				mIsScrolling = false;
			}
		}
			break;

		case MotionEvent.ACTION_MOVE:
			final int pointerIndex = ev.findPointerIndex(activePointerId);

			if (pointerIndex != -1) {
				final int x = (int) ev.getX(pointerIndex);
				// Positive when the finger moves left, which increases scrollX.
				int deltaX = lastTouchX - x;

				if (!mIsScrolling) {
					if (Math.abs(deltaX) > mTouchSlop) {
						beginDrag();
						mIsDragging = true;

						if (deltaX > 0) {
							// Taking off the slop keeps the content from jumping by it: with a
							// slop of 16, a 20 px move scrolls 4 px.
							deltaX -= mTouchSlop;
						} else {
							deltaX += mTouchSlop;
						}
					}
				} else if (!mIsDragging) {
					mIsDragging = true;
				}

				if (mIsScrolling && mIsDragging) {
					mVelocityTracker.addMovement(ev);
					lastTouchX = x;

					int scrollRange = getScrollRange();
					// Clamped so scrollX stays within 0..range: at scrollX 180 of 200, a delta of
					// 50 scrolls only 20.
					int maxDx = (deltaX > 0) ? Math.min(scrollRange - scrollX,
							deltaX) : Math.max(0 - scrollX, deltaX);
					scrollBy(maxDx, 0);
				}
			}
		}

		return true;
	}
}
