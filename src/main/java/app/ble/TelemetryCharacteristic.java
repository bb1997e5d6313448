/*
 * Decodes the inherited data array into display fields. parse accepts only 6- or 7-byte values and
 * converts bytes 0 and 2–5 (plus byte 6 when present) through AppEnvironment.byteToInt. The
 * results are stored through the final setters, and callers read them back with the getters.
 */
package app.ble;

import java.util.UUID;

import app.util.AppEnvironment;

public class TelemetryCharacteristic extends gatt.GattCharacteristic {
    public static final UUID SERVICE_UUID = UUID.fromString("0001E101-A37D-E411-BEDB-50ED7800A5A5");

    public int level;
    public int ledCount;
    public int segmentCount;
    public int zoneCount;
    public int brightnessLevel;
    /**
     * Starts at -1 and changes only when a 7-byte value arrives. A later 6-byte value leaves the
     * previous mode in place.
     */
    public int mode = -1;

    @Override
    public void parse() {
        // Any other length, such as 5 or 8 bytes, returns early and keeps every field at its prior
        // value, as does a null array.
        if (data == null || !(data.length == 6 || data.length == 7)) {
            // telemetry required fields not received.
            return;
        }
        setLevel(AppEnvironment.byteToInt(data[0]));
        // Byte 1 is never read; ledCount comes from byte 2.
        setLedCount(AppEnvironment.byteToInt(data[2]));
        setSegmentCount(AppEnvironment.byteToInt(data[3]));
        setZoneCount(AppEnvironment.byteToInt(data[4]));
        setBrightnessLevel(AppEnvironment.byteToInt(data[5]));
        // Only the longer form carries the mode, so with a 6-byte value index 6 is never read.
        if (data.length == 7) {
            setMode(AppEnvironment.byteToInt(data[6]));
        }
    }

    public final void setLevel(int value) {
        this.level = value;
    }

    public final void setLedCount(int value) {
        this.ledCount = value;
    }

    public final void setSegmentCount(int value) {
        this.segmentCount = value;
    }

    public final void setZoneCount(int value) {
        this.zoneCount = value;
    }

    public final void setBrightnessLevel(int value) {
        this.brightnessLevel = value;
    }

    public final void setMode(int value) {
        this.mode = value;
    }


    public int getLevel() {
        return level;
    }

    public int getLedCount() {
        return ledCount;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public int getZoneCount() {
        return zoneCount;
    }

    public int getBrightnessLevel() {
        return brightnessLevel;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public UUID getUuid() {
        return SERVICE_UUID;
    }
}
