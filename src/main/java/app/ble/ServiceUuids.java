package app.ble;

import java.util.UUID;

import ble.BleUuids;

/**
 * The vehicle's main service, whose notifications the gesture screen's touch mode turns off.
 */
public final class ServiceUuids {
    public static final UUID MAIN_SERVICE = BleUuids.SERVICE_UUID;
}
