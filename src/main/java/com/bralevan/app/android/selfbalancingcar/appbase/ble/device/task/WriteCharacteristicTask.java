/*
 * Writes one GattCharacteristic value to the device and waits for the write message with the same
 * UUID. It then records success and parses the characteristic data from that message into
 * response.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;

import app.statemachine.AttachmentBundle;

import gatt.CharacteristicData;

import gatt.GattCharacteristic;
import app.ble.device.AbstractBleDevice;

public abstract class WriteCharacteristicTask extends BaseTask {
    public GattCharacteristic data;
    public int errorCode;
    public GattCharacteristic response;
    /**
     * Becomes true only when a matching write reports status 0. It stays false when execute finds
     * no characteristic, even though success is reported then.
     */
    public boolean success = false;

    public WriteCharacteristicTask(GattCharacteristic data, int errorCode) {
        this.data = data;
        this.errorCode = errorCode;
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = true;
        if (message.what != AbstractBleDevice.MSG_CHARACTERISTIC_WRITE) {
            handled = false;
        } else {
            AttachmentBundle attachmentBundle = (AttachmentBundle) message.obj;
            int intValue = ((Integer) attachmentBundle.get("attachment.gatt.status")).intValue();
            CharacteristicData characteristicData = (CharacteristicData) attachmentBundle.get("attachment.gatt.characteristic.data");
            // Writes to other UUIDs return false so those messages reach other handlers.
            if (this.data.getUuid().equals(characteristicData.uuid)) {
                if (intValue != 0) {
                    this.success = false;
                    this.callback.onError(this.errorCode);
                } else {
                    this.success = true;
                    this.response = this.device.getParser().parse(characteristicData);
                    this.callback.onSuccess();
                }
                return handled;
            }
            handled = false;
        }
        return handled;
    }

    @Override
    public void execute() {
        // updateCharacteristic turns data into the device's characteristic. A null result skips
        // the write, and the task succeeds at once with response left null.
        BluetoothGattCharacteristic characteristic = this.device.getConnector().updateCharacteristic(this.data);
        if (characteristic != null) {
            this.device.getConnector().writeCharacteristic(characteristic);
        } else {
            this.callback.onSuccess();
        }
    }
}
