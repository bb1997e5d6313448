package app.ble;

import java.util.UUID;

import ble.BleUuids;

/**
 * The main service's component state characteristic (notified).
 */
public final class DataUuids {
    public static final UUID NOTIFY = BleUuids.COMPONENT_STATE_UUID;
}
