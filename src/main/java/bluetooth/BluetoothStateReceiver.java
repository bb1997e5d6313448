/*
 * Receives adapter state and ACL connect/disconnect broadcasts and forwards each one to a single
 * callback given at construction. The four adapter states map onto the four on/off methods. A
 * connect is reported only when the intent carries a device. A disconnect is reported without one.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns Bluetooth adapter state and ACL connect/disconnect broadcasts into callback calls. The
 * owner registers it for ACTION_STATE_CHANGED, ACTION_ACL_CONNECTED and ACTION_ACL_DISCONNECTED.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    public interface Callback {
        void onBluetoothTurningOn();

        void onBluetoothOn();

        void onBluetoothTurningOff();

        void onBluetoothOff();

        void onAclConnected(BluetoothDevice device);

        void onAclDisconnected();
    }

    private final Callback callback;

    public BluetoothStateReceiver(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // Reading the extra with ERROR as the default lets an intent that lacks the state skip
            // every case, and then nothing is called.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    callback.onBluetoothTurningOn();
                    break;
                case BluetoothAdapter.STATE_ON:
                    callback.onBluetoothOn();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    callback.onBluetoothTurningOff();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    callback.onBluetoothOff();
                    break;
                default:
                    break;
            }
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            // A connect whose intent has no device is dropped silently, so onAclConnected never
            // receives null.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                callback.onAclConnected(device);
            }
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            // The device extra is not read here, so the callback cannot tell which link went down.
            callback.onAclDisconnected();
        }
    }
}
