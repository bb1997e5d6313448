/*
 * A ViewPager that drops every scrollTo call while paging is false, so its content cannot move by
 * any route that scrolls through scrollTo; setPagingEnabled toggles the flag, which starts true.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean paging = true;

    @Override
    public void scrollTo(int x, int y) {
        if (paging) {
            super.scrollTo(x, y);
        }
    }

    public void setPagingEnabled(boolean enabled) {
        paging = enabled;
    }
}
