/*
 * Sends a Command on the command characteristic and waits for the device's verdict. execute writes
 * it through a WriteWithResponseTask as state 0. When that write succeeds, its response code
 * decides the outcome: 0 fails with errorCode, 1 succeeds, and anything else moves to state 1.
 * Anything else includes -1, meaning no matching response was seen. In state 1, the task parses
 * command notifications itself and finishes on a matching response with state 0 or 1.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import android.os.Message;

import app.statemachine.AttachmentBundle;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;
import app.command.Command;
import gatt.GattCharacteristic;
import gatt.CharacteristicData;
import ble.BleUuids;
import profile.CommandCharacteristic;
import app.util.AppEnvironment;
import app.util.Logger;
import app.ble.device.AbstractBleDevice;

/**
 * 用于发送命令后需要同时等待结果的情况
 * 
 */
public abstract class StepCommandTask extends StateTask {

    public Command command;
    public int errorCode;

    public StepCommandTask(Command command, int errorCode) {
        this.command = command;
        this.errorCode = errorCode;
    }

    @Override
    public boolean handleMessage(Message msg) {

        Logger.logDebug(getTaskName(), "consumeMessage(" + msg + ")");

        // In state 0, every message goes to the write sub-task, which also records any early
        // command response.
        switch (state) {
        case 0:
            Logger.logDebug(getTaskName(), "consumeMessage case 0");
            return subTask.handleMessage(msg);
        case 1:
            // Only notifications parsed as a CommandCharacteristic are claimed. Other messages
            // fall through to the default branch and return false.
            if (msg.what == AbstractBleDevice.MSG_CHARACTERISTIC_CHANGED) {
                CharacteristicData data = (CharacteristicData) ((AttachmentBundle) msg.obj).get("attachment.gatt.characteristic.data");
                GattCharacteristic characteristic = device.getParser().parse(data);
                if (characteristic instanceof CommandCharacteristic) {
                    CommandCharacteristic.Response response = ((CommandCharacteristic) characteristic).getResponse();

                    // A response for a different command code is logged and still consumed, so it
                    // never finishes this task.
                    if (response.commandCode != command.getCode()) {
                        Logger.logEvent(getTaskName(), "receive a command response with id " + AppEnvironment.formatId(response.commandCode) + " instead of " + AppEnvironment.formatId(command.getCode()));
                    } else {

                        // Response state 0 fails with errorCode and 1 succeeds. State 2 is logged
                        // while the task keeps waiting, and any other value is ignored.
                        switch (response.state) {
                        case 0:
                            Logger.logDebug(getTaskName(), "TaskCallback.onError(errorCode:" + errorCode + ")");
                            callback.onError(errorCode);
                            break;
                        case 1:
                            Logger.logDebug(getTaskName(), "TaskCallback success");
                            callback.onSuccess();
                            break;
                        case 2:
                            Logger.logDebug(getTaskName(), "receive a command response with state " + (int) response.state);
                            break;
                        default:
                            break;
                        }

                    }
                    // Every command-characteristic notification counts as handled here, whether it
                    // matched or not.
                    return true;
                }
            }
        default:
            return false;

        }
    }

    @Override
    public void onError(int error) {
        // Once state is 1, a reported error is ignored, and the task keeps waiting for a
        // notification.
        if (state == 0) { // 只有在写命令阶段才检查是否是出错码，在收到通知后不检查这个了
            callback.onError(errorCode);
        }
    }

    @Override
    public void execute() {
        // The command must be set on the characteristic before the write task is built, because
        // that task sends this characteristic.
        CommandCharacteristic characteristic = (CommandCharacteristic) device.getParser().getService(BleUuids.SERVICE_UUID).getCharacteristic(CommandCharacteristic.COMMAND_UUID);
        characteristic.setCommand(command);
        Logger.logDebug(getTaskName(), "execute() setCommand:" + command.getClass());

        runTaskWithState(new WriteWithResponseTask(characteristic, command, errorCode), 0);
    }

    @Override
    public void onSuccess() {
        Logger.logDebug(getTaskName(), "onDone()");
        switch (state) {
        case 0:
            // The code was stored by WriteWithResponseTask.handleMessage from a matching
            // notification. For example, if no such notification arrived, it is still -1 and
            // selects the default branch.
            int responseCode = ((WriteWithResponseTask) subTask).getResponseCode();
            switch (responseCode) {
            case 0:
                Logger.logDebug(getTaskName(), "TaskCallback.onError(errorCode:" + errorCode + ")");
                callback.onError(errorCode);
                break;
            case 1:
                callback.onSuccess();
                break;
            default:
                Logger.logDebug(getTaskName(), "set step STEP_WAIT_FOR_NOTIFICATION");
                // Changing state directly, with no new sub-task, makes handleMessage start parsing
                // notifications itself.
                state = 1;
                break;
            }
        default:
            break;
        }
    }

}
