/*
 * Shows the selected car's model, firmware version, warning and error codes, work mode and lock
 * state, with an unknown placeholder for any missing value. onStart registers with the shared
 * DeviceManager, repaints through refreshInfo and asks the car for its basic information page.
 * onSelectedDeviceChanged and event 10000 repaint the same way, while other events each update one
 * field. Visibility of the state and work mode rows comes from the app.conf preferences plus a
 * model check, and is reapplied on a full refresh in state 3 or on a model change. Shutdown events
 * drive a single error dialog tracked by dialogMessageId.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.device.control.DeviceManager;
import app.dialog.ErrorDialog;

import app.util.Logger;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.BaseActivtiy;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;

public class FragmentMainDeviceBaseInfo extends BaseActivtiy implements DeviceManager.DeviceStateListener {
    public static final String TAG = "FragmentMainDeviceBaseInfo";
    public View backButton;
    public TextView titleView;
    public DeviceManager deviceManager;
    public SelfBalancingCar car;
    /**
     * Id of the tracked error dialog message, where -1 means none. A wake event resets it to -1 so
     * the next shutdown shows the dialog again.
     */
    public int dialogMessageId = -1;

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

    /**
     * Row visibilities are applied only in state 3; showUnknown leaves the rows as they were last
     * set.
     */
    private void refreshInfo() {
        if(car == null || car.getStateId() != 3) {
            showUnknown();
        }else {
            applyVisibilities();
            showInfo();
        }
    }

    private void applyVisibilities() {
        applyStateVisibility();
        applyWorkModeVisibility();
    }

    private void showUnknown() {
        setModel(getString(R.string.value_unknown));
        setFirmwareVersion(getString(R.string.value_unknown));
        setWarningCode(getString(R.string.value_unknown));
        setErrorCode(getString(R.string.value_unknown));
        setWorkMode(getString(R.string.value_unknown));
        setState(getString(R.string.value_unknown));
    }

    private void showInfo() {
        Logger.logDebug(TAG, " : setReduceSecurityLevel = " + car.getModelName());
        setModel(orUnknown(car.getDisplayModelName()));
        setFirmwareVersion(formatFirmwareVersion(car.getVersionName()));
        setWarningCode(formatWarningCode(car.getWarningCode()));
        setErrorCode(formatErrorCode(car.getErrorCode()));
        setWorkMode(formatWorkMode(car.getWorkMode()));
        setState(formatLockState(car.isLocked()));
    }

    /**
     * -1 marks an unknown code; any other value prints in decimal, so 42 shows as 42.
     * formatWarningCode follows the same rule.
     */
    private String formatErrorCode(int errorCode) {
        if (errorCode == -1) {
            return getString(R.string.value_unknown);
        }
        return ""+errorCode;
    }

    public final String formatWarningCode(int warningCode) {
        if (warningCode == -1) {
            return getString(R.string.value_unknown);
        }
        return "" + warningCode;
    }

    /**
     * A null or empty version gives the placeholder; otherwise the version fills the
     * value_device_version format.
     */
    public final String formatFirmwareVersion(String firmwareVersion) {
        if (firmwareVersion == null || firmwareVersion.length() == 0) {
            return getString(R.string.value_unknown);
        }

        return getString(R.string.value_device_version, firmwareVersion);
    }

    /**
     * Takes a boxed Boolean so that a null, including one sent with event 10203, maps to the
     * placeholder rather than failing on unboxing.
     */
    public final String formatLockState(Boolean lockState) {
        if (lockState == null) {
            return getString(R.string.value_unknown);
        }
        return getString(lockState ? R.string.state_locked : R.string.state_unlocked);
    }

    public final String formatWorkMode(SelfBalancingCar.WorkMode workModeType) {
        if (workModeType == null) {
            return getString(R.string.value_unknown);
        }
        // POWER_ASSISTED shows the parking label when SelfBalancingCar.isA6Series holds for the
        // current car. A constant not listed here falls through to return null.
        switch (workModeType) {
            case IDLE:
                return getString(R.string.work_mode_idle);
            case RIDE:
                return getString(R.string.work_mode_ride);
            case POWER_ASSISTED:
                return getString(SelfBalancingCar.isA6Series(car)? R.string.work_mode_parking : R.string.work_mode_power_assisted);
            case REMOTE_CONTROL:
                return getString(R.string.work_mode_remote_control);
        }
        return null;
    }

    private String orUnknown(String value) {
        if(value == null || value.length() == 0) {
            return getString(R.string.value_unknown);
        }
        return value;
    }

    /**
     * show_work_mode defaults to true when unset. The model check runs after it and overrides it,
     * so SR3, SR5 and SR6 hide the row whatever the preference says. GONE also removes the row's
     * space.
     */
    private void applyWorkModeVisibility() {
        SharedPreferences preferences = getSharedPreferences("app.conf", Context.MODE_PRIVATE) ;
        boolean visible = preferences.getBoolean("show_work_mode", true);
        View v = findViewById(R.id.layout_work_mode);
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
        if(car != null && (TextUtils.equals("SR3", car.getModelName()) || TextUtils.equals("SR5", car.getModelName())|| TextUtils.equals("SR6", car.getModelName()))) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * show_state defaults to true when unset, and no model check overrides it.
     */
    private void applyStateVisibility() {
        SharedPreferences preferences = getSharedPreferences("app.conf", Context.MODE_PRIVATE) ;
        boolean visible = preferences.getBoolean("show_state", true);
        View v = findViewById(R.id.layout_state);
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setModel(String model) {
        setText(R.id.value_model, model);
    }

    private void setFirmwareVersion(String firmwareVersion) {
        setText(R.id.value_firmware_version, firmwareVersion);
    }

    public final void setWarningCode(String warningCode) {
        setText(R.id.value_warning_code, warningCode);
    }

    private void setErrorCode(String errorCode) {
        setText(R.id.value_error_code, errorCode);
    }

    private void setState(String state) {
        setText(R.id.value_state, state);
    }

    public final void setWorkMode(String workMode) {
        setText(R.id.value_work_mode, workMode);
    }

    private void setText(int id, String value) {
        TextView tv = (TextView) findViewById(id);
        tv.setText(value);
    }

    @Override
    public void initData() {
        BackClickListener listener = new BackClickListener();
        backButton.setOnClickListener(listener);
    }

    @Override
    public void initViews() {
        backButton = findViewById(R.id.action_bar_button_back);
        titleView = (TextView) findViewById(R.id.action_bar_title);
    }

    @Override
    public void loadIntentData() {
        Intent intent = getIntent();
        if(intent == null) {
            return;
        }
        String titleName = intent.getStringExtra("titleName");
        titleView.setText(titleName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_device_basic_information);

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
        refreshInfo();
        if(car != null) {
            car.showBasicInformationPage();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        deviceManager.unregisterListener(this);
    }

    @Override
    public void onScanningChanged(boolean available) {

    }

    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar car) {
        // Any new selection, including null, repaints at once; a null car shows the placeholder in
        // every field.
        this.car = car;
        refreshInfo();
        if(car != null) {
            car.showBasicInformationPage();
        }
    }

    @Override
    public void onDeviceUpdated(SelfBalancingCar car, int eventId, Object eventValue) {
        if(car != this.car) {
            return;
        }
        switch (eventId) {
            case 10000:
                refreshInfo();
                break;
            case 10223:
                // A model change can change the SR3, SR5 and SR6 check, so row visibility is
                // recomputed after the text is set.
                setModel(orUnknown((String)eventValue));
                applyVisibilities();
                break;
            case 10224:
                setFirmwareVersion(formatFirmwareVersion((String) eventValue));
                break;
            case 10201:
                // eventValue must be an Integer for 10201 and 10200; it is unboxed into an int
                // parameter, so a null throws.
                setWarningCode(formatWarningCode((Integer)eventValue));
                break;
            case 10200:
                setErrorCode(formatErrorCode((Integer) eventValue));
                break;
            case 10227:
                boolean isShutdown = (boolean) eventValue;
                // As on the attitude screen, a prefix found in S,A, such as S or A, or an empty
                // prefix triggers the dialog.
                if(isShutdown && ("S,A".contains(car.getModelPrefix()) || TextUtils.isEmpty(car.getModelPrefix()))) {
                    showErrorDialog(R.string.error_wakeup_device_first);
                }
                if (isShutdown) {
                    showUnknown();
                }else {
                    dismissErrorDialog();
                    dialogMessageId = -1;
                }
                break;
            case 10203:
                setState(formatLockState((Boolean) eventValue));
                break;
            case 10202:
                setWorkMode(formatWorkMode((SelfBalancingCar.WorkMode) eventValue));
                break;
        }
    }

    /**
     * Skips a repeat of the tracked id; otherwise it closes any open dialog before creating the
     * new one, so at most one is held in errorDialog.
     */
    private void showErrorDialog(int messageId) {
        if(dialogMessageId == messageId) {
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
}
