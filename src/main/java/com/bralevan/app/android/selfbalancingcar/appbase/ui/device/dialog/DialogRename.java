/*
 * Edits a name and returns it to the fragment that opened the dialog. onCreate reads the starting
 * name from the KEY_NAME argument and captures the target fragment and request code, and
 * onCreateDialog prefills the field with that name. Confirm passes only when the trimmed name
 * reaches name_min_length, then returns the trimmed name to the caller's onActivityResult with
 * RESULT_OK under the same KEY_NAME key. Cancelling reports RESULT_CANCELED with null data. Each
 * resume logs an analytics event.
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

public class DialogRename extends AbstractDialogFragment {
    // region field
    public static final String TAG = "DialogRename";
    /**
     * Used both as the argument key for the starting name and as the extra key for the result.
     */
    public static final String KEY_NAME = "key_name";
    public Fragment callerFragment;
    public int callerRequestCode;
    /**
     * Read from getArguments() in onCreate, so the creator must call setArguments before showing
     * the dialog.
     */
    public String currentName;
    // endregion

    // region override method
    @Override
    public String getDialogTag() {
        return TAG;
    }
    // endregion

    // region validation
    public boolean validateInput() {
        // Trimmed length is compared, so "  a  " with a minimum of 2 trims to "a", length 1, and
        // is rejected.
        int minLength= getActivity().getResources().getInteger(R.integer.name_min_length);
        EditText newName = (EditText) (getDialog()
                .findViewById(R.id.value_name_new));
        if (newName.getText().toString()
                .trim().length()<minLength) {
            showError(newName,R.string.error_name_too_short);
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
		if (null!=callerFragment) {
		    callerFragment
		    .onActivityResult(callerRequestCode,Activity.RESULT_CANCELED, null);			
		}
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before onCreateDialog, which uses currentName to prefill the field.
        currentName=getArguments().getString(KEY_NAME);
        callerFragment = getTargetFragment();
        callerRequestCode = getTargetRequestCode();
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_rename,
                null);
        // region dialog title
        TextView title = (TextView) view
                .findViewById(R.id.dialog_title_text);
        title.setText(R.string.label_rename);
        // endregion

        // region value edit text initial value
        ((EditText) view
                .findViewById(R.id.value_name_new)).setText(currentName);
        // endregion

        // region buttons
        Button button;
        button = (Button) view.findViewById(R.id.dialog_button_one);
        button.setText(R.string.confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    if (null!=callerFragment) {
                        EditText newName = (EditText) (getDialog()
                                .findViewById(R.id.value_name_new));
                        Intent data = new Intent();
                        data.putExtra(KEY_NAME,
                                newName.getText().toString().trim());
                        callerFragment.onActivityResult(callerRequestCode,Activity.RESULT_OK, data);
                    }
                    // dismiss rather than cancel, so onCancel does not also send RESULT_CANCELED.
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
        // Logged on every resume, so it counts showings and returns from the background, not
        // confirmed renames.
        super.onResume();
        // region report event to umeng
        MobclickAgent.onEvent(ApplicationMain.g().getApplicationContext(), "car_set_name");
        // endregion
    }
// endregion
}
