package com.bralevan.app.android.selfbalancingcar.appbase.ui.base;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs. Subclasses name their tag under one of two names; each defaults
 * to the class name.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public String getDialogTag() {
        return getClass().getSimpleName();
    }

    public String getFragmentTag() {
        return getClass().getSimpleName();
    }
}
