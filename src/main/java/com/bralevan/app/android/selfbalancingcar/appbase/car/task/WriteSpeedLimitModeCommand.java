/*
 * A float command whose code is fixed at modeCode and whose value is the speed passed to the
 * constructor.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.command.FloatCommand;

public class WriteSpeedLimitModeCommand extends FloatCommand {
    public final static byte modeCode = (byte)0xA0;

    public WriteSpeedLimitModeCommand(float speed) {
        setValue(speed);
    }


    @Override
    public byte getCode() {
        return modeCode;
    }
}
