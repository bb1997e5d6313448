package profile;

import java.util.UUID;

import ble.BleUuids;

/**
 * Scan UUIDs that tell device profiles apart. BASIC is the very constant object the scanner
 * reports, so callers may compare it with ==.
 */
public final class DeviceProfile {
    /** A car without the password service. */
    public static final UUID BASIC = BleUuids.SERVICE_UUID;

    private DeviceProfile() {
    }
}
