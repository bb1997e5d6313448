/*
 * Non-cancelable "connecting" dialog whose only button cancels it. The cancel flows through
 * onCancel to an optional CancelListener, so the owner can abandon the connection attempt.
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
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.BaseDialogFragment;

public class ConnectingDialog extends BaseDialogFragment {
    @Override
    public String getDialogTag() {
        return TAG;
    }

    public interface CancelListener {
        public void onCancelled();
    }
    private static final String TAG = "DialogConnecting";
    /**
     * Held only in a field, not in the arguments, so it must be set by whoever shows the dialog.
     */
    private ConnectingDialog.CancelListener cancelListener;

    /**
     * Blocks back and outside taps, so the button's cancel is the only route to onCancel.
     */
    public ConnectingDialog() {
        setCancelable(false);
    }

    public void setCancelListener(ConnectingDialog.CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Runs on cancellation only; closing the dialog with dismiss() does not notify the listener.
     */
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancelled();
        }
    }

    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater factory = getActivity().getLayoutInflater();
        final View content = factory.inflate(R.layout.dialog_connecting, null);
        TextView titleTextView = (TextView) content.findViewById(R.id.dialog_title_text);
        titleTextView.setText(R.string.title_connecting);

        Button defaultButton = (Button) content.findViewById(R.id.dialog_button_one);
        defaultButton.setText(R.string.cancel);
        defaultButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // cancel() rather than dismiss(), so that onCancel fires and the listener hears
                // about it.
                getDialog().cancel();
            }
        });

        return builder.setView(content).create();
    }
}
