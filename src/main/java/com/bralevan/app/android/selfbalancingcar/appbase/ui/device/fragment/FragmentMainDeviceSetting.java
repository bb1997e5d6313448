/*
 * Settings screen for the vehicle currently selected in the shared DeviceManager. onCreate takes
 * the manager from ActivityDeviceMain, registers for device callbacks and EventBus events, picks
 * the selected car, then runs initViews and refreshAll, which read the car's model settings into
 * the speed and gear ranges and row visibility. Row taps in onClick pass a connection and standby
 * check, then either call car setters directly or open dialogs whose answers return as EventBus
 * events to the @Subscribe handlers. The car reports back through onDeviceUpdated, which updates
 * cached speed and gear values, checkboxes and toasts. Turning electric mode on without stored
 * authorization goes through the nested BirthdayDialog form, whose dismissal posts a
 * LawStatementEvent back to this screen.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.LockInfo;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractAppCompatActivity;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.BaseDialogFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityAtmosphereLampSetting;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.discover.ActivityDiscoverDetail;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.SwitchButton;
import com.bralevan.app.android.selfbalancingcar.appbase.util.pickerview.PickerDialog;
import com.umeng.analytics.MobclickAgent;

import app.model.FlagState;
import app.model.ItemHolder;
import app.model.LabelHolder;
import app.model.StringPair;
import app.model.TagHolder;

import dialog.BluePasswordDialog;
import app.dialog.CalibrationConfirmDialog;
import app.dialog.CalibrationPromptDialog;
import app.dialog.ErrorDialog;
import app.dialog.FirmwarePasswordDialog;
import app.dialog.OkCancelDialog;
import app.dialog.RenameDialog;
import app.dialog.SpeedLimitDialog;

import app.device.control.DeviceManager;
import app.http.OkHttpClientWrapper;
import app.helmet.video.DeviceIdHelper;
import app.picker.TimeChangeListener;
import timeformat.TimeFormat;
import app.util.AppEnvironment;
import app.util.Logger;
import app.util.Md5Utils;
import app.util.StreamUtils;
import app.util.TimeUtils;
import app.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import scheduler.android.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives DeviceStateListener callbacks from onCreate until onDestroy unregisters it, and acts as
 * the single click listener for every settings row bound in initViews.
 */
public class FragmentMainDeviceSetting extends AbstractAppCompatActivity implements DeviceManager.DeviceStateListener, View.OnClickListener {
    public static final String TAG = "FragmentMainDeviceSetting";

    /**
     * Request code that onActivityResult matches, together with RESULT_OK, before marking the
     * car's horizontal alignment as set.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Backing store "app.conf"; updateCalibrationLabel and updateLightVisibility read feature
     * flags from it, so it must be loaded before refreshAll runs.
     */
    public SharedPreferences preferences;

    /**
     * Taken from ActivityDeviceMain's static field; when that is null, no listener is registered
     * and car stays null, so most rows end up hidden by the refresh methods.
     */
    public DeviceManager deviceManager;
    public TextView actionBarTitle;
    /**
     * The device every handler works on. It is replaced in onSelectedDeviceChanged, and many
     * handlers call it without a null check, so they rely on a device having been selected.
     */
    public SelfBalancingCar car;
    /**
     * Only dismissed or cleared here; onSelectedDeviceChanged, some device events and a RESULT_OK
     * result close it.
     */
    public CalibrationConfirmDialog confirmDialog;
    /**
     * The one error dialog this screen tracks, created by showErrorDialogIfChanged; dialogs from
     * showErrorDialog are not stored here and cannot be dismissed through it.
     */
    public Dialog errorDialog;
    public CheckBox electricSwitch;

    /**
     * Last known user maximum speed. It is seeded in onCreate, replaced by event 10210 and 10223
     * payloads, and capped in updateSpeedLimitVisibility for R5+ and R8+ in speed-limited regions.
     */
    public float speedCurrent;
    public float gearCurrent;
    /**
     * Bounds for the speed dialog, filled from the balance config by updateSpeedLimitVisibility;
     * they stay 0 until that runs with an enabled config.
     */
    public float speedMin;
    public float speedMax;
    /**
     * Bounds for the power gear dialog, filled from the motor config by updatePowerAidVisibility;
     * they stay 0 until that runs with an enabled config.
     */
    public float gearMin;
    public float gearMax;
    // dialog mode passed to the speed / power gear dialogs (1 or 2)
    public int limitMode;
    /**
     * String resource id of the error currently shown through errorDialog; 0 means none, which
     * lets the same error be shown again.
     */
    public int lastErrorCode;

    /**
     * Bluetooth name last requested through a StringPair event; event 10102 shows success only
     * when the device reports this same name.
     */
    public String bluetoothName;
    /**
     * Latch against repeated electric mode taps. onClick clears it before acting; event 10232,
     * result 20216 and a declined law statement set it again. While it is false, taps only show a
     * loading toast.
     */
    public boolean electricSwitchReady = true;
    /**
     * Loaded from the "app.electric.mode" preferences, false when absent; once true, switching
     * electric mode on skips the application form.
     */
    public boolean electricModeAuthorized;
    public LinearLayout calibrationContainer;

    /**
     * Taps counted on the action bar button for H3S and H3T models; reset to 0 on the fifth tap or
     * by the handler message two seconds after the first tap.
     */
    public int clickCount = 0;

    /**
     * Message 1 ends the tap window. Example: taps at 0, 0.4, 0.8, 1.2 and 1.6 seconds reach 5 and
     * open the page; three taps followed by a pause are reset to 0 at the 2 second mark.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                clickCount = 0;
            }
        }
    };

    /**
     * Creates a new untracked error dialog on each call, so the dialog is closed only by the user
     * and not by dismissErrorDialog.
     */
    private void showErrorDialog(int stringId) {
        new ErrorDialog(this, getString(stringId));
    }

    /**
     * Shows each distinct error once. Repeated reports with the same id do nothing, and a
     * different id replaces the tracked dialog. Example: two 10227 events with true produce one
     * wake-up dialog.
     */
    private void showErrorDialogIfChanged(int stringId) {
        if (lastErrorCode != stringId) {
            lastErrorCode = stringId;
            dismissErrorDialog();
            errorDialog = new ErrorDialog(this, getString(stringId));
        }
    }

    /**
     * Does nothing when no dialog is tracked. lastErrorCode is left unchanged, so callers that
     * want the same error to be able to reappear also reset that code.
     */
    private void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * Binds every row and sets each row's first visibility. It reads car, so onCreate must set car
     * before calling it.
     */
    public void initViews() {
        TextView titleTV = (TextView) findViewById(R.id.action_bar_title);
        titleTV.setText(getString(R.string.label_device_setting));
        View backBtn = findViewById(R.id.action_bar_button_back);
        View carCalibrationItem = findViewById(R.id.layout_calibration);
        View carNameItem = findViewById(R.id.layout_blue_name);
        View carPasswordItem = findViewById(R.id.layout_blue_password);
        View carUpdateItem = findViewById(R.id.layout_firmware_update);
        View powerSwitchItem = findViewById(R.id.layout_power_aid_switch);
        View mainboardItem = findViewById(R.id.layout_main_board_update);
        View highBackItem = findViewById(R.id.layout_back);
        SwitchButton highBackSwitch = findViewById(R.id.switchButton);
        SwitchButton flex = findViewById(R.id.switchButton2);
        mainboardItem.setVisibility(View.GONE);
        // The version is the text after the last "-" in the device name. Example: "ABC-1.3" gives
        // 1.3, which shows the back row. A name whose last part is not a number throws
        // NumberFormatException, and the row stays hidden. With no car or no name, an empty
        // string is parsed, so the row also stays hidden.
        String[] split = (car != null && car.getDeviceName() != null ? car.getDeviceName() : "").split("-");
        try {
            double bleVersion = Double.parseDouble(split[split.length - 1]);
            if (bleVersion >= 1.2) {
                highBackItem.setVisibility(View.VISIBLE);
                // car cannot be null here: a null car yields an empty string, which throws before
                // this branch. A parsed version of exactly 1.2 shows the row and 1.1 hides it.
                highBackSwitch.setChecked(car.isHBackOn());
            } else {
                highBackItem.setVisibility(View.GONE);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            highBackItem.setVisibility(View.GONE);
        }
        View mRestoreFactorySettingsBtn = findViewById(R.id.layout_restore_factory_settings);

        // Devices whose name starts with this prefix have no password row. The click listener is
        // still attached below, but a row with visibility GONE receives no taps.
        if (car != null && car.getDeviceName() != null && car.getDeviceName().startsWith("Bralevan-T404-AP")) {
            // 隐藏蓝牙密码组件
            carPasswordItem.setVisibility(View.GONE);
        }
        mRestoreFactorySettingsBtn.setOnClickListener(this);
        powerSwitchItem.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        mainboardItem.setOnClickListener(this);
        carCalibrationItem.setOnClickListener(this);
        carNameItem.setOnClickListener(this);
        carPasswordItem.setOnClickListener(this);
        carUpdateItem.setOnClickListener(this);
        // onClick reads this checkbox's state to decide which way to switch electric mode;
        // updateSpeedSettingVisibility is what sets it from device state.
        electricSwitch = (CheckBox) findViewById(R.id.checkbox_electric_switch);
        findViewById(R.id.layout_electric_switch).setOnClickListener(this);
        findViewById(R.id.layout_set_speed).setOnClickListener(this);
        findViewById(R.id.layout_power_gear).setOnClickListener(this);
        findViewById(R.id.layout_high_beam).setOnClickListener(this);
        findViewById(R.id.layout_head_light).setOnClickListener(this);
        findViewById(R.id.layout_handlebar_light).setOnClickListener(this);
        findViewById(R.id.layout_atmosphere_lamp_setting).setOnClickListener(this);
        findViewById(R.id.layout_horn).setOnClickListener(this);
        findViewById(R.id.layout_onoff).setOnClickListener(this);
        findViewById(R.id.layout_flex).setOnClickListener(this);
        findViewById(R.id.layout_lift_speed_limit).setOnClickListener(this);
        calibrationContainer = (LinearLayout) findViewById(R.id.container_calibration);
        // Always visible, but its tap counter only runs for H3S and H3T models; on other models a
        // tap does nothing.
        TextView actionNext = (TextView) findViewById(R.id.action_button);
        actionNext.setVisibility(View.VISIBLE);
        actionNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (car != null) {
                    if (TextUtils.equals("H3S", car.getModelName()) || TextUtils.equals("H3T", car.getModelName())) {
                        // five taps within two seconds open the main board firmware page
                        clickCount++;
                        if (clickCount == 5) {
                            launchActivity(FragmentMainDeviceMainBoardSettingFirmwareVersion.class, "FragmentMainDeviceMainBoardSettingFirmwareVersion");
                            clickCount = 0;
                        } else if (clickCount == 1) {
                            // The delayed reset is queued only on the first tap, so the two second
                            // window starts there and later taps do not extend it.
                            handler.sendEmptyMessageDelayed(1, 2000L);
                        }
                    }
                }
            }
        });
        // High back switch
        highBackSwitch.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void onCheckedChanged(SwitchButton sb, boolean checkState) {
                car.setHBack(checkState);
            }
        });
        // The flex switch starts from isFlexAvailable only for SPECIAL_MODEL; otherwise it keeps
        // its layout default.
        if (car != null && SelfBalancingCar.SPECIAL_MODEL) {
            flex.setChecked(car.isFlexAvailable());
        }
        flex.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void onCheckedChanged(SwitchButton sb, boolean checkState) {
                car.setFlexFunction(checkState);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_device_setting);
        preferences = getSharedPreferences("app.conf", MODE_PRIVATE);
        SharedPreferences electricModePreferences = getSharedPreferences("app.electric.mode", MODE_PRIVATE);
        electricModeAuthorized = electricModePreferences.getBoolean("auth_electric_mode", false);
        // Registered before any dialog opens, so answers posted from this screen's dialogs reach
        // the @Subscribe handlers below.
        EventBus.getDefault().register(this);
        deviceManager = ActivityDeviceMain.deviceManager;
        if (deviceManager != null) {
            deviceManager.registerListener(this);
            car = deviceManager.getSelectedDevice();
            // Both cached values start at 0 when no car is selected, and refreshAll then hides the
            // speed and gear rows.
            speedCurrent = car != null ? car.getUserMaxSpeedNormal() : 0;
            gearCurrent = car != null ? car.getPowerGear() : 0;
        }
        initViews();
        refreshAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (deviceManager != null) {
            deviceManager.unregisterListener(this);
        }
    }

    @Subscribe
    public void onEventMainThread(LabelHolder event) {
        String displayName = event.getValue();
        car.setDisplayName(displayName);
        applyName(displayName);
    }

    @Subscribe
    public void onEventMainThread(FlagState flagState) {
        int speedValue = flagState.getCode();
        if (flagState.isEnabled()) {
            car.setUserMaxSpeedOfPowerMode(speedValue);
        } else {
            if (SelfBalancingCar.SPECIAL_MODEL) {
                car.forceSetUserMaxSpeedOfNormalMode(speedValue);
            } else {
                car.setUserMaxSpeedOfNormalMode(speedValue);
            }
        }
        MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "car_click_set_speed");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {// 在此方法中，捕获返回结果
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                Logger.logDebug(TAG, "onActivityResult : Activity.RESULT_CANCELED");
                break;
            case Activity.RESULT_OK:
                Logger.logDebug(TAG, "onActivityResult : Activity.RESULT_OK");
                if (requestCode == REQUEST_CODE) {
                    confirmDialog = null;
                    car.setHorizontalAlignment(true);
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_bar_button_back) {
            onBackPressed();
            return;
        }
        // state 3: connected
        if (car == null || car.getStateId() != 3) {
            showErrorDialog(R.string.error_connect_device_first);
            return;
        }
        if (car.isStandby()) {
            // "S,A".contains also matches any substring. Example: prefix "S" or "A" asks for a
            // wake-up, prefix "B" asks for a connection, and an empty prefix asks for a wake-up.
            if ("S,A".contains(car.getModelPrefix()) || TextUtils.isEmpty(car.getModelPrefix())) {
                showErrorDialog(R.string.error_wakeup_device_first);
            } else {
                showErrorDialog(R.string.error_connect_device_first);
            }
            return;
        }

        if (id == R.id.layout_set_speed) {
            // The speed dialog opens in power-assisted mode, when the balance config is always
            // settable, or for S8S in any mode; otherwise an error is shown, with a different text
            // for the A6 series.
            if (car.getWorkMode() == SelfBalancingCar.WorkMode.POWER_ASSISTED || car.getCarModelSettings().isAlwaysSettable()) {
                showSpeedLimitDialog();
            } else {
                if (TextUtils.equals("S8S", car.getModelName())) {
                    showSpeedLimitDialog();
                } else {
                    if (SelfBalancingCar.isA6Series(car)) {
                        showErrorDialog(R.string.error_speed_limit_set_condition_fail_1);
                    } else {
                        showErrorDialog(R.string.error_speed_limit_set_condition_fail);
                    }
                }
            }
        } else if (id == R.id.layout_power_gear) {
            // The same rule as the speed row, using the motor config's always settable flag and
            // with no per-model exception.
            if (car.getWorkMode() == SelfBalancingCar.WorkMode.POWER_ASSISTED || car.getPowerSettings().isAlwaysSettable()) {
                showPowerGearDialog();
            } else {
                if (SelfBalancingCar.isA6Series(car)) {
                    showErrorDialog(R.string.error_speed_limit_set_condition_fail_1);
                } else {
                    showErrorDialog(R.string.error_speed_limit_set_condition_fail);
                }
            }
        } else if (id == R.id.layout_calibration) {
            launchActivity(FragmentMainDeviceSettingCalibration.class, "FragmentMainDeviceSettingCalibration");
        } else if (id == R.id.layout_high_beam) {
            car.setHighBeam(!car.isHighBeamOn());
        } else if (id == R.id.layout_head_light) {
            car.setHeadLight(!car.isHeadLightOn());
        } else if (id == R.id.layout_lift_speed_limit) {
            // The lift speed limit can only be toggled while powered on and outside RIDE mode. The
            // tip appears when isLiftSpeedLimit reads false right after the toggle request.
            if (!car.isPowerOnStatus()) {
                showErrorDialog(R.string.pow_on_first);
            } else {
                if (car.getWorkMode() != SelfBalancingCar.WorkMode.RIDE) {
                    car.setLiftSpeedLimit(!car.isLiftSpeedLimit());
                    if (!car.isLiftSpeedLimit()) {
                        showErrorDialog(R.string.lift_speed_limit_tips);
                    }
                } else {
                    showErrorDialog(R.string.not_allow_to_set_when_driving);
                }
            }
        } else if (id == R.id.layout_handlebar_light) {
            car.setHandlebarLight(!car.isHandlebarLightOn());
        } else if (id == R.id.layout_blue_name) {
            showRenameDialog();
        } else if (id == R.id.layout_blue_password) {
            showBluePasswordDialog();
        } else if (id == R.id.layout_firmware_update) {
            launchActivity(FragmentMainDeviceSettingFirmwareVersion.class, "FragmentMainDeviceSettingFirmwareVersion");
        } else if (id == R.id.layout_main_board_update) {
            launchActivity(FragmentMainDeviceMainBoardSettingFirmwareVersion.class, "FragmentMainDeviceMainBoardSettingFirmwareVersion");
        } else if (id == R.id.layout_restore_factory_settings) {
            showRestoreFactoryDialog();
        } else if (id == R.id.layout_electric_switch) {
            // The latch drops before any branch, so each path leaves it down until a device event
            // or a law statement event raises it. The birthday path keeps it down until the form
            // is dismissed.
            if (electricSwitchReady) {
                electricSwitchReady = false;
                // Regional versions toggle without authorization. Elsewhere switching off never
                // needs it, and switching on needs it only until saveElectricModeAuthorization has
                // run once.
                if (ApplicationMain.isRegionalVersion(this)) {
                    car.switchElectricMode(!electricSwitch.isChecked());
                } else if (electricSwitch.isChecked()) {
                    car.switchElectricMode(false);
                } else if (!electricModeAuthorized) {
                    showBirthdayDialog();
                } else {
                    car.switchElectricMode(!electricSwitch.isChecked());
                }
            } else {
                ToastUtils.showShortToastMessage(getString(R.string.loading));
            }
        } else if (R.id.layout_atmosphere_lamp_setting == id) {
            launchActivity(ActivityAtmosphereLampSetting.class, "ActivityAtmosphereLampSetting");
        } else if (R.id.layout_horn == id) {
            // Horn state travels in the high-beam flag: this toggles that flag, and
            // updateHornVisibility and event 10226 read it back into the horn checkbox.
            car.setHighBeam(!car.isHighBeamOn());
        } else if (R.id.layout_onoff == id) {
            // Power on/off and flex form an interlock: power toggles only while flex is off, and
            // flex toggles only while powered off.
            if (!car.isFlexOn()) {
                car.setPowerOnState(!car.isPowerOnStatus());
            }
        } else if (R.id.layout_flex == id) {
            if (!car.isPowerOnStatus()) {
                car.setFlexEnabled(!car.isFlexOn());
            }
        }
    }

    @Override
    public void onScanningChanged(boolean connected) {
    }

    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar selfBalancingCar) {
        this.car = selfBalancingCar;
        dismissConfirmDialog();
    }

    @Override
    public void onDeviceUpdated(SelfBalancingCar selfBalancingCar, int eventCode, Object data) {
        if (selfBalancingCar != car) {
            return;
        }
        Boolean error = null;
        switch (eventCode) {
            case 10230:
                gearCurrent = (Float) data;
                // Example: gear 0.5 shows the error and the success toast, gear 2 shows only the
                // toast, and a negative gear shows neither.
                if (gearCurrent < 1 && gearCurrent >= 0) {
                    showErrorDialog(R.string.turn_off_power_aid);
                }
                if (gearCurrent >= 0) {
                    ToastUtils.showShortToast(R.string.setting_success);
                }
                break;
            case 10001:
                // Maps each result code to a toast; unlisted codes are ignored. Only 20216 also
                // releases the electric mode latch.
                int result = (Integer) data;
                switch (result) {
                    case 20105:
                        ToastUtils.showShortToast(R.string.error_password_change_fail);
                        break;
                    case 20106:
                        ToastUtils.showShortToast(R.string.error_password_change_fail_partially);
                        break;
                    case 20107:
                        ToastUtils.showShortToast(R.string.error_password_change_old_password_wrong_value);
                        break;
                    case 20108:
                        ToastUtils.showShortToast(R.string.error_password_change_new_password_wrong_value);
                        break;
                    case 20109:
                        ToastUtils.showShortToast(R.string.error_name_set_fail);
                        break;
                    case 20110:
                        ToastUtils.showShortToast(R.string.error_name_set_wrong_value);
                        break;
                    case 20200:
                        ToastUtils.showShortToast(R.string.set_user_max_speed_of_normal_mode_wrong_value);
                        break;
                    case 20201:
                        ToastUtils.showShortToast(R.string.error_speed_limit_set_fail);
                        break;
                    case 20202:
                        ToastUtils.showShortToast(R.string.error_speed_limit_set_fail);
                        break;
                    case 20203:
                        ToastUtils.showShortToast(R.string.setting_failed);
                        break;
                    case 20204:
                        ToastUtils.showShortToast(R.string.setting_failed);
                        break;
                    case 20205:
                        ToastUtils.showShortToast(R.string.setting_failed);
                        break;
                    case 20206:
                        ToastUtils.showShortToast(R.string.error_calibration_fail);
                        break;
                    case 20209:
                        ToastUtils.showShortToast(R.string.setting_failed);
                        break;
                    case 20210:
                        if (SelfBalancingCar.isA6Series(car)) {
                            ToastUtils.showShortToast(R.string.error_speed_limit_set_condition_fail_1);
                        } else {
                            ToastUtils.showShortToast(R.string.error_speed_limit_set_condition_fail);
                        }
                        break;
                    case 20211:
                        ToastUtils.showShortToast(R.string.setting_failed);
                        break;
                    case 20212:
                        ToastUtils.showShortToast(R.string.error_password_new_value_same);
                        break;
                    case 20214:
                        ToastUtils.showShortToast(R.string.error_set_user_power_gear_condition);
                        break;
                    case 20215:
                        ToastUtils.showShortToast(R.string.error_set_user_power_gear);
                        break;
                    case 20216:
                        ToastUtils.showShortToast(R.string.setting_failed);
                        electricSwitchReady = true;
                        break;
                    default:
                        break;
                }
                break;
            case 10000:
                // A payload of 3 refreshes the speed rows and calibration label; any other value
                // closes the confirm dialog.
                if ((Integer) data == 3) {
                    updateSpeedLimitVisibility();
                    updateCalibrationLabel();
                } else {
                    dismissConfirmDialog();
                }
                break;
            case 10009:
                ToastUtils.showShortToast(R.string.setting_success);
                break;
            case 10227:
                error = (Boolean) data;
                // True shows the wake-up error only for prefix "S", "A" or an empty prefix; other
                // prefixes ignore it. False clears the dialog and resets lastErrorCode so a later
                // true shows it again.
                if (error && ("S,A".contains(car.getModelPrefix()) || TextUtils.isEmpty(car.getModelPrefix()))) {
                    showErrorDialogIfChanged(R.string.error_wakeup_device_first);
                    dismissConfirmDialog();
                }
                if (!error) {
                    dismissErrorDialog();
                    lastErrorCode = 0;
                }
                break;
            case 10231:
                // Like 10227 but without the prefix check. lastErrorCode is not reset, so a repeat
                // of the same error after false stays suppressed until another code or a 10227
                // false clears it.
                if ((Boolean) data) {
                    dismissConfirmDialog();
                    showErrorDialogIfChanged(R.string.error_wakeup_device_first);
                } else {
                    dismissErrorDialog();
                }
                break;

            case 10102:
                String deviceName = (String) data;
                // Success appears only when the reported name matches the name this screen
                // requested; names changed by other means stay silent.
                if (TextUtils.equals(deviceName, bluetoothName)) {
                    ToastUtils.showShortToast(R.string.setting_success);
                }
                break;

            case 10232:
                // Syncs the electric switch and its dependent rows with the reported mode,
                // confirms, and releases the latch taken in onClick.
                updateSpeedSettingVisibility((Boolean) data);
                ToastUtils.showShortToast(R.string.setting_success);
                electricSwitchReady = true;
                break;
            case 10210:
                this.speedCurrent = (Float) data;
                Logger.logDebug(TAG, "USER_MAX_SPEED_OF_LIMIT_MODE:" + data + "getSystemMaxSpeedOfNormalMode:" + car.getMaxSpeedOfNormalMode());
                // Example: a normal mode system maximum of 20 and a new value of 21 while lift
                // speed is active show the tip and then the success toast.
                if (speedCurrent > car.getMaxSpeedOfNormalMode() && car.isLiftSpeed()) {
                    showErrorDialog(R.string.lift_speed_limit_tips);
                }
                if (speedCurrent >= 0) {
                    ToastUtils.showShortToast(R.string.setting_success);
                }
                break;
            case 10205:
                // A null payload counts as off; 10226, 10204 and 10259 treat null the same way.
                setHandlebarLightChecked(data != null ? (Boolean) data : false);
                break;
            case 10223:
                // Reloads both cached values from the car before refreshAll, so the ranges and
                // dialogs use fresh numbers.
                speedCurrent = selfBalancingCar.getUserMaxSpeedNormal();
                gearCurrent = car.getPowerGear();
                refreshAll();
                break;
            case 10226:
                if (car != null) {
                    // The boolean goes to the horn checkbox for H8 or SPECIAL_MODEL and to the
                    // high-beam checkbox for every other model.
                    if (TextUtils.equals("H8", car.getModelName()) || SelfBalancingCar.SPECIAL_MODEL) {
                        setHornChecked(data != null ? (Boolean) data : false);
                    } else {
                        setHighBeamChecked(data != null ? (Boolean) data : false);
                    }
                }

                break;
            case 10204:
                setHeadLightChecked(data != null ? (Boolean) data : false);
                break;
            case 10240://flex模式
                // Reads isFlexOn from the car instead of using the payload.
                setFlexChecked(selfBalancingCar.isFlexOn());
                break;
            case 10259:
                setLiftSpeedLimitChecked(data != null ? (Boolean) data : false);//是否支持抬升
                break;
            default:
                break;
        }
    }

    /**
     * Clamps the cached gear into the range before opening. Example: range 1 to 5 with gear 7
     * opens at 5, and gear 0 opens at 1. Before the ranges are filled, both bounds are 0.
     */
    public final void showPowerGearDialog() {
        float power = gearCurrent < gearMin ? gearMin : (gearCurrent > gearMax ? gearMax : gearCurrent);//判断是否在范围内
        new SpeedLimitDialog(this, gearMax, gearMin, power, limitMode, true);
    }

    public final void showSpeedLimitDialog() {
        // Clamps first, then applies regional caps. These caps also write into the speedMin and
        // speedMax fields, so they persist for later dialogs. Example: R5+ with maximum 25 and
        // current 20 opens at 13 with maximum 13.
        float current = speedCurrent < speedMin ? speedMin : (speedCurrent > speedMax ? speedMax : speedCurrent);
        if (AppEnvironment.isSpeedLimitedRegion(ApplicationMain.getInstance()) && TextUtils.equals(car.getModelName(), "R5+")) {
            if (current > 13.0f) {
                current = 13.0f;
            }

            if (speedMin > 13.0f) {
                speedMin = 13.0f;
            }

            if (speedMax > 13.0f) {
                speedMax = 13.0f;
            }
        }
        if (AppEnvironment.isSpeedLimitedRegion(ApplicationMain.getInstance()) && TextUtils.equals(car.getModelName(), "R8+")) {
            if (current > 14.0f) {
                current = 14.0f;
            }

            if (speedMin > 14.0f) {
                speedMin = 14.0f;
            }

            if (speedMax > 14.0f) {
                speedMax = 14.0f;
            }
        }
        // For S8S the dialog opens only when the reported speed is below 0.5; otherwise the tap
        // does nothing.
        if (TextUtils.equals("S8S", car.getModelName())) {
            if (car.getSpeed() < 0.5) {
                new SpeedLimitDialog(this, speedMax, speedMin, current, limitMode, false);
            }
        } else {
            new SpeedLimitDialog(this, speedMax, speedMin, current, limitMode, false);
        }
    }

    public final void showRenameDialog() {
        // Seeds the rename dialog with the car's current name.
        new RenameDialog(this, car.getName());
    }

    private void showBluePasswordDialog() {
        new BluePasswordDialog(this);
    }

    private void showRestoreFactoryDialog() {
        new OkCancelDialog(this,
                getString(R.string.factory_reset),
                getString(R.string.confirm_factory_reset));
    }

    public final void showFirmwarePasswordDialog() {
        new FirmwarePasswordDialog(this);
    }

    private void showCalibrationPrompt() {
        new CalibrationPromptDialog(this);
    }

    private void showBirthdayDialog() {
        // Shows the electric mode application form; its dismissal posts a LawStatementEvent that
        // onEventLawStatement handles.
        new BirthdayDialog().show(getSupportFragmentManager(), BirthdayDialog.TAG);
    }

    private void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * The argument is read back from the checkbox after being set, so visibility follows the
     * checkbox's actual state. SR3, SR5 and SR6 hide both rows no matter the mode.
     */
    private void updateSpeedSettingVisibility(boolean isWorkMode) {
        electricSwitch.setChecked(isWorkMode);
        isWorkMode = electricSwitch.isChecked();
        if (car != null && (TextUtils.equals("SR3", car.getModelName()) || TextUtils.equals("SR5", car.getModelName()) || TextUtils.equals("SR6", car.getModelName()))) {
            findViewById(R.id.layout_set_speed).setVisibility(View.GONE);
            findViewById(R.id.container_calibration).setVisibility(View.GONE);
        } else {
            findViewById(R.id.container_calibration).setVisibility(isWorkMode ? View.VISIBLE : View.GONE);
            findViewById(R.id.layout_set_speed).setVisibility(isWorkMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the balance config to fill the speed range, limitMode and the row title, and to show
     * or hide the electric switch and speed rows. A null or disabled config hides both rows.
     */
    private void updateSpeedLimitVisibility() {
        View setElectricModeItem = findViewById(R.id.layout_electric_switch);
        View setSpeedItem = findViewById(R.id.layout_set_speed);

        if (car == null) {
            setElectricModeItem.setVisibility(View.GONE);
            setSpeedItem.setVisibility(View.GONE);
            return;
        } else {
            LockInfo.BalanceConfig config = car.getCarModelSettings();
            if (config != null && config.isEnabled()) {
                if (config.hasElectricSwitch()) {
                    setElectricModeItem.setVisibility(View.VISIBLE);
                    // The switch shows as checked when the car's work mode is IDLE.
                    updateSpeedSettingVisibility(car.getWorkMode() == SelfBalancingCar.WorkMode.IDLE);
                } else {
                    setElectricModeItem.setVisibility(View.GONE);
                    setSpeedItem.setVisibility(View.VISIBLE);
                }
                TextView title = (TextView) findViewById(R.id.label_speed_adjustment);

                speedMax = config.getMaxSpeed();
                speedMin = config.getMinSpeed();
                if (car.isLiftSpeed()) {
                    // Example: a config maximum of 20 with lift speed active gives 21.
                    speedMax += 1.0f;
                }
                if (config.isAlwaysSettable()) {
                    title.setText(R.string.label_device_speed_limit_set_1);
                    // limitMode is shared with updatePowerAidVisibility. refreshAll runs that
                    // method afterwards, so the motor config's mode wins there, while event 10000
                    // leaves this balance config value in place.
                    limitMode = 2;
                } else {
                    title.setText(R.string.label_device_speed_limit_set);
                    limitMode = 1;
                }

                if (AppEnvironment.isSpeedLimitedRegion(ApplicationMain.getInstance()) && TextUtils.equals(car.getModelName(), "R5+")) {
                    if (speedMin > 13.0f) {
                        speedMin = 13.0f;
                    }

                    if (speedMax > 13.0f) {
                        speedMax = 13.0f;
                    }

                    // When the cached speed is above the cap, the cap is also written to the car.
                    // Example: a cached 18 on R5+ becomes 13, and 13 is sent.
                    if (speedCurrent > 13.0f) {
                        speedCurrent = 13.0f;
                        car.setUserMaxSpeedOfNormalMode(13.0f);
                    }
                }

                if (AppEnvironment.isSpeedLimitedRegion(ApplicationMain.getInstance()) && TextUtils.equals(car.getModelName(), "R8+")) {
                    if (speedMin > 14.0f) {
                        speedMin = 14.0f;
                    }

                    if (speedMax > 14.0f) {
                        speedMax = 14.0f;
                    }

                    if (speedCurrent > 14.0f) {
                        speedCurrent = 14.0f;
                        car.setUserMaxSpeedOfNormalMode(14.0f);
                    }
                }

            } else {
                setElectricModeItem.setVisibility(View.GONE);
                setSpeedItem.setVisibility(View.GONE);
            }
        }
        // SR3, SR5 and SR6 hide the speed row even when the config has just shown it.
        if (car != null && (TextUtils.equals("SR3", car.getModelName()) || TextUtils.equals("SR5", car.getModelName()) || TextUtils.equals("SR6", car.getModelName()))) {
            setSpeedItem.setVisibility(View.GONE);
        }
    }

    private void updateCalibrationLabel() {
        // The stored value must be a CarVersion constant name, and TYPE_1 is used when none is
        // stored; any other stored string makes valueOf throw IllegalArgumentException.
        LockInfo.CarVersion featureType = LockInfo.CarVersion.valueOf(
                preferences.getString("show_calibration_feature", LockInfo.CarVersion.TYPE_1.name()));
        TextView label = (TextView) findViewById(R.id.label_calibration);
        // TYPE_1 and TYPE_2 use one label and TYPE_3 to TYPE_7 the other; any other constant keeps
        // the current text.
        switch (featureType) {
            case TYPE_1:
            case TYPE_2:
                label.setText(R.string.label_device_calibration);
                break;
            case TYPE_3:
            case TYPE_4:
            case TYPE_5:
            case TYPE_6:
            case TYPE_7:
                label.setText(R.string.label_device_calibration_2);
                break;
            default:
                break;
        }
    }

    private void updateFlexVisibility() {
        View layout_flex = findViewById(R.id.layout_flex);
        // For SPECIAL_MODEL the flex checkbox is synced from the car's flex state.
        if (car != null && SelfBalancingCar.SPECIAL_MODEL) {
            layout_flex.setVisibility(View.VISIBLE);
            setFlexChecked(car.isFlexOn());
        } else {
            layout_flex.setVisibility(View.GONE);
        }
        layout_flex.setVisibility(View.GONE);
    }

    private void updateOnOffVisibility() {
        View layout_onoff = findViewById(R.id.layout_onoff);
        // For SPECIAL_MODEL the on/off checkbox is synced from the car's power state.
        if (car != null && SelfBalancingCar.SPECIAL_MODEL) {
            layout_onoff.setVisibility(View.VISIBLE);
            setOnOffChecked(car.isPowerOnStatus());
        } else {
            layout_onoff.setVisibility(View.GONE);
        }
        layout_onoff.setVisibility(View.GONE);
    }

    private void updateHornVisibility() {
        View horn = findViewById(R.id.layout_horn);
        // The horn row is shown for H8 only, with its checkbox taken from the high-beam flag.
        if (car != null && (TextUtils.equals("H8", car.getModelName()) || TextUtils.equals("H8", car.getModelName()))) {
            horn.setVisibility(View.VISIBLE);
            setHornChecked(car.isHighBeamOn());
        } else {
            horn.setVisibility(View.GONE);
        }
    }

    private void updateParkingModeLabel() {
        // The A6 series relabels the power aid row as a parking mode switch; other models keep the
        // layout text.
        if (SelfBalancingCar.isA6Series(car)) {
            ((TextView) findViewById(R.id.label_power_aid_switch)).setText(R.string.turn_on_parking_mode);
        }
    }

    /**
     * Row visibility comes from preference flags that default to false; SPECIAL_MODEL always hides
     * the head light row. With no car, all three rows are hidden and no checkbox is touched.
     */
    private void updateLightVisibility() {
        if (car == null) {
            findViewById(R.id.layout_high_beam).setVisibility(View.GONE);
            findViewById(R.id.layout_head_light).setVisibility(View.GONE);
            findViewById(R.id.layout_handlebar_light).setVisibility(View.GONE);
        } else {
            boolean showHighBeamWidget = preferences.getBoolean("show_high_beam_widget", false);
            boolean showHeadLight = preferences.getBoolean("show_head_light", false);
            boolean showHandlebarLightWidget = preferences.getBoolean("show_handlebar_light_widget", false);

            findViewById(R.id.layout_high_beam).setVisibility(showHighBeamWidget ? View.VISIBLE : View.GONE);
            findViewById(R.id.layout_head_light).setVisibility(showHeadLight ? View.VISIBLE : View.GONE);
            if (SelfBalancingCar.SPECIAL_MODEL) {
                findViewById(R.id.layout_head_light).setVisibility(View.GONE);
            }
            findViewById(R.id.layout_handlebar_light).setVisibility(showHandlebarLightWidget ? View.VISIBLE : View.GONE);
            // Only the regional S5T gets its own label texts.
            if (TextUtils.equals(car.getModelName(), "S5T") && ApplicationMain.isRegionalVersion(this)) {
                ((TextView) findViewById(R.id.label_light_control)).setText(R.string.label_high_beam_s5t);
                ((TextView) findViewById(R.id.label_head_light)).setText(R.string.label_head_light_s5t);
                ((TextView) findViewById(R.id.label_handlebar_light)).setText(R.string.label_handlebar_light_s5t);
            }

            // Checkboxes are synced even for hidden rows, so they are current if a row becomes
            // visible.
            setHighBeamChecked(car.isHighBeamOn());
            setHeadLightChecked(car.isHeadLightOn());
            setHandlebarLightChecked(car.isHandlebarLightOn());
            if (car != null && SelfBalancingCar.SPECIAL_MODEL) {
                if (car.checkCanLiftSpeed() && !SelfBalancingCar.LIFT_SPEED_FLAG) {
                    Logger.logDebug(TAG, car.checkCanLiftSpeed() + "");
                }
            }
        }
    }

    /**
     * Reads the motor config for the gear range and limitMode. When the power aid switch row is
     * shown, this method leaves the gear row's visibility unchanged.
     */
    private void updatePowerAidVisibility() {
        View powerAidSetting = findViewById(R.id.layout_power_aid_switch);
        View powerGearSetting = findViewById(R.id.layout_power_gear);
        if (car == null) {
            powerAidSetting.setVisibility(View.GONE);
            powerGearSetting.setVisibility(View.GONE);
        } else {
            LockInfo.MotorConfig config = car.getPowerSettings();
            if (config != null && config.isEnabled()) {
                if (config.hasPowerAidSwitch()) {
                    powerAidSetting.setVisibility(View.VISIBLE);
                } else {
                    powerAidSetting.setVisibility(View.GONE);
                    powerGearSetting.setVisibility(View.VISIBLE);
                }
                gearMax = config.getMaxGear();
                gearMin = config.getMinGear();
                if (config.hasExtraGear()) {
                    // Example: a config maximum of 3 with an extra gear gives a dialog maximum of
                    // 4.
                    gearMax += 1;
                }
                if (config.isAlwaysSettable()) {
                    limitMode = 2;
                } else {
                    limitMode = 1;
                }
            } else {
                powerAidSetting.setVisibility(View.GONE);
                powerGearSetting.setVisibility(View.GONE);
            }
        }
    }

    private void updateAtmosphereLampVisibility() {

        View containerView = findViewById(R.id.layout_atmosphere_lamp_container);
        // The lamp container shows only when the car has an LED command sender, whatever the
        // model.
        if (car != null && car.getLedCommandSender() != null) {
            containerView.setVisibility(View.VISIBLE);
        } else {
            containerView.setVisibility(View.GONE);
        }
    }

    /**
     * Each call refreshes every row from the current car. The power aid update runs after the
     * speed limit update, so its limitMode value is the one that remains.
     */
    private void refreshAll() {
        updateParkingModeLabel();
        updateLightVisibility();
        updateSpeedLimitVisibility();
        updatePowerAidVisibility();
        updateCalibrationLabel();
        updateAtmosphereLampVisibility();
        updateHornVisibility();
        updateFlexVisibility();
        updateOnOffVisibility();
        // SR3, SR5 and SR6 lose the calibration container after the other updates have run.
        if (car != null && (TextUtils.equals("SR5", car.getModelName()) || TextUtils.equals("SR3", car.getModelName()) || TextUtils.equals("SR6", car.getModelName()))) {
            calibrationContainer.setVisibility(View.GONE);
        }
    }

    private void applyName(String displayName) {
        // Uses one value as both the display name and the bluetooth name, then has the car persist
        // it.
        car.setBluetoothName(displayName, displayName);
        car.saveName();
    }


    /**
     * Application form needed before electric mode is enabled outside regional versions. Apply
     * validates and shows the acceptance panel; accept validates again and submits; close and back
     * clear lawAccepted. Each dismissal reports the outcome to the activity.
     */
    public static class BirthdayDialog extends BaseDialogFragment {
        /**
         * Fragment tag derived from the activity TAG; used both when showing the dialog and
         * through getFragmentTag.
         */
        public static final String TAG = FragmentMainDeviceSetting.TAG + "$f";
        public EditText firstNameEdit;
        public EditText lastNameEdit;
        public TextView birthdayText;
        public EditText addressEdit;
        public EditText emailEdit;
        public View acceptContainer;
        public TextView lawContentView;
        public ProgressBar progressBar;
        public Button applyButton;
        public Button backButton;
        public Button acceptButton;
        /**
         * Becomes true only after the server answers with code "200"; onDismiss sends it to the
         * activity.
         */
        public boolean lawAccepted = false;
        /**
         * Created in onCreateDialog and unsubscribed in onDestroy, so a request still running no
         * longer delivers to a destroyed dialog.
         */
        public CompositeSubscription subscriptions;

        @Override
        public String getFragmentTag() {
            return TAG;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_apply_for_electricity_assisted_mode, null);
            bindViews(dialogView);

            Dialog dialog = builder.setView(dialogView).create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            subscriptions = new CompositeSubscription();
            return dialog;
        }

        private void bindViews(View dialogView) {
            firstNameEdit = dialogView.findViewById(R.id.first_name);
            lastNameEdit = dialogView.findViewById(R.id.last_name);
            birthdayText = dialogView.findViewById(R.id.birthday);
            addressEdit = dialogView.findViewById(R.id.address);
            emailEdit = dialogView.findViewById(R.id.email);
            // When the full profile is not required, birthday and address are labelled optional,
            // matching the checks validateInput skips.
            if (!AppEnvironment.isFullProfileRequired(ApplicationMain.getInstance())) {
                birthdayText.setHint(R.string.birthday_optional);
                addressEdit.setHint(R.string.address_optional);
            }
            acceptContainer = dialogView.findViewById(R.id.accept_container);
            applyButton = dialogView.findViewById(R.id.apply);
            progressBar = dialogView.findViewById(R.id.progress);
            // The listener makes the panel consume taps, so taps on it do not reach the form
            // fields underneath.
            acceptContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.logDebug(TAG, "intercept the onclick event");
                }
            });

            birthdayText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker();
                }
            });

            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A valid form opens the acceptance panel; an invalid one closes it if it was
                    // open, with the first bad field already flagged.
                    if (validateInput()) {
                        acceptContainer.setVisibility(View.VISIBLE);
                        acceptContainer.requestFocus();
                    } else {
                        if (acceptContainer.getVisibility() == View.VISIBLE) {
                            acceptContainer.setVisibility(View.GONE);
                        }
                    }
                }
            });

            dialogView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing always counts as declined, so onDismiss reports false and the
                    // activity releases its electric switch latch.
                    lawAccepted = false;
                    dismiss();
                }
            });

            backButton = (Button) dialogView.findViewById(R.id.dialog_button_two);
            backButton.setText(R.string.app_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptContainer.setVisibility(View.GONE);
                    lawAccepted = false;
                }
            });

            lawContentView = (TextView) dialogView.findViewById(R.id.law_content);
            lawContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), ActivityDiscoverDetail.class);
                    // Opens the user agreement through the discover detail screen, passing its URL
                    // and title as extras.
                    intent.putExtra("url", getString(R.string.user_agreement_url));
                    intent.putExtra("title", getString(R.string.user_agreement));
                    startActivity(intent);
                }
            });

            acceptButton = (Button) dialogView.findViewById(R.id.dialog_button_one);
            acceptButton.setText(R.string.accept);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validates again in case fields changed after apply; an invalid form keeps
                    // the panel visible while the flagged field shows its error.
                    if (validateInput()) {
                        submitForm();
                    } else {
                        acceptContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        /**
         * Checks fields in a fixed order: first name, last name, then birthday and address only
         * when the full profile is required, then email presence and format. The first failure
         * gets focus and an error and ends the check.
         */
        private boolean validateInput() {
            birthdayText.clearFocus();
            if (TextUtils.isEmpty(firstNameEdit.getText())) {
                firstNameEdit.requestFocus();
                firstNameEdit.setError(getString(R.string.input_first_name));
                return false;
            }
            if (TextUtils.isEmpty(lastNameEdit.getText())) {
                lastNameEdit.requestFocus();
                lastNameEdit.setError(getString(R.string.input_last_name));
                return false;
            }
            if (AppEnvironment.isFullProfileRequired(ApplicationMain.getInstance())) {
                if (TextUtils.isEmpty(birthdayText.getText())) {
                    birthdayText.requestFocus();
                    birthdayText.setError(getString(R.string.input_birthday));
                    return false;
                }
                if (TextUtils.isEmpty(addressEdit.getText())) {
                    addressEdit.requestFocus();
                    addressEdit.setError(getString(R.string.input_address));
                    return false;
                }
            }
            if (TextUtils.isEmpty(emailEdit.getText())) {
                emailEdit.requestFocus();
                emailEdit.setError(getString(R.string.input_email));
                return false;
            }
            if (!StreamUtils.isValidEmail(emailEdit.getText().toString())) {
                emailEdit.requestFocus();
                emailEdit.setError(getString(R.string.invalid_email));
                return false;
            }
            return true;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Cancels any pending submit subscription so its callbacks never touch this dialog's
            // views.
            subscriptions.unsubscribe();
        }

        /**
         * January 1 of the year seventy years before now; the time of day stays the current one.
         * Used as the picker's lower bound.
         */
        public final long earliestBirthdayMillis() {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -70);
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            return calendar.getTime().getTime();
        }

        /**
         * December 31 of the year ten years before now; the picker's upper bound.
         */
        public final long latestBirthdayMillis() {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -10);
            calendar.set(Calendar.MONTH, Calendar.DECEMBER);
            calendar.set(Calendar.DAY_OF_MONTH, 31);
            return calendar.getTime().getTime();
        }

        /**
         * The same moment the given number of years back; the picker opens 18 years back.
         */
        public final long yearsAgoMillis(int year) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -year);
            return calendar.getTime().getTime();
        }

        private void showDatePicker() {
            PickerDialog dialog = new PickerDialog.Builder()
                    .setCallback(new TimeChangeListener() {
                        @Override
                        public void onTimeChanged(PickerDialog widget, long milliseconds) {
                            // Formats the chosen moment as yyyy-MM-dd, the form in which the
                            // birthday is sent to the server.
                            Date date = new Date(milliseconds);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            birthdayText.setText(sdf.format(date));
                            birthdayText.setError("", null);
                            birthdayText.clearFocus();
                        }
                    })
                    .setThemeColor(getResources().getColor(R.color.color_action_bar))
                    .setTitleText(getString(R.string.birthday))
                    .setCancelText(getString(R.string.cancel))
                    .setConfirmText(getString(R.string.app_ok))
                    .setYearText("")
                    .setMonthText("")
                    .setDayText("")
                    .setMinMillis(earliestBirthdayMillis())
                    .setCurrentMillis(yearsAgoMillis(18))
                    .setMaxMillis(latestBirthdayMillis())
                    .setType(TimeFormat.YEAR_MONTH_DAY)
                    .setTextSize(12).setCyclic(false).build();
            dialog.show(getChildFragmentManager(), "TimePickerDialog");
        }

        /**
         * Collects the fields and language into form parameters, then signs the request with an
         * MD5 of the key plus the current hour stamp; the same stamp goes in the time parameter.
         */
        private void submitForm() {
            String firstName = firstNameEdit.getText().toString();
            String lastName = lastNameEdit.getText().toString();
            String birthday = birthdayText.getText().toString();
            String address = addressEdit.getText().toString();
            String email = emailEdit.getText().toString();

            final Map<String, String> params = new HashMap<>();
            params.put("firstName", firstName);
            params.put("lastName", lastName);
            params.put("birthday", birthday);
            params.put("address", address);
            params.put("email", email);
            String language = AppEnvironment.getLanguage();
            Logger.logDebug(TAG, "language:" + language);
            params.put("language", language);

            String currentHourStamp = TimeUtils.currentHourStamp();
            String keys = "YOUR_SIGN_KEY";
            String md5 = Md5Utils.md5(keys + currentHourStamp);
            final String url = AppEnvironment.getServerUrl() + "discovery/applySendEmail"
                    + "?sign=" + md5 + "&time=" + currentHourStamp;

            // Without a network nothing is sent and only a toast appears; the progress bar stays
            // hidden.
            if (DeviceIdHelper.isNetworkAvailable(getContext())) {
                progressBar.setVisibility(View.VISIBLE);
                // The POST runs on the io scheduler and the result is handled on the main thread.
                // An IOException reaches onError, which hides the progress bar and shows a failure
                // toast.
                Observable<String> observer = Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        try {
                            String s = OkHttpClientWrapper.getInstance().postFormFields(url, params);
                            subscriber.onNext(s);
                            subscriber.onCompleted();
                        } catch (IOException e) {
                            subscriber.onError(e);
                        }
                    }
                });

                Subscription subscription = observer
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<String>() {
                            @Override
                            public void onCompleted() {
                                Logger.logDebug(TAG, "sendEmail->onCompleted ");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.logException(TAG, "sendEmail->onError ", e);
                                progressBar.setVisibility(View.GONE);
                                ToastUtils.showShortToast(R.string.request_failed);
                            }

                            @Override
                            public void onNext(String s) {
                                Logger.logDebug(TAG, "sendEmail->onNext s:" + s);
                                progressBar.setVisibility(View.GONE);
                                if (!TextUtils.isEmpty(s)) {
                                    try {
                                        JSONObject json = new JSONObject(s);
                                        // Only a code field of "200" counts as accepted and closes
                                        // the dialog; an empty reply, another code or unparsable
                                        // JSON shows the failure toast and keeps the form open.
                                        if (json.has("code") && "200".equals(json.getString("code"))) {
                                            lawAccepted = true;
                                            dismiss();
                                        } else {
                                            ToastUtils.showShortToast(R.string.request_failed);
                                            Logger.logNotice(TAG, "sendEmail->onNext " + s);
                                        }
                                    } catch (JSONException e) {
                                        ToastUtils.showShortToast(R.string.request_failed);
                                        Logger.logException(TAG, "sendEmail->onNext ", e);
                                    }
                                } else {
                                    ToastUtils.showShortToast(R.string.request_failed);
                                    Logger.logNotice(TAG, "sendEmail->onNext response is empty ");
                                }
                            }
                        });
                subscriptions.add(subscription);
            } else {
                ToastUtils.showShortToast(R.string.network_error);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            EventBus.getDefault().post(new LawStatementEvent(lawAccepted));
            super.onDismiss(dialog);
        }
    }

    private void setHeadLightChecked(boolean checked) {
        CheckBox headLightCheckbox = (CheckBox) findViewById(R.id.checkbox_head_light);
        headLightCheckbox.setChecked(checked);
    }

    private void setHornChecked(boolean checked) {
        CheckBox headLightCheckbox = (CheckBox) findViewById(R.id.checkbox_horn);
        headLightCheckbox.setChecked(checked);
    }

    private void setHighBeamChecked(boolean checked) {
        CheckBox highBeamCheckbox = (CheckBox) findViewById(R.id.checkbox_high_beam);
        highBeamCheckbox.setChecked(checked);
    }

    private void setFlexChecked(boolean checked) {
        CheckBox highBeamCheckbox = (CheckBox) findViewById(R.id.checkbox_flex);
        highBeamCheckbox.setChecked(checked);
    }

    private void setOnOffChecked(boolean checked) {
        CheckBox highBeamCheckbox = (CheckBox) findViewById(R.id.checkbox_onoff);
        highBeamCheckbox.setChecked(checked);
    }

    private void setHandlebarLightChecked(boolean checked) {
        CheckBox handlebarLightCheckbox = (CheckBox) findViewById(R.id.checkbox_handlebar_light);
        handlebarLightCheckbox.setChecked(checked);
    }

    private void setPowerAidChecked(boolean checked) {
        // The gear row follows the checkbox's state read back after setting it.
        CheckBox powerAidCheckbox = (CheckBox) findViewById(R.id.checkbox_power_aid_switch);
        powerAidCheckbox.setChecked(checked);
        checked = powerAidCheckbox.isChecked();
        findViewById(R.id.layout_power_gear).setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    private void setLiftSpeedLimitChecked(boolean checked) {
        CheckBox highBeamCheckbox = (CheckBox) findViewById(R.id.checkbox_lift_speed_limit);
        highBeamCheckbox.setChecked(checked);
    }

    @Subscribe
    public void onEventLawStatement(LawStatementEvent event) {
        if (event.isAgreed()) {
            car.switchElectricMode(true);
            saveElectricModeAuthorization();
        } else {
            electricSwitchReady = true;
        }
    }

    /**
     * Sets the in-memory flag and writes it with commit, which saves synchronously, so later taps
     * skip the form even after a restart.
     */
    private void saveElectricModeAuthorization() {
        electricModeAuthorized = true;
        SharedPreferences preference = getSharedPreferences("app.electric.mode", MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("auth_electric_mode", true);
        editor.commit();
    }

    private void launchActivity(Class<?> targetClass, String title) {
        // Passes the title string as the "titleName" extra and swaps the default transition for a
        // fade.
        Intent intent = new Intent(FragmentMainDeviceSetting.this, targetClass);
        intent.putExtra("titleName", title);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Subscribe
    public void onEventMainThread(StringPair displayNameHolder) {
        String newDisplayName = displayNameHolder.getFirst();
        bluetoothName = displayNameHolder.getSecond();
        car.setBluetoothName(newDisplayName, bluetoothName);
    }

    @Subscribe
    public void onEventMainThread(TagHolder value) {
        car.restoreFactorySettings();
    }

    @Subscribe
    public void onEventMainThread(ItemHolder value) {
        showFirmwarePasswordDialog();
    }

    /**
     * Carries the application form's outcome from BirthdayDialog.onDismiss to onEventLawStatement
     * through EventBus.
     */
    public static class LawStatementEvent {
        public final boolean agreed;

        public LawStatementEvent(boolean agreed) {
            this.agreed = agreed;
        }

        public boolean isAgreed() {
            return agreed;
        }
    }
}
