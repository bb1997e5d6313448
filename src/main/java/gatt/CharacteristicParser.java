package gatt;

import android.text.TextUtils;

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

    /**
     * A new typed value for data.uuid with data's bytes parsed into it. Without a registered
     * class in data's service, data itself is returned.
     */
    public GattCharacteristic parse(CharacteristicData data) {
        GattService service = services.get(data.serviceUuid);
        if (service == null || !service.contains(data.uuid)) {
            return data;
        }
        GattCharacteristic value = service.newCharacteristic(data.uuid);
        value.setData(data.data);
        return value;
    }

    /**
     * Whether the app can work with a device of these revisions: each one read. An empty one is
     * what a stale GATT cache gives, which DiscoverTask2 refreshes once before it gives up.
     */
    public boolean isCompatible(BleDevice device, String hardwareRevision, String firmwareRevision,
            String softwareRevision) {
        return !TextUtils.isEmpty(hardwareRevision) && !TextUtils.isEmpty(firmwareRevision)
                && !TextUtils.isEmpty(softwareRevision);
    }
}
