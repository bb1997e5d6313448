/*
 * Read-data task that sets the enabled flag on the ControlCharacteristic of the
 * CharacteristicRegistry service and returns it as the request. SetProgrammableLedTask runs it as
 * its last step, with forceRestart as the flag.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.ble.CharacteristicRegistry;
import app.ble.ControlCharacteristic;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadDataTask;
import gatt.GattCharacteristic;

public class WriteProgrammableLedCacheTask extends ReadDataTask {

    public boolean enabled;

    @Override
    public String getTaskName() {

        return "WriteProgrammableLedCacheTask";
    }

    @Override
    public GattCharacteristic createRequest() {

        // enabled is read when the request is built, so setEnabled must be called first; if it
        // never is, the flag stays false. A different characteristic type under that UUID throws
        // ClassCastException.
        ControlCharacteristic ledCacheCharacteristic = (ControlCharacteristic)device.getParser()
                .getService(CharacteristicRegistry.SERVICE_UUID)
                .getCharacteristic(ControlCharacteristic.SERVICE_UUID);
        ledCacheCharacteristic.setEnabled(enabled);
        return ledCacheCharacteristic;
    }

    @Override
    public int getErrorCode() {

        return 100235;
    }

    public void setEnabled(boolean enabled) {

        this.enabled = enabled;
    }
}
