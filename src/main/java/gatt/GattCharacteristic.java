package gatt;

import java.util.UUID;

/**
 * A typed characteristic value. data holds the raw bytes: parse() decodes them into the
 * subclass's fields after a read or notification, and toBytes() encodes the fields for a write.
 * serviceUuid is set by the GattService that hands the instance out.
 */
public abstract class GattCharacteristic {
    public static final UUID CLIENT_CONFIG_UUID = ble.BleUuids.CLIENT_CONFIG_UUID;

    public byte[] data;
    public UUID serviceUuid;

    public abstract UUID getUuid();

    public void parse() {
    }

    public byte[] toBytes() {
        return data;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
        parse();
    }

    public void setValue(byte[] value) {
        this.data = value;
    }

    public void write(byte[] value) {
        setValue(value);
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public void setServiceUuid(UUID serviceUuid) {
        this.serviceUuid = serviceUuid;
    }
}
