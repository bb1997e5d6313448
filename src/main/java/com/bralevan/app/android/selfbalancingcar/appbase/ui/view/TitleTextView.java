/*
 * Draws a title string, centred, over a yellow background filling the whole view. The constructor
 * reads three attributes from the DeviceView styleable: the title text, its color and its size. It
 * then measures the text's bounds once. onDraw reuses one Paint, setting its color for the
 * background and then for the text, and places the text using those stored bounds.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

public class TitleTextView extends View
{
	public String title;
	/**
	 * Stays black when the color attribute is absent.
	 */
	public int titleColor = Color.BLACK;
	/**
	 * Stays 0 when the size attribute is absent. The 16 sp default below applies only when the
	 * attribute is present but cannot be read as a dimension.
	 */
	public int titleSize;

	public Paint paint;
	public Rect bounds;

	public TitleTextView(Context context)
	{
		this(context, null);
	}

	public TitleTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TitleTextView(Context context, AttributeSet attrs, int defStyle)
	{

		super(context, attrs, defStyle);

		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.DeviceView, defStyle, 0);

		// getIndexCount counts only the attributes actually set, so the loop visits just those.
		int num = typedArray.getIndexCount();

		for (int idx = 0; idx < num; idx++)
		{
			int attr = typedArray.getIndex(idx);

			if (attr == R.styleable.DeviceView_titleText)
			{
				title = typedArray.getString(attr);
			} else if (attr == R.styleable.DeviceView_titleTextYanSe)
			{
				titleColor = typedArray.getColor(attr, Color.BLACK);
			} else if (attr == R.styleable.DeviceView_titleTextSize)
			{
				titleSize = typedArray.getDimensionPixelSize(attr,
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
								16, getResources().getDisplayMetrics()));
			}
		}
		// Recycling returns the array to the system; it must not be read after this.
		typedArray.recycle();

		paint = new Paint();
		paint.setTextSize(titleSize);
		bounds = new Rect();
		// Needs title to come from the titleText attribute: with it absent, title is null and
		// title.length() throws NullPointerException. The bounds are measured only here, so later
		// changes to title or titleSize leave them stale.
		paint.getTextBounds(title, 0, title.length(), bounds);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	public void onDraw(Canvas canvas)
	{
		paint.setColor(Color.YELLOW);
		canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);

		paint.setColor(titleColor);

		// Integer division centres the text box: for a view of 200x60 and bounds of 80x20, x = 100
		// - 40 = 60 and the baseline y = 30 + 10 = 40.
		canvas.drawText(title,
				getWidth() / 2 - bounds.width() / 2,
				getHeight() / 2 + bounds.height() / 2,
				paint);

	}

}
