/*
 * Runs the remote-drive screen for a self-balancing car. A one-hand stick view or a gravity-sensor
 * view turns input into forward and turn bytes, and sendControl ramps them, limits them to one
 * command per 200 ms and sends them to the car. The car's replies arrive through onDeviceUpdated,
 * which starts a remote session when the connection reports state 3 and tracks the remote-mode
 * switch, speed limit, battery, speed and RSSI; it also drives the work-mode and reconnect
 * dialogs. remoteModeAllowed blocks a second remote-mode request until the car answers. A
 * single-thread scheduler resends the latest stick values, so verticalValue and horizontalValue
 * are shared between the main thread and that thread. onCreate must resolve the car and control
 * mode before building views, and pressing back with remote mode on first turns it off, finishing
 * only when the car confirms.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.HelmetConfirmDialog;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.BatteryView;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.GestureInstrumentViewd;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.GravityInstrumentView;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.SpeedScaleView;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.SpeedView;

import app.model.IntValue;

import app.device.control.DeviceManager;
import app.device.control.DeviceManager2;

import app.dialog.ErrorDialog;
import app.dialog.RemoteControlModePopup;

import java.text.SimpleDateFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.util.Logger;
import app.util.ToastUtils;
import app.util.DensityUtil;

import app.ble.InfoUuids;
import app.ble.DataUuids;
import app.ble.ReportUuids;
import app.ble.StatusUuids;
import app.ble.StateUuids;
import app.ble.EventUuids;
import app.ble.ServiceUuids;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Listens to the device manager for car updates, to the gravity sensor for tilt, and to EventBus
 * for control-mode and dialog events; device updates are filtered to the currently selected car.
 */
public class ActivityGestureControl extends AppCompatActivity implements DeviceManager.DeviceStateListener, SensorEventListener, View.OnClickListener {

    public static final int MAX_SPEED_LEVEL = 100;

    public static final String TAG = "ActivityGestureControl";
    /**
     * Static flag set true in onCreate and false in onDestroy, so it spans the whole lifetime
     * rather than foreground time; onEventMainThread checks it before requesting remote mode.
     */
    public static boolean isActivityVisible;
    private final String dateFormatPattern = "yyyy-MM-dd HH:mm:ss.SSS";
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(
            dateFormatPattern);
    /**
     * Message codes for messageHandler: MSG_CONNECT starts a reconnect, MSG_CONNECT_TIMEOUT
     * reports failure 20 s later unless initRemoteState removes it first, and MSG_RSSI_TIMEOUT
     * marks the link as stale.
     */
    private final int MSG_CONNECT = 0x110;// 连接
    private final int MSG_CONNECT_TIMEOUT = 0x111;
    private final int MSG_RSSI_TIMEOUT = 0x112;

    /**
     * Used both as sendControl's minimum gap between commands and as the resend task's period.
     */
    private final long sendIntervalMs = 200; // 发送信号间隔
    private SensorManager sensorManager;
    private Sensor sensor;
    private int controlMode;
    private GestureInstrumentViewd gestureView;
    private GravityInstrumentView gravityView;
    private BatteryView batteryView;
    private TextView minSpeedView;
    private SpeedScaleView speedScaleView;
    private SpeedView speedView;
    private ProgressBar progressBar;
    private RemoteControlModePopup popupWindow;

    private SelfBalancingCar car;
    private DeviceManager deviceManager;
    /**
     * Volatile because the handler writes it on the main thread while the resend task reads it on
     * the scheduler thread; while it is true the task sends nothing.
     */
    private volatile boolean timeout;
    private ScheduledExecutorService timerExecutor;
    /**
     * Time of the last command actually sent, read and written only inside synchronized
     * sendControl.
     */
    private long lastSendTime;
    private ScheduledExecutorService controlExecutor;
    /**
     * Mirrors the car's remote-control mode: seeded from its work mode, set by onRemoteModeChanged
     * and cleared by resetRemoteControl; gravity input and the resend task only act while it is
     * true.
     */
    private boolean isOpen;
    private float startX = 0;
    private float startY = 0;
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RSSI_TIMEOUT:
                    timeout = true;
                    rssiTimeoutCount += 1;
                    Logger.logDebug("ActivityGestureControl", "读取信号值超时;count=" + rssiTimeoutCount);
                    // Only the first timeout since initRemoteState reset the counter runs
                    // handleDisconnect; later ones just keep timeout set, so the reconnect flow is
                    // not started twice.
                    if (rssiTimeoutCount > 1) {
                        return;
                    }
                    handleDisconnect();
                    break;
                case MSG_CONNECT:
                    connectDevice();
                    break;
                case MSG_CONNECT_TIMEOUT:
                    // 连接超时
                    showConnectionFailed();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Latest stick targets as signed bytes, written on the main thread and read by the resend
     * task, hence volatile.
     */
    private volatile byte verticalValue;
    private volatile byte horizontalValue;
    private BluetoothGattCharacteristic stateCharacteristic;
    private BluetoothGattCharacteristic dataCharacteristic;
    private BluetoothGattCharacteristic infoCharacteristic;
    private BluetoothGattCharacteristic statusCharacteristic;
    private BluetoothGattCharacteristic reportCharacteristic;
    private BluetoothGattCharacteristic eventCharacteristic;
    private boolean resumed;
    private TextView mTvTitle;
    private HelmetConfirmDialog mWorkModeDialog;
    public static final String EXTRA_CONTROL_MODE = "control_mode";
    public static final int REQUEST_CODE_REMOTE_MODE = 233;
    /**
     * Counts max-speed reports since the last reset; resetRemoteControl zeroes it, and the value
     * drives whether onDeviceUpdated shows a toast.
     */
    private int count = 0;//成功次数
    private ImageView mGestureImg;

    private void updateWorkModeDialog(SelfBalancingCar.WorkMode workMode) {
        // In ride mode, unless a back-press exit is under way, a non-cancelable prompt to switch
        // to remote mode is shown; any other mode, or exiting, removes it.
        if ((workMode == SelfBalancingCar.WorkMode.RIDE) && !isExiting) {
            if (mWorkModeDialog == null || mWorkModeDialog.getDialog() == null || !mWorkModeDialog.getDialog().isShowing()) {
                // An instance whose dialog exists but is hidden is simply re-shown; an instance
                // whose dialog is null falls through to show() again.
                if (mWorkModeDialog != null && mWorkModeDialog.getDialog() != null && !mWorkModeDialog.getDialog().isShowing()) {
                    mWorkModeDialog.getDialog().show();
                    return;
                }
                if (mWorkModeDialog == null) {
                    // The message depends on whether the car counts as a wheelchair; with model
                    // checking on and a car present, the variant test replaces that first choice.
                    String messageSmartBalancing = getString(SelfBalancingCar.isWheelchair(car) ? R.string.switch_to_remote_mode_wheelchair : R.string.switch_to_remote_mode);
                    if(car!=null&&SelfBalancingCar.modelCheckEnabled){
					    messageSmartBalancing = getString(SelfBalancingCar.isWheelchairVariant(car) ? R.string.switch_to_remote_mode_wheelchair : R.string.switch_to_remote_mode);
				   }
                    mWorkModeDialog = HelmetConfirmDialog.newInstance(getString(R.string.app_tip),
                            messageSmartBalancing,
                            REQUEST_CODE_REMOTE_MODE, new HelmetConfirmDialog.HelmetDialogListener() {
                                @Override
                                public void onConfirm(Dialog dialog, View v) {
                                    // Confirm only sends the switch request; the prompt goes away
                                    // when a later work-mode update is not RIDE.
                                    car.switchRemoteControlMode(true);
                                }

                                @Override
                                public void onCancel(Dialog dialog, View v) {
                                    dialog.dismiss();
                                    // Cancel closes the dialog and finishes the screen.
                                    finish();
                                }
                            });
                    mWorkModeDialog.setCancelable(false);
                }

                mWorkModeDialog.show(getSupportFragmentManager(), "WorkModeDialog");

            }

        } else if (mWorkModeDialog != null) {
            // Besides dismissing, the fragment tagged WorkModeDialog is removed from the manager
            // and the reference cleared, so the next RIDE update builds a new dialog.
            mWorkModeDialog.dismiss();
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment workModeDialog = fragmentManager.findFragmentByTag("WorkModeDialog");
            if (workModeDialog != null) {
                fragmentManager.beginTransaction().remove(workModeDialog).commit();
                Logger.logDebug(TAG, "WorkModeDialog" + " is removed");
            } else {
                Logger.logDebug(TAG, "WorkModeDialog" + " is not existed");
            }
            mWorkModeDialog = null;
        }
    }

    private int MaxRemoteSpeed = 0;

    /**
     * Ignored with no car. Called with slider progress + 1, so positions 0..4 request levels 1..5;
     * the car's 10234 reply then stores the level and moves the slider.
     */
    private void setMaxRemoteSpeed(int speed) {
        if (car != null) {
            MaxRemoteSpeed = speed;
            car.setMaxRemoteControlSpeed(speed);
        }
    }

    /**
     * Ramp settings for sendControl: forward moves toward its target 5 per call, turning 2 per
     * call, and turn inputs within plus or minus 5 are not ramped. The accumulators hold the last
     * ramped value.
     */
    private int forwardStep = 5;
    private int leftwardStep = 2;
    private int leftwardDeadZone = 5;
    private int forwardAccum = 0;
    private int leftwardAccum = 0;

    /**
     * Set by connectDevice so the next remote-on report after a reconnect re-applies the stored
     * speed limit.
     */
    private boolean awaitingSpeedApply = false;
    /**
     * Makes the first remote-on report apply the stored limit once per activity instance.
     */
    private boolean speedApplied;
    /**
     * Set when leaving for another control screen; suppresses success toasts during the hand-over.
     */
    private volatile boolean modeSwitching;
    /**
     * Gate for remote-mode requests: cleared when a request goes out, set again when the car
     * reports the mode (10233), rejects the switch (20218), or the link is handled as dropped.
     */
    private boolean remoteModeAllowed = true;
    private HelmetConfirmDialog reconnectDialog;

    /**
     * Uses the same show-or-reshow checks as updateWorkModeDialog. The listener, and the
     * updateTimer value it captures, are built on first use; confirming with it true starts a
     * reconnect with its 20 s timeout, and cancelling finishes the screen.
     */
    private void showReconnectDialog(boolean updateTimer) {
        if (reconnectDialog == null || reconnectDialog.getDialog() == null || !reconnectDialog.getDialog().isShowing()) {
            if (reconnectDialog != null && reconnectDialog.getDialog() != null && !reconnectDialog.getDialog().isShowing()) {
                reconnectDialog.getDialog().show();
                return;
            }
            if (reconnectDialog == null) {
                reconnectDialog = HelmetConfirmDialog.newInstanceWithoutCode(getString(R.string.app_tip), getString(R.string.whether_to_reconnect), new HelmetConfirmDialog.HelmetDialogListener() {

                    @Override
                    public void onConfirm(Dialog dialog, View v) {
                        dialog.dismiss();
                        if (updateTimer) {
                            restartTimeoutTimer();
                        }
                    }

                    @Override
                    public void onCancel(Dialog dialog, View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                reconnectDialog.setCancelable(false);
            }
            reconnectDialog.show(getSupportFragmentManager(), "ReconnectDialog");
        }
    }

    /**
     * Reads the level last saved by saveMaxSpeed, defaulting to 1 (slider position 0), and pushes
     * it to the car; car must be non-null here.
     */
    private void applyMaxRemoteSpeed() {
        SharedPreferences prefs = getSharedPreferences("app.conf", MODE_PRIVATE);
        int speed = prefs.getInt("max_remote_control_speed", 1);
        car.setMaxRemoteControlSpeed(speed);
    }

    /**
     * Runs on each remote-mode report. Enables or disables both input views, then picks a
     * follow-up: the first 'on' applies the stored limit; an 'off' while exiting finishes the
     * screen, which is how a back press completes; an 'on' after connectDevice re-applies the
     * limit.
     */
    private void onRemoteModeChanged(boolean isOn) {
        isOpen = isOn;
        gestureView.setControlEnabled(isOn);
        gravityView.setControlEnabled(isOn);
        if (isOn && !modeSwitching) {
            ToastUtils.showShortToast(R.string.setting_success);
        }
        if (isOpen && !speedApplied) {
            speedApplied = true;
            applyMaxRemoteSpeed();
        } else {
            if (isExiting && !isOn) {
                finish();
                return;
            }
            if (awaitingSpeedApply && isOn) {
                awaitingSpeedApply = false;
                applyMaxRemoteSpeed();
            }
        }
    }

    private Boolean isTouch = false;//是否触摸

    private int rssiTimeoutCount = 0;

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        batteryView = (BatteryView) findViewById(R.id.batteryView);
        gestureView = (GestureInstrumentViewd) findViewById(R.id.gestureMode);
        gestureView.setControlEnabled(false);
        // isTouch is initialised false, which selects the stick branch below; the touch branch
        // moves the whole view under the finger and feeds it finger offsets.
        if (isTouch) {
            gestureView.setRadiusFraction(6.8f);
            gestureView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Centres the view horizontally on the finger with the finger three
                            // quarters down its height, then records the press point as the origin
                            // for offsets.
                            v.setX(event.getRawX() - v.getWidth() / 2);
                            v.setY(event.getRawY() - v.getHeight() / 4 * 3);
                            startX = event.getRawX();
                            startY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Offsets are divided by 100, so a 50 px drag right gives 0.5. The
                            // move listener is attached on each move and, unlike the stick branch,
                            // scales fractions by +100.
                            gestureView.setInnerCirclePosition((event.getRawX() - startX) / 100, (event.getRawY() - startY) / 100);
                            gestureView.setOnInnerCircleMoveListener(new GestureInstrumentViewd.OnInnerCircleMoveListener() {
                                @Override
                                public void onInnerCircleMoved(float rawX, float rawY, float fractionX, float fractionY) {
                                    // MODE_ONE_HAND: single hand mode
                                    if (gestureView.isControlActive() && gestureView.getVisibility() == View.VISIBLE && controlMode == RemoteControlModePopup.MODE_ONE_HAND) {
                                        verticalValue = (byte) (fractionY * 100);
                                        horizontalValue = (byte) (fractionX * 100);
                                        sendControl(verticalValue, horizontalValue, false);
                                    }
                                }
                            });
                            break;
                        case MotionEvent.ACTION_UP: // 当手指松开时
                            gestureView.resetInnerCircle();
                            // Releasing recentres the stick and sends a stop that bypasses the 200
                            // ms window.
                            sendControl((byte) 0, (byte) 0, true);
                            break;
                    }
                    return true;
                }
            });
        } else {
            // Stick branch: the view reports inner-circle moves itself through the listener.
            gestureView.setRadiusFraction(4.2f);
            gestureView.setOnInnerCircleMoveListener(new GestureInstrumentViewd.OnInnerCircleMoveListener() {
                @Override
                public void onInnerCircleMoved(float rawX, float rawY, float fractionX, float fractionY) {
                    // Sends only in single-hand mode (MODE_ONE_HAND) while the view is visible and active.
                    // Fractions are scaled by -100, so 0.5 becomes -50.
                    if (gestureView.isControlActive() && gestureView.getVisibility() == View.VISIBLE && controlMode == RemoteControlModePopup.MODE_ONE_HAND) {
                        verticalValue = (byte) (fractionY * -100);
                        horizontalValue = (byte) (fractionX * -100);
                        sendControl(verticalValue, horizontalValue, false);
                    }
                }
            });
        }

        gravityView = (GravityInstrumentView) findViewById(R.id.gravityMode);
        gravityView.setControlEnabled(false);
        gravityView.setRadiusFraction(4.2f);
        // Dragging is off, so the inner circle is moved by onSensorChanged rather than by touch.
        gravityView.setDragEnabled(false);
        gravityView.setOnInnerCircleMoveListener(new GravityInstrumentView.OnInnerCircleMoveListener() {
            @Override
            public void onInnerCircleMoved(float rawX, float rawY, float fractionX, float fractionY) {
                // Moves reported while the view is not touchable are dropped before any command is
                // built.
                if (!gravityView.isTouchable()) {
                    return;
                }
                // MODE_GRAVITY: gravity sensing mode
                if (isOpen && gravityView.getVisibility() == View.VISIBLE && controlMode == RemoteControlModePopup.MODE_GRAVITY) {
                    verticalValue = (byte) (-fractionY * 100);
                    horizontalValue = (byte) (-fractionX * 100);
                    sendControl(verticalValue, horizontalValue, false);
                }
            }
        });
        // Shows only the view for the starting mode; any other mode value leaves both as laid out.
        if (controlMode == RemoteControlModePopup.MODE_ONE_HAND) {
            gestureView.setVisibility(View.VISIBLE);
            gravityView.setVisibility(View.GONE);
        } else if (controlMode == RemoteControlModePopup.MODE_GRAVITY) {
            gestureView.setVisibility(View.GONE);
            gravityView.setVisibility(View.VISIBLE);
        }
        speedScaleView = (SpeedScaleView) findViewById(R.id.speedScaleView);
        // Ten scale marks with progress 0..4; progress + 1 is the speed level sent on release.
        speedScaleView.setScaleCount(10);
        speedScaleView.setMax(4);
        speedScaleView.setProgress(0);
        speedScaleView.setProgressChangeListener(new SpeedScaleView.SpeedScaleListener() {
            @Override
            public void onStopTrackingTouch(SpeedScaleView speedScaleView) {
                if (isOpen) {
                    // Applied only on release and only with remote mode on; otherwise the user
                    // gets a toast asking to turn it on.
                    setMaxRemoteSpeed(speedScaleView.getProgress() + 1);
                } else {
                    ToastUtils.showShortToast(R.string.turn_on_remote_mode);
                }
            }

            @Override
            public void onStartTrackingTouch(SpeedScaleView speedScaleView) {

            }

            @Override
            public void onProgressChanged(SpeedScaleView view, int progress, boolean fromUser) {

            }
        });
        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
        minSpeedView = (TextView) findViewById(R.id.minSpeed);
        mTvTitle = (TextView) findViewById(R.id.action_bar_title);
        if (controlMode == RemoteControlModePopup.MODE_ONE_HAND) {
            mTvTitle.setText(R.string.single_hand_mode);
        } else {
            mTvTitle.setText(R.string.g_sensing_mode);// 重力感应
        }
        speedView = (SpeedView) findViewById(R.id.speedView);
        mGestureImg = (ImageView) findViewById(R.id.gesture_img);
        // With model checking on, the H3S and H3T model names get a gesture image in place of the
        // speed readout.
        if (car!=null&&SelfBalancingCar.modelCheckEnabled&&(TextUtils.equals("H3S", car.getModelName()) || TextUtils.equals("H3T", car.getModelName()))) {
            mGestureImg.setVisibility(View.VISIBLE);
            speedView.setVisibility(View.GONE);
        }else {
            mGestureImg.setVisibility(View.GONE);
            speedView.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the on-screen back button through onBackPressed, so it also turns remote
                // mode off first.
                onBackPressed();
            }
        });
    }

    /**
     * Both hand-overs finish this screen after starting the next one, so onDestroy shuts the
     * schedulers and restores the device manager flags.
     */
    private void openHandleBarActivity() {
        startActivity(new Intent(ActivityGestureControl.this, ActivityHandleBarControl.class));
        finish();
    }

    private void openProgramActivity() {
        startActivity(new Intent(this, ProgramActivity.class));
        finish();
    }

    /**
     * Run on the first RSSI timeout: sends a stop while car is still set, tears down the session
     * (isOpen, views, schedulers), updates the device info and offers reconnection.
     * remoteModeAllowed is reopened so the next connection can request remote mode again.
     */
    private void handleDisconnect() {
        sendControl((byte) 0, (byte) 0, true);
        resetRemoteControl();
        ((DeviceManager2) deviceManager).setVerifyPending(false);
        deviceManager.updateDeviceInfo(car.getDeviceInfo());
        showReconnectDialog(true);
        remoteModeAllowed = true;
    }

    /**
     * Both executors must already exist, as startSchedulers creates them. After this the resend
     * task stops until initRemoteState starts new ones, and count is zeroed so the next max-speed
     * report shows no toast.
     */
    private void resetRemoteControl() {
        count = 0;
        updateSpeedText(0);
        setBatteryLevel(0);
        isOpen = false;
        gestureView.setControlEnabled(false);
        gravityView.setControlEnabled(false);
        speedScaleView.setProgress(0);
        if (!timerExecutor.isShutdown()) {
            timerExecutor.shutdown();
        }
        if (!controlExecutor.isShutdown()) {
            controlExecutor.shutdown();
        }
    }

    /**
     * Any previous executors are shut down first, so only one resend loop runs after a reconnect;
     * the new loop starts immediately with no initial delay.
     */
    private void startSchedulers() {
        if (timerExecutor != null && !timerExecutor.isShutdown()) {
            timerExecutor.shutdown();
        }
        if (controlExecutor != null && !controlExecutor.isShutdown()) {
            controlExecutor.shutdown();
        }
        timerExecutor = Executors.newSingleThreadScheduledExecutor();
        controlExecutor = Executors.newSingleThreadScheduledExecutor();
        // Resends the current verticalValue/horizontalValue every 200 ms while remote mode is on
        // and no RSSI timeout is flagged, so a stick held still keeps commands flowing. sendControl uses the same 200 ms
        // window, so a tick that lands just after another send is skipped.
        controlExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug(TAG, "mOpen:" + isOpen + ";mTimeOut:" + timeout);
                if (isOpen && !timeout) {
                    sendControl(verticalValue, horizontalValue, false);
                } else {
                    Logger.logDebug(TAG, "尚未开启遥控模式");
                }
            }
        }, 0, sendIntervalMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Defaults to single-hand mode (MODE_ONE_HAND) when no extra is given. Uses
     * ActivityDeviceMain.deviceManager as already set. The gravity sensor is optional: without it,
     * sensor stays null and gravity mode gets no tilt input. isOpen starts from the car's current
     * work mode.
     */
    private void initCarAndSensor() {
        if (getIntent() != null) {
            controlMode = getIntent().getIntExtra(EXTRA_CONTROL_MODE,
                    RemoteControlModePopup.MODE_ONE_HAND);
        } else {
            controlMode = RemoteControlModePopup.MODE_ONE_HAND;
        }
        deviceManager = ActivityDeviceMain.deviceManager;
        deviceManager.registerListener(this);
        car = deviceManager.getSelectedDevice();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // 重力加速度
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        }
        isOpen = car != null && car.getWorkMode() == SelfBalancingCar.WorkMode.REMOTE_CONTROL;
    }

    /**
     * Clears pending connect and timeout messages so only one pair is queued: connect now, fail
     * after 20 s. Reaching state 3 runs initRemoteState, which removes the timeout before it
     * fires.
     */
    private void restartTimeoutTimer() {
        messageHandler.removeMessages(MSG_CONNECT);
        messageHandler.removeMessages(MSG_CONNECT_TIMEOUT);
        messageHandler.sendEmptyMessage(MSG_CONNECT);
        messageHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 20 * 1000);
    }

    /**
     * Hides the manager's connecting dialog, shows this screen's progress bar and asks the manager
     * to auto-connect; awaitingSpeedApply makes the next remote-on report re-apply the stored
     * limit. onDestroy re-enables that dialog.
     */
    private void connectDevice() {
        if (car != null) {
            ((DeviceManager2) deviceManager).setConnectingDialogEnabled(false);
            ((DeviceManager2) deviceManager).sendAutoConnectMessage();
            progressBar.setVisibility(View.VISIBLE);
            awaitingSpeedApply = true;
        } else {
            ToastUtils.showShortToast(R.string.connection_failed);
        }
    }

    /**
     * Sends the off request only with a car and no request outstanding; the car's 10233 reply with
     * false then finishes the screen when isExiting is set.
     */
    private void turnOffRemoteMode() {
        if (car != null && remoteModeAllowed) {
            remoteModeAllowed = false;
            car.switchRemoteControlMode(false);
        }
        Logger.logDebug(TAG, "turnOffRemoteControlMode called");
    }

    /**
     * Starts a remote session, run from onCreate and whenever the car reports state 3. Resets the
     * RSSI timeout count so the next timeout again triggers handleDisconnect, and cancels the
     * reconnect messages so the 20 s failure toast does not fire. It then requests remote mode,
     * restarts the resend loop and shows current speed and battery.
     */
    private void initRemoteState() {
        rssiTimeoutCount = 0;
        progressBar.setVisibility(View.GONE);
        messageHandler.removeMessages(MSG_CONNECT);
        messageHandler.removeMessages(MSG_CONNECT_TIMEOUT);
        messageHandler.removeMessages(MSG_RSSI_TIMEOUT);
        turnOnRemoteMode();
        startSchedulers();
        refreshStatus();
    }

    private void turnOnRemoteMode() {
        if (car != null && remoteModeAllowed) {
            remoteModeAllowed = false;
            car.switchRemoteControlMode(true);
        }
        Logger.logDebug(TAG, "turnOnRemoteControlMode called");
    }

    /**
     * Runs 20 s after a reconnect attempt that never reached state 3; clears pending connect
     * messages so no retry follows.
     */
    private void showConnectionFailed() {
        ToastUtils.showShortToast(R.string.connection_failed);
        progressBar.setVisibility(View.GONE);
        messageHandler.removeMessages(MSG_CONNECT);
        messageHandler.removeMessages(MSG_CONNECT_TIMEOUT);
    }

    /**
     * Synchronized because it is called from main-thread input and from the scheduler thread, and
     * both touch the accumulators and lastSendTime. Each call moves the ramp one step toward the
     * requested values, even when the send itself is then skipped.
     */
    private synchronized void sendControl(byte forward, byte leftward, boolean reset) {
        // Forward ramp: a target of 50 from rest gives 5, 10, ... 45 on successive calls and then
        // 50 itself, because a step is taken only while the accumulator is more than one step
        // below the target.
        if (forward > 0) {
            if (forwardAccum < 0) {
                forwardAccum = 0;
            }
            if (forwardAccum < forward - forwardStep) {
                // The & applies after +, so the sum is masked to 8 bits and then cast back to a
                // signed byte.
                forwardAccum = (byte) (forwardAccum + forwardStep & 0xFF);
                forward = (byte) forwardAccum;
            }
        } else if (forward < 0) {
            // Switching from forward to backward restarts the ramp at 0 and zeroes the turn for
            // this call. A target of -20 then gives -5, -10, -15, then -20.
            if (forwardAccum > 0) {
                forwardAccum = 0;
                leftward = 0;
            }
            if (forwardAccum > forward + forwardStep) {
                forwardAccum = (byte) (forwardAccum - forwardStep & 0xFF);
                forward = (byte) forwardAccum;
            }
        } else {
            // A zero forward target resets the ramp, so the next move starts from 0.
            forwardAccum = 0;
        }

        // The turn ramp works only above 5 or below -5: a turn of 3 is sent as 3 and resets its
        // accumulator, while a target of 10 gives 2, 4, 6, 8, then 10.
        if (leftward - leftwardDeadZone > 0) {
            if (leftwardAccum < 0) {
                leftwardAccum = 0;
            }
            if (leftwardAccum < leftward - leftwardStep) {
                leftwardAccum = (byte) (leftwardAccum + leftwardStep & 0xFF);
                leftward = (byte) leftwardAccum;
            }
        } else if (leftward + leftwardDeadZone < 0) {
            if (leftwardAccum > 0) {
                leftwardAccum = 0;
            }
            if (leftwardAccum > leftward + leftwardStep) {
                leftwardAccum = (byte) (leftwardAccum - leftwardStep & 0xFF);
                leftward = (byte) leftwardAccum;
            }
        } else {
            leftwardAccum = 0;
        }
        // At most one command per sendIntervalMs (200 ms). Calls inside that window only update
        // the ramp state. Reset calls are always sent.
        if (car != null && (reset || System.currentTimeMillis() - lastSendTime > sendIntervalMs)) {
            lastSendTime = System.currentTimeMillis();
            if (reset) {
                car.sendRemoteControlCommand((byte) 0, (byte) 0);
            } else {
                // For the SR3, SR5 and SR6 model names the forward sign is flipped just before
                // sending; the ramp itself keeps working in the unflipped direction.
                if (car != null && (TextUtils.equals("SR3", car.getModelName()) || TextUtils.equals("SR5", car.getModelName()) || TextUtils.equals("SR6", car.getModelName()))) {
                    forward = (byte) -forward;
                }
                Logger.logDebug(TAG, "final forward: " + forward + ";leftward:" + leftward);
                car.sendRemoteControlCommand(forward, leftward);
            }
        }
        Logger.logDebug(TAG, "forward: " + forward + ";leftward:" + leftward);
    }

    private boolean isExiting;

    @Override
    public void onScanningChanged(boolean isEnabled) {

    }

    /**
     * MODE_ONE_HAND and MODE_GRAVITY switch in place. MODE_HANDLEBAR and MODE_PROGRAM open
     * another screen after 100 ms and finish this one, with modeSwitching suppressing success
     * toasts during the hand-over. Switching to MODE_ONE_HAND zeroes the target and sends a stop;
     * switching to MODE_GRAVITY does not.
     */
    @Subscribe
    public void handControlModeEvent(IntValue intValue) {
        // Other event values are ignored, so unrelated IntValue posts do not change controlMode.
        if (intValue.getValue() == RemoteControlModePopup.MODE_ONE_HAND || intValue.getValue() == RemoteControlModePopup.MODE_HANDLEBAR || intValue.getValue() == RemoteControlModePopup.MODE_GRAVITY || intValue.getValue() == RemoteControlModePopup.MODE_PROGRAM) {
            Logger.logDebug(TAG, "handControlModeEvent:" + intValue.getValue());
            controlMode = intValue.getValue();
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            if (intValue.getValue() == RemoteControlModePopup.MODE_ONE_HAND) {// 单手模式
                mTvTitle.setText(R.string.single_hand_mode);
                gestureView.setVisibility(View.VISIBLE);
                gravityView.setVisibility(View.GONE);
                // Zeroes the stored targets so the resend task does not replay the last
                // gravity-mode values.
                verticalValue = 0;
                horizontalValue = 0;
                sendControl((byte) 0, (byte) 0, true);
            } else if (intValue.getValue() == RemoteControlModePopup.MODE_GRAVITY) {
                gestureView.setVisibility(View.GONE);
                mTvTitle.setText(R.string.g_sensing_mode);// 重力感应
                gravityView.setVisibility(View.VISIBLE);
            } else if (intValue.getValue() == RemoteControlModePopup.MODE_HANDLEBAR) {
                if (!ActivityHandleBarControl.isAlive) {
                    modeSwitching = true;
                    speedScaleView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openHandleBarActivity();
                        }
                    }, 100);
                }
            } else if (intValue.getValue() == RemoteControlModePopup.MODE_PROGRAM) {// 程序模式
                if (!ActivityHandleBarControl.isAlive) {
                    modeSwitching = true;
                    speedScaleView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openProgramActivity();
                        }
                    }, 100);
                }
            }
        }
    }

    @Override
    public void onSelectedDeviceChanged(SelfBalancingCar car) {
        this.car = car;
    }

    @Override
    public void onBackPressed() {
        // With remote mode on and no fragment back stack, back does not leave directly. It sets
        // isExiting, requests remote mode off, and onRemoteModeChanged finishes once the car
        // reports it off. isExiting also stops updateWorkModeDialog from prompting during that
        // exit.
        if (isOpen && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            isExiting = true;
            turnOffRemoteMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActivityVisible = true;
        // Order matters: initCarAndSensor sets the controlMode and car that initViews reads, and
        // initRemoteState needs the views for the progress bar and status.
        initCarAndSensor();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_gesture_control);


        initViews();
        initRemoteState();
        // In the touch branch, notifications for these characteristics are switched off while the
        // screen is open and back on in onDestroy; the state characteristic is looked up only for
        // connection type 3.
        if (isTouch) {
            if (car.getConnectionType() == 3) {
                BluetoothGattService stateService = car.getGatt().getService(ServiceUuids.MAIN_SERVICE);
                stateCharacteristic = stateService.getCharacteristic(StateUuids.NOTIFY);
            }
            BluetoothGattService dataService = car.getGatt().getService(ServiceUuids.MAIN_SERVICE);
            dataCharacteristic = dataService.getCharacteristic(DataUuids.NOTIFY);
            BluetoothGattService infoService = car.getGatt().getService(ServiceUuids.MAIN_SERVICE);
            infoCharacteristic = infoService.getCharacteristic(InfoUuids.NOTIFY);
            BluetoothGattService statusService = car.getGatt().getService(ServiceUuids.MAIN_SERVICE);
            statusCharacteristic = statusService.getCharacteristic(StatusUuids.NOTIFY);
            BluetoothGattService reportService = car.getGatt().getService(ServiceUuids.MAIN_SERVICE);
            reportCharacteristic = reportService.getCharacteristic(ReportUuids.NOTIFY);
            BluetoothGattService eventService = car.getGatt().getService(ServiceUuids.MAIN_SERVICE);
            eventCharacteristic = eventService.getCharacteristic(EventUuids.NOTIFY);
            car.getGatt().setNotificationEnabled(stateCharacteristic, false);
            car.getGatt().setNotificationEnabled(dataCharacteristic, false);
            car.getGatt().setNotificationEnabled(infoCharacteristic, false);
            car.getGatt().setNotificationEnabled(statusCharacteristic, false);
            car.getGatt().setNotificationEnabled(reportCharacteristic, false);
            car.getGatt().setNotificationEnabled(eventCharacteristic, false);
        }
        // Registered after the views exist, since mode events update them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        // Stops the resend loop, returns the connecting-dialog and verify-pending flags to the
        // manager, and drops queued handler messages so no reconnect or timeout runs after the
        // screen is gone.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ErrorDialog.dismissCurrent();
        deviceManager.unregisterListener(this);

        if (!controlExecutor.isShutdown()) {
            controlExecutor.shutdown();
        }
        if (!timerExecutor.isShutdown()) {
            timerExecutor.shutdown();
        }
        ((DeviceManager2) deviceManager).setConnectingDialogEnabled(true);
        ((DeviceManager2) deviceManager).setVerifyPending(true);
        messageHandler.removeCallbacksAndMessages(null);
        isActivityVisible = false;
        if (isTouch && car.getConnectionType() == 3) {
            car.getGatt().setNotificationEnabled(stateCharacteristic, true);
            car.getGatt().setNotificationEnabled(dataCharacteristic, true);
            car.getGatt().setNotificationEnabled(infoCharacteristic, true);
            car.getGatt().setNotificationEnabled(statusCharacteristic, true);
            car.getGatt().setNotificationEnabled(reportCharacteristic, true);
            car.getGatt().setNotificationEnabled(eventCharacteristic, true);
        }
    }

    @Subscribe
    public void onEventMainThread(HelmetConfirmDialog.DialogCodeEvent codeEvent) {
        // Reacts to the result event carrying REQUEST_CODE_REMOTE_MODE by requesting remote mode,
        // but only while isActivityVisible is set.
        if (codeEvent.getCode() == REQUEST_CODE_REMOTE_MODE) {
            if (isActivityVisible) {
                car.switchRemoteControlMode(true);
            }

        }
    }

    @Override
    public void onPause() {
        // Unregisters the sensor and zeroes the targets; the zero command goes through
        // sendControl's 200 ms window, and the resend task keeps sending zeros while remote mode
        // stays on.
        super.onPause();
        resumed = false;
        if (sensor != null) {
            sensorManager.unregisterListener(this);
        }
        verticalValue = horizontalValue = 0;
        sendControl(verticalValue, horizontalValue, false);
    }

    @Override
    public void onResume() {
        // Sensor events arrive at the UI rate only while resumed; with no gravity sensor nothing
        // is registered.
        super.onResume();
        resumed = true;
        if (sensor != null) {
            int sensorDelay = SensorManager.SENSOR_DELAY_UI;
            sensorManager.registerListener(this, sensor, sensorDelay);
        }
    }

    /**
     * Gravity in m/s² is scaled so 9.8 maps to 1.5, giving full deflection at about 6.5 m/s² of
     * tilt; 3.0 becomes about 0.46. Values under 0.1 (about 0.65 m/s²) count as 0, and the rest
     * are clamped to -1..1. Acts only in gravity mode (MODE_GRAVITY) with remote mode on.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (isOpen && event.sensor.getType() == Sensor.TYPE_GRAVITY && gravityView.getVisibility() == View.VISIBLE && controlMode == RemoteControlModePopup.MODE_GRAVITY) {
            float x = event.values[0];
            float y = event.values[1];
            // 灵敏度 1.5
            x = x * 1.5f / 9.8f;
            y = y * 1.5f / 9.8f;


            if (Math.abs(x) < 0.1) x = 0;
            if (x < -1) x = -1;
            if (x > 1) x = 1;
            if (Math.abs(y) < 0.1) y = 0;
            if (y < -1) y = -1;
            if (y > 1) y = 1;
            // x is negated here, and the view's move listener negates both axes again when it
            // converts them to verticalValue/horizontalValue.
            gravityView.setInnerCircleOffset(-x, y);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onDeviceUpdated(final SelfBalancingCar car, final int updateType, final Object value) {
        // Update types are numeric codes, and updates for any car other than the selected one are
        // ignored. Each value is cast by type, so a value of another type for a code throws
        // ClassCastException.
        if (car != this.car) {
            return;
        }
        switch (updateType) {
            case 10000: // state
                int state = (int) value;
                Logger.logDebug(TAG, "BleDevice.UpdateType.STATE:" + state);
                // State 3 starts a remote session through initRemoteState, on first connect and
                // after a reconnect.
                if (state == 3) {
                    initRemoteState();
                }
                break;
            case 10206: // battery value
                int battery = (int) value;
                setBatteryLevel(battery);
                break;
            case 10208: // speed
                float speed = (float) value;
                updateSpeedText(speed);
                break;
            case 10233: // turn on remote control mode
                boolean isOn = (boolean) value;
                Logger.logDebug(TAG, "TURN_ON_REMOTE_CONTROL_MODE" + isOn);
                remoteModeAllowed = true;
                onRemoteModeChanged(isOn);
                break;
            case 10234: // max remote control speed
                float maxSpeed = (float) value;
                saveMaxSpeed((int) maxSpeed);
                // count is zeroed by resetRemoteControl: the first report only saves and syncs the
                // slider, and later ones toast unless a screen switch is under way.
                count += 1;
                if (count > 1) {
                    if (!modeSwitching) {
                        ToastUtils.showShortToast(R.string.setting_success);
                    }
                }
                break;
            case 10001: // error message
                int errorType = (Integer) value;
                switch (errorType) {
                    // 20218 shows a failure toast, re-shows the ride-mode prompt and reopens
                    // remoteModeAllowed; 20219 only shows a toast.
                    case 20218:
                        ToastUtils.showShortToast(R.string.setting_failed);
                        updateWorkModeDialog(SelfBalancingCar.WorkMode.RIDE);
                        remoteModeAllowed = true;
                        break;
                    case 20219:
                        ToastUtils.showShortToast(R.string.failed_to_set_max_remote_control_speed);
                        break;
                }
                break;
            case 10200: // error code
                int errorCode = (int) value;
                if (errorCode > 0) {
                    Logger.logDebug(TAG, "BleDevice.UpdateType.ERROR_CODE:" + errorCode);
                }
                break;
            case 10201: // warning code
                int warningCode = (int) value;
                if (warningCode > 0) {
                    Logger.logDebug(TAG, "BleDevice.UpdateType.WARNING_CODE:" + warningCode);
                }
                break;
            case 10202: // work mode
                Logger.logDebug(TAG, "BleDevice.UpdateType.WORK_MODE:" + value);
                updateWorkModeDialog((SelfBalancingCar.WorkMode) value);
                break;
            case 10002: // rssi
                // Any RSSI report clears the stale flag and cancels a pending RSSI timeout, so the
                // resend task resumes. Below -95 the targets are zeroed and a stop is sent at
                // once.
                timeout = false;
                messageHandler.removeMessages(MSG_RSSI_TIMEOUT);
                int rssi = (int) value;
                if (rssi < -95) {
                    verticalValue = horizontalValue = 0;
                    sendControl((byte) 0, (byte) 0, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the reported level as given and moves the slider to level - 1, clamped at 0: level 3
     * puts the slider at progress 2, level 0 at 0. commit() writes synchronously on the calling
     * thread.
     */
    public void saveMaxSpeed(int speed) {
        int maxOutput = speed;
        maxOutput = maxOutput - 1;
        SharedPreferences prefs = getSharedPreferences("app.conf", MODE_PRIVATE);
        prefs.edit().putInt("max_remote_control_speed", speed).commit();
        if (maxOutput < 0) {
            maxOutput = 0;
        }
        speedScaleView.setProgress(maxOutput);
    }

    /**
     * With a non-empty model name, readings 0..90 are scaled by 1.1 and truncated (50 becomes 55,
     * 90 becomes 99), and any reading outside that range shows 100. Without a model name the raw
     * value is shown.
     */
    public void setBatteryLevel(int battery) {
        int batteryLevel = battery;
        if (car != null && !TextUtils.isEmpty(car.getModelName())) {
            if ((battery >= 0) && (battery <= 90)) {
                batteryLevel = (int) (battery * 1.1f);
            } else {
                batteryLevel = 100;
            }
        }
        batteryView.setBattery(batteryLevel);
    }

    /**
     * Does nothing without a car; otherwise shows the car's current speed and battery through the
     * same formatting as live updates.
     */
    private void refreshStatus() {
        if (car == null) {
            return;
        }
        updateSpeedText(car.getSpeed());
        setBatteryLevel(car.getBatteryPercent());
    }

    @SuppressLint("DefaultLocale")
    private void updateSpeedText(float speed) {
        String speedText = String.format(getString(R.string.value_device_speed_ex), speed < 0 ? 0 : speed);
        if (speedText.length() <= 3) {
            speedText = "0" + speedText;
        }
        speedView.setSpeed(speedText.replace(',', '.'));
    }

    /**
     * handControlModeEvent dismisses and clears popupWindow when a mode event arrives. The popup
     * sits 15 dp from the end edge and 78 dp from the top.
     */
    private void showPopup(View v) {
        popupWindow = new RemoteControlModePopup(ActivityGestureControl.this, controlMode);
        popupWindow.showAtLocation(v, Gravity.END | Gravity.TOP,
                (int) DensityUtil.dpToPx(getResources(), 15),
                (int) DensityUtil.dpToPx(getResources(), 78));
    }
}
