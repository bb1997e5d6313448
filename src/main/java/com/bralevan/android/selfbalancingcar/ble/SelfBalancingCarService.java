/*
 * Runs as a bound Android service that keeps one CarDevice per Bluetooth address. The map is
 * seeded from the DeviceStore at creation and grows as the BLE scanner reports new devices.
 * onCreate runs its steps in a fixed order: it loads devices, builds the scanner, registers the
 * adapter and bond receiver, and only then applies the current Bluetooth state, because
 * setBluetoothState touches both the scanner and the map. A scan runs only while both the
 * requested flag and the adapter-enabled flag are true. Device updates arrive through onUpdate,
 * may cause the device to be persisted, and are then relayed to every registered DeviceListener.
 */
package com.bralevan.android.selfbalancingcar.ble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.bralevan.android.selfbalancingcar.ble.protocol.config.ScanConfig;
import com.bralevan.android.selfbalancingcar.ble.store.DeviceRecord;
import com.bralevan.android.selfbalancingcar.ble.store.DeviceStore;
import com.ble.lib.bluetooth.connection.Connection;
import com.ble.lib.bluetooth.connection.GattConnection;
import com.ble.lib.bluetooth.device.BleDevice;
import com.ble.lib.bluetooth.device.UpdateListener;
import com.ble.lib.bluetooth.scan.BleScanner;
import com.ble.lib.bluetooth.scan.ScanListener;
import com.ble.lib.bluetooth.scan.Scanner;
import com.ble.lib.bluetooth.util.BluetoothUtils;
import com.ble.lib.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Self balancing car service.
 */
public class SelfBalancingCarService extends Service implements UpdateListener, ScanListener {
    // The Constant TAG.
    private static final String TAG = "SelfBalancingCarService";
    /** The devices, keyed by address. */
    HashMap<String, CarDevice> devices;
    /** The device store. */
    private DeviceStore deviceStore;
    /** The binder. */
    private final IBinder binder = new ServiceBinder(this);
    /** The listeners. */
    private ArrayList<DeviceListener> listeners = new ArrayList<>();
    /** The scanner. */
    private Scanner scanner;
    /** Receiver for bluetooth adapter and bond state changes. */
    private BroadcastReceiver scanReceiver = new BluetoothStateReceiver(this);
    /** Whether the bluetooth is enabled. */
    private boolean bluetoothEnabled;
    /** Whether is scanning. */
    private boolean scanning;

    /**
     * Notifies listeners.
     *
     * @param device
     */
    private void notifyListeners(CarDevice device) {
        // The listener list is also the lock used by addListener and removeListener, so
        // registration cannot change the list while this loop walks it. Each listener is told of
        // the new device once, in registration order.
        synchronized (listeners) {
            for (DeviceListener listener : listeners) {
                listener.onDeviceAdded(device);
            }
        }
    }

    /**
     * Notifies listeners on update.
     *
     * @param device
     * @param action
     * @param data
     */
    private void notifyListenersUpdate(CarDevice device, int action, Object data) {
        // Takes the same lock as notifyListeners, so listeners added or removed during an update
        // wait until the loop ends.
        synchronized (listeners) {
            for (DeviceListener listener : listeners) {
                listener.onDeviceUpdate(device, action, data);
            }
        }
    }

    /**
     * Sets the bluetooth state.
     *
     * @param state
     * - true if the bluetooth is enabled.
     */
    private void setBluetoothState(boolean state) {
        Logger.debug(TAG, (new StringBuilder()).append("setBluetoothState(").append(state).append(")").toString());
        // Only a real change does anything, so repeated reports of the same state are ignored. The
        // field starts false, so if onCreate passes false nothing runs at all.
        if (bluetoothEnabled != state) {
            bluetoothEnabled = state;
            if (bluetoothEnabled) {
                // Scanning resumes only if startScan was called earlier, because the scanning flag
                // survives adapter off and on cycles.
                maybeStartScan();
            } else {
                // The scanning flag is left set, so the scan restarts by itself once the adapter
                // is enabled again. Every known device, whether restored or scanned, is marked
                // unavailable.
                scanner.stopScan();
                for (CarDevice device : devices.values()) {
                    device.setAvailable(false);
                }
            }
        }
    }

    /**
     * Saves a self balancing car.
     *
     * @param device
     */
    private void saveDevice(CarDevice device) {
        // Only the name and address are persisted; these are the two values initDevices reads back
        // to rebuild the device on the next service start.
        DeviceRecord record = new DeviceRecord(device.getName(), device.getAddress());
        deviceStore.save(record);
        // Setting the flag keeps the state-3 branch in onUpdate from saving this device again.
        device.setSaved(true);
    }

    /**
     * Initiate cars.
     */
    private void initDevices() {
        devices = new HashMap<>();
        deviceStore = new DeviceStore(this);
        List<DeviceRecord> list = deviceStore.getDevices();
        for (DeviceRecord record : list) {
            // Stored devices are rebuilt from name and address alone, with null as the last
            // argument. Their GattConnection gets no BluetoothDevice, unlike devices created in
            // onDeviceFound.
            CarDevice device = new CarDevice(this, record.name, record.address, null);
            device.setUpdateListener(this);
            Connection connection = new GattConnection(this);
            device.setConnection(connection);
            // Keying by address lets a later scan result for the same car find this entry in
            // onDeviceFound and refresh it instead of adding a second one.
            devices.put(device.getAddress(), device);
        }
    }

    /**
     * Initiate the scanner.
     */
    private void initScanner() {
        scanner = new BleScanner(this);
        scanner.setListener(this);
        // Results are narrowed by ScanConfig.FILTER before they ever reach onDeviceFound.
        scanner.setFilter(ScanConfig.FILTER);
    }

    /**
     * Registers the scan receiver.
     */
    private void registerScanReceiver() {
        IntentFilter intentfilter = new IntentFilter();
        // Both actions are delivered to the same BluetoothStateReceiver, which was built with this
        // service.
        intentfilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentfilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        registerReceiver(scanReceiver, intentfilter);
    }

    /**
     * Starts scan if possible.
     */
    private void maybeStartScan() {
        // Both conditions are needed: scanning holds the caller's request and bluetoothEnabled
        // holds the adapter state. Whichever of the two becomes true last starts the scan.
        if (bluetoothEnabled && scanning) {
            scanner.startScan();
        }
    }

    /**
     * Unregister the scan receiver.
     */
    private void unregisterScanReceiver() {
        // Pairs with registerScanReceiver in onCreate; onDestroy calls this before releasing the
        // scanner.
        unregisterReceiver(scanReceiver);
    }

    /**
     * Start scan.
     */
    public void startScan() {
        Logger.debug(TAG, "startScan()");
        // The request is recorded even while Bluetooth is off, so setBluetoothState(true) can
        // start the scan later.
        scanning = true;
        maybeStartScan();
    }

    /* (non-Javadoc)
     * @see com.ble.lib.bluetooth.scan.ScanListener#onDeviceFound(android.bluetooth.BluetoothDevice, int)
     */
    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi) {
        // A known address, whether restored from the store or seen earlier, only has its device
        // and signal strength refreshed. Listeners are not told about it again.
        if (devices.containsKey(device.getAddress())) {
            ((CarDevice) devices.get(device.getAddress())).update(device, rssi);
        } else {
            // A new car is built from the scanned BluetoothDevice and RSSI and registered with
            // this service for updates. It gets a connection bound to that device and is announced
            // once through notifyListeners.
            CarDevice carDevice = new CarDevice(this, device, rssi, true, null);
            carDevice.setUpdateListener(this);
            Connection connection = new GattConnection(this);
            connection.setDevice(device);
            carDevice.setConnection(connection);
            devices.put(carDevice.getAddress(), carDevice);
            notifyListeners(carDevice);
        }
    }

    /* (non-Javadoc)
     * @see com.ble.lib.bluetooth.device.UpdateListener#onUpdate(com.ble.lib.bluetooth.device.BleDevice, int, java.lang.Object)
     */
    @Override
    public void onUpdate(BleDevice source, int action, Object data) {
        Logger.debug(TAG, (new StringBuilder()).append("onUpdate(").append(source).append(", ")
                .append(action).append(", ").append(data).append(")").toString());
        // The cast holds because this service registers itself as the update listener only on
        // CarDevice instances.
        CarDevice device = (CarDevice) source;
        switch (action) {
            case 10000:
                // State 3 saves a device that is not stored yet
                if ((Integer) data == 3 && !device.isSaved()) {
                    saveDevice(device);
                }
                break;
            // Action 10004 saves the device regardless of its saved flag.
            case 10004:
                saveDevice(device);
                break;
            default:
                break;
        }
        // Listeners receive every action, including those not handled above and those that just
        // triggered a save.
        notifyListenersUpdate(device, action, data);
    }

    /**
     * Registers a listener.
     *
     * @param listener
     */
    public void addListener(DeviceListener listener) {
        synchronized (listeners) {
            Logger.debug(TAG,
                    (new StringBuilder()).append("registerListener(").append(listener).append(")").toString());
            listeners.add(listener);
        }
    }

    /**
     * Stop scan.
     */
    public void stopScan() {
        Logger.debug(TAG, "stopScan()");
        // Clearing the flag keeps a later setBluetoothState(true) from restarting the scan.
        scanning = false;
        scanner.stopScan();
    }

    /**
     * Unregisters a listener.
     *
     * @param listener
     */
    public void removeListener(DeviceListener listener) {
        synchronized (listeners) {
            Logger.debug(TAG,
                    (new StringBuilder()).append("unregisterListener(").append(listener).append(")").toString());
            listeners.remove(listener);
        }
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onCreate() {
        Logger.debug(TAG, "onCreate()");
        initDevices();
        initScanner();
        registerScanReceiver();
        // The current adapter state is applied last, after the map and the scanner exist, because
        // setBluetoothState may use both.
        setBluetoothState(BluetoothUtils.isEnabled(this));
    }

    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()");
        unregisterScanReceiver();
        scanner.release();
        // Every device is closed as the service goes away, whether it was restored or found by a
        // scan.
        for (CarDevice device : devices.values()) {
            device.close();
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG,
                (new StringBuilder()).append("onStartCommand(").append(intent).append(", ").append(flags).append(", ")
                        .append(startId).append(")").toString());
        return 1;
    }

}
