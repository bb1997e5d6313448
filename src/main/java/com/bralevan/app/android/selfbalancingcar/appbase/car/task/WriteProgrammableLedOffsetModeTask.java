/*
 * Writes a raw byte payload to one characteristic of the CharacteristicRegistry service:
 * createRequest fetches it from the device's parser, casts it to ErrorCharacteristic and sets data
 * as its value. Failures use error code 100235.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.ble.CharacteristicRegistry;
import app.ble.ErrorCharacteristic;
import gatt.GattCharacteristic;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadDataTask;

public class WriteProgrammableLedOffsetModeTask extends ReadDataTask {
    public WriteProgrammableLedOffsetModeTask() {

    }

    @Override
    public String getTaskName() {
        return "WriteProgrammableLedOffsetModeTask";
    }


    /**
     * Must be set through setData before createRequest runs; the array is handed to setValue as
     * given.
     */
    public byte[] data;
    @Override
    public GattCharacteristic createRequest() {
        GattCharacteristic builder = (ErrorCharacteristic) device.getParser()
                .getService(CharacteristicRegistry.SERVICE_UUID)
                .getCharacteristic(ErrorCharacteristic.SERVICE_UUID);
        builder.setValue(data);
        return builder;
    }

    @Override
    public int getErrorCode() {
        return 100235;
    }


    public void setData(byte[] data) {
        this.data = data;
    }

}
