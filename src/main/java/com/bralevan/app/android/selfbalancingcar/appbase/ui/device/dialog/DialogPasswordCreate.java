/*
 * Asks for a new password entered twice and returns it through a PasswordCreateListener rather
 * than through fragment results. The constructor makes the dialog non-cancelable, so back presses
 * and outside touches do nothing and it closes only through its buttons. Confirm validates the
 * pair and, if it is valid, passes the new password to onPasswordCreated and then dismisses.
 * Cancel calls cancel(), which reaches onCancel and so the listener's onCancel. The constructor
 * that takes an error resource stores it so that message appears on the new password field when
 * the dialog first resumes.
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
import android.widget.EditText;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractDialogFragment;

public class  DialogPasswordCreate extends AbstractDialogFragment {
    // region field
    public static final String TAG = "DialogPasswordCreate";

    // endregion
    public PasswordCreateListener listener;
    /**
     * -1 means no pending error; any other value is a string resource id shown once in onResume
     * and then reset to -1.
     */
    public int pendingErrorResId=-1;

    // region ctor
    public DialogPasswordCreate() {
        setCancelable(false);
    }
    public DialogPasswordCreate(int ErrorResId) {
        this();
        // Stored rather than shown at once, because the field only exists after onCreateDialog.
        pendingErrorResId=ErrorResId;
    }
    // endregion

    //region  interface
    public interface PasswordCreateListener {
        /**
         * Receives the untrimmed new password, and only after validateInput passes.
         */
        void onPasswordCreated(String password);
        /**
         * Called only from onCancel, so it never follows a successful confirm.
         */
        void onCancel();
    }
    // endregion
    // region getter and setter
    public String getNewPassword() {
    	// Reads the live field, so it gives the current text only while the dialog exists.
    	return ((EditText) (getDialog()
                .findViewById(R.id.value_password_new))).getText().toString();
    }
    public void setListener(PasswordCreateListener listener) {
        this.listener=listener;
    }
    // endregion

    // region override method
    @Override
    public String getDialogTag() {
        return TAG;
    }
    // endregion

    // region validation
    public boolean validateInput() {
        EditText newPassword = (EditText) (getDialog()
                .findViewById(R.id.value_password_new));
        EditText confirmPassword = (EditText) (getDialog()
                .findViewById(R.id.value_password_confirm));
        // Mismatch is tested first; then the untrimmed new password's length is compared with
        // password_min_length.
        if (!newPassword.getText().toString()
                .equals(confirmPassword.getText().toString())
                ) {
            showError(newPassword,R.string.error_password_mismatch);
            return false;
        }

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
        view.requestFocus();
        view.setError(getActivity().getText(RStringId));
    }
    // endregion

    // region lifecycle
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (null!=listener)
        {
            listener.onCancel();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_password_create,
                null);
        // region dialog title
        TextView title = (TextView) view
                .findViewById(R.id.dialog_title_text);
        title.setText(R.string.title_password);
        // endregion

        // region buttons
        Button button;
        button = (Button) view.findViewById(R.id.dialog_button_one);
        button.setText(R.string.confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    if (null!=listener) {
                        // The password reaches the listener before the dialog closes; with no
                        // listener set, the dialog still closes and the input is lost.
                        listener.onPasswordCreated(getNewPassword());
                    }
                    // dismiss rather than cancel, so listener.onCancel is not called after
                    // onPasswordCreated.
                    getDialog().dismiss();
                }
            }
        });

        button = (Button) view.findViewById(R.id.dialog_button_two);
        button.setText(R.string.cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        super.onResume();
        // onResume runs after the dialog is built, so the field exists here; resetting to -1 stops
        // later resumes from showing the error again.
        if (-1!=pendingErrorResId) {
            showError((EditText) (getDialog()
                    .findViewById(R.id.value_password_new)), pendingErrorResId);
            pendingErrorResId=-1;
        }

    }
// endregion
}
