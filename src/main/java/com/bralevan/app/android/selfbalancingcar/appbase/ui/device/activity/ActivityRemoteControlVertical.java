/*
 * Drives a self-balancing car from two sliders that spring back to centre, one for forward/back
 * and one for left/right, plus a slider that picks the maximum speed. On creation it registers
 * with the shared device manager, asks the car to enter remote mode and starts two single-thread
 * schedulers: a 500 ms poller that calls sendStopTask and arms a 3 s timeout message, and a 200 ms
 * loop that resends the current slider values. Device events arriving through onDeviceUpdated
 * update the readouts, the work-mode dialog, the remote-mode flag and the signal state, and each
 * signal event cancels the pending timeouts. The main-thread Handler turns a timeout into a
 * disconnect and a reconnect prompt; confirming it starts auto-connect with a 20 s failure
 * deadline, and a STATE event of 3 reruns init(). The slider values and the timeout and connection
 * flags are volatile because the scheduler threads read them.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractAppCompatActivity;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.HelmetConfirmDialog;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.VerticalSeekBar;

import app.device.control.DeviceManager;
import app.device.control.DeviceManager2;

import app.util.Logger;
import app.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ActivityRemoteControlVertical extends AbstractAppCompatActivity implements DeviceManager.DeviceStateListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = ActivityRemoteControlVertical.class.getSimpleName();
    private final String timePattern = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside onDeviceUpdated.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(timePattern);
    private VerticalSeekBar verticalSeekBar;
    private HelmetConfirmDialog workModeDialog;
    private SeekBar horizontalSeekBar;
    /**
     * Counts max-speed reports (event 10234) since resetControls; the first report stays silent,
     * later ones show a success toast.
     */
    private int signalUpdateCount = 0;
    /**
     * Throttle for sendControl, equal to the period of the control loop.
     */
    private final long sendIntervalMs = 200;
    /**
     * Written on the UI thread in onProgressChanged and read by the control executor thread;
     * slider progress 0..200 maps to -100..100, which fits in a byte.
     */
    private volatile byte horizontalValue;
    private volatile byte verticalValue;
    private SeekBar speedSeekBar;
    private SelfBalancingCar carDevice;
    private ScheduledExecutorService controlExecutor;
    private TextView logView;
    private TextView directionLog;
    private TextView batteryText;
    private TextView speedText;
    /**
     * Time of the last command sent through sendControl, forced or not.
     */
    private long lastSendTime;
    private ScheduledExecutorService rssiExecutor;
    /**
     * Set by MSG_RETRY on the main thread and read by both scheduler threads; while true, polling
     * and control sends pause.
     */
    private volatile boolean signalTimedOut;
    private ProgressBar progressBar;
    /**
     * Mirrors the car's remote-mode state from event 10233 and gates every slider-driven send.
     */
    private volatile boolean connected;
    private DeviceManager deviceProvider;
    /**
     * Makes the first remote-mode enable load the stored max speed exactly once.
     */
    private boolean speedSynced;
    /**
     * Set by startConnect so that the first enable after a reconnect pushes the stored max speed
     * again.
     */
    private boolean pendingSpeedSync = false;
    /**
     * Set by back press; a later remote-mode disable then finishes the activity, and the RIDE
     * dialog is no longer offered.
     */
    private boolean exitRequested;
    /**
     * One-shot gate for turnOnRemoteMode and turnOffRemoteMode; it is re-armed by event 10233,
     * error 20218 and onReconnectNeeded.
     */
    private boolean remoteModePending = true;
    private static final int MSG_SIGNAL_TIMEOUT = 0x110;
    private static final int MSG_RECONNECT = 0x111;
    private static final int MSG_RETRY = 0x112;
    private HelmetConfirmDialog reconnectDialog;
    /**
     * The no-argument Handler binds to the looper of the creating thread, the main thread here, so
     * these cases can touch views and dialogs.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SIGNAL_TIMEOUT:
                    // Posted by restartSignalTimer right after the user confirms the reconnect
                    // prompt.
                    startConnect();
                    break;
                case MSG_RECONNECT:
                    // Posted 20 s after a reconnect attempt; init() on STATE 3 removes it, so it
                    // only fires if the car never came back.
                    onConnectFailed();
                    break;
                case MSG_RETRY:
                    // Each poll posts its own MSG_RETRY and a signal event removes all of them.
                    // With polls at 0, 500, 1000 ms and no reply, the 3000 ms message fires first,
                    // sets count 1 and disconnects; the already-queued 3500 ms and later ones
                    // raise the count past 1 and return.
                    signalTimedOut = true;
                    timeoutCount++;
                    Logger.logDebug(TAG, "读取信号值超时;count=" + timeoutCount);
                    if (timeoutCount > 1) {
                        return;
                    }
                    onReconnectNeeded();
                    break;
            }
        }
    };
    /**
     * Reset only by init(), so a single reconnect prompt appears per connection.
     */
    private int timeoutCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control_vertical);
        // Order matters: init() needs carDevice from bindDevice and progressBar from initViews.
        bindDevice();
        initViews();
        init();
    }

    private void bindDevice() {
        // Takes the manager held statically by ActivityDeviceMain; carDevice can be null, which
        // refreshStatus, sendControl and turnOnRemoteMode check.
        deviceProvider = ActivityDeviceMain.deviceManager;
        deviceProvider.registerListener(this);
        carDevice = deviceProvider.getSelectedDevice();
    }

    private void initViews() {
        TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        actionBarTitle.setText(getString(R.string.slider_menu_RemoteControl));
        logView = (TextView) findViewById(R.id.logView);
        directionLog = (TextView) findViewById(R.id.directionLog);
        logView.setVisibility(View.VISIBLE);
        if (ApplicationMain.isDebugMode(ApplicationMain.getInstance())) {
            logView.setVisibility(View.VISIBLE);
            directionLog.setVisibility(View.VISIBLE);
        } else {
            logView.setVisibility(View.GONE);
            directionLog.setVisibility(View.GONE);
        }
        speedSeekBar = (SeekBar) findViewById(R.id.seekBar);
        // Progress 0..4 stands for max speeds 1..5; sends add one, and saveMaxSpeed subtracts one.
        speedSeekBar.setMax(4);
        speedSeekBar.setProgress(0);
        speedSeekBar.setOnSeekBarChangeListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        batteryText = (TextView) findViewById(R.id.battery);
        speedText = (TextView) findViewById(R.id.speed);
        findViewById(R.id.controlPlate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches to the other control layout and closes this one, so onDestroy releases
                // the schedulers and the listener.
                Intent intent = new Intent(v.getContext(), ActivityRemoteControl.class);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.action_bar_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        verticalSeekBar = findViewById(R.id.verticalSeekBar);
        // Range 0..200 with 100 as neutral; the boolean tag is true while no return-to-centre
        // animation runs on this slider.
        verticalSeekBar.setMax(200);
        verticalSeekBar.setProgress(100);
        verticalSeekBar.setOnSeekBarChangeListener(this);
        verticalSeekBar.setTag(true);
        horizontalSeekBar = findViewById(R.id.horizontalSeekBar);
        horizontalSeekBar.setMax(200);
        horizontalSeekBar.setProgress(100);
        horizontalSeekBar.setOnSeekBarChangeListener(this);
        horizontalSeekBar.setTag(true);
    }

    /**
     * Runs on creation and whenever the connection reaches STATE 3. It clears timeout state and
     * every pending handler message, including the 20 s failure deadline, re-requests remote mode
     * if the gate is open and restarts both schedulers.
     */
    private void init() {
        timeoutCount = 0;
        signalTimedOut = false;
        progressBar.setVisibility(View.GONE);
        messageHandler.removeMessages(MSG_SIGNAL_TIMEOUT);
        messageHandler.removeMessages(MSG_RECONNECT);
        messageHandler.removeMessages(MSG_RETRY);
        turnOnRemoteMode();
        startRemoteSchedulers();
        refreshStatus();
    }

    private void refreshStatus() {
        if (carDevice != null) {
            showSpeed(carDevice.getSpeed());
            showBattery(carDevice.getBatteryPercent());
        }
    }

    private void showBattery(int batteryPer) {
        // Negative readings show as 0%. For a car with a model name, readings of 0..90 are scaled
        // by 1.1, e.g. 50 gives 55% and 90 gives 99%, and readings over 90 show 100%.
        String batteryVal = String.valueOf(batteryPer < 0 ? 0 : batteryPer) + "%";
        if (carDevice != null && !TextUtils.isEmpty(carDevice.getModelName())) {
            if (batteryPer >= 0 && batteryPer <= 90) {
                batteryVal = String.valueOf((int) (batteryPer * 1.1F)) + "%";
            } else {
                batteryVal = "100%";
            }
        }
        batteryText.setText(batteryVal);
    }

    private void showSpeed(float spd) {
        if (spd < 0) {
            spd = 0;
        }
        // String.format uses the default locale, which may write a decimal comma; it is swapped
        // for a dot below. Results of three characters or fewer get a leading zero, so "5.0" would
        // become "05.0".
        String s = String.format(getString(R.string.value_device_speed_ex), spd);
        if (s.length() <= 3) {
            s = "0" + s;
        }
        speedText.setText(s.replace(',', '.'));
    }

    private void startRemoteSchedulers() {
        // Shutting down the previous executors stops their periodic tasks, so repeated init()
        // calls do not stack pollers or senders.
        if (rssiExecutor != null) {
            rssiExecutor.shutdown();
        }
        if (controlExecutor != null) {
            controlExecutor.shutdown();
        }
        rssiExecutor = Executors.newSingleThreadScheduledExecutor();
        rssiExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Polling stops sending while timed out. signalTimedOut is cleared by the next
                // RSSI event or by init().
                if (!signalTimedOut) {
                    // Every poll arms a 3 s MSG_RETRY; only a signal event (10002) can remove it
                    // before it fires.
                    carDevice.sendStopTask();

                    messageHandler.sendEmptyMessageDelayed(MSG_RETRY, 3000L);
                } else {
                    Logger.logDebug(TAG, "已超时，无法读取RSSI");
                }
            }
        }, 0, 500, TimeUnit.MILLISECONDS);
        controlExecutor = Executors.newSingleThreadScheduledExecutor();
        controlExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Until remote mode is confirmed, or while the signal is timed out, nothing is
                // sent. After that the latest slider values are resent every 200 ms even if no
                // slider moves.
                if (!connected || signalTimedOut) {
                    Logger.logDebug(TAG, "尚未开启遥控模式");
                    return;
                }
                carDevice.sendRemoteControlCommand(verticalValue, horizontalValue);
            }
        }, 0, 200, TimeUnit.MILLISECONDS);
    }

    /**
     * Starts a reconnect at once and schedules the failure notice 20 s later; both are removed
     * first so repeated confirms leave only one deadline.
     */
    private void restartSignalTimer() {
        messageHandler.removeMessages(MSG_SIGNAL_TIMEOUT);
        messageHandler.removeMessages(MSG_RECONNECT);
        messageHandler.sendEmptyMessage(MSG_SIGNAL_TIMEOUT);
        messageHandler.sendEmptyMessageDelayed(MSG_RECONNECT, 20 * 1000);
    }

    /**
     * The casts need deviceProvider to be a DeviceManager2 and would throw ClassCastException
     * otherwise. The manager's own connecting dialog is turned off because this screen shows
     * progressBar instead.
     */
    private void startConnect() {
        if (carDevice != null) {
            ((DeviceManager2) deviceProvider).setConnectingDialogEnabled(false);
            ((DeviceManager2) deviceProvider).sendAutoConnectMessage();
            progressBar.setVisibility(View.VISIBLE);
            pendingSpeedSync = true;
        } else {
            ToastUtils.showShortToast(R.string.connection_failed);
        }
    }

    /**
     * Reached only when the 20 s deadline passes; the schedulers stay stopped, so the screen is
     * idle until left.
     */
    private void onConnectFailed() {
        ToastUtils.showShortToast(R.string.connection_failed);
        progressBar.setVisibility(View.GONE);
        messageHandler.removeMessages(MSG_SIGNAL_TIMEOUT);
        messageHandler.removeMessages(MSG_RECONNECT);
    }

    /**
     * The forced zero command goes out before disconnecting, while the link may still carry it.
     * remoteModePending is re-armed so the init() after reconnection asks for remote mode again.
     */
    private void onReconnectNeeded() {
        sendControl((byte) 0, (byte) 0, true);
        resetControls();
        ((DeviceManager2) deviceProvider).setVerifyPending(false);
        deviceProvider.disconnect(carDevice.getDevice());
        showReconnectDialog(true);
        remoteModePending = true;
    }

    private void resetControls() {
        showSpeed(0);
        showBattery(0);
        signalUpdateCount = 0;
        // connected is cleared before the sliders are moved back; otherwise the programmatic
        // setProgress calls would send through onProgressChanged.
        connected = false;
        speedSeekBar.setProgress(0);
        horizontalSeekBar.setProgress(100);
        verticalSeekBar.setProgress(100);
        if (!rssiExecutor.isShutdown()) {
            rssiExecutor.shutdown();
        }
        if (!controlExecutor.isShutdown()) {
            controlExecutor.shutdown();
        }
    }

    private void sendControl(byte vertical, byte horizontal, boolean force) {
        // Sends at most one command per 200 ms. A forced stop is not bound by that interval, and
        // it sends zeros whatever vertical and horizontal hold.
        if (carDevice != null && (force || System.currentTimeMillis() - lastSendTime > sendIntervalMs)) {
            // Forced sends also set the timestamp, so a stop at t=1000 makes a slider change at
            // t=1150 be skipped, since 150 is not over 200.
            lastSendTime = System.currentTimeMillis();
            if (force) {
                carDevice.sendRemoteControlCommand((byte) 0, (byte) 0);
            } else {
                carDevice.sendRemoteControlCommand(vertical, horizontal);
            }
        }
    }

    private void sendMaxSpeed(final int speedVal) {
        if (carDevice != null) {
            carDevice.setMaxRemoteControlSpeed(speedVal);
        }
    }

    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar car) {
        carDevice = car;
    }

    @Override
    public void onDeviceUpdated(SelfBalancingCar car, int event, Object val) {
        // Compares by identity; events for any other car are ignored.
        if (car != carDevice) {
            return;
        }
        switch (event) {
            // connection state
            case 10000:
                // Each event carries a boxed value of a fixed type, and these casts throw if a
                // different type arrives.
                int state = (int) val;
                Logger.logDebug(TAG, "BleDevice.UpdateType.STATE:" + state);
                if (state == 3) {
                    init();
                }
                break;
            // battery level
            case 10206:
                showBattery((int) val);
                break;
            // current speed
            case 10208:
                showSpeed((float) val);
                break;
            case 10200:
                int errorCode = (int) val;
                if (errorCode > 0) {
                    Logger.logDebug(TAG, "BleDevice.UpdateType.ERROR_CODE:" + errorCode);
                }
                break;
            case 10201:
                int warningCode = (int) val;
                if (warningCode > 0) {
                    Logger.logDebug(TAG, "BleDevice.UpdateType.WARNING_CODE:" + warningCode);
                }
                if (warningCode == 16) {
                    // Warning code 16 asks for remote mode again, but only if the one-shot gate is
                    // open.
                    turnOnRemoteMode();
                }
                break;
            case 10202:
                Logger.logDebug(TAG, "BleDevice.UpdateType.WORK_MODE:" + val);
                applyWorkMode((SelfBalancingCar.WorkMode) val);
                break;
            // remote control mode switched on or off
            case 10233:
                boolean enabled = (boolean) val;
                // Re-arms the gate so the next turnOn or turnOff call is sent to the car.
                remoteModePending = true;
                onRemoteModeChanged(enabled);
                break;
            // signal strength (RSSI)
            case 10002:
                int signalVal = (int) val;
                signalTimedOut = false;
                String text = "信号强度:" + signalVal + ";更新时间:" + dateFormat.format(new Date());
                Logger.logDebug(TAG, text);
                logView.setText(text);
                // removeMessages drops every queued MSG_RETRY, so one reply cancels the timeouts
                // of all earlier polls.
                messageHandler.removeMessages(MSG_RETRY);
                if (signalVal < -95) {
                    // Clearing the shared values makes the control loop send zeros too, until a
                    // slider moves again; the sliders themselves stay where they are.
                    verticalValue = 0;
                    horizontalValue = 0;
                    sendControl((byte) 0, (byte) 0, true);
                }
                break;
            // error notification
            case 10001:
                int errType = (int) val;
                if (errType == 20001) {
                    Logger.logDebug(TAG, "连接断开;更新时间:" + dateFormat.format(new Date()));
                } else if (errType == 20218) {
                    ToastUtils.showShortToast(R.string.setting_failed);
                    // A failed mode switch puts the screen back in the RIDE state, which shows the
                    // switch prompt again.
                    applyWorkMode(SelfBalancingCar.WorkMode.RIDE);
                    remoteModePending = true;
                } else if (errType == 20219) {
                    ToastUtils.showShortToast(R.string.failed_to_set_max_remote_control_speed);
                }
                break;
            // max remote control speed
            case 10234:
                float maxSpeed = (float) val;
                // Moving the speed slider here does not send to the car, because max speed is sent
                // only from onStopTrackingTouch.
                saveMaxSpeed((int) maxSpeed);
                signalUpdateCount++;
                // The first report follows loadMaxSpeed on enable and stays silent; later reports
                // come from user changes and show a toast.
                if (signalUpdateCount > 1) {
                    ToastUtils.showShortToast(R.string.setting_success);
                }
                break;
        }
    }

    /**
     * RIDE mode, unless the user is leaving, shows a non-cancelable prompt; confirming calls
     * switchRemoteControlMode(true) directly, bypassing the remoteModePending gate, and cancelling
     * closes the screen. Any other mode removes the dialog and its fragment and drops the
     * reference, so the next RIDE builds a new one.
     */
    private void applyWorkMode(SelfBalancingCar.WorkMode mode) {
        if (mode == SelfBalancingCar.WorkMode.RIDE && !exitRequested) {
            Logger.logDebug(TAG, "step1");
            if (workModeDialog != null && workModeDialog.getDialog() != null && workModeDialog.getDialog().isShowing()) {
                Logger.logDebug(TAG, "step2");
                return;
            }
            if (workModeDialog != null && workModeDialog.getDialog() != null && !workModeDialog.getDialog().isShowing()) {
                workModeDialog.getDialog().show();
                Logger.logDebug(TAG, "step3");
                return;
            }
            if (workModeDialog == null) {
                workModeDialog = HelmetConfirmDialog.newInstanceWithoutCode(
                        getString(R.string.app_tip),
                        getString(R.string.switch_to_remote_mode), new HelmetConfirmDialog.HelmetDialogListener() {
                            @Override
                            public void onConfirm(Dialog dialog, View view) {
                                carDevice.switchRemoteControlMode(true);
                            }

                            @Override
                            public void onCancel(Dialog dialog, View view) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                Logger.logDebug(TAG, "step4");
                workModeDialog.setCancelable(false);
            }
            Logger.logDebug(TAG, "step5");
            // Reached when no dialog window exists yet, either just created or with getDialog()
            // still null.
            workModeDialog.show(getSupportFragmentManager(), "WorkModeDialog");
            Logger.logDebug(TAG, "step6");
        } else if (workModeDialog != null) {
            workModeDialog.dismiss();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("WorkModeDialog");
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                Logger.logDebug(TAG, "WorkModeDialog is removed");
            } else {
                Logger.logDebug(TAG, "WorkModeDialog is not existed");
            }
            workModeDialog = null;
        }
    }

    /**
     * Same three cases as the work-mode prompt: already visible does nothing, hidden is reshown,
     * and missing is created. The listener keeps the shouldReconnect value from the call that
     * created it.
     */
    private void showReconnectDialog(final boolean shouldReconnect) {
        if (reconnectDialog != null && reconnectDialog.getDialog() != null && reconnectDialog.getDialog().isShowing()) {
            return;
        }
        if (reconnectDialog != null && reconnectDialog.getDialog() != null && !reconnectDialog.getDialog().isShowing()) {
            reconnectDialog.getDialog().show();
            return;
        }
        if (reconnectDialog == null) {
            reconnectDialog = HelmetConfirmDialog.newInstanceWithoutCode(
                    getString(R.string.app_tip),
                    getString(R.string.whether_to_reconnect), new HelmetConfirmDialog.HelmetDialogListener() {
                        @Override
                        public void onConfirm(Dialog dialog, View view) {
                            dialog.dismiss();
                            if (shouldReconnect) {
                                restartSignalTimer();
                            }
                        }

                        @Override
                        public void onCancel(Dialog dialog, View view) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            reconnectDialog.setCancelable(false);
        }
        reconnectDialog.show(getSupportFragmentManager(), "ReconnectDialog");
    }

    private void onRemoteModeChanged(boolean enabled) {
        // The first enable loads the stored max speed. A disable after back press closes the
        // screen. An enable after startConnect reloads the max speed once.
        connected = enabled;
        if (enabled) {
            ToastUtils.showShortToast(R.string.setting_success);
        }
        if (connected && !speedSynced) {
            speedSynced = true;
            loadMaxSpeed();
        } else if (exitRequested && !enabled) {
            finish();
        } else if (pendingSpeedSync && connected) {
            pendingSpeedSync = false;
            loadMaxSpeed();
        }
    }

    @Override
    public void onScanningChanged(boolean isVerifying) {

    }

    @Override
    public void onBackPressed() {
        // With remote mode on, back only asks the car to leave remote mode; the screen finishes
        // when event 10233 reports it disabled.
        if (connected && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            exitRequested = true;
            turnOffRemoteMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the schedulers, gives back the two manager flags that startConnect and
        // onReconnectNeeded changed, and drops all queued messages so no handler case runs after
        // destruction.
        deviceProvider.unregisterListener(this);
        if (!controlExecutor.isShutdown()) {
            controlExecutor.shutdown();
        }
        if (!rssiExecutor.isShutdown()) {
            rssiExecutor.shutdown();
        }
        ((DeviceManager2) deviceProvider).setConnectingDialogEnabled(true);
        ((DeviceManager2) deviceProvider).setVerifyPending(true);
        messageHandler.removeCallbacksAndMessages(null);
    }

    private void turnOnRemoteMode() {
        // Sends at most once per re-arm of remoteModePending, so duplicate requests from init()
        // and warning 16 collapse into one.
        if (carDevice != null && remoteModePending) {
            remoteModePending = false;
            carDevice.switchRemoteControlMode(true);
        }
        Logger.logDebug(TAG, "turnOnRemoteControlMode called");
    }

    private void turnOffRemoteMode() {
        if (carDevice != null && remoteModePending) {
            remoteModePending = false;
            carDevice.switchRemoteControlMode(false);
        }
        Logger.logDebug(TAG, "turnOffRemoteControlMode called");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (seekBar.getId() == R.id.verticalSeekBar || seekBar.getId() == R.id.horizontalSeekBar) {
            if (seekBar.getId() == R.id.horizontalSeekBar) {
                // The horizontal axis is inverted and the vertical one is not: progress 150 gives
                // horizontal -50 or vertical 50. This also runs for programmatic setProgress
                // calls, such as the return animation and resetControls.
                horizontalValue = (byte) (100 - i);
            }
            if (seekBar.getId() == R.id.verticalSeekBar) {
                verticalValue = (byte) (i - 100);
            }
            directionLog.setText("左:" + horizontalValue + ";前:" + verticalValue);
            if (connected) {
                sendControl(verticalValue, horizontalValue, false);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.verticalSeekBar || seekBar.getId() == R.id.horizontalSeekBar) {
            // Releasing a direction slider springs it back to centre instead of holding the
            // command.
            int progress_inner = seekBar.getProgress();
            animateSeekBarReset(seekBar, progress_inner);
        }
        if (seekBar.getId() == R.id.seekBar) {
            if (connected) {
                // Max speed is sent only on release, e.g. progress 2 sends speed 3.
                sendMaxSpeed(seekBar.getProgress() + 1);
            } else {
                ToastUtils.showShortToast(R.string.turn_on_remote_mode);
            }
        }
    }

    public final void animateSeekBarReset(final SeekBar seekBar, int progress_inner) {
        // The tag blocks a second animation while one runs; a slider already at 100 is left alone.
        boolean tag = (boolean) seekBar.getTag();
        if (progress_inner != 100 && tag) {
            seekBar.setTag(false);
            ValueAnimator animator = ValueAnimator.ofInt(progress_inner, 100);
            animator.setDuration(500);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    // Each frame goes through onProgressChanged, so the car gets a falling series
                    // of commands over 500 ms instead of a jump to 0.
                    seekBar.setProgress(value);

                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    seekBar.setTag(true);
                }
            });

            animator.start();
        }
    }

    public void saveMaxSpeed(int speed) {
        final String CONF_FILE_NAME = "app.conf";
        SharedPreferences settings = getSharedPreferences(CONF_FILE_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously. The slider is set to speed minus one, and a speed of 0 or
        // below gives progress 0.
        settings.edit().putInt("max_remote_control_speed", speed).commit();
        speedSeekBar.setProgress(speed - 1 < 0 ? 0 : speed - 1);
    }

    private void loadMaxSpeed() {
        final String CONF_FILE_NAME = "app.conf";
        SharedPreferences settings = getSharedPreferences(CONF_FILE_NAME, Context.MODE_PRIVATE);
        // Defaults to speed 1 when nothing is saved yet; the car's 10234 reply then saves the
        // value back and moves the slider.
        int remoteControlSpeed = settings.getInt("max_remote_control_speed", 1);
        carDevice.setMaxRemoteControlSpeed(remoteControlSpeed);
    }
}
