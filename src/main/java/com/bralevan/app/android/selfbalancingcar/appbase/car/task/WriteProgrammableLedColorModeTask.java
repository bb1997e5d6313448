/*
 * Read-data task that writes data into the LockStateCharacteristic of the CharacteristicRegistry
 * service and returns it as the request, with error code 100233.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.ble.CharacteristicRegistry;
import app.ble.LockStateCharacteristic;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadDataTask;
import gatt.GattCharacteristic;

public class WriteProgrammableLedColorModeTask extends ReadDataTask {

    public byte[] data;

    @Override
    public String getTaskName() {

        return "WriteProgrammableLedColorModeTask";
    }

    @Override
    public GattCharacteristic createRequest() {

        // data is read when the request is built, so setData must be called before the task runs.
        // A different characteristic type under that UUID throws ClassCastException.
        GattCharacteristic colorModeCharacteristic = (LockStateCharacteristic)device.getParser()
                .getService(CharacteristicRegistry.SERVICE_UUID)
                .getCharacteristic(LockStateCharacteristic.SERVICE_UUID);
        colorModeCharacteristic.write(data);
        return colorModeCharacteristic;
    }

    @Override
    public int getErrorCode() {

        return 100233;
    }

    public void setData(byte[] data) {

        this.data = data;
    }
}
