/*
 * Splits the model-and-version value in two: parse() decodes it as UTF-8 and cuts it at the first
 * ';' into model and version, which the getters return.
 */
package profile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import ble.BleUuids;

/**
 * The model code and the firmware version of the car, UTF-8 text "model;version".
 */
public class ModelAndVersionCharacteristic extends gatt.GattCharacteristic {
    public static final UUID MODEL_AND_VERSION_UUID = BleUuids.MODEL_AND_VERSION_UUID;

    public String model;
    public String version;

    @Override
    public void parse() {
        // Null data returns before any assignment, so model and version keep whatever an earlier
        // parse set.
        if (data == null) {
            return;
        }
        String text = new String(data, StandardCharsets.UTF_8);
        int separator = text.indexOf(';');
        // Only the first ';' splits, so "AB;1.2;x" gives model "AB" and version "1.2;x"; text with
        // no ';' becomes the whole model and sets version to null.
        model = separator < 0 ? text : text.substring(0, separator);
        version = separator < 0 ? null : text.substring(separator + 1);
    }

    public String getModel() {
        return model;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public UUID getUuid() {
        return MODEL_AND_VERSION_UUID;
    }
}
