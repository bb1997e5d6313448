/*
 * Prompts for a firmware update password and hands the typed text to subscribers on the default
 * EventBus. show() in the constructor triggers onCreate, which inflates the layout, fills the
 * labels from the stored context and wires one click listener to both buttons. Confirm posts a
 * TagHolder with the entered text and dismisses; cancel only dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

import app.model.TagHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * Dialog asking for the firmware update password.
 */
public class FirmwarePasswordDialog extends Dialog {
    public FirmwarePasswordDialog(Context context) {
        super(context);
        // Set before show(), since onCreate's bindViews reads it for every label string.
        this.context = context;
        show();
    }

    public Context context;
    public TextView titleView;
    public TextView hintView;
    public Button confirmButton;
    public Button cancelButton;
    public EditText passwordEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fiemware_update_passward);
        bindViews();
        bindListeners();
    }

    public void bindListeners() {
        ButtonClickListener buttonClickListener = new ButtonClickListener();
        confirmButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);
    }

    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.dialog_button_one) {
                // The text is sent exactly as typed, with no trimming or length check, so an empty
                // password is posted too.
                EventBus.getDefault().post(new TagHolder(getPasswordEdit(FirmwarePasswordDialog.this).getText().toString()));
                dismiss();
            } else if (viewId == R.id.dialog_button_two) {
                dismiss();
            }
        }
    }


    public void bindViews() {
        hintView = (TextView) findViewById(R.id.dialog_text);
        titleView = (TextView) findViewById(R.id.dialog_title_text);
        confirmButton = (Button) findViewById(R.id.dialog_button_one);
        cancelButton = (Button) findViewById(R.id.dialog_button_two);
        passwordEdit = (EditText) findViewById(R.id.value_name_new);
        titleView.setText(context.getString(R.string.please_input_password));
        // The layout's extra text line is hidden, leaving only the title, the input field and the
        // buttons.
        hintView.setVisibility(View.GONE);
        confirmButton.setText(context.getString(R.string.confirm));
        cancelButton.setText(context.getString(R.string.cancel));
    }

    public static EditText getPasswordEdit(FirmwarePasswordDialog devicePasswordDialog) {
        return devicePasswordDialog.passwordEdit;
    }
}
