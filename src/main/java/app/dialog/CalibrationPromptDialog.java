/*
 * Shows a title-less prompt whose title and description are chosen from a car version name stored
 * in the "app.conf" preferences, with one button that only closes it. The constructor calls
 * show(), which runs onCreate, so layout inflation, text selection and the listener setup all
 * happen during construction; the context field must therefore be assigned before show() is
 * called.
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
import com.bralevan.app.android.selfbalancingcar.appbase.car.LockInfo;

public class CalibrationPromptDialog extends Dialog {
    public final static String TAG = "DialogHorizontalCalibrationPrompt";

    /**
     * Used by initViews for the preferences lookup, which runs inside the constructor's show()
     * call.
     */
    public Context context;

    public TextView titleText;
    public Button confirmButton;
    public TextView descriptionText;

    public CalibrationPromptDialog(Context context) {
        super(context);
        this.context = context;
        show();
    }

    /**
     * Attaches to the button that initViews looks up, so it must run after initViews or
     * confirmButton is still null.
     */
    public final void setupListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public final void initViews() {
        titleText = (TextView) findViewById(R.id.dialog_title_text);
        descriptionText = (TextView) findViewById(R.id.desc_calibration_done);
        confirmButton = (Button) findViewById(R.id.dialog_button_one);
        confirmButton.setText(R.string.confirm);

        // The texts depend on the calibration feature type stored in the app settings
        LockInfo.CarVersion carVersion = LockInfo.CarVersion.valueOf(context.getSharedPreferences("app.conf", Context.MODE_PRIVATE)
                .getString("show_calibration_feature", LockInfo.CarVersion.TYPE_1.name()));

        // The stored value must be the exact name of a CarVersion constant, since valueOf throws
        // IllegalArgumentException for any other string. When the key is absent the default TYPE_1
        // is used, which selects the first title and description pair.
        switch (carVersion) {
            // TYPE_1 and TYPE_2 share one text pair; every later version uses title_calibration_2
            // and differs only in its description.
            case TYPE_1:
            case TYPE_2:
                titleText.setText(R.string.title_calibration);
                descriptionText.setText(R.string.desc_calibration_done);
                break;
            case TYPE_3:
                titleText.setText(R.string.title_calibration_2);
                descriptionText.setText(R.string.desc_calibration_done_2);
                break;
            case TYPE_4:
                titleText.setText(R.string.title_calibration_2);
                descriptionText.setText(R.string.desc_calibration_done_3);
                break;
            case TYPE_5:
                titleText.setText(R.string.title_calibration_2);
                descriptionText.setText(R.string.desc_calibration_done_4);
                break;
            case TYPE_6:
                titleText.setText(R.string.title_calibration_2);
                descriptionText.setText(R.string.desc_calibration_done_5);
                break;
            case TYPE_7:
                titleText.setText(R.string.title_calibration_2);
                descriptionText.setText(R.string.desc_calibration_done_7);
                break;
            // Any other version leaves both texts as the layout defines them.
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_calibration_prompt);
        // initViews comes before setupListeners because the listener is attached to the button
        // that initViews finds.
        initViews();
        setupListeners();
    }

}
