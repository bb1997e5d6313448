/*
 * Runs three timed motion programs on a self-balancing car and keeps remote-control mode, link
 * health and the dashboard views in step with device updates. A button press validates the text
 * inputs, sets the shared speed and timing fields and posts a first message to controlHandler.
 * Each tick of that handler computes verticalValue and horizontalValue and, for two of the
 * programs, posts the next tick. Alongside it, two single-thread executors run: one calls
 * car.sendStopTask every 500 ms and arms a 3 s timeout on timerHandler, and the other resends the
 * current values every 200 ms while remote mode is on. Every motion command passes through
 * sendControl, which throttles the commands and adjusts their direction per model. Device
 * callbacks and EventBus events update remoteMode, the views, the saved max speed and the
 * work-mode and reconnect dialogs.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.HelmetConfirmDialog;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.BatteryView;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.SpeedScaleView;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.SpeedSeekBar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.SpeedView;

import app.dialog.ErrorDialog;
import app.dialog.RemoteControlModePopup;
import app.device.control.DeviceManager;
import app.device.control.DeviceManager2;
import app.model.IntValue;
import app.util.DensityUtil;
import app.util.Logger;
import app.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProgramActivity extends AppCompatActivity implements DeviceManager.DeviceStateListener, View.OnClickListener, SpeedSeekBar.SpeedSeekBarListener {

    public static final String TAG = "ActivityHandleBarControl";
    /**
     * Set by onResume and cleared by onPause; while false, sendControl sends a zero command in
     * place of the values it is given.
     */
    public boolean resumed;
    public SelfBalancingCar car;
    /**
     * Set by connectDevice; when the car then reports remote mode on, onRemoteModeChanged clears
     * it and reapplies the saved max speed.
     */
    public boolean connecting = false;
    public DeviceManager deviceManager;
    public ImageView gestureImage;
    /**
     * Set by onBackPressed after it asks the car to leave remote mode; the later "off" report then
     * finishes the activity, and while it is set no work-mode dialog is shown.
     */
    public boolean exitPending;
    /**
     * Ensures the saved max speed is pushed to the car only on the first remote-mode-on report of
     * this activity instance.
     */
    public boolean speedSent;

    public BatteryView batteryView;
    public SpeedView speedView;
    public SpeedScaleView speedScaleView;

    /**
     * Recreated by startSendingTasks on each init and shut down by stopControlTasks and onDestroy;
     * onDestroy and stopControlTasks expect them to exist already.
     */
    public ScheduledExecutorService sendExecutor;
    public ScheduledExecutorService rssiExecutor;
    /**
     * Volatile because the UI thread writes these and the send executor's thread reads them every
     * 200 ms.
     */
    public volatile byte horizontalValue;
    public volatile byte verticalValue;
    public volatile boolean remoteMode;
    /**
     * Set when a signal-strength request gets no answer within 3 s and cleared by init or by the
     * next signal-strength update; while set, both executors skip their work.
     */
    public volatile boolean signalTimedOut;
    /**
     * One-shot gate shared by turnOnRemoteControl and turnOffRemoteControl: a request reaches the
     * car only while this is true, and sending it clears the flag. It is set again on a
     * remote-mode switch report, on error 20218 and in resetRemoteControl.
     */
    public boolean remoteModeDisabled = true;
    public HelmetConfirmDialog workModeDialog;
    public HelmetConfirmDialog reconnectDialog;
    public RemoteControlModePopup popupWindow;
    public final String dateFormatPattern = "yyyy-MM-dd HH:mm:ss.SSS";
    public final SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);



    /**
     * Counts max-speed replies since the last stopControlTasks; the first reply is silent and
     * later ones show a success toast.
     */
    public int speedResponseCount = 0;
    /**
     * Set before handing over to gesture control; while set, the success toasts for remote mode
     * and max speed are suppressed.
     */
    public volatile boolean hasReceivedSetting;


    /**
     * What-codes for timerHandler only; controlHandler uses its own codes 0, 1 and 2 for the three
     * programs.
     */
    public final int MSG_CONNECT = 0x110;

    public final int MSG_CONNECT_TIMEOUT = 0x111;

    public final int MSG_RSSI_TIMEOUT = 0x112;

    public final int MSG_GESTURE = 0x113;



    /**
     * Signal timeouts since the last init; only the first one starts the reconnect flow.
     */
    public int timeoutCount = 0;
    /**
     * Runs the program ticks; message 0 belongs to the first button, 1 to the second and 2 to the
     * third.
     */
    public final Handler controlHandler = new ActivityHandler(this);
    /**
     * Static, so it describes whichever instance was created or destroyed last; the dialog-code
     * event handler checks it.
     */
    public static boolean isActive;

    public Button startButton;
    public Button startButton2;
    public Button startButton3;
    public EditText forwardInput;
    public EditText backwardInput;
    public EditText speedInput;
    public EditText leftTimeInput;
    public ProgressBar progressBar;
    /**
     * Ticks run by the current program; its parity picks the direction in program 0 and its
     * remainder by leftTime picks the reversal points in program 2.
     */
    public int tickCount = 0;
    /**
     * Whole seconds; program 0 multiplies each by 1000 to get the delay of a phase.
     */
    public int forwardTime = 0;
    public int backwardTime = 0;
    public int speed = 0;
    /**
     * Number of 1 s ticks between direction reversals in program 2.
     */
    public int leftTime = 0;
    public long lastSendTime; // 上次发送时间（防抖）
    public final long sendIntervalMs = 200; // 发送间隔（至少200ms）
    @SuppressLint("HandlerLeak")
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT:
                    connectDevice();
                    break;
                case MSG_CONNECT_TIMEOUT:
                    onConnectFailed();
                    break;
                case MSG_RSSI_TIMEOUT:
                    signalTimedOut = true;
                    timeoutCount++; // 超时次数自增
                    Logger.logDebug(TAG, "读取信号值超时;count=" + timeoutCount);
                    // Later timeouts only log: signalTimedOut stays set until the next init or
                    // signal update, so no new requests or commands are sent.
                    if (timeoutCount <= 1) {
                        resetRemoteControl();
                    }
                    break;
                case MSG_GESTURE:
                    startGestureControl(msg.arg1);
                    break;
            }
        }
    };

    public boolean running;// 是否正在运行

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActive=true;
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_program);
        // Order matters: bindDevice sets car before initViews reads its model, and init needs the
        // views that initViews looks up.
        bindDevice();
        EventBus.getDefault().register(this);
        initViews();
        init();
    }
    private void initViews() {
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText("编程模式");
        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        batteryView = findViewById(R.id.batteryView);
        speedView = findViewById(R.id.speedView); // 速度表盘
        gestureImage = findViewById(R.id.gesture_img);
        // The gesture image replaces the speed dial only when remote switching is supported and
        // the model name is H3S or H3T.
        if (car != null && SelfBalancingCar.isRemoteSwitchSupported) {
            if (TextUtils.equals("H3S", car.getModelName())
                    ||TextUtils.equals("H3T", car.getModelName())) {
                gestureImage.setVisibility(View.VISIBLE);
                speedView.setVisibility(View.GONE);
            } else {
                gestureImage.setVisibility(View.GONE);
                speedView.setVisibility(View.VISIBLE);
            }
        } else {
            gestureImage.setVisibility(View.GONE);
            speedView.setVisibility(View.VISIBLE);
        }

        speedScaleView = findViewById(R.id.speedScaleView); // 刻度进度盘
        // Ten scale marks with progress limited to 0..4; the user's release sends progress + 1, so
        // levels 1..5 reach the car, e.g. progress 2 sends level 3.
        speedScaleView.setScaleCount(10);
        speedScaleView.setMax(4); // 最大5个刻度
        speedScaleView.setProgress(0);
        speedScaleView.setProgressChangeListener(new SpeedScaleView.SpeedScaleListener() {
            @Override public void onStartTrackingTouch(SpeedScaleView view) {}
            @Override public void onProgressChanged(SpeedScaleView view, int progress, boolean fromUser) {}
            @Override public void onStopTrackingTouch(SpeedScaleView view) {
                // Max speed is changed only in remote mode; otherwise the dial stays where the
                // user left it and a toast asks for remote mode.
                if (remoteMode) {
                    sendMaxRemoteSpeed(view.getProgress() + 1); // 同步后级别+1
                } else {
                    ToastUtils.showShortToast(R.string.turn_on_remote_mode);
                }


            }
        });





        startButton = (Button) findViewById(R.id.btnStart);
        startButton2 = (Button) findViewById(R.id.btnStart2);
        startButton3 = (Button) findViewById(R.id.btnStart3);
        forwardInput = (EditText) findViewById(R.id.etForward);
        backwardInput = (EditText) findViewById(R.id.etBackward);
        speedInput = (EditText) findViewById(R.id.etSpeed);
        leftTimeInput = (EditText) findViewById(R.id.etLeftTime);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        startButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                    // running is shared by all three buttons, so pressing any of them while a
                    // program runs stops it. Stopping clears the queued ticks and sends a zero
                    // command directly, without the throttle.
                    running = !running;
                if (!running) {
                    resetButtonLabels();

                    car.sendRemoteControlCommand((byte) 0, (byte) 0);
                } else {
                    // running is already true here, so every validation failure below must go
                    // through resetButtonLabels to clear it again.
                    startButton.setText("点击停止");
                    String forwardStr = forwardInput.getText().toString().trim();
                    String backwardStr = backwardInput.getText().toString().trim();
                    String speedStr = speedInput.getText().toString().trim();
                    // 参数校验
                    try {
                        // A blank field keeps the value from the previous run, which is 0 on the
                        // first run.
                        if (!forwardStr.isEmpty()) forwardTime = Integer.parseInt(forwardStr);
                        if (!backwardStr.isEmpty()) backwardTime = Integer.parseInt(backwardStr);

                        // Checked after parsing: at least one of the two times must be filled in,
                        // otherwise the program does not start.
                        if (forwardStr.isEmpty() && backwardStr.isEmpty()) {
                            ToastUtils.showShortToastMessage("请填写前进后退的时间");
                            resetButtonLabels();
                            return;
                        }
                        if (!speedStr.isEmpty()) {
                            speed = Integer.parseInt(speedStr);
                        } else {
                            // Blank speed becomes 0, which the next check turns into -50 and
                            // writes back into the field, so -50 is the default.
                            speed = 00;
                        }
                        // Speed is not limited to a byte here; the handler clamps it on every
                        // tick.
                        if (speed == 0) {
                            speedInput.setText("-50");
                            speed = -50;
                        }
                        // 清空历史消息并启动（避免多次点击累加）
                        if (controlHandler.hasMessages(0)) {
                            controlHandler.removeMessages(0);
                        }
                        controlHandler.sendEmptyMessage(0);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        resetButtonLabels();
                    }
                }
            }
        });
        startButton2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Program 1 posts a single tick that sets horizontalValue once; the send executor
                // then repeats that value every 200 ms, so the car keeps turning until stopped.
                running = !running;
                if (!running) {
                    resetButtonLabels();
                    car.sendRemoteControlCommand((byte) 0, (byte) 0);
                } else {
                    startButton2.setText("点击停止");
                    String speedStr = speedInput.getText().toString().trim();
                    // 参数校验
                    try {
                        if (!speedStr.isEmpty()) {
                            speed = Integer.parseInt(speedStr);
                        } else {
                            speed = 00;
                        }
                        if (speed == 0) {
                            speedInput.setText("-50");
                            speed = -50;
                        }
                        // 清空历史消息并启动（避免多次点击累加）
                        if (controlHandler.hasMessages(1)) {
                            controlHandler.removeMessages(1);
                        }
                        controlHandler.sendEmptyMessage(1);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        resetButtonLabels();
                    }
                }
            }
        });
        startButton3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Program 2 flips the turning direction every leftTime seconds using 1 s ticks.
                running = !running;
                if (!running) {
                    resetButtonLabels();
                    car.sendRemoteControlCommand((byte) 0, (byte) 0);
                } else {
                    startButton3.setText("点击停止");
                    String speedStr = speedInput.getText().toString().trim();
                    String leftTimeStr = leftTimeInput.getText().toString().trim();
                    // 参数校验
                    try {
                        if (!speedStr.isEmpty()) {
                            speed = Integer.parseInt(speedStr);
                        } else {
                            speed = 00;
                        }
                        if (!leftTimeStr.isEmpty()) {
                            leftTime = Integer.parseInt(leftTimeStr);
                        } else {
                            leftTime = 15;
                        }
                        // 周期不能为0，否则取模时异常
                        if (leftTime == 0) {
                            leftTime = 15;
                        }
                        if (speed == 0) {
                            speedInput.setText("-50");
                            speed = -50;
                        }
                        // Clamps to -127..127, e.g. 300 becomes 127 and -200 becomes -127; the
                        // negated value used on each flip therefore also fits in a byte.
                        speed = Math.max(-Byte.MAX_VALUE, Math.min(Byte.MAX_VALUE, speed));
                        // The first tick negates speed again before sending, so the first
                        // direction actually sent is the opposite of the entered value.
                        horizontalValue = (byte) speed;
                        // 清空历史消息并启动（避免多次点击累加）
                        if (controlHandler.hasMessages(2)) {
                            controlHandler.removeMessages(2);
                        }
                        controlHandler.sendEmptyMessage(2);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        resetButtonLabels();
                    }
                }
            }
        });
    }
    /**
     * Stops any program: clears running, restores all three labels, drops every queued tick and
     * zeroes the shared values. It sends no command itself, so callers that need the car to halt
     * send a zero command as well.
     */
    private void resetButtonLabels() {
        running = false;
        startButton.setText("启动");
        startButton2.setText("一键转圈");
        startButton3.setText("左三圈右三圈");
        controlHandler.removeCallbacksAndMessages(null);

        horizontalValue = 0;
        verticalValue = 0;
        tickCount = 0;
    }
    /**
     * Holds the activity through a WeakReference so that queued delayed ticks do not keep a
     * finished activity alive. Ticks arriving after destroy, or after running was cleared, are
     * dropped.
     */
    public static class ActivityHandler extends Handler {

        /**
         * A weak reference, so pending delayed ticks do not keep a closed activity reachable.
         */
        public WeakReference<ProgramActivity> activityRef;

        public ActivityHandler(ProgramActivity activity) {
            this.activityRef = new WeakReference<ProgramActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            if (activityRef.get() != null) {

                ProgramActivity activity = activityRef.get();
                // Ticks already queued when the activity closes or the program stops are dropped
                // here.
                if (activity.isDestroyed()) {
                    return;
                }
                if (!activity.running) {
                    return;
                }
                // Clamps on every tick because programs 0 and 1 store speed unclamped; without
                // this, a speed of 200 would be cast to the byte -56.
                activity.speed = Math.max(-Byte.MAX_VALUE, Math.min(Byte.MAX_VALUE, activity.speed));
                switch (msg.what) {
                    case 0:

                        // Even ticks drive at speed and odd ticks at -speed, e.g. speed -50 with
                        // forward 3 and backward 2 gives -50 for 2 s, then +50 for 3 s, and so on.
                        if (activity.tickCount % 2 == 0) {
                            activity.verticalValue = (byte) activity.speed;
                        } else {
                            activity.verticalValue = (byte) -activity.speed;
                        }
                        activity.horizontalValue = (byte) 0;
                        // Outside remote mode the values are still updated and the timing
                        // continues, but nothing is sent.
                        if (activity.remoteMode) {
                            activity.sendControl(activity.verticalValue,
                                    activity.horizontalValue, false);
                        }
                        if (activity.tickCount % 2 == 0) {
                            // The delay that follows an even tick uses backwardTime and the one
                            // after an odd tick uses forwardTime; a time of 0 posts the next tick
                            // with no delay.
                            sendEmptyMessageDelayed(0, activity.backwardTime * 1000);
                        } else {
                            sendEmptyMessageDelayed(0, activity.forwardTime * 1000);
                        }
                        activity.tickCount++;
                        break;
                    case 1:
                        // No next tick is posted; the send executor keeps repeating this value.
                        activity.horizontalValue = (byte) activity.speed;//horizontal
                        activity.verticalValue = 0;//vertical
                        if (activity.remoteMode) {
                            activity.sendControl(activity.verticalValue,
                                    activity.horizontalValue, false);
                        }
                        break;
                    case 2:
                        // With speed 50 and leftTime 15, ticks 0, 15, 30 flip speed to -50, 50,
                        // -50. The flip is sent with stop set, so the car gets a zero command at
                        // that moment and the new value follows on the executor's next run.
                        if (activity.tickCount % activity.leftTime == 0) {
                            activity.speed = activity.speed * -1;
                            activity.horizontalValue = (byte) activity.speed;
                            if (activity.remoteMode) {
                                activity.sendControl(activity.verticalValue,
                                        activity.horizontalValue, true);
                            }
                        }
                        activity.verticalValue = 0;
                        activity.tickCount++;
                        // 发送下一帧消息
                        sendEmptyMessageDelayed(2, 1 * 1000);

                        break;

                }
            }

        }
    }
    /**
     * Every command path goes through here. Any non-stop call within 200 ms of the last accepted
     * one is dropped; stop commands are always sent.
     */
    private void sendControl(byte vertical, byte horizontal, boolean stop) {
        // Each accepted call, stop calls included, updates lastSendTime, so a stop also holds back
        // ordinary commands for the next 200 ms.
        if (car == null) return;
        long now = System.currentTimeMillis();
        // The gap must exceed 200 ms: with the last send at 1000 ms, a call at 1200 is dropped and
        // one at 1201 goes through.
        if (!stop && now - lastSendTime <= sendIntervalMs) {
            return;
        } else {
            lastSendTime = now;
        }
        // A paused activity always sends zeros, whatever values it is given.
        if (stop || !resumed) {
            car.sendRemoteControlCommand((byte) 0, (byte) 0);
        } else {
            // When driving backwards, the turning value is mirrored, e.g. vertical -50 with
            // horizontal 30 sends leftward -30.
            if (vertical < 0) {
                horizontal = (byte) -horizontal;
            }
            Logger.logDebug(TAG, "final forward:" + vertical + ";leftward:" + horizontal);
            byte forward = vertical;
            byte leftward = horizontal;

            // For the SR3, SR5 and SR6 models the forward value is negated after the mirroring, so
            // the same input becomes forward 50, leftward -30.
            if (car != null
                    && (TextUtils.equals("SR3", car.getModelName())
                    || TextUtils.equals("SR5", car.getModelName())
                    || TextUtils.equals("SR6", car.getModelName()))) {
                forward = (byte) -forward;
            }
            car.sendRemoteControlCommand(forward, leftward);

        }
    }

    private void showReconnectDialog(final boolean isNeedReconnect) {
        // If the dialog is already visible, nothing is done.
        if (reconnectDialog != null &&
                reconnectDialog.getDialog() != null && reconnectDialog.getDialog().isShowing()) {
            return;
        }
        // If the dialog was built before but is hidden, its existing window is shown again.
        if (reconnectDialog != null &&
                reconnectDialog.getDialog() != null && !reconnectDialog.getDialog().isShowing()) {
            reconnectDialog.getDialog().show();
            return;
        }

        if (reconnectDialog == null) {
            // Built only once; confirming starts a new connection attempt with a 20 s timeout when
            // isNeedReconnect is set, and cancelling closes the screen.
            reconnectDialog = HelmetConfirmDialog.newInstanceWithoutCode(getString(R.string.app_tip), getString(R.string.whether_to_reconnect), new HelmetConfirmDialog.HelmetDialogListener() {
                @Override
                public void onConfirm(Dialog dialog, View confirmBtn) {
                    dialog.dismiss();
                    if (isNeedReconnect) {
                        restartTimeout();
                    }
                }

                @Override
                public void onCancel(Dialog dialog, View cancelBtn) {
                    dialog.dismiss();
                    finish();
                }
            });
            // Not cancelable, so the user must pick one of the two buttons.
            reconnectDialog.setCancelable(false);
        }
        reconnectDialog.show(getSupportFragmentManager(), "ReconnectDialog");
    }


    /**
     * Pulls the car's current speed and battery level into the views, e.g. after init, rather than
     * waiting for the next update.
     */
    private void refreshCarStatus() {

        if (car != null) {
            updateSpeedText(car.getSpeed());
            int batteryPercent = car.getBatteryPercent();
            updateBattery(batteryPercent);
        }
    }

    /**
     * Uses the manager held by ActivityDeviceMain, registers for updates before reading the
     * selected car, and derives the first remoteMode from that car's work mode.
     */
    private void bindDevice() {
        deviceManager = ActivityDeviceMain.deviceManager;
        deviceManager.registerListener(this);
        car = deviceManager.getSelectedDevice();
        remoteMode = car != null && car.getWorkMode() == SelfBalancingCar.WorkMode.REMOTE_CONTROL;
    }
    @Override
    public void onDeviceUpdated(final SelfBalancingCar car, int type, final Object data) {
        // Updates for any car other than the current one are ignored; the check compares object
        // identity.
        if (car != this.car) return;
        switch (type) {
            case 10000: // STATE
                final int connectStatus = (int) data;
                Logger.logDebug(TAG, "BleDevice.UpdateType.STATE:" + connectStatus);
                // This status runs init again, which restarts the executors and requests remote
                // mode if the gate allows it.
                if (connectStatus == 3) {
                    init();
                }
                break;
            case 10200: // ERROR_CODE
                int errorCode = (int) data;
                if (errorCode > 0) {
                    Logger.logDebug(TAG, "BleDevice.UpdateType.ERROR_CODE:" + errorCode);
                }
                break;
            case 10201: // WARNING_CODE
                int warningCode = (int) data;
                if (warningCode > 0) {
                    Logger.logDebug(TAG, "BleDevice.UpdateType.WARNING_CODE:" + warningCode);
                }
                // This warning code asks the car for remote mode again, subject to the
                // remoteModeDisabled gate.
                if (warningCode == 0x10) {
                    turnOnRemoteControl();
                }
                break;
            case 10208: // 速度
                updateSpeedText((float) data);
                break;
            case 10202: // WORK_MODE
                Logger.logDebug(TAG, "BleDevice.UpdateType.WORK_MODE:" + data);
                updateWorkModeDialog((SelfBalancingCar.WorkMode) data);
                break;
            case 10233: // 遥控模式开关
                boolean isOn = (boolean) data;
                // Reopens the gate before handling the report, so the next turn-on or turn-off
                // request can reach the car.
                remoteModeDisabled = true;
                onRemoteModeChanged(isOn);
                break;
            case 10206: // 电量
                updateBattery((int) data);
                break;
            case 10002: // 信号强度
                int rssi = (int) data;
                // Any signal-strength update clears the timeout flag and cancels every pending
                // timeout message.
                signalTimedOut = false;
                Logger.logDebug(TAG, "信号强度:" + rssi + ";更新时间:" + dateFormat.format(new Date()));
                timerHandler.removeMessages(MSG_RSSI_TIMEOUT);
                // Very weak signal stops the car immediately; the stop is sent even inside the 200
                // ms throttle window.
                if (rssi < -95) {
                    sendControl((byte) 0, (byte) 0, true);
                }
                break;
            case 10234: // 最大遥控速度应答
                // The reply carries the level as a float; it is truncated before being saved and
                // shown.
                float speedLevel = (float) data;
                setMaxRemoteSpeed((int) speedLevel);
                speedResponseCount++;
                // The first reply is skipped so that only later changes produce a success toast.
                if (speedResponseCount > 1 && !hasReceivedSetting) {
                    ToastUtils.showShortToast(R.string.setting_success);
                }
                break;
            case 10001:
                int errorType = (int) data;
                // 操作错误
                if (errorType == 20001) {
                    Logger.logDebug(TAG, "连接断开;更新时间:" + dateFormat.format(new Date()));
                } else if (errorType == 20219) {
                    ToastUtils.showShortToast(R.string.failed_to_set_max_remote_control_speed);
                } else if (errorType == 20218) {
                    ToastUtils.showShortToast(R.string.setting_failed);
                    // Error 20218 stops any program, shows the work-mode dialog as for riding mode
                    // and reopens the remote-mode gate.
                    resetButtonLabels();
                    updateWorkModeDialog(SelfBalancingCar.WorkMode.RIDE);
                    remoteModeDisabled = true;
                }
                break;
        }
    }
    /**
     * The three branches are exclusive and checked in order: the first "on" report applies the
     * saved max speed, an "off" report while exiting closes the screen, and a later "on" report
     * after a reconnect applies the saved speed again.
     */
    private void onRemoteModeChanged(boolean isOn) {
        remoteMode = isOn;
        if (isOn && !hasReceivedSetting) {
            ToastUtils.showShortToast(R.string.setting_success);
        }
        if (remoteMode && !speedSent) {
            speedSent = true;
            applyMaxSpeedFromPrefs();
        } else if (exitPending && !isOn) {
            finish();
        } else if (connecting && remoteMode) {
            connecting = false;
            applyMaxSpeedFromPrefs();
        }
    }

    /**
     * Only the one-hand and gravity modes switch screens; the popup is closed first and nothing
     * happens while the gesture screen is already visible.
     */
    @Subscribe
    public void handControlModeEvent(IntValue event) {
        if (event.getValue() == RemoteControlModePopup.MODE_ONE_HAND || event.getValue() == RemoteControlModePopup.MODE_GRAVITY) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            if (!ActivityGestureControl.isActivityVisible) {

                hasReceivedSetting = true;
                // Posted through a view, so the switch runs on the UI thread after 100 ms whatever
                // thread delivered the event.
                speedScaleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startGestureControl(event.getValue());
                    }
                }, 100);


            }
        }
    }

    /**
     * Opens the gesture screen with the chosen mode and closes this one, whose onDestroy then
     * stops the executors and pending messages.
     */
    private void startGestureControl(int what){
        Intent intent = new Intent(ProgramActivity.this, ActivityGestureControl.class);
        intent.putExtra(ActivityGestureControl.EXTRA_CONTROL_MODE, what);
        startActivity(intent);
        finish();
    }

    /**
     * Shuts down any earlier executors first, so a repeated init does not leave two sets of tasks
     * running.
     */
    private void startSendingTasks() {
        if (rssiExecutor != null) rssiExecutor.shutdown();
        if (sendExecutor != null) sendExecutor.shutdown();
        rssiExecutor = Executors.newSingleThreadScheduledExecutor();
        rssiExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (!signalTimedOut) {
                    // Each run posts another timeout without removing earlier ones; a
                    // signal-strength update removes them all, so a timeout fires only when no
                    // update arrives within 3 s of a request.
                    car.sendStopTask();
                    timerHandler.sendEmptyMessageDelayed(MSG_RSSI_TIMEOUT, 3000);
                } else {
                    Logger.logDebug(TAG, "已超时，无法读取RSSI");
                }
            }
        }, 0, 500, TimeUnit.MILLISECONDS);

        sendExecutor = Executors.newSingleThreadScheduledExecutor();
        sendExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Repeats the current values every 200 ms; together with the throttle in
                // sendControl, the car gets at most one ordinary command per throttle window.
                if (remoteMode && !signalTimedOut) {
                    sendControl(verticalValue, horizontalValue, false);
                } else {
                    Logger.logDebug(TAG, "尚未开启遥控模式");
                }
            }
        }, 0, sendIntervalMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Used both at startup and when the car reports the connected status again: clears timeout
     * state and pending connect messages, requests remote mode, restarts the executors and
     * refreshes the views.
     */
    private void init() {
        timeoutCount = 0;
        signalTimedOut = false;
        progressBar.setVisibility(View.GONE);
        timerHandler.removeMessages(MSG_CONNECT);
        timerHandler.removeMessages(MSG_CONNECT_TIMEOUT);//连接超时
        timerHandler.removeMessages(MSG_RSSI_TIMEOUT);
        turnOnRemoteControl();
        startSendingTasks();
        refreshCarStatus();
    }


    /**
     * Stops the car, stops the periodic tasks, asks the device manager to act on this car's
     * address and offers a reconnect. Reopening the gate lets the next init request remote mode
     * again.
     */
    private void resetRemoteControl() {
        sendControl((byte) 0, (byte) 0, true);
        stopControlTasks();
        ((DeviceManager2) deviceManager).setVerifyPending(false);
        deviceManager.sendDeviceClick(car.getAddress());
        showReconnectDialog(true);
        remoteModeDisabled = true;
    }

    /**
     * Zeroes the views and remoteMode so that no further ordinary commands are sent, then shuts
     * down both executors.
     */
    private void stopControlTasks() {
        updateSpeedText(0);
        updateBattery(0);
        speedResponseCount = 0;
        remoteMode = false;
        speedScaleView.setProgress(0); // 重置刻度盘显示

        if (!rssiExecutor.isShutdown()) {
            rssiExecutor.shutdown();
        }
        if (!sendExecutor.isShutdown()) {
            sendExecutor.shutdown();
        }
    }

    /**
     * Runs when a connection attempt is not followed by init within 20 s.
     */
    private void onConnectFailed() {
        ToastUtils.showShortToast(R.string.connection_failed);
        progressBar.setVisibility(View.GONE);
        timerHandler.removeMessages(MSG_CONNECT);
        timerHandler.removeMessages(MSG_CONNECT_TIMEOUT);
    }
    /**
     * With a model name, readings 0..90 are scaled by 1.1 and truncated, e.g. 50 shows 55 and 90
     * shows 99; any other reading shows 100. Without a model name the raw value is shown, with
     * negatives raised to 0.
     */
    private void updateBattery(int percent) {
        int realPercent;
        if (car != null && !TextUtils.isEmpty(car.getModelName())) {
            if (percent >= 0 && percent <= 90) {
                realPercent = (int) (percent * 1.1f);
            } else {
                realPercent = 100;
            }
        } else {
            realPercent = percent;

        }
        if (realPercent < 0) {
            realPercent = 0;
        }
        batteryView.setBattery(realPercent);
    }
    /**
     * In riding mode, unless the user is leaving, asks the user to switch to remote mode, reusing
     * the dialog as in showReconnectDialog; in any other mode the dialog is dismissed and its
     * fragment removed.
     */
    private void updateWorkModeDialog(SelfBalancingCar.WorkMode workMode) {
        if (workMode == SelfBalancingCar.WorkMode.RIDE && !exitPending) {
            if (workModeDialog != null &&
                    workModeDialog.getDialog() != null && workModeDialog.getDialog().isShowing()) {
                return;
            }
            if (workModeDialog != null &&
                    workModeDialog.getDialog() != null && !workModeDialog.getDialog().isShowing()) {
                workModeDialog.getDialog().show();
                return;
            }
            if (workModeDialog == null) {
                // The message depends on the wheelchair checks; when remote switching is
                // supported, the isWheelchair result replaces the first choice.
                String message = getString(SelfBalancingCar.isWheelchairModel(car) ? R.string.switch_to_remote_mode_wheelchair : R.string.switch_to_remote_mode);
                if (car != null && SelfBalancingCar.isRemoteSwitchSupported) {
                    message = getString(SelfBalancingCar.isWheelchair(car) ? R.string.switch_to_remote_mode_wheelchair : R.string.switch_to_remote_mode);
                }
                // Created with code 0xE9, which is also the code onEventMainThread matches before
                // requesting remote mode.
                workModeDialog = HelmetConfirmDialog.newInstance(getString(R.string.app_tip), message, 0xE9, new HelmetConfirmDialog.HelmetDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog, View confirmBtn) {
                        car.switchRemoteControlMode(true);
                    }

                    @Override
                    public void onCancel(Dialog dialog, View cancelBtn) {
                        dialog.dismiss();
                        finish();
                    }
                });
                workModeDialog.setCancelable(false);
            }
            workModeDialog.show(getSupportFragmentManager(), "WorkModeDialog");
        } else {
            if (workModeDialog != null) {
                workModeDialog.dismiss();
                // Also removes the fragment by tag, so a fragment left in the manager under that
                // tag is cleared before workModeDialog is dropped.
                Fragment registedFragment = getSupportFragmentManager()
                        .findFragmentByTag("WorkModeDialog");

                if (registedFragment != null) {
                    getSupportFragmentManager().beginTransaction()
                            .remove(registedFragment).commit();
                    Logger.logDebug(TAG, "WorkModeDialog is removed");
                } else {
                    Logger.logDebug(TAG, "WorkModeDialog is not existed");
                }
                workModeDialog = null;
            }
        }
    }
    @Override
    public void onProgressChanged(SpeedSeekBar view, int i, boolean b) {
        if (view.getId() == R.id.horizontalSeekBar
                || view.getId() == R.id.verticalSeekBar) {

            if (view.getId() == R.id.horizontalSeekBar) {
                horizontalValue = (byte) (100 - i);
            }
            if (view.getId() == R.id.verticalSeekBar) {
                verticalValue = (byte) (100 - i);
            }
            if (remoteMode) {
                sendControl(verticalValue, horizontalValue, false);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SpeedSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SpeedSeekBar seekBar) {
        if (seekBar.getId() == R.id.horizontalSeekBar
                || seekBar.getId() == R.id.verticalSeekBar) {
            // On release the bar is animated back to 100, which corresponds to a value of 0.
            animateProgressToMax(seekBar, seekBar.getProgress());
        }
    }

    @SuppressLint("LongLogTag")
    private void animateProgressToMax(final SpeedSeekBar seekBar, int currentProgress) {

        int max = 100;
        // Each seek bar's tag must already hold a Boolean; it is false while an animation runs, so
        // a second release does not start a second animation.
        boolean isDone = (Boolean) seekBar.getTag();
        if (currentProgress != max && isDone) {
            seekBar.setTag(false);
            // 创建属性动画
            ValueAnimator animator = ValueAnimator.ofInt(currentProgress, max);
            // The bar moves from its current position to 100 over 500 ms and marks itself done
            // again when the animation ends.
            animator.setDuration(500); // 动画持续时间
            animator.setInterpolator(new AccelerateDecelerateInterpolator()); // 设置加速减速插值器

            // 添加动画更新监听器
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (int) animation.getAnimatedValue();
                    seekBar.setProgress(val);
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    seekBar.setTag(true);
                }
            });

            // 启动动画
            animator.start();

        }
    }
    @Override
    public void onScanningChanged(boolean isEnabled) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // resumed is cleared first, so the following call sends a zero command, subject to the 200
        // ms throttle.
        resumed = false;

        horizontalValue = 0;
        verticalValue = 0;
        sendControl(verticalValue, horizontalValue, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;


    }
    /**
     * Reaches the car only while remoteModeDisabled is true, and closes the gate so repeated calls
     * send nothing until a remote-mode report reopens it.
     */
    private void turnOnRemoteControl() {
        if (car != null && remoteModeDisabled) {
            remoteModeDisabled = false;
            car.switchRemoteControlMode(true);
        }
        Logger.logDebug(TAG, "turnOnRemoteControlMode called");
    }

    /**
     * Shares the same gate as turnOnRemoteControl, so the two requests cannot both be sent before
     * a remote-mode report arrives.
     */
    private void turnOffRemoteControl() {
        if (car != null && remoteModeDisabled) {
            remoteModeDisabled = false;
            car.switchRemoteControlMode(false);
        }
        Logger.logDebug(TAG, "turnOffRemoteControlMode called");
    }

    @Override
    public void onBackPressed() {
        // In remote mode with no fragments on the back stack, the screen asks the car to leave
        // remote mode and stays open; onRemoteModeChanged finishes it when the "off" report
        // arrives.
        if (remoteMode && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            exitPending = true;
            turnOffRemoteControl();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar car) {
        // Later updates are matched against this new car in onDeviceUpdated.
        this.car = car;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing running makes any tick still queued return without sending.
        running = false;
        // Unregisters from EventBus and the device manager, shuts down the executors, restores the
        // two manager flags changed while this screen was open, and drops all pending messages.
        EventBus.getDefault().unregister(this);
        ErrorDialog.dismissCurrent();
        deviceManager.unregisterListener(this);
        if (!sendExecutor.isShutdown()) {
            sendExecutor.shutdown();
        }
        if (!rssiExecutor.isShutdown()) {
            rssiExecutor.shutdown();
        }
        ((DeviceManager2) deviceManager).setConnectingDialogEnabled(true);
        ((DeviceManager2) deviceManager).setVerifyPending(true);
        timerHandler.removeCallbacksAndMessages(null);
        controlHandler.removeCallbacksAndMessages(null);
        isActive=false;
    }

    @Subscribe
    public void onEventMainThread(HelmetConfirmDialog.DialogCodeEvent event) {
        int code = event.getCode();
        if (code == 0xE9) {
            // Requests remote mode only while isActive is true.
            if(isActive) {
                car.switchRemoteControlMode(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }
    /**
     * Starts a connection attempt right away and arms a 20 s failure timeout that init cancels if
     * the car reports the connected status again.
     */
    private void restartTimeout() {
        timerHandler.removeMessages(MSG_CONNECT);
        timerHandler.removeMessages(MSG_CONNECT_TIMEOUT);
        timerHandler.sendEmptyMessage(MSG_CONNECT);
        timerHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 20000);
    }

    private void connectDevice() {

        // Turns off the manager's connecting dialog while this screen shows its own progress bar,
        // and sets connecting so the next remote-mode-on report reapplies the saved max speed.
        if (car != null) {
            ((DeviceManager2) deviceManager).setConnectingDialogEnabled(false);
            ((DeviceManager2) deviceManager).sendAutoConnectMessage();
            progressBar.setVisibility(View.VISIBLE);
            connecting = true;
        } else {
            ToastUtils.showShortToast(R.string.connection_failed);
        }
    }

    private void showPopup(View v) {
        popupWindow = new RemoteControlModePopup(this, RemoteControlModePopup.MODE_HANDLEBAR);
        // Anchored at the top end of the window, 15 dp and 78 dp from those edges.
        popupWindow.showAtLocation(v, Gravity.END | Gravity.TOP, (int) DensityUtil.dpToPx(getResources(), 15), (int) DensityUtil.dpToPx(getResources(), 78));

    }

    // 保存最大遥控速度，并同步至SpeedScaleView
    public void setMaxRemoteSpeed(int speed) {
        // Saves the level as received and shows level - 1 on the dial, raised to at least 0, e.g.
        // level 3 shows progress 2 and level 0 shows 0.
        int val = speed - 1;
        getSharedPreferences("app.conf", MODE_PRIVATE)
                .edit().putInt("max_remote_control_speed", speed).commit();
        speedScaleView.setProgress(val < 0 ? 0 : val); // 速度同步
    }
    private void applyMaxSpeedFromPrefs() {
        int defaultMinSpeed = 1;
        // Falls back to level 1 when nothing has been saved yet; car must not be null here.
        int val = getSharedPreferences("app.conf", MODE_PRIVATE)
                .getInt("max_remote_control_speed", defaultMinSpeed);
        car.setMaxRemoteControlSpeed(val);

    }

    // 发送速度等级至车机
    private void sendMaxRemoteSpeed(int speed) {
        if (car != null) {
            car.setMaxRemoteControlSpeed(speed);
        }
    }

    private void updateSpeedText(float speed) {
        // Negative speeds show as 0.
        if (speed < 0) {
            speed = 0;
        }
        String speedString = String.format(getString(R.string.value_device_speed_ex), speed);
        // Short results get a leading zero, e.g. a formatted "5.0" becomes "05.0".
        if (speedString.length() <= 3) {
            speedString = "0" + speedString;
        }
        // String.format uses the default locale, which may write a decimal comma; it is turned
        // into a dot for the dial.
        speedString = speedString.replace(',', '.');
        speedView.setSpeed(speedString); // 使用表盘显示速度

    }
}
