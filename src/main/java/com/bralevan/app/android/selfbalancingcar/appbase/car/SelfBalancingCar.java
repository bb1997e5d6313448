package com.bralevan.app.android.selfbalancingcar.appbase.car;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import attachment.Attachments;

import characteristics.CommandCharacteristic;
import characteristics.DeviceInfoCharacteristic;
import characteristics.DevicePowerOnStateCharacteristic;
import characteristics.SpeedLimitCharacteristic;
import characteristics.SpeedSettingRangeCharacteristic;
import characteristics.StatusCharacteristic;

import commands.BatteryCommand;
import commands.BrakeCommand;
import commands.Command;
import commands.DrivingVoltageCommand;
import commands.ErrorCodeCommand;
import commands.FlexStatusCommand;
import commands.FollowStatusCommand;
import commands.LeftWheelCurrentCommand;
import commands.LightStatusCommand;
import commands.LockStateCommand;
import commands.ModelCommand;
import commands.MoveDirectionCommand;
import commands.PitchAngleCommand;
import commands.PitchAngleSpeedCommand;
import commands.PowerCommand;
import commands.PowerGearCommand;
import commands.PowerOnStateCommand;
import commands.RemainingDistanceCommand;
import commands.RemoteControlCommand;
import commands.RightWheelCurrentCommand;
import commands.RollAngleCommand;
import commands.RollAngleSpeedCommand;
import commands.SpeedCommand;
import commands.SpeedRangeCommand;
import commands.SystemCurrentCommand;
import commands.TotalDistanceCommand;
import commands.UpTimeCommand;
import commands.UserMaxSpeedCommand;
import commands.VersionCommand;
import commands.WarningCodeCommand;
import commands.WaveStatusCommand;
import commands.WorkModeCommand;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.BaseTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadDeviceStateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.TaskHandler;
import com.bralevan.app.android.selfbalancingcar.appbase.car.profile.service.command.DistanceCommand;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.CarTaskCallback;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.CompleteConnectionTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.EnterFirmwareUpdateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.HorizontalAlignmentTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.InitConnectionTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.LockTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.LockTaskV2;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.Page;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.PrepareConnectionTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.ReadCountdownTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.ReadDeviceInfoTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.ReadDeviceStandbyStateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.ReadPowerOnStateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.ReadSpeedLimitTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.ReadSpeedSettingRangeTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.ReadStatusTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.RefreshCountdownTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.RefreshCurrentPageTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.RefreshDataTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.RemoteControlCommandTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.RestoreFactorySettingsTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SendDeviceCommandTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetFlexActionTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetFlexFunctionTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetFlexTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetHBackTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetHandlebarLightTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetHeadLightTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetHighBeamTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetLiftSpeedLimitTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetMaxRemoteControlSpeedTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetPageRefreshTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetPowerStateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetSpeedSettingRangeTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetUserMaxSpeedOfLimitModeTask2;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetUserMaxSpeedOfPowerModeTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.StopRefreshDataTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SwitchElectricModeTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SwitchNotifyTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SwitchPageTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SwitchRemoteControlModeTask;

import countdown.CountdownCommand;
import countdown.CountdownTimer;

import device.BleDevice;

import executor.TaskExecutor;

import gatt.Characteristic;
import gatt.CharacteristicData;
import gatt.CharacteristicParser;

import java.util.LinkedHashMap;
import java.util.UUID;

import parser.CarCharacteristicParser;

import taskhandler.BaseConnectedTaskHandler;
import taskhandler.BaseConnectingTaskHandler;
import taskhandler.FollowUpTask;

import timer.TimerStatus;

import util.AppLog;
import util.ScreenUtils;

/**
 * BLE model of the vehicle. Public setters post messages to the handler thread, and the connected
 * handler turns them into device tasks. The update methods store values reported by the device and
 * notify the listener only on change and when not forced. The volatile fields hold the last known
 * state, read from other threads.
 */
public class SelfBalancingCar extends BleDevice {
    /**
     * Message ids handled by ConnectedTaskHandler.consumeMessage. Each public setter removes
     * pending messages with the same id before sending, so only the latest request of each kind
     * waits in the queue.
     */
    public static final int MSG_LOCK = 1200;
    public static final int MSG_HEAD_LIGHT = 1201;
    public static final int MSG_HANDLEBAR_LIGHT = 1202;
    public static final int MSG_USER_MAX_SPEED_NORMAL = 1203;
    public static final int MSG_HORIZONTAL_ALIGNMENT = 1205;
    public static final int MSG_PAGE = 1206;
    public static final int MSG_FRESH_DATA = 1207;
    public static final int MSG_STAND_BY_TASK = 1208;
    public static final int MSG_STOP_REFRESH_DATA = 1209;
    public static final int MSG_REFRESH_CURRENT_PAGE = 1210;
    public static final int MSG_HIGH_BEAM = 1211;
    public static final int MSG_USER_MAX_SPEED_POWER = 1212;
    public static final int MSG_ELECTRIC_MODE = 1213;
    public static final int MSG_REMOTE_CONTROL_MODE = 1214;
    public static final int MSG_MAX_REMOTE_CONTROL_SPEED = 1215;
    public static final int MSG_REMOTE_CONTROL_COMMAND = 1216;
    public static final int MSG_READ_DEVICE_STATE = 1217;
    public static final int MSG_CHECK_CONNECTION = 1218;
    public static final int MSG_SEND_DATA = 1219;
    public static final int MSG_SPEED_RANGE = 1220;
    public static final int MSG_POWER_MODE = 1221;
    public static final int MSG_FLEX = 1222;
    public static final int MSG_FLEX_ACTION = 1223;
    public static final int MSG_PAGE_REFRESH = 1224;
    public static final int MSG_BATTERY_REFRESH = 1225;
    public static final int MSG_READ_POWER_ON_STATE = 1226;
    public static final int MSG_ENTER_FIRMWARE_UPDATE = 1227;
    public static final int MSG_NOTIFY = 1228;
    public static final int MSG_LIFT_SPEED_LIMIT = 1229;
    public static final int MSG_RESTORE_FACTORY_SETTINGS = 1233;
    public static final int MSG_READ_DEVICE_INFO = 1234;
    public static final int MSG_FLEX_FUNCTION = 1235;
    public static final int MSG_HIGH_BEAM_BACK = 1236;

    public static final String MODEL_C403 = "Bralevan(C403.0)";
    public static final String MODEL_C404 = "Bralevan(C404.0)";
    public static final String MODEL_SR00 = "Bralevan(SR00.0)";
    public static final String TAG = "SelfBalancingCar";
    public static final boolean DEBUG = false;
    public static final String SPEED_SETTING_CODE = "S,A";

    /**
     * Static, so all instances share these flags. connected in particular is not tracked per car.
     */
    public static String cachedModelName = "";
    public static boolean connected;
    public static boolean busy;
    public static boolean isRefreshPaused;
    public static boolean defaultEnabled = true;

    public int systemMinSpeedNormal1;
    public int systemMinSpeedNormal2;
    public int systemMaxSpeedNormal1;
    public int systemMaxSpeedNormal2;
    public int systemMinSpeedLimit;
    public int systemMaxSpeedLimit;
    public int systemMaxPower;

    public ConnectingTaskHandler connectingHandler;
    public ConnectedTaskHandler taskHandler;
    public boolean localMode;
    public CarCharacteristicParser characteristicParser = new CarCharacteristicParser();

    /**
     * -1 marks a value not yet read. resetMeasurements and resetValues restore the same sentinels.
     */
    public volatile int batteryPercent = -1;
    public volatile boolean locked;
    public volatile float speed = -1.0F;
    public volatile int distance = -1;
    public volatile float remainingDistance = -1.0F;
    public volatile boolean headLight;
    public volatile boolean liftSpeedLimit;
    public volatile boolean handlebarLight;
    public volatile boolean highBeam;
    public volatile boolean highBeamBack;
    public volatile boolean flex;
    public volatile boolean flexFunctionAvailable;
    public volatile boolean powerOnStatus;
    public volatile boolean brake;
    public volatile boolean powerMode;
    public volatile boolean remoteControlMode;
    public volatile float maxRemoteControlSpeed;
    public volatile float power = -1.0F;
    public volatile String modelCode;
    public String modelName;
    public volatile String versionName;
    public volatile int errorCode = -1;
    public volatile int warningCode = -1;
    public volatile WorkMode workMode;
    public volatile float userMaxSpeedNormal = -1.0F;
    public volatile float powerGear = 0.0F;
    public volatile long totalDistance = -1L;
    public volatile long upTime = -1L;
    public volatile FlexStatus flexStatus = FlexStatus.STOP;
    public volatile float drivingVoltage = -1.0F;
    public volatile float currentOfSystem = -1.0F;
    public volatile float currentOfLeftWheel = -1.0F;
    public volatile float currentOfRightWheel = -1.0F;
    /**
     * The angle fields use -100000 as their unread marker rather than -1.
     */
    public volatile float pitchAngle = -100000.0F;
    public volatile float rollAngle = -100000.0F;
    public volatile int speedOfPitchAngle = -100000;
    public volatile int speedOfRollAngle = -100000;
    public volatile Page currentPage = Page.HOME;

    public volatile boolean basicDataEnabled;
    public volatile boolean refreshEnabled;
    public volatile boolean ready;
    public volatile boolean notifyReady;
    public volatile boolean autoRefreshEnabled;
    public volatile boolean basicInfoRead;
    public volatile boolean batteryDataEnabled;
    public volatile boolean gattEnabled;
    public volatile boolean standby;
    public volatile boolean notifyEnabled;

    public float minSpeedRange;
    public float maxSpeedRange;
    public float savedSpeed;
    public boolean canLiftSpeed;
    public CountdownTimer countdownTimer;
    public CarModel.ModelInfo carModel;
    public boolean followMode;
    public int followDeviceRssi = 0;
    public int refreshRetryCount = 0;

    public volatile short handRingBattery;
    public volatile float waveDistance;
    public volatile float uwbDistance;
    public volatile short uwbAngle;
    public volatile short uwbSignalDiff;
    public volatile short forward;
    public volatile short leftward;
    public volatile short turnOffset;
    public volatile boolean infraRedStatus;
    public volatile boolean infraRedLeftDetected;
    public volatile boolean infraRedRightDetected;
    public volatile UwbFactoryType uwbFactoryType;

    public enum FlexActionType {
        ACTION_STOP,
        ACTION_FLEX,
        ACTION_SHRINK
    }

    public enum FlexStatus {
        STOP,
        SHRINK_MAX,
        FLEX_MAX,
        FLEX,
        SHRINK,
        AVALIABLE
    }

    public enum WorkMode {
        IDLE, POWER_ASSISTED, REMOTE_CONTROL, RIDE, FLEX
    }

    public enum UwbFactoryType {
        NONE,
        YG,
        BKS
    }

    /**
     * A null looper makes the car start its own handler thread. initResourceValues runs after
     * super because it reads the context the base class holds.
     */
    public SelfBalancingCar(Context context, BluetoothDevice bluetoothDevice,
                            int connectRole, boolean manageComm, Looper looper, UUID taskExecutorUuid) {
        super(context, bluetoothDevice, connectRole, manageComm, looper == null ? createLooper() : looper, taskExecutorUuid);
        initResourceValues();
    }

    /**
     * This constructor always starts in local mode.
     */
    public SelfBalancingCar(Context context, String address, String name, Looper looper) {
        super(context, address, name, looper == null ? createLooper() : looper);
        localMode = true;
        initResourceValues();
    }

    public static boolean isH8Series(SelfBalancingCar car) {
        return car != null && TextUtils.equals("H8", car.getModelName());
    }

    public static boolean isA6Series(SelfBalancingCar car) {
        return car != null && (TextUtils.equals(car.getModelName(), "A6") || TextUtils.equals(car.getModelName(), "A6P"));
    }

    /**
     * Any non-null car reports the shared static flag, whichever car is asked.
     */
    public static boolean isConnected(SelfBalancingCar car) {
        return car != null && connected;
    }

    /**
     * The thread must be started before getLooper(); on a thread that is not alive, getLooper()
     * returns null. Nothing here quits the thread.
     */
    public static Looper createLooper() {
        HandlerThread ht = new HandlerThread("SelfBalancingCar");
        ht.start();
        return ht.getLooper();
    }

    /**
     * Reads speed and power limits from integer resources looked up by name. A missing name yields
     * id 0, and getInteger then throws Resources.NotFoundException from the constructor.
     */
    public final void initResourceValues() {
        Resources res = context.getResources();
        systemMinSpeedNormal1 = res.getInteger(res.getIdentifier("system_min_speed_of_normal_mode_1", "integer", context.getPackageName()));
        systemMinSpeedNormal2 = res.getInteger(res.getIdentifier("system_min_speed_of_normal_mode_2", "integer", context.getPackageName()));
        systemMaxSpeedNormal1 = res.getInteger(res.getIdentifier("system_max_speed_of_normal_mode_1", "integer", context.getPackageName()));
        systemMaxSpeedNormal2 = res.getInteger(res.getIdentifier("system_max_speed_of_normal_mode_2", "integer", context.getPackageName()));
        systemMinSpeedLimit = res.getInteger(res.getIdentifier("system_min_speed_of_limit_mode", "integer", context.getPackageName()));
        systemMaxSpeedLimit = res.getInteger(res.getIdentifier("system_max_speed_of_limit_mode", "integer", context.getPackageName()));
        systemMaxPower = res.getInteger(res.getIdentifier("system_max_power", "integer", context.getPackageName()));
    }

    /**
     * Checks both the name reported by the device and the resolved model's own name. Either match
     * counts.
     */
    public boolean isSpecialCarModel() {
        return CarModel.isSpecialModel(getModelName()) || getCarModel() != null && CarModel.isSpecialModel(getCarModel().name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    @Override
    public boolean isLocalMode() {
        return localMode;
    }

    @Override
    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    @Override
    public CharacteristicParser getCharacteristicParser() {
        return characteristicParser;
    }

    @Override
    public String toString() {
        return "SelfBalancingCar(" + Integer.toHexString(hashCode()) + ", " + getAddress() + ")";
    }

    /**
     * While in standby, status getters return -1 or false rather than the stored value.
     * Measurement getters below are not masked.
     */
    public int getBatteryPercent() {
        return standby ? -1 : batteryPercent;
    }

    public boolean isLocked() {
        return standby ? false : locked;
    }

    public boolean isHeadLightOn() {
        return standby ? false : headLight;
    }

    public boolean isHandlebarLightOn() {
        return standby ? false : handlebarLight;
    }

    public boolean isHighBeamOn() {
        return standby ? false : highBeam;
    }

    public boolean isHBackOn() {
        return standby ? false : highBeamBack;
    }

    public boolean isLiftSpeedLimit() {
        return standby ? false : liftSpeedLimit;
    }

    public boolean isPowerOnStatus() {
        return standby ? false : powerOnStatus;
    }

    public boolean isFlexOn() {
        return standby ? false : flex;
    }

    public float getUserMaxSpeedNormal() {
        return standby ? -1.0F : userMaxSpeedNormal;
    }

    public float getPowerGear() {
        return standby ? -1.0F : powerGear;
    }

    public float getSpeed() {
        return speed;
    }

    public int getDistance() {
        return distance;
    }

    public float getPower() {
        return power;
    }

    public float getMaxPower() {
        return systemMaxPower;
    }

    public short getHandRingBattery() {
        return handRingBattery;
    }

    public int getFollowDeviceRssi() {
        return followDeviceRssi;
    }

    public long getUpTime() {
        return upTime;
    }

    public float getDrivingVoltage() {
        return drivingVoltage;
    }

    public float getCurrentOfSystem() {
        return currentOfSystem;
    }

    public WorkMode getWorkMode() {
        return workMode;
    }

    public float getPitchAngle() {
        return pitchAngle;
    }

    public float getRollAngle() {
        return rollAngle;
    }

    public float getWaveDistance() {
        return waveDistance;
    }

    public int getSpeedOfPitchAngle() {
        return speedOfPitchAngle;
    }

    public int getSpeedOfRollAngle() {
        return speedOfRollAngle;
    }

    public float getUwbDistance() {
        return uwbDistance;
    }

    public short getForward() {
        return forward;
    }

    public short getLeftward() {
        return leftward;
    }

    public short getTurnOffset() {
        return turnOffset;
    }

    public short getUwbAngle() {
        return uwbAngle;
    }

    public short getUwbSignalDiff() {
        return uwbSignalDiff;
    }

    public boolean isInfraRedLeftDetected() {
        return infraRedLeftDetected;
    }

    public boolean isInfraRedStatus() {
        return infraRedStatus;
    }

    public boolean isInfraRedRightDetected() {
        return infraRedRightDetected;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getWarningCode() {
        return warningCode;
    }

    public boolean isFlexAvailable() {
        return flexFunctionAvailable;
    }

    public boolean isStandby() {
        return standby;
    }

    public boolean isPowerOpened() {
        return powerMode;
    }

    public CountdownTimer getCountdownTimer() {
        return countdownTimer;
    }

    public UwbFactoryType getUwbFactoryType() {
        return uwbFactoryType;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setFlexValue(boolean isFlex) {
        this.flex = isFlex;
    }

    public boolean hasPrimaryOption() {
        return carModel != null && carModel.primaryOption;
    }

    public boolean hasExtendedOption() {
        return carModel != null && carModel.extendedOption;
    }

    public boolean hasAdvancedOption() {
        return carModel != null && carModel.advancedOption;
    }

    /**
     * If the requested state already holds, the current state is echoed back as an event and
     * nothing is written to the device. Otherwise only the latest pending request is kept.
     */
    public void setFlexFunction(boolean enabled) {
        if (flexFunctionAvailable == enabled) {
            listener.onEvent(this, 10242, enabled);
        } else {
            handler.removeMessages(MSG_FLEX_FUNCTION);
            Attachments data = new Attachments();
            data.put("attachment.boolean", enabled);
            handler.sendMessage(handler.obtainMessage(MSG_FLEX_FUNCTION, data));
        }
    }

    public void setFlexAction(FlexActionType flexAction) {
        handler.removeMessages(MSG_FLEX_ACTION);
        Attachments data = new Attachments();
        data.put("attachment.int", flexAction.ordinal());
        handler.sendMessage(handler.obtainMessage(MSG_FLEX_ACTION, data));
    }

    public void setFlexEnabled(boolean isFlex) {
        if (flex == isFlex) {
            listener.onEvent(this, 10240, isFlex);
        } else {
            handler.removeMessages(MSG_FLEX);
            Attachments data = new Attachments();
            data.put("attachment.boolean", isFlex);
            handler.sendMessage(handler.obtainMessage(MSG_FLEX, data));
        }
    }

    public void setPageRefresh(boolean refresh) {
        handler.removeMessages(MSG_PAGE_REFRESH);
        Attachments data = new Attachments();
        data.put("attachment.boolean", refresh);
        handler.sendMessage(handler.obtainMessage(MSG_PAGE_REFRESH, data));
    }

    public void setBatteryRefresh(short interval) {
        handler.removeMessages(MSG_BATTERY_REFRESH);
        Attachments data = new Attachments();
        data.put("attachment.boolean", interval);
        handler.sendMessage(handler.obtainMessage(MSG_BATTERY_REFRESH, data));
    }

    public void setNotify(boolean enabled) {
        handler.removeMessages(MSG_NOTIFY);
        Attachments data = new Attachments();
        data.put("attachment.boolean", enabled);
        handler.sendMessage(handler.obtainMessage(MSG_NOTIFY, data));
    }

    public void requestPowerOnState() {
        handler.removeMessages(MSG_READ_POWER_ON_STATE);
        handler.sendMessage(handler.obtainMessage(MSG_READ_POWER_ON_STATE));
    }

    public void requestDeviceState() {
        handler.removeMessages(MSG_READ_DEVICE_STATE);
        handler.sendMessage(handler.obtainMessage(MSG_READ_DEVICE_STATE));
    }

    public void requestDeviceInfo() {
        handler.removeMessages(MSG_READ_DEVICE_INFO);
        handler.sendMessage(handler.obtainMessage(MSG_READ_DEVICE_INFO));
    }

    public void resetCharacteristicParser() {
        characteristicParser = new CarCharacteristicParser();
    }

    public void enterFirmwareUpdateMode() {
        AppLog.debug(getTagName(), "enterFirmwareUpdateMode");
        handler.removeMessages(MSG_ENTER_FIRMWARE_UPDATE);
        Attachments data = new Attachments();
        data.put("attachments.key.boolean", Boolean.TRUE);
        handler.sendMessage(handler.obtainMessage(MSG_ENTER_FIRMWARE_UPDATE, data));
    }

    public void restoreFactorySettings() {
        AppLog.debug(getTagName(), "restoreFactorySettings");
        handler.removeMessages(MSG_RESTORE_FACTORY_SETTINGS);
        Attachments data = new Attachments();
        data.put("attachments.key.boolean", Boolean.TRUE);
        handler.sendMessage(handler.obtainMessage(MSG_RESTORE_FACTORY_SETTINGS, data));
    }

    public void showHomePage() {
        AppLog.debug(getTagName(), "showHomePage()");
        switchPage(Page.HOME);
    }

    public void showBasicInformationPage() {
        AppLog.debug(getTagName(), "SelfBalancingCar showBasicInformationPage()");
        switchPage(Page.BASIC);
    }

    public void showSpeedInformationPage() {
        AppLog.debug(getTagName(), "showSpeedInformationPage()");
        switchPage(Page.SPEED);
    }

    public void showBatteryInformationPage() {
        AppLog.debug(getTagName(), "showBatteryInformationPage()");
        switchPage(Page.BATTERY);
    }

    public void showVoltageInformationPage() {
        AppLog.debug(getTagName(), "showVoltageInformationPage()");
        switchPage(Page.VOLTAGE);
    }

    public void showUpTimeInformationPage() {
        AppLog.debug(getTagName(), "showUpTimeInformationPage()");
        switchPage(Page.UP_TIME);
    }

    public void showGestureInformationPage() {
        AppLog.debug(getTagName(), "showGestureInformationPage()");
        switchPage(Page.GESTURE);
    }

    public void showEngineeringDebugInformationPage() {
        AppLog.debug(getTagName(), "showUpTimeInformationPage()");
        switchPage(Page.ENGINEERING_DEBUG);
    }

    /**
     * Same pattern for every toggle: an unchanged state is echoed at once and no task is sent.
     */
    public void setHeadLight(boolean enabled) {
        AppLog.debug(getTagName(), "setHeadLight(" + enabled + ")");
        if (headLight == enabled) {
            listener.onEvent(this, 10204, enabled);
            return;
        }

        handler.removeMessages(MSG_HEAD_LIGHT);
        Attachments data = new Attachments();
        data.put("attachment.boolean", enabled);
        handler.sendMessage(handler.obtainMessage(MSG_HEAD_LIGHT, data));
    }

    public void setHandlebarLight(boolean enabled) {
        AppLog.debug(getTagName(), "setHandlebarLight(" + enabled + ")");
        if (handlebarLight == enabled) {
            listener.onEvent(this, 10205, enabled);
            return;
        }

        handler.removeMessages(MSG_HANDLEBAR_LIGHT);
        Attachments data = new Attachments();
        data.put("attachment.boolean", enabled);
        handler.sendMessage(handler.obtainMessage(MSG_HANDLEBAR_LIGHT, data));
    }

    /**
     * The direction object itself travels as the message payload. Coalescing means a burst of
     * calls sends only the newest direction still queued.
     */
    public void sendRemoteControlCommand(byte forward, byte leftward) {
        AppLog.debug(TAG, "sendRemoteControlCommand(forward:" + forward + ",leftward:" + leftward + ")");
        handler.removeMessages(MSG_REMOTE_CONTROL_COMMAND);
        handler.sendMessage(handler.obtainMessage(MSG_REMOTE_CONTROL_COMMAND, new RemoteControlCommand.Direction(forward, leftward)));
    }

    /**
     * The echo carries the stored state, which equals the requested one at this point.
     */
    public void setLocked(boolean locked) {
        AppLog.debug(getTagName(), "setLocked(" + locked + ")");
        if (this.locked == locked) {
            listener.onEvent(this, 10203, this.locked);
            return;
        }

        handler.removeMessages(MSG_LOCK);
        Attachments data = new Attachments();
        data.put("attachment.boolean", locked);
        handler.sendMessage(handler.obtainMessage(MSG_LOCK, data));
    }

    public void setHBack(boolean enabled) {
        AppLog.debug(getTagName(), "setHighBeam(" + enabled + ")");
        if (highBeamBack == enabled) {
            listener.onEvent(this, 10264, enabled);
            return;
        }
        handler.removeMessages(MSG_HIGH_BEAM_BACK);
        Attachments data = new Attachments();
        data.put("attachment.boolean", enabled);
        handler.sendMessage(handler.obtainMessage(MSG_HIGH_BEAM_BACK, data));
    }

    public void setHighBeam(boolean enabled) {
        AppLog.debug(getTagName(), "setHighBeam(" + enabled + ")");
        if (this.highBeam == enabled) {
            listener.onEvent(this, 10226, enabled);
            return;
        }

        handler.removeMessages(MSG_HIGH_BEAM);
        Attachments data = new Attachments();
        data.put("attachment.boolean", enabled);
        handler.sendMessage(handler.obtainMessage(MSG_HIGH_BEAM, data));
    }

    public void setHorizontalAlignment(boolean start) {
        AppLog.debug(getTagName(), "setHorizontalAlignment(" + start + ")");
        handler.removeMessages(MSG_HORIZONTAL_ALIGNMENT);
        Attachments data = new Attachments();
        data.put("attachment.boolean", start);
        handler.sendMessage(handler.obtainMessage(MSG_HORIZONTAL_ALIGNMENT, data));
    }

    public void setPowerOnState(boolean powerOn) {
        if (powerOnStatus == powerOn) {
            listener.onEvent(this, 10228, powerOn);
            return;
        }

        handler.removeMessages(MSG_POWER_MODE);
        Attachments data = new Attachments();
        data.put("attachment.boolean", powerOn);
        handler.sendMessage(handler.obtainMessage(MSG_POWER_MODE, data));
    }

    public void setLiftSpeedLimit(boolean open) {
        AppLog.debug(getTagName(), "setHeadLight(" + open + ")");
        if (liftSpeedLimit == open) {
            listener.onEvent(this, 10259, open);
            return;
        }

        handler.removeMessages(MSG_LIFT_SPEED_LIMIT);
        Attachments data = new Attachments();
        data.put("attachment.boolean", open);
        handler.sendMessage(handler.obtainMessage(MSG_LIFT_SPEED_LIMIT, data));
    }

    /**
     * Validates the requested maximum against the model's normal-mode bounds and queues a write.
     * If isLiftSpeed() holds, the upper bound grows by 1: with bounds 6 to 12, a value of 13 is
     * accepted. Out-of-range values only raise error event 20200, and nothing is sent. With no
     * resolved model both bounds are 0, so only 0 passes.
     */
    public void setUserMaxSpeedOfNormalMode(float maxSpeed) {
        AppLog.debug(getTagName(), "setUserMaxSpeedOfNormalMode(" + maxSpeed + ")");
        float maxMaxValue = getMaxSpeedOfNormalMode();
        float minMinValue = getMinSpeedOfNormalMode();
        if (isLiftSpeed()) {
            maxMaxValue += 1;
        }
        AppLog.debug(getTagName(), "setUserMaxSpeedOfNormalMode maxVal:" + maxMaxValue + ";minVal:" + minMinValue);

        if (maxSpeed < minMinValue || maxSpeed > maxMaxValue) {
            listener.onEvent(this, 10001, 20200);
        } else {
            handler.removeMessages(MSG_USER_MAX_SPEED_NORMAL);
            float speed;
            // offset models except H8 expect the value raised by 5
            if (TextUtils.equals("H8", getModelName()) || !isSpeedOffsetModel()) {
                speed = maxSpeed;
            } else {
                // Example for an offset model other than H8: a requested 10 is sent as 15.
                // onTaskSuccess subtracts 5 again for speed types 2 to 4 before storing.
                speed = maxSpeed + 5.0F;
            }
            Attachments data = new Attachments();
            data.put("attachment.float", speed);
            handler.sendMessage(handler.obtainMessage(MSG_USER_MAX_SPEED_NORMAL, data));
        }
    }

    /**
     * Unlike setUserMaxSpeedOfNormalMode, this applies neither the lift extension nor the +5
     * offset. The value goes out exactly as passed once it lies within the model bounds.
     */
    public void forceSetUserMaxSpeedOfNormalMode(float maxSpeed) {
        AppLog.debug(getTagName(), "forceSetUserMaxSpeedOfNormalMode(" + maxSpeed + ")");
        float maxVal = getMaxSpeedOfNormalMode();
        float minVal = getMinSpeedOfNormalMode();
        AppLog.debug(getTagName(), "setUserMaxSpeedOfNormalMode maxVal:" + maxVal + ";minVal:" + minVal);
        if (maxSpeed < minVal || maxSpeed > maxVal) {
            listener.onEvent(this, 10001, 20200);
        } else {
            handler.removeMessages(MSG_USER_MAX_SPEED_NORMAL);
            Attachments data = new Attachments();
            data.put("attachment.float", maxSpeed);
            handler.sendMessage(handler.obtainMessage(MSG_USER_MAX_SPEED_NORMAL, data));
        }
    }

    /**
     * Returns 0 when no model has been resolved, which collapses the accepted range to 0.
     */
    public float getMaxSpeedOfNormalMode() {
        if (getCarModelSettings() != null) {
            return getCarModelSettings().getMaxSpeed();
        }
        return 0f;
    }

    public float getMinSpeedOfNormalMode() {
        if (getCarModelSettings() != null) {
            return getCarModelSettings().getMinSpeed();
        }
        return 0f;
    }

    /**
     * The upper bound grows by 1 when the power settings allow extra speed. Out-of-range values
     * raise error event 20217 and send nothing. With no power settings both bounds are 0.
     */
    public void setUserMaxSpeedOfPowerMode(float speed) {
        AppLog.debug(getTagName(), "setUserMaxSpeedOfPowerMode(" + speed + ")");
        float maxMaxValue = getMaxSpeedOfPowerMode();
        float minMinValue = getMinSpeedOfPowerMode();
        AppLog.debug(getTagName(), "maxVal:" + maxMaxValue + ";minVal:" + minMinValue + ")");
        if (this.isPowerSpeedAllowed()) {
            maxMaxValue += 1;
        }

        if (speed < minMinValue || speed > maxMaxValue) {
            listener.onEvent(this, 10001, 20217);
        } else {
            handler.removeMessages(MSG_USER_MAX_SPEED_POWER);
            Attachments data = new Attachments();
            data.put("attachment.float", speed);
            AppLog.debug(TAG, "setUserMaxSpeedOfPowerMode task (" + speed + ")");
            handler.sendMessage(handler.obtainMessage(MSG_USER_MAX_SPEED_POWER, data));
        }
    }

    public float getMaxSpeedOfPowerMode() {
        if (getPowerSettings() != null) {
            return getPowerSettings().getMaxSpeed();
        }
        return 0;
    }

    public float getMinSpeedOfPowerMode() {
        if (getPowerSettings() != null) {
            return getPowerSettings().getMinSpeed();
        }
        return 0;
    }

    public void switchElectricMode(boolean isPowerOpened) {
        AppLog.debug(TAG, "switchElectricMode(" + isPowerOpened + ")");
        handler.removeMessages(MSG_ELECTRIC_MODE);
        Attachments data = new Attachments();
        data.put("attachment.boolean", isPowerOpened);
        handler.sendMessage(handler.obtainMessage(MSG_ELECTRIC_MODE, data));
    }

    public void switchRemoteControlMode(boolean isRemoteControlOpened) {
        AppLog.debug(TAG, "switchRemoteControlMode(" + isRemoteControlOpened + ")");
        handler.removeMessages(MSG_REMOTE_CONTROL_MODE);
        Attachments data = new Attachments();
        data.put("attachment.boolean", isRemoteControlOpened);
        handler.sendMessage(handler.obtainMessage(MSG_REMOTE_CONTROL_MODE, data));
    }

    public void setMaxRemoteControlSpeed(float speed) {
        AppLog.debug(TAG, "setMaxRemoteControlSpeed(" + speed + ")");
        handler.removeMessages(MSG_MAX_REMOTE_CONTROL_SPEED);
        Attachments data = new Attachments();
        data.put("attachment.float", speed);
        handler.sendMessage(handler.obtainMessage(MSG_MAX_REMOTE_CONTROL_SPEED, data));
    }

    public void setSpeedRange(float minSpeed, float maxSpeed) {
        AppLog.debug(TAG, "setSpeedRange(minSpeedRange:" + minSpeed + ",maxSpeedRange:" + maxSpeed + ")");
        handler.removeMessages(MSG_SPEED_RANGE);
        handler.sendMessage(handler.obtainMessage(
                MSG_SPEED_RANGE, new SpeedRangeCommand.Range(minSpeed, maxSpeed)));
    }

    public CarModel.ModelInfo getCarModel() {
        return carModel;
    }

    public CarModel.PowerSettings getPowerSettings() {
        if (carModel != null) {
            return carModel.powerSettings;
        }
        return null;
    }

    public CarModel.SpeedSettings getCarModelSettings() {
        if (carModel != null) {
            return carModel.speedSettings;
        }
        return null;
    }

    /**
     * A version string containing "T.L.C2" overrides the resolved model name for display.
     */
    public String getDisplayModelName() {
        if (versionName != null && versionName.contains("T.L.C2")) {
            return "H3TS+";
        }
        return modelName;
    }

    public String getModelCode() {
        return modelCode;
    }

    /**
     * Returns the uppercase letters before the first digit of the model name: "Z8" gives "Z". A
     * name that starts with a digit, or has none, gives "", as does a null name.
     */
    public String getModelPrefix() {
        String modelName = getModelName();
        if (modelName == null) {
            return "";
        }
        int i;
        for (i = 0; i < this.modelName.length(); i++) {
            char c = this.modelName.charAt(i);
            if (c >= '0' && c <= '9') {
                break;
            }
        }

        return i <= 0 || i >= this.modelName.length() ? "" :
                this.modelName.substring(0, i).toUpperCase();
    }

    public String getModelName() {
        return modelName;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Caches and returns whether the model's speed settings allow lifting. getCarModel() must not
     * be null here, or this throws.
     */
    public boolean checkCanLiftSpeed() {
        CarModel.SpeedSettings settings = getCarModel().speedSettings;
        boolean result;
        if (settings == null) {
            result = false;
        } else {
            result = settings.canLiftSpeed();
        }
        canLiftSpeed = result;
        return result;
    }

    public boolean isLiftSpeed() {
        try {
            CarModel.SpeedSettings settings = getCarModel().speedSettings;
            canLiftSpeed = settings == null ? false : settings.canLiftSpeed();
            String versionName = getVersionName().replaceAll("\\.", "");
            String modelName = getModelName();
            AppLog.debug(getTagName(), "isLiftSpeed modelName = "
                    + modelName + ",versionName = " + versionName
                    + ",canLiftSpeed = " + canLiftSpeed);
            // Matching rules in order. Z8 is lifted on any version. Z3 on 1002 is not lifted and
            // on 1003 is. R8+ on 1003 or 1006 is lifted. R6, R3 and R5+ are lifted on 1006. Any
            // other model is lifted on 1002 or 1003, and Z5 also on 1004. Everything else is not
            // lifted.
            if (canLiftSpeed) {
                if (TextUtils.equals(modelName, "Z8")) {
                    return true;
                }
                // A Z3 on a version other than 1002 or 1003 falls through to the general rules
                // below.
                if (TextUtils.equals(modelName, "Z3")) {
                    if (TextUtils.equals(versionName, "1002")) {
                        return false;
                    }
                    if (TextUtils.equals(versionName, "1003")) {
                        return true;
                    }
                }
                if (TextUtils.equals(modelName, "R8+")
                        && (TextUtils.equals(versionName, "1003") || TextUtils.equals(versionName, "1006"))) {
                    return true;
                }
                if (TextUtils.equals(modelName, "R6") && TextUtils.equals(versionName, "1006")) {
                    return true;
                }
                if (TextUtils.equals(versionName, "1006")
                        && (TextUtils.equals(modelName, "R3") || TextUtils.equals(modelName, "R5+"))) {
                    return true;
                }
                // Reaching the final return true requires version 1002 or 1003, or Z5 with version
                // 1004. Z3 on 1002 never gets here because it returned false above.
                if (!TextUtils.equals(versionName, "1002") && !TextUtils.equals(versionName, "1003")) {
                    if (!TextUtils.equals(modelName, "Z5")) {
                        return false;
                    }
                    if (!TextUtils.equals(versionName, "1004")) {
                        return false;
                    }
                }
                return true;
            }
        } catch (Exception e) {
            AppLog.debug(getTagName(), "isLiftSpeed err : " + e);
        }
        return false;
    }

    public boolean isPowerSpeedAllowed() {
        return getPowerSettings() != null && getPowerSettings().allowsExtraSpeed();
    }

    public boolean isSpeedOffsetModel() {
        return getCarModelSettings() != null && getCarModelSettings().hasSpeedOffset();
    }

    /**
     * Factory byte 1 maps to YG, 2 to BKS, and any other value to NONE.
     */
    public UwbFactoryType parseUwbFactoryType(byte factory) {
        UwbFactoryType uwbFactoryType = UwbFactoryType.NONE;
        if (factory == 1) {
            uwbFactoryType = UwbFactoryType.YG;
        } else if (factory == 2) {
            uwbFactoryType = UwbFactoryType.BKS;
        }
        return uwbFactoryType;
    }

    public final void switchPage(Page page) {
        handler.removeMessages(MSG_PAGE);
        Attachments data = new Attachments();
        data.put("attachment.page.new", page);
        handler.sendMessage(handler.obtainMessage(MSG_PAGE, data));
    }

    /**
     * Routes a parsed command to its update method by its type byte. Each case casts to the
     * command class the parser produces for that byte, so adding a type needs both sides to agree.
     * Unknown types are ignored. When isForce is true, values are stored without listener events;
     * the connecting handler uses this while connecting.
     */
    public final void dispatchCommand(Command command, boolean isForce) {
        byte cmdType = command.getType();
        switch (cmdType) {
            case 16:
                updateModelInternal(((ModelCommand) command).getValue(), isForce);
                break;
            case 19:
                updateVersionInternal(((VersionCommand) command).getValue(), isForce);
                break;
            case 20:
                updateErrorCodeInternal(((ErrorCodeCommand) command).getValue(), isForce);
                break;
            case 21:
                updateWarningCodeInternal(((WarningCodeCommand) command).getValue(), isForce);
                break;
            case 22:
                updateWorkMode(((WorkModeCommand) command).getValue(), isForce);
                break;
            case 25:
                updateLockStateInternal(((LockStateCommand) command).getValue(), isForce);
                break;
            case 26:
                updatePowerOnStateInternal(((PowerOnStateCommand) command).getValue(), isForce);
                break;
            case 27:
                LightStatusCommand lightStatusCommand = (LightStatusCommand) command;
                updateHeadLightInternal(lightStatusCommand.getHeadLight(), isForce);
                // One light frame updates all four lights. Each emits its own event only if it
                // changed.
                updateHandlebarLightInternal(lightStatusCommand.getHandlebarLight(), isForce);
                updateHighBeamInternal(lightStatusCommand.getHighBeam(), isForce);
                updateHBackInternal(lightStatusCommand.getHBack(), isForce);
                break;
            case 28:
                FlexStatusCommand flexStatusCommand = (FlexStatusCommand) command;
                updateFlexStatus(flexStatusCommand.getStatus(), isForce);
                // Flex status and availability arrive in the same frame and are reported as
                // separate events.
                updateFlexFunctionAvailable(flexStatusCommand.isAvailable(), isForce);
                break;
            case 29:
                updateBrakeInternal(((BrakeCommand) command).getValue(), isForce);
                break;
            case 30:
                FollowStatusCommand followStatusCommand = (FollowStatusCommand) command;
                updateFollowModeInternal(followStatusCommand.isFollowing(), isForce);
                updateFollowDeviceRssi(followStatusCommand.getRssi(), isForce);
                break;
            case 32:
                updateBatteryPercentInternal(((BatteryCommand) command).getValue(), isForce);
                break;
            case 48:
                updateRemainingDistanceInternal(((RemainingDistanceCommand) command).getValue(), isForce);
                break;
            case 49:
                updateSpeedInternal(((SpeedCommand) command).getValue(), isForce);
                break;
            case 52:
                UserMaxSpeedCommand speedAndLimitCommand = (UserMaxSpeedCommand) command;
                updateUserMaxSpeedOfNormalModeInternal(speedAndLimitCommand.getUserMaxSpeed(), isForce);
                // Only the 4-byte form carries the limit speed. Shorter frames update the user
                // maximum and leave the lift flag unchanged.
                if (command.getLength() == 4) {
                    updateLiftSpeedLimit(speedAndLimitCommand.getLimitSpeed() > getMaxSpeedOfNormalMode(), isForce);
                }
                break;
            case 53:
                updatePowerGear(((PowerGearCommand) command).getValue(), isForce);
                break;
            case 54:
                updateTotalDistanceInternal(((TotalDistanceCommand) command).getValue(), isForce);
                break;
            case 57:
                DistanceCommand distCommand = (DistanceCommand) command;
                updateDistanceInternal(distCommand.getDistance(), isForce);
                // Only version 2 frames carry the extended total distance. Older frames update the
                // trip distance alone.
                if (distCommand.getVersion() == DistanceCommand.Version.V2) {
                    updateTotalDistanceInternal(distCommand.getExtendedDistance(), isForce);
                }
                break;
            case 68:
                updateUpTimeInternal(((UpTimeCommand) command).getValue(), isForce);
                break;
            case 80:
                updateDrivingVoltageInternal(((DrivingVoltageCommand) command).getValue(), isForce);
                break;
            case 85:
                updateCurrentOfSystemInternal(((SystemCurrentCommand) command).getValue(), isForce);
                break;
            case 86:
                updateCurrentOfLeftWheelInternal(((LeftWheelCurrentCommand) command).getValue(), isForce);
                break;
            case 87:
                updateCurrentOfRightWheelInternal(((RightWheelCurrentCommand) command).getValue(), isForce);
                break;
            case 91:
                updatePowerInternal(((PowerCommand) command).getValue(), isForce);
                break;
            case 96:
                updatePitchAngleInternal(((PitchAngleCommand) command).getValue(), isForce);
                break;
            case 97:
                updateRollAngleInternal(((RollAngleCommand) command).getValue(), isForce);
                break;
            case 99:
                updateSpeedOfPitchAngleInternal(((PitchAngleSpeedCommand) command).getValue(), isForce);
                break;
            case 100:
                updateSpeedOfRollAngleInternal(((RollAngleSpeedCommand) command).getValue(), isForce);
                break;
            case 112:
                WaveStatusCommand waveStatusCommand = (WaveStatusCommand) command;
                updateHandRingBatteryInternal(waveStatusCommand.getHandRingBattery(), isForce);
                updateWaveDistanceInternal(waveStatusCommand.getWaveDistance(), isForce);
                break;
            case 114:
                MoveDirectionCommand moveDirectionCommand = (MoveDirectionCommand) command;
                updateForwardInternal(moveDirectionCommand.getForward(), isForce);
                updateLeftwardInternal(moveDirectionCommand.getLeftward(), isForce);
                updateTurnOffsetInternal(moveDirectionCommand.getTurnOffset(), isForce);
                updateUwbAngleInternal(moveDirectionCommand.getUwbAngle(), isForce);
                updateUwbSignalDiffInternal(moveDirectionCommand.getUwbSignalDiff(), isForce);
                updateUwbDistanceInternal(moveDirectionCommand.getUwbDistance(), isForce);
                updateInfraRedStatusInternal(moveDirectionCommand.isInfraRedStatus(), isForce);
                updateInfraRedLeftDetectedInternal(moveDirectionCommand.isInfraRedLeftDetected(), isForce);
                updateInfraRedRightDetectedInternal(moveDirectionCommand.isInfraRedRightDetected(), isForce);
                updateUwbFactoryTypeInternal(moveDirectionCommand.getUwbFactory(), isForce);
                break;
            default:
                break;
        }
    }

    public final void updatePowerMode(boolean isPowerOpened, boolean isForce) {
        AppLog.debug(getTagName(), "updatePowerMode(opened:" + isPowerOpened + ", silent:" + isForce + ")");
        this.powerMode = isPowerOpened;
        if (!isForce) {
            listener.onEvent(this, 10232, isPowerOpened);
        }
    }

    public final void updateRemoteControlMode(boolean isRemoteControlOpened, boolean isForce) {
        AppLog.debug(getTagName(), "updateRemoteControlMode(opened:" + isRemoteControlOpened + ", silent:" + isForce + ")");
        this.remoteControlMode = isRemoteControlOpened;
        if (!isForce) {
            listener.onEvent(this, 10233, isRemoteControlOpened);
        }
    }

    public final void updateHorizontalAlignmentInternal(boolean start, boolean isForce) {
        AppLog.debug(getTagName(), "updateHorizontalAlignmentInternal(" + start + ", " + isForce + ")");
        if (!isForce) {
            listener.onEvent(this, 10225, start);
        }
    }

    public final void updateMaxRemoteControlSpeed(float speed, boolean isForce) {
        AppLog.debug(getTagName(), "updateMaxRemoteControlSpeed(speed:" + speed + ", silent:" + isForce + ")");
        this.maxRemoteControlSpeed = speed;
        if (!isForce) {
            listener.onEvent(this, 10234, speed);
        }
    }

    /**
     * Reconciles the speed range the device reports with the range the resolved model expects.
     * When they differ, it pushes the expected range back to the device. It does nothing while
     * refresh is paused, or before a model with speed settings has been resolved. On tablets, the
     * R5+ maximum is pinned to 13 and the R8+ maximum to 14. Both pins apply before the +5 offset
     * for offset models.
     */
    public final void updateSpeedRange(float minSpeed, float maxSpeed, boolean isForce) {
        AppLog.debug(getTagName(), "updateSpeedRange(minSpeedRange\uff1a"
                + minSpeed + ",maxSpeedRange\uff1a " + maxSpeed + ",silent:" + isForce + ")");
        if (isRefreshPaused) {
            return;
        }

        float goalMaxSpeed, goalMinSpeed;
        if (getCarModelSettings() != null) {
            goalMaxSpeed = getMaxSpeedOfNormalMode();
            goalMinSpeed = getMinSpeedOfNormalMode();

            if (ScreenUtils.isTablet(ApplicationMain.getContext())
                    && TextUtils.equals(getModelName(), "R5+")) {
                goalMaxSpeed = 13f;
            }

            if (ScreenUtils.isTablet(ApplicationMain.getContext())
                    && TextUtils.equals(getModelName(), "R8+")) {
                goalMaxSpeed = 14f;
            }

            if (isSpeedOffsetModel()) {
                goalMaxSpeed += 5.0F;
                goalMinSpeed += 5.0F;
            }

            // Take a model without offset whose settings run from 6 to 12. A report of 6 to 12.005
            // is within the 0.01 tolerance and counts as done. A report of 5 to 20 fails, so the
            // range 6 to 12 is sent again and the user maximum is forced to 12. For an offset
            // model the goal would be 11 to 17.
            if (Math.abs(minSpeed - goalMinSpeed) > 0.01
                    || Math.abs(maxSpeed - goalMaxSpeed) > 0.01) {
                AppLog.debug(getTagName(), "updateSpeedRange needs to reset");
                // This counter is shared with the refresh loop, which decrements it on every
                // RefreshDataTask success. Here it allows resends only while it is below 5, so at
                // most four attempts (counts 1 to 4) go out. After that a mismatch is only logged.
                // stop() sets it back to 0.
                refreshRetryCount += 1;
                if (refreshRetryCount < 5) {
                    setSpeedRange(goalMinSpeed, goalMaxSpeed);
                    // Only the exact report of 5 to 20 also rewrites the user maximum. Any other
                    // mismatch resends the range alone.
                    if (minSpeed == 5.0f && maxSpeed == 20.0f) {
                        // The forced setter skips the lift extension and the +5 offset. It still
                        // rejects values outside the model's normal-mode bounds with error 20200.
                        forceSetUserMaxSpeedOfNormalMode(goalMaxSpeed);
                    }
                }
            } else {
                AppLog.debug(getTagName(), "updateSpeedRange is set done");
            }
        }
    }

    /**
     * Shared pattern of the update methods: only a changed value is stored and reported, and
     * isForce stores it without an event.
     */
    public final void updateUpTimeInternal(long upTime, boolean isForce) {
        AppLog.debug(getTagName(), "updateUpTimeInternal(" + upTime + ", " + isForce + ")");

        if (this.upTime != upTime) {
            this.upTime = upTime;
            if (!isForce) {
                listener.onEvent(this, 10213, upTime);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateTotalDistanceInternal(long totalDistance, boolean isForce) {
        AppLog.debug(getTagName(), "updateTotalDistanceInternal(" + totalDistance + ", " + isForce + ")");

        if (this.totalDistance != totalDistance) {
            this.totalDistance = totalDistance;
            if (!isForce) {
                listener.onEvent(this, 10211, totalDistance);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    /**
     * Warning, error and battery updates always store and report, even when the value is
     * unchanged.
     */
    public final void updateWarningCodeInternal(int warningCode, boolean isForce) {
        AppLog.debug(getTagName(), "updateWarningCodeInternal(" + warningCode + ", " + isForce + ")");

        this.warningCode = warningCode;
        if (!isForce) {
            listener.onEvent(this, 10201, warningCode);
        }
    }

    public final void updateErrorCodeInternal(int errorCode, boolean isForce) {
        AppLog.debug(getTagName(), "updateErrorCodeInternal(" + errorCode + ", " + isForce + ")");

        this.errorCode = errorCode;

        if (!isForce) {
            listener.onEvent(this, 10200, errorCode);
        }
    }

    public final void updateDrivingVoltageInternal(float voltage, boolean isForce) {
        AppLog.debug(getTagName(), "updateDrivingVoltageInternal(" + voltage + ", " + isForce + ")");

        if (this.drivingVoltage != voltage) {
            this.drivingVoltage = voltage;
            if (!isForce) {
                listener.onEvent(this, 10214, voltage);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    /**
     * The Boolean parameter is unboxed in the comparison, so a null value throws.
     */
    public final void updatePowerOnStateInternal(Boolean powerOn, boolean isForce) {
        AppLog.debug(getTagName(), "updatePowerOnStateInternal(" + powerOn + ", " + isForce + ")");

        if (this.powerOnStatus != powerOn) {
            this.powerOnStatus = powerOn;
            if (!isForce) {
                listener.onEvent(this, 10239, powerOn);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateCurrentOfSystemInternal(float currentOfSystem, boolean isForce) {
        AppLog.debug(getTagName(), "updateCurrentOfSystemInternal(" + currentOfSystem + ", " + isForce + ")");

        if (this.currentOfSystem != currentOfSystem) {
            this.currentOfSystem = currentOfSystem;
            if (!isForce) {
                listener.onEvent(this, 10215, currentOfSystem);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateCurrentOfLeftWheelInternal(float currentOfLeftWheel, boolean isForce) {
        AppLog.debug(getTagName(), "updateCurrentOfLeftWheelInternal(" + currentOfLeftWheel + ", " + isForce + ")");

        if (this.currentOfLeftWheel != currentOfLeftWheel) {
            this.currentOfLeftWheel = currentOfLeftWheel;
            if (!isForce) {
                listener.onEvent(this, 10216, currentOfLeftWheel);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateCurrentOfRightWheelInternal(float currentOfRightWheel, boolean isForce) {
        AppLog.debug(getTagName(), "updateCurrentOfRightWheelInternal(" + currentOfRightWheel + ", " + isForce + ")");

        if (this.currentOfRightWheel != currentOfRightWheel) {
            this.currentOfRightWheel = currentOfRightWheel;
            if (!isForce) {
                listener.onEvent(this, 10217, currentOfRightWheel);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updatePitchAngleInternal(float pitch, boolean isForce) {
        AppLog.debug(getTagName(), "updatePitchAngleInternal(" + pitch + ", " + isForce + ")");

        if (this.pitchAngle != pitch) {
            this.pitchAngle = pitch;
            if (!isForce) {
                listener.onEvent(this, 10219, pitch);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateRollAngleInternal(float roll, boolean isForce) {
        AppLog.debug(getTagName(), "updateRollAngleInternal(" + roll + ", " + isForce + ")");

        if (this.rollAngle != roll) {
            this.rollAngle = roll;
            if (!isForce) {
                listener.onEvent(this, 10220, roll);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateSpeedOfPitchAngleInternal(int speedOfPitchAngle, boolean isForce) {
        AppLog.debug(getTagName(), "updateSpeedOfPitchAngleInternal(" + speedOfPitchAngle + ", " + isForce + ")");

        if (this.speedOfPitchAngle != speedOfPitchAngle) {
            this.speedOfPitchAngle = speedOfPitchAngle;
            if (!isForce) {
                listener.onEvent(this, 10221, speedOfPitchAngle);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateSpeedOfRollAngleInternal(int speedOfRollAngle, boolean isForce) {
        AppLog.debug(getTagName(), "updateSpeedOfRollAngleInternal(" + speedOfRollAngle + ", " + isForce + ")");

        if (this.speedOfRollAngle != speedOfRollAngle) {
            this.speedOfRollAngle = speedOfRollAngle;
            if (!isForce) {
                listener.onEvent(this, 10222, speedOfRollAngle);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    /**
     * A null mode is ignored, so the stored mode never becomes null through this method.
     */
    public final void updateWorkMode(WorkMode workMode, boolean isForce) {
        AppLog.debug(getTagName(), "updateWorkMode(" + workMode + ", " + isForce + ")");

        if (this.workMode != workMode && workMode != null) {
            this.workMode = workMode;
            if (!isForce) {
                listener.onEvent(this, 10202, workMode);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateFlexStatus(FlexStatus flexStatus, boolean isForce) {
        AppLog.debug(getTagName(), "FlexStatus(" + flexStatus + ", " + isForce + ")");

        if (this.flexStatus != flexStatus && flexStatus != null) {
            this.flexStatus = flexStatus;
            if (!isForce) {
                listener.onEvent(this, 10241, flexStatus);
            }
        }
        else {
            AppLog.debug(getTagName(), "FlexStatus no change, do nothing");
        }
    }

    /**
     * Only reports the event. The caller sets the flex field itself.
     */
    public final void updateFlexInternal(Boolean flex, boolean isForce) {
        AppLog.debug(getTagName(), "updateFlexInternal(" + flex + ", " + isForce + ")");

        if (this.flex != flex) {
            if (!isForce) {
                listener.onEvent(this, 10240, flex);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateFlexFunctionAvailable(boolean available, boolean isForce) {
        AppLog.debug(getTagName(), "updateFlexFunctionAvailable(" + available + ", " + isForce + ")");

        if (this.flexFunctionAvailable != available) {
            this.flexFunctionAvailable = available;
            if (!isForce) {
                listener.onEvent(this, 10242, available);
            }
        }
        else {
            AppLog.debug(getTagName(), "updateFlexFunctionAvailable no change, do nothing");
        }
    }

    public final void updateFollowModeInternal(boolean follow, boolean isForce) {
        AppLog.debug(getTagName(), "updateFollowModeInternal(" + follow + ", " + isForce + ")");

        if (this.followMode != follow) {
            this.followMode = follow;
            if (!isForce) {
                listener.onEvent(this, 10243, follow);
            }
        }
        else {
            AppLog.debug(getTagName(), "updateFollowModeInternal no change, do nothing");
        }
    }

    public final void updateFollowDeviceRssi(int followDeviceRssi, boolean isForce) {
        AppLog.debug(getTagName(), "updateFollowDeviceRssi(" + followDeviceRssi + ", " + isForce + ")");

        if (this.followDeviceRssi != followDeviceRssi) {
            this.followDeviceRssi = followDeviceRssi;
            if (!isForce) {
                listener.onEvent(this, 10244, followDeviceRssi);
            }
        }
        else {
            AppLog.debug(getTagName(), "updateBrakeInternal no change, do nothing");
        }
    }

    public final void updateForwardInternal(short forward, boolean isForce) {
        AppLog.debug(getTagName(), "updateForwardInternal(" + forward + ", " + isForce + ")");

        if (this.forward != forward) {
            this.forward = forward;
            if (!isForce) {
                listener.onEvent(this, 10247, forward);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateLeftwardInternal(short leftward, boolean isForce) {
        AppLog.debug(getTagName(), "updateLeftwardInternal(" + leftward + ", " + isForce + ")");

        if (this.leftward != leftward) {
            this.leftward = leftward;
            if (!isForce) {
                listener.onEvent(this, 10248, leftward);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateTurnOffsetInternal(short turnOffset, boolean isForce) {
        AppLog.debug(getTagName(), "updateTurnOffsetInternal(" + turnOffset + ", " + isForce + ")");

        if (this.turnOffset != turnOffset) {
            this.turnOffset = turnOffset;
            if (!isForce) {
                listener.onEvent(this, 10249, turnOffset);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateUwbAngleInternal(short uwbAngle, boolean isForce) {
        AppLog.debug(getTagName(), "updateUwbAngleInternal(" + uwbAngle + ", " + isForce + ")");

        if (this.uwbAngle != uwbAngle) {
            this.uwbAngle = uwbAngle;
            if (!isForce) {
                listener.onEvent(this, 10250, uwbAngle);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateUwbSignalDiffInternal(short uwbSignalDiff, boolean isForce) {
        AppLog.debug(getTagName(), "updateUwbSignalDiffInternal(" + uwbSignalDiff + ", " + isForce + ")");

        if (this.uwbSignalDiff != uwbSignalDiff) {
            this.uwbSignalDiff = uwbSignalDiff;
            if (!isForce) {
                listener.onEvent(this, 10251, uwbSignalDiff);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateUwbDistanceInternal(float uwbDistance, boolean isForce) {
        AppLog.debug(getTagName(), "updateUwbDistanceInternal(" + uwbDistance + ", " + isForce + ")");

        if (this.uwbDistance != uwbDistance) {
            this.uwbDistance = uwbDistance;
            if (!isForce) {
                listener.onEvent(this, 10252, uwbDistance);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public void updateInfraRedLeftDetectedInternal(boolean infraRedLeftDetected, boolean isForce) {
        AppLog.debug(getTagName(), "updateInfraRedLeftDetectedInternal(" + infraRedLeftDetected + ", " + isForce + ")");

        if (this.infraRedLeftDetected != infraRedLeftDetected) {
            this.infraRedLeftDetected = infraRedLeftDetected;
            if (!isForce) {
                listener.onEvent(this, 10254, infraRedLeftDetected);
            }
        }
        else {
            AppLog.debug(getTagName(), "updateInfraRedLeftDetectedInternal no change, do nothing");
        }
    }

    public final void updateInfraRedStatusInternal(boolean infraRedStatus, boolean isForce) {
        AppLog.debug(getTagName(), "updateInfraRedStatusInternal(" + infraRedStatus + ", " + isForce + ")");

        if (this.infraRedStatus != infraRedStatus) {
            this.infraRedStatus = infraRedStatus;
            if (!isForce) {
                listener.onEvent(this, 10253, infraRedStatus);
            }
        }
        else {
            AppLog.debug(getTagName(), "updateInfraRedStatusInternal no change, do nothing");
        }
    }

    public void updateInfraRedRightDetectedInternal(boolean infraRedRightDetected, boolean isForce) {
        AppLog.debug(getTagName(), "updateInfraRedRightDetectedInternal(" + infraRedRightDetected + ", " + isForce + ")");

        if (this.infraRedRightDetected != infraRedRightDetected) {
            this.infraRedRightDetected = infraRedRightDetected;
            if (!isForce) {
                listener.onEvent(this, 10255, infraRedRightDetected);
            }
        }
        else {
            AppLog.debug(getTagName(), "updateInfraRedRightDetectedInternal no change, do nothing");
        }
    }

    public void updateUwbFactoryTypeInternal(byte factory, boolean isForce) {
        UwbFactoryType uwbFactoryType = parseUwbFactoryType(factory);
        AppLog.debug(getTagName(), "updateUwbFactoryTypeInternal(" + uwbFactoryType + ", " + isForce + ")");

        if (this.uwbFactoryType != uwbFactoryType) {
            this.uwbFactoryType = uwbFactoryType;
            if (!isForce) {
                listener.onEvent(this, 10256, uwbFactoryType);
            }
        } else {
            AppLog.debug(getTagName(), "updateUwbFactoryTypeInternal no change, do nothing");
        }
    }

    public final void updateLockStateInternal(Boolean locked, boolean isForce) {
        AppLog.debug(getTagName(), "updateLockStateInternal(" + locked + ", " + isForce + ")");

        if (this.locked != locked) {
            this.locked = locked;
            if (!isForce) {
                listener.onEvent(this, 10203, locked);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateBatteryPercentInternal(int percent, boolean isForce) {
        AppLog.debug(getTagName(), "updateBatteryPercentInternal(" + percent + ", " + isForce + ")");

        this.batteryPercent = percent;
        if (!isForce) {
            listener.onEvent(this, 10206, percent);
        }
    }

    public final void updateHeadLightInternal(Boolean enabled, boolean isForce) {
        AppLog.debug(getTagName(), "updateHeadLightInternal(" + enabled + ", " + isForce + ")");

        if (this.headLight != enabled) {
            this.headLight = enabled;
            if (!isForce) {
                listener.onEvent(this, 10204, enabled);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateHighBeamInternal(Boolean enabled, boolean isForce) {
        AppLog.debug(getTagName(), "updateHighBeamInternal(" + enabled + ", " + isForce + ")");

        if (this.highBeam != enabled) {
            this.highBeam = enabled;
            if (!isForce) {
                listener.onEvent(this, 10226, enabled);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateLiftSpeedLimit(Boolean enabled, boolean isForce) {
        AppLog.debug(getTagName(), "updateLiftSpeedLimit(" + enabled + ", " + isForce + ")");

        if (this.liftSpeedLimit != enabled) {
            this.liftSpeedLimit = enabled;
            if (!isForce) {
                listener.onEvent(this, 10259, enabled);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateHandlebarLightInternal(Boolean handlebarLight, boolean isForce) {
        AppLog.debug(getTagName(), "updateHandlebarLightInternal(" + handlebarLight + ", " + isForce + ")");

        if (this.handlebarLight != handlebarLight) {
            this.handlebarLight = handlebarLight;
            if (!isForce) {
                listener.onEvent(this, 10205, handlebarLight);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateHBackInternal(Boolean enabled, boolean isForce) {
        AppLog.debug(getTagName(), "updateHbackInternal(" + enabled + ", " + isForce + ")");

        if (this.highBeamBack != enabled) {
            this.highBeamBack = enabled;
            if (!isForce) {
                listener.onEvent(this, 10264, enabled);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateDistanceInternal(int distance, boolean isForce) {
        AppLog.debug(getTagName(), "updateDistanceInternal(" + distance + ", " + isForce + ")");

        if (this.distance != distance) {
            this.distance = distance;
            if (!isForce) {
                listener.onEvent(this, 10207, distance);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateRemainingDistanceInternal(float remainingDistance, boolean isForce) {
        AppLog.debug(getTagName(), "updateRemainingDistanceInternal(" + remainingDistance + ", " + isForce + ")");

        if (this.remainingDistance != remainingDistance) {
            this.remainingDistance = remainingDistance;
            if (!isForce) {
                listener.onEvent(this, 10212, remainingDistance);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updatePowerInternal(float power, boolean isForce) {
        AppLog.debug(getTagName(), "updatePowerInternal(" + power + ", " + isForce + ")");

        if (this.power != power) {
            this.power = power;
            if (!isForce) {
                listener.onEvent(this, 10218, power);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updatePowerGear(float powerGear, boolean isForce) {
        AppLog.debug(getTagName(), "updatePowerGear(" + powerGear + ", " + isForce + ")");

        if (this.powerGear != powerGear) {
            this.powerGear = powerGear;
            if (!isForce) {
                listener.onEvent(this, 10230, powerGear);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateSpeedInternal(float speed, boolean isForce) {
        AppLog.debug(getTagName(), "updateSpeedInternal(" + speed + ", " + isForce + ")");

        if (this.speed != speed) {
            this.speed = speed;
            if (!isForce) {
                listener.onEvent(this, 10208, speed);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateUserMaxSpeedOfNormalModeInternal(float maxSpeed, boolean isForce) {
        AppLog.debug(getTagName(), "updateUserMaxSpeedOfNormalModeInternal(" + maxSpeed + ", " + isForce + ")");

        if (this.userMaxSpeedNormal != maxSpeed) {
            this.userMaxSpeedNormal = maxSpeed;
            if (!isForce) {
                listener.onEvent(this, 10210, maxSpeed);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateWaveDistanceInternal(float distance, boolean isForce) {
        AppLog.debug(getTagName(), "updateWaveDistanceInternal(" + distance + ", " + isForce + ")");

        if (this.waveDistance != distance) {
            this.waveDistance = distance;
            if (!isForce) {
                listener.onEvent(this, 10246, distance);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateHandRingBatteryInternal(short battery, boolean isForce) {
        AppLog.debug(getTagName(), "updateHandRingBatteryInternal(" + battery + ", " + isForce + ")");

        if (this.handRingBattery != battery) {
            this.handRingBattery = battery;
            if (!isForce) {
                listener.onEvent(this, 10245, battery);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    /**
     * version must not be null, because equals is called on it.
     */
    public final void updateVersionInternal(String version, boolean isForce) {
        AppLog.debug(getTagName(), "updateVersionInternal(" + version + ", " + isForce + ")");

        if (!version.equals(this.versionName)) {
            this.versionName = version;
            if (!isForce) {
                listener.onEvent(this, 10224, version);
            }
        }
        else {
            AppLog.debug(getTagName(), "no change, do nothing");
        }
    }

    public final void updateBrakeInternal(Boolean enabled, boolean isForce) {
        AppLog.debug(getTagName(), "updateBrakeInternal(" + enabled + ", " + isForce + ")");

        if (this.brake != enabled) {
            this.brake = enabled;
            if (!isForce) {
                listener.onEvent(this, 10237, enabled);
            }
        }
        else {
            AppLog.debug(getTagName(), "updateBrakeInternal no change, do nothing");
        }
    }

    /**
     * Only logs. savedSpeed is assigned by the caller.
     */
    public final void updateCurrentSavedSpeed(float savedSpeed, boolean isForce) {
        AppLog.debug(getTagName(), "updateCurrentSavedSpeed(" + savedSpeed + ", " + isForce + ")");
    }

    /**
     * CarModel.resolve takes versionName, so the version has to be stored before this runs. Blank
     * codes and the code already held are ignored. modelCode is stored before resolving. If
     * resolve returns null, carModel becomes null, modelName keeps its previous value, and the
     * same code is not resolved again because it now matches modelCode.
     */
    public final void updateModelInternal(String model, boolean isForce) {
        AppLog.debug(getTagName(), "updateModelInternal(" + model + ", " + isForce + ")" + versionName);

        // An unchanged code returns early, so the model is resolved once per distinct code.
        if (model.trim().length() == 0 || model.equals(this.modelCode)) {
            AppLog.debug(getTagName(), "no change, do nothing");
            return;
        }

        this.modelCode = model;
        carModel = CarModel.resolve(context, modelCode, versionName, deviceType, deviceRevision);

        if (carModel != null) {
            modelName = carModel.name;
            if (!isForce) {
                listener.onEvent(this, 10223, modelName);
            }
        }
    }

    /**
     * Runs on disconnect through ConnectedTaskHandler.stop(). It clears standby first, then resets
     * measurements and status values, and every change is reported to the listener.
     * updateWorkMode(null) ignores null, so after resetMeasurements the work mode stays IDLE.
     */
    public final void resetValues() {
        standby = false;
        resetMeasurements();
        updateBatteryPercentInternal(-1, false);
        Boolean off = Boolean.FALSE;
        updateLockStateInternal(off, false);
        updateHighBeamInternal(off, false);
        updateHeadLightInternal(off, false);
        updateHandlebarLightInternal(off, false);
        updateWorkMode(null, false);
        updateUserMaxSpeedOfNormalModeInternal(-1f, false);
        updatePowerGear(-1f, false);
    }

    /**
     * Restores every measurement to the same unread sentinel its field starts with: -1, or -100000
     * for the angles. It also clears all connection readiness flags, so the next connection
     * repeats its setup.
     */
    public final void resetMeasurements() {
        updateCurrentOfLeftWheelInternal(-1, false);
        updateCurrentOfRightWheelInternal(-1, false);
        updateCurrentOfSystemInternal(-1, false);
        updateDistanceInternal(-1, false);
        updateTotalDistanceInternal(-1L, false);
        updateDrivingVoltageInternal(-1, false);
        updateWarningCodeInternal(-1, false);
        updateErrorCodeInternal(-1, false);
        updatePowerInternal(-1, false);
        updateRemainingDistanceInternal(-1, false);
        updatePitchAngleInternal(-100000, false);
        updateRollAngleInternal(-100000, false);
        updateSpeedOfPitchAngleInternal(-100000, false);
        updateSpeedOfRollAngleInternal(-100000, false);
        updateSpeedInternal(-1f, false);
        updateUpTimeInternal(-1L, false);
        updateWorkMode(WorkMode.IDLE, false);
        gattEnabled = false;
        basicDataEnabled = false;
        autoRefreshEnabled = false;
        refreshEnabled = false;
        ready = false;
        notifyReady = false;
        basicInfoRead = false;
    }

    /**
     * Measurements are reset, but lock, light, battery and user-maximum fields keep their values;
     * the getters mask them while standby is set. The posted events use the ids those update
     * methods use, carrying -1 or null in place of the stored values. The final event carries
     * standby as TRUE.
     */
    public final void enterStandby() {
        standby = true;
        resetMeasurements();
        postEvent(10206, -1);
        postEvent(10203, null);
        postEvent(10226, null);
        postEvent(10204, null);
        postEvent(10205, null);
        postEvent(10210, -1.0F);
        postEvent(10227, Boolean.TRUE);
    }

    /**
     * Re-posts the fields kept during standby, so the listener shows them again without a device
     * read. The standby flag goes out first, as FALSE.
     */
    public final void exitStandby() {
        standby = false;
        postEvent(10227, Boolean.FALSE);
        postEvent(10206, batteryPercent);
        postEvent(10203, locked);
        postEvent(10226, highBeam);
        postEvent(10204, headLight);
        postEvent(10205, handlebarLight);
        postEvent(10210, userMaxSpeedNormal);
    }

    /**
     * One connected handler is kept for the car's lifetime and reused on every connection. The
     * connecting handler is rebuilt each time.
     */
    @Override
    public TaskHandler createConnectedTaskHandler() {
        if (taskHandler == null) {
            taskHandler = new ConnectedTaskHandler(this);
        }

        return taskHandler;
    }

    @Override
    public TaskHandler createConnectingTaskHandler() {
        connectingHandler = new ConnectingTaskHandler(this);
        return connectingHandler;
    }

    /**
     * Translates a failed task into an error code for the user. Lock tasks report only codes
     * 100205 and 100218, and other lock failures pass silently. Tasks not listed fall through to
     * the base class.
     */
    @Override
    public void onTaskError(TaskHandler taskHandler, Task task, int errorCode) {
        if (task instanceof LockTask) {
            if (errorCode == 100205) {
                notifyError(20207);
            } else if (errorCode == 100218) {
                notifyError(20208);
            }
        } else if (task instanceof LockTaskV2) {
            if (errorCode == 100205) {
                notifyError(20207);
            } else if (errorCode == 100218) {
                notifyError(20208);
            }
        } else if (task instanceof SetHeadLightTask) {
            notifyError(20204);
        } else if (task instanceof SetHandlebarLightTask) {
            notifyError(20205);
        } else if (task instanceof SetHighBeamTask) {
            notifyError(20211);
        } else if (task instanceof SetUserMaxSpeedOfPowerModeTask) {
            // Code 100227 maps to 20214; every other power-mode failure maps to 20215.
            if (errorCode != 100227) {
                notifyError(20215);
            } else {
                notifyError(20214);
            }
        } else if (task instanceof SetUserMaxSpeedOfLimitModeTask2) {
            if (errorCode == 100209) {
                notifyError(20203);
            } else if (errorCode == 100219) {
                notifyError(20209);
            }
        } else if (task instanceof SetSpeedSettingRangeTask) {
            AppLog.debug(getTagName(), "SetSpeedSettingRangeTask gets error " + errorCode);
        } else if (task instanceof HorizontalAlignmentTask) {
            notifyError(20206);
        } else if (task instanceof SwitchPageTask) {
            AppLog.debug(getTagName(), "SwitchPageTask gets error " + errorCode);
        } else if (task instanceof SendDeviceCommandTask) {
            notifyError(20220);
        } else if (task instanceof SetPowerStateTask) {
            AppLog.debug(getTagName(), "SetPowerStateTask gets error " + errorCode);
            notifyError(20221);
        } else {
            super.onTaskError(taskHandler, task, errorCode);
        }
    }

    @Override
    public void onTaskSuccess(TaskHandler taskHandler, Task task) {
        // Results that arrive after the connected handler has gone inactive are stored without
        // notifying the listener.
        boolean silent = !taskHandler.isActive();

        if (task instanceof ReadStatusTask) {
            StatusCharacteristic status = ((ReadStatusTask) task).getStatus();

            updateWorkMode(status.getWorkMode(), silent);
            updateLockStateInternal(status.isLocked(), silent);
            updateHandlebarLightInternal(status.isHandlebarLight(), silent);
            updateHeadLightInternal(status.isHeadLight(), silent);
            updateBatteryPercentInternal(status.getBatteryPercent(), silent);
            updateHighBeamInternal(status.isHighBeam(), silent);
        } else if (task instanceof ReadDeviceInfoTask) {
            DeviceInfoCharacteristic infoData = ((ReadDeviceInfoTask) task).getDeviceInfo();
            updateVersionInternal(infoData.getVersion(), silent);
            // The version is updated first because updateModelInternal passes versionName into
            // model resolution.
            updateModelInternal(infoData.getModel(), silent);
        } else if (task instanceof ReadSpeedLimitTask) {
            SpeedLimitCharacteristic speedLimit = ((ReadSpeedLimitTask) task).getSpeedLimit();
            updateUserMaxSpeedOfNormalModeInternal(speedLimit.getUserMaxSpeed(), silent);
            updatePowerGear(speedLimit.getPowerGear(), silent);
            // This compares against the maximum of the resolved model, so the model must be known
            // first. The connecting chain reads device info before the speed limit, which gives
            // that order. With no model the maximum is 0, so any positive limit counts as lifted.
            updateLiftSpeedLimit(speedLimit.getLimitSpeed() > getMaxSpeedOfNormalMode(), silent);
        } else if (task instanceof ReadSpeedSettingRangeTask) {
            SpeedSettingRangeCharacteristic speedSettingRangeCharacteristic = ((ReadSpeedSettingRangeTask) task).getSpeedSettingRange();
            if (speedSettingRangeCharacteristic != null) {
                minSpeedRange = speedSettingRangeCharacteristic.getMinSpeed();
                maxSpeedRange = speedSettingRangeCharacteristic.getMaxSpeed();
                savedSpeed = speedSettingRangeCharacteristic.getSavedSpeed();
                updateCurrentSavedSpeed(savedSpeed, silent);
            } else {
                AppLog.debug(getTagName(), "SpeedSettingRangeCharacteristic is null");
            }
        } else if (task instanceof ReadPowerOnStateTask) {
            DevicePowerOnStateCharacteristic powerOnStateCharacteristic = ((ReadPowerOnStateTask) task).getPowerOnState();
            if (powerOnStateCharacteristic != null) {
                powerOnStatus = powerOnStateCharacteristic.isPowerOn();
                updatePowerOnStateInternal(powerOnStatus, silent);
                AppLog.debug(getTagName(), "ReadPowerOnStateTask mIsPowerOnStatus = " + powerOnStatus);
            } else {
                AppLog.debug(getTagName(), "DevicePowerOnStateCharacteristic is null");
            }
        } else if (task instanceof LockTask) {
            updateLockStateInternal(((LockTask) task).isLocked(), silent);
        } else if (task instanceof LockTaskV2) {
            updateLockStateInternal(((LockTaskV2) task).isLocked(), silent);
        } else if (task instanceof SetHeadLightTask) {
            updateHeadLightInternal(((SetHeadLightTask) task).isEnabled(), silent);
        } else if (task instanceof SetHandlebarLightTask) {
            updateHandlebarLightInternal(((SetHandlebarLightTask) task).isEnabled(), silent);
        } else if (task instanceof SetHighBeamTask) {
            updateHighBeamInternal(((SetHighBeamTask) task).isEnabled(), silent);
        } else if (task instanceof SetLiftSpeedLimitTask) {
            updateLiftSpeedLimit(((SetLiftSpeedLimitTask) task).isEnabled(), silent);
        } else if (task instanceof SetUserMaxSpeedOfLimitModeTask2) {
            // Speed types 2, 3 and 4 return a value that includes the +5 write offset. It is
            // removed here, so a written 15 is stored as 10. carModel must be resolved at this
            // point. The update is never silent, whatever the handler state.
            float speed = ((SetUserMaxSpeedOfLimitModeTask2) task).getSpeed();
            AppLog.debug(getTagName(), "forceSetUserMaxSpeedOfNormalMode(" + speed + ")" + carModel.speedType);
            switch (carModel.speedType) {
                case TYPE_2:
                case TYPE_3:
                case TYPE_4:
                    // these models report the speed raised by 5
                    speed = speed - 5.0F;
                    AppLog.debug(getTagName(), "adjust speed value to " + speed + " because of model");
                    break;
                default:
                    break;
            }
            updateUserMaxSpeedOfNormalModeInternal(speed, false);
        } else if (task instanceof SetUserMaxSpeedOfPowerModeTask) {
            updatePowerGear(((SetUserMaxSpeedOfPowerModeTask) task).getSpeed(), silent);
        } else if (task instanceof HorizontalAlignmentTask) {
            updateHorizontalAlignmentInternal(((HorizontalAlignmentTask) task).isStarted(), silent);
        } else if (task instanceof SwitchPageTask) {
            // The page is recorded only after the device confirms the switch.
            currentPage = ((SwitchPageTask) task).getPage();
        } else if (task instanceof SwitchRemoteControlModeTask) {
            updateRemoteControlMode(((SwitchRemoteControlModeTask) task).isOpened(), false);
        } else if (task instanceof SetMaxRemoteControlSpeedTask) {
            updateMaxRemoteControlSpeed(((SetMaxRemoteControlSpeedTask) task).getSpeed(), false);
        } else if (task instanceof SetSpeedSettingRangeTask) {
            SetSpeedSettingRangeTask speedRangeTask = (SetSpeedSettingRangeTask) task;
            updateSpeedRange(speedRangeTask.getMinSpeed(), speedRangeTask.getMaxSpeed(), false);
        } else if (task instanceof RefreshDataTask) {

            // The counter is decremented on every successful refresh. While it stays above 0,
            // refresh runs again after 1 s. Otherwise a stop is queued at 2 s and a page refresh
            // at 3 s, so the stop is handled before the page refresh.
            refreshRetryCount = refreshRetryCount - 1;
            if (refreshRetryCount > 0) {
                handler.sendEmptyMessageDelayed(MSG_FRESH_DATA, 1000L);
            } else {
                handler.sendEmptyMessageDelayed(MSG_REFRESH_CURRENT_PAGE, 3000L);
                handler.sendEmptyMessageDelayed(MSG_STOP_REFRESH_DATA, 2000L);
            }

        } else if (task instanceof RefreshCurrentPageTask) {
            AppLog.debug(getTagName(), "delay MSG_REFRESH_CURRENT_PAGE 3000L");
            handler.sendEmptyMessageDelayed(MSG_REFRESH_CURRENT_PAGE, 3000L);
        } else if (task instanceof ReadCountdownTask) {
            ReadCountdownTask countdownTask = (ReadCountdownTask) task;
            if (countdownTask.hasTimer()) {
                TimerStatus timerStatus = countdownTask.getTimerStatus();
                // A new timer replaces the old one on every read. No timer on the device clears it
                // to null, which stops countdown polling.
                countdownTimer = new CountdownTimer(handler, timerStatus);
            } else {
                countdownTimer = null;
            }
        } else if (task instanceof SwitchElectricModeTask) {
            updatePowerMode(((SwitchElectricModeTask) task).isOpened(), false);
        } else if (task instanceof SendDeviceCommandTask) {
            postEvent(10236, null);
        } else {
            super.onTaskSuccess(taskHandler, task);
        }
    }

    public class ConnectedTaskHandler extends BaseConnectedTaskHandler implements CarTaskCallback {
        public int refreshStep;

        public ConnectedTaskHandler(TaskExecutor executor) {
            super(executor);
        }

        /**
         * Maps task failures to user-facing error events with the executor as source, then always
         * calls super.onError. A failed standby-state read is treated as standby. Refresh,
         * stop-refresh and page-refresh failures reschedule themselves after 1 s, 1 s and 3 s, so
         * those loops survive errors.
         */
        @Override
        public void onError(int errorCode) {
            Task t = currentTask;
            if (t instanceof LockTask) {
                if (errorCode != 100205) {
                    if (errorCode == 100218) {
                        listener.onEvent(executor, 10001, 20208);
                    }
                } else {
                    listener.onEvent(executor, 10001, 20207);
                }
            } else if (t instanceof LockTaskV2) {
                if (errorCode != 100205) {
                    if (errorCode == 100218) {
                        listener.onEvent(executor, 10001, 20208);
                    }
                } else {
                    listener.onEvent(executor, 10001, 20207);
                }
            } else if (t instanceof SetHeadLightTask) {
                listener.onEvent(executor, 10001, 20204);
            } else if (t instanceof SetHandlebarLightTask) {
                listener.onEvent(executor, 10001, 20205);
            } else if (t instanceof SetHighBeamTask) {
                listener.onEvent(executor, 10001, 20211);
            } else if (t instanceof SetUserMaxSpeedOfLimitModeTask2) {
                AppLog.debug("SelfBalancingCar", "SetUserMaxSpeedOfLimitModeTask2 error code:" + errorCode);
                if (errorCode != 100209) {
                    if (errorCode == 100219) {
                        listener.onEvent(executor, 10001, 20209);
                    }
                } else {
                    listener.onEvent(executor, 10001, 20203);
                }
            } else if (t instanceof HorizontalAlignmentTask) {
                listener.onEvent(executor, 10001, 20206);
            } else if (t instanceof SwitchPageTask) {
                AppLog.warn(getTag(), "onError SwitchPageTask gets error " + errorCode);
            } else if (t instanceof RefreshDataTask) {
                handler.sendEmptyMessageDelayed(MSG_FRESH_DATA, 1000L);
            } else if (t instanceof StopRefreshDataTask) {
                AppLog.debug(getTag(), "onError StopRefreshDataTask");
                handler.sendEmptyMessageDelayed(MSG_STOP_REFRESH_DATA, 1000L);
            } else if (t instanceof RefreshCurrentPageTask) {
                AppLog.debug(getTag(), "onError RefreshCurrentPageTask");
                handler.sendEmptyMessageDelayed(MSG_REFRESH_CURRENT_PAGE, 3000L);
            } else if (t instanceof ReadDeviceStandbyStateTask) {
                AppLog.debug(getTag(), "ReadDeviceStandbyStateTask onError:" + standby);
                enterStandby();
            } else if (t instanceof SetUserMaxSpeedOfPowerModeTask) {
                if (errorCode != 100227) {
                    listener.onEvent(executor, 10001, 20215);
                } else {
                    listener.onEvent(executor, 10001, 20214);
                }
            } else if (t instanceof SwitchElectricModeTask) {
                listener.onEvent(executor, 10001, 20216);
            } else if (t instanceof SwitchRemoteControlModeTask) {
                listener.onEvent(executor, 10001, 20218);
            } else if (t instanceof SetMaxRemoteControlSpeedTask) {
                listener.onEvent(executor, 10001, 20219);
            } else if (t instanceof ReadDeviceStateTask) {
                listener.onEvent(executor, 10001, 20006);
            } else if (t instanceof SendDeviceCommandTask) {
                listener.onEvent(executor, 10001, 20220);
            } else if (t instanceof RefreshCountdownTask) {
                // A failed countdown poll does not end polling. The next poll is scheduled as long
                // as the timer still runs.
                checkCountdownTimer();
            } else if (t instanceof SetPowerStateTask) {
                listener.onEvent(executor, 10001, 20221);
            }
            super.onError(errorCode);
        }

        @Override
        public String getTag() {
            return "ConnectedTaskHandler";
        }

        public final void refreshSpeedRange() {
            updateSpeedRange(minSpeedRange, maxSpeedRange, false);
        }

        /**
         * Polls the countdown once per second while a timer exists and is running. Removing
         * pending copies keeps at most one poll queued.
         */
        public final void checkCountdownTimer() {
            if (countdownTimer != null && !countdownTimer.isStopped()) {
                handler.removeMessages(MSG_CHECK_CONNECTION);
                handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECTION, 1000L);
            }
        }

        /**
         * Resets the step to 1 and drops any pending refresh, so a new cycle starts at once
         * instead of running alongside an old one.
         */
        public final void refreshData() {
            AppLog.debug(getTag(), "refreshData()");
            refreshStep = 1;
            handler.removeMessages(MSG_FRESH_DATA);
            handler.sendEmptyMessage(MSG_FRESH_DATA);
        }

        /**
         * Replaces any pending standby message, so repeated calls push the 4 s delay forward
         * instead of stacking messages.
         */
        public final void scheduleStandby() {
            handler.removeMessages(MSG_STAND_BY_TASK);
            handler.sendEmptyMessageDelayed(MSG_STAND_BY_TASK, 4000L);
            AppLog.debug(getTag(), "sendEmptyMessageDelayed(MSG_STAND_BY_TASK, 4000L) ");
        }

        /**
         * The base handler gets the first chance at every message. Anything it consumes never
         * reaches the cases below. Returning false leaves the message unhandled.
         */
        @Override
        public boolean consumeMessage(Message msg) {
            AppLog.debug(getTag(), "consumeMessage " + msg.what);
            if (super.consumeMessage(msg)) {
                AppLog.debug(getTag(), "ConnectedTaskHandler's super class consumed Message");
                return true;
            }

            switch (msg.what) {
                // characteristic data received from the device
                case 1012: {
                    Attachments message = (Attachments) msg.obj;
                    CharacteristicData notify = (CharacteristicData) message.get("attachment.gatt.characteristic.data");
                    Characteristic characteristic = characteristicParser.parse(notify);
                    // Only command and power-on-state characteristics are handled here. Any other
                    // parsed characteristic falls through and the message stays unconsumed.
                    if (characteristic instanceof CommandCharacteristic) {
                        Command command = ((CommandCharacteristic) characteristic).getCommand();
                        AppLog.debug(getTag(), "receive command " + command);
                        if (command == null) {
                            return true;
                        }
                        dispatchCommand(command, false);
                        return true;
                    }
                    if (characteristic instanceof DevicePowerOnStateCharacteristic) {
                        DevicePowerOnStateCharacteristic powerState = (DevicePowerOnStateCharacteristic) characteristic;
                        AppLog.debug(getTag(), "receive DevicePowerOnStateCharacteristic " + powerState);
                        if (powerState == null) {
                            return true;
                        }
                        updatePowerOnStateInternal(powerState.isPowerOn(), false);
                        return true;
                    }
                    break;
                }

                case MSG_LOCK: {
                    Attachments message = (Attachments) msg.obj;
                    boolean locked = (Boolean) message.get("attachment.boolean");
                    // The model's lock type picks the lock protocol. For any other type the
                    // request is dropped, but the message is still consumed. carModel must be
                    // resolved before a lock request arrives.
                    switch (carModel.lockType) {
                        case TYPE_1:
                            submit(new LockTask(locked, this));
                            break;
                        case TYPE_2:
                            submit(new LockTaskV2(locked, this));
                            break;
                        default:
                            break;
                    }

                    return true;
                }

                case MSG_HEAD_LIGHT: {
                    Attachments message = (Attachments) msg.obj;
                    boolean enabled = (Boolean) message.get("attachment.boolean");
                    submit(new SetHeadLightTask(enabled));
                    return true;
                }

                case MSG_HANDLEBAR_LIGHT: {
                    Attachments message = (Attachments) msg.obj;
                    boolean enabled = (Boolean) message.get("attachment.boolean");
                    submit(new SetHandlebarLightTask(enabled));
                    return true;
                }

                case MSG_USER_MAX_SPEED_NORMAL: {
                    Attachments message = (Attachments) msg.obj;
                    float speedSetting = (Float) message.get("attachment.float");
                    AppLog.debug("SelfBalancingCar", "receive speed:" + speedSetting);
                    submit(new SetUserMaxSpeedOfLimitModeTask2(speedSetting, this));
                    return true;
                }

                case MSG_HORIZONTAL_ALIGNMENT: {
                    Attachments message = (Attachments) msg.obj;
                    boolean start = (Boolean) message.get("attachment.boolean");
                    submit(new HorizontalAlignmentTask(start));
                    return true;
                }

                case MSG_PAGE: {
                    AppLog.debug(getTag(), " ConnectedTaskHandler consume Message");
                    Attachments message = (Attachments) msg.obj;
                    Page page = (Page) message.get("attachment.page.new");
                    submit(new SwitchPageTask(this, page));
                    return true;
                }

                case MSG_FRESH_DATA: {
                    AppLog.debug(getTag(), "try to MSG_FRESH_DATA");
                    // While refresh is paused the message is consumed without a task, so the
                    // self-rescheduling refresh loop stops until refreshData() is called again.
                    if (!isRefreshPaused) {
                        submit(new RefreshDataTask(this));
                    }
                    return true;
                }

                case MSG_STOP_REFRESH_DATA: {
                    AppLog.debug(getTag(), "MSG_STOP_REFRESH_DATA");
                    submit(new StopRefreshDataTask(this));
                    return true;
                }

                case MSG_REFRESH_CURRENT_PAGE: {
                    AppLog.debug(getTag(), "MSG_REFRESH_CURRENT_PAGE");
                    submit(new RefreshCurrentPageTask(this));
                    return true;
                }

                case MSG_HIGH_BEAM: {
                    Attachments message = (Attachments) msg.obj;
                    boolean enabled = (Boolean) message.get("attachment.boolean");
                    submit(new SetHighBeamTask(enabled));
                    return true;
                }

                case MSG_USER_MAX_SPEED_POWER: {
                    Attachments message = (Attachments) msg.obj;
                    float speed = (Float) message.get("attachment.float");
                    submit(new SetUserMaxSpeedOfPowerModeTask(speed, this));
                    return true;
                }

                case MSG_ELECTRIC_MODE: {
                    Attachments message = (Attachments) msg.obj;
                    boolean isPowerOpened = (Boolean) message.get("attachment.boolean");
                    submit(new SwitchElectricModeTask(isPowerOpened, this));
                    return true;
                }

                case MSG_REMOTE_CONTROL_MODE: {
                    Attachments message = (Attachments) msg.obj;
                    boolean isRemoteControlOpened = (Boolean) message.get("attachment.boolean");
                    submit(new SwitchRemoteControlModeTask(isRemoteControlOpened));
                    return true;
                }

                case MSG_MAX_REMOTE_CONTROL_SPEED: {
                    Attachments message = (Attachments) msg.obj;
                    float speed = (Float) message.get("attachment.float");
                    submit(new SetMaxRemoteControlSpeedTask(speed, this));
                    return true;
                }

                case MSG_REMOTE_CONTROL_COMMAND: {
                    RemoteControlCommand.Direction remoteControlCommand = (RemoteControlCommand.Direction) msg.obj;
                    submit(new RemoteControlCommandTask(remoteControlCommand));
                    return true;
                }

                case MSG_READ_DEVICE_STATE: {
                    submit(new ReadDeviceStateTask());
                    return true;
                }

                case MSG_CHECK_CONNECTION: {
                    submit(new RefreshCountdownTask());
                    return true;
                }

                case MSG_SEND_DATA: {
                    CountdownCommand deviceCommand = (CountdownCommand) msg.obj;
                    submit(new SendDeviceCommandTask(deviceCommand));
                    return true;
                }

                case MSG_SPEED_RANGE: {
                    SpeedRangeCommand.Range rangeData = (SpeedRangeCommand.Range) msg.obj;
                    submit(new SetSpeedSettingRangeTask(rangeData));
                    return true;
                }

                case MSG_POWER_MODE: {
                    Attachments message = (Attachments) msg.obj;
                    boolean state = (Boolean) message.get("attachment.boolean");
                    submit(new SetPowerStateTask(state));
                    return true;
                }

                case MSG_FLEX: {
                    Attachments message = (Attachments) msg.obj;
                    boolean isFlex = (Boolean) message.get("attachment.boolean");
                    flex = !flex;
                    updateFlexInternal(flex, !flex);
                    submit(new SetFlexTask(isFlex));
                    return true;
                }

                case MSG_FLEX_ACTION: {
                    Attachments message = (Attachments) msg.obj;
                    int action = (Integer) message.get("attachment.int");
                    submit(new SetFlexActionTask(action));
                    return true;
                }

                case MSG_PAGE_REFRESH: {
                    Attachments message = (Attachments) msg.obj;
                    boolean isRefresh = (Boolean) message.get("attachment.boolean");
                    submit(new SetPageRefreshTask(isRefresh));
                    return true;
                }

                case MSG_READ_POWER_ON_STATE: {
                    submit(new ReadPowerOnStateTask());
                    return true;
                }

                case MSG_ENTER_FIRMWARE_UPDATE: {
                    submit(EnterFirmwareUpdateTask.create(SelfBalancingCar.this.getCharacteristicParser()));
                    return true;
                }

                case MSG_NOTIFY: {
                    Attachments message = (Attachments) msg.obj;
                    boolean enabled = (Boolean) message.get("attachment.boolean");
                    submit(new SwitchNotifyTask(enabled));
                    return true;
                }

                case MSG_LIFT_SPEED_LIMIT: {
                    Attachments message = (Attachments) msg.obj;
                    boolean enabled = (Boolean) message.get("attachment.boolean");
                    submit(new SetLiftSpeedLimitTask(enabled));
                    return true;
                }

                case MSG_RESTORE_FACTORY_SETTINGS: {
                    submit(RestoreFactorySettingsTask.create(SelfBalancingCar.this.getCharacteristicParser()));
                    return true;
                }

                case MSG_READ_DEVICE_INFO: {
                    submit(new ReadDeviceInfoTask());
                    return true;
                }

                case MSG_FLEX_FUNCTION: {
                    Attachments message = (Attachments) msg.obj;
                    boolean enabled = (Boolean) message.get("attachment.boolean");
                    submit(new SetFlexFunctionTask(enabled));
                    return true;
                }

                case MSG_HIGH_BEAM_BACK: {
                    Attachments message = (Attachments) msg.obj;
                    boolean enabled = (Boolean) message.get("attachment.boolean");
                    submit(new SetHBackTask(enabled));
                    return true;
                }

                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean isBasicInfoRead() {
            return basicInfoRead;
        }

        /**
         * Reports a countdown status change only when the polled status differs from the stored
         * one, then schedules the next poll. This assumes countdownTimer is set;
         * checkCountdownTimer queues the poll only while it is. super.onTaskFinished() runs last.
         */
        @Override
        public void onTaskFinished() {
            Task t = currentTask;
            if (t instanceof RefreshCountdownTask) {
                TimerStatus timerStatus = ((RefreshCountdownTask) t).getTimerStatus();
                if (timerStatus.getStatus() != countdownTimer.getStatus()) {
                    countdownTimer.setStatus(timerStatus.getStatus());
                    SelfBalancingCar.this.postEvent(10235, countdownTimer.isStopped());
                }
                checkCountdownTimer();
            }
            super.onTaskFinished();
        }

        @Override
        public boolean isRefreshEnabled() {
            return refreshEnabled;
        }

        @Override
        public void setBasicDataEnabled(boolean enabled) {
            AppLog.debug(getTag(), "setBasicDataEnabled(" + enabled + ")");
            basicDataEnabled = enabled;
        }

        @Override
        public Page getCurrentPage() {
            return currentPage;
        }

        @Override
        public boolean isBasicDataEnabled() {
            return basicDataEnabled;
        }

        @Override
        public void setGattEnabled(boolean gatt) {
            gattEnabled = gatt;
        }

        @Override
        public void setReady(boolean ready) {
            SelfBalancingCar.this.ready = ready;
        }

        @Override
        public boolean isGattEnabled() {
            return gattEnabled;
        }

        @Override
        public boolean isNotifyReady() {
            return notifyReady;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void setBasicInfoRead(boolean basic) {
            basicInfoRead = basic;
        }

        @Override
        public void setRefreshEnabled(boolean r) {
            refreshEnabled = r;
        }

        @Override
        public void setAutoRefreshEnabled(boolean auto) {
            autoRefreshEnabled = auto;
        }

        /**
         * Order: the base start comes first. Then a data refresh begins, and the standby check is
         * scheduled 4 s later.
         */
        @Override
        public void start() {
            super.start();
            refreshData();
            scheduleStandby();
        }

        /**
         * Values are reset while the handler is still running, and the retry counter is cleared so
         * the next connection starts from zero.
         */
        @Override
        public void stop() {
            AppLog.debug(getTag(), "ConnectedTaskHandler begin to stop ");
            resetValues();
            refreshRetryCount = 0;
            super.stop();
            AppLog.debug(getTag(), "ConnectedTaskHandler stop ");
        }

        @Override
        public boolean isAutoRefreshEnabled() {
            return autoRefreshEnabled;
        }

        @Override
        public void setNotifyReady(boolean notify) {
            notifyReady = notify;
        }

        @Override
        public float getSpeed() {
            return speed;
        }

        @Override
        public WorkMode getWorkMode() {
            return workMode;
        }

        @Override
        public boolean isBatteryDataEnabled() {
            return batteryDataEnabled;
        }

        @Override
        public void setBatteryDataEnabled(boolean battery) {
            batteryDataEnabled = battery;
        }
    }

    /**
     * Runs the setup chain. Commands that arrive during this phase are stored with isForce true,
     * so no listener events fire until the connected handler takes over.
     */
    public class ConnectingTaskHandler extends BaseConnectingTaskHandler {

        public ConnectingTaskHandler(TaskExecutor executor) {
            super(executor);
        }

        @Override
        public String getTag() {
            return "ConnectingTaskHandler";
        }

        /**
         * Each key maps a task class to the class that follows it on success. LinkedHashMap keeps
         * the insertion order, so the steps run as listed. Status comes first, then device info
         * (version, then model), then power-on state. The speed limit is read after the model
         * because its lift check needs the model maximum. Speed range, standby state and countdown
         * follow, and CompleteConnectionTask comes last.
         */
        @Override
        public LinkedHashMap<Class, Class> buildTaskChain() {
            LinkedHashMap<Class, Class> successTaskMap = new LinkedHashMap<>();

            successTaskMap.put(InitConnectionTask.class, PrepareConnectionTask.class);
            successTaskMap.put(PrepareConnectionTask.class, ReadStatusTask.class);
            successTaskMap.put(ReadStatusTask.class, ReadDeviceInfoTask.class);
            successTaskMap.put(ReadDeviceInfoTask.class, ReadPowerOnStateTask.class);
            successTaskMap.put(ReadPowerOnStateTask.class, ReadSpeedLimitTask.class);
            successTaskMap.put(ReadSpeedLimitTask.class, ReadSpeedSettingRangeTask.class);
            successTaskMap.put(ReadSpeedSettingRangeTask.class, ReadDeviceStandbyStateTask.class);
            successTaskMap.put(ReadDeviceStandbyStateTask.class, ReadCountdownTask.class);
            successTaskMap.put(ReadCountdownTask.class, CompleteConnectionTask.class);

            // FollowUpTask is appended only when engineer mode is closed. Otherwise
            // CompleteConnectionTask is given no successor class.
            Class next = isEngineerModeClosed() ? FollowUpTask.class : null;
            successTaskMap.put(CompleteConnectionTask.class, next);
            return successTaskMap;
        }

        /**
         * If the flag cannot be read, engineer mode is treated as closed, so the chain still ends
         * with FollowUpTask.
         */
        public final boolean isEngineerModeClosed() {
            try {
                return context.getResources().getBoolean(R.bool.CLOSE_ENGINEER_MODE);
            } catch (Exception e) {
                AppLog.error(getTag(), "", e);
                return true;
            }
        }

        @Override
        public boolean consumeMessage(Message msg) {
            if (super.consumeMessage(msg)) {
                return true;
            }

            // characteristic data received from the device
            if (msg.what == 1012) {
                Attachments message = (Attachments) msg.obj;
                CharacteristicData notify = (CharacteristicData) message.get("attachment.gatt.characteristic.data");
                Characteristic characteristic = characteristicParser.parse(notify);
                if (characteristic instanceof CommandCharacteristic) {
                    Command command = ((CommandCharacteristic) characteristic).getCommand();
                    if (command != null) {
                        // Only command characteristics are handled while connecting.
                        // Power-on-state data is left to the base handler.
                        dispatchCommand(command, true);
                    }
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Marks the car as standby and finishes synchronously. The executor must be a
     * SelfBalancingCar, or the cast throws.
     */
    public static class StandbyTask extends BaseTask implements Task {
        @Override
        public boolean consumeMessage(Message msg) {
            return false;
        }

        @Override
        public void cancel() {
            AppLog.debug(getTaskName(), "StandbyTask  cancel ");
        }

        @Override
        public String getTaskName() {
            return "StandbyTask";
        }

        @Override
        public void execute() {
            AppLog.debug(getTaskName(), "StandbyTask begin to execute ");
            ((SelfBalancingCar) executor).enterStandby();
            // Finishes in the same call, so the handler can move on without waiting for the
            // device.
            taskHandler.onTaskFinished();
            AppLog.debug(getTaskName(), "StandbyTask  execute ");
        }
    }
}
