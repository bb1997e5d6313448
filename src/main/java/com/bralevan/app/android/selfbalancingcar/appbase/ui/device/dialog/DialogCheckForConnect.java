/*
 * Dialog fragment that shows a caller-supplied description with one confirm button that closes it.
 * The text comes from the fragment arguments under DESCRIPTION, so the caller must set arguments
 * before the dialog is created.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractDialogFragment;

public class DialogCheckForConnect extends AbstractDialogFragment {
    public static final String TAG = "DialogCheckForConnect";
    public static final String DESCRIPTION = "description";

    public DialogCheckForConnect() {
        // Not cancelable, so back presses and outside touches are ignored and the confirm button
        // is the only way to close it.
        this.setCancelable(false);
    }

    @Override
    public String getDialogTag() {
        return TAG;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_check_for_connect, null);
        dialog.setContentView(dialogView);
        TextView descriptionText = dialogView.findViewById(R.id.dialog_text_description);
        // getArguments() returns null when none were set, and this call would then throw.
        descriptionText.setText(getArguments().getString(DESCRIPTION));
        Button confirm = dialogView.findViewById(R.id.dialog_button_one);
        confirm.setText(R.string.confirm);
        // Draws the button label with synthetic bold instead of a bold typeface.
        confirm.getPaint().setFakeBoldText(true);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }
}
