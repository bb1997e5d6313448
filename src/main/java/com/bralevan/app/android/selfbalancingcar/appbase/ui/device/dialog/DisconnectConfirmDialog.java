/*
 * Confirmation dialog for disconnecting, reporting through ConfirmListener. Confirm calls
 * onConfirmed(true), blanks the last-connected device address saved in the "app.conf" preferences,
 * and dismisses. Cancel goes through getDialog().cancel() to onCancel, which reports false.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.BaseDialogFragment;

public class DisconnectConfirmDialog extends BaseDialogFragment {
    @Override
    public String getDialogTag() {
        return TAG;
    }

    public interface ConfirmListener {
        public void onConfirmed(boolean confirmed);
    }
    private static final String TAG = "DialogDisconnectConfirm";
    private ConfirmListener confirmListener;

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Reports false for any cancellation of the dialog, not only the cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (confirmListener != null) {
            confirmListener.onConfirmed(false);
        }
    }
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
       
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater factory = getActivity().getLayoutInflater();
        final View content = factory.inflate(R.layout.dialog_disconnect_confirm, null);
        TextView titleTextView = (TextView) content.findViewById(R.id.dialog_title_text);
        titleTextView.setText(R.string.title_disconnect_confirm);

        Button defaultButton = (Button) content.findViewById(R.id.dialog_button_one);
        defaultButton.setText(R.string.confirm);
        defaultButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is told before the preference is blanked, so it can still read the
                // old saved address.
                if (confirmListener != null) {
                    confirmListener.onConfirmed(true);
                }
                clearLastConnectedDevice();
                // dismiss rather than cancel, so onCancel does not also report false.
                dismiss();
            }
        });
        
        Button secondaryButton = (Button) content.findViewById(R.id.dialog_button_two);
        secondaryButton.setText(R.string.cancel);
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        return builder.setView(content).create();
    }

    /**
     * Stores an empty string instead of removing the key; commit writes synchronously before
     * returning. The file name and key must match wherever the address is read.
     */
    private void clearLastConnectedDevice() {
        SharedPreferences.Editor edit = getActivity().getSharedPreferences("app.conf", Context.MODE_PRIVATE).edit();
        edit.putString("address_of_last_connected_device", "");
        edit.commit();
    }
}
