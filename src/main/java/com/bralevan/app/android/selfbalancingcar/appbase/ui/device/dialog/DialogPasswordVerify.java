/*
 * Asks for one password and passes it, without any check, to a PasswordVerifyListener, which does
 * the actual verification. The constructor makes the dialog non-cancelable by back press or
 * outside touch. Confirm hands the text to onPasswordVerified and dismisses, while cancel goes
 * through onCancel to the listener's onCancel. An error resource given to the constructor is shown
 * on the password field when the dialog first resumes, so the dialog can be reopened showing why
 * the last attempt failed.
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

public class DialogPasswordVerify extends AbstractDialogFragment {
    // region field
    public static final String TAG = "DialogPasswordVerify";

    // endregion
    public PasswordVerifyListener listener;
    /**
     * -1 means no pending error; other values are string resource ids shown once in onResume.
     */
    public int pendingErrorResId=-1;

    // region ctor
    public DialogPasswordVerify() {
        setCancelable(false);
    }
    /**
     * The framework recreates fragments with the no-argument constructor, so after such a
     * recreation pendingErrorResId is back to -1 and no error is shown.
     */
    @SuppressLint("ValidFragment")
    public DialogPasswordVerify(int ErrorResId) {
        this();
        pendingErrorResId=ErrorResId;
    }
    // endregion

    //region  interface
    public interface PasswordVerifyListener {
        /**
         * Receives the raw field text, which may be empty.
         */
        void onPasswordVerified(String password);

        void onCancel();
    }
    // endregion
    // region getter and setter
    public String getPassword() {
    	return ((EditText) (getDialog()
                .findViewById(R.id.value_password_verify))).getText().toString();
    }
    public void setListener(PasswordVerifyListener listener) {
        this.listener=listener;
    }
    // endregion

    // region override method
    @Override
    public String getDialogTag() {
        return TAG;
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
        // Unlike a plain builder, this one applies the inputDialog style.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.inputDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_password_verify,
                null);
        // region dialog title
        TextView title = (TextView) view
                .findViewById(R.id.dialog_title_text);
        title.setText(R.string.title_password_verify);
        // endregion

        // region buttons
        Button button;
        button = (Button) view.findViewById(R.id.dialog_button_one);
        button.setText(R.string.confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No input check happens here, so empty text also reaches the listener.
                if (null!=listener) {
                    listener.onPasswordVerified(getPassword());
                }
                // dismiss rather than cancel, so the listener's onCancel does not follow
                // onPasswordVerified.
                getDialog().dismiss();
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
        // The dialog exists by the time onResume runs; clearing the id makes the error appear only
        // once per instance.
        if (-1!=pendingErrorResId) {
            showError((EditText) (getDialog()
                    .findViewById(R.id.value_password_verify)), pendingErrorResId);
            pendingErrorResId=-1;
        }

    }
// endregion
}
