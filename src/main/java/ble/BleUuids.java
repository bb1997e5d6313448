package ble;

import java.util.UUID;

/**
 * The service and characteristic UUIDs of the vehicle profile, in one place. The typed
 * characteristic and service classes take their IDs from here, and so may a stand-in of the
 * vehicle. The vendor suffix is that of the vehicle's own LED service (0001E100..., in app.ble);
 * the standard ones (Device Information 0x180A, the client configuration descriptor 0x2902, TI
 * OAD F000FFC0...) follow their specifications; the rest were chosen for this app.
 */
public final class BleUuids {
    private static UUID vendor(String prefix) {
        return UUID.fromString(prefix + "-A37D-E411-BEDB-50ED7800A5A5");
    }

    private static UUID standard(int uuid16) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16));
    }

    // Scan filters. A car advertising SERVICE_UUID (DeviceProfile.BASIC) connects without the
    // password steps; one advertising DEVICE_SERVICE_UUID goes through them.
    /** Main vehicle service: status, state, settings, commands and reports. */
    public static final UUID SERVICE_UUID = vendor("0001E000");
    /** BLE module service: feature state, passwords, name, engineer and factory commands. */
    public static final UUID DEVICE_SERVICE_UUID = vendor("0001D000");
    /** Remote controller; always reported by the scanner. */
    public static final UUID PRIORITY_UUID = vendor("0001C000");

    // Main vehicle service characteristics.
    public static final UUID STATUS_UUID = vendor("0001E001");
    public static final UUID STATE_UUID = vendor("0001E002");
    public static final UUID MODEL_AND_VERSION_UUID = vendor("0001E003");
    public static final UUID USER_MAX_SPEED_UUID = vendor("0001E004");
    public static final UUID SETTINGS_UUID = vendor("0001E005");
    public static final UUID COMMAND_UUID = vendor("0001E006");
    public static final UUID REPORT_UUID = vendor("0001E007");
    public static final UUID POWER_ON_STATE_UUID = vendor("0001E00A");
    public static final UUID COMPONENT_STATE_UUID = vendor("0001E00B");
    public static final UUID PAIRED_FLOAT_UUID = vendor("0001E00C");

    // BLE module service characteristics.
    public static final UUID FEATURE_STATE_UUID = vendor("0001D001");
    public static final UUID ADMIN_PASSWORD_UUID = vendor("0001D002");
    public static final UUID SUPER_PASSWORD_UUID = vendor("0001D003");
    public static final UUID NAME_UUID = vendor("0001D004");
    public static final UUID NAME_COMMAND_UUID = vendor("0001D005");
    public static final UUID ENGINEER_MODE_COMMAND_UUID = vendor("0001D006");
    public static final UUID FACTORY_COMMAND_UUID = vendor("0001D007");
    public static final UUID PASSWORD_COMMAND_UUID = vendor("0001D008");
    public static final UUID ADMIN_PASSWORD_COMMAND_UUID = vendor("0001D009");

    // Factory service: factory settings and the mainboard firmware update (YModem over BLE).
    public static final UUID FACTORY_SERVICE_UUID = vendor("0001B000");
    public static final UUID FACTORY_UUID = vendor("0001B001");
    public static final UUID MAINBOARD_OAD_SERVICE_UUID = FACTORY_SERVICE_UUID;
    /** Mainboard identify and YModem answers, notified. */
    public static final UUID MAINBOARD_OAD_NOTIFY_UUID = vendor("0001B002");
    public static final UUID MAINBOARD_OAD_BLOCK_UUID = vendor("0001B003");

    // Firmware update mode service.
    public static final UUID FIRMWARE_UPDATE_SERVICE_UUID = vendor("0001A000");
    public static final UUID FIRMWARE_UPDATE_UUID = vendor("0001A001");

    // Device Information Service.
    public static final UUID DEVICE_INFO_SERVICE_UUID = standard(0x180A);
    public static final UUID SYSTEM_ID_UUID = standard(0x2A23);
    public static final UUID FIRMWARE_REVISION_UUID = standard(0x2A26);
    public static final UUID HARDWARE_REVISION_UUID = standard(0x2A27);
    public static final UUID SOFTWARE_REVISION_UUID = standard(0x2A28);

    // TI OAD service of the BLE module.
    public static final UUID OAD_SERVICE_UUID = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID OAD_IDENTIFY_UUID = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public static final UUID OAD_BLOCK_UUID = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

    // TI connection control service.
    public static final UUID CONNECTION_CONTROL_SERVICE_UUID = UUID.fromString("f000ccc0-0451-4000-b000-000000000000");
    public static final UUID CONNECTION_CONTROL_UUID = UUID.fromString("f000ccc2-0451-4000-b000-000000000000");

    public static final UUID CLIENT_CONFIG_UUID = standard(0x2902);

    private BleUuids() {
    }
}
