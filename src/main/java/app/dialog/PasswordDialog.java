/*
 * Prompts for a password in a dialog with no title bar, built on the first show() that the
 * constructor triggers. onCreate sets the layout, finds and labels the views, then attaches one
 * listener that handles both buttons by view id.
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

import app.model.StringValue;

/**
 * Asks for a password. Confirm passes the entered text as a StringValue to EventBus.getDefault().post, and an
 * empty field is sent as an empty string. The dialog stays cancelable, so back closes it without
 * sending anything.
 */
public class PasswordDialog extends Dialog {

    public Context context;

    public TextView titleText;

    public TextView hintText;

    public Button confirmButton;

    public Button cancelButton;

    public EditText passwordInput;

    public PasswordDialog(Context context) {
        super(context);
        this.context = context;
        // Calling show() here runs onCreate, so the context field must already be set for
        // bindViews to read its strings.
        show();
    }

    public void bindListeners() {
        PasswordClickListener clickListener = new PasswordClickListener();
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    public void bindViews() {
        hintText = (TextView) findViewById(R.id.dialog_text);
        titleText = (TextView) findViewById(R.id.dialog_title_text);
        confirmButton = (Button) findViewById(R.id.dialog_button_one);
        cancelButton = (Button) findViewById(R.id.dialog_button_two);
        passwordInput = (EditText) findViewById(R.id.value_name_new);

        titleText.setText(context.getString(R.string.please_input_password));
        // The hint receives its text on the next line but stays hidden.
        hintText.setVisibility(View.GONE);
        hintText.setText(R.string.new_wifi_password_conform);
        confirmButton.setText(context.getString(R.string.confirm));
        cancelButton.setText(context.getString(R.string.cancel));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede setContentView, because a window feature cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fiemware_update_passward);
        bindViews();
        bindListeners();
    }

    public class PasswordClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.dialog_button_one) {
                // The field is read at tap time and posted as is.
                org.greenrobot.eventbus.EventBus.getDefault().post(new StringValue(passwordInput.getText().toString()));
                dismiss();
            } else if (id == R.id.dialog_button_two) {
                dismiss();
            }
        }
    }

}
