package com.bralevan.app.android.selfbalancingcar.appbase.ui.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: a tag to find them by, and a say in Back handling.
 */
public abstract class BaseFragment extends Fragment {

    /** The tag this fragment is added and looked up under. */
    public abstract String getFragmentTag();

    /**
     * Called by the host activity on Back while this fragment is visible.
     *
     * @return true when the fragment consumed Back
     */
    public boolean handleBackPressed() {
        return onBackPressed();
    }

    /** Overridden by fragments that handle Back themselves; return true when consumed. */
    public boolean onBackPressed() {
        return false;
    }
}
