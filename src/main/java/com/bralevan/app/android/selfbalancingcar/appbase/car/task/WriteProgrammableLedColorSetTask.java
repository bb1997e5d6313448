/*
 * Read-data task that writes data into the SpeedCharacteristic of the CharacteristicRegistry
 * service and returns it as the request, with error code 100234.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.ble.CharacteristicRegistry;
import app.ble.SpeedCharacteristic;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadDataTask;
import gatt.GattCharacteristic;

public class WriteProgrammableLedColorSetTask extends ReadDataTask {

    public byte[] data;

    @Override
    public String getTaskName() {

        return "WriteProgrammableLedColorSetTask";
    }

    @Override
    public GattCharacteristic createRequest() {

        // data is read when the request is built, so setData must be called before the task runs.
        // A different characteristic type under that UUID throws ClassCastException.
        GattCharacteristic colorSetCharacteristic = (SpeedCharacteristic)device.getParser()
                .getService(CharacteristicRegistry.SERVICE_UUID)
                .getCharacteristic(SpeedCharacteristic.SERVICE_UUID);
        colorSetCharacteristic.write(data);
        return colorSetCharacteristic;
    }

    @Override
    public int getErrorCode() {

        return 100234;
    }

    public void setData(byte[] data) {

        this.data = data;
    }
}
