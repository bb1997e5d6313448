/*
 * Wraps one BluetoothDevice and at most one open BluetoothGatt behind GattWrapper. setListener and
 * setDevice must be called before connect, because connect opens the link from device and the
 * callback passes every GATT event straight to listener. The other requests go to the current
 * BluetoothGatt and return only whether the request was started; results come later through the
 * listener. Bond changes are not reported by the GATT callback, so they come in from outside
 * through onBondStateChanged.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.UUID;

import app.util.Logger;
import gatt.GattCharacteristic;

/**
 * GattWrapper over the Android BluetoothGatt API.
 */
public class GattConnection implements GattWrapper {
    public static final String TAG = "GattConnection";

    public Context context;
    public BluetoothDevice device;
    public BluetoothGatt gatt;
    public GattListener listener;

    /**
     * Every connectGatt call uses this same callback. The BluetoothGatt argument is dropped, so
     * the listener sees events without knowing which link raised them.
     */
    public final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            listener.onConnectionStateChange(status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            listener.onServicesDiscovered(status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            listener.onCharacteristicRead(characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            listener.onCharacteristicWrite(characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            listener.onCharacteristicChanged(characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            listener.onDescriptorRead(descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            listener.onDescriptorWrite(descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            listener.onReadRemoteRssi(rssi, status);
        }
    };

    public GattConnection(Context context) {
        this.context = context;
    }

    @Override
    public void setListener(GattListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public void onBondStateChanged(int state) {
        // Status is always GATT_SUCCESS here; state is the bond state exactly as it was passed in.
        listener.onBondResult(BluetoothGatt.GATT_SUCCESS, state);
    }

    @Override
    public void connect() {
        Logger.logDebug(TAG, "connect(" + device + ")");
        // A previous link is closed before a new one is opened, so this object never holds two
        // BluetoothGatt instances.
        if (gatt != null) {
            gatt.close();
        }
        // autoConnect is false, so Android makes a direct connection attempt rather than waiting
        // for the device to come into range.
        gatt = device.connectGatt(context, false, callback);
    }

    @Override
    public void disconnect() {
        // gatt is kept, so close can still release it afterwards.
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    @Override
    public void close() {
        // Setting gatt to null makes a later close or disconnect do nothing.
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    @Override
    public boolean discoverServices() {
        return gatt.discoverServices();
    }

    @Override
    public boolean readRssi() {
        return gatt.readRemoteRssi();
    }

    @Override
    public boolean removeBond() {
        // removeBond is not part of the public BluetoothDevice API, so it is called through
        // reflection; any failure gives false.
        return invokeHidden(device, "removeBond");
    }

    @Override
    public boolean createBond() {
        return device.createBond();
    }

    @Override
    public int getConnectionState() {
        // This returns the bond state, not the GATT connection state.
        return device.getBondState();
    }

    @Override
    public boolean refreshBleCache() {
        // BluetoothGatt.refresh is called through reflection to clear the cached service table.
        // The result is false when no link is open or the call fails.
        return invokeHidden(gatt, "refresh");
    }

    @Override
    public boolean requestConnectionPriority(int priority) {
        return gatt.requestConnectionPriority(priority);
    }

    @Override
    public BluetoothGattService getService(UUID uuid) {
        return gatt.getService(uuid);
    }

    @Override
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return gatt.readCharacteristic(characteristic);
    }

    @Override
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return gatt.writeCharacteristic(characteristic);
    }

    @Override
    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        return gatt.writeDescriptor(descriptor);
    }

    @Override
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        return gatt.setCharacteristicNotification(characteristic, enable);
    }

    @Override
    public BluetoothGattCharacteristic updateCharacteristic(GattCharacteristic value) {
        BluetoothGattCharacteristic characteristic = null;
        // The lookup uses the discovered services, so it finds nothing before discoverServices has
        // finished. Only the local value is set; the caller still has to call writeCharacteristic.
        BluetoothGattService service = gatt.getService(value.getServiceUuid());
        if (service != null) {
            characteristic = service.getCharacteristic(value.getUuid());
        }
        if (characteristic != null) {
            characteristic.setValue(value.toBytes());
        }
        return characteristic;
    }

    /**
     * Looks up a public method with no arguments by name and casts its result to Boolean. Any
     * exception is logged and gives false: a missing method, a null target, or a null result that
     * fails on unboxing.
     */
    private static boolean invokeHidden(Object target, String name) {
        try {
            Method method = target.getClass().getMethod(name);
            return (Boolean) method.invoke(target);
        } catch (Exception e) {
            Logger.logException(TAG, name + "()", e);
            return false;
        }
    }
}
