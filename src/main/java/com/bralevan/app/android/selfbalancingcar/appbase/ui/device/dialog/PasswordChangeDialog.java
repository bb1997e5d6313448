/*
 * Password change dialog that reports back through the target-fragment mechanism. onCreate
 * captures the target fragment and request code. Confirm validates the new and confirm fields,
 * then passes the old and new passwords in an Intent to the caller's onActivityResult with result
 * code -1 and dismisses. Cancel reaches onCancel, which sends result code 0 with null data. Each
 * onResume also logs the analytics event "car_set_password".
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.BaseDialogFragment;
import com.umeng.analytics.MobclickAgent;

public class PasswordChangeDialog extends BaseDialogFragment {
    @Override
    public String getDialogTag() {
        return TAG;
    }

    private static final String TAG = "DialogPasswordChange";
    public static final String KEY_NEW_PASSWORD = "key_new_password";
    public static final String KEY_OLD_PASSWORD = "key_old_password";
    /**
     * Captured once in onCreate and used by both the confirm path and onCancel.
     */
    private int callerRequestCode;
    private Fragment callerFragment;

    /**
     * Focusing first makes the error indicator appear on the field the user must correct.
     */
    private void showFieldError(EditText target, int stringId) {
        target.requestFocus();
        target.setError(getActivity().getText(stringId));
    }

    /**
     * Checks the match first, then the length, and puts both errors on the new-password field.
     * With a minimum of 6, "abc"/"abc" passes the match but fails the length, and
     * "abcdef"/"abcdeg" fails the match. The old-password field is not checked here.
     */
    protected boolean validateInputs() {
        EditText firstInput = (EditText) getDialog().findViewById(R.id.value_password_new);
        EditText confirmInput = (EditText) getDialog().findViewById(R.id.value_password_confirm);
        if (!firstInput.getText().toString().equals(confirmInput.getText().toString())) {
            showFieldError(firstInput, R.string.error_password_mismatch);
            return false;
        }

        // A length equal to the password_min_length resource passes; only shorter input is
        // rejected.
        if (firstInput.getText().toString().length() < getActivity().getResources().getInteger(
                R.integer.password_min_length)) {
            showFieldError(firstInput, R.string.error_password_too_short);
            return false;
        }
        return true;
    }

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Calls the caller fragment directly instead of routing through the activity; with no
        // target, a cancel just closes.
        if (callerFragment != null) {
            callerFragment.onActivityResult(callerRequestCode, 0, null);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callerFragment = getTargetFragment();
        callerRequestCode = getTargetRequestCode();
    }

    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater factory = getActivity().getLayoutInflater();
        final View content = factory.inflate(R.layout.dialog_password_change, null);
        TextView titleTextView = (TextView) content.findViewById(R.id.dialog_title_text);
        titleTextView.setText(R.string.label_password_change);

        Button defaultButton = (Button) content.findViewById(R.id.dialog_button_one);
        defaultButton.setText(R.string.confirm);
        defaultButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On a failed check the dialog stays open with the error shown, so the user can
                // correct the input.
                if (validateInputs()) {
                    if (callerFragment != null) {
                        EditText oldInput = (EditText) getDialog().findViewById(R.id.value_password_old);
                        EditText newInput = (EditText) getDialog().findViewById(R.id.value_password_new);
                        Intent data = new Intent();
                        data.putExtra(KEY_OLD_PASSWORD, oldInput.getText().toString());
                        data.putExtra(KEY_NEW_PASSWORD, newInput.getText().toString());
                        callerFragment.onActivityResult(callerRequestCode, -1, data);
                    }
                    // dismiss, not cancel, so onCancel does not also send result 0 after a
                    // successful confirm.
                    dismiss();
                }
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

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the event is sent each time the dialog becomes visible again,
        // not once per creation.
        MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "car_set_password");
    }
}
