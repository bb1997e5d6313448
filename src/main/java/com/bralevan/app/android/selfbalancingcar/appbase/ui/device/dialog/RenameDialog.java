/*
 * Edits a name. onCreate reads the current name from the arguments and the target fragment from
 * the fragment's target, and onCreateDialog fills the input with that name. The confirm button
 * validates the trimmed text before reporting it. Results go straight to the target fragment's
 * onActivityResult: RESULT_OK with an Intent carrying the name under KEY_NAME, or RESULT_CANCELED
 * with no Intent when the dialog is cancelled. Each resume also records a "car_set_name" analytics
 * event.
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
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.BaseDialogFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 重命名Dialog
 */
public class RenameDialog extends BaseDialogFragment {
	public static final String TAG = "DialogRename";
	/**
	 * The same key names both the incoming argument and the result extra.
	 */
	public static final String KEY_NAME = "key_name";
	
	public String name;

	/**
	 * Copied in onCreate so the click and cancel handlers can report without looking up the target
	 * again.
	 */
	public Fragment targetFragment;
	public int targetRequestCode;

	@SuppressLint("ValidFragment")
	public RenameDialog() {
		super();
	}
	
	private void showError(EditText input, int messageResId) {
		input.requestFocus();
		input.setError(getActivity().getText(messageResId));
	}
	
	@Override
	public String getDialogTag(){
		return TAG;
	}
	
	/**
	 * Length is measured after trimming, so with a minimum of 2 the input " a " fails and " ab "
	 * passes.
	 */
	public boolean validateName() {
		int nameMinLength = getActivity().getResources().getInteger(R.integer.name_min_length);
		
		EditText inputView = (EditText)getDialog().findViewById(R.id.value_name_new);
		if(inputView.getText().toString().trim().length() < nameMinLength) {
			showError(inputView, R.string.error_name_too_short);
			return false;
		}
		
		return true;
	}

	/**
	 * Both the cancel button and the back key end here, since this dialog stays cancelable.
	 */
	@Override
	public void onCancel(DialogInterface arg0) {
		super.onCancel(arg0);

		if (targetFragment != null) {
			targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// dialog的参数获取
		Bundle args = getArguments();
		// Arguments must be set before the dialog is added; without them getArguments() returns
		// null and this line throws.
		name = args.getString(KEY_NAME);

		targetFragment = getTargetFragment();
		targetRequestCode = getTargetRequestCode();
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View layout = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		layout = inflater.inflate(R.layout.dialog_rename, null);

		TextView title = (TextView) layout.findViewById(R.id.dialog_title_text);
		title.setText(R.string.label_rename);

		EditText label = (EditText) layout.findViewById(R.id.value_name_new);
		label.setText(name);

		Button confirmButton = (Button) layout.findViewById(R.id.dialog_button_one);
		confirmButton.setText(R.string.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean nameVerified = validateName();
				if (nameVerified) {
					if (targetFragment != null) {
						EditText inputView = (EditText) getDialog().findViewById(R.id.value_name_new);

						Intent intent = new Intent();
						// Sends the trimmed text, which is the same value validateName measured.
						intent.putExtra(KEY_NAME, inputView.getText().toString().trim());

						targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent);
					}

					// Uses dismiss() rather than cancel(), so a confirmed rename does not also
					// send RESULT_CANCELED.
					dismiss();
				}
			}
		});

		Button cancelButton = (Button) layout.findViewById(R.id.dialog_button_two);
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
		MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "car_set_name");
	}
}
