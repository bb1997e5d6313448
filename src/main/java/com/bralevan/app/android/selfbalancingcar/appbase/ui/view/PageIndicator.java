/*
 * Contract for an indicator view that follows a ViewPager's current page. Because it extends
 * OnPageChangeListener, each implementation receives page events itself, and a separate listener
 * can be supplied through setOnPageChangeListener.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener
{
    public void setViewPager( ViewPager viewPager );
    public void setViewPager(ViewPager view, int initialPosition);
    public void setCurrentItem(int item);
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    public void reset();
    
}
