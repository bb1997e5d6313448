/*
 * Assembles the car's full GATT profile by registering one instance of each service, keyed by its
 * UUID in insertion order. parse looks up these services to choose the typed class for incoming
 * bytes.
 */
package parser;

import app.ble.CharacteristicRegistry;
import app.connection.ConnectionControlService;
import app.deviceinfo.DeviceInfoService;
import app.mainboard.MainboardOadService;
import app.oadprofile.OadService;
import firmware.FirmwareUpdateService;
import gatt.CharacteristicParser;
import profile.DeviceService;
import profile.CarService;

/**
 * The GATT profile of a self-balancing car: every service the app talks to.
 */
public class CarCharacteristicParser extends CharacteristicParser {
    public CarCharacteristicParser() {
        // Adding a service whose UUID is already present replaces the earlier one but keeps its
        // place in the order.
        addService(new CarService());
        addService(new DeviceService());
        addService(new DeviceInfoService());
        addService(new OadService());
        addService(new MainboardOadService());
        addService(new ConnectionControlService());
        addService(new FirmwareUpdateService());
        addService(new CharacteristicRegistry());
    }
}
