/*
 * Makes a TextView's measured height follow the line count of its text as wrapped to the screen
 * width, rather than the width the view itself was measured at. onMeasure first lets TextView
 * measure normally, then replaces only the height with measureHeight's result plus the compound
 * top and bottom padding.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppEnvironment;

public class AutoHeightTextView extends TextView {

	public Context context;

	public AutoHeightTextView(Context context)
	{
		super(context);
		this.context = context;
	}

	public AutoHeightTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public AutoHeightTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * The parent must be a LinearLayout. Available width is the screen width minus the parent's
	 * side padding. Lines are counted after word wrapping and explicit line breaks, each of
	 * height bottom minus top.
	 */
	public final float measureHeight(String text)
	{
		float screenWidth = AppEnvironment.getScreenWidth(context);
		float aLeft = (((LinearLayout) this.getParent())).getPaddingLeft();
		float aRight = (((LinearLayout) this.getParent())).getPaddingRight();
		float width = screenWidth-aLeft-aRight;
		// Spacing multiplier 1 and extra 0 mean the layout adds no spacing between lines, so the
		// line count times one line's height is the whole text height; for example, 3 lines at a
		// bottom-minus-top of 20 px gives 60.
		int lineCount = new StaticLayout(text, getPaint(), (int) width,
				Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).getLineCount();
		return  lineCount * (getPaint().getFontMetrics().bottom - getPaint().getFontMetrics().top);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// getLayout() is null until TextView has built its own layout, so the first passes keep
		// the default height.
		if (null != this.getLayout())
		{
			// ceil rounds a fractional height up, so 60.2 becomes 61, before the compound padding
			// (which includes any drawables) is added.
			int height = (int) Math.ceil(measureHeight(getText().toString()))
					+ getCompoundPaddingTop() + getCompoundPaddingBottom();
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}
}
