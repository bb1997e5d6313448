/*
 * A one-shot scanner whose adapter field doubles as the running flag. startScanning fetches the
 * adapter and starts a scan only while the field is null, and pause or stop clear it, so repeated
 * starts do not stack. Each advertisement is reported at most once, for the first filter UUID in
 * list order it contains.
 */
package ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import java.util.List;
import java.util.UUID;

import app.bluetooth.BluetoothUtils;
import app.util.Logger;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SimpleBleScanner extends BaseBleScanner implements BluetoothAdapter.LeScanCallback {

    public BluetoothAdapter bluetoothAdapter;
    public Context context;

    public SimpleBleScanner(Context context) {
        this.context = context;
    }

    @Override
    public void startScanning() {
        // A non-null adapter means a scan is already running, so a second start is a no-op.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(context);
            bluetoothAdapter.startLeScan(this);
        }
    }

    @Override
    public void stopScanning() {
        // Stop is identical to pause, so this scanner can be started again afterwards.
        pauseScanning();
    }

    @Override
    public void pauseScanning() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(this);
            bluetoothAdapter = null;
        }
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        try {
            List<UUID> parsedUuids = BluetoothUtils.parseUuids(scanRecord);
            for (UUID filterUuid : filterUuids) {
                if (parsedUuids.contains(filterUuid)) {
                    if (listener != null) {
                        listener.onDeviceFound(bluetoothDevice, filterUuid, rssi);
                        // Stopping at the first reported match yields one callback per
                        // advertisement. With no listener, the loop runs through without
                        // reporting.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException("SimpleBleScanner", "", e);
        }
    }

}
