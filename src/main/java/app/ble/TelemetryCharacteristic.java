package app.ble;

import java.util.UUID;

import app.util.AppEnvironment;

public class TelemetryCharacteristic extends gatt.GattCharacteristic {
    public static final UUID SERVICE_UUID = UUID.fromString("0001E101-A37D-E411-BEDB-50ED7800A5A5");

    public int batteryLevel;
    public int speed;
    public int temperature;
    public int current;
    public int voltage;
    /**
     * Stays -1 until a seven-byte packet arrives, since only that length carries a mode byte.
     */
    public int mode = -1;

    @Override
    public void parse() {
        // Only six- or seven-byte payloads are decoded; null or any other length leaves every
        // field at its previous value.
        if (data == null || !(data.length == 6 || data.length == 7)) {
            // telemetry required fields not received.
            return;
        }
        setBatteryLevel(AppEnvironment.byteToInt(data[0]));
        // Byte 1 is never read; speed comes from byte 2.
        setSpeed(AppEnvironment.byteToInt(data[2]));
        setTemperature(AppEnvironment.byteToInt(data[3]));
        setCurrent(AppEnvironment.byteToInt(data[4]));
        setVoltage(AppEnvironment.byteToInt(data[5]));
        // A six-byte packet leaves mode unchanged rather than resetting it.
        if (data.length == 7) {
            setMode(AppEnvironment.byteToInt(data[6]));
        }
    }

    public final void setBatteryLevel(int value) {
        this.batteryLevel = value;
    }

    public final void setSpeed(int value) {
        this.speed = value;
    }

    public final void setTemperature(int value) {
        this.temperature = value;
    }

    public final void setCurrent(int value) {
        this.current = value;
    }

    public final void setVoltage(int value) {
        this.voltage = value;
    }

    public final void setMode(int value) {
        this.mode = value;
    }


    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getSpeed() {
        return speed;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getCurrent() {
        return current;
    }

    public int getVoltage() {
        return voltage;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public UUID getUuid() {
        return SERVICE_UUID;
    }
}
