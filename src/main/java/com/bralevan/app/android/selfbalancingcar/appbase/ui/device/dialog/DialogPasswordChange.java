/*
 * Collects an old password, a new password and its confirmation, then hands them back to the
 * fragment that opened it through that fragment's onActivityResult instead of through a listener.
 * onCreate captures the target fragment and request code. The confirm button runs validateInput,
 * and only when the new and confirm fields match and meet the minimum length does it pack both
 * passwords into an Intent under KEY_OLD_PASSWORD and KEY_NEW_PASSWORD and report RESULT_OK. Every
 * cancel path ends in onCancel, which reports RESULT_CANCELED with null data. Each resume logs an
 * analytics event.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractDialogFragment;
import com.umeng.analytics.MobclickAgent;

public class DialogPasswordChange extends AbstractDialogFragment {
    // region field
    public static final String TAG = "DialogPasswordChange";
    /**
     * Taken from getTargetFragment in onCreate; when it is null the dialog still opens and closes
     * normally, but no result is delivered anywhere.
     */
    public Fragment callerFragment;
    public int callerRequestCode;

    // endregion

    // region public field
    public static final String KEY_OLD_PASSWORD = "key_old_password";
    /**
     * Extra keys the caller reads in onActivityResult; both values are the raw field text, not
     * trimmed.
     */
    public static final String KEY_NEW_PASSWORD = "key_new_password";

    // endregion

    // region override method
    @Override
    public String getDialogTag() {
        return TAG;
    }
    // endregion

    // region validation
    public boolean validateInput() {
        // The fields are looked up through getDialog(), so this only works while the dialog
        // exists, after onCreateDialog; the old password field is not checked here.
        EditText newPassword = (EditText) (getDialog()
                .findViewById(R.id.value_password_new));
        EditText confirmPassword = (EditText) (getDialog()
                .findViewById(R.id.value_password_confirm));
        // Mismatch is tested before length, so "abc" against "abd" shows the mismatch error even
        // when both are also too short.
        if (!newPassword.getText().toString()
                .equals(confirmPassword.getText().toString())
                ) {
            showError(newPassword,R.string.error_password_mismatch);
            return false;
        }

        // Length is counted on the untrimmed text, so spaces count, against the integer resource
        // password_min_length.
        if (newPassword.getText().toString().length()< getActivity().getResources().getInteger(R.integer.password_min_length)) {
            showError(newPassword,R.string.error_password_too_short);
            return false;
        }

        return true;
    }
    // endregion

    // region helper method
    public final void showError(EditText view,int RStringId)
    {
        // Focus is requested first so the error popup is anchored on that field; every caller
        // passes the new password field.
        view.requestFocus();
        view.setError(getActivity().getText(RStringId));
    }
    // endregion

    // region lifecycle
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Also reached from the cancel button, because getDialog().cancel() is routed to this
		// fragment's onCancel.
		if (null!=callerFragment) {
		    callerFragment
		    .onActivityResult(callerRequestCode,Activity.RESULT_CANCELED, null);			
		}
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved here so that both the confirm button and onCancel can reach them later.
        callerFragment = getTargetFragment();
        callerRequestCode = getTargetRequestCode();
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog provides its own container; this is
        // the case the InflateParams suppression covers.
        final View view = inflater.inflate(R.layout.dialog_password_change,
                null);
        // region dialog title
        TextView title = (TextView) view
                .findViewById(R.id.dialog_title_text);
        title.setText(R.string.label_password_change);
        // endregion

        // region buttons
        Button button;
        button = (Button) view.findViewById(R.id.dialog_button_one);
        button.setText(R.string.confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On failed validation the dialog stays open, showing the error.
                if (validateInput()) {
                    if (null!=callerFragment) {
                        EditText oldPassword = (EditText) (getDialog()
                                .findViewById(R.id.value_password_old));
                        EditText newPassword = (EditText) (getDialog()
                                .findViewById(R.id.value_password_new));
                        Intent data = new Intent();
                        data.putExtra(KEY_OLD_PASSWORD,
                                oldPassword.getText().toString());
                        data.putExtra(KEY_NEW_PASSWORD,
                                newPassword.getText().toString());
                        // Delivered synchronously, before the dialog closes.
                        callerFragment.onActivityResult(callerRequestCode,Activity.RESULT_OK, data);
                    }
                    // dismiss rather than cancel, so onCancel does not follow RESULT_OK with a
                    // RESULT_CANCELED.
                    dismiss();
                }
            }
        });

        button = (Button) view.findViewById(R.id.dialog_button_two);
        button.setText(R.string.cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onCancel, so the caller receives RESULT_CANCELED.
                getDialog().cancel();
            }
        });
        // endregion
        builder.setView(view);
        result = builder.create();

        return result;
    }
    @Override
    public void onResume() {
        // Runs on every resume, so one showing that returns from the background logs the event
        // again.
        super.onResume();
        // region report event to umeng
        MobclickAgent.onEvent(ApplicationMain.g().getApplicationContext(), "car_set_password");
        // endregion
    }
// endregion
}
