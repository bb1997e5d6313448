/*
 * Reads the firmware identity that the device reports through OAD identify notifications. execute
 * enables those notifications in state 0. The task then writes one zero byte in state 1 and, if no
 * info has arrived yet, one byte of value 1 in state 2. It waits in state 3 until handleMessage
 * sees an identify notification, and it disables notifications in state 4 before reporting
 * success. The parsed header is kept for getFirmwareInfo.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import android.os.Message;

import app.oad.DisableOadIdentifyNotificationTask;

import app.oad.EnableOadIdentifyNotificationTask;

import app.oad.WriteOadIdentifyTask;

import app.statemachine.AttachmentBundle;

import gatt.CharacteristicData;

import gatt.GattCharacteristic;

import app.oadprofile.OadIdentifyCharacteristic;

import oad.FirmwareFile;
import app.ble.device.AbstractBleDevice;

public class CheckFirmwareTask extends StateTask {
    public FirmwareFile.Header firmwareInfo;
    public boolean hasFirmwareInfo;

    @Override
    public void onError(int errorCode) {
        // Every sub-task error is passed on with its own code, and the state is left unchanged.
        this.callback.onError(errorCode);
    }

    @Override
    public void onSuccess() {
        switch (this.state) {
            case 0:
                executeTask(WriteOadIdentifyTask.create(this.device.getParser(), new byte[1]), 1);
                return;
            case 1:
                // If an identify notification has already supplied the info, the second write is
                // skipped.
                if (this.hasFirmwareInfo) {
                    executeTask(new DisableOadIdentifyNotificationTask(), 4);
                    return;
                }
                executeTask(WriteOadIdentifyTask.create(this.device.getParser(), new byte[]{(byte) 1}), 2);
                return;
            case 2:
                if (this.hasFirmwareInfo) {
                    executeTask(new DisableOadIdentifyNotificationTask(), 4);
                    return;
                }
                // wait for the firmware info notification
                this.state = 3;
                return;
            case 3:
                executeTask(new DisableOadIdentifyNotificationTask(), 4);
                return;
            case 4:
                this.callback.onSuccess();
                return;
            default:
                return;
        }
    }

    @Override
    public String getTaskName() {
        return "CheckFirmwareTask";
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = false;
        // Firmware info notifications (1012) are recorded in every state, so info that arrives
        // during a write skips ahead to disabling the notifications in state 1 or 2.
        switch (message.what) {
            case AbstractBleDevice.MSG_CHARACTERISTIC_CHANGED:
                // Changed values go through the device parser, and only a parsed
                // OadIdentifyCharacteristic sets hasFirmwareInfo.
                GattCharacteristic value = this.device.getParser().parse((CharacteristicData) ((AttachmentBundle) message.obj).get("attachment.gatt.characteristic.data"));
                if (value instanceof OadIdentifyCharacteristic) {
                    this.hasFirmwareInfo = true;
                    this.firmwareInfo = ((OadIdentifyCharacteristic) value).getFirmwareInfo();
                    break;
                }
                break;
        }
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 4:
                // After the notification check, the same message is still offered to the running
                // write or notification sub-task.
                handled = this.subTask.handleMessage(message);
                break;
            case 3:
                // State 3 has no sub-task. When the info arrives, onSuccess moves the task to
                // disabling notifications in state 4.
                if (this.hasFirmwareInfo) {
                    onSuccess();
                    handled = true;
                    break;
                }
                break;
        }
        return handled;
    }

    @Override
    public void execute() {
        executeTask(new EnableOadIdentifyNotificationTask(), 0);
    }

    /**
     * Stays null until an identify notification has been parsed.
     */
    public FirmwareFile.Header getFirmwareInfo() {
        return this.firmwareInfo;
    }
}
