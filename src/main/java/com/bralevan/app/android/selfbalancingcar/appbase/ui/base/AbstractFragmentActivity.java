package com.bralevan.app.android.selfbalancingcar.appbase.ui.base;

/**
 * Base of the activities that host the app's fragments and log under their own tag.
 */
public abstract class AbstractFragmentActivity extends AbstractAppCompatActivity {

    /** The tag this activity logs under. */
    public String getLogTag() {
        return getClass().getSimpleName();
    }
}
