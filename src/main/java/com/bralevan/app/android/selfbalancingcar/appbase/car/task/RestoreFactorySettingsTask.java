/*
 * Wraps the factory service's FactoryCharacteristic in a write task with error code 100262.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.WriteCharacteristicTask;
import factory.FactoryCharacteristic;
import factory.FactorySettings;
import factory.FactoryUuids;
import gatt.CharacteristicParser;
import gatt.GattCharacteristic;

public class RestoreFactorySettingsTask extends WriteCharacteristicTask {

    public RestoreFactorySettingsTask(final GattCharacteristic request) {

        super(request, 100262);
    }

    public static Task create(final CharacteristicParser gatt) {

        // The cast throws ClassCastException if another characteristic type is registered under
        // that UUID.
        FactoryCharacteristic settingsCharacteristic =
                (FactoryCharacteristic)gatt.getService(FactoryUuids.SERVICE_UUID).getCharacteristic(
                        FactoryCharacteristic.CHARACTERISTIC_UUID);
        // prepare runs once, here in create, not when the task executes.
        settingsCharacteristic.prepare();
        return new RestoreFactorySettingsTask(settingsCharacteristic);
    }

    @Override
    public String getTaskName() {

        return "RestoreFactorySettingsTask";
    }

    public FactorySettings getSettings() {

        // Returns the inherited data field cast to FactorySettings. A null field gives null, and
        // any other type throws ClassCastException.
        return (FactorySettings) data;
    }
}
