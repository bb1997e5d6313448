package app.ble;

import java.util.UUID;

import ble.BleUuids;

/**
 * The main service's model and version characteristic (notified).
 */
public final class InfoUuids {
    public static final UUID NOTIFY = BleUuids.MODEL_AND_VERSION_UUID;
}
