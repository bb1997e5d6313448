/*
 * Base for all tasks here. attach stores the device, the callback that receives the task's result,
 * and an optional next task class, which createInstance builds by reflection.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import app.ble.device.BleDevice;

import app.util.Logger;

public abstract class BaseTask implements Task {
    public TaskCallback callback;
    public BleDevice device;
    public Class taskClass;

    public abstract String getTaskName();

    @Override
    public Task createInstance() {
        // A null class means there is no follow-on task, and TaskQueue reads that as the end of
        // its predefined chain.
        if (this.taskClass == null) {
            return null;
        }
        Task task = null;
        try {
            task = (Task) this.taskClass.newInstance();
        } catch (Exception e) {
            Logger.logException(getTaskName(), "", e);
        }
        return task;
    }

    @Override
    public void attach(BleDevice bleDevice, TaskCallback taskCallback, Class cls) {
        this.device = bleDevice;
        this.callback = taskCallback;
        this.taskClass = cls;
    }
}
