/*
 * Shows a one-button notice dialog and tells the hosting activity when it closes. onAttach keeps
 * the activity as the DismissListener only when it is an ActivityDeviceMain, so any other host
 * gets no callback. The OK button dismisses, and onDismiss then calls onDismissed before the base
 * class finishes the dismissal.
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

public class SystemVersionDialog extends DialogFragment {
    public static final String TAG = "v";
    public DismissListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast assumes ActivityDeviceMain implements DismissListener; other activities are
        // skipped rather than cast.
        if (activity instanceof ActivityDeviceMain) {
            listener = (DismissListener) activity;
        }
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_system_version, null);

        TextView titleView = (TextView) layout.findViewById(R.id.dialog_title_text);
        titleView.setText(R.string.connection_notification);

        Button button = (Button) layout.findViewById(R.id.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setView(layout);

        Dialog dialog = builder.create();
        // Removes the default title area, since the layout supplies its own title text.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Fires for the OK button and for any other dismissal, including a back-key cancel,
        // because a cancel also dismisses.
        if (listener != null) {
            listener.onDismissed();
        }
        super.onDismiss(dialog);
    }

    public static interface DismissListener {
        void onDismissed();
    }
}
