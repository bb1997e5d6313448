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
}
