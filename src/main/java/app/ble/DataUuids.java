package app.ble;

import java.util.UUID;

import ble.BleUuids;

/**
 * The main service's generic data characteristic (notified).
 */
public final class DataUuids {
    public static final UUID NOTIFY = BleUuids.GENERIC_UUID;
}
