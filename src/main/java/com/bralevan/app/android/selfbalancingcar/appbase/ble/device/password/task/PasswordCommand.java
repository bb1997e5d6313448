package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.password.task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import ble.BleUuids;

/**
 * A password operation on the BLE module: the operation code, the password in ASCII and, for
 * CHANGE, a zero byte and the new password. The outcome of a VERIFY shows in the feature state.
 */
public class PasswordCommand extends gatt.GattCharacteristic {
    public static final UUID ID = BleUuids.PASSWORD_COMMAND_UUID;

    public enum Operation {
        VERIFY(1),
        SET(2),
        CHANGE(3),
        SEND(4);

        public final int code;

        Operation(int code) {
            this.code = code;
        }
    }

    public Operation operation = Operation.VERIFY;
    public String password;
    public String newPassword;

    public void set(Operation operation, String password, String newPassword) {
        this.operation = operation;
        this.password = password;
        this.newPassword = newPassword;
    }

    @Override
    public byte[] toBytes() {
        byte[] pwd = password.getBytes(StandardCharsets.US_ASCII);
        byte[] pwd2 = newPassword == null ? null : newPassword.getBytes(StandardCharsets.US_ASCII);
        byte[] value = new byte[1 + pwd.length + (pwd2 == null ? 0 : 1 + pwd2.length)];
        value[0] = (byte) operation.code;
        System.arraycopy(pwd, 0, value, 1, pwd.length);
        if (pwd2 != null) {
            System.arraycopy(pwd2, 0, value, 2 + pwd.length, pwd2.length);
        }
        return value;
    }

    @Override
    public UUID getUuid() {
        return ID;
    }
}
