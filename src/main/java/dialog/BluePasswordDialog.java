/*
 * Builds a centred, content-sized password form and sends both buttons through one listener, which
 * tells them apart by view id. The constructor's order matters: bindViews must run before
 * bindListeners, because the listeners go on the buttons it found, and show comes last. Only the
 * new password is validated and the old one is passed on as typed. Both kinds of failure are
 * reported on the new-password field.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;

/**
 * Changes the Bluetooth password of the selected car. Shows itself on construction; confirm checks
 * that the new password is typed twice alike and is long enough, then sends old and new password
 * to the car. The car's result comes back to the settings screen as event 10001 (20105..20108,
 * 20212) or as a success.
 */
public class BluePasswordDialog extends Dialog {

    public Context context;

    public TextView titleView;
    public Button confirmButton;
    public Button cancelButton;
    public EditText oldPasswordEdit;
    public EditText newPasswordEdit;
    public EditText confirmPasswordEdit;

    public BluePasswordDialog(Context context) {
        super(context, R.style.LoadingDialogInput);
        this.context = context;
        setContentView(R.layout.dialog_password_change);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        bindViews();
        bindListeners();
        show();
    }

    public void bindViews() {
        titleView = (TextView) findViewById(R.id.dialog_title_text);
        confirmButton = (Button) findViewById(R.id.dialog_button_one);
        cancelButton = (Button) findViewById(R.id.dialog_button_two);
        oldPasswordEdit = (EditText) findViewById(R.id.value_password_old);
        newPasswordEdit = (EditText) findViewById(R.id.value_password_new);
        confirmPasswordEdit = (EditText) findViewById(R.id.value_password_confirm);
        // The button ids are generic (one and two). These labels make one the confirm button and
        // two the cancel button, which onClick relies on.
        titleView.setText(context.getString(R.string.label_password_change));
        confirmButton.setText(context.getString(R.string.confirm));
        cancelButton.setText(context.getString(R.string.cancel));
    }

    public void bindListeners() {
        ButtonClickListener buttonClickListener = new ButtonClickListener();
        confirmButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);
    }

    public final void showFieldError(EditText editText, int textID) {
        // Focusing the field first makes EditText show the error message, which it displays while
        // the field has focus.
        editText.requestFocus();
        editText.setError(context.getText(textID));
    }

    public boolean validateInputs() {
        String newPassword = newPasswordEdit.getText().toString();
        // Mismatch is checked before length, so "abc" against "abd" reports a mismatch even though
        // both are short.
        if (!newPassword.equals(confirmPasswordEdit.getText().toString())) {
            showFieldError(newPasswordEdit, R.string.error_password_mismatch);
            return false;
        }
        // Only strictly shorter passwords fail, so one exactly at the minimum length passes.
        if (newPassword.length() < context.getResources().getInteger(R.integer.password_min_length)) {
            showFieldError(newPasswordEdit, R.string.error_password_too_short);
            return false;
        }
        return true;
    }

    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Any other view id does nothing.
            int viewId = view.getId();
            if (viewId == R.id.dialog_button_one) {
                // Invalid input keeps the dialog open with the error on the field.
                if (!validateInputs()) {
                    return;
                }
                // With no manager or no selected car, nothing is sent, but the dialog still closes
                // below.
                SelfBalancingCar car = ActivityDeviceMain.deviceManager == null ? null
                        : ActivityDeviceMain.deviceManager.getSelectedDevice();
                if (car != null) {
                    car.changePassword(oldPasswordEdit.getText().toString(),
                            newPasswordEdit.getText().toString());
                }
                // The dialog closes at once and does not wait for the car's answer.
                dismiss();
            } else if (viewId == R.id.dialog_button_two) {
                dismiss();
            }
        }
    }
}
