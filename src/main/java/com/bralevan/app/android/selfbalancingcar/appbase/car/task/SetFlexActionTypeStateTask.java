/*
 * Sends a LevelSettingCommand carrying the given level through CommandTask, reporting 100256 on
 * failure. isAvailable always returns true.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.LevelSettingCommand;

public class SetFlexActionTypeStateTask extends CommandTask {

    public int level;

    public SetFlexActionTypeStateTask(int level) {
        super(new LevelSettingCommand(level), 100256);
        this.level = level;
    }

    @Override
    public String getTaskName() {
        return "setFlexActionTypeStateTask";
    }

    public boolean isAvailable() {
        return true;
    }

}
