package gatt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One GATT service of the device profile: the typed characteristic class registered for each
 * characteristic UUID. getCharacteristic returns one cached instance per UUID, so callers set its
 * fields and then write it.
 */
public abstract class GattService {
    public Map<UUID, Class> characteristics = new HashMap<>();
    public Map<UUID, GattCharacteristic> instances = new HashMap<>();

    public abstract UUID getUuid();

    public GattCharacteristic getCharacteristic(UUID uuid) {
        GattCharacteristic characteristic = instances.get(uuid);
        if (characteristic == null) {
            characteristic = newCharacteristic(uuid);
            if (characteristic != null) {
                instances.put(uuid, characteristic);
            }
        }
        return characteristic;
    }

    public boolean contains(UUID uuid) {
        return characteristics.containsKey(uuid);
    }

    /**
     * A fresh instance of the class registered for uuid, or null when none is.
     */
    public GattCharacteristic newCharacteristic(UUID uuid) {
        Class cls = characteristics.get(uuid);
        if (cls == null) {
            return null;
        }
        try {
            GattCharacteristic characteristic = (GattCharacteristic) cls.newInstance();
            characteristic.setServiceUuid(getUuid());
            return characteristic;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
