/*
 * Non-cancelable dialog shown while connecting, with one Cancel button that reports to an optional
 * CancelListener. The button calls cancel() on the dialog, which DialogFragment routes to onCancel
 * here, and onCancel forwards to the listener. Because setCancelable(false) blocks back presses
 * and outside touches, the button is the only way to reach the listener.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractDialogFragment;

public class DialogConnecting extends AbstractDialogFragment {
    public static final String TAG = "DialogConnecting";

    public CancelListener cancelListener;

    public DialogConnecting() {
        this.setCancelable(false);
    }

    @Override
    public String getDialogTag() {
        return TAG;
    }

    public interface CancelListener {
        void onCancel();
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Runs only on cancellation, not on a plain dismiss, so dismissing the fragment from code does
     * not notify the listener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (cancelListener != null)
            cancelListener.onCancel();
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_connecting, null);

        TextView titleText = dialogView.findViewById(R.id.dialog_title_text);
        titleText.setText(R.string.title_connecting);

        Button cancel = dialogView.findViewById(R.id.dialog_button_one);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so that onCancel runs and the listener is told.
                getDialog().cancel();
            }
        });

        builder.setView(dialogView);
        return builder.create();
    }
}
