package app.oadprofile;

import java.util.UUID;

import app.util.AppEnvironment;
import ble.BleUuids;
import oad.FirmwareFile;

/**
 * Image identify. Written: a single byte to ask for the running image, or a 12-byte image header
 * to start an update. Notified: the running image's header, version and length low byte first,
 * then the 4-byte uid.
 */
public class OadIdentifyCharacteristic extends gatt.GattCharacteristic {
    public static final UUID ID = BleUuids.OAD_IDENTIFY_UUID;

    public static UUID characteristicId() {
        return ID;
    }

    /**
     * The image to send for the running one: the device takes only the other type, so a running
     * 'A' asks for 'B' and a running 'B' for 'A'.
     */
    public FirmwareFile.Header getFirmwareInfo() {
        short version = AppEnvironment.bytesToShort(data[1], data[0]);
        int length = AppEnvironment.bytesToInt(data[3], data[2]);
        char running = FirmwareFile.Header.typeOf(version);
        FirmwareFile.Header header = new FirmwareFile.Header(version, running == 'A' ? 'B' : 'A', length);
        System.arraycopy(data, 4, header.uid, 0, 4);
        return header;
    }

    @Override
    public UUID getUuid() {
        return ID;
    }
}
