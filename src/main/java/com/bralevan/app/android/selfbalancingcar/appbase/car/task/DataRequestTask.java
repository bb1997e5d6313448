/*
 * Builds a write task for the generic characteristic of the BleUuids service, carrying one half of
 * a BytePair chosen by DataType.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.util.BytePair;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.WriteCharacteristicTask;
import gatt.CharacteristicParser;
import gatt.GattCharacteristic;
import ble.BleUuids;
import service.GenericCharacteristic;

public class DataRequestTask extends WriteCharacteristicTask {

	public enum DataType {
		DATA_TYPE_1, DATA_TYPE_2
	}

	public DataRequestTask(final GattCharacteristic request, int error) {

		super(request, error);
	}

	public static DataRequestTask create(final CharacteristicParser gatt, BytePair pair, DataType dataType) {

		// The cast throws ClassCastException if another characteristic type is registered under
		// that UUID.
		GattCharacteristic characteristic = (GenericCharacteristic) gatt.getService(
				BleUuids.SERVICE_UUID).getCharacteristic(GenericCharacteristic.CHARACTERISTIC_UUID);

		// The payload is written into the characteristic here in create, before the task runs.
		// DATA_TYPE_1 writes the pair's first value with error code 100242; DATA_TYPE_2 writes the
		// second with 100243. A null dataType throws NullPointerException at the switch.
		int error = 100242;
		switch (dataType) {
			case DATA_TYPE_1:
				characteristic.write(pair.getFirst());
				break;
			case DATA_TYPE_2:
				error = 100243;
				characteristic.write(pair.getSecond());
				break;
		}

		return new DataRequestTask(characteristic, error);
	}

	@Override
	public String getTaskName() {

		return DataRequestTask.class.getSimpleName();
	}
}
