/*
 * Runs car discovery and connection as a message-driven state machine. The public send methods,
 * the disconnect request and the car service callbacks only post messages to the handler, and
 * whichever of six inner states is current handles each message on the looper the constructor was
 * given. The usual path goes from UncreatedState to ScanState on create or auto-connect, then to
 * ConnectingState when a car is found or clicked, then to ConnectedState when the selected car
 * reports state id 3; pause, resume, destroy and stop-scan messages branch off from there. All
 * states share the selected car, the map of available cars by address, the scan flag and the
 * listener list, and the app.conf preferences keep the last connected address and the feature
 * flags of the connected model.
 */
package app.device.control;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.LockInfo;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCarService;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog.ConnectingDialog;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog.DisconnectConfirmDialog;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog.PasswordCreateDialog;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog.PasswordVerifyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util.Logger;
import app.util.ToastUtils;
import led.LedCarListener;
import app.statemachine.AttachmentBundle;
import app.statemachine.State;
import app.statemachine.StateMachine;

/**
 * Service callbacks arrive through onCarChanged and onCarEvent, which only wrap their arguments
 * into MSG_ON_DEVICE_UPDATE. The inner states then act on them on the handler thread, in the order
 * they arrived.
 */
public class DeviceManager2 extends  StateMachine implements DeviceManager, LedCarListener {
    public static final String TAG = "b";
    /**
     * Keys of the AttachmentBundle carried by MSG_ON_DEVICE_UPDATE: the car object, the update
     * type (10000 for a state-id change) and the update's content.
     */
    public static final String KEY_DEVICE = "attachment.device";
    public static final String KEY_UPDATE_TYPE = "attachment.update.type";
    public static final String KEY_UPDATE_CONTENT = "attachment.update.content";
    /**
     * Message codes shared by all states. A state simply ignores any code it has no case for.
     * Disconnect requests use the literal code 10, and ScanState adds codes 100 and 101 for its
     * own timers, so new codes must not reuse these values.
     */
    public static final int MSG_CREATE = 0;
    public static final int MSG_DESTROY = 1;
    public static final int MSG_RESUME = 2;
    public static final int MSG_PAUSE = 3;
    public static final int MSG_ON_DEVICE_UPDATE = 4;
    public static final int MSG_DEVICE_MANAGEMENT_INTERFACE_SHOWN = 5;
    public static final int MSG_DEVICE_ON_CLICK = 6;
    public static final int MSG_UNCREATE = 7;
    public static final int MSG_AUTO_CONNECT = 8;
    public static final int MSG_STOP_SCAN = 9;
    public Activity activity;
    /**
     * Null until attachService runs and again after onDestroyDevice. While it is null, startScan
     * and stopScan do nothing.
     */
    public SelfBalancingCarService service;
    /**
     * Normally changed through setSelectedDevice so that listeners hear of the change.
     * UncreatedState.enter is the exception: it writes null directly and notifies no one.
     */
    public SelfBalancingCar selectedDevice;
    public List<DeviceStateListener> listeners;
    /**
     * Keyed by car address. Only updateAvailableDeviceMapIfNeed changes it, driven by state-id
     * updates. Click handlers look addresses up here, so a click on an address the manager has not
     * seen is ignored.
     */
    public Map<String, SelfBalancingCar> availableDevices;
    /**
     * Each state object is built once and reused, so any field inside a state keeps its value
     * between visits. ScanState's wait flag is one example.
     */
    public State uncreatedState;
    public State scanState;
    public State connectingState;
    public State connectedState;
    public State pausedState;
    public State destroyedState;
    /**
     * Read only in ConnectingState.enter. A connecting dialog that is already showing is not
     * affected by changing this flag.
     */
    public boolean connectingDialogEnabled;
    /**
     * Decides whether ConnectedState asks before disconnecting or switching cars. It is set
     * through setVerifyPending.
     */
    public boolean disconnectConfirmEnabled;
    /**
     * Holds the last value posted by sendDeviceManagementShown. It is used to drop repeated calls
     * with the same value.
     */
    public boolean deviceManagementShown;
    /**
     * Set to true whenever a password dialog is shown. This class only sets it back to false in
     * the constructor. saveCarConfig reads it to decide whether to switch off electric mode.
     */
    public boolean firstVerify;
    /**
     * Guards startScan and stopScan, so the service is started or stopped only on a real change
     * and listeners are told only then.
     */
    public boolean scanStarted;

    @Override
    public void registerListener(DeviceStateListener listener) {
        Logger.logDebug(this.TAG, "registerListener(" + listener + ")");
        // The contains check uses equals. Registering the same listener twice throws instead of
        // adding a second entry.
        if (this.listeners.contains(listener)) {
            throw new RuntimeException("duplicate listener " + listener);
        } else {
            this.listeners.add(listener);
        }
    }

    @Override
    public void unregisterListener(DeviceStateListener listener) {
        Logger.logDebug(this.TAG, "unregisterListener(" + listener + ")");
        // Unregistering a listener that was never added throws rather than passing silently.
        if (!this.listeners.contains(listener)) {
            throw new RuntimeException("non-existent listener " + listener);
        } else {
            this.listeners.remove(listener);
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void clearSelectedDeviceField() {
        this.selectedDevice = null;
    }

    @Override
    public SelfBalancingCar getSelectedDevice() {
        return this.selectedDevice;
    }

    @Override
    public boolean isScanStarted() {
        return this.scanStarted;
    }

    @Override
    public Map<String, SelfBalancingCar> getAvailableDeviceMap() {
        // Returns a new HashMap, so callers cannot add or remove entries in the map the states
        // rely on. The car objects in it are still the shared ones.
        return new HashMap(this.availableDevices);
    }

    /**
     * Builds every state before the first transitionTo, because that call needs uncreatedState. No
     * message is posted here, so no scan starts until MSG_CREATE or MSG_AUTO_CONNECT arrives.
     */
    public DeviceManager2(Activity activity, Looper looper) {
        super(looper);
        this.listeners = new ArrayList();
        this.availableDevices = new HashMap();
        this.uncreatedState = new UncreatedState();
        this.scanState = new ScanState();
        this.connectingState = new ConnectingState();
        this.connectedState = new ConnectedState();
        this.pausedState = new PausedState();
        this.destroyedState = new DestroyedState();
        this.connectingDialogEnabled = true;
        this.disconnectConfirmEnabled = true;
        this.deviceManagementShown = false;
        this.firstVerify = false;
        this.activity = activity;
        this.transitionTo(this.uncreatedState);
    }

    /**
     * Compares by reference, so selecting the same object again does nothing and notifies nobody.
     * The new device is marked connectable before listeners hear of it. Null clears the
     * selection and still notifies.
     */
    private void setSelectedDevice(SelfBalancingCar device) {
        Logger.logDebug(this.TAG, "setSelectedDevice");
        if (this.selectedDevice != device) {
            this.selectedDevice = device;
            if (device != null) {
                device.setConnectable(true);
            }

            // The index is used only to number the listeners in the log.
            int index = 0;
            Iterator<DeviceStateListener> iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                DeviceStateListener listener = iterator.next();
                Logger.logDebug(this.TAG, "setSelectedDevice listener.onSelectedDeviceChanged(device) = " + index++);
                // Listeners are called synchronously, in registration order, on the thread that
                // changed the selection.
                listener.onSelectedDeviceChanged(device);
            }
        }

    }

    private void showToast(int resId) {
        ToastUtils.showShortToastIn(ApplicationMain.getInstance(), resId);
    }

    /**
     * Called only from startScan and stopScan, and only when scanStarted has actually flipped.
     */
    private void notifyScanningChanged(boolean scanning) {
        Iterator<DeviceStateListener> iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            DeviceStateListener listener = iterator.next();
            listener.onScanningChanged(scanning);
        }

    }

    /**
     * Sets disconnectConfirmEnabled, which decides whether ConnectedState shows a confirm dialog
     * before it disconnects the connected car.
     */
    public void setVerifyPending(boolean enabled) {
        this.disconnectConfirmEnabled = enabled;
    }

    public void setConnectingDialogEnabled(boolean enabled) {
        this.connectingDialogEnabled = enabled;
    }

    /**
     * Each of these only queues a message. The current state handles it later on the handler's
     * looper, in the order the messages were posted.
     */
    public void sendPauseMessage() {
        this.handler.sendEmptyMessage(MSG_PAUSE);
    }

    public void sendResumeMessage() {
        this.handler.sendEmptyMessage(MSG_RESUME);
    }

    public void sendCreateMessage() {
        this.handler.sendEmptyMessage(MSG_CREATE);
    }

    public void sendStopScanMessage() {
        this.handler.sendEmptyMessage(MSG_STOP_SCAN);
    }

    public final void clearLastConnectedDeviceAddress() {
        // Removes only the address that ScanState waits for. The second key written by
        // saveLastConnectedDevice stays. After this call, isLastConnectedDevice is false for every
        // car, so the next first scan falls back to the first available car once its timeout
        // fires.
        SharedPreferences preferences = this.activity.getSharedPreferences("app.conf", 0);
        preferences.edit().remove("address_of_last_connected_device").commit();
    }

    @Override
    public void sendDeviceClick(String address) {
        AttachmentBundle attachment = new AttachmentBundle();
        // Stored under "attachments.key.string", the key that every state's click case reads back.
        attachment.put("attachments.key.string", address);
        this.handler.sendMessage(this.handler.obtainMessage(MSG_DEVICE_ON_CLICK, attachment));
    }

    public void attachService(SelfBalancingCarService carService) {
        Logger.logDebug(this.TAG, "onCreate");
        // Only the first service attached is kept and registered as a listener. Later calls are
        // ignored until onDestroyDevice clears the field.
        if (this.service == null) {
            this.service = carService;
            carService.addCarListener(this);
        }

    }

    @Override
    public void sendDeviceManagementShown(boolean shown) {
        // The flag is updated at once, before the message is handled. A repeated call with the
        // same value posts nothing; for example, true, true, false posts two messages.
        if (this.deviceManagementShown != shown) {
            this.deviceManagementShown = shown;
            AttachmentBundle attachment = new AttachmentBundle();
            attachment.put("attachments.key.boolean", shown);
            this.handler.sendMessage(this.handler.obtainMessage(MSG_DEVICE_MANAGEMENT_INTERFACE_SHOWN, attachment));
        }

    }

    /**
     * State 0 removes the car's address and state 1 adds it. Any other state leaves the map
     * unchanged. An existing entry is never replaced, so the map keeps the first car object seen
     * for an address. For example, a second state-1 update for address X while X is present
     * changes nothing, and a state-0 update for an unknown address also does nothing.
     */
    public final void updateAvailableDeviceMapIfNeed(SelfBalancingCar device, int state) {
        switch(state) {
            case 0:
                if (this.availableDevices.containsKey(device.getAddress())) {
                    Logger.logDebug(this.TAG, "updateAvailableDeviceMapIfNeed  UNAVAILABLE  device = " + device);
                    this.availableDevices.remove(device.getAddress());
                }
                break;
            case 1:
                if (!this.availableDevices.containsKey(device.getAddress())) {
                    Logger.logDebug(this.TAG, "updateAvailableDeviceMapIfNeed  AVAILABLE device = " + device);
                    this.availableDevices.put(device.getAddress(), device);
                }
        }

    }

    @Override
    public void stopScan() {
        // Does nothing unless a scan is running and a service is attached. scanStarted is cleared
        // only after the service has been asked to stop.
        if (this.scanStarted && this.service != null) {
            Logger.logDebug(this.getTag(), "stopScan");
            this.service.stopScan();
            this.scanStarted = false;
            this.notifyScanningChanged(false);
        }

    }

    @Override
    public void disconnect(String address) {
        AttachmentBundle attachment = new AttachmentBundle();
        attachment.put("attachments.key.string", address);
        // Code 10 is handled only by ConnectedState. Every other state drops it without effect.
        this.handler.sendMessage(this.handler.obtainMessage(10, attachment));
    }

    public void sendAutoConnectMessage() {
        // In UncreatedState this starts scanning. In ScanState it starts a scan with a 10 s stop
        // timer. DestroyedState only logs it.
        this.handler.sendMessage(this.handler.obtainMessage(MSG_AUTO_CONNECT));
    }

    @Override
    public void onCarChanged(SelfBalancingCar car) {
        // Packs the car's state id as update type 10000. This is the same shape the states read
        // for availability and connection changes.
        AttachmentBundle attachment = new AttachmentBundle();
        attachment.put(KEY_DEVICE, car);
        attachment.put(KEY_UPDATE_TYPE, 10000);
        attachment.put(KEY_UPDATE_CONTENT, car.getStateId());
        this.handler.sendMessage(this.handler.obtainMessage(MSG_ON_DEVICE_UPDATE, attachment));
    }

    @Override
    public void onCarEvent(SelfBalancingCar car, int updateType, Object updateContent) {
        // Passes the event through unchanged. Map updates, transitions and listener calls all
        // happen later, on the handler thread.
        AttachmentBundle attachment = new AttachmentBundle();
        attachment.put(KEY_DEVICE, car);
        attachment.put(KEY_UPDATE_TYPE, updateType);
        attachment.put(KEY_UPDATE_CONTENT, updateContent);
        this.handler.sendMessage(this.handler.obtainMessage(MSG_ON_DEVICE_UPDATE, attachment));
    }

    public void onDestroyDevice() {
        Logger.logDebug(this.TAG, "onDestroy");
        // Runs only while a service is attached, so a second call does nothing. A MSG_CREATE
        // posted earlier but not yet handled is removed, so it cannot restart scanning after the
        // destroy.
        if (this.service != null) {
            this.service.removeCarListener(this);
            this.service = null;
            this.handler.removeMessages(MSG_CREATE);
            this.handler.sendEmptyMessage(MSG_DESTROY);
        }

    }

    public final void notifyDeviceUpdate(SelfBalancingCar device, int updateType, Object updateContent) {
        Logger.logDebug(this.TAG, "notifyDeviceUpdate device = " + device + ", updateType = " + updateType + ", updateContent = " + updateContent);
        // An exception from one listener is caught and printed. The listeners after it are skipped
        // for that update, and the state machine carries on.
        try {
            Iterator<DeviceStateListener> iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                DeviceStateListener listener = iterator.next();
                listener.onDeviceUpdated( device, updateType, updateContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void startScan() {
        Logger.logDebug(this.getTag(), "startScan mIsScanStarted = " + this.scanStarted + ", mService is null = " + (this.service == null));
        // Mirrors stopScan. It does nothing if a scan is already running or no service is
        // attached.
        if (!this.scanStarted && this.service != null) {
            Logger.logDebug(this.getTag(), "startScan");
            this.service.startScan();
            this.scanStarted = true;
            this.notifyScanningChanged(true);
        }

    }



    /**
     * Idle state with no scanning of its own. Create and auto-connect move to ScanState, and a
     * click on a car already in the map connects to it directly.
     */
    public class UncreatedState implements State {
        /**
         * Holds the bundle from the last click message. Only the click case reads it.
         */
        public AttachmentBundle attachment;

        public UncreatedState() {
            this.attachment = new AttachmentBundle();
        }

        @Override
        public void enter() {
            // A selected car whose state id is anything other than 3 is disconnected and dropped
            // by a direct field write, so listeners are not told. A car with state id 3 stays
            // selected.
            if (selectedDevice != null && selectedDevice.getStateId() != 3) {
                selectedDevice.disconnect();
                selectedDevice = null;
            }

            Logger.logDebug(DeviceManager2.this.getTag(), "enter UncreatedState");
        }

        @Override
        public void handleMessage(Message message) {
            switch(message.what) {
                case MSG_CREATE:
                    transitionTo(scanState);
                    break;
                case MSG_DESTROY:
                    transitionTo(destroyedState);
                    break;
                case MSG_DEVICE_ON_CLICK:
                    this.attachment = (AttachmentBundle)message.obj;
                    String address = (String)this.attachment.get("attachments.key.string");
                    SelfBalancingCar device = availableDevices.get(address);
                    if (device != null) {
                        setSelectedDevice(device);
                        transitionTo(connectingState);
                    }
                    break;
                case MSG_UNCREATE:
                    transitionTo(uncreatedState);
                    break;
                case MSG_AUTO_CONNECT:
                    transitionTo(scanState);
            }

        }

        @Override
        public void exit() {
            // Removes any pending MSG_AUTO_CONNECT, so an auto-connect queued while idle is not
            // handled again in the next state.
            handler.removeMessages(MSG_AUTO_CONNECT);
        }
    }


    /**
     * Looks for a car to connect to. On the first entry it waits up to WAIT_TIMEOUT_MS for the
     * last connected car, then falls back to the first connectable car in the map. On later
     * entries it connects to whichever suitable car appears. It leaves for ConnectingState,
     * ConnectedState, UncreatedState, PausedState or DestroyedState, and each exit stops the scan.
     */
    public class ScanState implements State {
        /**
         * Codes 100 and 101 are handled only in this state, and exit removes any that are still
         * pending.
         */
        public static final int MSG_WAIT_FOR_LAST_CONNECTED_DEVICE_TIMEOUT = 100;
        public static final int MSG_CLEAN_SELECTED_DEVICE = 101;
        public static final long WAIT_TIMEOUT_MS = 10000L;
        /**
         * True only until the first exit or the first timeout. Because the state object is reused,
         * later entries do not wait for the last connected car again.
         */
        public boolean waitingForLastConnectedDevice;

        public ScanState() {
            this.waitingForLastConnectedDevice = true;
        }

        public final boolean isLastConnectedDevice(SelfBalancingCar device) {
            // Reads app.conf on each call. If no address was saved or it was cleared, the lookup
            // gives null, and equals returns false for every car.
            String lastAddress = DeviceManager2.this.activity.getSharedPreferences("app.conf", 0).getString("address_of_last_connected_device", (String)null);
            return device.getAddress().equals(lastAddress);
        }

        @Override
        public void enter() {
            // Resets the flag on every entry. connectFirstAvailableDevice or ConnectingState.enter
            // set it again for the chosen model.
            SelfBalancingCar.c403Or404 = false;
            if (selectedDevice != null) {
                Logger.logDebug(DeviceManager2.this.TAG, "ScanState enter mSelectedDevice != null");
                Logger.logDebug(DeviceManager2.this.TAG, "device mode name = " + selectedDevice.getModelName());
                // A selected car that is not updatable or not connectable is dropped, and
                // listeners are told. For example, cancelling in ConnectingState marks the car not
                // connectable, so the car is cleared here on return.
                if(!selectedDevice.isUpdateEnabled() || !selectedDevice.isConnectable()){
                    Logger.logDebug(DeviceManager2.this.TAG, "ScanState enter setSelectedDevice(null)");
                    setSelectedDevice(null);
                }else {
                    // State id 1 goes straight back to ConnectingState, and a scan is also
                    // started.
                    if (selectedDevice.getStateId() == 1) {
                        Logger.logDebug(DeviceManager2.this.TAG, "ScanState enter connecting state");
                        transitionTo(connectingState);
                        DeviceManager2.this.startScan();
                    } else if (selectedDevice.getStateId() == 3) {
                        Logger.logDebug(DeviceManager2.this.TAG, "ScanState enter connected");
                    } else {
                        Logger.logDebug(DeviceManager2.this.TAG, "ScanState enter clean selected device");
                        // For any other state id, MSG_CLEAN_SELECTED_DEVICE fires after 4000 ms.
                        // It drops the car and tries the first available one, unless a state-1
                        // update for the selected car moves to ConnectingState first.
                        handler.sendEmptyMessageDelayed(MSG_CLEAN_SELECTED_DEVICE, 4000);
                    }
                }
            } else {
                Logger.logDebug(DeviceManager2.this.TAG, "ScanState enter mSelectedDevice == null");
                // First entry with no selection: the 10 s timeout is armed, and MSG_AUTO_CONNECT
                // is posted. Its handler starts the scan and arms its own 10 s stop timer.
                if (this.waitingForLastConnectedDevice) {
                    handler.sendEmptyMessageDelayed(MSG_WAIT_FOR_LAST_CONNECTED_DEVICE_TIMEOUT, WAIT_TIMEOUT_MS);
                    handler.sendEmptyMessage(MSG_AUTO_CONNECT);
                } else {
                    // Later entries just start scanning. No stop timer is armed on this path.
                    DeviceManager2.this.startScan();
                }
            }

        }

        @Override
        public void exit() {
            // Runs on every exit. It stops the scan, cancels this state's pending timers and stop
            // request, and ends the wait for the last connected car.
            DeviceManager2.this.stopScan();
            handler.removeMessages(MSG_WAIT_FOR_LAST_CONNECTED_DEVICE_TIMEOUT);
            handler.removeMessages(MSG_CLEAN_SELECTED_DEVICE);
            handler.removeMessages(MSG_STOP_SCAN);
            this.waitingForLastConnectedDevice = false;
        }

        @Override
        public void handleMessage(Message message) {
            Logger.logDebug(DeviceManager2.this.TAG, "ScanState handleMessage");
            String address;
            SelfBalancingCar clickedDevice;
            switch(message.what) {
                case MSG_CREATE:
                    Logger.logDebug(DeviceManager2.this.TAG, "ScanState MSG_CREATE");
                    break;
                case MSG_DESTROY:
                    Logger.logDebug(DeviceManager2.this.TAG, "ScanState MSG_DESTROY");
                    transitionTo(destroyedState);
                    break;
                case MSG_RESUME:
                    Logger.logDebug(DeviceManager2.this.TAG, "ScanState MSG_RESUME");
                    break;
                case MSG_PAUSE:
                    Logger.logDebug(DeviceManager2.this.TAG, "ScanState MSG_PAUSE");
                    transitionTo(pausedState);
                    break;
                case MSG_ON_DEVICE_UPDATE:
                    Logger.logDebug(DeviceManager2.this.TAG, "ScanState MSG_ON_DEVICE_UPDATE");
                    AttachmentBundle attachment = (AttachmentBundle)message.obj;
                    SelfBalancingCar device = (SelfBalancingCar)attachment.get(KEY_DEVICE);
                    Integer updateType = (Integer)attachment.get(KEY_UPDATE_TYPE);
                    Object updateContent = attachment.get(KEY_UPDATE_CONTENT);
                    // Only state-id updates change availability or the selection. Every update, of
                    // any type, still reaches the listeners below.
                    if (updateType == 10000) {
                        Integer state = (Integer)updateContent;
                        DeviceManager2.this.updateAvailableDeviceMapIfNeed(device, state);
                        // A car that becomes available is handled in three ways. While waiting,
                        // only the last connected car is taken. With no selection, the first
                        // qualifying car in the map is taken, and the map now includes this car.
                        // Otherwise, the selected car reappearing is connected again. For example,
                        // while waiting with saved address X, an update for Y only adds Y to the
                        // map; a later update for X selects X and connects.
                        if (state == 1) {
                            if (this.waitingForLastConnectedDevice) {
                                if (this.isLastConnectedDevice(device)) {
                                    DeviceManager2.this.setSelectedDevice(device);
                                    transitionTo(connectingState);
                                }
                            } else if (DeviceManager2.this.selectedDevice == null) {
                                this.connectFirstAvailableDevice();
                            } else if (DeviceManager2.this.selectedDevice == device) {
                                transitionTo(connectingState);
                            }
                        }
                    }

                    // Listeners hear of the update after any transition has been requested.
                    DeviceManager2.this.notifyDeviceUpdate(device, updateType, updateContent);
                    break;
                case MSG_DEVICE_MANAGEMENT_INTERFACE_SHOWN:
                    Logger.logDebug(DeviceManager2.this.TAG, "ScanState MSG_DEVICE_MANAGEMENT_INTERFACE_SHOWN");
                    break;
                case MSG_DEVICE_ON_CLICK:
                    // A click on an address not in the map is logged and ignored.
                    address = (String)((AttachmentBundle)message.obj).get("attachments.key.string");
                    clickedDevice = DeviceManager2.this.availableDevices.get(address);
                    Logger.logDebug(DeviceManager2.this.TAG, "ScanState MSG_DEVICE_ON_CLICK device is null = " + (clickedDevice == null));
                    if (clickedDevice != null) {
                        DeviceManager2.this.setSelectedDevice(clickedDevice);
                        transitionTo(connectingState);
                    }
                    break;
                case MSG_AUTO_CONNECT:
                    Logger.logDebug(DeviceManager2.this.TAG, "ScanState MSG_AUTO_CONNECT");
                    // Each MSG_AUTO_CONNECT arms another stop message 10 s later, without removing
                    // any that are already queued.
                    DeviceManager2.this.startScan();
                    handler.sendEmptyMessageDelayed(MSG_STOP_SCAN, 10000L);
                    break;
                case MSG_STOP_SCAN:
                    Logger.logDebug(DeviceManager2.this.TAG, "ScanState MSG_STOP_SCAN");
                    // The scan itself is stopped by exit. The destination depends only on whether
                    // the selected car reports state id 3.
                    if (selectedDevice != null && selectedDevice.getStateId() == 3) {
                        transitionTo(connectedState);
                    } else {
                        transitionTo(uncreatedState);
                    }
                    break;
                case MSG_WAIT_FOR_LAST_CONNECTED_DEVICE_TIMEOUT:
                    Logger.logDebug(DeviceManager2.this.TAG, "ScanState MSG_WAIT_FOR_LAST_CONNECTED_DEVICE_TIMEOUT");
                    // When the wait ends, the first qualifying car is tried if any were seen. If
                    // none qualifies, the state stays scanning, and the next state-1 update goes
                    // through the no-selection branch. If the map is empty, the manager goes idle.
                    this.waitingForLastConnectedDevice = false;
                    if (availableDevices.size() > 0) {
                        this.connectFirstAvailableDevice();
                    } else {
                        transitionTo(uncreatedState);
                    }
                    break;
                case MSG_CLEAN_SELECTED_DEVICE:
                    Logger.logDebug(DeviceManager2.this.TAG, "ScanState MSG_CLEAN_SELECTED_DEVICE");
                    // The selection is dropped with notification before a replacement is picked,
                    // so listeners first see null.
                    DeviceManager2.this.setSelectedDevice(null);
                    this.connectFirstAvailableDevice();
                    break;
            }

        }

        // Selects and connects the first available device that is ready for connection.
        private void connectFirstAvailableDevice() {
            // "First" means HashMap iteration order over the addresses, not discovery order.
            // Devices that cannot be updated or are not connectable are skipped; if none qualifies,
            // nothing is selected and the state stays in scan.
            Set<String> addresses = availableDevices.keySet();
            Iterator<String> iterator = addresses.iterator();

            while(iterator.hasNext()) {
                String address = iterator.next();
                SelfBalancingCar device = availableDevices.get(address);
                if(device.isUpdateEnabled() && device.isConnectable()) {
                    // Sets the static model flags from the car's name. c403Or404Active is only
                    // raised here; ConnectingState.enter sets both flags again from the same name
                    // test.
                    if(device.getName().equals(SelfBalancingCar.MODEL_C403) || device.getName().equals(SelfBalancingCar.MODEL_C404)){
                        SelfBalancingCar.c403Or404 = true;
                        SelfBalancingCar.c403Or404Active = true;
                    }else {
                        SelfBalancingCar.c403Or404 = false;
                    }
                    device.resetTaskQueue();
                    setSelectedDevice(device);
                    transitionTo(connectingState);
                    // Stops at the first qualifying car, so at most one car is selected and
                    // connected per call.
                    break;
                }
            }

        }
    }

    /**
     * Connects the selected car. It shows a connecting dialog, and opens password dialogs when the
     * car's events call for them. It leaves for ScanState on state id 0 or event 20000, for
     * ConnectedState on state id 3, and for other states on pause, destroy or stop-scan. Each
     * transition into it in this class sets a non-null selectedDevice first, and enter relies on
     * that.
     */
    public class ConnectingState implements State, ConnectingDialog.CancelListener, PasswordCreateDialog.PasswordCreateListener, PasswordVerifyDialog.PasswordVerifyListener {
        /**
         * Each dialog field is null while that dialog is not shown. The show methods check it, so
         * a dialog is never opened twice.
         */
        public ConnectingDialog connectingDialog;
        public PasswordVerifyDialog passwordVerifyDialog;
        public PasswordCreateDialog passwordCreateDialog;
        /**
         * Set by onCancelled and cleared on exit.
         */
        public boolean dialogCancelled;
        /**
         * The last state id the selected car reported. It is the int default 0 before the first
         * update, and -1 after exit. Value 2 lets a newly shown management screen bring back the
         * connecting dialog.
         */
        public int connectionState;

        public ConnectingState() {
            this.dialogCancelled = false;
        }

        @Override
        public void enter() {
            Logger.logDebug(DeviceManager2.this.TAG, "enter ConnectingState");
            // Both static flags are set or cleared from the selected car's name on every entry.
            if(selectedDevice.getName().equals(SelfBalancingCar.MODEL_C403) ||selectedDevice.getName().equals(SelfBalancingCar.MODEL_C404)){
                SelfBalancingCar.c403Or404 = true;
                SelfBalancingCar.c403Or404Active = true;
            }else {
                SelfBalancingCar.c403Or404 = false;
                SelfBalancingCar.c403Or404Active = false;
            }
            // The dialog is shown before connect is called, so the user has a cancel button while
            // the connection is under way.
            if (DeviceManager2.this.connectingDialogEnabled) {
                this.showConnectingDialog();
            }

            selectedDevice.connect();
        }

        @Override
        public void exit() {
            // Dismisses any dialog still open and resets the fields, so the next entry starts with
            // no dialogs and no stale state.
            if (this.connectingDialog != null) {
                this.connectingDialog.dismiss();
                this.connectingDialog = null;
            }

            if (this.passwordCreateDialog != null) {
                this.passwordCreateDialog.dismiss();
                this.passwordCreateDialog = null;
            }

            if (this.passwordVerifyDialog != null) {
                this.passwordVerifyDialog.dismiss();
                this.passwordVerifyDialog = null;
            }

            this.setDialogCancelled(false);
            this.connectionState = -1;
        }

        @Override
        public void handleMessage(Message message) {
            switch(message.what) {
                case MSG_CREATE:
                    Logger.logDebug(DeviceManager2.this.TAG, "ConnectingState MSG_CREATE");
                    break;
                case MSG_DESTROY:
                    // The car is disconnected before leaving, so a half-made connection is not
                    // left open after a destroy or pause.
                    selectedDevice.disconnect();
                    transitionTo(destroyedState);
                    break;
                case MSG_PAUSE:
                    selectedDevice.disconnect();
                    transitionTo(pausedState);
                    break;
                case MSG_ON_DEVICE_UPDATE:
                    AttachmentBundle attachment = (AttachmentBundle)message.obj;
                    SelfBalancingCar device = (SelfBalancingCar)attachment.get(KEY_DEVICE);
                    Integer updateType = (Integer)attachment.get(KEY_UPDATE_TYPE);
                    Object updateContent = attachment.get(KEY_UPDATE_CONTENT);
                    // Availability is updated for any car, not only the one being connected.
                    if (updateType == 10000) {
                        Integer state = (Integer)updateContent;
                        DeviceManager2.this.updateAvailableDeviceMapIfNeed(device, state);
                    }

                    // Only the selected car's events drive transitions and dialogs. Events from
                    // other cars are just forwarded to listeners.
                    if (device == selectedDevice) {
                        switch(updateType) {
                            case 10000:
                                this.connectionState = (Integer)updateContent;
                                // State 0 ends the attempt, whether the user cancelled or the
                                // connect failed.
                                if (this.connectionState == 0) {
                                    transitionTo(scanState);
                                } else if (this.connectionState == 3) {
                                    transitionTo(connectedState);
                                }
                                break;
                            case 10001:
                                // For event updates, 20000 shows a toast and goes back to
                                // scanning. 20100 and 20102 open the create dialog and 20103 and
                                // 20104 open the verify dialog, each with its own message. 20101
                                // only shows a toast. 100123 asks the service to lower the
                                // security level and clears the saved address. The remaining codes
                                // are only logged.
                                switch((Integer)updateContent) {
                                    case 20000:
                                        DeviceManager2.this.showToast(R.string.error_connect_fail);
                                        transitionTo(scanState);
                                        break;
                                    case 20100:
                                    case 20102:
                                        // If a create dialog is already open, no new one is shown
                                        // and the new message is not displayed.
                                        this.showPasswordCreateDialog((Integer)updateContent == 20100 ? R.string.error_password_create_fail : R.string.error_password_create_wrong_value);
                                        break;
                                    case 20101:
                                        DeviceManager2.this.showToast(R.string.error_password_create_fail_partially);
                                        break;
                                    case 20103:
                                    case 20104:
                                        this.showPasswordVerifyDialog((Integer)updateContent == 20103 ? R.string.error_password_verify_fail : R.string.error_password_verify_wrong_value);
                                        break;
                                    case 100123:
                                        Logger.logNotice(DeviceManager2.this.TAG, "receive CREATE_BOND_FAIL_BUT_REQUEST_REDUCE_SECURITY_LEVEL");
                                        DeviceManager2.this.service.reduceSecurityLevel(DeviceManager2.this.selectedDevice);
                                        // Clearing the saved address means a later first scan will
                                        // not wait for this car.
                                        DeviceManager2.this.clearLastConnectedDeviceAddress();
                                        break;
                                    case 100124:
                                        Logger.logNotice(DeviceManager2.this.TAG, "receive CHANGE_PASSWORD_FAIL_BUT_REQUEST_REDUCE_SECURITY_LEVEL");
                                        break;
                                    case 100125:
                                        Logger.logNotice(DeviceManager2.this.TAG, "receive CHANGE_PASSWORD_FAIL_BECAUSE_CREATE_BOND_FAIL");
                                        break;
                                    case 100126:
                                        Logger.logNotice(DeviceManager2.this.TAG, "receive READ_TIMEOUT_BUT_REQUEST_REDUCE_SECURITY_LEVEL");
                                }
                                break;
                            case 10100:
                                // Update types 10100 and 10101 open the dialogs with no message,
                                // through the -1 resource id.
                                this.showPasswordCreateForReset();
                                break;
                            case 10101:
                                this.showPasswordVerifyForReset();
                        }
                    }

                    DeviceManager2.this.notifyDeviceUpdate(device, updateType, updateContent);
                    break;
                case MSG_DEVICE_MANAGEMENT_INTERFACE_SHOWN:
                    Boolean shown = (Boolean)((AttachmentBundle)message.obj).get("attachments.key.boolean");
                    // The connecting dialog is brought back only while the car's last state id was
                    // 2. This check ignores connectingDialogEnabled.
                    if (shown && this.connectionState == 2) {
                        this.showConnectingDialog();
                    }
                    break;
                case MSG_STOP_SCAN:
                    // Leaves the connecting attempt unless the car already reports state id 3. The
                    // car is not disconnected here.
                    DeviceManager2.this.stopScan();
                    if (selectedDevice != null && selectedDevice.getStateId() == 3) {
                        transitionTo(connectedState);
                    } else {
                        transitionTo(uncreatedState);
                    }
            }

        }

        public final void showPasswordCreateForReset() {
            // A negative id selects the dialog's no-argument constructor.
            this.showPasswordCreateDialog(-1);
        }

        public final void showPasswordVerifyForReset() {
            this.showPasswordVerifyDialog(-1);
        }

        public final void showPasswordVerifyDialog(int messageResId) {
            // Only one verify dialog at a time. Showing one also sets firstVerify, which
            // saveCarConfig reads later.
            if (this.passwordVerifyDialog == null) {
                firstVerify = true;
                if (messageResId < 0) {
                    this.passwordVerifyDialog = new PasswordVerifyDialog();
                } else {
                    this.passwordVerifyDialog = new PasswordVerifyDialog(messageResId);
                }

                this.passwordVerifyDialog.setListener(this);
                // The activity must be a FragmentActivity, or this cast throws ClassCastException.
                this.passwordVerifyDialog.show(((FragmentActivity)activity).getSupportFragmentManager(), "DialogPasswordVerify");
            }

        }

        public final void showPasswordCreateDialog(int messageResId) {
            if (this.passwordCreateDialog == null) {
                firstVerify = true;
                if (messageResId < 0) {
                    this.passwordCreateDialog = new PasswordCreateDialog();
                } else {
                    this.passwordCreateDialog = new PasswordCreateDialog(messageResId);
                }

                this.passwordCreateDialog.setListener(this);
                this.passwordCreateDialog.show(((FragmentActivity)activity).getSupportFragmentManager(), "DialogPasswordCreate");
            }

        }

        private void setDialogCancelled(boolean cancelled) {
            this.dialogCancelled = cancelled;
        }

        private boolean isDialogCancelled() {
            return this.dialogCancelled;
        }

        @Override
        public void onCancelled() {
            Logger.logDebug(DeviceManager2.this.TAG, "ConnectingState onCancel ");
            // Marking the car not connectable makes ScanState.enter drop it. The disconnect then
            // reports state id 0, which moves back to ScanState.
            this.setDialogCancelled(true);
            selectedDevice.setConnectable(false);
            selectedDevice.disconnect();
        }

        @Override
        public void onConfirm(String password) {
            // The field is cleared before verifying, so a later wrong-password event can open a
            // new dialog.
            this.passwordVerifyDialog = null;
            selectedDevice.verifyPassword(password);
        }

        @Override
        public void onPasswordCreated(String password) {
            // The field is cleared before the password is sent, so a failure event can open a
            // fresh create dialog.
            this.passwordCreateDialog = null;
            selectedDevice.createPassword(password);
        }

        private void showConnectingDialog() {
            Logger.logDebug(DeviceManager2.this.TAG, "ConnectingState showConnectingDialog");
            // Does nothing while a connecting dialog is already shown.
            if (this.connectingDialog == null) {
                this.connectingDialog = new ConnectingDialog();
                this.connectingDialog.setCancelListener(this);
                this.connectingDialog.show(((FragmentActivity)activity).getSupportFragmentManager(), "DialogConnecting");
            }

        }
    }

    /**
     * Holds the connection. On entry it saves the car's address and the model's feature flags.
     * While the management screen is shown it scans for other cars, and it handles disconnect
     * requests and switching to a clicked car. Every exit stops the scan, dismisses the confirm
     * dialog and resets the fields below.
     */
    public class ConnectedState implements State, DisconnectConfirmDialog.ConfirmListener {
        public DisconnectConfirmDialog disconnectConfirmDialog;
        /**
         * A car clicked while connected, to connect after the current one drops. Exit clears it.
         */
        public SelfBalancingCar pendingDevice;
        /**
         * Marks that a state-0 update is expected because the manager itself asked to disconnect.
         * Exit resets it.
         */
        public boolean disconnectRequested;

        public ConnectedState() {
        }

        @Override
        public void enter() {
            Logger.logDebug(DeviceManager2.this.getTag(), "enter ConnectedState");
            // Sends an analytics event on every entry.
            MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "car_connect_ok");
            // The address is saved first, then the config. Both read selectedDevice, which each
            // path here checks is non-null.
            this.saveLastConnectedDevice(selectedDevice);
            this.saveCarConfig();
        }

        @Override
        public void exit() {
            if (service != null) {
                DeviceManager2.this.stopScan();
            }


            if (this.disconnectConfirmDialog != null) {
                this.disconnectConfirmDialog.dismiss();
                this.disconnectConfirmDialog = null;
            }

            this.setDisconnectRequested(false);
            this.pendingDevice = null;
            Logger.logDebug(DeviceManager2.this.TAG, "leave connectedState");
        }

        public final void saveLastConnectedDevice(SelfBalancingCar device) {
            // Writes the address under two keys. clearLastConnectedDeviceAddress removes only the
            // first, so the second keeps the last address even after it is cleared.
            SharedPreferences.Editor editor = DeviceManager2.this.activity.getSharedPreferences("app.conf", 0).edit();
            editor.putString("address_of_last_connected_device", device.getAddress());
            editor.putString("address_of_last_connected_device_not_clean", device.getAddress());
            editor.commit();
        }

        public final void setDisconnectRequested(boolean requested) {
            this.disconnectRequested = requested;
        }

        public final boolean isDisconnectRequested() {
            return this.disconnectRequested;
        }

        @Override
        public void onConfirmed(boolean confirmed) {
            // On confirm the car is marked not connectable and disconnected. The resulting state-0
            // update then takes the disconnect-requested path in handleMessage. Declining only
            // closes the dialog.
            this.disconnectConfirmDialog = null;
            if (confirmed) {
                this.setDisconnectRequested(true);
                selectedDevice.setConnectable(false);
                selectedDevice.disconnect();
            }

        }

        @Override
        public void handleMessage(Message message) {
            String address;
            switch(message.what) {
                case MSG_CREATE:
                    Logger.logDebug(DeviceManager2.this.TAG, "ConnectedState MSG_CREATE");
                    DeviceManager2.this.startScan();
                    break;
                case MSG_DESTROY:
                    selectedDevice.disconnect();
                    transitionTo(destroyedState);
                    break;
                case MSG_ON_DEVICE_UPDATE:
                    AttachmentBundle attachment = (AttachmentBundle)message.obj;
                    SelfBalancingCar device = (SelfBalancingCar)attachment.get(KEY_DEVICE);
                    Integer updateType = (Integer)attachment.get(KEY_UPDATE_TYPE);
                    Object updateContent = attachment.get(KEY_UPDATE_CONTENT);
                    if (updateType == 10000) {
                        Integer state = (Integer)updateContent;
                        DeviceManager2.this.updateAvailableDeviceMapIfNeed(device, state);
                    }

                    if (device == selectedDevice) {
                        switch(updateType) {
                            case 10000:
                                // State 0 acts only after a requested disconnect. With no pending
                                // car the state is chosen again from the current state id; with a
                                // pending car, that car is selected and connected.
                                if ((Integer)updateContent == 0 && this.isDisconnectRequested()) {
                                    if (this.pendingDevice == null) {
                                        if (selectedDevice != null && selectedDevice.getStateId() == 3) {
                                            transitionTo(connectedState);
                                        } else {
                                            transitionTo(uncreatedState);
                                        }
                                    } else {
                                        DeviceManager2.this.setSelectedDevice(this.pendingDevice);
                                        transitionTo(connectingState);
                                    }
                                }
                                break;
                            case 10001:
                                Integer eventCode = (Integer)updateContent;
                                // Event 20001 shows a toast and returns to scanning. Other event
                                // codes only reach listeners.
                                if (eventCode == 20001) {
                                    DeviceManager2.this.showToast(R.string.error_connected_fail);
                                    transitionTo(scanState);
                                    // The lost car connects again, through ConnectingState, once seen.
                                    DeviceManager2.this.startScan();
                                }
                                break;
                            case 10223:
                                // Update type 10223 rewrites the model's feature flags from the
                                // car's current values.
                                this.saveCarConfig();
                        }
                    }

                    DeviceManager2.this.notifyDeviceUpdate(device, updateType, updateContent);
                    break;
                case MSG_DEVICE_MANAGEMENT_INTERFACE_SHOWN:
                    Boolean shown = (Boolean)((AttachmentBundle)message.obj).get("attachments.key.boolean");
                    // The scan runs only while the management screen is shown, so other cars can
                    // be listed there.
                    if (shown) {
                        Logger.logDebug(DeviceManager2.this.TAG, "ScanState MSG_DEVICE_MANAGEMENT_INTERFACE_SHOWN");
                        DeviceManager2.this.startScan();
                    } else {
                        DeviceManager2.this.stopScan();
                    }
                    break;
                case MSG_DEVICE_ON_CLICK:
                    address = (String)((AttachmentBundle)message.obj).get("attachments.key.string");
                    SelfBalancingCar clickedDevice = DeviceManager2.this.availableDevices.get(address);
                    // A click on the same car with confirmation on and state id 3 asks first. The
                    // same car with confirmation off is disconnected and connected again;
                    // setSelectedDevice does nothing there because the reference is unchanged. Any
                    // other known car, including the same car when confirmation is on but its
                    // state id is not 3, takes the last branch. Unknown addresses do nothing.
                    if (clickedDevice == selectedDevice && DeviceManager2.this.disconnectConfirmEnabled && selectedDevice != null && selectedDevice.getStateId() == 3) {
                        this.showDisconnectConfirmDialog();
                    } else if (clickedDevice == selectedDevice && !DeviceManager2.this.disconnectConfirmEnabled) {
                        this.setDisconnectRequested(true);
                        selectedDevice.setConnectable(true);
                        selectedDevice.disconnect();
                        DeviceManager2.this.setSelectedDevice(clickedDevice);
                        transitionTo(connectingState);
                    } else if (clickedDevice != null) {
                        this.setDisconnectRequested(true);
                        this.pendingDevice = clickedDevice;
                        selectedDevice.disconnect();
                        DeviceManager2.this.setSelectedDevice(clickedDevice);
                        transitionTo(connectingState);
                    }
                    break;
                case MSG_STOP_SCAN:
                    // Stops scanning but stays connected.
                    DeviceManager2.this.stopScan();
                    break;
                case 10:
                    // Disconnect: only the connected car itself, asking first when confirmation
                    // is on.
                    address = (String)((AttachmentBundle)message.obj).get("attachments.key.string");
                    if (selectedDevice != null && selectedDevice.getAddress().equals(address)) {
                        if (DeviceManager2.this.disconnectConfirmEnabled) {
                            this.showDisconnectConfirmDialog();
                        } else {
                            this.onConfirmed(true);
                        }
                    }
                    break;
            }

        }


        /**
         * Only one confirm dialog at a time. onConfirmed clears the field again.
         */
        private void showDisconnectConfirmDialog() {
            if (this.disconnectConfirmDialog == null) {
                this.disconnectConfirmDialog = new DisconnectConfirmDialog();
                this.disconnectConfirmDialog.setConfirmListener(this);
                this.disconnectConfirmDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "DialogDisconnectConfirm");
            }

        }

        // Stores the feature configuration of the connected car model in the preferences.
        private void saveCarConfig() {
            // A null model code is passed on as an empty string. The other three values are passed
            // as given.
            String modelInternal = selectedDevice.getModelCode();
            String versionName = selectedDevice.getVersionName();
            String brandName = selectedDevice.getHardwareRevision();
            String seriesName = selectedDevice.getFirmwareRevision();
            LockInfo.CarConfig config = LockInfo.buildCarConfig(activity, modelInternal == null ? "" : modelInternal, versionName, brandName, seriesName);
            SharedPreferences.Editor editor = DeviceManager2.this.activity.getSharedPreferences("app.conf", 0).edit();
            // Enum settings are stored by name(), so reading them back needs the same enum
            // constant names.
            editor.putBoolean("show_lock_widget", config.showLockWidget);
            editor.putBoolean("show_head_light", config.showHeadLight);
            editor.putBoolean("show_high_beam_widget", config.showHighBeamWidget);
            editor.putBoolean("show_handlebar_light_widget", config.showHandlebarLightWidget);
            editor.putBoolean("show_attitude_feature", config.showAttitudeFeature);
            editor.putString("show_calibration_feature", config.calibrationFeature.name());
            editor.putBoolean("SUPPORT_REMOTE_CONTROL", config.supportRemoteControl);
            editor.putBoolean("show_work_mode", config.showWorkMode);
            editor.putBoolean("show_state", config.showState);
            editor.putString("show_speed_adjustment_feature", config.speedAdjustmentFeature.name());
            editor.putString("lock_condition", config.lockCondition.name());
            editor.putString("model_show_name", config.modelShowName);
            LockInfo.BalanceConfig balanceConfig = config.balanceConfig;
            // When the balance or motor block is null, its keys are not written, so values from a
            // previous model stay in app.conf.
            if (balanceConfig != null) {
                editor.putBoolean("support_electric_mode", balanceConfig.supportElectricMode());
                editor.putBoolean("is_gear", balanceConfig.isGear());
                editor.putBoolean("IS_GEAR_LIFTED", balanceConfig.isGearLifted());
                editor.putBoolean("show_electric_mode_switch", balanceConfig.showElectricModeSwitch());
                editor.putFloat("gear_min", balanceConfig.gearMin());
                editor.putFloat("gear_max", balanceConfig.gearMax());
            }

            LockInfo.MotorConfig motorConfig = config.motorConfig;
            if (motorConfig != null) {
                editor.putBoolean("support_power_mode", motorConfig.supportPowerMode());
                editor.putBoolean("is_power_gear", motorConfig.isPowerGear());
                editor.putBoolean("is_power_gear_lifted", motorConfig.isPowerGearLifted());
                editor.putBoolean("show_power_mode_switch", motorConfig.showPowerModeSwitch());
                editor.putFloat("power_gear_min ", motorConfig.powerGearMin());
                editor.putFloat("power_gear_max", motorConfig.powerGearMax());
            }

            StringBuilder log = new StringBuilder();
            // Electric mode is switched off only after a password dialog has been shown, and only
            // for the four listed display names when the model supports electric mode and the
            // region is not restricted. For example, "R5+" with firstVerify true calls
            // switchElectricMode(false) and stores auth_electric_mode false in its own preferences
            // file.
            if (selectedDevice != null && firstVerify) {
                if (balanceConfig != null && balanceConfig.supportElectricMode() && !ApplicationMain.isRegionRestricted(activity) &&
                        (TextUtils.equals(config.modelShowName, "R3") ||
                                TextUtils.equals(config.modelShowName, "R5+") ||
                                TextUtils.equals(config.modelShowName, "R6") ||
                                TextUtils.equals(config.modelShowName, "R8+"))) {
                    SharedPreferences.Editor electricModeEditor = activity.getSharedPreferences("app.electric.mode", 0).edit();
                    selectedDevice.switchElectricMode(false);
                    electricModeEditor.putBoolean("auth_electric_mode", false);
                    electricModeEditor.commit();
                    log.append("turn off electric mode");
                }
            }

            // Affects only the log text.
            if (selectedDevice == null) {
                log.append("mSelectedDevice == null");
            } else {
                log.append("mVariantModelName:").append(config.modelShowName).append(";mFirstVerify：").append(firstVerify);
            }

            // All config keys go out in this one commit, after the electric-mode block.
            editor.commit();
            Logger.logDebug(DeviceManager2.this.TAG, log.toString());
        }
    }

    /**
     * Waits while paused. Resume or stop-scan return to ConnectedState if the selected car reports
     * state id 3, and to UncreatedState otherwise. Availability keeps updating, but listeners are
     * not notified and clicks are ignored.
     */
    public class PausedState implements State {
        public PausedState() {
        }

        @Override
        public void enter() {
            Logger.logDebug(DeviceManager2.this.TAG, " enter PausedState");
        }

        @Override
        public void exit() {
            Logger.logDebug(DeviceManager2.this.TAG, "leave PausedState");
        }

        @Override
        public void handleMessage(Message message) {
            switch(message.what) {
                case MSG_DESTROY:
                    transitionTo(destroyedState);
                    break;
                case MSG_RESUME:
                    if (selectedDevice != null && selectedDevice.getStateId() == 3) {
                        transitionTo(connectedState);
                    } else {
                        transitionTo(uncreatedState);
                    }
                    break;
                case MSG_ON_DEVICE_UPDATE:
                    AttachmentBundle attachment = (AttachmentBundle)message.obj;
                    SelfBalancingCar device = (SelfBalancingCar)attachment.get(KEY_DEVICE);
                    int updateType = (Integer)attachment.get(KEY_UPDATE_TYPE);
                    Object updateContent = attachment.get(KEY_UPDATE_CONTENT);
                    if (updateType == 10000) {
                        int state = (Integer)updateContent;
                        DeviceManager2.this.updateAvailableDeviceMapIfNeed(device, state);
                    }
                // The update case falls into this break, so in this state updates change only the
                // map and never reach listeners.
                case MSG_PAUSE:
                default:
                    break;
                // A stop-scan request also ends the pause, choosing the next state the same way as
                // resume.
                case MSG_STOP_SCAN:
                    DeviceManager2.this.stopScan();
                    if (selectedDevice != null && selectedDevice.getStateId() == 3) {
                        transitionTo(connectedState);
                    } else {
                        transitionTo(uncreatedState);
                    }
            }

        }
    }

    /**
     * Reached after onDestroyDevice. A create restarts scanning, a click on a known car connects
     * to it directly, and most other messages are only logged.
     */
    public class DestroyedState implements State {
        public DestroyedState() {
        }

        @Override
        public void enter() {
            Logger.logDebug(DeviceManager2.this.TAG, "enter DestroyedState");
        }

        @Override
        public void exit() {
            Logger.logDebug(DeviceManager2.this.TAG, "leave DestroyedState");
        }

        @Override
        public void handleMessage(Message message) {
            Logger.logDebug(DeviceManager2.this.TAG, "DestroyedState handleMessage");
            switch(message.what) {
                case MSG_CREATE:
                    Logger.logDebug(DeviceManager2.this.TAG, "DestroyedState MSG_CREATE");
                    transitionTo(scanState);
                    break;
                case MSG_DESTROY:
                    Logger.logDebug(DeviceManager2.this.TAG, "DestroyedState MSG_DESTROY");
                    // A second destroy only targets this same state again.
                    transitionTo(destroyedState);
                    break;
                case MSG_RESUME:
                    Logger.logDebug(DeviceManager2.this.TAG, "DestroyedState MSG_RESUME");
                    break;
                case MSG_PAUSE:
                    Logger.logDebug(DeviceManager2.this.TAG, "DestroyedState MSG_PAUSE");
                    break;
                case MSG_DEVICE_MANAGEMENT_INTERFACE_SHOWN:
                    Logger.logDebug(DeviceManager2.this.TAG, "DestroyedState MSG_DEVICE_MANAGEMENT_INTERFACE_SHOWN");
                    break;
                case MSG_DEVICE_ON_CLICK:
                    Logger.logDebug(DeviceManager2.this.TAG, "DestroyedState MSG_DEVICE_ON_CLICK");
                    String address = (String)((AttachmentBundle)message.obj).get("attachments.key.string");
                    SelfBalancingCar device = DeviceManager2.this.availableDevices.get(address);
                    if (device != null) {
                        DeviceManager2.this.setSelectedDevice(device);
                        transitionTo(connectingState);
                    }
                    break;
                case MSG_UNCREATE:
                    Logger.logDebug(DeviceManager2.this.TAG, "DestroyedState MSG_UNCREATE");
                    transitionTo(uncreatedState);
                    break;
                case MSG_AUTO_CONNECT:
                    Logger.logDebug(DeviceManager2.this.TAG, "DestroyedState MSG_AUTO_CONNECT");
                    break;
                default:
                    break;
            }

        }
    }
}
