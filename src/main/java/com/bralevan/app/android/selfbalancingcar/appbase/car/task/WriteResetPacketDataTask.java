/*
 * Builds a BLE write task that sends one of two reset payloads to the car characteristic. The
 * factory finds the characteristic under the car service and loads it with the payload chosen by
 * type. It then hands the characteristic and a per-type signature to the base task.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import carprofile.CarCharacteristic;
import carprofile.CarServiceProfile;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.BleDeviceTask;
import gatt.GattAttribute;
import gatt.GattCharacteristic;
import gatt.GattDevice;
import packet.ResetPacketData;

public class WriteResetPacketDataTask extends BleDeviceTask {
    
    public enum PacketDataType {
        DATA_TYPE_1,
        DATA_TYPE_2,
    }

    public WriteResetPacketDataTask(GattAttribute operation, int signature) {
        super(operation, signature);
    }
    
    public static WriteResetPacketDataTask createWithDataType(
            GattDevice device, 
            ResetPacketData model,
            PacketDataType type) {
        
        GattCharacteristic service = 
                (CarCharacteristic)device.getService(CarServiceProfile.SERVICE_UUID)
                .getCharacteristic(CarCharacteristic.CHARACTERISTIC_UUID);
        
        // 100242 is kept for DATA_TYPE_1 and replaced by 100243 for DATA_TYPE_2, so the two writes
        // carry distinct signatures.
        int signature = 100242;
        
        switch (type) {
            case DATA_TYPE_1:
                service.setValue(model.getDataType1());
                break;
            case DATA_TYPE_2:
                service.setValue(model.getDataType2());
                signature = 100243;
                break;
        }
        
        return new WriteResetPacketDataTask(service, signature);
    }

    @Override
    public String getTaskName() {
        return WriteResetPacketDataTask.class.getSimpleName();
    }

}
