/*
 * Asks for an existing password in a styled custom dialog and passes whatever was typed to a
 * PasswordVerifyListener, which does the checking. Confirm calls onConfirm with the raw text,
 * empty included, then dismisses. The cancel button cancels and so reaches onCancelled through
 * onCancel. A caller that finds the password wrong can open a new instance with the errorResId
 * constructor, and onResume marks the input field with that error once.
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
 * 密码校验对话框
 */
public class PasswordVerifyDialog extends BaseDialogFragment {
	public static final String TAG = "DialogPasswordVerify";

	public PasswordVerifyListener listener;
	/**
	 * Pending error message resource; -1 means there is nothing to show.
	 */
	public int errorResId = -1;

	public PasswordVerifyDialog() {
		super();
		// Blocks cancelling by back key or outside touch, so only the cancel button leads to
		// onCancelled.
		setCancelable(false);
	}

	@SuppressLint("ValidFragment")
	public PasswordVerifyDialog(int errorResId) {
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

	public void setListener(PasswordVerifyListener listener) {
		this.listener = listener;
	}

	/**
	 * Reads through getDialog(), so it only works while the dialog exists.
	 */
	public String getPassword() {
		EditText passwordEdit = (EditText) getDialog().findViewById(
				R.id.value_password_verify);
		return passwordEdit.getText().toString();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		if (listener != null) {
			listener.onCancelled();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View layout = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.inputDialog);
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		layout = inflater.inflate(R.layout.dialog_password_verify, null);

		TextView title = (TextView) layout.findViewById(R.id.dialog_title_text);
		title.setText(R.string.title_password_verify);

		Button confirmButton = (Button) layout
				.findViewById(R.id.dialog_button_one);
		confirmButton.setText(R.string.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// No validation happens here: the listener gets the text even when it is
					// empty, and the dialog closes either way.
					listener.onConfirm(getPassword());
				}

				getDialog().dismiss();
			}
		});

		Button cancelButton = (Button) layout
				.findViewById(R.id.dialog_button_two);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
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

		if (errorResId != -1) {
			EditText passwordEdit = (EditText) getDialog().findViewById(
					R.id.value_password_verify);
			showError(passwordEdit, errorResId);

			// Cleared so the error is not shown again on a later resume.
			errorResId = -1;
		}
	}

	/**
	 * 密码校验监听
	 */
	public static interface PasswordVerifyListener {
		void onCancelled();

		void onConfirm(String password);
	}
}
