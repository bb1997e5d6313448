package service;

import java.util.UUID;

import ble.BleUuids;

/**
 * Generic data exchange with the car: requests written, data notified. It is the report
 * characteristic, whose notifications the connect chain turns on.
 */
public class GenericCharacteristic extends profile.ReportCharacteristic {
    public static final UUID CHARACTERISTIC_UUID = BleUuids.REPORT_UUID;
}
