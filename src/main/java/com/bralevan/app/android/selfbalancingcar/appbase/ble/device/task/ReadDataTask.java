/*
 * Reads data by writing a request. Subclasses build the request and choose the error code, execute
 * writes it, and the matching characteristic-write message is parsed into response.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;

import app.statemachine.AttachmentBundle;

import gatt.CharacteristicData;

import gatt.GattCharacteristic;
import app.ble.device.AbstractBleDevice;

public abstract class ReadDataTask extends BaseTask {
    public int errorCode;
    public GattCharacteristic request;
    public GattCharacteristic response;

    public abstract GattCharacteristic createRequest();

    public abstract int getErrorCode();

    @Override
    public void cancel() {
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = true;
        // Unlike ReadCharacteristicTask, this waits for the write message for the request UUID,
        // and the data in that message is what gets parsed.
        if (message.what != AbstractBleDevice.MSG_CHARACTERISTIC_WRITE) {
            handled = false;
        } else {
            AttachmentBundle attachmentBundle = (AttachmentBundle) message.obj;
            int intValue = ((Integer) attachmentBundle.get("attachment.gatt.status")).intValue();
            CharacteristicData characteristicData = (CharacteristicData) attachmentBundle.get("attachment.gatt.characteristic.data");
            if (this.request.getUuid().equals(characteristicData.uuid)) {
                if (intValue != 0) {
                    this.callback.onError(this.errorCode);
                } else {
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
        // request and errorCode are filled in here, so handleMessage relies on execute having run
        // first.
        this.request = createRequest();
        this.errorCode = getErrorCode();
        BluetoothGattCharacteristic characteristic = this.device.getConnector().updateCharacteristic(this.request);
        if (characteristic != null) {
            this.device.getConnector().writeCharacteristic(characteristic);
        } else {
            // When updateCharacteristic returns no characteristic, the task succeeds at once and
            // response stays null.
            this.callback.onSuccess();
        }
    }
}
