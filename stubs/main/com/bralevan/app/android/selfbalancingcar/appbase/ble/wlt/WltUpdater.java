// Stand-in for the vendor WLT OTA library's updater (WltUpdater), used for "Bralevan-T404-AP" boards.
// It opens its own GATT client to the board, finds the update service, switches on notifications of
// the notify characteristic and reports status 2 (BluetoothProfile.STATE_CONNECTED) once ready. Then
// startUpdate writes a start frame, the image in packetSize pieces (one write at a time, each waiting
// for its write callback) and an end frame; the board answers the end frame with a notification.
// Frames on the write characteristic (multi-byte numbers little-endian):
//   start: 0x01, image length (4 bytes), CRC32 of the image (4 bytes)
//   data:  raw image bytes, packetSize per write
//   end:   0x02
// Notification from the board: 0x00 = image accepted, anything else = rejected.
package com.bralevan.app.android.selfbalancingcar.appbase.ble.wlt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.UUID;
import java.util.zip.CRC32;

import ota.UpdateConfig;

public class WltUpdater {
    public static final UUID SERVICE_UUID = UUID.fromString("0000FF00-0000-1000-8000-00805F9B34FB");
    public static final UUID WRITE_UUID = UUID.fromString("0000FF01-0000-1000-8000-00805F9B34FB");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000FF02-0000-1000-8000-00805F9B34FB");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    public static final byte FRAME_START = 0x01;
    public static final byte FRAME_END = 0x02;

    public interface WltUpdaterListener {
        void onProgress(int progress);

        void onResult(WltUpdater updater, WltUpdateResult result);

        void onStatus(WltUpdater updater, int newState);
    }

    private final Context context;
    private WltUpdaterListener listener;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;

    private byte[] image;
    private int packetSize;
    private int offset;
    private boolean endSent;
    private boolean updating;
    private int lastProgress = -1;

    public WltUpdater(Context context) {
        this.context = context;
    }

    public void setListener(WltUpdaterListener listener) {
        this.listener = listener;
    }

    public BluetoothGattCharacteristic getWriteCharacteristic() {
        return writeCharacteristic;
    }

    public BluetoothGattCharacteristic getNotifyCharacteristic() {
        return notifyCharacteristic;
    }

    public void connect(BluetoothDevice device) {
        gatt = device.connectGatt(context, false, callback);
        if (gatt == null) {
            finish(WltUpdateResult.CONNECT_FAILED);
        }
    }

    public synchronized void startUpdate(UpdateConfig config) {
        if (gatt == null || config == null || config.getFirmwareData() == null || config.getWriteCharacteristic() == null) {
            finish(WltUpdateResult.INVALID_CONFIG);
            return;
        }
        image = config.getFirmwareData();
        writeCharacteristic = config.getWriteCharacteristic();
        if (config.getNotifyCharacteristic() != null) {
            notifyCharacteristic = config.getNotifyCharacteristic();
        }
        packetSize = Math.max(1, config.getPacketSize());
        offset = 0;
        endSent = false;
        lastProgress = -1;
        updating = true;
        CRC32 crc = new CRC32();
        crc.update(image);
        byte[] start = new byte[9];
        start[0] = FRAME_START;
        putInt(start, 1, image.length);
        putInt(start, 5, (int) crc.getValue());
        write(start);
    }

    /**
     * Ends a running update (reported as CANCELLED) and, when asked, closes the connection too.
     */
    public synchronized void stop(boolean disconnect) {
        if (updating) {
            finish(WltUpdateResult.CANCELLED);
        }
        if (disconnect && gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private static void putInt(byte[] out, int at, int value) {
        out[at] = (byte) value;
        out[at + 1] = (byte) (value >> 8);
        out[at + 2] = (byte) (value >> 16);
        out[at + 3] = (byte) (value >> 24);
    }

    private void write(byte[] value) {
        writeCharacteristic.setValue(value);
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            finish(WltUpdateResult.WRITE_FAILED);
        }
    }

    private synchronized void onWritten(int status) {
        if (!updating) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            finish(WltUpdateResult.WRITE_FAILED);
            return;
        }
        if (offset < image.length) {
            int length = Math.min(packetSize, image.length - offset);
            byte[] piece = new byte[length];
            System.arraycopy(image, offset, piece, 0, length);
            offset += length;
            int progress = (int) ((long) offset * 99 / image.length);
            if (progress != lastProgress && listener != null) {
                lastProgress = progress;
                listener.onProgress(progress);
            }
            write(piece);
        } else if (!endSent) {
            endSent = true;
            write(new byte[]{FRAME_END});
        }
    }

    private synchronized void onNotified(byte[] value) {
        if (!updating || !endSent) {
            return;
        }
        if (value != null && value.length > 0 && value[0] == 0) {
            if (listener != null) {
                listener.onProgress(100);
            }
            finish(WltUpdateResult.SUCCESS);
        } else {
            finish(WltUpdateResult.REJECTED);
        }
    }

    private void finish(WltUpdateResult result) {
        updating = false;
        if (listener != null) {
            listener.onResult(this, result);
        }
    }

    private void status(int state) {
        if (listener != null) {
            listener.onStatus(this, state);
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (WltUpdater.this) {
                    if (updating) {
                        finish(WltUpdateResult.CONNECT_FAILED);
                    }
                }
                status(BluetoothProfile.STATE_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? g.getService(SERVICE_UUID) : null;
            if (service == null) {
                finish(WltUpdateResult.SERVICE_NOT_FOUND);
                return;
            }
            writeCharacteristic = service.getCharacteristic(WRITE_UUID);
            notifyCharacteristic = service.getCharacteristic(NOTIFY_UUID);
            if (writeCharacteristic == null || notifyCharacteristic == null) {
                finish(WltUpdateResult.SERVICE_NOT_FOUND);
                return;
            }
            g.setCharacteristicNotification(notifyCharacteristic, true);
            BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(descriptor);
            } else {
                status(BluetoothProfile.STATE_CONNECTED);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CLIENT_CONFIG_UUID.equals(descriptor.getUuid())) {
                status(BluetoothProfile.STATE_CONNECTED);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (WRITE_UUID.equals(characteristic.getUuid())) {
                onWritten(status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (NOTIFY_UUID.equals(characteristic.getUuid())) {
                onNotified(characteristic.getValue());
            }
        }
    };
}
