/*
 * Callback that receives the picker dialog and the chosen time as a long.
 */
package app.picker;

import com.bralevan.app.android.selfbalancingcar.appbase.util.pickerview.PickerDialog;

public interface TimeChangeListener {
    void onTimeChanged(PickerDialog dialog, long time);
}
