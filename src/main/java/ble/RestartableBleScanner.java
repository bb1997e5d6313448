/*
 * Runs LE scans in repeating cycles on a dedicated HandlerThread. The public methods only post
 * messages, and the state machine handles them on that thread. ScanState scans for 3000 ms, stops,
 * and retries 2000 ms later. Pausing returns to UnStartedState, so a later start resumes; stopping
 * enters StopState, which quits the looper. onLeScan reports the priority UUID first, otherwise
 * the first matching filter UUID. The filter list is locked because the setters run on caller
 * threads.
 */
package ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.bluetooth.BluetoothUtils;
import app.statemachine.AbstractState;
import app.statemachine.State;
import app.statemachine.StateMachine;
import app.util.Logger;

/**
 * Scanner that runs LE scans in cycles (scan, then pause and retry), driven by a state machine.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class RestartableBleScanner extends StateMachine implements BluetoothAdapter.LeScanCallback, BleScanner {

    /**
     * ScanState ignores 100003 to 100009 and throws on any code it does not list.
     */
    public final static int MSG_START = 100000;
    public final static int MSG_PAUSE = 100001;
    public final static int MSG_STOP = 100002;
    public final static int MSG_RETRY_SCAN = 100010;
    public final static int MSG_SCAN_TIMEOUT = 100011;

    public Context context;
    public BluetoothAdapter bluetoothAdapter;

    public State unStartedState = new UnStartedState();
    public State scanState = new ScanState();
    public State stopState = new StopState();
    /**
     * The hash suffix tells instances apart in shared logs.
     */
    public final String logTag = "RestartableBleScanner(" + Integer.toHexString(hashCode()) + ")";

    public List<UUID> filterUuids = new ArrayList<>();
    public ScanListener listener;

    public RestartableBleScanner(Context context) {
        // Each instance starts its own thread here, before any field is set.
        super(createScanLooper());
        this.context = context;
        this.bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(context);
        // Starting in UnStartedState means a pause sent before any start is silently ignored.
        transitionTo(unStartedState);
    }

    public static Looper createScanLooper() {
        HandlerThread thread = new HandlerThread("RestartableBleScanner");
        thread.start();
        return thread.getLooper();
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    /**
     * Returns the first filter UUID, in list order, found in foundUuids, and only when a listener
     * is set. For example, filters [A, B] and found [B, A] give A. With no listener set, or no
     * match, the result is null.
     */
    public final UUID findMatchingUuid(List<UUID> foundUuids) {
        synchronized (filterUuids) {
            for (UUID uuid : filterUuids) {
                if (foundUuids.contains(uuid)) {
                    if (listener != null) {
                        return uuid;
                    }
                }
            }
        }
        return null;
    }

    // interface API

    @Override
    public void startScanning() {
        // Handled later on the scan thread. After StopState quits the looper, these sends are no
        // longer delivered.
        handler.sendEmptyMessage(MSG_START);
    }

    @Override
    public void stopScanning() {
        handler.sendEmptyMessage(MSG_STOP);
    }

    @Override
    public void pauseScanning() {
        handler.sendEmptyMessage(MSG_PAUSE);
    }

    @Override
    public void setFilterUuid(UUID uuid) {
        synchronized (filterUuids) {
            filterUuids.clear();
            filterUuids.add(uuid);
        }
    }

    @Override
    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    public void setFilterUuids(List<UUID> filterUuids) {
        synchronized (this.filterUuids) {
            this.filterUuids.clear();
            this.filterUuids.addAll(filterUuids);
        }
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        try {
            List<UUID> foundUuids = BluetoothUtils.parseUuids(scanRecord);
            // the priority UUID is checked before the filter list
            UUID remoteControllerUuid = BleUuids.PRIORITY_UUID;
            // The priority UUID wins even when a filter UUID also matches, and it is reported as
            // the uuidFilter argument.
            if (foundUuids.contains(remoteControllerUuid)) {
                listener.onDeviceFound(bluetoothDevice, remoteControllerUuid, rssi);
            } else {
                // A null result, from no match or no listener, reports nothing.
                UUID uuid = findMatchingUuid(foundUuids);
                if (uuid != null) {
                    listener.onDeviceFound(bluetoothDevice, uuid, rssi);
                }
            }
        } catch (Exception e) {
            // Any failure while parsing or in the listener is logged and swallowed, so later scan
            // results are still processed.
            Logger.logException(logTag, "onLeScan Exception", e);
        }
    }

    /**
     * Before scan is started
     */
    public class UnStartedState extends AbstractState {

        @Override
        public void enter() {
            Logger.logDebug(logTag, "enter UnStartScanState");
        }

        @Override
        public void processMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    transitionTo(scanState);
                    break;
                case MSG_STOP:
                    transitionTo(stopState);
                    break;
            }
        }
    }

    public class ScanState extends AbstractState {

        /**
         * Keeps beginScan and endScan idempotent, so a stray MSG_RETRY_SCAN during an active scan
         * does nothing.
         */
        public boolean scanning = false;

        @Override
        public void enter() {
            Logger.logDebug(logTag, "enter ScanState");
            // The first scan goes through the queue like every retry rather than being started
            // directly.
            handler.sendEmptyMessage(MSG_RETRY_SCAN);
        }

        @Override
        public void processMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                // other messages in this range are ignored
                case 100003:
                case 100004:
                case 100005:
                case 100006:
                case 100007:
                case 100008:
                case 100009:
                    break;
                case MSG_PAUSE:
                    endScan();
                    // Returning to UnStartedState lets a later MSG_START re-enter ScanState and
                    // restart the cycle.
                    transitionTo(unStartedState);
                    break;
                case MSG_STOP:
                    endScan();
                    transitionTo(stopState);
                    break;
                case MSG_RETRY_SCAN:
                    beginScan();
                    break;
                case MSG_SCAN_TIMEOUT:
                    endScan();
                    // Cycle timing: a scan started at t=0 ends at 3000 ms, restarts at 5000 ms and
                    // ends again at 8000 ms.
                    handler.sendEmptyMessageDelayed(MSG_RETRY_SCAN, 2000);
                    break;
                default:
                    throw new RuntimeException();
            }
        }

        @Override
        public void exit() {
            // Dropping pending timers matters on resume. Otherwise a timeout left over from before
            // a pause could cut short the scan started on re-entry.
            handler.removeMessages(MSG_RETRY_SCAN);
            handler.removeMessages(MSG_SCAN_TIMEOUT);
        }

        private void beginScan() {
            if (!scanning) {
                // On failure, scanning stays false and another attempt is queued in 2000 ms.
                boolean success = bluetoothAdapter.startLeScan(RestartableBleScanner.this);
                if (success) {
                    scanning = true;
                    handler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, 3000);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_RETRY_SCAN, 2000);
                }
            }
        }

        private void endScan() {
            if (scanning) {
                bluetoothAdapter.stopLeScan(RestartableBleScanner.this);
                scanning = false;
            }
        }
    }

    // all commands are ignored once the scanner is stopped
    public class StopState extends AbstractState {

        @Override
        public void enter() {
            Logger.logDebug(logTag, "enter StopScanState");
            // quitSafely finishes messages already due and discards delayed ones, so the thread
            // ends and the scanner cannot be restarted.
            handler.getLooper().quitSafely();
        }

        /**
         * Anything still queued before the looper quits lands here and has no effect.
         */
        @Override
        public void processMessage(Message message) {
            // nop
        }

        @Override
        public void exit() {
            // nop
        }
    }
}
