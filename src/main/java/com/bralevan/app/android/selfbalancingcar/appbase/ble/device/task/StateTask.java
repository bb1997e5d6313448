/*
 * Base for tasks with several steps. Each step runs one sub-task with this task as its callback,
 * and the state number stored with it tells onSuccess and onError which step just ended.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import android.os.Message;

import app.util.Logger;

public abstract class StateTask extends BaseTask implements Task.TaskCallback {
    /**
     * -1 marks a task that has not started or has been cancelled; none of the subclasses shown has
     * a case for it.
     */
    public int state = -1;
    public Task subTask;

    @Override
    public boolean handleMessage(Message message) {
        return this.subTask == null ? false : this.subTask.handleMessage(message);
    }

    @Override
    public void cancel() {
        Logger.logDebug(getTaskName(), "cancel()");
        if (this.subTask != null) {
            this.subTask.cancel();
            this.subTask = null;
        }
        this.state = -1;
    }

    public void runTask(Task task) {
        // Unlike executeTask, this keeps the current state.
        task.attach(this.device, this, null);
        this.subTask = task;
        this.subTask.execute();
    }

    public void executeTask(Task task, int state) {
        Logger.logDebug(getTaskName(), "executeTask(" + task + ", " + state + ")");
        task.attach(this.device, this, null);
        this.subTask = task;
        // The state is set before execute because sub-tasks such as ReadCharacteristicTask may
        // call back inside execute, and that callback must already see the new step.
        this.state = state;
        this.subTask.execute();
    }

    public void runTaskWithState(Task task, int state) {
        executeTask(task, state);
    }

    public void runState() {
    }
}
