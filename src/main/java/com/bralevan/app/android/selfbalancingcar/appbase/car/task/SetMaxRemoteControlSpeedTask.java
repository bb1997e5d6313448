/*
 * Sends a MaxSpeedCommand built from maxSpeed, with error code 100254. The value is also kept for
 * getMaxSpeed.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import command.MaxSpeedCommand;

public class SetMaxRemoteControlSpeedTask extends CommandTask {

    public float maxSpeed;
    public CarState carState;

    public SetMaxRemoteControlSpeedTask(float maxSpeed, CarState carState) {

        super(new MaxSpeedCommand(maxSpeed), 100254);
        this.maxSpeed = maxSpeed;
        this.carState = carState;
    }

    @Override
    public String getTaskName() {

        return "SetMaxRemoteControlSpeedTask";
    }

    public float getMaxSpeed() {

        return maxSpeed;
    }

    @Override
    public void execute() {

        // Adds nothing to CommandTask's execute.
        super.execute();
    }
}
