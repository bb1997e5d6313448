package gatt;

import java.util.UUID;

/**
 * The raw bytes of one characteristic as a GATT callback delivered them. The parser turns it into
 * the typed value registered for uuid, or hands it back as it is when none is registered.
 */
public class CharacteristicData extends GattCharacteristic {
    public final UUID uuid;

    public CharacteristicData(UUID serviceUuid, UUID uuid, byte[] value) {
        this.serviceUuid = serviceUuid;
        this.uuid = uuid;
        this.data = value;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }
}
