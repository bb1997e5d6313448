package command;

import java.util.UUID;

import profile.DeviceService;

/**
 * Services that carry the BLE module's commands.
 */
public final class Services {
    /** The BLE module service, where the name, engineer-mode and factory commands are written. */
    public static final UUID MAIN = DeviceService.ID;

    private Services() {
    }
}
