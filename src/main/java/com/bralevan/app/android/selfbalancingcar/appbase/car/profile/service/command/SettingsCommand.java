/*
 * Decodes a settings command frame whose first byte is the command code 0x39. parse picks a layout
 * version from the frame length and reads little-endian unsigned fields from it. getLength then
 * reports the payload size for that version. Before any successful parse the version is INVALID,
 * so getLength throws.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.profile.service.command;

import app.command.AbstractCommand;

public class SettingsCommand extends AbstractCommand {

    public static enum Version {
        INVALID, V1, V2
    }

    public static final byte COMMAND_CODE = (byte) 0x39;

    /**
     * Stays INVALID until parse sees a 3- or 7-byte frame, and getLength throws while it is
     * INVALID.
     */
    public Version version = Version.INVALID;
    public int firstValue;
    public long secondValue;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    @Override
    public int getLength() {
        // The sizes exclude the leading code byte: V1 carries 2 bytes, and V2 carries 6 (2 for the
        // first value plus 4 for the second).
        switch (version) {
        case V1:
            return 2;
        case V2:
            return 6;
        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void parse(byte[] data) {
        if ((data == null) || (data.length < 1) || (data[0] != getCode())) {
            throw new IllegalArgumentException();
        }

        // Any other length leaves version as it was, so a fresh object reaches the default branch
        // below and throws.
        if (data.length == 3) {
            this.version = Version.V1;
        } else if (data.length == 7) {
            this.version = Version.V2;
        }

        switch (version) {
        case V1:
            parseFirstValue(data);
            break;
        case V2:
            parseFirstValue(data); // data range: 1 ~ 2
            parseSecondValue(data); // data range: 3 ~ 6
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    public final void parseFirstValue(byte[] data) {
        this.firstValue = (int) readValue(data, 1, 2);
    }

    public final void parseSecondValue(byte[] data) {
        // Four bytes read into a long keep the value unsigned, up to 0xFFFFFFFF.
        this.secondValue = readValue(data, 3, 6);
    }

    public final long readValue(byte[] source, int from, int to) {
        long value = 0;
        for (int i = from; i <= to; i++) {
            // Each byte moves up 8 bits per position, so bytes 0x34, 0x12 at 1..2 give 0x1234. The
            // 0xFF mask stops a negative byte from sign-extending over the higher bits.
            value |= ((long) (source[i] & 0xFF)) << ((i - from) * Byte.SIZE);
        }
        return value;
    }

    public int getFirstValue() {
        return this.firstValue;
    }

    public long getSecondValue() {
        return this.secondValue;
    }

    public Version getVersion() {
        return this.version;
    }

}
