package app.ble;

import java.util.UUID;

import ble.BleUuids;

/**
 * The main service's status characteristic (notified).
 */
public final class StatusUuids {
    public static final UUID NOTIFY = BleUuids.STATUS_UUID;
}
