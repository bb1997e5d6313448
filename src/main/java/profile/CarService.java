/*
 * Maps each characteristic UUID of the car's main service to the class that decodes or encodes it.
 * CharacteristicParser.parse and getCharacteristic create instances from this map and tag each
 * with this service's UUID. Bytes from any UUID not listed here come back from parse as raw
 * CharacteristicData.
 */
package profile;

import java.util.UUID;

import ble.BleUuids;
import service.GenericCharacteristic;
import service.PowerOnStateCharacteristic;
import service.WriteResponseCharacteristic;
import uuid.SpeedSettingRangeCharacteristic;
import uuid.PairedFloatCharacteristic;

/**
 * The car's main service: status, state, settings, commands and reports.
 */
public class CarService extends gatt.GattService {
    public static final UUID ID = BleUuids.SERVICE_UUID;

    public CarService() {
        // Each entry is keyed by the class's own UUID constant, so a class and its key change
        // together. Two classes sharing one UUID would leave only the one put later.
        characteristics.put(StatusCharacteristic.STATUS_UUID, StatusCharacteristic.class);
        characteristics.put(StateCharacteristic.STATE_UUID, StateCharacteristic.class);
        characteristics.put(ModelAndVersionCharacteristic.MODEL_AND_VERSION_UUID, ModelAndVersionCharacteristic.class);
        characteristics.put(UserMaxSpeedCharacteristic.USER_MAX_SPEED_UUID, UserMaxSpeedCharacteristic.class);
        characteristics.put(SettingsCharacteristic.SETTINGS_UUID, SettingsCharacteristic.class);
        characteristics.put(CommandCharacteristic.COMMAND_UUID, CommandCharacteristic.class);
        characteristics.put(ReportCharacteristic.REPORT_UUID, ReportCharacteristic.class);
        characteristics.put(GenericCharacteristic.CHARACTERISTIC_UUID, GenericCharacteristic.class);
        characteristics.put(WriteResponseCharacteristic.CHARACTERISTIC_UUID, WriteResponseCharacteristic.class);
        characteristics.put(PowerOnStateCharacteristic.CHARACTERISTIC_UUID, PowerOnStateCharacteristic.class);
        characteristics.put(SpeedSettingRangeCharacteristic.COMPONENT_STATE, SpeedSettingRangeCharacteristic.class);
        characteristics.put(PairedFloatCharacteristic.CHARACTERISTIC_UUID, PairedFloatCharacteristic.class);
    }

    @Override
    public UUID getUuid() {
        return ID;
    }
}
