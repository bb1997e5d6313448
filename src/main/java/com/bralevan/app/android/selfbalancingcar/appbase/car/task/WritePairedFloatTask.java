/*
 * Writes a coordinate to the device. The constructor wraps it in a CoordinateCommand and keeps its
 * x and y, and createRequest fetches the PairedFloatCharacteristic from the BleUuids service of
 * the device's parser and loads it with the command's bytes. Failures use error code 100241, and
 * getFirstValue and getSecondValue return the stored x and y.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import androidx.annotation.NonNull;

import app.command.Command;
import app.command.CoordinateCommand;
import gatt.GattCharacteristic;
import ble.BleUuids;
import uuid.PairedFloatCharacteristic;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadDataTask;

public class WritePairedFloatTask extends ReadDataTask {

    public Command config;
    public float firstValue;
    public float secondValue;

    /**
     * firstValue and secondValue are primitive float copies taken once, here.
     */
    public WritePairedFloatTask(@NonNull CoordinateCommand.Coordinate coordinate) {
        this.config = new CoordinateCommand(coordinate);
        firstValue = coordinate.getX();
        secondValue = coordinate.getY();
    }

    @Override
    public String getTaskName() {
        return WritePairedFloatTask.class.getSimpleName();
    }

    @Override
    public GattCharacteristic createRequest() {
        PairedFloatCharacteristic builder = (PairedFloatCharacteristic) device.getParser()
                .getService(BleUuids.SERVICE_UUID)
                .getCharacteristic(PairedFloatCharacteristic.CHARACTERISTIC_UUID);
        builder.setPayload(config.toBytes());
        return builder;
    }

    @Override
    public int getErrorCode() {
        return 100241;
    }

    public float getSecondValue() {
        return secondValue;
    }

    public float getFirstValue() {
        return firstValue;
    }
}
