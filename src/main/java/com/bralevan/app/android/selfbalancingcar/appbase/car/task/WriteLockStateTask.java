package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.LockCommand;

/**
 * Sends a LockCommand built from enabled, with error code 100205. SetLockState1Task and
 * SetLockState2Task extend it and add a check before sending.
 */
public class WriteLockStateTask extends CommandTask {

    public boolean enabled;

    public WriteLockStateTask(boolean enabled) {

        super(new LockCommand(enabled), 100205);
        this.enabled = enabled;
    }

    @Override
    public String getTaskName() {

        return "WriteLockStateTask";
    }

    public boolean getEnabled() {

        return enabled;
    }

}
