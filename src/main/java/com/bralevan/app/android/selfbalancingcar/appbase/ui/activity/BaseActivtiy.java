package com.bralevan.app.android.selfbalancingcar.appbase.ui.activity;

import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractAppCompatActivity;

/**
 * Base of the page activities. Each page calls the steps it needs itself, after setContentView;
 * onCreate here calls none of them.
 */
public class BaseActivtiy extends AbstractAppCompatActivity {

    /** Reads the extras of the starting intent. */
    public void loadIntentData() {
    }

    /** Looks up the views of the layout. */
    public void initViews() {
    }

    /** Fills the views with data. */
    public void initData() {
    }

    /** Sets the listeners of the views. */
    public void initListeners() {
    }
}
