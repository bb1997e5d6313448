package profile;

import java.util.UUID;

import ble.BleUuids;

/**
 * One flag byte: bit 0 shared connection, bit 1 security level on, bit 2 engineer mode on, bit 3
 * user password verified, bit 4 admin password verified, bit 7 error. A write sends the byte with
 * the security bit as set through setSecurityEnabled.
 */
public class FeatureStateCharacteristic extends gatt.GattCharacteristic {
    public static final UUID ID = BleUuids.FEATURE_STATE_UUID;

    public static final int SHARED_CONNECTION = 0x01;
    public static final int SECURITY = 0x02;
    public static final int ENGINEER_MODE = 0x04;
    public static final int PASSWORD_VERIFIED = 0x08;
    public static final int ADMIN_VERIFIED = 0x10;
    public static final int ERROR = 0x80;

    public int flags;

    @Override
    public void parse() {
        flags = data != null && data.length > 0 ? data[0] & 0xff : 0;
    }

    @Override
    public byte[] toBytes() {
        return new byte[]{(byte) flags};
    }

    public boolean isSharedConnection() {
        return (flags & SHARED_CONNECTION) != 0;
    }

    public boolean isSecurityEnabled() {
        return (flags & SECURITY) != 0;
    }

    public void setSecurityEnabled(boolean enabled) {
        flags = enabled ? flags | SECURITY : flags & ~SECURITY;
    }

    /**
     * Engineer mode.
     */
    public boolean isEnabled() {
        return (flags & ENGINEER_MODE) != 0;
    }

    public boolean isPasswordVerified() {
        return (flags & PASSWORD_VERIFIED) != 0;
    }

    public boolean isAdminVerified() {
        return (flags & ADMIN_VERIFIED) != 0;
    }

    public boolean hasError() {
        return (flags & ERROR) != 0;
    }

    @Override
    public UUID getUuid() {
        return ID;
    }
}
