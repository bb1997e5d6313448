/*
 * Asks the user to confirm a disconnect and reports the answer through ConfirmListener. Confirm
 * sends true, clears the saved last-device address and dismisses. Cancel calls cancel() on the
 * dialog, which reaches onCancel and sends false.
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
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractDialogFragment;

public class DialogDisconnectConfirm extends AbstractDialogFragment {
    public static final String TAG = "DialogDisconnectConfirm";

    public interface ConfirmListener {
        void onConfirmResult(boolean confirmed);
    }

    public ConfirmListener listener;

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_disconnect_confirm, null);

        TextView titleText = dialogView.findViewById(R.id.dialog_title_text);
        titleText.setText(R.string.title_disconnect_confirm);

        Button confirm = dialogView.findViewById(R.id.dialog_button_one);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is called before the preference is cleared; dismiss does not
                // trigger onCancel, so on this path the listener only receives true.
                if (listener != null)
                    listener.onConfirmResult(true);

                clearLastConnectedDevice();
                dismiss();
            }
        });

        Button cancel = dialogView.findViewById(R.id.dialog_button_two);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so onCancel runs and reports false.
                getDialog().cancel();
            }
        });

        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public String getDialogTag() {
        return TAG;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (listener != null)
            listener.onConfirmResult(false);
    }

    /**
     * Stores an empty string under address_of_last_connected_device in the private app.conf
     * preferences rather than removing the key; commit writes synchronously on the calling thread.
     */
    public final void clearLastConnectedDevice() {
        SharedPreferences prefs = getActivity().getSharedPreferences("app.conf",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("address_of_last_connected_device", "");
        editor.commit();
    }
}
