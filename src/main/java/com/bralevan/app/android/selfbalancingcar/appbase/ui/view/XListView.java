/*
 * Extends ListView with a pull-down header that triggers a refresh and a pull-up footer that
 * triggers loading more. A finger drag, divided by OFFSET_RATIO, resizes the header's visible
 * height at the top of the list or the footer's bottom margin at the end, and updates their states
 * against thresholds. On release, passing a threshold starts onRefresh or onLoadMore, and a
 * Scroller, driven frame by frame from computeScroll, animates the header or footer back. The list
 * registers itself as the framework scroll listener and forwards events to the client's listener.
 * The client must call stopRefresh or stopLoadMore when its work finishes.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XListView extends ListView implements AbsListView.OnScrollListener
{
	/**
	 * scrollMode takes one of these two values and tells computeScroll whether the running
	 * animation moves the header or the footer.
	 */
	public final static int SCROLL_BACK_HEADER = 0;
	public final static int SCROLL_BACK_FOOTER = 1;
	/**
	 * Length of the snap-back animation in milliseconds.
	 */
	public final static int SCROLL_DURATION = 400;
	/**
	 * Footer bottom margin, in pixels, beyond which releasing starts a load.
	 */
	public final static int PULL_LOAD_THRESHOLD = 50;
	/**
	 * A finger movement is divided by this before resizing the header or footer: a 90 px drag
	 * moves it 50 px.
	 */
	public final static float OFFSET_RATIO = 1.8f;

	/**
	 * -1 means no previous touch position; it is reset whenever a gesture ends.
	 */
	public float lastY = -1;
	public Scroller scroller;

	public XListViewListener listener;

	/**
	 * The client's listener; the framework listener is always this view, set in init.
	 */
	public OnScrollListener scrollListener;

	public XListViewHeader header;

	public XListViewFooter footer;

	public boolean enablePullRefresh = true;
	public boolean isRefreshing = false;

	/**
	 * Pull-to-load stays off until setPullLoadEnable(true).
	 */
	public boolean enablePullLoad;
	public boolean isLoadingMore;

	/**
	 * Recorded after the first layout and 0 before it, so until then any positive pull counts as
	 * past the refresh threshold.
	 */
	public int headerContentHeight;
	public RelativeLayout headerContent;
	public TextView timeTextView;

	public int scrollMode;

	/**
	 * The count reported by onScroll, which includes the header and footer rows; the touch logic
	 * compares it with the last visible position.
	 */
	public int totalItemCount;

	/**
	 * The footer is added only on the first setAdapter, before super.setAdapter, so the ListView
	 * wraps the adapter with it and later adapters do not add it again.
	 */
	public boolean addedFooter = false;

	public XListView(Context context)
	{
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrset)
	{
		super(context, attrset);
		init(context);
	}

	public XListView(Context context, AttributeSet attrset, int defStyle)
	{
		super(context, attrset, defStyle);
		init(context);
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (!addedFooter) {
			addedFooter = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void computeScroll()
	{
		// computeScrollOffset returns true while the animation runs. Each frame applies the
		// current Y, then postInvalidate schedules the next frame.
		if (scroller.computeScrollOffset()) {
			if (scrollMode == SCROLL_BACK_HEADER) {
				header.setVisiableHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyScrollListener();
		}
		super.computeScroll();
	}

	/**
	 * Only a client listener that implements OnScrollUpdateListener receives these per-frame and
	 * per-drag updates.
	 */
	public final void notifyScrollListener()
	{
		if (scrollListener instanceof OnScrollUpdateListener) {
			((OnScrollUpdateListener) scrollListener).onScrollUpdate(this);
		}
	}

	public final void init(Context context)
	{
		scroller = new Scroller(context, new DecelerateInterpolator());

		// The overridden setOnScrollListener only stores the client listener, so the superclass
		// method is called directly to keep this view receiving onScroll.
		super.setOnScrollListener(this);

		header = new XListViewHeader(context);
		headerContent = (RelativeLayout) header
				.findViewById(R.id.xlistview_header_content);
		timeTextView = (TextView) header
				.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);

		footer = new XListViewFooter(context);
		// The listener removes itself after the first layout, so the content height is captured
		// once.
		header.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						headerContentHeight = headerContent.getHeight();
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	/**
	 * Outside a refresh and with refresh enabled, the header goes to state 1 once its visible
	 * height exceeds the content height, and to state 0 otherwise. setSelection(0) keeps the list
	 * pinned to the top while the header grows.
	 */
	public final void updateHeaderHeight(float delta)
	{
		header.setVisiableHeight((int) delta
				+ header.getVisiableHeight());

		if (enablePullRefresh && !isRefreshing) {
			if (header.getVisiableHeight() > headerContentHeight) {
				header.setState(1);
			} else {
				header.setState(0);
			}
		}

		setSelection(0);
	}

	/**
	 * There are four cases: closed does nothing; refreshing at or below the content height stays
	 * put; refreshing above it animates to the content height; otherwise the header animates to 0.
	 * For example, at a height of 150 with a content height of 100 while refreshing, it scrolls
	 * from 150 by -50.
	 */
	public final void resetHeaderHeight()
	{
		int height = header.getVisiableHeight();
		if (height == 0)
			return;

		if (isRefreshing && height <= headerContentHeight) {
			return;
		}
		int finalHeight = 0;
		if (isRefreshing && height > headerContentHeight) {
			finalHeight = headerContentHeight;
		}

		scrollMode = SCROLL_BACK_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height,
				SCROLL_DURATION);

		invalidate();
	}

	@SuppressLint("SimpleDateFormat")
	public void updateHeaderTime()
	{
		// The trailing spaces in the pattern are copied into the displayed text.
		String dataFormat = "yyyy-MM-dd  HH:mm:ss     ";
		SimpleDateFormat date_format = new SimpleDateFormat(dataFormat);
		Date date = new Date(System.currentTimeMillis());
		String time = date_format.format(date);
		timeTextView.setText(time);
	}

	/**
	 * Marks loading before calling back, so the touch and release logic stop updating the footer's
	 * state during the load; the listener may be null.
	 */
	public final void startLoadMore()
	{
		isLoadingMore = true;
		footer.setState(2);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	/**
	 * Changes the footer to state 3 only when a load was in progress, so extra calls do nothing.
	 */
	public void stopLoadMore()
	{
		if (isLoadingMore == true) {
			isLoadingMore = false;
			footer.setState(3);
		}
	}

	/**
	 * isRefreshing is cleared before resetHeaderHeight, so the header animates fully closed
	 * instead of stopping at the content height.
	 */
	public void stopRefresh()
	{
		if (isRefreshing == true) {
			isRefreshing = false;
			resetHeaderHeight();
		}
	}

	/**
	 * The delta adds to the current margin: a margin of 40 plus a delta of 20 gives 60, which is
	 * above 50 and so sets state 1. During a load or with pull-load off, only the margin changes.
	 */
	public final void updateFooterHeight(float delta)
	{
		int height = footer.getBottomMargin() + (int) delta;
		if (enablePullLoad && !isLoadingMore) {
			if (height > PULL_LOAD_THRESHOLD) {
				footer.setState(1);
			} else {
				footer.setState(0);
			}
		}
		footer.setBottomMargin(height);

	}

	/**
	 * Animates the margin from its current value down to 0; a margin of 0 or less starts no
	 * animation.
	 */
	public final void resetFooterHeight()
	{
		int bottomMargin = footer.getBottomMargin();
		if (bottomMargin > 0) {
			scrollMode = SCROLL_BACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// Stored so that onTouchEvent can tell when the last row, the footer, is visible.
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		// After a release lastY is -1, so the first event seeds it and the first movement measures
		// 0 even if ACTION_DOWN was not seen.
		if (lastY == -1) {
			lastY = event.getRawY();
		}

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// deltaY is positive when the finger moves down.
				final float deltaY = event.getRawY() - lastY;
				lastY = event.getRawY();
				// The header moves only at the top of the list, and either while it is already
				// open (so an upward drag shrinks it) or on a downward drag. The footer branch
				// mirrors this, with -deltaY so that an upward drag grows the margin.
				if (getFirstVisiblePosition() == 0
						&& (header.getVisiableHeight() > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RATIO);
					notifyScrollListener();
				} else if (getLastVisiblePosition() == totalItemCount - 1
						&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
					updateFooterHeight(-deltaY / OFFSET_RATIO);
				}
				break;
			// Covers ACTION_UP, ACTION_CANCEL and any other action value, all of which end the
			// gesture.
			default:
				lastY = -1;
				if (getFirstVisiblePosition() == 0) {
					if (enablePullRefresh
							&& header.getVisiableHeight() > headerContentHeight) {
						isRefreshing = true;
						header.setState(2);
						if (listener != null) {
							listener.onRefresh();
						}
					}
					resetHeaderHeight();
				}

				if (getLastVisiblePosition() == totalItemCount - 1) {
					if (enablePullLoad
							&& footer.getBottomMargin() > PULL_LOAD_THRESHOLD) {
						startLoadMore();
					}
					resetFooterHeight();
				}
				break;
		}
		// Every event also goes to ListView, so normal scrolling continues alongside the pulls.
		return super.onTouchEvent(event);
	}

	/**
	 * Stores the client's listener instead of replacing this view as the framework listener.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener listener)
	{
		this.scrollListener = listener;
	}

	/**
	 * Enabling clears any in-progress load flag, shows the footer in state 0 and lets a tap on the
	 * footer also start a load.
	 */
	public void setPullLoadEnable(boolean enable)
	{
		enablePullLoad = enable;
		if (!enablePullLoad) {
			footer.hide();
			footer.setOnClickListener(null);
		} else {
			isLoadingMore = false;
			footer.show();
			footer.setState(0);
			footer.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startLoadMore();
				}
			});
		}
	}

	/**
	 * With refresh disabled, a pull still stretches the header, but its state does not change and
	 * releasing does not call onRefresh.
	 */
	public void setPullRefreshEnable(boolean enable)
	{
		enablePullRefresh = enable;
		if (!enablePullRefresh) { // disable, hide the content
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	public void setXListViewListener(XListViewListener l)
	{
		listener = l;
	}

	/**
	 * onScrollUpdate is called on each header drag step and on each snap-back animation frame.
	 */
	public interface OnScrollUpdateListener extends OnScrollListener
	{
		public void onScrollUpdate(View view);
	}

	/**
	 * onRefresh runs after a release past the header threshold. onLoadMore runs after a release
	 * past the footer threshold or a tap on the footer. The client ends each with stopRefresh or
	 * stopLoadMore.
	 */
	public interface XListViewListener
	{
		public void onRefresh();

		public void onLoadMore();
	}
}
