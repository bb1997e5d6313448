/*
 * Shows the live state of the selected device for calibration and vehicle locking: speed, warning
 * code, work mode and lock state, along with a lock checkbox and a calibrate button. onStart
 * registers the screen with EventBus and as a DeviceManager listener, reads the selected device
 * and redraws. onStop removes the listener, and onDestroy leaves EventBus. Device events update
 * single fields, undo the checkbox after lock errors, and report calibration results through the
 * warning code. Flags in the "app.conf" preferences and the device model decide which rows are
 * visible and which title is shown, and clicks are checked in a fixed order: back, then
 * connection, then standby, then lock or calibration.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.LockInfo;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar.WorkMode;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.BaseActivtiy;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;
import com.umeng.analytics.MobclickAgent;

import app.device.control.DeviceManager;
import app.device.control.DeviceManager.DeviceStateListener;
import app.dialog.CalibrationConfirmDialog;
import app.dialog.CalibrationPromptDialog;
import app.dialog.ErrorDialog;
import app.model.ObjectHolder;
import app.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 校准界面
 */
public class FragmentMainDeviceSettingCalibration extends BaseActivtiy implements DeviceStateListener, OnClickListener {

    public static final String TAG = "FragmentMainDeviceSettingCalibration";

    /**
     * Static manager taken from ActivityDeviceMain in onCreate and used from onStart on; it must
     * be set before this screen starts.
     */
    public DeviceManager mainController;

    public SelfBalancingCar device;

    public TextView titleView;

    public Button calibrateButton;

    public CheckBox lockCheckBox;

    public View backButton;

    /**
     * The open calibration confirmation, or null. It is cleared when a REQUEST_CALIBRATION result
     * arrives or when dismissDialogs runs.
     */
    public CalibrationConfirmDialog calibrationDialog;

    public CalibrationPromptDialog lockDialog;

    public View lockLayout;

    public static final int REQUEST_CALIBRATION = 1;

    public static final int CALIBRATION_SUCCESS_CODE = 9;

    /**
     * -1 means the speed is unknown. Any other value goes through the speed format string, and
     * every comma becomes a dot, so a locale that prints 12,5 still shows 12.5.
     */
    private String formatSpeed(float speed) {
        String text;
        if (speed == -1) {
            text = getString(R.string.value_unknown);
        } else {
            text = getString(R.string.value_device_speed, Float.valueOf(speed));
            text = text.replace(',', '.');
        }
        return text;
    }

    private String formatWarningCode(int warningCode) {
        String text;
        // -1 means the code is unknown; any other code is shown as its decimal text, and
        // showWarningCode reacts to "8" and "9".
        if (warningCode == -1) {
            text = getString(R.string.value_unknown);
        } else {
            text = warningCode + "";
        }
        return text;
    }

    @Override
    public void initData() {
        // initViews must run first, since these listeners go on views that initViews looks up.
        lockCheckBox.setOnClickListener(this);
        calibrateButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Runs on a refresh in state 3 and on every work mode event. The title is set first, then the
     * speed, work mode, state and lock rows.
     */
    private void applyVisibility() {
        applyModelCalibrationLabel();
        applySpeedVisibility();
        applyWorkModeVisibility();
        applyStateVisibility();
        applyLockWidgetVisibility();
    }

    /**
     * Used after a click the device cannot act on. The CheckBox has already changed its own
     * checked state before onClick runs, so flipping it again restores what it showed.
     */
    private void toggleCheckBox(int viewId) {
        final CheckBox checkBox = (CheckBox) findViewById(viewId);
        boolean newState = !checkBox.isChecked();
        checkBox.setChecked(newState);
    }

    private void applyModelCalibrationLabel() {
        SharedPreferences data = getSharedPreferences("app.conf", Context.MODE_PRIVATE);
        // A missing key falls back to TYPE_1. A stored name that is not a CarVersion constant
        // makes valueOf throw IllegalArgumentException.
        final LockInfo.CarVersion carVersion = LockInfo.CarVersion.valueOf(data.getString("show_calibration_feature", LockInfo.CarVersion.TYPE_1.name()));
        switch (carVersion) {
            case TYPE_1:
            case TYPE_2:
                this.titleView.setText(getString(R.string.label_device_calibration));
                break;
            case TYPE_3:
            case TYPE_4:
            case TYPE_5:
            case TYPE_6:
            case TYPE_7:
                this.titleView.setText(R.string.label_device_calibration_2);
                break;
        }
    }

    public final void applyLockWidgetVisibility() {
        SharedPreferences data = getSharedPreferences("app.conf", Context.MODE_PRIVATE);
        boolean lockVisible = data.getBoolean("show_lock_widget", true);
        lockLayout.setVisibility(lockVisible ? View.VISIBLE : View.GONE);
    }

    public final void applySpeedVisibility() {
        boolean speedVisible = false;
        // The speed row shows if either the device's model or the stored model_show_name is R3S,
        // R5S, R6S or R8T. Example: a device model of "H3T" with a stored name of "R5S" still
        // shows the row.
        if (this.device != null && (TextUtils.equals("R3S", this.device.getModelName()) || TextUtils.equals("R5S", this.device.getModelName())
                || TextUtils.equals("R6S", this.device.getModelName()) || TextUtils.equals("R8T", this.device.getModelName()))) {
            speedVisible = true;
        }
        if (!speedVisible) {
            SharedPreferences data = getSharedPreferences("app.conf", Context.MODE_PRIVATE);
            final String modelName = data.getString("model_show_name", "");
            if (TextUtils.equals("R3S", modelName) || TextUtils.equals("R5S", modelName)
                    || TextUtils.equals("R6S", modelName) || TextUtils.equals("R8T", modelName)) {
                speedVisible = true;
            }
        }

        findViewById(R.id.speed_layout).setVisibility(speedVisible ? View.VISIBLE : View.GONE);
    }

    public final void applyWorkModeVisibility() {
        SharedPreferences data = getSharedPreferences("app.conf", Context.MODE_PRIVATE);
        // The work mode row needs both show_work_mode and show_state, and each defaults to true. A
        // show_state of false hides the row even when show_work_mode is true.
        boolean workModeVisible = data.getBoolean("show_work_mode", true);
        boolean stateVisible = data.getBoolean("show_state", true);
        findViewById(R.id.layout_work_mode).setVisibility(workModeVisible && stateVisible ? View.VISIBLE : View.GONE);
    }

    public final void applyStateVisibility() {
        SharedPreferences data = getSharedPreferences("app.conf", Context.MODE_PRIVATE);
        boolean stateVisible = data.getBoolean("show_state", true);
        findViewById(R.id.layout_state).setVisibility(stateVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScanningChanged(boolean isConnected) {

    }

    @Override
    public void initViews() {
        lockLayout = findViewById(R.id.layout_vehicleLock);
        titleView = (TextView) findViewById(R.id.action_bar_title);
        lockCheckBox = (CheckBox) findViewById(R.id.checkbox_vehicle_lock);
        backButton = findViewById(R.id.action_bar_button_back);
        calibrateButton = (Button) findViewById(R.id.btn_calibration);
    }

    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar device) {
        // A null device is allowed; it shows the unknown labels and no state request is sent.
        this.device = device;
        refreshUi();
        if (this.device != null) {
            this.device.requestDeviceState();
        }
    }

    @Override
    public void onDeviceUpdated(SelfBalancingCar device, int event, Object extra) {

        // Events about any device other than the one shown are ignored.
        if (device != this.device) {
            return;
        }

        switch (event) {
            case 10000: {
                refreshUi();
                break;
            }
            case 10208: {
                // Each event brings its own type in extra: Float for 10208, Integer for 10201 and
                // 10001, WorkMode for 10202, and Boolean for 10203, 10225, 10227 and 10231.
                float speed = (Float) extra;
                setSpeedText(formatSpeed(speed));
                break;
            }
            case 10201: {
                int code = (Integer) extra;
                showWarningCode(formatWarningCode(code));
                break;
            }
            case 10202: {
                String text = getWorkModeText((WorkMode) extra);
                setWorkModeText(text);
                // A work mode change also applies the row visibility and the title again.
                applyVisibility();
                break;
            }
            case 10203:
            {
                Boolean state = (Boolean) extra;
                String text = getLockStateText(state);
                setStateText(text);
                break;
            }

            case 10001: {
                int error = (Integer) extra;

                // Both lock errors show a dialog and then flip the checkbox back, undoing the
                // toggle from the user's click. For 20208 the message depends on the stored
                // lock_condition, which defaults to TYPE_1.
                if (error == 20207) {
                    showErrorDialog(R.string.error_lock_set_fail);
                    toggleCheckBox(R.id.checkbox_vehicle_lock);
                } else if (error == 20208) {
                    LockInfo.DriveType lockCondition = LockInfo.DriveType.valueOf(getSharedPreferences("app.conf",
                            Context.MODE_PRIVATE).getString("lock_condition", LockInfo.DriveType.TYPE_1.name()));
                    switch (lockCondition) {
                        case TYPE_1:
                            showErrorDialog(R.string.error_lock_set_condition_fail);
                            break;
                        case TYPE_2:
                            showErrorDialog(R.string.error_lock_set_condition_fail_2);
                            break;
                    }
                    toggleCheckBox(R.id.checkbox_vehicle_lock);
                }
                break;
            }

            case 10225:
            {
                // true opens the lock prompt. false closes this screen, but only for
                // isClosedNeedUpdate devices.
                boolean notifyUser = (Boolean) extra;
                if(notifyUser) {
                    showLockDialog();
                }else if(SelfBalancingCar.isClosedNeedUpdate(device)) {
                    finish();
                }
                break;
            }
            case 10227:
                boolean locked = (Boolean) extra;
                // Example: a locked report from a device whose model prefix is "S" or "A" (a
                // substring of "S,A"), or that has no prefix, shows the wake-up error; prefix "R"
                // shows none. Any locked report also blanks the fields to unknown.
                if(locked && ("S,A".contains(device.getModelPrefix()) || TextUtils.isEmpty(device.getModelPrefix()))) {
                    showErrorDialog(R.string.error_wakeup_device_first);
                }
                if(locked){
                    showUnknownState();
                }
                break;

            case 10231:
                boolean handbrakeUnknown = (Boolean) extra;
                // Any open calibration or lock dialog is closed first, so only the wake-up error
                // stays on screen.
                if(handbrakeUnknown) {
                    dismissDialogs();
                    showErrorDialog(R.string.error_wakeup_device_first);
                }
                break;
        }
    }

    private void dismissDialogs() {
        if(calibrationDialog != null) {
            calibrationDialog.dismiss();
            calibrationDialog = null;
        }
        if(lockDialog != null) {
            lockDialog.dismiss();
            lockDialog = null;
        }
    }

    private void showLockDialog() {
        lockDialog = new CalibrationPromptDialog(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug(TAG, "onActivityResult(...)");
        switch (requestCode) {
            case REQUEST_CALIBRATION: {
                // The reference is cleared for any result code. Only RESULT_OK turns horizontal
                // alignment on.
                calibrationDialog = null;
                if (resultCode == Activity.RESULT_OK) {
                    device.setHorizontalAlignment(true);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_bar_button_back) {
            finish();
            return;
        }
        // state 3 means the device is connected
        boolean isConnected = device != null && device.getStateId() == 3;
        // Clicks on the lock checkbox have already toggled it, so every rejected lock click flips
        // it back before the error shows.
        if (!isConnected) {
            if (v.getId() == R.id.checkbox_vehicle_lock) {
                toggleCheckBox(v.getId());
            }
            showErrorDialog(R.string.error_connect_device_first);
            return;
        }
        if(device.isStandby()){
            if (v.getId() == R.id.checkbox_vehicle_lock) {
                toggleCheckBox(v.getId());
            }
            // In standby, a model prefix that is not part of "S,A" asks the user to connect. A
            // prefix of S or A, or no prefix, asks the user to wake the device.
            if(!TextUtils.isEmpty(device.getModelPrefix()) && !"S,A".contains(device.getModelPrefix())){
                showErrorDialog(R.string.error_connect_device_first);
            }else{
                showErrorDialog(R.string.error_wakeup_device_first);
            }
            return;
        }
        if (v.getId() == R.id.checkbox_vehicle_lock) {
            MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "car_switch_lock");
            // Asks for the opposite of the device's current lock state rather than using the
            // checkbox value.
            device.setLocked(!device.isLocked());
        } else if (v.getId() == R.id.btn_calibration) {
            MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "car_click_calibration");
            // Calibration is allowed when the device does not require a lock, or when it is
            // already locked; otherwise an error states the condition.
            if (!device.isLockRequiredForCalibration()) {
                showCalibrationDialog();
            } else if (device.isLocked()) {
                showCalibrationDialog();
            } else {
                showErrorDialog(R.string.error_calibration_condition_fail);
            }
        }
    }

    private void showCalibrationDialog() {
        calibrationDialog = new CalibrationConfirmDialog(this);
    }

    private void setSpeedText(String text) {
        View zoneSpeed = findViewById(R.id.speed_layout);
        // Text is written only while the speed row is visible, so a hidden row keeps its old text.
        final boolean hasSpeed = zoneSpeed.getVisibility() == View.VISIBLE;
        if (hasSpeed) {
            setTextById(R.id.value_device_current_speed, text);
        }
    }

    private void setWorkModeText(String text) {
        setTextById(R.id.value_work_mode, text);
    }

    private void setStateText(String text) {
        setTextById(R.id.value_state, text);
    }

    private void showErrorDialog(int strId) {
        new ErrorDialog(this, getString(strId));
    }

    private void showWarningCode(String code) {
        setTextById(R.id.value_warning_code, code);
        // "9" means calibration succeeded and "8" means it failed. Any other text, including the
        // unknown label, shows no dialog. On isClosedNeedUpdate devices the dialog carries code 9,
        // the same code the ErrorEvent handler below answers with setHorizontalAlignment(false).
        if (!TextUtils.isEmpty(code) && "9".equals(code.trim())) {
            if (SelfBalancingCar.isClosedNeedUpdate(device)) {
                ErrorDialog.showErrorWithCode(this, R.string.calibration_success, 9);
            } else {

                ErrorDialog.showError(this, R.string.calibration_success_and_restart);
            }
        } else if (!TextUtils.isEmpty(code) && "8".equals(code.trim())) {
            ErrorDialog.showError(this, R.string.tips_calibration_failure_restart);
        }
    }

    private void refreshUi() {
        // Live values are shown only in state 3; a null device or any other state shows the
        // unknown labels.
        if (device == null) {
            showUnknownState();
        } else if (device.getStateId() == 3) {
            applyVisibility();
            updateDisplay();
        } else {
            showUnknownState();
        }
    }

    /**
     * All four values are read from the device in one pass. The checkbox is synced only while the
     * lock row is not GONE.
     */
    private void updateDisplay() {
        float speed = device.getSpeed();
        String text = formatSpeed(speed);
        setSpeedText(text);

        int code = device.getWarningCode();
        text = formatWarningCode(code);
        showWarningCode(text);

        WorkMode workMode = device.getWorkMode();
        text = getWorkModeText(workMode);
        setWorkModeText(text);

        Boolean isLock = device.isLocked();
        text = getLockStateText(isLock);
        setStateText(text);

        if(lockLayout.getVisibility() != View.GONE) {
            lockCheckBox.setChecked(device.isLocked());
        }
    }

    /**
     * A null mode shows unknown, and POWER_ASSISTED reads as parking on A6 series devices. Any
     * other constant returns null text.
     */
    private String getWorkModeText(WorkMode mode) {
        String workModeText;

        if (mode == null) {
            workModeText = getString(R.string.value_unknown);
        } else {
            switch (mode) {
                case IDLE:
                    workModeText = getString(R.string.work_mode_idle);
                    break;
                case RIDE:
                    workModeText = getString(R.string.work_mode_ride);
                    break;
                case REMOTE_CONTROL:
                    workModeText = getString(R.string.work_mode_remote_control);
                    break;
                case POWER_ASSISTED:
                    workModeText = getString(SelfBalancingCar.isA6Series(device) ? R.string.work_mode_parking : R.string.work_mode_power_assisted);
                    break;
                default:
                    workModeText = null;
            }
        }
        return workModeText;
    }

    private String getLockStateText(Boolean isLock) {
        String workModeText;

        if (isLock == null) {
            workModeText = getString(R.string.value_unknown);
        } else {
            workModeText = getString(isLock ? R.string.state_locked : R.string.state_unlocked);
        }
        return workModeText;
    }

    private void showUnknownState() {
        // This always sets the second calibration title, whatever car version is stored. The
        // unknown label passed to showWarningCode opens no dialog.
        this.titleView.setText(R.string.label_device_calibration_2);
        final String unknown = getString(R.string.value_unknown);
        setSpeedText(unknown);
        showWarningCode(unknown);
        setWorkModeText(unknown);
        setStateText(unknown);
    }

    private void setTextById(final int viewId, String text) {
        TextView valueView = (TextView) findViewById(viewId);
        valueView.setText(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_device_calibration);
        mainController = ActivityDeviceMain.deviceManager;

        initViews();
        initData();

    }

    @Override
    public void loadIntentData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Closes the current ErrorDialog so that none is left open after the screen goes.
        ErrorDialog.dismissCurrent();
    }

    @Subscribe
    public void onEventMainThread(ObjectHolder event) {
        // Only an ObjectHolder of type -1 acts, turning horizontal alignment on for the shown
        // device, which must not be null here.
        if (event.getType() == -1) {
            // calibration
            device.setHorizontalAlignment(true);
        }
    }

    @Subscribe
    public void onEventMainThread(ErrorDialog.ErrorEvent errorEvent) {

        // Only code 9 on an isClosedNeedUpdate device turns alignment off; other codes and other
        // devices are ignored.
        if (errorEvent.getErrorCode() == 9 && SelfBalancingCar.isClosedNeedUpdate(device)) {
            device.setHorizontalAlignment(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration happens on each start, guarded by isRegistered, so a restart after onStop
        // does not register twice; only onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mainController.registerListener(this);

        // The device is read again on every start, so a selection changed while the screen was
        // stopped is shown.
        device = mainController.getSelectedDevice();
        refreshUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        mainController.unregisterListener(this);
    }
}
