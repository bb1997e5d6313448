package app.ble.task;

import android.os.Message;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.BaseTask;

/**
 * Goes on over the link as it stands, without bonding. keepBond says whether an existing bond is
 * left in place; nothing is removed here either way.
 */
public class LoginTask extends BaseTask {
    public boolean keepBond;

    public void setKeepBond(boolean keepBond) {
        this.keepBond = keepBond;
    }

    @Override
    public String getTaskName() {
        return "LoginTask";
    }

    @Override
    public void execute() {
        callback.onSuccess();
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void cancel() {
    }
}
