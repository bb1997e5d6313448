package app.ble;

import java.util.UUID;

import ble.BleUuids;

/**
 * The main service's power-on state characteristic (notified).
 */
public final class EventUuids {
    public static final UUID NOTIFY = BleUuids.POWER_ON_STATE_UUID;
}
