/*
 * Base for tasks that send one Command by writing it to the settings characteristic of the main
 * service, without waiting for a write response. execute loads the command into that
 * characteristic, wraps it in a WriteStep and attaches this task as the step's callback. Incoming
 * messages and cancel are forwarded to the step. Its outcome is relayed to this task's own
 * callback, and any error is replaced by this task's errorCode.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.BaseTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.WriteCharacteristicTask;
import app.command.Command;
import gatt.GattCharacteristic;
import ble.BleUuids;
import profile.SettingsCharacteristic;

public abstract class CommandTask extends BaseTask implements Task.TaskCallback {

    /**
     * Reports the enclosing task's name and replaces the inherited write with a no-response write.
     */
    public class WriteStep extends WriteCharacteristicTask {

        public WriteStep(GattCharacteristic characteristic, int errorCode) {
            super(characteristic, errorCode);
        }

        @Override
        public String getTaskName() {
            return CommandTask.this.getTaskName();
        }

        @Override
        public void execute() {
            // Hands the inherited data to the connector and writes the platform characteristic it
            // returns.
            BluetoothGattCharacteristic characteristic = device.getConnector().updateCharacteristic(data);
            // With no-response writes, the platform does not wait for the peripheral to
            // acknowledge the write.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            device.getConnector().writeCharacteristic(characteristic);
        }

    }

    public Command command;
    public int errorCode;

    /**
     * Set only in execute, which must run before handleMessage or cancel reach it.
     */
    public WriteStep writeTask;

    public CommandTask(Command command, int errorCode) {
        this.command = command;
        this.errorCode = errorCode;
    }

    @Override
    public boolean handleMessage(Message msg) {

        if (msg == null) {
            return false;
        }

        // An exception thrown by the step is printed, and the message is reported as not handled
        // instead of the exception propagating.
        try {
            return writeTask.handleMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public void cancel() {
        writeTask.cancel();
    }

    @Override
    public void execute() {

        // Fetches the settings characteristic from the device parser. The command must be set on
        // it before the step is built, since the step writes that characteristic.
        SettingsCharacteristic characteristic = (SettingsCharacteristic) device.getParser().getService(BleUuids.SERVICE_UUID).getCharacteristic(SettingsCharacteristic.SETTINGS_UUID);
        characteristic.setCommand(command);

        writeTask = new WriteStep(characteristic, errorCode);
        // This task is the callback, so the step's result passes through onError and onSuccess
        // below.
        writeTask.attach(device, this, null);
        writeTask.execute();

    }

    @Override
    public void onError(int error) {
        // The step's own error value is dropped, and callers only ever see this task's errorCode.
        callback.onError(errorCode);
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }

}
