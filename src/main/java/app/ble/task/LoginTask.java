package app.ble.task;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.RemoveBondTask;

/**
 * The login flow goes on without bonding: a bond left from an earlier connection is removed, and
 * with keepBond set the task waits until the removal is confirmed. setKeepBond is the member of
 * RemoveBondTask, whose work this is.
 */
public class LoginTask extends RemoveBondTask {
    @Override
    public String getTaskName() {
        return "LoginTask";
    }
}
