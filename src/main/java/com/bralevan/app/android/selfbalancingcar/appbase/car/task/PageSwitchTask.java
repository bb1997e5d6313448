/*
 * Makes sure the car is on the basic page before running a subclass action. If the page is already
 * BASIC, execute calls runAction at once. Otherwise it enables basic data (state 0), then waits
 * for a work-mode report or one second (state 1), then disables basic data (state 2), and then
 * calls runAction. State 3 reports success, and an error in any sub-step reports this task's
 * errorCode.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import android.os.Message;

import app.statemachine.AttachmentBundle;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.BaseTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;
import app.command.Command;
import app.command.WorkModeCommand;
import gatt.GattCharacteristic;
import gatt.CharacteristicData;
import profile.ReportCharacteristic;

import java.util.Timer;
import java.util.TimerTask;
import app.ble.device.AbstractBleDevice;

public abstract class PageSwitchTask extends StateTask {

    /**
     * Equals the highest state that onSuccess handles.
     */
    public static final int MAX_STEP = 3;

    public CarState carState;
    public int errorCode;

    public PageSwitchTask(CarState carState, int errorCode) {
        this.carState = carState;
        this.errorCode = errorCode;
    }

    @Override
    public void onError(int error) {
        // 无论哪、一步出错，都要提示失败
        callback.onError(errorCode);
    }

    @Override
    public void onSuccess() {
        // state holds the value given to runTaskWithState for the sub-task that just succeeded, so
        // each case starts the next step.
        switch (state) {
        case 0:
            runTaskWithState(new WaitForWorkModeUpdateTask(), 1);
            break;
        case 1:
            runTaskWithState(new SetBasicDataEnabledTask(carState, false), 2);
            break;
        case 2:
            runAction();
            break;
        case 3:
            callback.onSuccess();
            break;
        default:
            break;
        }
    }

    /**
     * Succeeds on the first report notification that carries a WorkModeCommand, or after 1000 ms
     * with no such report, whichever comes first.
     */
    public class WaitForWorkModeUpdateTask extends BaseTask {

        public Timer timer;

        @Override
        public String getTaskName() {
            return "WaitForWorkModeUpdateTask";
        }

        @Override
        public void execute() {
            timer = new Timer();
            // java.util.Timer runs this on its own background thread, so the timeout success is
            // not delivered on the thread that calls handleMessage.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling inside run stops the timer after this single run.
                    timer.cancel();
                    callback.onSuccess();
                }

            }, 1000);
        }

        @Override
        public boolean handleMessage(Message msg) {

            // The method returns false in every case, even after a matching report. Messages other
            // than a work-mode report on the report characteristic are ignored.
            switch (msg.what) {
            case AbstractBleDevice.MSG_CHARACTERISTIC_CHANGED:
                CharacteristicData data = (CharacteristicData) ((AttachmentBundle) msg.obj).get("attachment.gatt.characteristic.data");
                GattCharacteristic characteristic = device.getParser().parse(data);
                if (characteristic instanceof ReportCharacteristic) {
                    Command command = ((ReportCharacteristic) characteristic).getCommand();
                    if ((command != null) && (command instanceof WorkModeCommand)) {
                        // Cancelling first keeps the pending timeout from reporting success a
                        // second time.
                        timer.cancel();
                        callback.onSuccess();
                    }
                }

            default:
                break;
            }

            return false;
        }

        @Override
        public void cancel() {
            timer.cancel();
        }

    }

    @Override
    public void execute() {
        // On BASIC, all setup steps are skipped and the action runs directly.
        if (carState.getPage() == PageType.BASIC) {
            runAction();
        } else {
            runTaskWithState(new SetBasicDataEnabledTask(carState, true), 0);
        }
    }

    /**
     * 当执行到这一步的时候，始终是返回basic了
     */
    public abstract void runAction();

}
