/*
 * Runs a device's tasks one at a time: first a fixed chain of predefined tasks, then tasks queued
 * with addTask. predefinedTaskMap maps each predefined task class to the class that follows it.
 * start runs the first key, and each finished task builds the next one through createInstance.
 * currentTask is the single running task, and it gets device messages through handleMessage and
 * reports back to this queue. When the chain ends, mPredefinedTasksOver lets
 * executeNormalTaskIfNeed run the queued tasks in the order they were added.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.ble.device.AbstractBleDevice;

import app.oad.SendMainboardFirmwareFileTask;

import app.util.Logger;

public abstract class TaskQueue implements Task.TaskCallback, TaskManager {
    public AbstractBleDevice bleDevice;
    public Task currentTask;
    public TaskListener listener;
    public boolean mPredefinedTasksOver;
    /**
     * Insertion order decides the start, because the first key put by createPredefinedTaskMap runs
     * first. A class with no entry passes a null next class, which ends the chain.
     */
    public LinkedHashMap<Class, Class> predefinedTaskMap = new LinkedHashMap();
    public ArrayList<Task> taskQueue = new ArrayList();

    public abstract String getLogTag();

    public void onPredefinedTasksOver() {
    }

    public TaskQueue(AbstractBleDevice abstractBleDevice) {
        this.bleDevice = abstractBleDevice;
        // createPredefinedTaskMap is called from this constructor, so an override runs before the
        // subclass's own fields are set.
        this.predefinedTaskMap.putAll(createPredefinedTaskMap());
    }

    public Map<Class, Class> createPredefinedTaskMap() {
        return new LinkedHashMap();
    }

    @Override
    public boolean handleMessage(Message message) {
        // With no running task, no message is handled.
        if (this.currentTask == null || !this.currentTask.handleMessage(message)) {
            return false;
        }
        return true;
    }

    // Predefined tasks run as a chain: each finished one creates the next; the queued tasks start after the chain ends.
    @Override
    public void onSuccess() {
        Logger.logDebug(getLogTag(), "onDone()");
        // The listener is called before currentTask changes, so it receives the task that just
        // finished.
        this.listener.onTaskDone(this, this.currentTask);
        Task createInstance;
        if (this.mPredefinedTasksOver) {
            this.currentTask = null;
            executeNormalTaskIfNeed();
            return;
        }
        createInstance = this.currentTask.createInstance();
        if (createInstance != null) {
            continuePredefinedTask(createInstance);
            return;
        }
        // Example: with the map {A→B, B→null}, A finishes and builds B. B's createInstance then
        // returns null, so the chain ends here and DONE is reported once.
        this.currentTask = null;
        this.mPredefinedTasksOver = true;
        onPredefinedTasksOver();
        this.listener.onFinished(TaskListener.TaskResult.DONE);
        executeNormalTaskIfNeed();
    }

    @Override
    public void setListener(TaskListener taskListener) {
        this.listener = taskListener;
    }

    @Override
    public void start() {
        Logger.logDebug(getLogTag(), "start()");
        // An empty map skips straight to the queued tasks.
        if (this.predefinedTaskMap.isEmpty()) {
            this.mPredefinedTasksOver = true;
            executeNormalTaskIfNeed();
            return;
        }
        this.mPredefinedTasksOver = false;
        // Only the first key is started directly; later tasks are reached through each task's next
        // class.
        startPredefinedTask((Class) this.predefinedTaskMap.keySet().iterator().next());
    }

    @Override
    public void stop() {
        Logger.logDebug(getLogTag(), "stop()");
        if (this.currentTask != null) {
            this.currentTask.cancel();
            Logger.logDebug(getLogTag(), this.currentTask.getClass() + " cancel()");
            this.currentTask = null;
        }
        // Queued tasks that have not started are dropped along with the cancelled current task.
        this.taskQueue.clear();
    }

    public final void startPredefinedTask(Class cls) {
        Logger.logDebug(getLogTag(), "executePredefinedTask(" + cls + ")");
        Class nextTaskClass = this.predefinedTaskMap.get(cls);
        try {
            // newInstance needs a no-argument constructor. If it fails, the error is only logged
            // and no task starts.
            executePredefinedTask((Task) cls.newInstance(), nextTaskClass);
        } catch (Exception e) {
            Logger.logException(getLogTag(), "", e);
        }
    }

    public void continuePredefinedTask(Task task) {
        Logger.logDebug(getLogTag(), "executePredefinedTask(" + task + ")");
        // The next class is looked up by the new task's runtime class.
        executePredefinedTask(task, this.predefinedTaskMap.get(task.getClass()));
    }

    public void executePredefinedTask(Task task, Class cls) {
        Logger.logDebug(getLogTag(), "executePredefinedTask(" + task.getClass() + "->" + cls + ")");
        // The queue itself is the callback, and cls is the class the task's createInstance will
        // build next.
        task.attach(this.bleDevice, this, cls);
        this.currentTask = task;
        task.execute();
    }

    @Override
    public void addTask(Task task) {
        Logger.logDebug(getLogTag(), "addTask(" + task + ")");
        this.taskQueue.add(task);
        executeNormalTaskIfNeed();
    }

    @Override
    public void removeFirmwareUpdateTask() {
        Logger.logDebug(getLogTag(), "removeFirmwareUpdateTask()");
        for (Iterator<Task> iterator = this.taskQueue.iterator(); iterator.hasNext(); ) {
            // instanceof also matches subclasses, so they are removed too.
            if (iterator.next() instanceof FirmwareUpdateTask) {
                iterator.remove();
            }
        }
        if (this.currentTask != null && (this.currentTask instanceof FirmwareUpdateTask)) {
            this.currentTask.cancel();
            this.currentTask = null;
            // Clearing currentTask lets the next queued task start right away.
            executeNormalTaskIfNeed();
        }
    }

    @Override
    public void removeMainboardFirmwareTask() {
        Logger.logDebug(getLogTag(), "removeMainboardFirmwareTask()");
        for (Iterator<Task> iterator = this.taskQueue.iterator(); iterator.hasNext(); ) {
            if (iterator.next() instanceof SendMainboardFirmwareFileTask) {
                iterator.remove();
            }
        }
        if (this.currentTask != null && (this.currentTask instanceof SendMainboardFirmwareFileTask)) {
            this.currentTask.cancel();
            this.currentTask = null;
            executeNormalTaskIfNeed();
        }
    }

    @Override
    public boolean isPredefinedTasksOver() {
        return this.mPredefinedTasksOver;
    }

    public void executeNormalTaskIfNeed() {
        Logger.logDebug(getLogTag(), "executeNormalTaskIfNeed()");
        if (this.mPredefinedTasksOver) {
            Logger.logDebug(getLogTag(), "mPredefinedTasksOver = " + this.mPredefinedTasksOver);
            // Queued tasks wait while the predefined chain runs or while another task is current.
            // addTask, onSuccess and the remove methods call this again to move the queue forward.
            if (this.currentTask == null && this.taskQueue.size() > 0) {
                this.currentTask = this.taskQueue.remove(0);
                // Queued tasks are attached with a null next class, so they never extend the
                // chain.
                this.currentTask.attach(this.bleDevice, this, null);
                Logger.logDebug(getLogTag(), "execute " + this.currentTask);
                this.currentTask.execute();
            } else if (this.currentTask != null) {
                Logger.logDebug(getLogTag(), "there is one running task.");
            } else if (this.taskQueue.size() == 0) {
                Logger.logDebug(getLogTag(), "there is no tasks in the queue.");
            }
        }
    }
}
