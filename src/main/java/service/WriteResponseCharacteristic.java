package service;

import java.util.UUID;

import ble.BleUuids;

/**
 * Notified acknowledgements of writes. It is the command characteristic, whose notifications the
 * connect chain turns on.
 */
public class WriteResponseCharacteristic extends profile.CommandCharacteristic {
    public static final UUID CHARACTERISTIC_UUID = BleUuids.COMMAND_UUID;
}
