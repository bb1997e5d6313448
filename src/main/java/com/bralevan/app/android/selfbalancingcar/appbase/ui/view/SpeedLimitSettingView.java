/*
 * Builds a speed-limit settings view by inflating layouts into a nested FrameLayout. The
 * constructors chain to the three-argument one, which calls initViews once. initViews creates a
 * single SettingLayout, which inflates speed_limit_setting_view into itself and appends one
 * speed_limit_item row to its layout_main container. The speed fields are plain values set through
 * the setters; the code shown does not read them or redraw anything when they change.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

public class SpeedLimitSettingView extends FrameLayout {
    public static final String TAG = "SpeedLimitStettingView";

    /**
     * A non-static inner class, so it needs an outer SpeedLimitSettingView; it is built with new
     * from inside one, as initViews does.
     */
    public class SettingLayout extends FrameLayout {

        public SettingLayout(Context context) {
            this(context, null);
        }

        public SettingLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public SettingLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            LayoutInflater layoutInflater = LayoutInflater.from(context);

            // 布局直接填充到当前控件中
            View view = layoutInflater.inflate(R.layout.speed_limit_setting_view, this);

            LinearLayout layout_main = (LinearLayout) view.findViewById(R.id.layout_main);

            LayoutInflater inflaterSpeedItem = LayoutInflater.from(context);
            // Inflating with a null root drops the item's root layout parameters from the XML, so
            // addView falls back to LinearLayout's default parameters.
            layout_main.addView(inflaterSpeedItem.inflate(R.layout.speed_limit_item, null));
            //若 layout_main 是自身的父控件，则从中移除 view
            if(layout_main.equals(layout_main.getParent())){
                layout_main.removeView(view);
            }

        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    public class SpeedPanel extends FrameLayout {

        public SpeedPanel(Context context) {
            this(context, null);
        }

        public SpeedPanel(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public SpeedPanel(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

        }
    }

    public SettingLayout settingLayout;
    public SpeedPanel speedPanel;

    //当前速度
    public int currentSpeed = 6;
    //最大速度
    public int maxSpeed = 16;
    //最小速度
    public int minSpeed = 6;


    public void setCurrentSpeed(int speed) {
        currentSpeed = speed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMinSpeed(int minSpeed) {
        this.minSpeed = minSpeed;
    }

    public SpeedLimitSettingView(Context context) {
        this(context, null);
    }

    public SpeedLimitSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedLimitSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor reaches this line, so each instance builds its SettingLayout exactly
        // once.
        initViews();

    }

    public final void initViews() {
        Context context = getContext();

        // getContext() returns the context the view was constructed with.
        settingLayout = new SettingLayout(context);
        addView(settingLayout);

    }
}
