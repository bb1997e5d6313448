/*
 * Builds a small logo entirely in code, with no layout XML. initView creates one LinearLayout row,
 * adds the icon view from createIconView and then the text view from createTitleView, and places
 * that row as the child of this FrameLayout. Each of the three constructors runs initView once, so
 * each instance gets exactly one row. The AttributeSet passed to initView is not read.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

/**
 * A horizontal strip with the device icon followed by a fixed white "bralevan" label on a beige
 * background, centred.
 */
public class DeviceLogoView extends FrameLayout
{

	public Context context;
	/**
	 * The row that holds the icon and the label; it is created and attached by initView.
	 */
	public LinearLayout container;

	public DeviceLogoView(Context context)
	{
		super(context);
		this.initView(context, null);

	}
	
	/**
	 * Returns a new ImageView each call; wrap-content sizing keeps it at the drawable's natural
	 * size.
	 */
	public final View createIconView( Context context )
	{
		ImageView iconView = new ImageView(context);
		iconView.setImageResource(R.drawable.ic_device_circle_device_icon);
		iconView.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		
		return iconView;
	}
	
	/**
	 * The label text is a literal rather than a string resource, so it is not translated.
	 */
	public final View createTitleView( Context context )
	{
		TextView textView = new TextView( context );
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setText("bralevan");
		textView.setTextColor(Color.rgb(255, 255, 255));
		
		return textView;		
	}

	/**
	 * Calling this again on the same instance would add a second row, because nothing removes the
	 * first.
	 */
	public final void initView(Context context, AttributeSet attrs)
	{

		container = new LinearLayout(context);

		LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(containerLayoutParams);

		container.setOrientation(LinearLayout.HORIZONTAL);
		// CENTER gravity aligns the icon and the label along the row's vertical centre, and
		// centres them horizontally when the row is wider than its children.
		container.setGravity(Gravity.CENTER);
		// parseColor reads the "#RRGGBB" text as an opaque color.
		container.setBackgroundColor(Color.parseColor("#F5F5DC"));
		container.addView( this.createIconView(context));
		container.addView( this.createTitleView(context));

		this.addView(container);

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Defers entirely to FrameLayout, so the row's wrap-content size sets this view's size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public DeviceLogoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initView(context, attrs);

	}

	public DeviceLogoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initView(context, attrs);
	}

}
