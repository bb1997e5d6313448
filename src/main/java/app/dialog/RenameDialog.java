/*
 * Lets the user edit a name, prefilled from the current one, and publishes the accepted name on
 * the default EventBus. The constructor itself inflates the layout, sizes the window, binds views
 * and listeners, and only then calls show(). Confirm checks the trimmed length against a minimum
 * read from resources: a short name shows an error on the field and keeps the dialog open,
 * otherwise a LabelHolder is posted and the dialog dismissed.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

import app.model.LabelHolder;

import org.greenrobot.eventbus.EventBus;

public class RenameDialog extends Dialog {

    public Context context;
    public String currentName;

    public TextView titleView;
    public Button confirmButton;
    public Button cancelButton;
    public EditText nameEdit;

    public RenameDialog(Context context, String currentName) {
        this(context, R.style.LoadingDialogInput, currentName);
    }

    public RenameDialog(Context context, int themeResId, String currentName) {
        super(context, themeResId);
        this.context = context;
        // Must be set before bindViews, which trims it into the input; a null name throws
        // NullPointerException there.
        this.currentName = currentName;
        setContentView(R.layout.dialog_rename);
        // Sizes the window to wrap its content and centers it on screen.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        bindViews();
        bindListeners();
        show();
    }

    public void bindListeners() {
        RenameDialog.ButtonClickListener buttonClickListener = new RenameDialog.ButtonClickListener();
        confirmButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);
    }

    public final void showNameError(EditText editText, int textID) {
        editText.requestFocus();
        // setError's message pops up while the field has focus, so focus is requested first.
        editText.setError(context.getText(textID));
    }

    public void bindViews() {
        titleView = (TextView) findViewById(R.id.dialog_title_text);
        confirmButton = (Button) findViewById(R.id.dialog_button_one);
        cancelButton = (Button) findViewById(R.id.dialog_button_two);
        nameEdit = (EditText) findViewById(R.id.value_name_new);
        titleView.setText(context.getString(R.string.label_rename));
        confirmButton.setText(context.getString(R.string.confirm));
        nameEdit.setText(currentName.trim());
        cancelButton.setText(context.getString(R.string.cancel));
    }

    public boolean validateName() {
        int nameLen = context.getResources().getInteger(R.integer.name_min_length);
        // Example: with a minimum of 2, input "  a " trims to "a", length 1, so the error is shown
        // and false returned.
        if (nameEdit.getText().toString().trim().length() < nameLen) {
            showNameError(nameEdit, R.string.error_name_too_short);
            return false;
        }
        return true;
    }

    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.dialog_button_one) {
                if (validateName()) {
                    // The posted name is the raw field text, surrounding spaces included; only the
                    // check uses the trimmed form.
                    EventBus.getDefault().post(new LabelHolder(getNameEdit(RenameDialog.this).getText().toString()));
                    dismiss();
                }
            } else if (viewId == R.id.dialog_button_two) {
                dismiss();
            }
        }
    }

    public static EditText getNameEdit(RenameDialog renameDialog) {
        return renameDialog.nameEdit;
    }
}
