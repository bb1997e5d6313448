/*
 * Writes programmable LED colour sets in order, one WriteProgrammableLedColorSetTask per entry,
 * each started with runTaskWithState. setColorSets must be called before execute, because a null
 * array makes colorSets.length throw. The first error ends the chain with code 100234.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;

public class WriteProgrammableLedColorSetsTask extends StateTask {
    public byte[][] colorSets;
    public int index;

    public WriteProgrammableLedColorSetsTask() {

    }

    @Override
    public String getTaskName() {
        return "WriteProgrammableLedColorSetsTask";
    }

    @Override
    public void onSuccess() {
        index++;
        execute();
    }

    @Override
    public void onError(int code) {
        callback.onError(100234);
    }

    // Writes the colour sets one after another; each success moves on to the next one.
    @Override
    public void execute() {
        // With three sets, writes run at index 0, 1 and 2, and index 3 then reports success; an
        // empty array succeeds at once.
        if (index < colorSets.length) {
            WriteProgrammableLedColorSetTask writeColor = new WriteProgrammableLedColorSetTask();
            writeColor.setData(colorSets[index]);
            runTaskWithState(writeColor, 0);
        } else {
            callback.onSuccess();
        }
    }


    public void setColorSets(byte[][] colorSets) {
        this.colorSets = colorSets;
    }
}
