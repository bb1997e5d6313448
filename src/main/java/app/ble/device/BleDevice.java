/*
 * Interface for a BLE device. Through it the device's connection is opened, dropped, paused and
 * resumed, the device and its mainboard get firmware updates, and the device holds a GattWrapper
 * for its link. The device also takes scan results and adapter and bond changes from the system,
 * and hands its events and errors to one BleDeviceListener.
 */
package app.ble.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import app.bluetooth2.GattWrapper;
import gatt.CharacteristicParser;

/**
 * What tasks and the service see of a BLE device. AbstractBleDevice implements all of it but
 * getParser, which the concrete device supplies with its GATT profile.
 */
public interface BleDevice {

    /**
     * Receives the device's events. The meaning of each event code and its attachment is set by
     * the implementation that calls notifyListener.
     */
    interface BleDeviceListener {
        void onEvent(BleDevice device, int event, Object attachment);
    }

    String getLogTag();

    void destroy();

    void connect();

    void disconnect();

    void pause();

    void resume();

    void startFirmwareUpdate(String fileNamePrefix);

    void cancelFirmwareUpdate();

    void startMainboardFirmwareUpdate(String fileNamePrefix);

    void cancelMainboardFirmwareUpdate();

    void setListener(BleDeviceListener listener);

    BleDeviceListener getListener();

    void setConnector(GattWrapper connector);

    GattWrapper getConnector();

    void setAutoConnect(boolean autoConnect);

    boolean isAutoConnect();

    int getStateId();

    int getRssi();

    Context getContext();

    String getName();

    String getAddress();

    Handler getMessageHandler();

    String getHardwareRevision();

    String getFirmwareRevision();

    String getSoftwareRevision();

    /**
     * The flag chooses whether the link is also dropped after the error is reported; notifyError
     * has no such choice.
     */
    void notifyErrorOptionallyDisconnect(int error, boolean shouldDisconnect);

    void notifyError(int error);

    void notifyListener(int event, Object attachment);

    void onScanned(BluetoothDevice device, int rssi);

    void onBleStateChanged(boolean on);

    void onBondStateChanged(int state);

    CharacteristicParser getParser();
}
