package app.device.control;

import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;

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

    default String getTag() {
        return getClass().getSimpleName();
    }
}
