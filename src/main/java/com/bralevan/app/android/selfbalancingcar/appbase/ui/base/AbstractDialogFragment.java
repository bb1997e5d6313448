package com.bralevan.app.android.selfbalancingcar.appbase.ui.base;

/**
 * The same dialog base as BaseDialogFragment, under the name the Dialog* classes use.
 */
public abstract class AbstractDialogFragment extends BaseDialogFragment {
}
