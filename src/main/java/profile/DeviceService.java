/*
 * Registers the BLE module's characteristics, from feature state and passwords to the name,
 * engineer-mode and factory command writes, so that typed values can be created for them.
 */
package profile;

import java.util.UUID;

import ble.BleUuids;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.password.task.AdminPasswordCommand;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.password.task.PasswordCommand;
import command.EngineerModeCommand;
import command.FactoryCommand;
import command.NameCommand;

/**
 * The BLE module's service: feature state, passwords, name and the module commands.
 */
public class DeviceService extends gatt.GattService {
    public static final UUID ID = BleUuids.DEVICE_SERVICE_UUID;

    public DeviceService() {
        characteristics.put(FeatureStateCharacteristic.ID, FeatureStateCharacteristic.class);
        characteristics.put(AdminPasswordCharacteristic.ID, AdminPasswordCharacteristic.class);
        characteristics.put(SuperPasswordCharacteristic.ID, SuperPasswordCharacteristic.class);
        characteristics.put(NameCharacteristic.ID, NameCharacteristic.class);
        // NameCommand, EngineerModeCommand and FactoryCommand only encode writes. None of them
        // overrides parse, so a read or notification just sets their raw data field.
        characteristics.put(NameCommand.ID, NameCommand.class);
        characteristics.put(EngineerModeCommand.ID, EngineerModeCommand.class);
        characteristics.put(FactoryCommand.ID, FactoryCommand.class);
        characteristics.put(PasswordCommand.ID, PasswordCommand.class);
        characteristics.put(AdminPasswordCommand.ID, AdminPasswordCommand.class);
    }

    @Override
    public UUID getUuid() {
        // This is the UUID that Services.MAIN exposes for the module commands.
        return ID;
    }
}
