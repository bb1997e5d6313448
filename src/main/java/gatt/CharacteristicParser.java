package gatt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import app.ble.device.BleDevice;

/**
 * The GATT profile of a device: its services, and the typed value for raw characteristic bytes.
 */
public class CharacteristicParser {
    public Map<UUID, GattService> services = new LinkedHashMap<>();

    public void addService(GattService service) {
        services.put(service.getUuid(), service);
    }

    public GattService getService(UUID uuid) {
        return services.get(uuid);
    }

    public GattService findService(UUID uuid) {
        return getService(uuid);
    }

    /**
     * A new typed value for data.uuid with data's bytes parsed into it. Without a registered
     * class, data itself is returned. The service UUID picks the service when known; otherwise
     * the first service that registers the characteristic is taken.
     */
    public GattCharacteristic parse(CharacteristicData data) {
        if (data == null) {
            return null;
        }
        GattService service = data.serviceUuid == null ? null : services.get(data.serviceUuid);
        if (service == null || !service.contains(data.uuid)) {
            service = null;
            for (GattService s : services.values()) {
                if (s.contains(data.uuid)) {
                    service = s;
                    break;
                }
            }
        }
        if (service == null) {
            return data;
        }
        GattCharacteristic value = service.newCharacteristic(data.uuid);
        value.setData(data.data);
        return value;
    }

    public GattCharacteristic resolve(CharacteristicData data) {
        return parse(data);
    }

    public GattCharacteristic getCharacteristic(CharacteristicData data) {
        return parse(data);
    }

    /**
     * Whether the app can work with a device of these revisions.
     */
    public boolean isCompatible(BleDevice device, String hardwareRevision, String firmwareRevision,
            String softwareRevision) {
        return true;
    }
}
