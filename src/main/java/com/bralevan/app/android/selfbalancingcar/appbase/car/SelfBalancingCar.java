/*
 * Represents one self-balancing car reached over Bluetooth LE and keeps its last known state.
 * Public setters post messages to the device handler, ConnectedTaskHandler turns them into tasks,
 * and task results, task errors and notified report frames come back through onTaskResult, onError
 * and dispatchCommand into the update methods. Those methods store a field and post a numbered
 * event to the listener unless told to stay silent. While connecting, ConnectingTaskHandler runs a
 * fixed chain of reads and applies reports silently; once connected, ConnectedTaskHandler starts a
 * refresh loop, a standby timer and a speed-range check. Standby is inferred from silence: each
 * report pushes a StandbyTask 4 s ahead, and enterStandby and exitStandby hide and re-post the
 * lock, light, battery and user-maximum fields.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.ble.TelemetryCharacteristic;
import app.ble.device.AbstractBleDevice;
import app.ble.task.BaseStateTask;
import app.ble.task.CloseEngineerModeIfNeedTask;
import app.ble.task.PasswordBaseTask;
import app.ble.task.WriteNameTask;
import app.bluetooth.PasswordDeviceSettings;
import command.NameCommand;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.password.task.ChangePasswordTask;
import app.command.AccelerationCommand;
import app.command.BatteryLevelCommand;
import app.command.BatteryPercentCommand;
import app.command.ChargingStatusCommand;
import app.command.Command;
import app.command.CoordinateCommand;
import app.command.CurrentCommand;
import app.command.CurrentSpeedCommand;
import app.command.FlexStatusCommand;
import app.command.FollowControlCommand;
import app.command.FramedCommand;
import app.command.MotorCommand;
import app.command.OdometerCommand;
import app.command.OrientationCommand;
import app.command.PowerCommand;
import app.command.PowerStateCommand;
import app.command.ProductNameCommand;
import app.command.ProfileCommand;
import app.command.RangeCommand;
import app.command.RideRecordCommand;
import app.command.SpeedLevelCommand;
import app.command.SpeedTrendCommand;
import app.command.StatusBitsCommand;
import app.command.StatusSummaryCommand;
import app.command.SwitchCommand;
import app.command.TemperatureCommand;
import app.command.TripDistanceCommand;
import app.command.TripStatsCommand;
import app.command.VersionCommand;
import app.command.VoltageCommand;
import app.command.WorkModeCommand;
import app.statemachine.AttachmentBundle;
import app.util.AppEnvironment;
import app.util.Logger;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.BaseTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadRssiTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.TaskManager;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.DeviceCircle;
import db.CarRecord;
import com.bralevan.app.android.selfbalancingcar.appbase.car.profile.service.command.SettingsCommand;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.CarState;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.ConditionalSpeedTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.EnableGenericNotificationTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.EnablePowerOnStateNotificationTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.EnableWriteResponseNotificationTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.InitProgrammableLedTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.PageType;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.ReadComponentStateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.ReadDeviceStandbyStateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.ReadModelAndVersionTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.ReadPowerOnStateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.ReadProgrammableLedInfoTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.ReadStatusTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.ReadUserMaxSpeedTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.RefreshCurrentPageTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.RefreshDataTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.RemoteControlDirectionTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.RemoteControlSwitcherTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.RestoreFactorySettingsTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetBatteryDataEnabledTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetFirmwareUpdateModeTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetFlexActionTypeStateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetFlexFunctionAvailableTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetFlexModeTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetFollowControlStateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetHandlebarLightStateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetHeadLightStateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetHighBackStateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetHighBeamStateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetHorizontalAlignmentTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetInfraRedStateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetLockState1Task;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetLockState2Task;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetLockStateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetMaxRemoteControlSpeedTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetPowerStateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetProgrammableLedTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetSpeedLimitStateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SetUserPowerGearTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.StopRefreshDataTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.SwitchPageTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.WritePairedFloatTask;

import gatt.CharacteristicData;
import gatt.CharacteristicParser;
import gatt.GattCharacteristic;

import java.util.LinkedHashMap;
import java.util.UUID;

import led.LedCommandSender;
import led.ProgrammableLedData;

import parser.CarCharacteristicParser;

import profile.ModelAndVersionCharacteristic;
import profile.ReportCharacteristic;
import profile.StateCharacteristic;
import profile.StatusCharacteristic;
import profile.UserMaxSpeedCharacteristic;

import uuid.SpeedSettingRangeCharacteristic;

/**
 * Builds on AbstractBleDevice, whose handler, listener, context, name and connection state are
 * used throughout. This class adds the car's fields, the message ids its setters post, and the two
 * task handlers the base obtains through createConnectingTask and createConnectedTask.
 */
public class SelfBalancingCar extends AbstractBleDevice {
    /**
     * Message ids handled by ConnectedTaskHandler.handleMessage. Each public setter removes
     * pending messages with the same id before sending, so only the latest request of each kind
     * waits in the queue.
     */
    public static final int MSG_LOCK = 1200;
    public static final int MSG_HEAD_LIGHT = 1201;
    public static final int MSG_HANDLEBAR_LIGHT = 1202;
    public static final int MSG_USER_MAX_SPEED_NORMAL = 1203;
    public static final int MSG_HORIZONTAL_ALIGNMENT = 1205;
    public static final int MSG_PAGE = 1206;
    /**
     * Drives the refresh loop. refreshData sends it at once. A RefreshDataTask result sends it
     * again 1 s later while refreshRetryCount stays above 0, and a RefreshDataTask failure always
     * sends it again after 1 s.
     */
    public static final int MSG_FRESH_DATA = 1207;
    /**
     * Posted 4 s ahead by scheduleStandby and pushed back by every report, so it fires only after
     * 4 s without a report; it then queues a StandbyTask.
     */
    public static final int MSG_STAND_BY_TASK = 1208;
    /**
     * Posted 2 s after the RefreshDataTask result that ends the refresh loop, and again 1 s after
     * a StopRefreshDataTask failure.
     */
    public static final int MSG_STOP_REFRESH_DATA = 1209;
    /**
     * Page-refresh loop: a RefreshCurrentPageTask result or failure posts this again after 3 s, so
     * once started it repeats by itself.
     */
    public static final int MSG_REFRESH_CURRENT_PAGE = 1210;
    public static final int MSG_HIGH_BEAM = 1211;
    public static final int MSG_USER_MAX_SPEED_POWER = 1212;
    /**
     * Handled by a SetLockStateTask, whose result updates powerMode and posts 10232.
     */
    public static final int MSG_ELECTRIC_MODE = 1213;
    public static final int MSG_REMOTE_CONTROL_MODE = 1214;
    public static final int MSG_MAX_REMOTE_CONTROL_SPEED = 1215;
    public static final int MSG_REMOTE_CONTROL_COMMAND = 1216;
    /**
     * Queues a ReadRssiTask; readRssi, sendStopTask and requestDeviceState all send it, and a
     * failure of that task posts error 20006.
     */
    public static final int MSG_READ_DEVICE_STATE = 1217;
    /**
     * Polled every 1 s by checkCountdownTimer while the LED sender reports a level.
     */
    public static final int MSG_READ_PROGRAMMABLE_LED_INFO = 1218;
    /**
     * Carries a ProgrammableLedData as msg.obj rather than a bundle; no method of this class sends
     * it, but the LedCommandSender built in onTaskResult is handed the handler.
     */
    public static final int MSG_SET_PROGRAMMABLE_LED = 1219;
    /**
     * Carries a CoordinateCommand.Coordinate holding the minimum and maximum as msg.obj; see
     * setSpeedRange.
     */
    public static final int MSG_SPEED_RANGE = 1220;
    public static final int MSG_POWER_MODE = 1221;
    public static final int MSG_FLEX = 1222;
    public static final int MSG_FLEX_ACTION = 1223;
    /**
     * Handled by queueing a SetFollowControlStateTask with the boolean from setPageRefresh.
     */
    public static final int MSG_PAGE_REFRESH = 1224;
    /**
     * Its bundle holds a short under the boolean key; the handler casts it back to Short and
     * enables battery data when it is above zero.
     */
    public static final int MSG_BATTERY_REFRESH = 1225;
    public static final int MSG_READ_POWER_ON_STATE = 1226;
    public static final int MSG_ENTER_FIRMWARE_UPDATE = 1227;
    /**
     * Handled by queueing a SetInfraRedStateTask; that task's result updates infraRedStatus.
     */
    public static final int MSG_NOTIFY = 1228;
    public static final int MSG_LIFT_SPEED_LIMIT = 1229;
    public static final int MSG_RESTORE_FACTORY_SETTINGS = 1233;
    public static final int MSG_READ_DEVICE_INFO = 1234;
    public static final int MSG_FLEX_FUNCTION = 1235;
    /**
     * resetTaskQueue clears each id from MSG_LOCK up to this one, so a new message id placed
     * outside 1200..1236 would survive a reset unless it is also removed there by name.
     */
    public static final int MSG_HIGH_BEAM_BACK = 1236;

    public static final String MODEL_C403 = "Bralevan(C403.0)";
    public static final String MODEL_C404 = "Bralevan(C404.0)";
    public static final String MODEL_SR00 = "Bralevan(SR00.0)";
    public static final String TAG = "SelfBalancingCar";
    public static final boolean DEBUG = false;
    public static final String SPEED_SETTING_CODE = "S,A";

    public static String cachedModelName = "";
    public static boolean connected;
    public static boolean busy;
    /**
     * Class-wide: while set, MSG_FRESH_DATA queues no refresh and updateSpeedRange ignores
     * reported ranges, for every car at once.
     */
    public static boolean isRefreshPaused;
    public static boolean defaultEnabled = true;

    /**
     * Shared flags set and read by the device manager and the screens. SPECIAL_ADDRESS names the
     * one car for which ConnectedState turns forwarding off. c403Or404 is set while a C403/C404
     * multi-device car is connected. The rest are screen switches that no code turns on.
     */
    public static String SPECIAL_ADDRESS = "";
    public static boolean forwardEnabled = true;
    public static boolean c403Or404;
    public static boolean c403Or404Active;
    public static boolean SPECIAL_MODEL;
    public static boolean LIFT_SPEED_FLAG;
    public static boolean legacyProtocol;
    public static boolean wirelessModel;
    public static boolean flexSupported;
    public static boolean isH3Series;
    public static boolean inFirmwareUpdate;
    public static boolean firmwareUpdatePending;
    public static String lastConnectedAddress;

    /**
     * These ids lie below the 1200 block, so resetTaskQueue removes them by name; they carry the
     * bundles built by changePassword and setBluetoothName.
     */
    public static final int MSG_CHANGE_PASSWORD = 1102;
    public static final int MSG_CHANGE_NAME = 1103;

    /**
     * True once the car has a record in the service's database.
     */
    public volatile boolean updateEnabled;
    /**
     * Set by setBluetoothName and setDisplayName and persisted by saveName; it is null until one
     * of them runs.
     */
    public String displayName;

    /**
     * Read from integer resources by initResourceValues when the car is built; of these, only
     * systemMaxPower is read back in this class, by getMaxPower.
     */
    public int systemMinSpeedNormal1;
    public int systemMinSpeedNormal2;
    public int systemMaxSpeedNormal1;
    public int systemMaxSpeedNormal2;
    public int systemMinSpeedLimit;
    public int systemMaxSpeedLimit;
    public int systemMaxPower;

    /**
     * Replaced with a new instance on every connecting phase, while taskHandler is created once
     * and reused for later connections of the same car.
     */
    public ConnectingTaskHandler connectingHandler;
    public ConnectedTaskHandler taskHandler;
    /**
     * Set by the constructor that takes an address and a name, which builds the car without a
     * BluetoothDevice.
     */
    public boolean localMode;
    /**
     * Both handlers parse incoming characteristic data with whichever parser this field holds when
     * the message arrives, so resetCharacteristicParser takes effect from the next notification.
     */
    public CarCharacteristicParser characteristicParser = new CarCharacteristicParser();

    /**
     * -1 marks a value not yet reported. resetMeasurements and resetValues write these sentinels
     * back, and the standby-masked getters return them while standby is set.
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
     * -100000 marks an angle or angle rate not yet reported; resetMeasurements writes it back.
     */
    public volatile float pitchAngle = -100000.0F;
    public volatile float rollAngle = -100000.0F;
    public volatile int speedOfPitchAngle = -100000;
    public volatile int speedOfRollAngle = -100000;
    /**
     * Changes only when a SwitchPageTask succeeds, not when switchPage is called.
     */
    public volatile PageType currentPage = PageType.HOME;

    /**
     * Per-connection flags the tasks read and write through CarState, via the accessors in
     * ConnectedTaskHandler. resetMeasurements clears the readiness flags (gatt, basic data, auto
     * refresh, refresh, ready, notify ready, basic info), and enterStandby clears them too because
     * it calls resetMeasurements; the page stream flags are left untouched.
     */
    public volatile boolean basicDataEnabled;
    public volatile boolean refreshEnabled;
    public volatile boolean ready;
    public volatile boolean notifyReady;
    public volatile boolean autoRefreshEnabled;
    public volatile boolean basicInfoRead;
    public volatile boolean speedPageEnabled;
    public volatile boolean gattEnabled;
    public volatile boolean standby;
    public volatile boolean notifyEnabled;
    public volatile boolean batteryPageEnabled;
    public volatile boolean upTimePageEnabled;
    public volatile boolean voltagePageEnabled;
    public volatile boolean gesturePageEnabled;
    public volatile boolean engineeringPageEnabled;

    /**
     * Filled from the ReadComponentStateTask result during connecting and checked against the
     * model's range by refreshSpeedRange; they stay 0 if that read returned nothing.
     */
    public float minSpeedRange;
    public float maxSpeedRange;
    public float savedSpeed;
    /**
     * A cache that each call of checkCanLiftSpeed or isLiftSpeed rewrites from the model's balance
     * settings.
     */
    public boolean canLiftSpeed;
    /**
     * Non-null only after InitProgrammableLedTask found the LED available; the countdown poll in
     * checkCountdownTimer and onSuccess depends on it.
     */
    public LedCommandSender ledCommandSender;
    /**
     * Built by updateModelInternal and null until a model code resolves. The lock message reads
     * its driveType and the ConditionalSpeedTask result reads its speedAdjustmentFeature directly,
     * so those paths require a resolved model.
     */
    public LockInfo.CarConfig carModel;
    public boolean followMode;
    public int followDeviceRssi = 0;
    /**
     * Shared by two loops: updateSpeedRange adds one per mismatched range and stops rewriting at
     * 5, and each RefreshDataTask result subtracts one, repeating the refresh only while the count
     * stays above 0. Example: with no mismatch the count is 0, the first refresh result makes it
     * -1, and the page refresh and stop-refresh messages are scheduled. After two mismatches the
     * first result leaves 1, so one more refresh runs. stop resets the count to 0.
     */
    public int refreshRetryCount = 0;

    /**
     * Follow and UWB readings filled from report codes 112 and 114 in dispatchCommand; they have
     * no sentinels and start at zero, false or null.
     */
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

    /**
     * setFlexAction sends the ordinal, so reordering these constants changes the value written to
     * the car.
     */
    public enum FlexActionType {
        ACTION_STOP,
        ACTION_FLEX,
        ACTION_SHRINK
    }

    /**
     * The car's flex state from report code 28; it starts at STOP, and updateFlexStatus ignores
     * null.
     */
    public enum FlexStatus {
        STOP,
        SHRINK_MAX,
        FLEX_MAX,
        FLEX,
        SHRINK,
        AVALIABLE
    }

    /**
     * resetMeasurements sets the mode to IDLE; updateWorkMode ignores null, so the null that
     * resetValues passes leaves IDLE in place.
     */
    public enum WorkMode {
        IDLE, POWER_ASSISTED, REMOTE_CONTROL, RIDE, FLEX
    }

    /**
     * Decoded from the report's factory byte by parseUwbFactoryType.
     */
    public enum UwbFactoryType {
        NONE,
        YG,
        BKS
    }

    /**
     * With a null looper, each car starts its own HandlerThread through createLooper.
     * initResourceValues runs after super because it reads the context that the base keeps.
     */
    public SelfBalancingCar(Context context, BluetoothDevice bluetoothDevice,
                            int connectRole, boolean manageComm, Looper looper, UUID taskExecutorUuid) {
        super(context, bluetoothDevice, connectRole, manageComm, looper == null ? createLooper() : looper, taskExecutorUuid);
        initResourceValues();
    }

    /**
     * Marks the car as local before loading the resource values.
     */
    public SelfBalancingCar(Context context, String address, String name, Looper looper) {
        super(context, address, name, looper == null ? createLooper() : looper);
        localMode = true;
        initResourceValues();
    }

    /**
     * Compares the resolved display model name, so it is false until updateModelInternal has
     * stored one.
     */
    public static boolean isH8Series(SelfBalancingCar car) {
        return car != null && TextUtils.equals("H8", car.getModelName());
    }

    public static boolean isA6Series(SelfBalancingCar car) {
        return car != null && (TextUtils.equals(car.getModelName(), "A6") || TextUtils.equals(car.getModelName(), "A6P"));
    }

    /**
     * Checks only that car is non-null and reads the class-wide connected flag, so every non-null
     * car gives the same answer.
     */
    public static boolean isConnected(SelfBalancingCar car) {
        return car != null && connected;
    }

    /**
     * getLooper waits until the new thread has prepared its looper, so the returned Looper is
     * ready for a handler.
     */
    public static Looper createLooper() {
        HandlerThread ht = new HandlerThread("SelfBalancingCar");
        ht.start();
        return ht.getLooper();
    }

    /**
     * Each value is looked up by resource name in the app package. A name that is not defined
     * gives id 0, getInteger then throws Resources.NotFoundException, and construction fails.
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

    public boolean isSpecialCarModel() {
        // && binds tighter than ||, so this is true when the model name is in the R series, or
        // when a config exists and its shown name is in the R series.
        return LockInfo.isRSeries(getModelName()) || getCarModel() != null && LockInfo.isRSeries(getCarModel().modelShowName);
    }

    /**
     * Models whose calibration page closes itself once alignment ends.
     */
    public static boolean isClosedNeedUpdate(SelfBalancingCar car) {
        return isH8Series(car);
    }

    public boolean isUpdateEnabled() {
        return updateEnabled;
    }

    public void setUpdateEnabled(boolean updateEnabled) {
        this.updateEnabled = updateEnabled;
    }

    /**
     * Only models with a lock widget must be locked before calibration.
     */
    public boolean isLockRequiredForCalibration() {
        return carModel != null && carModel.showLockWidget;
    }

    /**
     * The saved speed read from the component state during connecting; it stays 0 until that read
     * returns data.
     */
    public float getLastSpeed() {
        return savedSpeed;
    }

    public void readRssi() {
        requestDeviceState();
    }

    /**
     * Switches of the remote-control screens: with one on, the H3S and H3T show the gesture image
     * and the wheelchair prompt takes its second test. No code turns them on.
     */
    public static boolean modelCheckEnabled;
    public static boolean isGestureEnabled;
    public static boolean isRemoteSwitchSupported;

    /**
     * The wheelchair models, whose remote-mode prompt names the wheelchair. The tree names no model
     * as one; the H8, which the screens set apart (horn, self-closing calibration), is taken.
     */
    public static boolean isWheelchairModel(SelfBalancingCar car) {
        return car != null && TextUtils.equals(LockInfo.MODEL_H8, car.getModelName());
    }

    public static boolean isWheelchair(SelfBalancingCar car) {
        return isWheelchairModel(car);
    }

    public static boolean isWheelchairVariant(SelfBalancingCar car) {
        return isWheelchairModel(car);
    }

    /**
     * The remote-control screens' keep-alive, sent every 500 ms: it reads the signal strength,
     * which comes back as event 10002; without it they time out after 3 s.
     */
    public void sendStopTask() {
        requestDeviceState();
    }

    /**
     * The gesture screen's touch mode: the car's link state (3 while connected) and the GATT link
     * on which it turns notifications off and on.
     */
    public int getConnectionType() {
        return getStateId();
    }

    public app.bluetooth2.GattWrapper getGatt() {
        return getConnector();
    }

    public void resetUpdateState() {
        // Clears a class-wide flag, so the change applies to every car, not only this one.
        inFirmwareUpdate = false;
    }

    /**
     * Lets go of what a firmware page held on the car: the update state and a main-board image
     * transfer that is still queued or running.
     */
    public void release() {
        resetUpdateState();
        cancelMainboardFirmwareUpdate();
    }

    /**
     * Changes the Bluetooth password; the connected handler writes it (message 1102).
     */
    public void changePassword(String password, String newPassword) {
        // If the write succeeds, onTaskResult keeps the new password only when
        // PasswordDeviceSettings reports reduced security. If it fails, onTaskError posts error
        // 20105.
        Logger.debug(getLogTag(), "changePassword()");
        handler.removeMessages(MSG_CHANGE_PASSWORD);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachment.password", password);
        data.put("attachment.password.new", newPassword);
        handler.sendMessage(handler.obtainMessage(MSG_CHANGE_PASSWORD, data));
    }

    /**
     * Keeps the display name and writes the Bluetooth name to the car (message 1103).
     */
    public void setBluetoothName(String displayName, String bluetoothName) {
        Logger.debug(getLogTag(), "setBluetoothName(" + displayName + ", " + bluetoothName + ")");
        // The display name is kept at once, before the write to the car; it is persisted only when
        // saveName runs.
        this.displayName = displayName;
        handler.removeMessages(MSG_CHANGE_NAME);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachment.name", bluetoothName);
        handler.sendMessage(handler.obtainMessage(MSG_CHANGE_NAME, data));
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Stores the display name as the car's name and reports it (event 10009), which makes the
     * service save the record.
     */
    public void saveName() {
        // Passes false, so the name event is posted rather than suppressed.
        updateNameInternal(displayName, false);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The name the Bluetooth module itself advertises (renaming in the app changes getName only).
     */
    public String getDeviceName() {
        return getDevice() != null ? getDevice().getName() : name;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    public boolean isLocalMode() {
        return localMode;
    }

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    @Override
    public CharacteristicParser getParser() {
        return characteristicParser;
    }

    @Override
    public String toString() {
        // Combines the identity hash with the address, so two objects for the same car log
        // differently.
        return "SelfBalancingCar(" + Integer.toHexString(hashCode()) + ", " + getAddress() + ")";
    }

    /**
     * While standby is set, these masked getters hide the kept values: -1 for numbers and false
     * for switches. The fields are left untouched so that exitStandby can re-post them.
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

    /**
     * Not masked: speed and the other measurements are reset to their sentinels by
     * resetMeasurements when standby begins.
     */
    public float getSpeed() {
        return speed;
    }

    public int getDistance() {
        return distance;
    }

    public float getPower() {
        return power;
    }

    /**
     * The integer resource read at construction, widened to float.
     */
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

    public LedCommandSender getLedCommandSender() {
        return ledCommandSender;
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

    /**
     * Writes the field only: no message, no task and no event.
     */
    public void setFlexValue(boolean isFlex) {
        this.flex = isFlex;
    }

    /**
     * These three read the model config and are false until a model resolves.
     */
    public boolean isRemoteControlSupported() {
        return carModel != null && carModel.supportRemoteControl;
    }

    public boolean isWorkModeShown() {
        return carModel != null && carModel.showWorkMode;
    }

    public boolean isStateShown() {
        return carModel != null && carModel.showState;
    }

    /**
     * When the requested value already matches, it re-posts the event that
     * updateFlexFunctionAvailable uses instead of writing, so the screen still gets an answer.
     */
    public void setFlexFunction(boolean enabled) {
        if (flexFunctionAvailable == enabled) {
            listener.onEvent(this, 10242, enabled);
        } else {
            handler.removeMessages(MSG_FLEX_FUNCTION);
            AttachmentBundle data = new AttachmentBundle();
            data.put("attachment.boolean", enabled);
            handler.sendMessage(handler.obtainMessage(MSG_FLEX_FUNCTION, data));
        }
    }

    /**
     * Sends the enum's ordinal; for example, ACTION_SHRINK goes out as 2.
     */
    public void setFlexAction(FlexActionType flexAction) {
        handler.removeMessages(MSG_FLEX_ACTION);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachment.int", flexAction.ordinal());
        handler.sendMessage(handler.obtainMessage(MSG_FLEX_ACTION, data));
    }

    /**
     * Same echo rule: an unchanged request posts 10240 and writes nothing; otherwise a
     * SetFlexModeTask is queued.
     */
    public void setFlexEnabled(boolean isFlex) {
        if (flex == isFlex) {
            listener.onEvent(this, 10240, isFlex);
        } else {
            handler.removeMessages(MSG_FLEX);
            AttachmentBundle data = new AttachmentBundle();
            data.put("attachment.boolean", isFlex);
            handler.sendMessage(handler.obtainMessage(MSG_FLEX, data));
        }
    }

    /**
     * Handled by queueing a SetFollowControlStateTask with this flag.
     */
    public void setPageRefresh(boolean refresh) {
        handler.removeMessages(MSG_PAGE_REFRESH);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachment.boolean", refresh);
        handler.sendMessage(handler.obtainMessage(MSG_PAGE_REFRESH, data));
    }

    /**
     * An interval of 0 or below turns battery data off, and any positive interval turns it on; the
     * value itself goes no further than that test.
     */
    public void setBatteryRefresh(short interval) {
        handler.removeMessages(MSG_BATTERY_REFRESH);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachment.boolean", interval);
        handler.sendMessage(handler.obtainMessage(MSG_BATTERY_REFRESH, data));
    }

    /**
     * Queues a SetInfraRedStateTask; its result posts 10253 when infraRedStatus changes.
     */
    public void setNotify(boolean enabled) {
        handler.removeMessages(MSG_NOTIFY);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachment.boolean", enabled);
        handler.sendMessage(handler.obtainMessage(MSG_NOTIFY, data));
    }

    /**
     * Queues a ReadPowerOnStateTask; its result updates powerOnStatus and posts 10239 on a change
     * once the connecting chain has finished.
     */
    public void requestPowerOnState() {
        handler.removeMessages(MSG_READ_POWER_ON_STATE);
        handler.sendMessage(handler.obtainMessage(MSG_READ_POWER_ON_STATE));
    }

    public void requestDeviceState() {
        handler.removeMessages(MSG_READ_DEVICE_STATE);
        handler.sendMessage(handler.obtainMessage(MSG_READ_DEVICE_STATE));
    }

    /**
     * Queues a ReadModelAndVersionTask; its result stores the version first and then resolves the
     * model with it.
     */
    public void requestDeviceInfo() {
        handler.removeMessages(MSG_READ_DEVICE_INFO);
        handler.sendMessage(handler.obtainMessage(MSG_READ_DEVICE_INFO));
    }

    /**
     * Both handlers read this field for each message, so the new parser is used from the next
     * notification on.
     */
    public void resetCharacteristicParser() {
        characteristicParser = new CarCharacteristicParser();
    }

    /**
     * Drops the requests still queued for the car (the setter messages, see MSG_LOCK), so that a
     * car the device manager is about to select starts with none.
     */
    public void resetTaskQueue() {
        for (int what = MSG_LOCK; what <= MSG_HIGH_BEAM_BACK; what++) {
            handler.removeMessages(what);
        }
        handler.removeMessages(MSG_CHANGE_PASSWORD);
        handler.removeMessages(MSG_CHANGE_NAME);
    }

    /**
     * Whether the device manager keeps the car open to connecting: set when it selects the car,
     * cleared when the user cancels its connect or confirms its disconnect (setConnectable).
     */
    public boolean isConnectable() {
        return connectable;
    }

    /** The car as the search screen lists it: address, name, connected (state 3), RSSI. */
    public DeviceCircle.DeviceInformation getDeviceInfo() {
        // Connected here means state id 3, the same state the gesture screen reads through
        // getConnectionType.
        return new DeviceCircle.DeviceInformation(getAddress(), getName(), getStateId() == 3, getRssi());
    }

    /** The car as the car service stores it: name and address. */
    public CarRecord getCarInfo() {
        return new CarRecord(getName(), getAddress());
    }

    /**
     * The handler builds SetFirmwareUpdateModeTask from the parser alone and does not read this
     * bundle.
     */
    public void enterFirmwareUpdateMode() {
        Logger.debug(getLogTag(), "enterFirmwareUpdateMode");
        handler.removeMessages(MSG_ENTER_FIRMWARE_UPDATE);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachments.key.boolean", Boolean.TRUE);
        handler.sendMessage(handler.obtainMessage(MSG_ENTER_FIRMWARE_UPDATE, data));
    }

    /**
     * As with the firmware update, the bundle is not read; the task comes from
     * RestoreFactorySettingsTask.create with the parser.
     */
    public void restoreFactorySettings() {
        Logger.debug(getLogTag(), "restoreFactorySettings");
        handler.removeMessages(MSG_RESTORE_FACTORY_SETTINGS);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachments.key.boolean", Boolean.TRUE);
        handler.sendMessage(handler.obtainMessage(MSG_RESTORE_FACTORY_SETTINGS, data));
    }

    /**
     * The page helpers all go through switchPage; currentPage changes only when the resulting
     * SwitchPageTask succeeds.
     */
    public void showHomePage() {
        Logger.debug(getLogTag(), "showHomePage()");
        switchPage(PageType.HOME);
    }

    public void showBasicInformationPage() {
        Logger.debug(getLogTag(), "SelfBalancingCar showBasicInformationPage()");
        switchPage(PageType.BASIC);
    }

    public void showSpeedInformationPage() {
        Logger.debug(getLogTag(), "showSpeedInformationPage()");
        switchPage(PageType.SPEED);
    }

    public void showBatteryInformationPage() {
        Logger.debug(getLogTag(), "showBatteryInformationPage()");
        switchPage(PageType.BATTERY);
    }

    public void showVoltageInformationPage() {
        Logger.debug(getLogTag(), "showVoltageInformationPage()");
        switchPage(PageType.VOLTAGE);
    }

    public void showUpTimeInformationPage() {
        Logger.debug(getLogTag(), "showUpTimeInformationPage()");
        switchPage(PageType.UP_TIME);
    }

    public void showGestureInformationPage() {
        Logger.debug(getLogTag(), "showGestureInformationPage()");
        switchPage(PageType.GESTURE);
    }

    public void showEngineeringDebugInformationPage() {
        Logger.debug(getLogTag(), "showUpTimeInformationPage()");
        switchPage(PageType.ENGINEERING_DEBUG);
    }

    /**
     * The setters below share this shape. A request equal to the stored field posts, with the
     * requested value, the event that the matching update method posts, and writes nothing. The
     * comparison uses the raw field, not the standby-masked getter, so during standby a request
     * equal to the kept value is answered without a write.
     */
    public void setHeadLight(boolean enabled) {
        Logger.debug(getLogTag(), "setHeadLight(" + enabled + ")");
        if (headLight == enabled) {
            listener.onEvent(this, 10204, enabled);
            return;
        }

        handler.removeMessages(MSG_HEAD_LIGHT);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachment.boolean", enabled);
        handler.sendMessage(handler.obtainMessage(MSG_HEAD_LIGHT, data));
    }

    public void setHandlebarLight(boolean enabled) {
        Logger.debug(getLogTag(), "setHandlebarLight(" + enabled + ")");
        if (handlebarLight == enabled) {
            listener.onEvent(this, 10205, enabled);
            return;
        }

        handler.removeMessages(MSG_HANDLEBAR_LIGHT);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachment.boolean", enabled);
        handler.sendMessage(handler.obtainMessage(MSG_HANDLEBAR_LIGHT, data));
    }

    /**
     * Each call replaces any direction pair still waiting, so a burst of stick moves sends only
     * the newest pair.
     */
    public void sendRemoteControlCommand(byte forward, byte leftward) {
        Logger.debug(TAG, "sendRemoteControlCommand(forward:" + forward + ",leftward:" + leftward + ")");
        handler.removeMessages(MSG_REMOTE_CONTROL_COMMAND);
        handler.sendMessage(handler.obtainMessage(MSG_REMOTE_CONTROL_COMMAND, new FramedCommand.CodePair(forward, leftward)));
    }

    /**
     * The echo carries the stored state. The handler chooses SetLockState1Task or
     * SetLockState2Task by the model's driveType; any other drive type queues nothing and posts no
     * event.
     */
    public void setLocked(boolean locked) {
        Logger.debug(getLogTag(), "setLocked(" + locked + ")");
        if (this.locked == locked) {
            listener.onEvent(this, 10203, this.locked);
            return;
        }

        handler.removeMessages(MSG_LOCK);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachment.boolean", locked);
        handler.sendMessage(handler.obtainMessage(MSG_LOCK, data));
    }

    /**
     * Echoes with event 10264, the one updateHBackInternal posts; the write goes through a
     * SetHighBackStateTask.
     */
    public void setHBack(boolean enabled) {
        Logger.debug(getLogTag(), "setHighBeam(" + enabled + ")");
        if (highBeamBack == enabled) {
            listener.onEvent(this, 10264, enabled);
            return;
        }
        handler.removeMessages(MSG_HIGH_BEAM_BACK);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachment.boolean", enabled);
        handler.sendMessage(handler.obtainMessage(MSG_HIGH_BEAM_BACK, data));
    }

    public void setHighBeam(boolean enabled) {
        Logger.debug(getLogTag(), "setHighBeam(" + enabled + ")");
        if (this.highBeam == enabled) {
            listener.onEvent(this, 10226, enabled);
            return;
        }

        handler.removeMessages(MSG_HIGH_BEAM);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachment.boolean", enabled);
        handler.sendMessage(handler.obtainMessage(MSG_HIGH_BEAM, data));
    }

    /**
     * No echo check: every call is sent, and a successful task posts 10225 with the value written.
     */
    public void setHorizontalAlignment(boolean start) {
        Logger.debug(getLogTag(), "setHorizontalAlignment(" + start + ")");
        handler.removeMessages(MSG_HORIZONTAL_ALIGNMENT);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachment.boolean", start);
        handler.sendMessage(handler.obtainMessage(MSG_HORIZONTAL_ALIGNMENT, data));
    }

    /**
     * The write is a SetPowerStateTask sent under MSG_POWER_MODE; its result updates
     * powerOnStatus.
     */
    public void setPowerOnState(boolean powerOn) {
        if (powerOnStatus == powerOn) {
            listener.onEvent(this, 10228, powerOn);
            return;
        }

        handler.removeMessages(MSG_POWER_MODE);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachment.boolean", powerOn);
        handler.sendMessage(handler.obtainMessage(MSG_POWER_MODE, data));
    }

    /**
     * Echoes with event 10259; the write is a SetSpeedLimitStateTask, whose result updates
     * liftSpeedLimit.
     */
    public void setLiftSpeedLimit(boolean open) {
        Logger.debug(getLogTag(), "setHeadLight(" + open + ")");
        if (liftSpeedLimit == open) {
            listener.onEvent(this, 10259, open);
            return;
        }

        handler.removeMessages(MSG_LIFT_SPEED_LIMIT);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachment.boolean", open);
        handler.sendMessage(handler.obtainMessage(MSG_LIFT_SPEED_LIMIT, data));
    }

    /**
     * Accepts values within the model's normal range, with one more allowed at the top when
     * isLiftSpeed is true, and posts error 20200 otherwise. On offset models other than H8 the
     * value sent is raised by 5. Example: with a range of 6..12 and lifting allowed, 13 is
     * accepted and an offset model sends 18, while 5 is refused. Without a model both bounds are
     * 0, so only 0 passes.
     */
    public void setUserMaxSpeedOfNormalMode(float maxSpeed) {
        Logger.debug(getLogTag(), "setUserMaxSpeedOfNormalMode(" + maxSpeed + ")");
        float maxMaxValue = getMaxSpeedOfNormalMode();
        float minMinValue = getMinSpeedOfNormalMode();
        if (isLiftSpeed()) {
            maxMaxValue += 1;
        }
        Logger.debug(getLogTag(), "setUserMaxSpeedOfNormalMode maxVal:" + maxMaxValue + ";minVal:" + minMinValue);

        if (maxSpeed < minMinValue || maxSpeed > maxMaxValue) {
            listener.onEvent(this, 10001, 20200);
        } else {
            handler.removeMessages(MSG_USER_MAX_SPEED_NORMAL);
            float speed;
            // offset models except H8 expect the value raised by 5
            if (TextUtils.equals("H8", getModelName()) || !isSpeedOffsetModel()) {
                speed = maxSpeed;
            } else {
                speed = maxSpeed + 5.0F;
            }
            AttachmentBundle data = new AttachmentBundle();
            data.put("attachment.float", speed);
            handler.sendMessage(handler.obtainMessage(MSG_USER_MAX_SPEED_NORMAL, data));
        }
    }

    /**
     * Uses the same bounds without the lift allowance, and sends the value without the offset.
     */
    public void forceSetUserMaxSpeedOfNormalMode(float maxSpeed) {
        Logger.debug(getLogTag(), "forceSetUserMaxSpeedOfNormalMode(" + maxSpeed + ")");
        float maxVal = getMaxSpeedOfNormalMode();
        float minVal = getMinSpeedOfNormalMode();
        Logger.debug(getLogTag(), "setUserMaxSpeedOfNormalMode maxVal:" + maxVal + ";minVal:" + minVal);
        if (maxSpeed < minVal || maxSpeed > maxVal) {
            listener.onEvent(this, 10001, 20200);
        } else {
            handler.removeMessages(MSG_USER_MAX_SPEED_NORMAL);
            AttachmentBundle data = new AttachmentBundle();
            data.put("attachment.float", maxSpeed);
            handler.sendMessage(handler.obtainMessage(MSG_USER_MAX_SPEED_NORMAL, data));
        }
    }

    /**
     * Both bounds come from the model's balance settings and are 0 without a model.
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
     * The power-mode bound gains 1 when isPowerSpeedAllowed is true; the logged maximum is the
     * value before that step. A rejected value posts error 20217. An accepted value is sent
     * unshifted through a SetUserPowerGearTask, whose result updates powerGear.
     */
    public void setUserMaxSpeedOfPowerMode(float speed) {
        Logger.debug(getLogTag(), "setUserMaxSpeedOfPowerMode(" + speed + ")");
        float maxMaxValue = getMaxSpeedOfPowerMode();
        float minMinValue = getMinSpeedOfPowerMode();
        Logger.debug(getLogTag(), "maxVal:" + maxMaxValue + ";minVal:" + minMinValue + ")");
        if (this.isPowerSpeedAllowed()) {
            maxMaxValue += 1;
        }

        if (speed < minMinValue || speed > maxMaxValue) {
            listener.onEvent(this, 10001, 20217);
        } else {
            handler.removeMessages(MSG_USER_MAX_SPEED_POWER);
            AttachmentBundle data = new AttachmentBundle();
            data.put("attachment.float", speed);
            Logger.debug(TAG, "setUserMaxSpeedOfPowerMode task (" + speed + ")");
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

    /**
     * Handled by a SetLockStateTask; its result calls updatePowerMode, which posts 10232 even when
     * the mode is unchanged.
     */
    public void switchElectricMode(boolean isPowerOpened) {
        Logger.debug(TAG, "switchElectricMode(" + isPowerOpened + ")");
        handler.removeMessages(MSG_ELECTRIC_MODE);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachment.boolean", isPowerOpened);
        handler.sendMessage(handler.obtainMessage(MSG_ELECTRIC_MODE, data));
    }

    /**
     * The RemoteControlSwitcherTask result posts 10233 even during connecting, because it passes
     * false as the silent flag.
     */
    public void switchRemoteControlMode(boolean isRemoteControlOpened) {
        Logger.debug(TAG, "switchRemoteControlMode(" + isRemoteControlOpened + ")");
        handler.removeMessages(MSG_REMOTE_CONTROL_MODE);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachment.boolean", isRemoteControlOpened);
        handler.sendMessage(handler.obtainMessage(MSG_REMOTE_CONTROL_MODE, data));
    }

    /**
     * The SetMaxRemoteControlSpeedTask result stores the speed that task reports and posts 10234.
     */
    public void setMaxRemoteControlSpeed(float speed) {
        Logger.debug(TAG, "setMaxRemoteControlSpeed(" + speed + ")");
        handler.removeMessages(MSG_MAX_REMOTE_CONTROL_SPEED);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachment.float", speed);
        handler.sendMessage(handler.obtainMessage(MSG_MAX_REMOTE_CONTROL_SPEED, data));
    }

    /**
     * The pair is sent for a WritePairedFloatTask, whose result feeds updateSpeedRange; that check
     * writes the model's range again while the two still differ.
     */
    public void setSpeedRange(float minSpeed, float maxSpeed) {
        Logger.debug(TAG, "setSpeedRange(minSpeedRange:" + minSpeed + ",maxSpeedRange:" + maxSpeed + ")");
        handler.removeMessages(MSG_SPEED_RANGE);
        handler.sendMessage(handler.obtainMessage(
                MSG_SPEED_RANGE, new CoordinateCommand.Coordinate(minSpeed, maxSpeed)));
    }

    public LockInfo.CarConfig getCarModel() {
        return carModel;
    }

    /**
     * The motor settings used by the power-mode bounds; null without a model.
     */
    public LockInfo.MotorConfig getPowerSettings() {
        if (carModel != null) {
            return carModel.motorConfig;
        }
        return null;
    }

    /**
     * The balance settings used by the normal-mode bounds; null without a model, in which case
     * callers fall back to 0 bounds or false.
     */
    public LockInfo.BalanceConfig getCarModelSettings() {
        if (carModel != null) {
            return carModel.balanceConfig;
        }
        return null;
    }

    /**
     * A version name containing the fixed marker overrides the resolved name; otherwise this
     * returns modelName, which is null before a model resolves.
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
     * Returns the letters before the first digit, upper-cased, or "" when the name starts with a
     * digit or has no digit. Example: "z8" gives "Z", "H3T" gives "H", and "1A" and "ABC" both
     * give "".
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
     * Reads getCarModel() directly, so it requires a resolved model; without balance settings it
     * stores and returns false.
     */
    public boolean checkCanLiftSpeed() {
        LockInfo.BalanceConfig settings = getCarModel().balanceConfig;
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
            LockInfo.BalanceConfig settings = getCarModel().balanceConfig;
            canLiftSpeed = settings == null ? false : settings.canLiftSpeed();
            String versionName = getVersionName().replaceAll("\\.", "");
            String modelName = getModelName();
            Logger.debug(getLogTag(), "isLiftSpeed modelName = "
                    + modelName + ",versionName = " + versionName
                    + ",canLiftSpeed = " + canLiftSpeed);
            if (canLiftSpeed) {
                if (TextUtils.equals(modelName, "Z8")) {
                    return true;
                }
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
                // Reached by every case not matched above: only 1002 and 1003 pass from here, plus
                // Z5 at 1004.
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
            Logger.debug(getLogTag(), "isLiftSpeed err : " + e);
        }
        return false;
    }

    public boolean isPowerSpeedAllowed() {
        return getPowerSettings() != null && getPowerSettings().allowsExtraSpeed();
    }

    public boolean isSpeedOffsetModel() {
        return getCarModelSettings() != null && getCarModelSettings().hasSpeedOffset();
    }

    public UwbFactoryType parseUwbFactoryType(byte factory) {
        UwbFactoryType uwbFactoryType = UwbFactoryType.NONE;
        // Example: 1 gives YG, 2 gives BKS, and 0 or any other byte gives NONE.
        if (factory == 1) {
            uwbFactoryType = UwbFactoryType.YG;
        } else if (factory == 2) {
            uwbFactoryType = UwbFactoryType.BKS;
        }
        return uwbFactoryType;
    }

    /**
     * The page travels in the bundle; only the SwitchPageTask result records it in currentPage.
     */
    public final void switchPage(PageType page) {
        handler.removeMessages(MSG_PAGE);
        AttachmentBundle data = new AttachmentBundle();
        data.put("attachment.page.new", page);
        handler.sendMessage(handler.obtainMessage(MSG_PAGE, data));
    }

    /**
     * Routes a decoded report by its code byte. Each listed code casts the command to one
     * subclass, so a command of another class under a listed code throws ClassCastException. Codes
     * not listed are ignored. isForce is passed through, so reports applied while connecting are
     * stored without events.
     */
    public final void dispatchCommand(Command command, boolean isForce) {
        byte cmdType = command.getCode();
        switch (cmdType) {
            case 16:
                // The product name is resolved with whichever version is stored when this frame
                // arrives.
                updateModelInternal(((ProductNameCommand) command).getProductName(), isForce);
                break;
            case 19:
                updateVersionInternal(((VersionCommand) command).getVersion(), isForce);
                break;
            case 20:
                updateErrorCodeInternal(((BatteryLevelCommand) command).getLevel(), isForce);
                break;
            case 21:
                updateWarningCodeInternal(((SpeedLevelCommand) command).getSpeedLevel(), isForce);
                break;
            case 22:
                updateWorkMode(((WorkModeCommand) command).getWorkMode(), isForce);
                break;
            case 25:
                // The lock state is stored as the negation of isNotCharging().
                updateLockStateInternal(!((ChargingStatusCommand) command).isNotCharging(), isForce);
                break;
            case 26:
                updatePowerOnStateInternal(((SwitchCommand) command).isOn(), isForce);
                break;
            case 27:
                // One status frame sets four lights: the handlebar light is on when bit 4 is
                // clear, and each of the others when its own bit is set.
                StatusBitsCommand lightStatusCommand = (StatusBitsCommand) command;
                updateHeadLightInternal(lightStatusCommand.isBit6Set(), isForce);
                updateHandlebarLightInternal(lightStatusCommand.isBit4Clear(), isForce);
                updateHighBeamInternal(lightStatusCommand.isBit7Set(), isForce);
                updateHBackInternal(lightStatusCommand.isBit5Set(), isForce);
                break;
            case 28:
                FlexStatusCommand flexStatusCommand = (FlexStatusCommand) command;
                updateFlexStatus(flexStatusCommand.getFlexState(), isForce);
                updateFlexFunctionAvailable(flexStatusCommand.isFlexEnabled(), isForce);
                break;
            case 29:
                updateBrakeInternal(((PowerStateCommand) command).isPowerOn(), isForce);
                break;
            case 30:
                FollowControlCommand followStatusCommand = (FollowControlCommand) command;
                updateFollowModeInternal(followStatusCommand.isFollowing(), isForce);
                updateFollowDeviceRssi(followStatusCommand.getRssi(), isForce);
                break;
            case 32:
                updateBatteryPercentInternal(((BatteryPercentCommand) command).getPercent(), isForce);
                break;
            case 48:
                updateRemainingDistanceInternal(((CurrentSpeedCommand) command).getSpeed(), isForce);
                break;
            case 49:
                updateSpeedInternal(((TemperatureCommand) command).getReading(), isForce);
                break;
            case 52:
                OrientationCommand speedAndLimitCommand = (OrientationCommand) command;
                updateUserMaxSpeedOfNormalModeInternal(speedAndLimitCommand.getAngle(), isForce);
                // Only the 4-byte form carries the limit flags. The limit counts as lifted when
                // they exceed the model maximum; for example, 13 against a maximum of 12 gives
                // true.
                if (command.getLength() == 4) {
                    updateLiftSpeedLimit(speedAndLimitCommand.getFlags() > getMaxSpeedOfNormalMode(), isForce);
                }
                break;
            case 53:
                updatePowerGear(((CurrentCommand) command).getCurrent(), isForce);
                break;
            case 54:
                updateTotalDistanceInternal(((ProfileCommand) command).getValue(), isForce);
                break;
            case 57:
                SettingsCommand distCommand = (SettingsCommand) command;
                updateDistanceInternal(distCommand.getFirstValue(), isForce);
                // Version 2 frames also carry the total distance, which is stored through the same
                // method as code 54.
                if (distCommand.getVersion() == SettingsCommand.Version.V2) {
                    updateTotalDistanceInternal(distCommand.getSecondValue(), isForce);
                }
                break;
            case 68:
                // Code 68 carries the up time, read from a DistanceCommand.
                updateUpTimeInternal(((app.command.DistanceCommand) command).getValue(), isForce);
                break;
            case 80:
                updateDrivingVoltageInternal(((TripStatsCommand) command).getVoltage(), isForce);
                break;
            case 85:
                updateCurrentOfSystemInternal(((MotorCommand) command).getReading(), isForce);
                break;
            case 86:
                updateCurrentOfLeftWheelInternal(((SpeedTrendCommand) command).getReading(), isForce);
                break;
            case 87:
                updateCurrentOfRightWheelInternal(((TripDistanceCommand) command).getReading(), isForce);
                break;
            case 91:
                updatePowerInternal(((PowerCommand) command).getReading(), isForce);
                break;
            case 96:
                updatePitchAngleInternal(((AccelerationCommand) command).getReading(), isForce);
                break;
            case 97:
                updateRollAngleInternal(((VoltageCommand) command).getVoltage(), isForce);
                break;
            case 99:
                updateSpeedOfPitchAngleInternal(((RangeCommand) command).getRawValue(), isForce);
                break;
            case 100:
                updateSpeedOfRollAngleInternal(((OdometerCommand) command).getRawValue(), isForce);
                break;
            case 112:
                // One frame gives both the hand-ring battery and the scaled wave distance.
                StatusSummaryCommand waveStatusCommand = (StatusSummaryCommand) command;
                updateHandRingBatteryInternal(waveStatusCommand.getPrimaryValue(), isForce);
                updateWaveDistanceInternal(waveStatusCommand.getScaledValue(), isForce);
                break;
            case 114:
                // One frame updates ten follow and UWB fields, and each posts its own event when
                // it changes.
                RideRecordCommand moveDirectionCommand = (RideRecordCommand) command;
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

    /**
     * Stores and posts on every call, changed or not, unlike the change-checked updates below.
     */
    public final void updatePowerMode(boolean isPowerOpened, boolean isForce) {
        Logger.debug(getLogTag(), "updatePowerMode(opened:" + isPowerOpened + ", silent:" + isForce + ")");
        this.powerMode = isPowerOpened;
        if (!isForce) {
            listener.onEvent(this, 10232, isPowerOpened);
        }
    }

    public final void updateRemoteControlMode(boolean isRemoteControlOpened, boolean isForce) {
        Logger.debug(getLogTag(), "updateRemoteControlMode(opened:" + isRemoteControlOpened + ", silent:" + isForce + ")");
        this.remoteControlMode = isRemoteControlOpened;
        if (!isForce) {
            listener.onEvent(this, 10233, isRemoteControlOpened);
        }
    }

    /**
     * Stores nothing; it only forwards the alignment state as event 10225.
     */
    public final void updateHorizontalAlignmentInternal(boolean start, boolean isForce) {
        Logger.debug(getLogTag(), "updateHorizontalAlignmentInternal(" + start + ", " + isForce + ")");
        if (!isForce) {
            listener.onEvent(this, 10225, start);
        }
    }

    public final void updateMaxRemoteControlSpeed(float speed, boolean isForce) {
        Logger.debug(getLogTag(), "updateMaxRemoteControlSpeed(speed:" + speed + ", silent:" + isForce + ")");
        this.maxRemoteControlSpeed = speed;
        if (!isForce) {
            listener.onEvent(this, 10234, speed);
        }
    }

    /**
     * Runs when a speed range is read back or written, and does nothing while refresh is paused or
     * before a model resolves. The goal is the model's normal range, using the tablet maxima for
     * R5+ and R8+, shifted up by 5 on offset models. Otherwise, while refreshRetryCount stays
     * below 5, the goal is written again, and a report of exactly 5..20 also rewrites the user
     * maximum. Example: a model range of 6..12 with the offset gives a goal of 11..17, so a report
     * of 5..20 sends (11, 17) and setUserMaxSpeedOfNormalMode(12), which the setter raises to 17.
     */
    public final void updateSpeedRange(float minSpeed, float maxSpeed, boolean isForce) {
        Logger.debug(getLogTag(), "updateSpeedRange(minSpeedRange\uff1a"
                + minSpeed + ",maxSpeedRange\uff1a " + maxSpeed + ",silent:" + isForce + ")");
        if (isRefreshPaused) {
            return;
        }

        float goalMaxSpeed, goalMinSpeed;
        if (getCarModelSettings() != null) {
            goalMaxSpeed = getMaxSpeedOfNormalMode();
            goalMinSpeed = getMinSpeedOfNormalMode();

            // On tablets the R5+ and R8+ aim for a fixed maximum of 13 and 14 instead of the
            // model's.
            if (AppEnvironment.isTablet(ApplicationMain.getContext())
                    && TextUtils.equals(getModelName(), "R5+")) {
                goalMaxSpeed = 13f;
            }

            if (AppEnvironment.isTablet(ApplicationMain.getContext())
                    && TextUtils.equals(getModelName(), "R8+")) {
                goalMaxSpeed = 14f;
            }

            // Offset models hold the range 5 higher, so both ends of the goal move up by 5.
            if (isSpeedOffsetModel()) {
                goalMaxSpeed += 5.0F;
                goalMinSpeed += 5.0F;
            }

            // A report counts as set only when both ends lie within 0.01 of the goal.
            if (Math.abs(minSpeed - goalMinSpeed) > 0.01
                    || Math.abs(maxSpeed - goalMaxSpeed) > 0.01) {
                Logger.debug(getLogTag(), "updateSpeedRange needs to reset");
                refreshRetryCount += 1;
                // The count is shared with the refresh loop, so the number of rewrites left also
                // depends on how many refresh results have lowered it.
                if (refreshRetryCount < 5) {
                    setSpeedRange(goalMinSpeed, goalMaxSpeed);
                    if (minSpeed == 5.0f && maxSpeed == 20.0f) {
                        // The goal maximum carries the +5 offset. The normal setter takes it
                        // unraised and adds the offset back for the models that expect it (not H8).
                        setUserMaxSpeedOfNormalMode(isSpeedOffsetModel() ? goalMaxSpeed - 5.0F : goalMaxSpeed);
                    }
                }
            } else {
                Logger.debug(getLogTag(), "updateSpeedRange is set done");
            }
        }
    }

    /**
     * The change-checked updates below share this shape: the field is stored only when the new
     * value differs, and the event is posted only when it differs and isForce is false. With
     * isForce set the value is still stored, so a later getter or re-post shows it. Float fields
     * compare exactly, so any tiny change counts.
     */
    public final void updateUpTimeInternal(long upTime, boolean isForce) {
        Logger.debug(getLogTag(), "updateUpTimeInternal(" + upTime + ", " + isForce + ")");

        if (this.upTime != upTime) {
            this.upTime = upTime;
            if (!isForce) {
                listener.onEvent(this, 10213, upTime);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateTotalDistanceInternal(long totalDistance, boolean isForce) {
        Logger.debug(getLogTag(), "updateTotalDistanceInternal(" + totalDistance + ", " + isForce + ")");

        if (this.totalDistance != totalDistance) {
            this.totalDistance = totalDistance;
            if (!isForce) {
                listener.onEvent(this, 10211, totalDistance);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    /**
     * Warning and error codes are stored and posted every time, even when unchanged, so a repeated
     * code reaches the listener each time it is reported.
     */
    public final void updateWarningCodeInternal(int warningCode, boolean isForce) {
        Logger.debug(getLogTag(), "updateWarningCodeInternal(" + warningCode + ", " + isForce + ")");

        this.warningCode = warningCode;
        if (!isForce) {
            listener.onEvent(this, 10201, warningCode);
        }
    }

    public final void updateErrorCodeInternal(int errorCode, boolean isForce) {
        Logger.debug(getLogTag(), "updateErrorCodeInternal(" + errorCode + ", " + isForce + ")");

        this.errorCode = errorCode;

        if (!isForce) {
            listener.onEvent(this, 10200, errorCode);
        }
    }

    public final void updateDrivingVoltageInternal(float voltage, boolean isForce) {
        Logger.debug(getLogTag(), "updateDrivingVoltageInternal(" + voltage + ", " + isForce + ")");

        if (this.drivingVoltage != voltage) {
            this.drivingVoltage = voltage;
            if (!isForce) {
                listener.onEvent(this, 10214, voltage);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    /**
     * Boolean parameters here are unboxed for the comparison, so a null value would throw
     * NullPointerException.
     */
    public final void updatePowerOnStateInternal(Boolean powerOn, boolean isForce) {
        Logger.debug(getLogTag(), "updatePowerOnStateInternal(" + powerOn + ", " + isForce + ")");

        if (this.powerOnStatus != powerOn) {
            this.powerOnStatus = powerOn;
            if (!isForce) {
                listener.onEvent(this, 10239, powerOn);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateCurrentOfSystemInternal(float currentOfSystem, boolean isForce) {
        Logger.debug(getLogTag(), "updateCurrentOfSystemInternal(" + currentOfSystem + ", " + isForce + ")");

        if (this.currentOfSystem != currentOfSystem) {
            this.currentOfSystem = currentOfSystem;
            if (!isForce) {
                listener.onEvent(this, 10215, currentOfSystem);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateCurrentOfLeftWheelInternal(float currentOfLeftWheel, boolean isForce) {
        Logger.debug(getLogTag(), "updateCurrentOfLeftWheelInternal(" + currentOfLeftWheel + ", " + isForce + ")");

        if (this.currentOfLeftWheel != currentOfLeftWheel) {
            this.currentOfLeftWheel = currentOfLeftWheel;
            if (!isForce) {
                listener.onEvent(this, 10216, currentOfLeftWheel);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateCurrentOfRightWheelInternal(float currentOfRightWheel, boolean isForce) {
        Logger.debug(getLogTag(), "updateCurrentOfRightWheelInternal(" + currentOfRightWheel + ", " + isForce + ")");

        if (this.currentOfRightWheel != currentOfRightWheel) {
            this.currentOfRightWheel = currentOfRightWheel;
            if (!isForce) {
                listener.onEvent(this, 10217, currentOfRightWheel);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updatePitchAngleInternal(float pitch, boolean isForce) {
        Logger.debug(getLogTag(), "updatePitchAngleInternal(" + pitch + ", " + isForce + ")");

        if (this.pitchAngle != pitch) {
            this.pitchAngle = pitch;
            if (!isForce) {
                listener.onEvent(this, 10219, pitch);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateRollAngleInternal(float roll, boolean isForce) {
        Logger.debug(getLogTag(), "updateRollAngleInternal(" + roll + ", " + isForce + ")");

        if (this.rollAngle != roll) {
            this.rollAngle = roll;
            if (!isForce) {
                listener.onEvent(this, 10220, roll);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateSpeedOfPitchAngleInternal(int speedOfPitchAngle, boolean isForce) {
        Logger.debug(getLogTag(), "updateSpeedOfPitchAngleInternal(" + speedOfPitchAngle + ", " + isForce + ")");

        if (this.speedOfPitchAngle != speedOfPitchAngle) {
            this.speedOfPitchAngle = speedOfPitchAngle;
            if (!isForce) {
                listener.onEvent(this, 10221, speedOfPitchAngle);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateSpeedOfRollAngleInternal(int speedOfRollAngle, boolean isForce) {
        Logger.debug(getLogTag(), "updateSpeedOfRollAngleInternal(" + speedOfRollAngle + ", " + isForce + ")");

        if (this.speedOfRollAngle != speedOfRollAngle) {
            this.speedOfRollAngle = speedOfRollAngle;
            if (!isForce) {
                listener.onEvent(this, 10222, speedOfRollAngle);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    /**
     * null counts as no change, so the stored mode is kept and nothing is posted.
     */
    public final void updateWorkMode(WorkMode workMode, boolean isForce) {
        Logger.debug(getLogTag(), "updateWorkMode(" + workMode + ", " + isForce + ")");

        if (this.workMode != workMode && workMode != null) {
            this.workMode = workMode;
            if (!isForce) {
                listener.onEvent(this, 10202, workMode);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateFlexStatus(FlexStatus flexStatus, boolean isForce) {
        Logger.debug(getLogTag(), "FlexStatus(" + flexStatus + ", " + isForce + ")");

        if (this.flexStatus != flexStatus && flexStatus != null) {
            this.flexStatus = flexStatus;
            if (!isForce) {
                listener.onEvent(this, 10241, flexStatus);
            }
        }
        else {
            Logger.debug(getLogTag(), "FlexStatus no change, do nothing");
        }
    }

    /**
     * Compares against the stored flex but does not store the new value; the caller must write
     * flex afterwards, as onTaskResult does for SetFlexModeTask, or later calls would compare
     * against the old value.
     */
    public final void updateFlexInternal(Boolean flex, boolean isForce) {
        Logger.debug(getLogTag(), "updateFlexInternal(" + flex + ", " + isForce + ")");

        if (this.flex != flex) {
            if (!isForce) {
                listener.onEvent(this, 10240, flex);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateFlexFunctionAvailable(boolean available, boolean isForce) {
        Logger.debug(getLogTag(), "updateFlexFunctionAvailable(" + available + ", " + isForce + ")");

        if (this.flexFunctionAvailable != available) {
            this.flexFunctionAvailable = available;
            if (!isForce) {
                listener.onEvent(this, 10242, available);
            }
        }
        else {
            Logger.debug(getLogTag(), "updateFlexFunctionAvailable no change, do nothing");
        }
    }

    public final void updateFollowModeInternal(boolean follow, boolean isForce) {
        Logger.debug(getLogTag(), "updateFollowModeInternal(" + follow + ", " + isForce + ")");

        if (this.followMode != follow) {
            this.followMode = follow;
            if (!isForce) {
                listener.onEvent(this, 10243, follow);
            }
        }
        else {
            Logger.debug(getLogTag(), "updateFollowModeInternal no change, do nothing");
        }
    }

    public final void updateFollowDeviceRssi(int followDeviceRssi, boolean isForce) {
        Logger.debug(getLogTag(), "updateFollowDeviceRssi(" + followDeviceRssi + ", " + isForce + ")");

        if (this.followDeviceRssi != followDeviceRssi) {
            this.followDeviceRssi = followDeviceRssi;
            if (!isForce) {
                listener.onEvent(this, 10244, followDeviceRssi);
            }
        }
        else {
            Logger.debug(getLogTag(), "updateBrakeInternal no change, do nothing");
        }
    }

    public final void updateForwardInternal(short forward, boolean isForce) {
        Logger.debug(getLogTag(), "updateForwardInternal(" + forward + ", " + isForce + ")");

        if (this.forward != forward) {
            this.forward = forward;
            if (!isForce) {
                listener.onEvent(this, 10247, forward);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateLeftwardInternal(short leftward, boolean isForce) {
        Logger.debug(getLogTag(), "updateLeftwardInternal(" + leftward + ", " + isForce + ")");

        if (this.leftward != leftward) {
            this.leftward = leftward;
            if (!isForce) {
                listener.onEvent(this, 10248, leftward);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateTurnOffsetInternal(short turnOffset, boolean isForce) {
        Logger.debug(getLogTag(), "updateTurnOffsetInternal(" + turnOffset + ", " + isForce + ")");

        if (this.turnOffset != turnOffset) {
            this.turnOffset = turnOffset;
            if (!isForce) {
                listener.onEvent(this, 10249, turnOffset);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateUwbAngleInternal(short uwbAngle, boolean isForce) {
        Logger.debug(getLogTag(), "updateUwbAngleInternal(" + uwbAngle + ", " + isForce + ")");

        if (this.uwbAngle != uwbAngle) {
            this.uwbAngle = uwbAngle;
            if (!isForce) {
                listener.onEvent(this, 10250, uwbAngle);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateUwbSignalDiffInternal(short uwbSignalDiff, boolean isForce) {
        Logger.debug(getLogTag(), "updateUwbSignalDiffInternal(" + uwbSignalDiff + ", " + isForce + ")");

        if (this.uwbSignalDiff != uwbSignalDiff) {
            this.uwbSignalDiff = uwbSignalDiff;
            if (!isForce) {
                listener.onEvent(this, 10251, uwbSignalDiff);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateUwbDistanceInternal(float uwbDistance, boolean isForce) {
        Logger.debug(getLogTag(), "updateUwbDistanceInternal(" + uwbDistance + ", " + isForce + ")");

        if (this.uwbDistance != uwbDistance) {
            this.uwbDistance = uwbDistance;
            if (!isForce) {
                listener.onEvent(this, 10252, uwbDistance);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public void updateInfraRedLeftDetectedInternal(boolean infraRedLeftDetected, boolean isForce) {
        Logger.debug(getLogTag(), "updateInfraRedLeftDetectedInternal(" + infraRedLeftDetected + ", " + isForce + ")");

        if (this.infraRedLeftDetected != infraRedLeftDetected) {
            this.infraRedLeftDetected = infraRedLeftDetected;
            if (!isForce) {
                listener.onEvent(this, 10254, infraRedLeftDetected);
            }
        }
        else {
            Logger.debug(getLogTag(), "updateInfraRedLeftDetectedInternal no change, do nothing");
        }
    }

    public final void updateInfraRedStatusInternal(boolean infraRedStatus, boolean isForce) {
        Logger.debug(getLogTag(), "updateInfraRedStatusInternal(" + infraRedStatus + ", " + isForce + ")");

        if (this.infraRedStatus != infraRedStatus) {
            this.infraRedStatus = infraRedStatus;
            if (!isForce) {
                listener.onEvent(this, 10253, infraRedStatus);
            }
        }
        else {
            Logger.debug(getLogTag(), "updateInfraRedStatusInternal no change, do nothing");
        }
    }

    public void updateInfraRedRightDetectedInternal(boolean infraRedRightDetected, boolean isForce) {
        Logger.debug(getLogTag(), "updateInfraRedRightDetectedInternal(" + infraRedRightDetected + ", " + isForce + ")");

        if (this.infraRedRightDetected != infraRedRightDetected) {
            this.infraRedRightDetected = infraRedRightDetected;
            if (!isForce) {
                listener.onEvent(this, 10255, infraRedRightDetected);
            }
        }
        else {
            Logger.debug(getLogTag(), "updateInfraRedRightDetectedInternal no change, do nothing");
        }
    }

    /**
     * The byte is decoded first, so two different bytes that both map to NONE count as no change.
     */
    public void updateUwbFactoryTypeInternal(byte factory, boolean isForce) {
        UwbFactoryType uwbFactoryType = parseUwbFactoryType(factory);
        Logger.debug(getLogTag(), "updateUwbFactoryTypeInternal(" + uwbFactoryType + ", " + isForce + ")");

        if (this.uwbFactoryType != uwbFactoryType) {
            this.uwbFactoryType = uwbFactoryType;
            if (!isForce) {
                listener.onEvent(this, 10256, uwbFactoryType);
            }
        } else {
            Logger.debug(getLogTag(), "updateUwbFactoryTypeInternal no change, do nothing");
        }
    }

    public final void updateLockStateInternal(Boolean locked, boolean isForce) {
        Logger.debug(getLogTag(), "updateLockStateInternal(" + locked + ", " + isForce + ")");

        if (this.locked != locked) {
            this.locked = locked;
            if (!isForce) {
                listener.onEvent(this, 10203, locked);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateBatteryPercentInternal(int percent, boolean isForce) {
        Logger.debug(getLogTag(), "updateBatteryPercentInternal(" + percent + ", " + isForce + ")");

        this.batteryPercent = percent;
        if (!isForce) {
            listener.onEvent(this, 10206, percent);
        }
    }

    public final void updateHeadLightInternal(Boolean enabled, boolean isForce) {
        Logger.debug(getLogTag(), "updateHeadLightInternal(" + enabled + ", " + isForce + ")");

        if (this.headLight != enabled) {
            this.headLight = enabled;
            if (!isForce) {
                listener.onEvent(this, 10204, enabled);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateHighBeamInternal(Boolean enabled, boolean isForce) {
        Logger.debug(getLogTag(), "updateHighBeamInternal(" + enabled + ", " + isForce + ")");

        if (this.highBeam != enabled) {
            this.highBeam = enabled;
            if (!isForce) {
                listener.onEvent(this, 10226, enabled);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateLiftSpeedLimit(Boolean enabled, boolean isForce) {
        Logger.debug(getLogTag(), "updateLiftSpeedLimit(" + enabled + ", " + isForce + ")");

        if (this.liftSpeedLimit != enabled) {
            this.liftSpeedLimit = enabled;
            if (!isForce) {
                listener.onEvent(this, 10259, enabled);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateHandlebarLightInternal(Boolean handlebarLight, boolean isForce) {
        Logger.debug(getLogTag(), "updateHandlebarLightInternal(" + handlebarLight + ", " + isForce + ")");

        if (this.handlebarLight != handlebarLight) {
            this.handlebarLight = handlebarLight;
            if (!isForce) {
                listener.onEvent(this, 10205, handlebarLight);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateHBackInternal(Boolean enabled, boolean isForce) {
        Logger.debug(getLogTag(), "updateHbackInternal(" + enabled + ", " + isForce + ")");

        if (this.highBeamBack != enabled) {
            this.highBeamBack = enabled;
            if (!isForce) {
                listener.onEvent(this, 10264, enabled);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateDistanceInternal(int distance, boolean isForce) {
        Logger.debug(getLogTag(), "updateDistanceInternal(" + distance + ", " + isForce + ")");

        if (this.distance != distance) {
            this.distance = distance;
            if (!isForce) {
                listener.onEvent(this, 10207, distance);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateRemainingDistanceInternal(float remainingDistance, boolean isForce) {
        Logger.debug(getLogTag(), "updateRemainingDistanceInternal(" + remainingDistance + ", " + isForce + ")");

        if (this.remainingDistance != remainingDistance) {
            this.remainingDistance = remainingDistance;
            if (!isForce) {
                listener.onEvent(this, 10212, remainingDistance);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updatePowerInternal(float power, boolean isForce) {
        Logger.debug(getLogTag(), "updatePowerInternal(" + power + ", " + isForce + ")");

        if (this.power != power) {
            this.power = power;
            if (!isForce) {
                listener.onEvent(this, 10218, power);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updatePowerGear(float powerGear, boolean isForce) {
        Logger.debug(getLogTag(), "updatePowerGear(" + powerGear + ", " + isForce + ")");

        if (this.powerGear != powerGear) {
            this.powerGear = powerGear;
            if (!isForce) {
                listener.onEvent(this, 10230, powerGear);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateSpeedInternal(float speed, boolean isForce) {
        Logger.debug(getLogTag(), "updateSpeedInternal(" + speed + ", " + isForce + ")");

        if (this.speed != speed) {
            this.speed = speed;
            if (!isForce) {
                listener.onEvent(this, 10208, speed);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateUserMaxSpeedOfNormalModeInternal(float maxSpeed, boolean isForce) {
        Logger.debug(getLogTag(), "updateUserMaxSpeedOfNormalModeInternal(" + maxSpeed + ", " + isForce + ")");

        if (this.userMaxSpeedNormal != maxSpeed) {
            this.userMaxSpeedNormal = maxSpeed;
            if (!isForce) {
                listener.onEvent(this, 10210, maxSpeed);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateWaveDistanceInternal(float distance, boolean isForce) {
        Logger.debug(getLogTag(), "updateWaveDistanceInternal(" + distance + ", " + isForce + ")");

        if (this.waveDistance != distance) {
            this.waveDistance = distance;
            if (!isForce) {
                listener.onEvent(this, 10246, distance);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateHandRingBatteryInternal(short battery, boolean isForce) {
        Logger.debug(getLogTag(), "updateHandRingBatteryInternal(" + battery + ", " + isForce + ")");

        if (this.handRingBattery != battery) {
            this.handRingBattery = battery;
            if (!isForce) {
                listener.onEvent(this, 10245, battery);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    /**
     * version must be non-null because it is the receiver of equals. ReadModelAndVersionTask's
     * result stores it before resolving the model, since buildCarConfig reads it.
     */
    public final void updateVersionInternal(String version, boolean isForce) {
        Logger.debug(getLogTag(), "updateVersionInternal(" + version + ", " + isForce + ")");

        if (!version.equals(this.versionName)) {
            this.versionName = version;
            if (!isForce) {
                listener.onEvent(this, 10224, version);
            }
        }
        else {
            Logger.debug(getLogTag(), "no change, do nothing");
        }
    }

    public final void updateBrakeInternal(Boolean enabled, boolean isForce) {
        Logger.debug(getLogTag(), "updateBrakeInternal(" + enabled + ", " + isForce + ")");

        if (this.brake != enabled) {
            this.brake = enabled;
            if (!isForce) {
                listener.onEvent(this, 10237, enabled);
            }
        }
        else {
            Logger.debug(getLogTag(), "updateBrakeInternal no change, do nothing");
        }
    }

    public final void updateCurrentSavedSpeed(float savedSpeed, boolean isForce) {
        Logger.debug(getLogTag(), "updateCurrentSavedSpeed(" + savedSpeed + ", " + isForce + ")");
    }

    /**
     * LockInfo.buildCarConfig takes versionName, so the version has to be stored before this runs. Blank
     * codes and the code already held are ignored. modelCode is stored before resolving. If
     * resolve returns null, carModel becomes null, modelName keeps its previous value, and the
     * same code is not resolved again because it now matches modelCode.
     */
    public final void updateModelInternal(String model, boolean isForce) {
        Logger.debug(getLogTag(), "updateModelInternal(" + model + ", " + isForce + ")" + versionName);

        // A null model would throw at trim; a blank one is ignored.
        if (model.trim().length() == 0 || model.equals(this.modelCode)) {
            Logger.debug(getLogTag(), "no change, do nothing");
            return;
        }

        this.modelCode = model;
        // hardwareRevision and firmwareRevision come from the base device.
        carModel = LockInfo.buildCarConfig(context, modelCode, versionName, hardwareRevision, firmwareRevision);

        if (carModel != null) {
            modelName = carModel.modelShowName;
            if (!isForce) {
                listener.onEvent(this, 10223, modelName);
            }
        }
    }

    /**
     * Called by ConnectedTaskHandler.stop. standby is cleared first, so the getters report the
     * reset values, and every update here is non-silent. The battery -1 is always posted; the lock
     * and lights are posted only if they were on. The null work mode is ignored, keeping the IDLE
     * set by resetMeasurements, and the user maximum and power gear go to -1.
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
     * Posts the sentinel for each measurement that changes, then clears the readiness and refresh
     * flags listed below; the page stream flags keep their values.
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
     * methods use, carrying -1 or null in place of the stored values. The final events, 10227
     * and the screens' wake-up prompt 10231, carry standby as TRUE.
     */
    public final void enterStandby() {
        standby = true;
        resetMeasurements();
        notifyListener(10206, -1);
        notifyListener(10203, null);
        notifyListener(10226, null);
        notifyListener(10204, null);
        notifyListener(10205, null);
        notifyListener(10210, -1.0F);
        notifyListener(10227, Boolean.TRUE);
        notifyListener(10231, Boolean.TRUE);
    }

    /**
     * Re-posts the fields kept during standby, so the listener shows them again without a device
     * read. The standby flags (10227, 10231) go out first, as FALSE.
     */
    public final void exitStandby() {
        standby = false;
        notifyListener(10227, Boolean.FALSE);
        notifyListener(10231, Boolean.FALSE);
        notifyListener(10206, batteryPercent);
        notifyListener(10203, locked);
        notifyListener(10226, highBeam);
        notifyListener(10204, headLight);
        notifyListener(10205, handlebarLight);
        notifyListener(10210, userMaxSpeedNormal);
    }

    @Override
    public TaskManager createConnectedTask() {
        // Created on the first connection and reused for every later one.
        if (taskHandler == null) {
            taskHandler = new ConnectedTaskHandler(this);
        }

        return taskHandler;
    }

    @Override
    public TaskManager createConnectingTask() {
        // A new connecting handler is built each time, so its task chain from createDefaultMap
        // starts fresh.
        connectingHandler = new ConnectingTaskHandler(this);
        return connectingHandler;
    }

    /**
     * Maps failed tasks to error codes. The lock tasks give 20207 for 100205, 20208 for 100218,
     * and nothing for other codes. The power-gear task gives 20214 only for 100227 and 20215
     * otherwise, and the speed task gives 20203 or 20209. Speed-range and page failures are only
     * logged, and tasks not listed go to the base.
     */
    @Override
    public void onTaskError(TaskManager taskHandler, Task task, int errorCode) {
        if (task instanceof SetLockState1Task) {
            if (errorCode == 100205) {
                notifyError(20207);
            } else if (errorCode == 100218) {
                notifyError(20208);
            }
        } else if (task instanceof SetLockState2Task) {
            if (errorCode == 100205) {
                notifyError(20207);
            } else if (errorCode == 100218) {
                notifyError(20208);
            }
        } else if (task instanceof SetHeadLightStateTask) {
            notifyError(20204);
        } else if (task instanceof SetHandlebarLightStateTask) {
            notifyError(20205);
        } else if (task instanceof SetHighBeamStateTask) {
            notifyError(20211);
        } else if (task instanceof SetUserPowerGearTask) {
            if (errorCode != 100227) {
                notifyError(20215);
            } else {
                notifyError(20214);
            }
        } else if (task instanceof ConditionalSpeedTask) {
            if (errorCode == 100209) {
                notifyError(20203);
            } else if (errorCode == 100219) {
                notifyError(20209);
            }
        } else if (task instanceof WritePairedFloatTask) {
            Logger.debug(getLogTag(), "SetSpeedSettingRangeTask gets error " + errorCode);
        } else if (task instanceof SetHorizontalAlignmentTask) {
            notifyError(20206);
        } else if (task instanceof SwitchPageTask) {
            Logger.debug(getLogTag(), "SwitchPageTask gets error " + errorCode);
        } else if (task instanceof SetProgrammableLedTask) {
            notifyError(20220);
        } else if (task instanceof SetPowerStateTask) {
            Logger.debug(getLogTag(), "SetPowerStateTask gets error " + errorCode);
            notifyError(20221);
        } else if (task instanceof ChangePasswordTask) {
            notifyError(20105);
        } else if (task instanceof WriteNameTask) {
            notifyError(20109);
        } else {
            super.onTaskError(taskHandler, task, errorCode);
        }
    }

    @Override
    public void onTaskResult(TaskManager taskHandler, Task task) {
        // Results are silent while the predefined connecting tasks are still running, so the chain
        // fills the fields without events; after that, each change is posted.
        boolean silent = !taskHandler.isPredefinedTasksOver();

        if (task instanceof ReadStatusTask) {
            StatusCharacteristic status = ((ReadStatusTask) task).getStatus();

            updateWorkMode(status.getWorkMode(), silent);
            updateLockStateInternal(status.isLocked(), silent);
            updateHandlebarLightInternal(status.isHandlebarLight(), silent);
            updateHeadLightInternal(status.isHeadLight(), silent);
            updateBatteryPercentInternal(status.getBatteryPercent(), silent);
            updateHighBeamInternal(status.isHighBeam(), silent);
        } else if (task instanceof ReadModelAndVersionTask) {
            ModelAndVersionCharacteristic infoData = ((ReadModelAndVersionTask) task).getModelAndVersion();
            updateVersionInternal(infoData.getVersion(), silent);
            updateModelInternal(infoData.getModel(), silent);
        } else if (task instanceof ReadUserMaxSpeedTask) {
            UserMaxSpeedCharacteristic speedLimit = ((ReadUserMaxSpeedTask) task).getUserMaxSpeed();
            updateUserMaxSpeedOfNormalModeInternal(speedLimit.getUserMaxSpeed(), silent);
            updatePowerGear(speedLimit.getPowerGear(), silent);
            // Without a model the maximum is 0, so any positive limit reads as lifted. Example: a
            // maximum of 12 and a limit of 13 give true.
            updateLiftSpeedLimit(speedLimit.getLimitSpeed() > getMaxSpeedOfNormalMode(), silent);
        } else if (task instanceof ReadComponentStateTask) {
            SpeedSettingRangeCharacteristic speedSettingRangeCharacteristic = ((ReadComponentStateTask) task).getState();
            if (speedSettingRangeCharacteristic != null) {
                minSpeedRange = speedSettingRangeCharacteristic.getMinSpeed();
                maxSpeedRange = speedSettingRangeCharacteristic.getMaxSpeed();
                savedSpeed = speedSettingRangeCharacteristic.getSavedSpeed();
                updateCurrentSavedSpeed(savedSpeed, silent);
            } else {
                Logger.debug(getLogTag(), "SpeedSettingRangeCharacteristic is null");
            }
        } else if (task instanceof ReadPowerOnStateTask) {
            StateCharacteristic powerOnStateCharacteristic = ((ReadPowerOnStateTask) task).getCharacteristicState();
            if (powerOnStateCharacteristic != null) {
                updatePowerOnStateInternal(powerOnStateCharacteristic.isPowerOn(), silent);
                Logger.debug(getLogTag(), "ReadPowerOnStateTask mIsPowerOnStatus = " + powerOnStatus);
            } else {
                Logger.debug(getLogTag(), "DevicePowerOnStateCharacteristic is null");
            }
        } else if (task instanceof SetLockState1Task) {
            updateLockStateInternal(((SetLockState1Task) task).getEnabled(), silent);
        } else if (task instanceof SetLockState2Task) {
            updateLockStateInternal(((SetLockState2Task) task).getEnabled(), silent);
        } else if (task instanceof SetHeadLightStateTask) {
            updateHeadLightInternal(((SetHeadLightStateTask) task).getEnabled(), silent);
        } else if (task instanceof SetHandlebarLightStateTask) {
            updateHandlebarLightInternal(((SetHandlebarLightStateTask) task).getEnabled(), silent);
        } else if (task instanceof SetHighBeamStateTask) {
            updateHighBeamInternal(((SetHighBeamStateTask) task).getEnabled(), silent);
        } else if (task instanceof SetSpeedLimitStateTask) {
            updateLiftSpeedLimit(((SetSpeedLimitStateTask) task).getEnabled(), silent);
        } else if (task instanceof ConditionalSpeedTask) {
            // Example: a TYPE_3 config that reports 17 stores 12. This result posts its event even
            // during connecting, because it passes false.
            float speed = ((ConditionalSpeedTask) task).getValue();
            Logger.debug(getLogTag(), "forceSetUserMaxSpeedOfNormalMode(" + speed + ")" + carModel.speedAdjustmentFeature);
            switch (carModel.speedAdjustmentFeature) {
                case TYPE_2:
                case TYPE_3:
                case TYPE_4:
                    // these models report the speed raised by 5
                    speed = speed - 5.0F;
                    Logger.debug(getLogTag(), "adjust speed value to " + speed + " because of model");
                    break;
                default:
                    break;
            }
            updateUserMaxSpeedOfNormalModeInternal(speed, false);
        } else if (task instanceof SetUserPowerGearTask) {
            updatePowerGear(((SetUserPowerGearTask) task).getPowerGear(), silent);
        } else if (task instanceof SetHorizontalAlignmentTask) {
            updateHorizontalAlignmentInternal(((SetHorizontalAlignmentTask) task).getEnabled(), silent);
        } else if (task instanceof SwitchPageTask) {
            // Only here does currentPage change; a failed switch leaves the old page.
            currentPage = ((SwitchPageTask) task).getTargetPage();
        } else if (task instanceof RemoteControlSwitcherTask) {
            updateRemoteControlMode(((RemoteControlSwitcherTask) task).getEnabled(), false);
        } else if (task instanceof SetMaxRemoteControlSpeedTask) {
            updateMaxRemoteControlSpeed(((SetMaxRemoteControlSpeedTask) task).getMaxSpeed(), false);
        } else if (task instanceof WritePairedFloatTask) {
            WritePairedFloatTask speedRangeTask = (WritePairedFloatTask) task;
            updateSpeedRange(speedRangeTask.getFirstValue(), speedRangeTask.getSecondValue(), false);
        } else if (task instanceof RefreshDataTask) {

            // See refreshRetryCount for how this count ends the loop. When the loop ends, the page
            // refresh starts in 3 s and the stop-refresh task is queued in 2 s.
            refreshRetryCount = refreshRetryCount - 1;
            if (refreshRetryCount > 0) {
                handler.sendEmptyMessageDelayed(MSG_FRESH_DATA, 1000L);
            } else {
                handler.sendEmptyMessageDelayed(MSG_REFRESH_CURRENT_PAGE, 3000L);
                handler.sendEmptyMessageDelayed(MSG_STOP_REFRESH_DATA, 2000L);
            }

        } else if (task instanceof RefreshCurrentPageTask) {
            Logger.debug(getLogTag(), "delay MSG_REFRESH_CURRENT_PAGE 3000L");
            // Keeps the 3 s page-refresh loop going after each success.
            handler.sendEmptyMessageDelayed(MSG_REFRESH_CURRENT_PAGE, 3000L);
        } else if (task instanceof InitProgrammableLedTask) {
            InitProgrammableLedTask ledTask = (InitProgrammableLedTask) task;
            // An unavailable LED clears the sender, which also stops the countdown poll.
            if (ledTask.isAvailable()) {
                TelemetryCharacteristic ledInfo = ledTask.getResult();
                ledCommandSender = new LedCommandSender(handler, ledInfo);
            } else {
                ledCommandSender = null;
            }
        } else if (task instanceof SetHighBackStateTask) {
            updateHBackInternal(((SetHighBackStateTask) task).getEnabled(), silent);
        } else if (task instanceof SetFlexModeTask) {
            // updateFlexInternal compares against the old value and posts; only then is flex
            // stored.
            updateFlexInternal(((SetFlexModeTask) task).isEnabled(), silent);
            flex = ((SetFlexModeTask) task).isEnabled();
        } else if (task instanceof SetInfraRedStateTask) {
            updateInfraRedStatusInternal(((SetInfraRedStateTask) task).getEnabled(), silent);
        } else if (task instanceof SetPowerStateTask) {
            updatePowerOnStateInternal(((SetPowerStateTask) task).getEnabled(), silent);
        } else if (task instanceof WriteNameTask) {
            // 10102 confirms the name written, as the settings screen expects it.
            String written = ((NameCommand) ((WriteNameTask) task).data).name;
            // The written name becomes the car's name before the confirmation event goes out.
            updateNameInternal(written, silent);
            notifyListener(10102, written);
        } else if (task instanceof ChangePasswordTask) {
            // Kept for the next connection, as a created or verified password is.
            if (PasswordDeviceSettings.isReduceSecurityLevel(context)) {
                PasswordDeviceSettings.putSetting(context, getAddress(), ((ChangePasswordTask) task).newPassword);
            }
        } else if (task instanceof SetLockStateTask) {
            // The electric-mode write: its result sets powerMode and posts 10232, even when the
            // mode is unchanged.
            updatePowerMode(((SetLockStateTask) task).getEnabled(), false);
        } else if (task instanceof SetProgrammableLedTask) {
            // Posts 10236 with no value once an LED write succeeds.
            notifyListener(10236, null);
        } else {
            super.onTaskResult(taskHandler, task);
        }
    }

    /**
     * Handles messages once connected. The base PasswordBaseTask sees each message first; the rest
     * become state updates (report frames) or queued tasks (setter messages). It also serves as
     * the CarState through which the tasks read and write the page stream flags, which are fields
     * of the outer car.
     */
    public class ConnectedTaskHandler extends PasswordBaseTask implements CarState {
        public int refreshStep;

        public ConnectedTaskHandler(AbstractBleDevice executor) {
            super(executor);
        }

        /**
         * Maps task failures to user-facing error events with the car as source, then always
         * calls super.onError. A failed standby-state read is treated as standby. Refresh,
         * stop-refresh and page-refresh failures reschedule themselves after 1 s, 1 s and 3 s, so
         * those loops survive errors.
         */
        @Override
        public void onError(int errorCode) {
            Task t = currentTask;
            if (t instanceof SetLockState1Task) {
                if (errorCode != 100205) {
                    if (errorCode == 100218) {
                        SelfBalancingCar.this.notifyListener(10001, 20208);
                    }
                } else {
                    SelfBalancingCar.this.notifyListener(10001, 20207);
                }
            } else if (t instanceof SetLockState2Task) {
                if (errorCode != 100205) {
                    if (errorCode == 100218) {
                        SelfBalancingCar.this.notifyListener(10001, 20208);
                    }
                } else {
                    SelfBalancingCar.this.notifyListener(10001, 20207);
                }
            } else if (t instanceof SetHeadLightStateTask) {
                SelfBalancingCar.this.notifyListener(10001, 20204);
            } else if (t instanceof SetHandlebarLightStateTask) {
                SelfBalancingCar.this.notifyListener(10001, 20205);
            } else if (t instanceof SetHighBeamStateTask) {
                SelfBalancingCar.this.notifyListener(10001, 20211);
            } else if (t instanceof ConditionalSpeedTask) {
                Logger.debug("SelfBalancingCar", "SetUserMaxSpeedOfLimitModeTask2 error code:" + errorCode);
                if (errorCode != 100209) {
                    if (errorCode == 100219) {
                        SelfBalancingCar.this.notifyListener(10001, 20209);
                    }
                } else {
                    SelfBalancingCar.this.notifyListener(10001, 20203);
                }
            } else if (t instanceof SetHorizontalAlignmentTask) {
                SelfBalancingCar.this.notifyListener(10001, 20206);
            } else if (t instanceof SwitchPageTask) {
                Logger.warn(getLogTag(), "onError SwitchPageTask gets error " + errorCode);
            } else if (t instanceof RefreshDataTask) {
                // Retries the refresh after 1 s, whatever refreshRetryCount holds.
                handler.sendEmptyMessageDelayed(MSG_FRESH_DATA, 1000L);
            } else if (t instanceof StopRefreshDataTask) {
                Logger.debug(getLogTag(), "onError StopRefreshDataTask");
                handler.sendEmptyMessageDelayed(MSG_STOP_REFRESH_DATA, 1000L);
            } else if (t instanceof RefreshCurrentPageTask) {
                Logger.debug(getLogTag(), "onError RefreshCurrentPageTask");
                handler.sendEmptyMessageDelayed(MSG_REFRESH_CURRENT_PAGE, 3000L);
            } else if (t instanceof ReadDeviceStandbyStateTask) {
                Logger.debug(getLogTag(), "ReadDeviceStandbyStateTask onError:" + standby);
                // A failed standby read counts as standby, so the fields stay masked until the
                // next report.
                enterStandby();
            } else if (t instanceof SetUserPowerGearTask) {
                if (errorCode != 100227) {
                    SelfBalancingCar.this.notifyListener(10001, 20215);
                } else {
                    SelfBalancingCar.this.notifyListener(10001, 20214);
                }
            } else if (t instanceof SetLockStateTask) {
                SelfBalancingCar.this.notifyListener(10001, 20216);
            } else if (t instanceof RemoteControlSwitcherTask) {
                SelfBalancingCar.this.notifyListener(10001, 20218);
            } else if (t instanceof SetMaxRemoteControlSpeedTask) {
                SelfBalancingCar.this.notifyListener(10001, 20219);
            } else if (t instanceof ReadRssiTask) {
                SelfBalancingCar.this.notifyListener(10001, 20006);
            } else if (t instanceof SetProgrammableLedTask) {
                SelfBalancingCar.this.notifyListener(10001, 20220);
            } else if (t instanceof ReadProgrammableLedInfoTask) {
                // A failed countdown poll is retried after 1 s while a level is still set.
                checkCountdownTimer();
            } else if (t instanceof SetPowerStateTask) {
                SelfBalancingCar.this.notifyListener(10001, 20221);
            }
            super.onError(errorCode);
        }

        @Override
        public String getLogTag() {
            return "ConnectedTaskHandler";
        }

        /**
         * Checks the range read while connecting against the model's. If that read returned
         * nothing, both ends are 0, which mismatches any goal other than 0..0, so the model's
         * range is written.
         */
        public final void refreshSpeedRange() {
            updateSpeedRange(minSpeedRange, maxSpeedRange, false);
        }

        /**
         * Removing first keeps a single poll pending, however many times this is called.
         */
        public final void checkCountdownTimer() {
            if (ledCommandSender != null && ledCommandSender.hasLevel()) {
                handler.removeMessages(MSG_READ_PROGRAMMABLE_LED_INFO);
                handler.sendEmptyMessageDelayed(MSG_READ_PROGRAMMABLE_LED_INFO, 1000L);
            }
        }

        /**
         * refreshStep restarts at 1, and any pending refresh message is replaced by one sent at
         * once.
         */
        public final void refreshData() {
            Logger.debug(getLogTag(), "refreshData()");
            refreshStep = 1;
            handler.removeMessages(MSG_FRESH_DATA);
            handler.sendEmptyMessage(MSG_FRESH_DATA);
        }

        /**
         * Each call moves the standby check 4 s ahead. start and every report call it, so only 4 s
         * without a report leads to a StandbyTask.
         */
        public final void scheduleStandby() {
            handler.removeMessages(MSG_STAND_BY_TASK);
            handler.sendEmptyMessageDelayed(MSG_STAND_BY_TASK, 4000L);
            Logger.debug(getLogTag(), "sendEmptyMessageDelayed(MSG_STAND_BY_TASK, 4000L) ");
        }

        @Override
        public boolean handleMessage(Message msg) {
            Logger.debug(getLogTag(), "consumeMessage " + msg.what);
            // Only messages the base does not consume reach the switch below, and any message not
            // handled there returns false.
            if (super.handleMessage(msg)) {
                Logger.debug(getLogTag(), "ConnectedTaskHandler's super class consumed Message");
                return true;
            }

            switch (msg.what) {
                // characteristic data received from the device
                case AbstractBleDevice.MSG_CHARACTERISTIC_CHANGED: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    CharacteristicData notify = (CharacteristicData) message.get("attachment.gatt.characteristic.data");
                    GattCharacteristic characteristic = characteristicParser.parse(notify);
                    if (characteristic instanceof ReportCharacteristic) {
                        // A car that reports is awake: standby ends, and begins 4 s after its last report.
                        if (standby) {
                            exitStandby();
                        }
                        scheduleStandby();
                        Command command = ((ReportCharacteristic) characteristic).getCommand();
                        Logger.debug(getLogTag(), "receive command " + command);
                        // A report without a command is still consumed, and it has already counted
                        // as activity for the standby timer.
                        if (command == null) {
                            return true;
                        }
                        dispatchCommand(command, false);
                        return true;
                    }
                    // Power-on state notifications update powerOnStatus and post 10239 when it
                    // changes.
                    if (characteristic instanceof StateCharacteristic) {
                        StateCharacteristic powerState = (StateCharacteristic) characteristic;
                        Logger.debug(getLogTag(), "receive DevicePowerOnStateCharacteristic " + powerState);
                        if (powerState == null) {
                            return true;
                        }
                        updatePowerOnStateInternal(powerState.isPowerOn(), false);
                        return true;
                    }
                    break;
                }

                case MSG_LOCK: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    boolean locked = (Boolean) message.get("attachment.boolean");
                    // Drive types other than TYPE_1 and TYPE_2 queue no lock task.
                    switch (carModel.driveType) {
                        case TYPE_1:
                            addTask(new SetLockState1Task(locked, this));
                            break;
                        case TYPE_2:
                            addTask(new SetLockState2Task(locked, this));
                            break;
                        default:
                            break;
                    }

                    return true;
                }

                case MSG_HEAD_LIGHT: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    boolean enabled = (Boolean) message.get("attachment.boolean");
                    addTask(new SetHeadLightStateTask(enabled));
                    return true;
                }

                case MSG_HANDLEBAR_LIGHT: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    boolean enabled = (Boolean) message.get("attachment.boolean");
                    addTask(new SetHandlebarLightStateTask(enabled));
                    return true;
                }

                case MSG_USER_MAX_SPEED_NORMAL: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    float speedSetting = (Float) message.get("attachment.float");
                    Logger.debug("SelfBalancingCar", "receive speed:" + speedSetting);
                    // The value here is the one the setter sent, already raised for offset models;
                    // onTaskResult lowers it by 5 for TYPE_2 to TYPE_4 configs before storing it.
                    addTask(new ConditionalSpeedTask(speedSetting, this));
                    return true;
                }

                case MSG_HORIZONTAL_ALIGNMENT: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    boolean start = (Boolean) message.get("attachment.boolean");
                    addTask(new SetHorizontalAlignmentTask(start));
                    return true;
                }

                case MSG_PAGE: {
                    Logger.debug(getLogTag(), " ConnectedTaskHandler consume Message");
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    PageType page = (PageType) message.get("attachment.page.new");
                    addTask(new SwitchPageTask(this, page));
                    return true;
                }

                case MSG_BATTERY_REFRESH: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    // Cast back to Short; the key is the same one the boolean messages use.
                    short interval = (Short) message.get("attachment.boolean");
                    addTask(new SetBatteryDataEnabledTask(this, interval > 0));
                    return true;
                }

                case MSG_STAND_BY_TASK: {
                    addTask(new StandbyTask());
                    return true;
                }

                case MSG_FRESH_DATA: {
                    Logger.debug(getLogTag(), "try to MSG_FRESH_DATA");
                    // While paused, no task is queued, so no result reschedules this message and
                    // the refresh loop stops until refreshData runs again.
                    if (!isRefreshPaused) {
                        addTask(new RefreshDataTask(this));
                    }
                    return true;
                }

                case MSG_STOP_REFRESH_DATA: {
                    Logger.debug(getLogTag(), "MSG_STOP_REFRESH_DATA");
                    addTask(new StopRefreshDataTask(this));
                    return true;
                }

                case MSG_REFRESH_CURRENT_PAGE: {
                    Logger.debug(getLogTag(), "MSG_REFRESH_CURRENT_PAGE");
                    addTask(new RefreshCurrentPageTask(this));
                    return true;
                }

                case MSG_HIGH_BEAM: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    boolean enabled = (Boolean) message.get("attachment.boolean");
                    addTask(new SetHighBeamStateTask(enabled));
                    return true;
                }

                case MSG_USER_MAX_SPEED_POWER: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    float speed = (Float) message.get("attachment.float");
                    // The power-mode speed goes through a SetUserPowerGearTask, whose result
                    // updates powerGear.
                    addTask(new SetUserPowerGearTask(speed, this));
                    return true;
                }

                case MSG_ELECTRIC_MODE: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    boolean isPowerOpened = (Boolean) message.get("attachment.boolean");
                    addTask(new SetLockStateTask(isPowerOpened, this));
                    return true;
                }

                case MSG_REMOTE_CONTROL_MODE: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    boolean isRemoteControlOpened = (Boolean) message.get("attachment.boolean");
                    addTask(new RemoteControlSwitcherTask(isRemoteControlOpened));
                    return true;
                }

                case MSG_MAX_REMOTE_CONTROL_SPEED: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    float speed = (Float) message.get("attachment.float");
                    addTask(new SetMaxRemoteControlSpeedTask(speed, this));
                    return true;
                }

                case MSG_REMOTE_CONTROL_COMMAND: {
                    FramedCommand.CodePair remoteControlCommand = (FramedCommand.CodePair) msg.obj;
                    addTask(new RemoteControlDirectionTask(remoteControlCommand));
                    return true;
                }

                case MSG_READ_DEVICE_STATE: {
                    addTask(new ReadRssiTask());
                    return true;
                }

                case MSG_READ_PROGRAMMABLE_LED_INFO: {
                    addTask(new ReadProgrammableLedInfoTask());
                    return true;
                }

                case MSG_SET_PROGRAMMABLE_LED: {
                    ProgrammableLedData deviceCommand = (ProgrammableLedData) msg.obj;
                    addTask(new SetProgrammableLedTask(deviceCommand));
                    return true;
                }

                case MSG_SPEED_RANGE: {
                    CoordinateCommand.Coordinate rangeData = (CoordinateCommand.Coordinate) msg.obj;
                    addTask(new WritePairedFloatTask(rangeData));
                    return true;
                }

                case MSG_POWER_MODE: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    boolean state = (Boolean) message.get("attachment.boolean");
                    addTask(new SetPowerStateTask(state));
                    return true;
                }

                case MSG_FLEX: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    boolean isFlex = (Boolean) message.get("attachment.boolean");
                    addTask(new SetFlexModeTask(isFlex));
                    return true;
                }

                case MSG_FLEX_ACTION: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    int action = (Integer) message.get("attachment.int");
                    addTask(new SetFlexActionTypeStateTask(action));
                    return true;
                }

                case MSG_PAGE_REFRESH: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    boolean isRefresh = (Boolean) message.get("attachment.boolean");
                    // Page refresh is written with a SetFollowControlStateTask.
                    addTask(new SetFollowControlStateTask(isRefresh));
                    return true;
                }

                case MSG_READ_POWER_ON_STATE: {
                    addTask(new ReadPowerOnStateTask());
                    return true;
                }

                case MSG_ENTER_FIRMWARE_UPDATE: {
                    addTask(SetFirmwareUpdateModeTask.create(SelfBalancingCar.this.getParser()));
                    return true;
                }

                case MSG_NOTIFY: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    boolean enabled = (Boolean) message.get("attachment.boolean");
                    addTask(new SetInfraRedStateTask(enabled));
                    return true;
                }

                case MSG_LIFT_SPEED_LIMIT: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    boolean enabled = (Boolean) message.get("attachment.boolean");
                    addTask(new SetSpeedLimitStateTask(enabled));
                    return true;
                }

                case MSG_RESTORE_FACTORY_SETTINGS: {
                    addTask(RestoreFactorySettingsTask.create(SelfBalancingCar.this.getParser()));
                    return true;
                }

                case MSG_READ_DEVICE_INFO: {
                    addTask(new ReadModelAndVersionTask());
                    return true;
                }

                case MSG_FLEX_FUNCTION: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    boolean enabled = (Boolean) message.get("attachment.boolean");
                    addTask(new SetFlexFunctionAvailableTask(enabled));
                    return true;
                }

                case MSG_HIGH_BEAM_BACK: {
                    AttachmentBundle message = (AttachmentBundle) msg.obj;
                    boolean enabled = (Boolean) message.get("attachment.boolean");
                    addTask(new SetHighBackStateTask(enabled));
                    return true;
                }

                default:
                    break;
            }
            return false;
        }

        public boolean isBasicInfoRead() {
            return basicInfoRead;
        }

        /**
         * Reports a countdown status change only when the polled status differs from the stored
         * one, then schedules the next poll. This assumes ledCommandSender is set;
         * checkCountdownTimer queues the poll only while it is. super.onSuccess() runs last.
         */
        @Override
        public void onSuccess() {
            Task t = currentTask;
            if (t instanceof ReadProgrammableLedInfoTask) {
                TelemetryCharacteristic ledInfo = ((ReadProgrammableLedInfoTask) t).getTelemetry();
                // After the new level is stored, the event carries the inverse of hasLevel.
                if (ledInfo.getLevel() != ledCommandSender.getLevel()) {
                    ledCommandSender.setLevel(ledInfo.getLevel());
                    SelfBalancingCar.this.notifyListener(10235, !ledCommandSender.hasLevel());
                }
                checkCountdownTimer();
            }
            super.onSuccess();
        }

        public boolean isRefreshEnabled() {
            return refreshEnabled;
        }

        public void setBasicDataEnabled(boolean enabled) {
            Logger.debug(getLogTag(), "setBasicDataEnabled(" + enabled + ")");
            basicDataEnabled = enabled;
        }

        public PageType getCurrentPage() {
            return currentPage;
        }

        @Override
        public boolean isBasicDataEnabled() {
            return basicDataEnabled;
        }

        public void setGattEnabled(boolean gatt) {
            gattEnabled = gatt;
        }

        public void setReady(boolean ready) {
            SelfBalancingCar.this.ready = ready;
        }

        public boolean isGattEnabled() {
            return gattEnabled;
        }

        public boolean isNotifyReady() {
            return notifyReady;
        }

        public boolean isReady() {
            return ready;
        }

        public void setBasicInfoRead(boolean basic) {
            basicInfoRead = basic;
        }

        public void setRefreshEnabled(boolean r) {
            refreshEnabled = r;
        }

        public void setAutoRefreshEnabled(boolean auto) {
            autoRefreshEnabled = auto;
        }

        /**
         * Order: the base start comes first. Then a data refresh begins, the standby check is
         * scheduled 4 s later, and the speed range read while connecting is set to the model's if
         * it differs.
         */
        @Override
        public void start() {
            super.start();
            refreshData();
            scheduleStandby();
            refreshSpeedRange();
        }

        @Override
        public void stop() {
            Logger.debug(getLogTag(), "ConnectedTaskHandler begin to stop ");
            // Resets the values, posting the sentinel events, before the base stops;
            // refreshRetryCount goes back to 0 for the next connection.
            resetValues();
            refreshRetryCount = 0;
            super.stop();
            Logger.debug(getLogTag(), "ConnectedTaskHandler stop ");
        }

        public boolean isAutoRefreshEnabled() {
            return autoRefreshEnabled;
        }

        public void setNotifyReady(boolean notify) {
            notifyReady = notify;
        }

        @Override
        public float getSpeed() {
            return speed;
        }

        public WorkMode getWorkMode() {
            return workMode;
        }

        public boolean isBatteryDataEnabled() {
            return speedPageEnabled;
        }

        @Override
        public void setSpeedPageEnabled(boolean enabled) {
            speedPageEnabled = enabled;
        }

        // CarState for the page tasks. Each page's stream flag (D0..D6, on while the car streams
        // that page's frames) is read and written as is<Page>PageEnabled/set<Page>PageEnabled,
        // except BASIC (D0), which is isBasicDataEnabled/setBasicDataEnabled2 on basicDataEnabled.
        // setSpeedDataEnabled records the refresh loop's own flag (refreshEnabled); no task calls
        // setInfraRedState or setHighBackState, which write the VOLTAGE and ENGINEERING flags.
        @Override
        public WorkMode getState() {
            return workMode;
        }

        @Override
        public PageType getPage() {
            return currentPage;
        }

        @Override
        public boolean isLocked() {
            return locked;
        }

        @Override
        public boolean isSpeedPageEnabled() {
            return speedPageEnabled;
        }

        @Override
        public void setBasicDataEnabled2(boolean enabled) {
            basicDataEnabled = enabled;
        }

        @Override
        public void setSpeedDataEnabled(boolean enabled) {
            refreshEnabled = enabled;
        }

        @Override
        public boolean isBatteryPageEnabled() {
            return batteryPageEnabled;
        }

        @Override
        public void setBatteryPageEnabled(boolean enabled) {
            batteryPageEnabled = enabled;
        }

        @Override
        public boolean isEngineeringPageEnabled() {
            return engineeringPageEnabled;
        }

        @Override
        public void setEngineeringPageEnabled(boolean enabled) {
            engineeringPageEnabled = enabled;
        }

        @Override
        public void setHighBackState(boolean isEnabled) {
            engineeringPageEnabled = isEnabled;
        }

        @Override
        public boolean isGesturePageEnabled() {
            return gesturePageEnabled;
        }

        @Override
        public void setGesturePageEnabled(boolean enabled) {
            gesturePageEnabled = enabled;
        }

        @Override
        public boolean isUpTimePageEnabled() {
            return upTimePageEnabled;
        }

        @Override
        public void setUpTimePageEnabled(boolean enabled) {
            upTimePageEnabled = enabled;
        }

        @Override
        public boolean isVoltagePageEnabled() {
            return voltagePageEnabled;
        }

        @Override
        public void setVoltagePageEnabled(boolean enabled) {
            voltagePageEnabled = enabled;
        }

        @Override
        public void setInfraRedState(boolean isOn) {
            voltagePageEnabled = isOn;
        }
    }

    /**
     * Handles the connecting phase: the base runs the tasks named in createDefaultMap one after
     * another, and report frames that arrive meanwhile are applied silently.
     */
    public class ConnectingTaskHandler extends BaseStateTask {

        public ConnectingTaskHandler(AbstractBleDevice executor) {
            super(executor);
        }

        @Override
        public String getLogTag() {
            return "ConnectingTaskHandler";
        }

        /**
         * Each key maps a task class to the class that follows it on success. LinkedHashMap keeps
         * the insertion order, so the steps run as listed. Status comes first, then device info
         * (version, then model), then power-on state. The speed limit is read after the model
         * because its lift check needs the model maximum. Speed range, standby state and countdown
         * follow, and EnablePowerOnStateNotificationTask comes last.
         */
        @Override
        public LinkedHashMap<Class, Class> createDefaultMap() {
            LinkedHashMap<Class, Class> successTaskMap = new LinkedHashMap<>();

            successTaskMap.put(EnableWriteResponseNotificationTask.class, EnableGenericNotificationTask.class);
            successTaskMap.put(EnableGenericNotificationTask.class, ReadStatusTask.class);
            successTaskMap.put(ReadStatusTask.class, ReadModelAndVersionTask.class);
            successTaskMap.put(ReadModelAndVersionTask.class, ReadPowerOnStateTask.class);
            successTaskMap.put(ReadPowerOnStateTask.class, ReadUserMaxSpeedTask.class);
            successTaskMap.put(ReadUserMaxSpeedTask.class, ReadComponentStateTask.class);
            successTaskMap.put(ReadComponentStateTask.class, ReadDeviceStandbyStateTask.class);
            successTaskMap.put(ReadDeviceStandbyStateTask.class, InitProgrammableLedTask.class);
            successTaskMap.put(InitProgrammableLedTask.class, EnablePowerOnStateNotificationTask.class);

            // CloseEngineerModeIfNeedTask is appended only when engineer mode is closed. Otherwise
            // EnablePowerOnStateNotificationTask is given no successor class.
            Class next = isEngineerModeClosed() ? CloseEngineerModeIfNeedTask.class : null;
            successTaskMap.put(EnablePowerOnStateNotificationTask.class, next);
            return successTaskMap;
        }

        /**
         * If the flag cannot be read, engineer mode is treated as closed, so the chain still ends
         * with CloseEngineerModeIfNeedTask.
         */
        public final boolean isEngineerModeClosed() {
            try {
                return context.getResources().getBoolean(R.bool.CLOSE_ENGINEER_MODE);
            } catch (Exception e) {
                Logger.error(getLogTag(), "", e);
                return true;
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (super.handleMessage(msg)) {
                return true;
            }

            // characteristic data received from the device
            if (msg.what == AbstractBleDevice.MSG_CHARACTERISTIC_CHANGED) {
                AttachmentBundle message = (AttachmentBundle) msg.obj;
                CharacteristicData notify = (CharacteristicData) message.get("attachment.gatt.characteristic.data");
                GattCharacteristic characteristic = characteristicParser.parse(notify);
                // Reports during connecting are stored with isForce set, so they post no events
                // and do not schedule the standby check; other characteristics fall through and
                // return false.
                if (characteristic instanceof ReportCharacteristic) {
                    Command command = ((ReportCharacteristic) characteristic).getCommand();
                    if (command != null) {
                        dispatchCommand(command, true);
                    }
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Marks the car as standby and finishes synchronously. The device must be a
     * SelfBalancingCar, or the cast throws.
     */
    public static class StandbyTask extends BaseTask implements Task {
        @Override
        public boolean handleMessage(Message msg) {
            // Consumes no messages, since execute finishes at once.
            return false;
        }

        @Override
        public void cancel() {
            // Only logs: execute finishes synchronously and leaves nothing to stop.
            Logger.debug(getTaskName(), "StandbyTask  cancel ");
        }

        @Override
        public String getTaskName() {
            return "StandbyTask";
        }

        @Override
        public void execute() {
            Logger.debug(getTaskName(), "StandbyTask begin to execute ");
            ((SelfBalancingCar) device).enterStandby();
            // onSuccess comes after enterStandby, so the standby events are posted before the task
            // reports success.
            callback.onSuccess();
            Logger.debug(getTaskName(), "StandbyTask  execute ");
        }
    }
}
