/*
 * Writes a ProgrammableLedData to the car as four sub-tasks in a fixed order: color mode, color
 * sets, offset mode, then the cache write with forceRestart. Each success advances the inherited
 * state by one in onSuccess. Success at state 3 ends the task.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;
import led.ProgrammableLedData;

public class SetProgrammableLedTask extends StateTask implements Task {

    public ProgrammableLedData ledState;

    public SetProgrammableLedTask(ProgrammableLedData ledState) {

        this.ledState = ledState;
    }

    @Override
    public void execute() {

        WriteProgrammableLedColorModeTask colorModeTask = new WriteProgrammableLedColorModeTask();
        colorModeTask.setData(ledState.colorModeData);
        // Step 0. Each sub-task gets its data through a setter before it runs, because the
        // sub-task reads the data when it builds its request.
        runTaskWithState(colorModeTask, 0);
    }

    @Override
    public void onError(int error) {

        // Whichever step fails, the caller gets 100236 and the remaining steps are not started.
        callback.onError(100236);
    }

    @Override
    public String getTaskName() {

        return "SetProgrammableLedTask";
    }

    @Override
    public void onSuccess() {

        switch (state) {
            case 0:
                WriteProgrammableLedColorSetsTask colorSetsTask =
                        new WriteProgrammableLedColorSetsTask();
                colorSetsTask.setColorSets(ledState.colorSetData);
                runTaskWithState(colorSetsTask, 1);
                break;
            case 1:
                WriteProgrammableLedOffsetModeTask offsetModeTask =
                        new WriteProgrammableLedOffsetModeTask();
                offsetModeTask.setData(ledState.offsetModeData);
                runTaskWithState(offsetModeTask, 2);
                break;
            case 2:
                WriteProgrammableLedCacheTask cacheTask = new WriteProgrammableLedCacheTask();
                // forceRestart becomes the cache characteristic's enabled flag.
                cacheTask.setEnabled(ledState.forceRestart);
                runTaskWithState(cacheTask, 3);
                break;
            case 3:
                callback.onSuccess();
        }
    }
}
