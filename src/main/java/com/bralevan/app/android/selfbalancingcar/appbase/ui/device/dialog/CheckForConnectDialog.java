/*
 * Fragment dialog that shows the string passed under the "description" argument with a single bold
 * confirm button that dismisses it; it reports no result to anyone.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.BaseDialogFragment;

public class CheckForConnectDialog extends BaseDialogFragment {
    @Override
    public String getDialogTag() {
        return TAG;
    }
    private static final String KEY_DESCRIPTION = "description";
    private static final String TAG = "DialogCheckForConnect";

    /**
     * Back and outside taps do not close it, so the button is the only way out.
     */
    public CheckForConnectDialog() {
        setCancelable(false);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(1);

        LayoutInflater factory = getActivity().getLayoutInflater();
        final View dialogView = factory.inflate(R.layout.dialog_check_for_connect, null);
        dialog.setContentView(dialogView);
        TextView descriptionTextView = (TextView) dialogView.findViewById(R.id.dialog_text_description);
        // The arguments must carry KEY_DESCRIPTION; a fragment created without arguments gets null
        // from getArguments() and fails here.
        descriptionTextView.setText(getArguments().getString(KEY_DESCRIPTION));
        Button defaultButton = (Button) dialogView.findViewById(R.id.dialog_button_one);
        defaultButton.setText(R.string.confirm);
        defaultButton.getPaint().setFakeBoldText(true);

        defaultButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        // The transparent window background lets the inflated layout draw its own frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return dialog;
    }
}
