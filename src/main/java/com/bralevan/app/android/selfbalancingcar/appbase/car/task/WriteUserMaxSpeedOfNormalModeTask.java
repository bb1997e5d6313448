/*
 * Sends a WriteSpeedLimitModeCommand with the given speed through CommandTask, reporting 100208 on
 * failure, without checking the car's state.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

public class WriteUserMaxSpeedOfNormalModeTask extends CommandTask {

    public float speed;

    public WriteUserMaxSpeedOfNormalModeTask(float speed) {
        super(new WriteSpeedLimitModeCommand(speed), 100208);
        this.speed = speed;
    }

    @Override
    public String getTaskName() {
        return "WriteUserMaxSpeedOfNormalModeTask";
    }

    public float getSpeed() {
        return speed;
    }

}
