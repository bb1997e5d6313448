package app.bluetooth2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import gatt.GattCharacteristic;

/**
 * The one GATT link of a device. Every result comes back through the GattListener.
 */
public interface GattWrapper {
    void setListener(GattListener listener);

    void setDevice(BluetoothDevice device);

    void onBondStateChanged(int state);

    void connect();

    void disconnect();

    void close();

    boolean discoverServices();

    boolean readRssi();

    boolean removeBond();

    boolean createBond();

    /**
     * The bond state of the device (BluetoothDevice.BOND_*).
     */
    int getConnectionState();

    boolean refreshBleCache();

    boolean requestConnectionPriority(int priority);

    BluetoothGattService getService(UUID uuid);

    boolean readCharacteristic(BluetoothGattCharacteristic characteristic);

    boolean writeCharacteristic(BluetoothGattCharacteristic characteristic);

    boolean writeDescriptor(BluetoothGattDescriptor descriptor);

    boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable);

    /**
     * Finds the characteristic the value belongs to and sets its bytes; null when the connected
     * device lacks it.
     */
    BluetoothGattCharacteristic updateCharacteristic(GattCharacteristic value);

    /**
     * Turns a characteristic's notifications on or off at both ends: here, and at the device
     * through its client configuration descriptor. A null characteristic (one the device lacks)
     * is skipped.
     */
    default boolean setNotificationEnabled(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (characteristic == null || !setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattCharacteristic.CLIENT_CONFIG_UUID);
        if (descriptor == null) {
            return true;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return writeDescriptor(descriptor);
    }
}
