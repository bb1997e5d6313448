/*
 * Turns notifications or indications on or off for one characteristic. It enables them locally,
 * writes the client configuration descriptor, and then waits for the descriptor-write message for
 * that characteristic. The constructor fixes the service, characteristic, mode, direction and the
 * error code to report. Subclasses supply getTaskName.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Message;

import java.util.UUID;

import app.util.Logger;

import app.statemachine.AttachmentBundle;

import gatt.GattCharacteristic;
import app.ble.device.AbstractBleDevice;

public abstract class NotifyDescriptorTask extends BaseTask {
    public UUID characteristicUuid;
    public boolean enable;
    public int errorCode;
    public UUID serviceUuid;
    public boolean useIndication;

    public NotifyDescriptorTask(UUID serviceUuid, UUID characteristicUuid, boolean useIndication, boolean enable, int errorCode) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.useIndication = useIndication;
        this.enable = enable;
        this.errorCode = errorCode;
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what != AbstractBleDevice.MSG_DESCRIPTOR_WRITE) {
            return false;
        }
        AttachmentBundle attachmentBundle = (AttachmentBundle) message.obj;
        int intValue = ((Integer) attachmentBundle.get("attachment.gatt.status")).intValue();
        Logger.logDebug(getTaskName(), "status = " + intValue);
        BluetoothGattDescriptor bluetoothGattDescriptor = (BluetoothGattDescriptor) attachmentBundle.get("attachment.gatt.descriptor");
        // Writes to another characteristic or another descriptor return false, so those messages
        // are left for other handlers.
        if (!bluetoothGattDescriptor.getCharacteristic().getUuid().equals(this.characteristicUuid) || !bluetoothGattDescriptor.getUuid().equals(GattCharacteristic.CLIENT_CONFIG_UUID)) {
            return false;
        }
        // Only a zero GATT status counts as success; any other status reports errorCode.
        if (intValue != 0) {
            this.callback.onError(this.errorCode);
        } else {
            this.callback.onSuccess();
        }
        return true;
    }

    @Override
    public void execute() {
        try {
            // If the service lookup yields null, the dereference throws, and the catch reports
            // errorCode.
            BluetoothGattCharacteristic characteristic = this.device.getConnector().getService(this.serviceUuid).getCharacteristic(this.characteristicUuid);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattCharacteristic.CLIENT_CONFIG_UUID);
            // The local enable must succeed first. If it returns false, errorCode is reported and
            // no descriptor is written.
            if (!this.device.getConnector().setCharacteristicNotification(characteristic, this.enable)) {
                this.callback.onError(this.errorCode);
                return;
            }
            if (this.useIndication) {
                // Indication can only be enabled here. A request to disable it throws, the catch
                // below logs it and reports the error code, and no descriptor is written.
                if (!this.enable) {
                    throw new RuntimeException();
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else if (this.enable) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            // Completion is reported by the later descriptor-write message, not by this call.
            this.device.getConnector().writeDescriptor(descriptor);
        } catch (Exception e) {
            e.printStackTrace();
            this.callback.onError(this.errorCode);
        }
    }
}
