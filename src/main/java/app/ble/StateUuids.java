package app.ble;

import java.util.UUID;

import ble.BleUuids;

/**
 * The main service's state characteristic (notified).
 */
public final class StateUuids {
    public static final UUID NOTIFY = BleUuids.STATE_UUID;
}
