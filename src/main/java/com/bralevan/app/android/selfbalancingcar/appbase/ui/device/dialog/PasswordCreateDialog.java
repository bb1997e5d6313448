/*
 * Collects a new password typed twice in a custom layout and reports the outcome to a
 * PasswordCreateListener set by the caller. The confirm button runs validatePasswords, which reads
 * both fields through getDialog(). Only on success does it read getNewPassword and dismiss. The
 * cancel button cancels the dialog, which reaches onCancel and so onCancelled. A caller that
 * rejects the password can reopen the dialog through the errorResId constructor, and onResume then
 * shows that error once on the new-password field.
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
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.BaseDialogFragment;

/**
 * Dialog that asks for a new password twice. On a valid pair it hands the password to the listener
 * through onPasswordCreated and closes. Otherwise it marks the new-password field with an error and stays
 * open.
 */
public class PasswordCreateDialog extends BaseDialogFragment {
	public static final String TAG = "DialogPasswordCreate";
	
	public PasswordCreateListener listener;
	/**
	 * Error message resource to show on the next resume; -1 means there is none.
	 */
	public int errorResId = -1;
	
	public PasswordCreateDialog() {
		super();
		// Back and outside touches are ignored, but the cancel button still reaches onCancel
		// because it calls cancel() explicitly.
		setCancelable(false);
	}

	@SuppressLint("ValidFragment")
	public PasswordCreateDialog(int errorResId) {
		this();
		
		this.errorResId = errorResId;
	}
	
	private void showError(EditText inputView, int errorSourceResId) {
		inputView.requestFocus();
		inputView.setError(getActivity().getText(errorSourceResId));
	}
	
	@Override
	public String getDialogTag() {
		return TAG;
	}
	
	public void setListener(PasswordCreateListener listener) {
		this.listener = listener;
	}
	
	public String getNewPassword() {
		EditText newPassword = (EditText)getDialog().findViewById(R.id.value_password_new);
		return newPassword.getText().toString();
	}
	
	/**
	 * The mismatch check runs before the length check, and both errors land on the new-password
	 * field. So "abc" against "abd" reports a mismatch even though it is also short, and with a
	 * minimum of 6, "12345" typed twice reports too short. Text is compared untrimmed.
	 */
	public boolean validatePasswords() {
		EditText newPassword = (EditText)getDialog().findViewById(R.id.value_password_new);
		EditText confirmPassword = (EditText)getDialog().findViewById(R.id.value_password_confirm);
		
		if(!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
			showError(newPassword, R.string.error_password_mismatch);
			return false;
		}
		
		int passwordMinLength = getActivity().getResources().getInteger(R.integer.password_min_length);
		if(newPassword.getText().toString().length() < passwordMinLength) {
			showError(newPassword, R.string.error_password_too_short);
			return false;
		}
		
		return true;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		
		if(listener != null) {
			listener.onCancelled();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View layout = null;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		layout = inflater.inflate(R.layout.dialog_password_create, null);
		
		TextView title = (TextView)layout.findViewById(R.id.dialog_title_text);
		title.setText(R.string.title_password);
		
		Button confirmButton = (Button)layout.findViewById(R.id.dialog_button_one);
		confirmButton.setText(R.string.confirm);
		// The listener sits on the layout's own button rather than an AlertDialog button, so a
		// failed check leaves the dialog open with its error shown.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean passwordVerified = validatePasswords();
				if(passwordVerified) {
					if(listener != null) {
						listener.onPasswordCreated(getNewPassword());
					}
					
					getDialog().dismiss();
				}
			}
		});
		
		
		Button cancelButton = (Button)layout.findViewById(R.id.dialog_button_two);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getDialog().cancel();
			}
		});
		builder.setView(layout);
		
		return builder.create();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(errorResId != -1) {
			EditText newPassword = (EditText)getDialog().findViewById(R.id.value_password_new);
			showError(newPassword, errorResId);
			
			// Reset so the error appears only once, not on every later resume.
			errorResId = -1;
		}
	}
	
	public static interface PasswordCreateListener {
		void onCancelled();
		void onPasswordCreated(String password);
	}
}
