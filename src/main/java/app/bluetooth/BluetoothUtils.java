package app.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothUtils {

    /**
     * Returns true if connected to the given device.
     */
    public static boolean isConnected(Context context, BluetoothDevice device) {
        // Only STATE_CONNECTED counts, so connecting and disconnecting states return false.
        return getConnectionState(context, device) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Reads the GATT profile state. Assumes the device provides BLUETOOTH_SERVICE.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static int getConnectionState(Context context, BluetoothDevice device) {
        BluetoothManager btm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return btm.getConnectionState(
                device,
                BluetoothProfile.GATT);
    }

    /**
     * Return the local {@link BluetoothAdapter}.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager.getAdapter();
    }

    /**
     * @param data raw Advertisement data, must not be null
     * @return list of UUIDs advertised
     */
    public static List<UUID> parseUuids(byte[] data) {
        int index = 0;
        List<UUID> uuids = new ArrayList<UUID>();
        // Each structure is [length][type][data], where length counts the type byte plus the data.
        // The loop stops once fewer than three bytes remain.
        while (index < (data.length - 2)) {
            int len = data[index++] & 0xff;
            // A zero length marks the padding after the last structure.
            if (len == 0) break;
            // A length that runs past the buffer ends parsing instead of reading out of bounds.
            if (len > data.length - index) break;
            int end = index + len;

            int type = data[index++];
            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    // len still includes the type byte, so len 3 holds one UUID. Example: 03 03 0D
                    // 18 gives 0x180D, which is placed into the Bluetooth base UUID.
                    while (len > 2) {
                        int uuid16 = data[index++] & 0xff;
                        uuid16 += ((data[index++] & 0xff) << 8);
                        len -= 2;
                        uuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16)));
                    }
                    break;
                case 0x06://Partial list of 128-bit UUIDs
                case 0x07://Complete list of 128-bit UUIDs
                    // Loop through the advertised 128-bit UUID's.
                    while (len > 16) {
                        // Wrap the advertised bits and order them.
                        ByteBuffer buffer = ByteBuffer.wrap(data, index, 16).order(ByteOrder.LITTLE_ENDIAN);
                        // The bytes are little-endian. The first eight become the UUID's low 64
                        // bits and the next eight its high 64 bits, which is why the constructor
                        // arguments are swapped.
                        long mostSignificantBit = buffer.getLong();
                        long leastSignificantBit = buffer.getLong();
                        uuids.add(new UUID(leastSignificantBit, mostSignificantBit));
                        // Move the offset to read the next uuid.
                        index += 16;
                        len -= 16;
                    }
                    break;
                default:
                    index += (len - 1);
                    break;
            }
            // Jump to the next structure by its declared length, however many bytes the case
            // consumed.
            index = end;
        }

        return uuids;
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static boolean isBluetoothEnabled(Context context) {
        return getBluetoothAdapter(context).isEnabled();
    }
}
