/*
 * Shows the selected car's pitch and roll angles and their rates, refreshing each on matching
 * device events. It shows an unknown placeholder when there is no car, when the car is not in
 * state 3, or when the car reports shutdown. onCreate wires the views and takes the title from the
 * launching intent. onStart registers with the shared DeviceManager, paints all four values and
 * asks the car for its gesture page, and onStop unregisters and sends the car home. A shutdown
 * event may open an error dialog, which dialogMessageId keeps to one until a wake event clears it.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.device.control.DeviceManager;
import app.dialog.ErrorDialog;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.BaseActivtiy;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;

public class FragmentMainDeviceAttitude extends BaseActivtiy implements DeviceManager.DeviceStateListener {
    public static final String TAG = "FragmentMainDeviceAttitude";
    public View backButton;
    public TextView titleView;
    public DeviceManager deviceManager;
    public SelfBalancingCar car;

    /**
     * Message id of the error dialog last opened; 0 means none. showErrorDialog skips a repeat of
     * the same id.
     */
    public int dialogMessageId;

    public ErrorDialog errorDialog;

    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            final int viewId = view.getId();

            if (viewId == R.id.action_bar_button_back) {
                finish();
            }
        }

    }

    private void refreshValues() {
        // A null car or any state id other than 3 shows the placeholder in all four fields.
        if (car == null || car.getStateId() != 3) {
            showUnknownValues();
        } else {
            showValues();
        }
    }

    private void showValues() {
        setPitchAngle(formatAngle(car.getPitchAngle()));
        setRollAngle(formatAngle(car.getRollAngle()));
        setPitchAngleRate(formatAngleRate(car.getSpeedOfPitchAngle()));
        setRollAngleRate(formatAngleRate(car.getSpeedOfRollAngle()));
    }

    private void showUnknownValues() {
        setPitchAngle(getString(R.string.value_unknown));
        setRollAngle(getString(R.string.value_unknown));
        setPitchAngleRate(getString(R.string.value_unknown));
        setRollAngleRate(getString(R.string.value_unknown));
    }

    /**
     * -100000 marks an unknown reading. The replace turns a comma decimal separator, as some
     * locales format numbers, into a dot, so 12,5 becomes 12.5.
     */
    public final String formatAngle(float value) {
        if (value == -100000) {
            return getString(R.string.value_unknown);
        }
        return getString(R.string.value_uwb_angle, value).replace(',', '.');
    }

    /**
     * Uses the same -100000 sentinel and comma-to-dot replacement as formatAngle, for an integer
     * rate.
     */
    public final String formatAngleRate(int value) {
        if (value == -100000) {
            return getString(R.string.value_unknown);
        }
        return getString(R.string.value_uwb_angle_rate, value).replace(',', '.');
    }

    private void setPitchAngle(String text) {
        setText(R.id.value_pitch_angle, text);
    }

    private void setPitchAngleRate(String text) {
        setText(R.id.value_pitch_angle_rate, text);
    }

    private void setRollAngle(String text) {
        setText(R.id.value_roll_angle, text);
    }

    private void setRollAngleRate(String text) {
        setText(R.id.value_roll_angle_rate, text);
    }

    private void setText(int id, String text) {
        TextView tv = (TextView) findViewById(id);
        tv.setText(text);
    }

    @Override
    public void initData() {
        BackClickListener listener = new BackClickListener();
        backButton.setOnClickListener(listener);
    }

    /**
     * Returns early while the same message is tracked, so repeated shutdown events open one
     * dialog. A different id first dismisses the old dialog.
     */
    public final void showErrorDialog(int messageId) {
        if (dialogMessageId == messageId) {
            return;
        }
        dialogMessageId = messageId;

        dismissErrorDialog();

        errorDialog = new ErrorDialog(this, getString(messageId));

    }

    private void dismissErrorDialog() {
        if(errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    @Override
    public void initViews() {
        backButton = findViewById(R.id.action_bar_button_back);
        titleView = (TextView) findViewById(R.id.action_bar_title);
    }

    @Override
    public void loadIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String titleName = intent.getStringExtra("titleName");
        titleView.setText(titleName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_device_attitude);

        deviceManager = ActivityDeviceMain.deviceManager;

        initViews();
        initData();
        loadIntentData();
    }

    @Override
    public void onStart() {
        super.onStart();
        deviceManager.registerListener(this);
        car = deviceManager.getSelectedDevice();
        refreshValues();
        // The gesture page is requested here only in state 3, while onSelectedDeviceChanged
        // requests it for any non-null car.
        if(car != null && car.getStateId() == 3) {
            car.showGestureInformationPage();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        deviceManager.unregisterListener(this);
        if(car != null) {
            car.showHomePage();
        }
    }

    @Override
    public void onScanningChanged(boolean available) {

    }

    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar car) {
        // The outgoing car is sent home only when it differs from the new selection.
        if(this.car != null && this.car != car) {
            this.car.showHomePage();
        }
        this.car = car;
        refreshValues();
        if(this.car != null) {
            this.car.showGestureInformationPage();
        }
    }

    @Override
    public void onDeviceUpdated(SelfBalancingCar car, int eventId, Object eventValue) {
        if (car != this.car) {
            return;
        }
        switch (eventId) {
            case 10000:
                refreshValues();
                break;
            // eventValue must be a Float for 10219 and 10220 and an Integer for 10221 and 10222;
            // the casts unbox it, and a null throws.
            case 10219:
                setPitchAngle(formatAngle((float) eventValue));
                break;
            case 10220:
                setRollAngle(formatAngle((float) eventValue));
                break;
            case 10221:
                setPitchAngleRate(formatAngleRate((int) eventValue));
                break;
            case 10222:
                setRollAngleRate(formatAngleRate((int) eventValue));
                break;
            case 10227:
                boolean isShutdown = (boolean) eventValue;
                if(isShutdown) {
                    // The dialog is shown for an empty prefix or one found in the text S,A, such
                    // as S or A; a prefix like SA is not found.
                    if(TextUtils.isEmpty(car.getModelPrefix()) || "S,A".contains(car.getModelPrefix())) {
                        showErrorDialog(R.string.error_wakeup_device_first);
                    }
                }
                if (isShutdown) {
                    showUnknownValues();
                }else {
                    // On wake the dialog closes and dialogMessageId returns to 0, so the next
                    // shutdown can show it again.
                    dismissErrorDialog();
                    dialogMessageId = 0;
                }
                break;
        }
    }
}
