/*
 * Builds the ordered class-to-class map that a device task queue starts from, and turns task
 * errors into queue results or device error codes. createPredefinedTaskMap picks one of three
 * layouts by device name and UUID. buildTaskMap returns the BASIC layout whatever the device is.
 * Both layouts splice in the entries from createDefaultMap by linking ReadNameTask to its first
 * key. onError tells the listener first, then either finishes the queue with ERROR or only raises
 * a device error.
 */
package app.ble.task;

import android.text.TextUtils;

import app.ble.device.AbstractBleDevice;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.password.task.VerifyPasswordTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ConnectTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.DiscoverTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.DiscoverTask2;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.RemoveBondTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.TaskManager;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.TaskQueue;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;

import java.util.LinkedHashMap;

import profile.DeviceProfile;

public abstract class BaseStateTask extends TaskQueue {

    public BaseStateTask(AbstractBleDevice managedDevice) {
        super(managedDevice);
    }

    @Override
    public LinkedHashMap<Class, Class> createPredefinedTaskMap() {
        // LinkedHashMap keeps insertion order, so entries come out in the order they are put here,
        // with any default-map entries last.
        LinkedHashMap<Class, Class> taskMap = new LinkedHashMap<Class, Class>();
        // Devices whose name equals either model constant get a short layout with no name read,
        // and DiscoverTask maps to null; TextUtils.equals also treats two nulls as equal.
        boolean isMultiDevice = (TextUtils.equals(bleDevice.getName(), SelfBalancingCar.MODEL_C403)) || (TextUtils.equals(bleDevice.getName(), SelfBalancingCar.MODEL_C404));
        if (isMultiDevice) {
            taskMap.put(RemoveBondTask.class, ConnectTask.class);
            taskMap.put(ConnectTask.class, DiscoverTask.class);
            taskMap.put(DiscoverTask.class, null);
        } else{
            // The UUID is compared by reference with ==, so this branch runs only when getUuid()
            // returns the very DeviceProfile.BASIC object.
            if (bleDevice.getUuid() == DeviceProfile.BASIC) {
                LinkedHashMap<Class, Class> defaultMap = createDefaultMap();
                // This is the first key of the default map, or null when that map is empty; with
                // the base createDefaultMap, ReadNameTask maps to null and putAll adds nothing.
                Class nextClass = !defaultMap.isEmpty() ? defaultMap.keySet().iterator().next() : null;

                taskMap.put(RemoveBondTask.class, ConnectTask.class);
                taskMap.put(ConnectTask.class, DiscoverTask2.class);
                taskMap.put(DiscoverTask2.class, ReadNameTask.class);
                taskMap.put(ReadNameTask.class, nextClass);
                taskMap.putAll(defaultMap);
            } else {
                LinkedHashMap<Class, Class> defaultMap = createDefaultMap();
                Class nextClass = !defaultMap.isEmpty() ? defaultMap.keySet().iterator().next() : null;
                taskMap.put(RemoveBondTask.class, ConnectTask.class);
                taskMap.put(ConnectTask.class, DiscoverTask2.class);
                taskMap.put(DiscoverTask2.class, CheckFeatureStateTask.class);
                taskMap.put(CheckFeatureStateTask.class, ClearSecurityLevelIfNeedTask.class);
                // No value in this map names ConnectivityCheckTask, CreatePasswordTask or
                // VerifyPasswordTask. CheckFeatureStateTask sets its taskClass to
                // ConnectivityCheckTask when shared connection is off, and CheckPasswordTask sets
                // taskClass to VerifyPasswordTask or CreatePasswordTask. Both password keys lead
                // back to ClearSecurityLevelIfNeedTask.
                taskMap.put(ConnectivityCheckTask.class, CheckPasswordTask.class);
                taskMap.put(CreatePasswordTask.class, ClearSecurityLevelIfNeedTask.class);
                taskMap.put(VerifyPasswordTask.class, ClearSecurityLevelIfNeedTask.class);
                taskMap.put(ClearSecurityLevelIfNeedTask.class, ReadNameTask.class);
                taskMap.put(ReadNameTask.class, nextClass);
                taskMap.putAll(defaultMap);
            }
        }
        return taskMap;
    }

    /**
     * Gives the same chain as the BASIC branch of createPredefinedTaskMap, built without looking
     * at the device name or UUID.
     */
    public LinkedHashMap<Class, Class> buildTaskMap() {
        LinkedHashMap<Class, Class> defaultMap = createDefaultMap();
        Class nextClass = !defaultMap.isEmpty() ? defaultMap.keySet().iterator().next() : null;

        LinkedHashMap<Class, Class> taskMap = new LinkedHashMap<Class, Class>();
        taskMap.put(RemoveBondTask.class, ConnectTask.class);
        taskMap.put(ConnectTask.class, DiscoverTask2.class);
        taskMap.put(DiscoverTask2.class, ReadNameTask.class);
        taskMap.put(ReadNameTask.class, nextClass);
        taskMap.putAll(defaultMap);
        return taskMap;
    }

    @Override
    public void onError(int error) {
        listener.onTaskError(this, currentTask, error);
        // The listener hears of every error before the code is examined. Codes 100003, 100015 and
        // 100107 finish the queue with ERROR and raise no device error. Codes 100108, 100109 and
        // 100106 become device errors 20103, 20104 and 20100, and onFinished is not called.
        switch (error) {
            case 100003:
                listener.onFinished(TaskManager.TaskListener.TaskResult.ERROR);
                return;
            case 100015:
                listener.onFinished(TaskManager.TaskListener.TaskResult.ERROR);
                return;
            case 100107:
                listener.onFinished(TaskManager.TaskListener.TaskResult.ERROR);
                return;
            case 100108:
                this.bleDevice.notifyError(20103);
                return;
            case 100109:
                this.bleDevice.notifyError(20104);
                return;
            case 100106:
                this.bleDevice.notifyError(20100);
                return;
        }
        // Any other code, for example 100116 from CheckFeatureStateTask, raises device error 20000
        // and then finishes the queue with ERROR.
        this.bleDevice.notifyError(20000);
        listener.onFinished(TaskManager.TaskListener.TaskResult.ERROR);
    }

    /**
     * Returns a fresh empty map, so by default nothing follows ReadNameTask; an override appends
     * tasks after ReadNameTask in buildTaskMap and in both non-multi-device layouts.
     */
    public LinkedHashMap<Class, Class> createDefaultMap() {
        return new LinkedHashMap<Class, Class>();
    }

}
