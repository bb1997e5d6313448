/*
 * Reads the device's feature state through a ReadFeatureStateTask that it owns. On success it
 * stores the shared-connection flag on the device before reporting success. When that flag is off,
 * it sets taskClass to ConnectivityCheckTask. Messages and cancel go straight to the inner task.
 */
package app.ble.task;

import android.os.Message;

import app.ble.device.AbstractBleDevice;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.BaseTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;

/**
 * 检测蓝牙共享连接状态，如果共享连接状态为NO， 则需要创建配对检测连接性
 */
public class CheckFeatureStateTask extends BaseTask implements Task.TaskCallback {
    /**
     * This is null until execute runs, so handleMessage and cancel must not be called before
     * execute.
     */
    public ReadFeatureStateTask featureTask = null;

    @Override
    public void onError(int error) {
        // Whatever code the inner read fails with, 100116 is reported instead.
        this.callback.onError(100116);
    }

    @Override
    public String getTaskName() {
        return "CheckFeatureStateTask";
    }

    @Override
    public boolean handleMessage(Message msg) {
        return this.featureTask.handleMessage(msg);
    }

    @Override
    public void cancel() {
        this.featureTask.cancel();
    }

    @Override
    public void execute() {
        this.featureTask = new ReadFeatureStateTask();
        this.featureTask.attach(this.device, this, null);
        this.featureTask.execute();
    }

    @Override
    public void onSuccess() {
        ((AbstractBleDevice) this.device).sharedConnectionEnabled = this.featureTask.getFeatureStateResult().isSharedConnection();
        if (!this.featureTask.getFeatureStateResult().isSharedConnection()) {
            this.taskClass = ConnectivityCheckTask.class;
        }
        this.callback.onSuccess();
    }
}
