/*
 * Shows the selected self-balancing car's voltage, current and power on one screen and keeps them
 * current while the screen is visible. onCreate takes the shared DeviceManager from
 * ActivityDeviceMain and wires the views. onStart registers this screen as a listener, reads the
 * selected device and fills the fields. onDeviceUpdated then rewrites one value per event, and
 * onStop unregisters. A car that reports itself unbound blanks the values and may show a wake-up
 * tip dialog, which is dismissed once binding returns.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.BaseActivtiy;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;
import app.device.control.DeviceManager;
import app.dialog.ErrorDialog;

public class FragmentMainDeviceVoltage extends BaseActivtiy
        implements DeviceManager.DeviceStateListener {

    public static final String TAG = "FragmentMainDeviceVoltage";

    public SelfBalancingCar device;
    public View backButton;
    public TextView titleView;

    public DeviceManager presenter;
    public ErrorDialog tipDialog;
    /**
     * Resource id of the tip last shown, or -1 when none is. showTip compares against it so a
     * repeated event does not reopen the same dialog.
     */
    public int lastTipResId = -1;

    @Override
    public void onScanningChanged(boolean isLoading) {
    }

    @Override
    public void initData() {
        BackClickListener listener = new BackClickListener();
        backButton.setOnClickListener(listener);
    }

    /**
     * Used whenever the device is missing, not in state 3, or unbound, so stale numbers never
     * remain on screen.
     */
    private void showUnknownValues() {
        setVoltageText(getString(R.string.value_unknown));
        setCurrentText(getString(R.string.value_unknown));
        setPowerText(getString(R.string.value_unknown));
    }

    private String formatPower(float power) {
        // The cap applies only to model name "R5" and only when the power cap is not disabled for
        // this app. For example, 300 is shown as 250.
        if(device != null && !ApplicationMain.isPowerCapDisabled(this)) {
            String deviceType = device.getModelName();
            if(!TextUtils.isEmpty(device.getModelName())) {
                if(TextUtils.equals("R5", deviceType)) {
                    // R5 models show at most 250
                    power = Math.min(250f, power);
                }
            }
        }
        // The -1 check runs after the cap, and Math.min(250, -1) stays -1, so "unknown" still
        // works for capped models. The comma replacement turns a locale-formatted "12,5" into
        // "12.5".
        return power == -1.0f
                ? getString(R.string.value_unknown)
                : getString(R.string.value_device_power, power).replace(',', '.');
    }

    private String formatVoltage(float voltage) {
        // The displayed voltage is the reported value plus 0.2, so a reading of 36.5 is formatted
        // as 36.7. The -1 sentinel is tested before the offset is added.
        return voltage == -1.0f
                ? getString(R.string.value_unknown)
                : getString(R.string.value_device_voltage, voltage + 0.2f).replace(',', '.');
    }

    private String formatCurrent(float current) {
        return current == -1.0f
                ? getString(R.string.value_unknown)
                : getString(R.string.value_device_current, current).replace(',', '.');
    }

    private void setCurrentText(String currentValue) {
        setTextById(R.id.value_device_current, currentValue);
    }

    private void setPowerText(String powerValue) {
        setTextById(R.id.value_device_power, powerValue);
    }

    private void setVoltageText(String voltageValue) {
        setTextById(R.id.value_device_voltage, voltageValue);
    }

    private void setTextById(int resId, String text) {
        ((TextView) findViewById(resId)).setText(text);
    }

    private void showTip(int resId) {
        // A different tip first closes the previous dialog, so at most one tip dialog is held at a
        // time.
        if (lastTipResId != resId) {
            lastTipResId = resId;
            dismissTip();

            tipDialog = new ErrorDialog(this, getString(resId));
        }
    }

    private void dismissTip() {
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    private void refreshValues() {
        // Live values are shown only when the device's state id equals 3. Any other state, or no
        // device, shows "unknown".
        if (device != null && device.getStateId() == 3) {
            showValues();
        } else {
            showUnknownValues();
        }
    }

    private void showValues() {
        setVoltageText(formatVoltage(device.getDrivingVoltage()));
        setCurrentText(formatCurrent(device.getCurrentOfSystem()));
        setPowerText(formatPower(device.getPower()));
    }

    @Override
    public void initViews() {
        backButton = findViewById(R.id.action_bar_button_back);
        titleView = (TextView) findViewById(R.id.action_bar_title);
    }

    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar device) {
        SelfBalancingCar previous = this.device;
        // Switching to a different car sends the old one back to its home page and the new one to
        // its voltage page. Passing the same car again only refreshes the fields.
        if (previous != null && previous != device) {
            previous.showHomePage();
        }
        this.device = device;
        refreshValues();
        if (device != null && previous != device) {
            device.showVoltageInformationPage();
        }
    }

    @Override
    public void onDeviceUpdated(SelfBalancingCar device, int event, Object param) {
        // Events from any car other than the one currently shown are ignored.
        if (this.device != device) {
            return;
        }

        switch (event) {
            // The voltage, power and current events carry a Float in param. Event 10000 re-reads
            // all three values from the device.
            case 10214:
                setVoltageText(formatVoltage((Float) param));
                break;

            case 10218:
                setPowerText(formatPower((Float) param));
                break;

            case 10215:
                setCurrentText(formatCurrent((Float) param));
                break;

            case 10000:
                refreshValues();
                break;

            case 10227:
                boolean notBind = (Boolean) param;
                // The tip appears only when the model prefix is empty or is found inside "S,A",
                // for example "S" or "A". Other unbound models only get blanked values.
                if (notBind && ("S,A".contains(device.getModelPrefix())
                        || TextUtils.isEmpty(device.getModelPrefix()))) {
                    showTip(R.string.error_wakeup_device_first);
                }
                if (notBind) {
                    showUnknownValues();
                } else {
                    dismissTip();
                    // Clearing the remembered id lets the same tip be shown again if the car later
                    // becomes unbound.
                    lastTipResId = -1;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_device_voltage);

        // The presenter must be set here, because onStart and onStop call it without a null check.
        presenter = ActivityDeviceMain.deviceManager;
        initViews();
        // initData relies on backButton, which initViews assigns, so the order of these two calls
        // matters.
        initData();

        loadIntentData();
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
    public void onStart() {
        super.onStart();

        // Register before reading the current device so later changes reach onSelectedDeviceChanged.
        // Monitoring started here is stopped in onStop.
        presenter.registerListener(this);
        device = presenter.getSelectedDevice();
        refreshValues();
        if (device != null) {
            device.showVoltageInformationPage();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        presenter.unregisterListener(this);
        // Mirrors onStart by returning the device to its home page when the screen is no longer
        // visible.
        if (device != null) {
            device.showHomePage();
        }
    }

    public class BackClickListener implements View.OnClickListener {
        public BackClickListener() {
        }

        @Override
        public void onClick(View v) {
            int resId = v.getId();
            // The listener checks the view id, so it only finishes the screen when attached to the
            // back button.
            if (resId == R.id.action_bar_button_back) {
                finish();
            }
        }
    }
}
