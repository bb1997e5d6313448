/*
 * Sends a FramedCommand built from a direction CodePair, with error code 100230.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.FramedCommand;

public class RemoteControlDirectionTask extends CommandTask {

    public FramedCommand.CodePair direction;

    public RemoteControlDirectionTask(FramedCommand.CodePair direction) {

        super(new FramedCommand(direction), 100230);
        this.direction = direction;
    }

    @Override
    public String getTaskName() {

        return "RemoteControlDirectionTask";
    }

    @Override
    public void execute() {

        // Adds nothing to CommandTask's execute.
        super.execute();
    }
}
