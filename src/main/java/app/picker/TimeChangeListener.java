package app.picker;

import com.bralevan.app.android.selfbalancingcar.appbase.util.pickerview.DialogHelper;

/**
 * Callback that receives the dialog reporting the change and the new time value.
 */
public interface TimeChangeListener {
    void onTimeChanged(DialogHelper dialog, long time);
}
