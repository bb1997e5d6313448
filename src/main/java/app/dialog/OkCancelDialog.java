/*
 * Generic confirm/cancel prompt showing a caller-supplied title and description, optionally
 * carrying an arbitrary payload or custom button labels. Each constructor stores its arguments and
 * calls show(), which runs onCreate to build the views from those fields. Confirm posts an
 * ItemHolder(-1) whose data is the payload on the default EventBus, then dismisses; cancel only
 * dismisses. setCancelable(false) keeps the back key from closing it, so one of the two buttons
 * has to be used.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

import app.model.ItemHolder;

import org.greenrobot.eventbus.EventBus;

public class OkCancelDialog extends Dialog {

    public OkCancelDialog(Context context, String title, String description) {
        super(context);
        setCancelable(false);
        this.context = context;
        this.title = title;
        this.description = description;
        show();
    }

    /**
     * Use this form to get a payload back in the posted ItemHolder; the other two constructors
     * leave data null.
     */
    public OkCancelDialog(Context context, String title, String description, Object data) {
        super(context);
        setCancelable(false);
        this.context = context;
        this.title = title;
        this.description = description;
        this.data = data;
        show();
    }

    /**
     * Labels given here replace the default confirm and cancel strings; with the other
     * constructors both stay null and the defaults are used.
     */
    public OkCancelDialog(Context context, String title, String description, String confirm, String cancel) {
        super(context);
        setCancelable(false);
        this.context = context;
        this.title = title;
        this.description = description;

        this.confirmText = confirm;
        this.cancelText = cancel;

        show();
    }

    public Context context;
    public TextView titleView;
    public TextView descriptionView;
    public Button confirmButton;
    public Button cancelButton;

    public String title, description;
    public Object data;
    public String confirmText, cancelText;

    public static final String TAG = "RestoreFactorySettingsDialogOkCancel";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ok_cancel);
        bindViews();
        bindListeners();
    }

    public final void bindListeners() {
        ButtonClickListener buttonClickListener = new ButtonClickListener();
        confirmButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);
    }

    public final void bindViews() {
        titleView = (TextView) findViewById(R.id.dialog_title_text);
        titleView.setText(title);
        descriptionView = (TextView) findViewById(R.id.dialog_text_description);
        descriptionView.setText(description);
        confirmButton = (Button) findViewById(R.id.dialog_button_one);

        // A null label falls back to the string resource; an empty string is not null and so
        // yields a blank button.
        if (confirmText != null)
            confirmButton.setText(confirmText);
        else
            confirmButton.setText(R.string.confirm);

        cancelButton = (Button) findViewById(R.id.dialog_button_two);

        if (cancelText != null)
            cancelButton.setText(cancelText);
        else
            cancelButton.setText(R.string.cancel);

    }

    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.dialog_button_one) {
                ItemHolder itemHolder = new ItemHolder(-1);
                // Attaches the payload given to the constructor, which is null for the three- and
                // five-argument forms.
                itemHolder.setData(getData(OkCancelDialog.this));
                EventBus.getDefault().post(itemHolder);
                dismiss();
            } else if (viewId == R.id.dialog_button_two) {
                dismiss();
            }
        }
    }

    public static Object getData(OkCancelDialog okCancelDialog) {
        return okCancelDialog.data;
    }
}
