package app.device.control;

import android.bluetooth.BluetoothDevice;

import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.DeviceCircle.DeviceInformation;

import db.CarRecord;

import java.util.Map;

/**
 * Picks and connects cars for the screens. DeviceManager2 is the implementation; the device main
 * activity passes its calls on to it.
 */
public interface DeviceManager {

    interface DeviceStateListener {
        void onSelectedDeviceChanged(SelfBalancingCar device);

        void onDeviceUpdated(SelfBalancingCar device, int updateType, Object updateContent);

        void onScanningChanged(boolean scanning);
    }

    void registerListener(DeviceStateListener listener);

    void unregisterListener(DeviceStateListener listener);

    SelfBalancingCar getSelectedDevice();

    void clearSelectedDeviceField();

    Map<String, SelfBalancingCar> getAvailableDeviceMap();

    void sendDeviceClick(String address);

    void sendDeviceManagementShown(boolean shown);

    boolean isScanStarted();

    void startScan();

    void stopScan();

    /**
     * Disconnects the connected car with this address, after the user confirms when confirmation
     * is on (see DeviceManager2.setVerifyPending).
     */
    void disconnect(String address);

    default void disconnect(BluetoothDevice device) {
        disconnect(device.getAddress());
    }

    /**
     * Hands the manager a car's information again after its link was lost, so that it verifies
     * the car again: taken as a tap on that car (without confirmation, DeviceManager2 disconnects
     * and connects it again).
     */
    default void updateDeviceInfo(DeviceInformation info) {
        sendDeviceClick(info.address);
    }

    default void setCarInfo(CarRecord info) {
        sendDeviceClick(info.address);
    }

    default String getTag() {
        return getClass().getSimpleName();
    }
}
