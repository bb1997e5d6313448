package profile;

import java.util.UUID;

import app.command.Command;
import ble.BleUuids;

/**
 * Commands that the car answers. Written: the frame of the command set last. Notified: the answer
 * [command code, state], state 0 failed, 1 done, 2 in progress.
 */
public class CommandCharacteristic extends gatt.GattCharacteristic {
    public static final UUID COMMAND_UUID = BleUuids.COMMAND_UUID;

    public Command command;

    public static class Response {
        public final byte commandCode;
        public final byte state;

        public Response(byte commandCode, byte state) {
            this.commandCode = commandCode;
            this.state = state;
        }
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    @Override
    public byte[] toBytes() {
        return command == null ? data : command.toBytes();
    }

    public Response getResponse() {
        if (data == null || data.length < 2) {
            return new Response((byte) 0, (byte) -1);
        }
        return new Response(data[0], data[1]);
    }

    @Override
    public UUID getUuid() {
        return COMMAND_UUID;
    }
}
