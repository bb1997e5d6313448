/*
 * Writes a characteristic and also listens for command notifications that match its command. It
 * stores the verdict in responseCode for a caller such as StepCommandTask to read once the write
 * has succeeded. The base write task sees each message first, and only messages it leaves
 * unclaimed are examined here.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import android.os.Message;

import app.statemachine.AttachmentBundle;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.WriteCharacteristicTask;
import app.command.Command;
import gatt.GattCharacteristic;
import gatt.CharacteristicData;
import profile.CommandCharacteristic;
import app.util.AppEnvironment;
import app.util.Logger;
import app.ble.device.AbstractBleDevice;

public class WriteWithResponseTask extends WriteCharacteristicTask {

    /**
     * -1 means no verdict yet. Only state 0 or 1 from a matching response replaces it, and a later
     * matching response overwrites an earlier one.
     */
    public byte responseCode = -1;

    public Command command;

    public WriteWithResponseTask(GattCharacteristic characteristic, Command command, int errorCode) {
        super(characteristic, errorCode);
        this.command = command;
    }

    @Override
    public String getTaskName() {
        return "WriteWithResponseTask";
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages the base write task claims are not inspected here.
        if (super.handleMessage(msg)) {
            return true;
        }

        if (msg.what == AbstractBleDevice.MSG_CHARACTERISTIC_CHANGED) {
            CharacteristicData data = (CharacteristicData) ((AttachmentBundle) msg.obj).get("attachment.gatt.characteristic.data");
            GattCharacteristic characteristic = device.getParser().parse(data);
            if (characteristic instanceof CommandCharacteristic) {
                Logger.logDebug(getTaskName(), "consumeMessage(" + msg + ")");
                CommandCharacteristic.Response response = ((CommandCharacteristic) characteristic).getResponse();

                // A response for another command is logged but still reported as handled below.
                if (response.commandCode != command.getCode()) {
                    Logger.logEvent(getTaskName(), "receive a command response with id " + AppEnvironment.formatId(response.commandCode) + " instead of " + AppEnvironment.formatId(command.getCode()));
                } else {

                    // State 2 leaves the code unchanged, so StepCommandTask later moves on to
                    // waiting for a notification.
                    switch (response.state) {
                    case 0:
                    case 1:
                        setResponseCode(response.state);
                        break;
                    case 2:
                        Logger.logDebug(getTaskName(), "do nothing");
                        break;
                    default:
                        break;
                    }

                }
                // Any command-characteristic notification is claimed, matching or not, and other
                // messages return false.
                return true;
            }
        }

        return false;
    }

    public final void setResponseCode(byte responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Widening to int keeps the unset value as -1.
     */
    public int getResponseCode() {
        return responseCode;
    }

}
