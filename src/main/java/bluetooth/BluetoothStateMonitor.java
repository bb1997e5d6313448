/*
 * Receives adapter state and ACL-connected broadcasts and forwards each one to a single listener
 * given at construction. Adapter states map one-to-one onto the four on/off callbacks. An ACL
 * connect raises onAclConnected and, when the intent names a device, also onDeviceConnected.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns Bluetooth adapter state and ACL-connected broadcasts into listener calls. The owner
 * registers it for ACTION_STATE_CHANGED and ACTION_ACL_CONNECTED.
 */
public class BluetoothStateMonitor extends BroadcastReceiver {

    /**
     * Every method is called on the thread that delivers the broadcast, in the order the
     * broadcasts arrive.
     */
    public interface BluetoothStateListener {
        void onBluetoothOn();

        void onBluetoothTurningOn();

        void onBluetoothTurningOff();

        void onBluetoothOff();

        void onAclConnected();

        void onDeviceConnected(BluetoothDevice device);
    }

    private final BluetoothStateListener listener;

    public BluetoothStateMonitor(BluetoothStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // The ERROR default means an intent without the state extra falls to the default
            // branch, and no listener method is called.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                case BluetoothAdapter.STATE_ON:
                    listener.onBluetoothOn();
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    listener.onBluetoothTurningOn();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    listener.onBluetoothTurningOff();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    listener.onBluetoothOff();
                    break;
                default:
                    break;
            }
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            // Fires before the device is read and whatever the extra holds, so a listener that
            // needs the device must wait for onDeviceConnected.
            listener.onAclConnected();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                listener.onDeviceConnected(device);
            }
        }
    }
}
