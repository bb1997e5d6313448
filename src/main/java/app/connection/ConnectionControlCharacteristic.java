/*
 * Builds the payload of a connection parameter write. setParameters stores the three values and
 * toBytes packs them into six bytes.
 */
package app.connection;

import java.util.UUID;

import app.util.AppEnvironment;
import ble.BleUuids;

/**
 * Connection parameter request: minimum and maximum interval and slave latency, each 2 bytes low
 * byte first.
 */
public class ConnectionControlCharacteristic extends gatt.GattCharacteristic {
    /**
     * ConnectionControlService registers this class under this UUID.
     */
    public static final UUID ID = BleUuids.CONNECTION_CONTROL_UUID;

    public short minConnInterval;
    public short maxConnInterval;
    public short slaveLatency;

    public void setParameters(short minConnInterval, short maxConnInterval, short slaveLatency) {
        this.minConnInterval = minConnInterval;
        this.maxConnInterval = maxConnInterval;
        this.slaveLatency = slaveLatency;
    }

    @Override
    public byte[] toBytes() {
        // The order is fixed: minimum interval, maximum interval, then latency. For example, a
        // minimum of 24 (0x0018) is sent as 0x18, 0x00.
        return new byte[]{
                AppEnvironment.lowByte(minConnInterval), AppEnvironment.highByte(minConnInterval),
                AppEnvironment.lowByte(maxConnInterval), AppEnvironment.highByte(maxConnInterval),
                AppEnvironment.lowByte(slaveLatency), AppEnvironment.highByte(slaveLatency)};
    }

    @Override
    public UUID getUuid() {
        return ID;
    }
}
