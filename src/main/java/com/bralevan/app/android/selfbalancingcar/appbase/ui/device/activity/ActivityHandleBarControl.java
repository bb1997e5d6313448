/*
 * Runs a handlebar-style remote-control screen for the selected self-balancing car. Two
 * spring-back seek bars set the vertical and horizontal stick values, and a control timer resends
 * them every 200 ms while remote mode is on. A second timer polls the device every 500 ms and arms
 * a 3 s timeout that only an RSSI update clears, so a silent link stops control and offers a
 * reconnect. DeviceManager listener callbacks drive the battery and speed display, the remote-mode
 * switch results, the work-mode dialog and reinitialisation after reconnecting. On back press,
 * remote mode is turned off first, and the activity finishes once the device confirms.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.HelmetConfirmDialog;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.BatteryView;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.SpeedScaleView;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.SpeedSeekBar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.SpeedView;

import app.model.IntValue;

import app.device.control.DeviceManager;
import app.device.control.DeviceManager2;

import app.dialog.ErrorDialog;
import app.dialog.RemoteControlModePopup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.util.DensityUtil;
import app.util.Logger;
import app.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives device updates from the shared DeviceManager and stick changes from both SpeedSeekBars.
 * It also receives mode and dialog events from EventBus.
 */
public class ActivityHandleBarControl extends AppCompatActivity implements DeviceManager.DeviceStateListener, View.OnClickListener,
        SpeedSeekBar.SpeedSeekBarListener {
    public static final String TAG = "ActivityHandleBarControl";

    public final String timePattern = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * Used only to timestamp log lines for RSSI updates and disconnect events.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);
    /**
     * Counts max-speed reports (update 10234) since start or since resetControl. The success toast
     * appears from the second report on, so the report that follows the first apply stays silent.
     */
    public int setCount = 0;
    /**
     * Static flag that is true from onCreate until onDestroy ends. The dialog-code event handler
     * checks it before sending a switch request.
     */
    public static boolean isAlive = false;
    /**
     * Message codes handled by messageHandler below.
     */
    public final int MSG_CONNECT = 0x0110;
    public final int MSG_CONNECT_TIMEOUT = 0x0111;
    public final int MSG_RSSI_TIMEOUT = 0x0112;
    public final int MSG_GESTURE = 0x0113;
    /**
     * Incremented on each RSSI timeout and reset to 0 by init. The handler acts only while it is
     * at most 1.
     */
    public int rssiTimeoutCount = 0;
    public ScheduledExecutorService controlExecutor;
    public ScheduledExecutorService rssiExecutor;
    /**
     * Serves as both the control timer period and the minimum gap enforced in sendRemoteControl.
     */
    public final long sendIntervalMillis = 200;
    public long lastSendTime;
    public DeviceManager deviceController;
    public SelfBalancingCar device;
    /**
     * Set once a gesture-mode event arrives. It suppresses both setting_success toasts for the
     * rest of this instance.
     */
    public volatile boolean fromEvent;
    /**
     * Makes the saved max speed get pushed on the first remote-mode-on result only.
     */
    public boolean speedSettingApplied;
    public RemoteControlModePopup popupMenu;
    public BatteryView batteryView;
    public SpeedView speedView;
    public ImageView gestureImg;
    public SpeedSeekBar verticalSeekBar;
    public SpeedSeekBar horizontalSeekBar;
    /**
     * Starts from the device's current work mode and then follows the 10233 switch results.
     * resetControl clears it. No stick values are sent while it is false.
     */
    public volatile boolean isRemoteModeOn = false;
    /**
     * Written on the UI thread by onProgressChanged and read by the control executor thread, hence
     * volatile. Values run from -100 to 100.
     */
    public volatile byte horizontalSpeed;
    public volatile byte verticalSpeed;
    public SpeedScaleView speedScaleView;
    public ProgressBar progressBar;
    /**
     * True after a timeout fires. It stays true until the next RSSI update or init, and while it
     * holds, both timers skip their work.
     */
    public volatile boolean rssiTimeout;
    public boolean isResumed;
    /**
     * Set by connectDevice, so the next remote-mode-on result after a reconnect reapplies the
     * saved max speed.
     */
    public boolean waitingRemoteMode = false;
    /**
     * Set by back press. It makes the off result finish the activity and keeps the ride-mode
     * dialog from appearing.
     */
    public boolean isExiting;
    /**
     * True when no remote-mode switch request is outstanding. It is cleared when a request is sent
     * and set again by the 10233 result, by event 20218 and by handleConnectionLost.
     */
    public boolean remoteModeIdle = true;

    /**
     * Created during activity construction, so its messages run on the main thread. Connect,
     * timeout and gesture work therefore always touches views from the UI thread.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT:
                    connectDevice();
                    break;

                case MSG_CONNECT_TIMEOUT:
                    onConnectTimeout();
                    break;
                case MSG_RSSI_TIMEOUT:
                    // Freezes both timers until a fresh RSSI update arrives. From a count of 2 on,
                    // a timeout is only logged until init resets the count.
                    rssiTimeout = true;
                    rssiTimeoutCount++;
                    Logger.logDebug(TAG, "读取信号值超时;count=" + rssiTimeoutCount);
                    //如果出现一次超时就重启，出现连接断开
                    if (rssiTimeoutCount <= 1) {
                        handleConnectionLost();
                    }
                    break;
                case MSG_GESTURE:
                    startGestureControl(msg.arg1);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isAlive = true;

        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole time the car is being driven from this screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        setContentView(R.layout.activity_handle_bar_control);
        // The order matters: initView reads device to pick the gesture image, and init needs the
        // views and starts timers that call device.
        bindDeviceController();
        EventBus.getDefault().register(this);
        initView();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ErrorDialog.dismissCurrent();
        // Stops listener callbacks before teardown. The two DeviceManager2 flags below undo the
        // changes made by connectDevice and handleConnectionLost.
        deviceController.unregisterListener(this);
        if (!controlExecutor.isShutdown()) {
            controlExecutor.shutdown();
        }
        if (!rssiExecutor.isShutdown()) {
            rssiExecutor.shutdown();
        }
        ((DeviceManager2) deviceController).setConnectingDialogEnabled(true);
        ((DeviceManager2) deviceController).setVerifyPending(true);
        // Drops any pending connect, timeout or RSSI message so none runs against a destroyed
        // activity.
        messageHandler.removeCallbacksAndMessages(null);
        isAlive = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        // Zeroes the sticks so the control timer, which keeps running, sends neutral values. This
        // call itself passes through the 200 ms gate.
        horizontalSpeed = 0;
        verticalSpeed = 0;
        sendRemoteControl(verticalSpeed, horizontalSpeed, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    /**
     * Runs at creation and again when connection state 3 arrives. Clearing the connect and timeout
     * messages stops a pending 20 s reconnect timeout from firing after success.
     */
    private void init() {
        rssiTimeoutCount = 0;
        rssiTimeout = false;
        progressBar.setVisibility(View.GONE);
        messageHandler.removeMessages(MSG_CONNECT);
        messageHandler.removeMessages(MSG_CONNECT_TIMEOUT);
        messageHandler.removeMessages(MSG_RSSI_TIMEOUT);
        turnOnRemoteControlMode();
        startTimers();
        refreshDeviceInfo();
    }

    /**
     * Fills the speed and battery display from the device's cached values without waiting for an
     * update.
     */
    private void refreshDeviceInfo() {
        if (device != null) {
            float v = device.getSpeed();
            showSpeed(v);
            int batteryLevel = device.getBatteryPercent();
            setBatteryLevel(batteryLevel);
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void bindDeviceController() {
        // Takes the manager from ActivityDeviceMain's static field, so that activity must have set
        // it before this screen opens.
        deviceController = ActivityDeviceMain.deviceManager;
        deviceController.registerListener(this);
        device = deviceController.getSelectedDevice();
        // A null device counts as remote mode off.
        isRemoteModeOn = device != null && device.getWorkMode() == SelfBalancingCar.WorkMode.REMOTE_CONTROL;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        TextView leftText = findViewById(R.id.direction_left);
        TextView rightText = findViewById(R.id.direction_right);
        TextView frontText = findViewById(R.id.direction_front);
        TextView backText = findViewById(R.id.direction_back);
        // In right-to-left layouts, the four direction labels are reassigned from their string
        // resources.
        if (ApplicationMain.isRightToLeft(this)) {
            leftText.setText(R.string.direction_left);
            rightText.setText(R.string.direction_right);
            frontText.setText(R.string.direction_front);
            backText.setText(R.string.direction_back);
        }
        TextView title = findViewById(R.id.action_bar_title);
        title.setText(R.string.joypad_mode);
        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showControlModePopup(v);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressBar = findViewById(R.id.progress);
        batteryView = findViewById(R.id.batteryView);
        speedView = findViewById(R.id.speedView);
        gestureImg = findViewById(R.id.gesture_img);
        // The gesture image replaces the speed readout only for H3S or H3T models, and only when
        // gestures are enabled.
        if (device != null && SelfBalancingCar.isGestureEnabled) {
            if (TextUtils.equals("H3S", device.getModelName()) || TextUtils.equals("H3T", device.getModelName())) {
                gestureImg.setVisibility(View.VISIBLE);
                speedView.setVisibility(View.GONE);
            } else {
                gestureImg.setVisibility(View.GONE);
                speedView.setVisibility(View.VISIBLE);
            }
        } else {
            gestureImg.setVisibility(View.GONE);
            speedView.setVisibility(View.VISIBLE);
        }
        verticalSeekBar = findViewById(R.id.verticalSeekBar);
        verticalSeekBar.setProgressChangeListener(this);
        // The range is 0..200 with 100 as the neutral centre, and onProgressChanged maps it to a
        // signed stick value. The tag true marks the bar as free for a spring-back animation.
        verticalSeekBar.setMax(200);
        verticalSeekBar.setProgress(100);
        verticalSeekBar.setTag(true);
        horizontalSeekBar = findViewById(R.id.horizontalSeekBar);
        horizontalSeekBar.setProgressChangeListener(this);
        horizontalSeekBar.setMax(200);
        horizontalSeekBar.setProgress(100);
        horizontalSeekBar.setTag(true);
        speedScaleView = findViewById(R.id.speedScaleView);
        // With max 4, positions run from 0 to 4. Releasing at position p requests max speed p+1,
        // so position 2 requests 3, and saveMaxSpeed maps a report of 3 back to position 2.
        speedScaleView.setScaleCount(10);
        speedScaleView.setMax(4);
        speedScaleView.setProgress(0);
        speedScaleView.setProgressChangeListener(new SpeedScaleView.SpeedScaleListener() {
            @Override
            public void onProgressChanged(SpeedScaleView speedScaleView, int position, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SpeedScaleView speedScaleView) {

            }

            @Override
            public void onStopTrackingTouch(SpeedScaleView speedScaleView) {
                // Without remote mode on, the request is not sent and the user is told to turn
                // remote mode on.
                if (isRemoteModeOn) {
                    setMaxRemoteControlSpeed(speedScaleView.getProgress() + 1);
                } else {
                    ToastUtils.showShortToast(R.string.turn_on_remote_mode);
                }
            }
        });
    }

    /**
     * 启动定时器，读取RSSI、发送控制信号
     */
    private void startTimers() {
        // Shuts down earlier executors so that a re-init after reconnect does not leave two pairs
        // of timers running.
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
                //读取信号强度
                if (!rssiTimeout) {
                    // Each 500 ms round arms another 3 s timeout. An RSSI update removes all
                    // pending ones, so a timeout fires only when 3 s pass after a poll without an
                    // RSSI report in between.
                    device.sendStopTask();
                    messageHandler.sendEmptyMessageDelayed(MSG_RSSI_TIMEOUT, 3000);
                } else {
                    Logger.logDebug(TAG, "已超时，无法读取RSSI");
                }
            }
        }, 0, 500, TimeUnit.MILLISECONDS);
        controlExecutor = Executors.newSingleThreadScheduledExecutor();
        // Resends the current stick values so the device keeps receiving commands while a bar is
        // held still.
        controlExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // 发送控制信号
                if (isRemoteModeOn && !rssiTimeout) {
                    sendRemoteControl(verticalSpeed, horizontalSpeed, false);
                } else {
                    Logger.logDebug(TAG, "尚未开启遥控模式");
                }
            }
        }, 0, sendIntervalMillis, TimeUnit.MILLISECONDS);
    }

    private void turnOnRemoteControlMode() {
        // Allows only one switch request in flight. If one is pending or there is no device,
        // nothing is sent and only the log line runs.
        if (device != null && remoteModeIdle) {
            remoteModeIdle = false;
            device.switchRemoteControlMode(true);
        }
        Logger.logDebug(TAG, "turnOnRemoteControlMode called");
    }

    /**
     * 关闭遥控模式
     */
    private void turnOffRemoteControlMode() {
        // The off result comes back as update 10233. With isExiting set, it finishes the activity.
        if (device != null && remoteModeIdle) {
            remoteModeIdle = false;
            device.switchRemoteControlMode(false);
        }
        Logger.logDebug(TAG, "turnOffRemoteControlMode called");
    }

    /**
     * 设置进度条
     *
     * @param bar
     * @param progress_inner
     */
    @SuppressLint("LongLogTag")
    public final void resetSeekBar(final SpeedSeekBar bar, int progress_inner) {
        // The tag works as a busy flag. A bar already at 100, or one whose animation is still
        // running, is left alone.
        final boolean isDone = (boolean) bar.getTag();
        if (progress_inner != 100 && isDone) {
            bar.setTag(false);
            //动画从当前progress到100
            ValueAnimator anim = ValueAnimator.ofInt(progress_inner, 100);
            anim.setDuration(500);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int progress_animation = (int) animation.getAnimatedValue();
                    bar.setProgress(progress_animation);
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bar.setTag(true);
                }
            });
            anim.start();
        }
    }

    private void handleConnectionLost() {
        // The zero flag sends the stop past the 200 ms gate. resetControl then stops both timers,
        // so nothing resends old stick values.
        sendRemoteControl((byte) 0, (byte) 0, true);
        resetControl();
        ((DeviceManager2) deviceController).setVerifyPending(false);
        //重新验证
        deviceController.setCarInfo(device.getCarInfo());
        showReconnectDialog(true);
        // Frees the switch gate so the remote-mode request in the next init can be sent.
        remoteModeIdle = true;
    }

    /**
     * 发送遥控信号
     *
     * @param forward
     * @param leftward
     */
    private void sendRemoteControl(byte forward, byte leftward, boolean zero) {
        if (device != null) {
            long currentTime = System.currentTimeMillis();
            // Every send but the zero stop command shares this 200 ms gate with the timer and the
            // seekbar callbacks. A call less than 200 ms after the previous send sends nothing.
            if (zero || currentTime - lastSendTime >= sendIntervalMillis) {
                lastSendTime = currentTime;
                if (zero) {
                    device.sendRemoteControlCommand((byte) 0, (byte) 0);
                } else {
                    // Steering is mirrored when driving backward, for example forward -50 with
                    // leftward 30 sends leftward -30.
                    if (forward < 0) {
                        leftward = (byte) -leftward;
                    }

                    Logger.logDebug(TAG, "final forward:" + forward + ";leftward:" + leftward);
                    // For SR3, SR5 and SR6, forward is negated after the leftward step, so
                    // mirroring still follows the original sign. Forward -50 and leftward 30 go
                    // out as 50 and -30.
                    if (device != null && (TextUtils.equals("SR3", device.getModelName()) ||
                            TextUtils.equals("SR5", device.getModelName()) || TextUtils.equals("SR6", device.getModelName()))) {
                        forward = (byte) -forward;
                    }
                    device.sendRemoteControlCommand(forward, leftward);
                }
            }
        }

    }

    @Subscribe
    public void handControlModeEvent(IntValue value) {
        // The event value is compared with the one-hand and gravity modes and passed on as the
        // control_mode extra. Nothing is started while the gesture activity is active. fromEvent
        // suppresses the success toasts in this instance.
        if (value.getValue() == RemoteControlModePopup.MODE_ONE_HAND || value.getValue() == RemoteControlModePopup.MODE_GRAVITY) {
            if (popupMenu != null) {
                popupMenu.dismiss();
                popupMenu = null;
            }
            if (!ActivityGestureControl.isActivityVisible) {
                fromEvent = true;
                final int type = value.getValue();
                // Runs after 100 ms, posted through the scale view once the popup has been
                // dismissed.
                speedScaleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startGestureControl(type);
                    }
                }, 100);
            }
        }
    }

    private void startGestureControl(int type) {
        // Finishing here leads to onDestroy, which shuts down both timers and unregisters the
        // listener.
        Intent intent = new Intent(ActivityHandleBarControl.this, ActivityGestureControl.class);
        intent.putExtra(ActivityGestureControl.EXTRA_CONTROL_MODE, type);
        startActivity(intent);
        finish();
    }

    /**
     * 发送app最大遥控速度2
     *
     * @param speed
     */
    private void setMaxRemoteControlSpeed(int speed) {
        if (device != null) {
            device.setMaxRemoteControlSpeed(speed);
        }
    }

    @Override
    public void onBackPressed() {
        // While remote mode is on and no fragment is on the back stack, back requests remote mode
        // off instead of leaving. Leaving happens when the off result arrives.
        if (isRemoteModeOn && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            isExiting = true;
            turnOffRemoteControlMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar device) {
        // Later updates are accepted only from the newly selected device.
        this.device = device;
    }

    @Override
    public void onDeviceUpdated(SelfBalancingCar device, int type, Object value) {
        // Compares by reference, so updates from any other device object are ignored.
        if (device != this.device) {
            return;
        }
        switch (type) {
            case 10206: // 电量
                int batteryLevel = (Integer) value;
                setBatteryLevel(batteryLevel);
                break;
            case 10201: // 警告码
                int warningCode = (Integer) value;
                if (warningCode > 0) {
                    Logger.logDebug(TAG, "BleDevice.UpdateType.WARNING_CODE:" + warningCode);
                }
                // Warning code 16 re-requests remote mode, which is sent only if no switch is
                // pending.
                if (warningCode == 16) {
                    turnOnRemoteControlMode();
                }
                break;
            case 10200: // 错误码
                int errorCode = (Integer) value;
                if (errorCode > 0) {
                    Logger.logDebug(TAG, "BleDevice.UpdateType.ERROR_CODE:" + errorCode);
                }
                break;
            case 10208: // 速度
                Float f = (Float) value;
                showSpeed(f);
                break;
            case 10002: // 信号强度
                int rssi = (int) value;
                // A report proves the link is alive, so the timeout flag and all armed timeout
                // messages are cleared.
                rssiTimeout = false;
                Logger.logDebug(TAG, "信号强度:" + rssi + ";更新时间:" + timeFormat.format(new Date()));
                messageHandler.removeMessages(MSG_RSSI_TIMEOUT);
                // Below -95 the stick values are zeroed and a zero command is sent past the gate, so
                // the control timer does not resend the old stick values.
                if (rssi < -95) {
                    verticalSpeed = 0;
                    horizontalSpeed = 0;
                    sendRemoteControl((byte) 0, (byte) 0, true);
                }
                break;
            case 10202: // 工作模式
                Logger.logDebug(TAG, "BleDevice.UpdateType.WORK_MODE:" + value);
                updateWorkModeDialog((SelfBalancingCar.WorkMode) value);
                break;
            case 10233: // 遥控模式开关结果
                // The switch gate is freed before the result is handled, so onRemoteModeChanged
                // can send follow-up requests.
                remoteModeIdle = true;
                boolean status = (boolean) value;
                onRemoteModeChanged(status);
                break;
            case 10000: // 连接状态
                int state = (int) value;
                Logger.logDebug(TAG, "BleDevice.UpdateType.STATE:" + state);
                // State 3 reruns init, which hides progress, cancels the reconnect timeout,
                // requests remote mode and restarts the timers.
                if (state == 3) {
                    init();
                }
                break;
            case 10001: // 事件码
                int eventCode = (int) value;
                switch (eventCode) {
                    case 20001:
                        Logger.logDebug(TAG, "连接断开;更新时间:" + timeFormat.format(new Date()));
                        break;
                    case 20218:
                        ToastUtils.showShortToast(R.string.setting_failed);
                        // A failed setting shows the ride-mode dialog again and frees the switch
                        // gate.
                        updateWorkModeDialog(SelfBalancingCar.WorkMode.RIDE);
                        remoteModeIdle = true;
                        break;
                    case 20219:
                        ToastUtils.showShortToast(R.string.failed_to_set_max_remote_control_speed);
                        break;
                }
                break;
            case 10234: // 最大遥控速度
                Float speed = (Float) value;
                // The reported float is truncated, so 3.0 is saved as 3 and the scale moves to
                // position 2.
                saveMaxSpeed((int) speed.floatValue());
                setCount++;
                if (setCount > 1 && !fromEvent) {
                    ToastUtils.showShortToast(R.string.setting_success);
                }
                break;
            default:
                break;
        }
    }

    /**
     * With a model name, 0..90 is scaled by 1.1, so 50 shows 55 and 90 shows 99. Any other value,
     * including a negative one, shows 100. Without a model name, only negative values are changed,
     * to 0.
     */
    private void setBatteryLevel(int batteryLevel) {
        if (device != null && !TextUtils.isEmpty(device.getModelName())) {
            if (batteryLevel >= 0 && batteryLevel <= 90) {
                //0-90按1.1倍换算，其余显示为100
                batteryLevel = (int) (batteryLevel * 1.1f);
            } else {
                batteryLevel = 100;
            }
        }
        if (batteryLevel < 0) {
            batteryLevel = 0;
        }
        batteryView.setBattery(batteryLevel);
    }

    // 遥控模式进入或退出，退出遥控模式后退出activity
    private void onRemoteModeChanged(boolean isRemoteModeOn) {
        // The first on result applies the saved max speed. An off result while exiting finishes
        // the activity. A later on result reapplies the speed only after a reconnect.
        this.isRemoteModeOn = isRemoteModeOn;
        if (isRemoteModeOn && !fromEvent) {
            ToastUtils.showShortToast(R.string.setting_success);
        }
        if (this.isRemoteModeOn && !speedSettingApplied) {
            speedSettingApplied = true;
            applySavedMaxSpeed();
        } else if (isExiting && !isRemoteModeOn) {
            finish();
        } else {
            if (waitingRemoteMode && this.isRemoteModeOn) {
                waitingRemoteMode = false;
                applySavedMaxSpeed();
            }
        }
    }

    private void applySavedMaxSpeed() {
        // Defaults to 1 when nothing has been saved. The key is shared with saveMaxSpeed.
        int maxSpeed = getSharedPreferences("app.conf", Context.MODE_PRIVATE).getInt("max_remote_control_speed", 1);
        device.setMaxRemoteControlSpeed(maxSpeed);
    }

    public void saveMaxSpeed(int speed) {
        int value = speed;
        speed--;
        // Stores the reported value unchanged and moves the scale to value minus 1, clamped at 0.
        // commit writes synchronously.
        getSharedPreferences("app.conf", Context.MODE_PRIVATE).edit().putInt("max_remote_control_speed", value).commit();

        speedScaleView.setProgress(speed < 0 ? 0 : speed);
    }

    /**
     * Returns the display and bars to neutral and stops both timers. They restart only through
     * init.
     */
    private void resetControl() {
        showSpeed(0);
        setBatteryLevel(0);
        setCount = 0;
        isRemoteModeOn = false;
        speedScaleView.setProgress(0);
        horizontalSeekBar.setProgress(100);
        verticalSeekBar.setProgress(100);
        if (!rssiExecutor.isShutdown()) {
            rssiExecutor.shutdown();
        }
        if (!controlExecutor.isShutdown()) {
            controlExecutor.shutdown();
        }
    }

    private void showSpeed(float speed) {
        if (speed < 0) {
            speed = 0;
        }
        String text = String.format(getString(R.string.value_device_speed_ex), speed);
        // A formatted result of 3 characters or fewer, such as 5.0, gains a leading 0. Commas from
        // decimal-comma locales become dots.
        if (text.length() <= 3) {
            text = "0" + text;
        }
        String sp = text.replace(',', '.');
        speedView.setSpeed(sp);
    }

    @Override
    public void onScanningChanged(boolean isShow) {
    }

    @Override
    public void onProgressChanged(SpeedSeekBar speedSeekBar, int progress, boolean byUser) {
        // The stick value is 100 minus progress, so progress 0 gives 100, 100 gives 0 and 200
        // gives -100. A change is sent at once but still passes the 200 ms gate.
        if (speedSeekBar.getId() == R.id.horizontalSeekBar || speedSeekBar.getId() == R.id.verticalSeekBar) {
            if (speedSeekBar.getId() == R.id.horizontalSeekBar) {
                horizontalSpeed = (byte) (100 - progress);
            }
            if (speedSeekBar.getId() == R.id.verticalSeekBar) {
                verticalSpeed = (byte) (100 - progress);
            }
            if (isRemoteModeOn) {
                sendRemoteControl(verticalSpeed, horizontalSpeed, false);
            }
        }

    }

    @Override
    public void onStopTrackingTouch(SpeedSeekBar speedSeekBar) {
        // On release, the bar springs back to its centre at 100.
        if (speedSeekBar.getId() == R.id.horizontalSeekBar || speedSeekBar.getId() == R.id.verticalSeekBar) {
            int progress = speedSeekBar.getProgress();
            resetSeekBar(speedSeekBar, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SpeedSeekBar speedSeekBar) {

    }

    private void updateWorkModeDialog(SelfBalancingCar.WorkMode workMode) {
        // Ride mode shows the switch prompt, reusing an existing dialog. Any other mode, or
        // exiting, removes it.
        if (workMode == SelfBalancingCar.WorkMode.RIDE && !isExiting) {
            if (remoteModeDialog != null && remoteModeDialog.getDialog() != null && remoteModeDialog.getDialog().isShowing()) {
                return;
            }
            if (remoteModeDialog != null && remoteModeDialog.getDialog() != null && !remoteModeDialog.getDialog().isShowing()) {
                remoteModeDialog.getDialog().show();
                return;
            }
            if (remoteModeDialog == null) {
                // The wheelchair wording is chosen by isWheelchairModel, or by isWheelchairVariant
                // when a device is set and gestures are enabled.
                String msg = getString(SelfBalancingCar.isWheelchairModel(device) ? R.string.switch_to_remote_mode_wheelchair : R.string.switch_to_remote_mode);
                if (this.device != null && SelfBalancingCar.isGestureEnabled) {
                    msg = getString(SelfBalancingCar.isWheelchairVariant(this.device) ? R.string.switch_to_remote_mode_wheelchair : R.string.switch_to_remote_mode);
                }
                // Code 233 ties this dialog to the DialogCodeEvent handler below, which also sends
                // a remote-mode-on request.
                remoteModeDialog = HelmetConfirmDialog.newInstance(getString(R.string.app_tip), msg, 233, new HelmetConfirmDialog.HelmetDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog, View contentView) {
                        //开启遥控模式
                        device.switchRemoteControlMode(true);
                    }

                    @Override
                    public void onCancel(Dialog dialog, View contentView) {
                        dialog.dismiss();
                        finish();
                    }
                });
                // Not cancelable, so the user has to either confirm or leave the screen.
                remoteModeDialog.setCancelable(false);
            }
            remoteModeDialog.show(getSupportFragmentManager(), "WorkModeDialog");
        } else {
            if (remoteModeDialog != null) {
                // Dismisses the dialog and also removes any fragment left under the tag. Clearing
                // the reference makes the next ride-mode report build a fresh dialog.
                remoteModeDialog.dismiss();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("WorkModeDialog");
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    Logger.logDebug(TAG, "WorkModeDialog is removed");
                } else {
                    Logger.logDebug(TAG, "WorkModeDialog is not existed");
                }
                remoteModeDialog = null;
            }
        }
    }

    @Subscribe
    public void onEventMainThread(HelmetConfirmDialog.DialogCodeEvent event) {
        // Ignores other codes and any event arriving after onDestroy.
        if (event.getCode() == 233 && isAlive) {
            device.switchRemoteControlMode(true);
        }
    }

    private void connectDevice() {
        if (device != null) {
            ((DeviceManager2) deviceController).setConnectingDialogEnabled(false);
            //连接设备
            ((DeviceManager2) deviceController).sendAutoConnectMessage();
            progressBar.setVisibility(View.VISIBLE);
            // Makes the next remote-mode-on result reapply the saved max speed.
            waitingRemoteMode = true;
        } else {
            ToastUtils.showShortToast(R.string.connection_failed);
        }
    }

    private void onConnectTimeout() {
        ToastUtils.showShortToast(R.string.connection_failed);
        progressBar.setVisibility(View.GONE);
        // Clears both messages so a later reconnect starts from a clean queue.
        messageHandler.removeMessages(MSG_CONNECT);
        messageHandler.removeMessages(MSG_CONNECT_TIMEOUT);
    }

    // 发起重连，超时后提示连接失败
    private void reconnect() {
        // Connects immediately and arms a 20 s failure timeout. The init that follows connection
        // state 3 cancels that timeout.
        messageHandler.removeMessages(MSG_CONNECT);
        messageHandler.removeMessages(MSG_CONNECT_TIMEOUT);
        messageHandler.sendEmptyMessage(MSG_CONNECT);
        messageHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 20000);
    }

    private void showControlModePopup(View v) {
        popupMenu = new RemoteControlModePopup(this, RemoteControlModePopup.MODE_HANDLEBAR);
        // Kept in popupMenu so that handControlModeEvent can dismiss it when a gesture mode is
        // chosen.
        popupMenu.showAtLocation(v, Gravity.TOP | Gravity.END, (int) DensityUtil.dpToPx(getResources(), 15), (int) DensityUtil.dpToPx(getResources(), 78));
    }

    /**
     * Kept so that repeated ride-mode reports reuse one dialog.
     */
    public HelmetConfirmDialog remoteModeDialog;

    /**
     * Reused across connection losses, so needFinish keeps the value from the call that created
     * it.
     */
    public HelmetConfirmDialog reconnectDialog;

    private void showReconnectDialog(final boolean needFinish) {
        // A dialog already showing is left alone, a hidden one is shown again, and only when none
        // exists is one built.
        if (reconnectDialog != null && reconnectDialog.getDialog() != null && reconnectDialog.getDialog().isShowing()) {
            return;
        }
        if (reconnectDialog != null && reconnectDialog.getDialog() != null && !reconnectDialog.getDialog().isShowing()) {
            reconnectDialog.getDialog().show();
            return;
        }
        if (reconnectDialog == null) {
            reconnectDialog = HelmetConfirmDialog.newInstanceWithoutCode(getString(R.string.app_tip), getString(R.string.whether_to_reconnect), new HelmetConfirmDialog.HelmetDialogListener() {
                @Override
                public void onConfirm(Dialog dialog, View contentView) {
                    dialog.dismiss();
                    // handleConnectionLost passes true, so confirming starts a reconnect, while
                    // cancelling leaves the screen.
                    if (needFinish) {
                        reconnect();
                    }
                }

                @Override
                public void onCancel(Dialog dialog, View contentView) {
                    dialog.dismiss();
                    finish();
                }
            });
            // Not cancelable, so the user has to choose between reconnecting and leaving.
            reconnectDialog.setCancelable(false);
        }
        reconnectDialog.show(getSupportFragmentManager(), "ReconnectDialog");
    }
}
