/*
 * Asks the user to confirm a calibration, with title and description chosen by the car version
 * saved in shared preferences. The constructor calls show(), which runs onCreate: the window title
 * is removed, the layout inflated, the texts picked in bindViews, and one listener attached to
 * both buttons. Confirming posts an ObjectHolder(-1) on the default EventBus and dismisses; cancel
 * only dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.LockInfo;

import app.model.ObjectHolder;

import org.greenrobot.eventbus.EventBus;

public class CalibrationConfirmDialog extends Dialog {
    public CalibrationConfirmDialog(Context context) {
        super(context);
        // Must be set before show(), because show() runs onCreate, and bindViews reads this field
        // to open the preferences.
        this.context = context;
        show();
    }

    public Button confirmButton;
    public Button cancelButton;
    public Context context;

    public static final String TAG = "DialogHorizontalCalibrationConfirm";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placed before setContentView, since a window feature has to be requested before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_calibration_confirm);
        bindViews();
        bindListeners();
    }

    public final void bindListeners() {
        ButtonClickListener buttonClickListener = new ButtonClickListener();
        cancelButton.setOnClickListener(buttonClickListener);
        confirmButton.setOnClickListener(buttonClickListener);
    }

    public final void bindViews() {
        TextView titleView = (TextView) findViewById(R.id.dialog_title_text);
        TextView descriptionView = (TextView) findViewById(R.id.desc_calibration_confirm);
        confirmButton = (Button) findViewById(R.id.dialog_button_one);
        confirmButton.setText(R.string.confirm);
        cancelButton = (Button) findViewById(R.id.dialog_button_two);
        cancelButton.setText(R.string.cancel);

        SharedPreferences sharedPreferences = context.getSharedPreferences("app.conf", Context.MODE_PRIVATE);
        // A missing key defaults to TYPE_1. The stored string must be an exact constant name,
        // because Enum.valueOf throws IllegalArgumentException for anything else.
        LockInfo.CarVersion carVersion = LockInfo.CarVersion.valueOf(sharedPreferences.getString("show_calibration_feature", LockInfo.CarVersion.TYPE_1.name()));

        // TYPE_3 through TYPE_6 share one text pair; any other constant leaves the title and
        // description the layout itself supplies.
        switch (carVersion) {
            case TYPE_1:
                titleView.setText(R.string.title_calibration);
                descriptionView.setText(R.string.desc_calibration_confirm);
                break;
            case TYPE_2:
                titleView.setText(R.string.title_calibration);
                descriptionView.setText(R.string.desc_calibration_confirm_1);
                break;
            case TYPE_3:
            case TYPE_4:
            case TYPE_5:
            case TYPE_6:
                titleView.setText(R.string.title_calibration_2);
                descriptionView.setText(R.string.desc_calibration_confirm_2);
                break;
            case TYPE_7:
                titleView.setText(R.string.title_calibration_2);
                descriptionView.setText(R.string.desc_calibration_confirm_3);
                break;
            default:
                break;
        }
    }

    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.dialog_button_one) {
                // Subscribers to ObjectHolder on the default bus receive the confirmation; -1 is
                // the only value this dialog sends.
                EventBus.getDefault().post(new ObjectHolder(-1));
                dismiss();
            } else if (viewId == R.id.dialog_button_two) {
                dismiss();
            }
        }
    }
}
