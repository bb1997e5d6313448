/*
 * Callbacks that a GattWrapper drives. GattConnection forwards each BluetoothGattCallback event
 * here without the BluetoothGatt argument, and feeds onBondResult from its own onBondStateChanged.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * BluetoothGattCallback without the BluetoothGatt argument, plus the bond result of the device.
 */
public interface GattListener {
    void onConnectionStateChange(int status, int newState);

    void onServicesDiscovered(int status);

    void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

    void onDescriptorRead(BluetoothGattDescriptor descriptor, int status);

    void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status);

    void onReadRemoteRssi(int rssi, int status);

    /**
     * From GattConnection, status is always GATT_SUCCESS and state is the bond state it received.
     */
    void onBondResult(int status, int state);
}
