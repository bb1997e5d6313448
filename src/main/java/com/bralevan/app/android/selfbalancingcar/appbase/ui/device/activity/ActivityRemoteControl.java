/*
 * Drives a remote-control screen for a self-balancing car. Joystick or gravity-sensor input
 * becomes forward/back and left/right bytes sent to the selected car, and DeviceManager callbacks
 * refresh speed, battery, max speed and mode state. After init(), two single-thread schedulers
 * run: one resends the latest command every 200 ms while remote mode is on and the link has not
 * timed out, and the other polls RSSI every 500 ms, arming a timeout on the main-thread Handler. A
 * timeout stops the car, disconnects and offers a reconnect dialog. Back navigation first asks the
 * car to leave remote mode and finishes only once the car reports it disabled.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractAppCompatActivity;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.HelmetConfirmDialog;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.RemoteControlView;

import app.device.control.DeviceManager;
import app.device.control.DeviceManager2;

import app.util.Logger;
import app.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Registered as a device listener in onCreate and unregistered in onDestroy. Sensor callbacks
 * arrive only between onResume and onPause, and only when a gravity sensor exists.
 */
public class ActivityRemoteControl extends AbstractAppCompatActivity
        implements DeviceManager.DeviceStateListener, SensorEventListener {
    private static final String LOG_TAG = "ActivityRemoteControl";
    /**
     * Upper bound shown for battery; readings above 90 are displayed as this value when the car
     * has a model name.
     */
    private static final int MAX_PERCENT = 100;
    private TextView actionBarTitle;
    private CheckBox remoteSwitch;
    private RemoteControlView remoteControlView;
    private TextView speedValueText;
    private TextView logView;
    // direction value for debug
    private TextView directionLog;
    private TextView batteryText;
    private TextView speedText;
    private DeviceManager deviceManager;
    private SelfBalancingCar car;
    /**
     * Volatile because the UI thread writes it (from setRemoteControlState and resetControlState)
     * while the command scheduler thread reads it on every tick.
     */
    private volatile boolean remoteControlEnabled;

    /**
     * Set only by onBackPressed. While true, a RIDE work-mode report no longer shows the confirm
     * dialog, and a disabled switch report finishes the activity.
     */
    private boolean exitRequested;
    /**
     * Set by the RSSI timeout message and cleared by an RSSI report or init(); while true, both
     * scheduler tasks skip their work.
     */
    private volatile boolean rssiTimeout;

    private ScheduledExecutorService commandExecutor;
    private ScheduledExecutorService rssiExecutor;

    /**
     * Latest joystick values, written on the UI thread and read by the command scheduler, hence
     * volatile; a stop command resets both to 0 so the next periodic send also stops.
     */
    private volatile byte leftRightValue;
    private volatile byte forwardBackValue;

    /**
     * Negative speeds display as 0. The resource format is applied first, then short results are
     * left-padded, and any comma from a locale decimal separator is turned into a dot.
     */
    private void showSpeed(float speed) {
        if (speed < 0) {
            speed = 0;
        }
        String speedValue = String.format(getString(R.string.value_device_speed_ex), speed);
        // Pads results of three characters or fewer with one leading zero, e.g. a formatted "5.0"
        // becomes "05.0".
        if (speedValue.length() <= 3) {
            speedValue = "0" + speedValue;
        }
        speedText.setText(speedValue.replace(',', '.'));
    }

    SeekBar speedSeekBar;
    ProgressBar loadingProgress;
    /**
     * Set when a reconnect is started, so the next enabled switch report re-applies the saved max
     * speed; cleared once that happens.
     */
    boolean waitingConnection = false;
    private final String dateTimePattern = "yyyy-MM-dd HH:mm:ss.SSS";
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(dateTimePattern);
    /**
     * Counts max-speed reports since the last reset. The first one, which follows the automatic
     * apply on connect, shows no toast; later ones confirm a user change.
     */
    private int speedSetCount = 0;

    /**
     * The seek bar range 0..4 stands for max speeds 1..5, so the progress is speed minus one,
     * clamped at 0: a speed of 3 sets progress 2, and 0 sets progress 0.
     */
    public void saveMaxSpeed(int maxSpeed) {
        int progress = maxSpeed - 1;
        if (progress < 0) {
            progress = 0;
        }
        SharedPreferences settings = getSharedPreferences("app.conf", MODE_PRIVATE);
        // commit() writes synchronously, so the value is already stored when applySavedMaxSpeed
        // next reads it.
        settings.edit().putInt("max_remote_control_speed", maxSpeed).commit();
        speedSeekBar.setProgress(progress);
    }

    /**
     * Shared by the command scheduler period and the throttle in sendRemoteCommand.
     */
    private final long commandIntervalMs = 200;

    /**
     * Only sendRemoteCommand updates this; the periodic scheduler sends do not, so they neither
     * reset nor respect the throttle.
     */
    private long lastCommandTime;

    private final int MSG_CONNECT = 0x110;
    private final int MSG_CONNECT_TIMEOUT = 0x111;
    private final int MSG_RSSI_TIMEOUT = 0x112;

    /**
     * Guards switchRemoteControlMode so only one on/off request is outstanding. It is cleared
     * again by a switch-state report, a failed mode-switch result or an RSSI timeout.
     */
    private boolean remoteModeIdle = true;

    private HelmetConfirmDialog workModeDialog;
    private HelmetConfirmDialog reconnectDialog;
    /**
     * Created during activity construction with no Looper argument, so messages run on the main
     * thread. This is what lets scheduler threads post RSSI timeouts that then touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT:
                    connectDevice();
                    break;
                case MSG_CONNECT_TIMEOUT:
                    handleConnectFailed();
                    break;
                case MSG_RSSI_TIMEOUT:
                    rssiTimeout = true;
                    rssiRetryCount++;
                    Logger.logDebug(LOG_TAG, "read rssi timeout, count=" + rssiRetryCount);
                    // rssiRetryCount is reset only in init(), so after a timeout has been handled,
                    // further timeouts just log until the car reports a state that triggers init()
                    // again.
                    if (rssiRetryCount <= 1) {
                        handleRssiTimeout();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private int rssiRetryCount = 0;

    /**
     * Runs from onCreate and again whenever the car reports state 3. It clears every pending
     * connect, connect-timeout and RSSI-timeout message, so a finished reconnect cancels its
     * 20-second failure timer.
     */
    private void init() {
        rssiRetryCount = 0;
        rssiTimeout = false;
        loadingProgress.setVisibility(View.GONE);
        handler.removeMessages(MSG_CONNECT);
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        handler.removeMessages(MSG_RSSI_TIMEOUT);
        // Goes through the remoteModeIdle guard, so a repeat call while a switch request is still
        // outstanding sends nothing.
        turnOnRemoteControlMode();
        startSchedulers();
        updateFromDevice();
    }

    /**
     * Shutting down the previous executors first keeps repeated init() calls from stacking extra
     * periodic tasks. shutdown() lets a running tick finish but cancels later runs.
     */
    private void startSchedulers() {
        if (rssiExecutor != null) {
            rssiExecutor.shutdown();
        }
        if (commandExecutor != null) {
            commandExecutor.shutdown();
        }
        // read rssi periodically to check the connection state
        rssiExecutor = Executors.newSingleThreadScheduledExecutor();
        rssiExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Each read arms a 3000 ms timeout, and reads repeat every 500 ms, so several
                // timeout messages can be pending at once. An rssi event (10002) removes all of
                // them. Once rssiTimeout is set, reads stop until an rssi event or init() clears it.
                if (!rssiTimeout) {
                    car.readRssi();
                    handler.sendEmptyMessageDelayed(MSG_RSSI_TIMEOUT, 3000);
                } else {
                    Logger.logDebug(LOG_TAG, "timout now, can not read rssi");
                }
            }
        }, 0, 500, TimeUnit.MILLISECONDS);

        // send remote control command periodically
        commandExecutor = Executors.newSingleThreadScheduledExecutor();
        commandExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Both conditions are rechecked every tick, so disabling remote mode or an RSSI
                // timeout stops the stream without restarting the scheduler.
                if (remoteControlEnabled && !rssiTimeout) {
                    car.sendRemoteControlCommand(forwardBackValue, leftRightValue);
                } else {
                    Logger.logDebug(LOG_TAG, "Not enable remote control mode");
                }
            }
        }, 0, commandIntervalMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Must run before init(), which uses loadingProgress, and after hasGravitySensor is set in
     * onCreate, because it decides whether the work-mode selector is visible.
     */
    private void initViews() {
        remoteControlView = (RemoteControlView) findViewById(R.id.remoteControlBall);
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        actionBarTitle.setText(getString(R.string.slider_menu_RemoteControl));
        logView = (TextView) findViewById(R.id.logView);
        directionLog = (TextView) findViewById(R.id.directionLog);
        if (ApplicationMain.isDebugMode(ApplicationMain.getInstance())) {
            logView.setVisibility(View.VISIBLE);
            directionLog.setVisibility(View.VISIBLE);
        } else {
            logView.setVisibility(View.GONE);
            directionLog.setVisibility(View.GONE);
        }
        speedSeekBar = (SeekBar) findViewById(R.id.seekBar);
        speedValueText = (TextView) findViewById(R.id.speedValue);
        // Progress 0..4 maps to max speeds 1..5 km/h, matching saveMaxSpeed and the +1 in
        // onStopTrackingTouch.
        speedSeekBar.setMax(4);
        speedSeekBar.setProgress(0);
        loadingProgress = (ProgressBar) findViewById(R.id.progress);
        loadingProgress.setVisibility(View.GONE);

        speedValueText.setText("1km/h");
        remoteControlView.setBallEnabled(false);
        remoteControlView.setLeftText(getString(R.string.direction_left));
        remoteControlView.setRightText(getString(R.string.direction_right));
        remoteControlView.setForwardText(getString(R.string.direction_front));
        remoteControlView.setBackward(getString(R.string.direction_back));
        remoteControlView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only shows a hint when the ball is disabled. Returning false leaves the touch
                // for RemoteControlView itself to handle.
                if (!remoteControlView.isBallEnabled() && event.getAction() == MotionEvent.ACTION_UP) {
                    ToastUtils.showShortToast(R.string.turn_on_remote_mode);
                }
                return false;
            }
        });
        remoteControlView.setOnInnerCircleMoveListener(new RemoteControlView.InnerCircleMoveListener() {
            @Override
            public void onInnerCircleMove(float outerCircleRadius, float innerCircleRadius, float leftRightRatio, float forwardBackRatio) {
                // Ratios are scaled by 100 and narrowed to a byte, e.g. a forward ratio of 0.5
                // becomes 50.
                forwardBackValue = (byte) (forwardBackRatio * 100);
                leftRightValue = (byte) (leftRightRatio * 100);
                directionLog.setText("LR:" + leftRightValue + ";FB:" + forwardBackValue);
                // Besides feeding the periodic sender, each move tries an immediate send, which
                // the 200 ms throttle may drop.
                if (remoteControlEnabled) {
                    sendRemoteCommand(forwardBackValue, leftRightValue, false);
                }
            }
        });

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final position on release is sent, as progress + 1; the car's max-speed
                // report then updates the label and the stored setting.
                if (remoteControlEnabled) {
                    setMaxSpeed(seekBar.getProgress() + 1);
                } else {
                    ToastUtils.showShortToast(R.string.turn_on_remote_mode);
                }
            }
        });
        remoteSwitch = (CheckBox) findViewById(R.id.checkbox_remote_control_switch);
        findViewById(R.id.action_bar_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        batteryText = (TextView) findViewById(R.id.battery);
        speedText = (TextView) findViewById(R.id.speed);

        findViewById(R.id.layout_remote_control_switch).setVisibility(View.GONE);
        // The switch row is hidden, so this toggle, which inverts the checkbox state as the
        // requested mode, is reachable only if the row is shown again.
        findViewById(R.id.layout_remote_control_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (car != null) {
                    car.switchRemoteControlMode(!remoteSwitch.isChecked());
                }
            }
        });
        findViewById(R.id.layout_remote_control_switch).setVisibility(View.GONE);
        TextView batteryLabel = (TextView) findViewById(R.id.label_battery);
        if (ApplicationMain.isFrenchLocale(this)) {
            batteryLabel.setText("Pourcentage de\nla batterie");
        }
        // Replaces this screen with the vertical layout variant; finishing here runs onDestroy,
        // which stops both schedulers.
        findViewById(R.id.controlBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ActivityRemoteControlVertical.class);
                startActivity(intent);
                finish();
            }
        });
        RadioGroup workMode = (RadioGroup) findViewById(R.id.work_mode);
        workMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Work mode 1 is the one onSensorChanged checks before moving the ball from
                // gravity data; mode 0 leaves the ball to touch input.
                if (checkedId == R.id.gesture) {
                    remoteControlView.setWorkMode(0);
                } else if (checkedId == R.id.gravity) {
                    remoteControlView.setWorkMode(1);
                }

            }
        });
        // Without a gravity sensor the selector stays hidden.
        if (hasGravitySensor) {
            workMode.setVisibility(View.VISIBLE);
        } else {
            workMode.setVisibility(View.GONE);
        }

    }

    /**
     * With immediately = false the given values are sent if the throttle allows. With immediately
     * = true the passed values are ignored, and both stored joystick values and the sent command
     * are forced to zero.
     */
    public final void sendRemoteCommand(byte forwardBack, byte leftRight, boolean immediately) {
        if (car != null) {
            long now = System.currentTimeMillis();
            // At most one command per 200 ms, counted from the last send through this method. A
            // stop request (immediately = true) is never skipped.
            if (immediately || now - lastCommandTime > commandIntervalMs) {
                lastCommandTime = now;
                // A send through here at time t blocks non-immediate sends until t + 201 ms; a
                // stop request at any time restarts that window.
                if (!immediately) {
                    car.sendRemoteControlCommand(forwardBack, leftRight);
                } else {
                    // send a zero command to stop the car immediately
                    forwardBackValue = 0;
                    leftRightValue = 0;
                    car.sendRemoteControlCommand((byte) 0, (byte) 0);
                }
            }
        }
    }

    /**
     * A RIDE report (unless exiting) shows a non-cancelable prompt to switch into remote mode. It
     * reuses the existing dialog if it is only hidden, and ignores the report if the dialog is
     * already showing. Any other mode dismisses the dialog and removes its fragment so a later
     * RIDE report builds a fresh one.
     */
    public final void onWorkModeChanged(SelfBalancingCar.WorkMode workMode) {
        if (workMode == SelfBalancingCar.WorkMode.RIDE && !exitRequested) {
            if (workModeDialog != null && workModeDialog.getDialog() != null
                    && workModeDialog.getDialog().isShowing()) {
                // ignore for already showing
                return;
            }
            if (workModeDialog != null && workModeDialog.getDialog() != null
                    && !workModeDialog.getDialog().isShowing()) {
                // not showing, show it directly
                workModeDialog.getDialog().show();
                return;
            }
            if (workModeDialog == null) {
                workModeDialog = HelmetConfirmDialog.newInstanceWithoutCode(
                        getString(R.string.app_tip), getString(R.string.switch_to_remote_mode),
                        new HelmetConfirmDialog.HelmetDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog, View dialogView) {
                        // Calls the car directly rather than turnOnRemoteControlMode, so the
                        // remoteModeIdle guard does not block this request.
                        car.switchRemoteControlMode(true);
                    }

                    @Override
                    public void onCancel(Dialog dialog, View dialogView) {
                        dialog.dismiss();
                        // finish this activity
                        finish();
                    }
                });
                // Non-cancelable, so the user must pick confirm or cancel; cancel leaves the
                // screen.
                workModeDialog.setCancelable(false);
            }
            workModeDialog.show(getSupportFragmentManager(), "WorkModeDialog");
        } else {
            // Clearing the field after removing the fragment forces the next RIDE report to create
            // and add a new dialog instance.
            if (workModeDialog != null) {
                workModeDialog.dismiss();
                Fragment dialogFragment =
                        getSupportFragmentManager().findFragmentByTag("WorkModeDialog");
                if (dialogFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(dialogFragment).commit();
                    Logger.logDebug(LOG_TAG, "WorkModeDialog is removed");
                } else {
                    Logger.logDebug(LOG_TAG, "WorkModeDialog is not existed");
                }
                workModeDialog = null;
            }
        }
    }

    /**
     * Silently ignored when no car is selected.
     */
    private void setMaxSpeed(int maxSpeed) {
        if (car != null) {
            car.setMaxRemoteControlSpeed(maxSpeed);
        }
    }

    /**
     * Applies a switch-state report from the car. The branch order matters: the first enable ever
     * applies the saved max speed once, a disable after a back press finishes the screen, and an
     * enable after a reconnect re-applies the saved max speed.
     */
    private void setRemoteControlState(boolean enabled) {
        remoteControlEnabled = enabled;
        remoteSwitch.setChecked(enabled);
        remoteControlView.setBallEnabled(enabled);

        if (enabled) {
            ToastUtils.showShortToast(R.string.setting_success);
        }

        // settingsApplied is never reset, so this branch fires only on the first enable; later
        // enables rely on waitingConnection instead.
        if (remoteControlEnabled && !settingsApplied) {
            settingsApplied = true;
            applySavedMaxSpeed();
        } else if (exitRequested && !enabled) {
            finish();
        } else if (waitingConnection && remoteControlEnabled) {
            // restore max speed after re-connected
            waitingConnection = false;
            applySavedMaxSpeed();
        }
    }

    /**
     * Reads the stored speed, defaulting to 1, and sends it to the car. The car's max-speed report
     * then comes back through saveMaxSpeed, which stores it again and moves the seek bar.
     */
    private void applySavedMaxSpeed() {
        int maxSpeed = getSharedPreferences("app.conf", MODE_PRIVATE).
                getInt("max_remote_control_speed", 1);
        car.setMaxRemoteControlSpeed(maxSpeed);
    }

    /**
     * Returns the screen to its disconnected look and stops both schedulers. It assumes
     * startSchedulers already ran, since it calls the executors without a null check.
     */
    private void resetControlState() {
        speedValueText.setText("1km/h");
        speedSetCount = 0;
        showSpeed(0);
        showBattery(0);
        remoteControlEnabled = false;
        remoteControlView.setBallEnabled(false);
        speedSeekBar.setProgress(0);
        remoteSwitch.setChecked(false);
        // Only init() creates new executors, so commands and RSSI polling stay off until the car
        // reports the state that triggers init().
        if (!rssiExecutor.isShutdown()) {
            rssiExecutor.shutdown();
        }
        if (!commandExecutor.isShutdown()) {
            commandExecutor.shutdown();
        }
    }

    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar car) {
        this.car = car;
    }

    @Override
    public void onBackPressed() {
        // only exit with unlocked
        if (remoteControlEnabled && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            exitRequested = true;
            // turn off remote control mode first
            turnOffRemoteControlMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onScanningChanged(boolean connected) {

    }

    @Override
    public void onDeviceUpdated(SelfBalancingCar car, int id, Object object) {
        if (car != this.car) {
            return;
        }
        switch (id) {
            // state
            case 10000:
                int carState = (Integer) object;
                Logger.logDebug(LOG_TAG, "BleDevice.UpdateType.STATE:" + carState);
                // Reaching state 3 restarts polling and command sending and asks the car to enter
                // remote mode.
                if (carState == 3) {
                    init();
                }
                break;

            // error code
            case 10200:
                int errorCode = (Integer) object;
                if (errorCode > 0) {
                    Logger.logDebug(LOG_TAG, "BleDevice.UpdateType.ERROR_CODE:" + errorCode);
                }
                break;

            // warning code
            case 10201:
                int errCode = (Integer) object;
                if (errCode > 0) {
                    Logger.logDebug(LOG_TAG, "BleDevice.UpdateType.WARNING_CODE:" + errCode);
                }
                // Warning 0x10 triggers a fresh request to enter remote mode, subject to the
                // remoteModeIdle guard.
                if (errCode == 0x10) {
                    turnOnRemoteControlMode();
                }
                break;

            // rssi
            case 10002:
                int rssi = (Integer) object;
                // Any RSSI report clears the timeout flag and cancels every armed timeout, which
                // lets the poller read again on its next tick.
                rssiTimeout = false;
                handler.removeMessages(MSG_RSSI_TIMEOUT);
                // Below -95 dBm a stop is requested. It is not throttled.
                if (rssi < -95) {
                    // weak signal, stop the car
                    sendRemoteCommand((byte) 0, (byte) 0, true);
                }
                break;

            // battery
            case 10206:
                showBattery((Integer) object);
                break;

            // speed
            case 10208:
                showSpeed((Float) object);
                break;
            // max remote control speed
            case 10234:
                final float maxRemoteControlSpeed = (Float) object;
                // The float is truncated for display and storage, e.g. 3.7 shows "3km/h" and
                // stores 3.
                speedValueText.setText((int) maxRemoteControlSpeed + "km/h");
                saveMaxSpeed((int)maxRemoteControlSpeed);
                speedSetCount++;
                // The count starts at 0, so the toast appears from the second report onward.
                if (speedSetCount > 1) {
                    ToastUtils.showShortToast(R.string.setting_success);
                }
                break;
            // remote control switch
            case 10233:
                boolean enabled = (Boolean) object;
                // mark remote control idle whenever the switch state is reported
                remoteModeIdle = true;
                setRemoteControlState(enabled);
                break;

            // work mode
            case 10202:
                SelfBalancingCar.WorkMode workMode = (SelfBalancingCar.WorkMode) object;
                Logger.logDebug(LOG_TAG, "BleDevice.UpdateType.WORK_MODE:" + workMode);
                onWorkModeChanged(workMode);
                break;
            // result codes
            case 10001:
                int resultCode = (Integer) object;
                // 20218 means the mode-switch request failed here: the RIDE prompt is shown again
                // and the idle guard is released so the user can retry.
                if (resultCode == 20001) {
                    Logger.logDebug(LOG_TAG, "连接断开;更新时间:" + dateFormat.format(new Date()));
                } else if (resultCode == 20218) {
                    ToastUtils.showShortToast(R.string.setting_failed);
                    onWorkModeChanged(SelfBalancingCar.WorkMode.RIDE);
                    remoteModeIdle = true;
                } else if (resultCode == 20219) {
                    ToastUtils.showShortToast(R.string.failed_to_set_max_remote_control_speed);
                }
                break;
            default:
                break;
        }
    }

    /**
     * When the car has a model name, readings 0..90 are scaled by 1.1 and truncated (50 gives 55,
     * 90 gives 99), and readings above 90 show 100. Without a model name the raw value is shown,
     * with negatives clamped to 0.
     */
    private void showBattery(int batteryPercentage) {
        if (car != null && !TextUtils.isEmpty(car.getModelName())) {
            if (batteryPercentage >= 0 && batteryPercentage <= 90) {
                batteryPercentage = (int)(batteryPercentage * 1.1f);
            } else {
                batteryPercentage = MAX_PERCENT;
            }
        }
        if (batteryPercentage < 0) {
            batteryPercentage = 0;
        }
        batteryText.setText(batteryPercentage + "%");
    }

    private boolean settingsApplied;
    private Sensor gravitySensor;
    private SensorManager sensorManager;
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Gravity input is ignored entirely while remote mode is off, even if the ball were
        // enabled.
        if (!remoteControlEnabled) {
            //ignore if remote mode is not enabled
            return;
        }
        // Requires gravity work mode and an enabled ball as well.
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY
                && remoteControlView.isBallEnabled()
                && remoteControlView.getWorkMode() == 1) {
            float x = event.values[0];
            float y = event.values[1];
            // normalize x and y to the range [-1, 1]
            x = (x / 9.8f);
            y = (y / 9.8f);
            if (Math.abs(x) < 0.02) {
                x = 0.f;
            }
            if (Math.abs(y) < 0.02) {
                y = 0.f;
            }
            // x is negated before moving the ball, so with x = 4.9 the ball moves by -0.5 on the
            // left/right axis; moving the ball feeds the inner-circle listener, which updates the
            // command bytes.
            remoteControlView.moveBall(-x, y);
        }
    }

    private boolean hasGravitySensor;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control);

        // Uses the static manager held by ActivityDeviceMain, which must already be set before
        // this screen opens. The selected car may be null, and most methods check for that.
        deviceManager = ActivityDeviceMain.deviceManager;
        deviceManager.registerListener(this);
        car = deviceManager.getSelectedDevice();

        // Get an instance of the SensorManager
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The presence check drives both hasGravitySensor and whether onResume registers a
        // listener.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
            // gravity sensor available
            gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            hasGravitySensor = true;
        } else {
            hasGravitySensor = false;
        }

        // initViews must come before init, which touches loadingProgress and starts the
        // schedulers.
        initViews();
        init();
    }

    /**
     * Posts an immediate connect attempt and a 20-second failure timer. Old messages are removed
     * first so repeated confirms never leave two timers; init() cancels the timer when the car
     * reaches state 3.
     */
    private void restartConnectTimers() {
        handler.removeMessages(MSG_CONNECT);
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        handler.sendEmptyMessage(MSG_CONNECT);
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 20000);
    }

    /**
     * Hides the manager's own connecting dialog and asks it to auto-connect, showing this screen's
     * progress spinner instead. The connecting dialog is re-enabled in onDestroy.
     */
    private void connectDevice() {
        if (car != null) {
            // temporarily disable auto-reconnect
            ((DeviceManager2) deviceManager).setConnectingDialogEnabled(false);
            ((DeviceManager2) deviceManager).sendAutoConnectMessage();
            loadingProgress.setVisibility(View.VISIBLE);
            // Marks the reconnect so the next enabled switch report restores the saved max speed.
            waitingConnection = true;
        } else {
            ToastUtils.showShortToast(R.string.connection_failed);
        }
    }

    /**
     * Runs when the 20-second timer fires before init() cancels it; it only reports failure and
     * does not retry.
     */
    private void handleConnectFailed() {
        ToastUtils.showShortToast(R.string.connection_failed);
        loadingProgress.setVisibility(View.GONE);
        handler.removeMessages(MSG_CONNECT);
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
    }

    /**
     * Fills speed and battery from the car's current values so the screen is correct before the
     * next update arrives.
     */
    private void updateFromDevice() {
        if (car != null) {
            showSpeed(car.getSpeed());
            showBattery(car.getBatteryPercent());
        }
    }

    /**
     * Stops both schedulers, restores the manager's connecting dialog and verify flag, and drops
     * all pending Handler messages, so no timeout or connect attempt runs after the screen is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        deviceManager.unregisterListener(this);
        if (!commandExecutor.isShutdown()) {
            commandExecutor.shutdown();
        }
        if (!rssiExecutor.isShutdown()) {
            rssiExecutor.shutdown();
        }
        ((DeviceManager2) deviceManager).setConnectingDialogEnabled(true);
        ((DeviceManager2) deviceManager).setVerifyPending(true);
        // Passing null removes every callback and message for this handler.
        handler.removeCallbacksAndMessages(null);
     }

    /**
     * Requests the car to leave remote mode only when no other switch request is outstanding; the
     * call itself is still logged either way.
     */
    private void turnOffRemoteControlMode() {
        if (car != null && remoteModeIdle) {
            remoteModeIdle = false;
            car.switchRemoteControlMode(false);
        }
        Logger.logDebug(LOG_TAG, "turnOffRemoteControlMode called");
    }

    private void turnOnRemoteControlMode() {
        if (car != null && remoteModeIdle) {
            remoteModeIdle = false;
            car.switchRemoteControlMode(true);
        }
        Logger.logDebug(LOG_TAG, "turnOnRemoteControlMode called");
    }

    /**
     * Stops the car before tearing down, so the last command is zero. It then stops the
     * schedulers, disconnects and offers a reconnect. Releasing remoteModeIdle lets the init()
     * after reconnecting send a new enable request.
     */
    private void handleRssiTimeout() {
        sendRemoteCommand((byte) 0, (byte) 0, true);
        resetControlState();
        ((DeviceManager2) deviceManager).setVerifyPending(false);
        deviceManager.disconnect(car.getAddress());
        showReconnectDialog(true);
        remoteModeIdle = true;
    }

    /**
     * Same show/reuse/create pattern as the work-mode dialog. Confirm restarts connection timers
     * only when reconnectOnConfirm is true, and cancel leaves the screen.
     */
    private void showReconnectDialog(final boolean reconnectOnConfirm) {
        if (reconnectDialog != null && reconnectDialog.getDialog() != null
                && reconnectDialog.getDialog().isShowing()) {
            // ignore for already showing
            return;
        }
        if (reconnectDialog != null && reconnectDialog.getDialog() != null
                && !reconnectDialog.getDialog().isShowing()) {
            // not showing, show it directly
            reconnectDialog.getDialog().show();
            return;
        }
        if (reconnectDialog == null) {
            reconnectDialog = HelmetConfirmDialog.newInstanceWithoutCode(
                    getString(R.string.app_tip), getString(R.string.whether_to_reconnect),
                    new HelmetConfirmDialog.HelmetDialogListener() {
                        @Override
                        public void onConfirm(Dialog dialog, View dialogView) {
                            dialog.dismiss();
                            if (reconnectOnConfirm) {
                                restartConnectTimers();
                            }
                        }

                        @Override
                        public void onCancel(Dialog dialog, View dialogView) {
                            dialog.dismiss();
                            // finish this activity
                            finish();
                        }
                    });
            // Non-cancelable, so the screen stays blocked until the user chooses to reconnect or
            // leave.
            reconnectDialog.setCancelable(false);
        }
        reconnectDialog.show(getSupportFragmentManager(), "ReconnectDialog");
    }

    private void dismissReconnectDialog() {
        if (reconnectDialog != null) {
            reconnectDialog.dismiss();
            Fragment dialogFragment =
                    getSupportFragmentManager().findFragmentByTag("ReconnectDialog");
            if (dialogFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(dialogFragment).commit();
                Logger.logDebug(LOG_TAG, "ReconnectDialog is removed");
            }
            reconnectDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gravitySensor != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gravitySensor != null) {
            sensorManager.registerListener(this, gravitySensor,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
