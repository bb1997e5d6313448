/*
 * Reads one characteristic and exposes the parsed value through parsedData. execute starts a GATT
 * read, and handleMessage waits for the read message whose UUID matches. A nonzero status reports
 * errorCode; otherwise the value is parsed and success is reported.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;

import java.util.UUID;

import app.bluetooth2.GattWrapper;

import app.util.Logger;

import app.statemachine.AttachmentBundle;

import gatt.CharacteristicData;

import gatt.GattCharacteristic;

import controller.ControllerStateValue;
import app.ble.device.AbstractBleDevice;

public abstract class ReadCharacteristicTask extends BaseTask {
    public UUID characteristicUuid;
    public int errorCode;
    public GattCharacteristic parsedData;
    public UUID serviceUuid;

    public ReadCharacteristicTask(UUID serviceUuid, UUID characteristicUuid, int errorCode) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.errorCode = errorCode;
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = true;
        // Other message types, and reads of other characteristics, return false so those messages
        // stay with other handlers.
        if (message.what != AbstractBleDevice.MSG_CHARACTERISTIC_READ) {
            handled = false;
        } else {
            AttachmentBundle attachmentBundle = (AttachmentBundle) message.obj;
            int intValue = ((Integer) attachmentBundle.get("attachment.gatt.status")).intValue();
            CharacteristicData characteristicData = (CharacteristicData) attachmentBundle.get("attachment.gatt.characteristic.data");
            if (this.characteristicUuid.equals(characteristicData.uuid)) {
                if (intValue != 0) {
                    this.callback.onError(this.errorCode);
                } else {
                    // The device parser decides which GattCharacteristic subtype this becomes.
                    this.parsedData = this.device.getParser().parse(characteristicData);
                    if (this.parsedData instanceof ControllerStateValue) {
                        // For a controller state value, the first data byte is logged as an int.
                        Logger.logDebug(getTaskName(), "controller state: " + (int) this.parsedData.getData()[0]);
                    }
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
        GattWrapper connector = this.device.getConnector();
        // A missing service or characteristic is not treated as an error. The task reports success
        // with parsedData still null, so a task chain moves on.
        if (connector.getService(this.serviceUuid) != null) {
            BluetoothGattCharacteristic characteristic = connector.getService(this.serviceUuid).getCharacteristic(this.characteristicUuid);
            if (characteristic != null) {
                connector.readCharacteristic(characteristic);
                return;
            }
            this.callback.onSuccess();
            Logger.logDebug(getTaskName(), "not found BluetoothGattService from uuid:" + this.serviceUuid + " BluetoothGattCharacteristic");
            return;
        }
        this.callback.onSuccess();
        Logger.logDebug(getTaskName(), "not found BluetoothGattService from uuid:" + this.serviceUuid);
    }
}
