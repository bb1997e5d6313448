/*
 * Sends a TiltSettingCommand built from speed, failing with error code 100209.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.TiltSettingCommand;

public class WriteUserMaxSpeedOfLimitModeTask extends CommandTask {
    /**
     * Kept so that callers can read back through getSpeed the value that was sent.
     */
    public float speed;

    public WriteUserMaxSpeedOfLimitModeTask(float speed) {
        super(new TiltSettingCommand(speed), 100209);
        this.speed = speed;
    }


    @Override
    public String getTaskName() {
        return "WriteUserMaxSpeedOfLimitModeTask";
    }

    public float getSpeed() {
        return speed;
    }
}
