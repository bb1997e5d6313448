/*
 * Contract for a BLE scanner. Callers set a listener and UUID filters, then start, pause or stop
 * scanning. Matches arrive through ScanListener with the device, the matched filter UUID and RSSI.
 */
package ble;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.UUID;

public interface BleScanner {

    void startScanning();

    void stopScanning();

    void pauseScanning();

    void setFilterUuid(UUID uuid);

    void setListener(ScanListener listener);

    void setFilterUuids(List<UUID> uuids);

    interface ScanListener {
        void onDeviceFound(BluetoothDevice device, UUID uuidFilter, int rssi);
    }

}
