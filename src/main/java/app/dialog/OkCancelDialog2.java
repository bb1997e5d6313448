/*
 * Shows a title-and-description dialog with confirm and cancel buttons, and only the buttons can
 * close it. Each constructor stores its arguments and calls show(), which runs onCreate once to
 * set the layout, fill the views and attach one shared click listener. Confirm then publishes the
 * optional data object on the default EventBus.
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

import app.model.ObjectHolder;

/**
 * 警告弹窗，继承自Dialog，需要传入title和description作为主要参数
 */
public class OkCancelDialog2 extends Dialog {

    public static final String TAG = "DialogOkCancel";

    public static final String TITLE_KEY = "title";

    public static final String DESCRIPTION_KEY = "description";

    public Context context;

    public TextView titleText;

    public TextView descriptionText;

    public String title;

    public String description;

    public Button confirmButton;

    public Button cancelButton;

    public String confirmText;

    public String cancelText;

    /**
     * Optional payload sent on confirm; only the four-argument constructor sets it.
     */
    public Object data;

    public OkCancelDialog2(Context context, String title, String description) {
        super(context);
        // The back key and outside touches are ignored, so the two buttons are the only way out.
        setCancelable(false);
        this.context = context;
        this.title = title;
        this.description = description;

        // The first show() runs onCreate, which reads title and description, so those fields must
        // be assigned before this call.
        show();
    }

    public class OkCancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Confirm wraps data in ObjectHolder(-1) and passes it to EventBus.getDefault().post before closing.
            // data stays null with the constructors that don't take it. Cancel only closes.
            if (id == R.id.dialog_button_one) {
                ObjectHolder holder = new ObjectHolder(-1);
                holder.setPayload(data);
                org.greenrobot.eventbus.EventBus.getDefault().post(holder);
                dismiss();
            } else if (id == R.id.dialog_button_two) {
                dismiss();
            }
        }
    }

    public final void bindListeners() {
        OkCancelClickListener clickListener = new OkCancelClickListener();
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    public final void bindViews() {
        titleText = (TextView) findViewById(R.id.dialog_title_text);
        titleText.setText(title);
        descriptionText = (TextView) findViewById(R.id.dialog_text_description);
        descriptionText.setText(description);

        confirmButton = (Button) findViewById(R.id.dialog_button_one);
        // A null custom label falls back to the string resource; only the five-argument
        // constructor sets custom labels.
        if (null != confirmText)
            confirmButton.setText(confirmText);
        else
            confirmButton.setText(R.string.confirm);
        cancelButton = (Button) findViewById(R.id.dialog_button_two);
        if (null != cancelText)
            cancelButton.setText(cancelText);
        else
            cancelButton.setText(R.string.cancel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ok_cancel);
        bindViews();
        bindListeners();
    }

    public OkCancelDialog2(Context context, String title, String description, Object data) {
        super(context);
        setCancelable(false);
        this.context = context;
        this.title = title;
        this.description = description;
        this.data = data;

        show();
    }

    /**
     * Sets custom button labels. data stays null here, so confirm posts a holder with a null
     * payload.
     */
    public OkCancelDialog2(Context context, String title, String description, String confirmText, String cancelText) {
        super(context);
        setCancelable(false);
        this.context = context;
        this.title = title;
        this.description = description;
        this.confirmText = confirmText;
        this.cancelText = cancelText;

        show();
    }
}
