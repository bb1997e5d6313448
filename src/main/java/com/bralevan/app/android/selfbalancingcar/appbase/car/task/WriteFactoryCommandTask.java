/*
 * Wraps the factory service's FactoryCharacteristic in a write task with error code 100119.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.WriteCharacteristicTask;
import factory.FactoryCharacteristic;
import factory.FactoryUuids;
import gatt.CharacteristicParser;
import gatt.GattCharacteristic;

public class WriteFactoryCommandTask extends WriteCharacteristicTask {

    public WriteFactoryCommandTask(final GattCharacteristic request) {

        super(request, 100119);
    }

    public static Task create(final CharacteristicParser gatt) {

        // The cast throws ClassCastException if another characteristic type is registered under
        // that UUID.
        FactoryCharacteristic commandCharacteristic =
                (FactoryCharacteristic)gatt.getService(FactoryUuids.SERVICE_UUID).getCharacteristic(
                        FactoryCharacteristic.CHARACTERISTIC_UUID);
        // prepare runs once, here in create, not when the task executes.
        commandCharacteristic.prepare();
        return new WriteFactoryCommandTask(commandCharacteristic);
    }

    @Override
    public String getTaskName() {

        return "WriteFactoryCommandTask";
    }
}
