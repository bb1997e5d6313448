/*
 * Contract for one device task: attach it, execute it, pass it messages through handleMessage, and
 * receive its result through TaskCallback.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import android.os.Message;

import app.ble.device.BleDevice;

public interface Task {

    public interface TaskCallback {
        void onError(int errorCode);

        void onSuccess();
    }

    void attach(BleDevice bleDevice, TaskCallback taskCallback, Class cls);

    void cancel();

    Task createInstance();

    void execute();

    boolean handleMessage(Message message);
}
