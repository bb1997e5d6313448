package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.password.task;

import java.util.UUID;

import ble.BleUuids;

/**
 * The same operations on the admin (super) password.
 */
public class AdminPasswordCommand extends PasswordCommand {
    public static final UUID ID = BleUuids.ADMIN_PASSWORD_COMMAND_UUID;

    @Override
    public UUID getUuid() {
        return ID;
    }
}
