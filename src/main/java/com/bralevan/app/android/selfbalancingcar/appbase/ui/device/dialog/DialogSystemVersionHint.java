/*
 * Shows a one-button notice and tells the hosting activity when the notice goes away. onAttach
 * takes the activity as the listener only when it is an ActivityDeviceMain, which must therefore
 * implement SystemVersionHintListener. The OK button dismisses the dialog, and onDismiss notifies
 * the listener before the superclass handles the dismissal.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;

public class DialogSystemVersionHint extends DialogFragment {
    // region public field
    public static final String TAG = "DialogSystemVersionHint";

    // endregion
    public SystemVersionHintListener listener;

    // region lifecycle

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other activity leaves listener null, so closing just closes; an ActivityDeviceMain
        // that does not implement the interface makes this cast throw ClassCastException.
        if (activity instanceof ActivityDeviceMain) {
            listener = (SystemVersionHintListener) activity;
        }
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result;
        AlertDialog.Builder builder;
        builder=new AlertDialog.Builder(getActivity());
        final View view=getActivity().getLayoutInflater().inflate(R.layout.dialog_system_version,null);
        // region dialog title
        TextView title = (TextView) view
                .findViewById(R.id.dialog_title_text);
        title.setText(R.string.connection_notification);
        // endregion
        // region buttons
        Button button;
        button = (Button) view.findViewById(R.id.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // endregion
        builder.setView(view);
        result = builder.create();
        // Called before the dialog is shown, as requestWindowFeature requires; the visible title
        // comes from the inflated layout instead.
        result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return result;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        // A back-press cancel also ends in a dismiss, so the listener hears of every way the
        // dialog closes, not only the OK button.
        if (null != listener) {
            listener.onVersionHintDismissed();
        }
        super.onDismiss(dialog);
    }

    //region interface
    public interface SystemVersionHintListener {
        void onVersionHintDismissed();

    }

    // endregion
}
