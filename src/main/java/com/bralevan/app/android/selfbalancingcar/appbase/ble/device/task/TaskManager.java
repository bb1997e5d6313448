/*
 * Runs device tasks in order. The listener is told when each task succeeds or fails and when the
 * predefined tasks finish.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import android.os.Message;

public interface TaskManager {

    public interface TaskListener {

        public enum TaskResult {
            DONE,
            ERROR
        }

        void onFinished(TaskResult taskResult);

        void onTaskDone(TaskManager taskManager, Task task);

        void onTaskError(TaskManager taskManager, Task task, int errorCode);
    }

    void addTask(Task task);

    boolean handleMessage(Message message);

    /**
     * True once the predefined chain has ended and queued tasks may run.
     */
    boolean isPredefinedTasksOver();

    void removeFirmwareUpdateTask();

    void removeMainboardFirmwareTask();

    void setListener(TaskListener taskListener);

    void start();

    void stop();
}
