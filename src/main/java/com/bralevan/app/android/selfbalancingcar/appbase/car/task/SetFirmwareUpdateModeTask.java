/*
 * Switches the device into firmware update mode with a characteristic write. create looks up the
 * firmware update characteristic through the parser and calls enterUpdateMode on that instance. It
 * then wraps the characteristic in this task with error code 100250. After the write,
 * getUpdateState returns the inherited response cast to FirmwareUpdateState.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.WriteCharacteristicTask;
import firmware.FirmwareUpdateCharacteristic;
import firmware.FirmwareUpdateService;
import firmware.FirmwareUpdateState;
import gatt.CharacteristicParser;
import gatt.GattCharacteristic;

public class SetFirmwareUpdateModeTask extends WriteCharacteristicTask {

    public SetFirmwareUpdateModeTask(GattCharacteristic characteristic) {
        super(characteristic, 100250);
    }

    public static Task create(CharacteristicParser device) {
        FirmwareUpdateCharacteristic characteristic = (FirmwareUpdateCharacteristic) device.getService(FirmwareUpdateService.SERVICE_UUID).getCharacteristic(FirmwareUpdateCharacteristic.CHARACTERISTIC_UUID);
        // Called before the task is built, so the characteristic is already configured when the
        // write executes.
        characteristic.enterUpdateMode();
        return new SetFirmwareUpdateModeTask(characteristic);
    }

    public FirmwareUpdateState getUpdateState() {
        // Null until a response has been stored, and the cast throws for any other type.
        return (FirmwareUpdateState) response;
    }

    @Override
    public String getTaskName() {
        return "SetFirmwareUpdateModeTask";
    }

}
