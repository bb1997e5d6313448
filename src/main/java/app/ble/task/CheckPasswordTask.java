/*
 * Decides which password task comes next. It waits 3 s, reads the admin password state under a 10
 * s deadline, then reads the super password state. The super flag selects VerifyPasswordTask or
 * CreatePasswordTask as taskClass, and createInstance builds that class, passing the admin flag on
 * to VerifyPasswordTask. Delayed handler messages 10 and 11 drive the wait and the deadline, and
 * state tells handleMessage and onSuccess which step is running.
 */
package app.ble.task;

import android.os.Message;

import app.util.Logger;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.password.task.VerifyPasswordTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;

public class CheckPasswordTask extends StateTask {
    public boolean adminPasswordEnabled = false;
    public boolean superPasswordEnabled = false;

    @Override
    public void onError(int error) {
        // Every failure from a sub-step is reported as 100117; the deadline path reports 100126
        // directly instead.
        this.callback.onError(100117);
    }

    @Override
    public String getTaskName() {
        return "CheckPasswordTask";
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (this.state) {
            case 0:
                // In state 0 only the start message 10 is taken; other messages are not passed to
                // the parent handler.
                if (10 != msg.what) {
                    return false;
                }
                onSuccess();
                return true;
            case 1:
                // Message 11 arriving in state 1 means the admin read ran past its 10 s deadline,
                // so the read is cancelled and 100126 is reported.
                if (11 != msg.what) {
                    return super.handleMessage(msg);
                }
                this.subTask.cancel();
                this.callback.onError(100126);
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        this.device.getMessageHandler().removeMessages(10);
        this.device.getMessageHandler().removeMessages(11);
    }

    @Override
    public void execute() {
        // Timeline: execute at t=0 posts message 10 for t=3 s. Its arrival calls onSuccess in
        // state 0, which posts message 11 for t=13 s and starts the admin read; success before
        // then removes message 11.
        this.device.getMessageHandler().sendEmptyMessageDelayed(10, 3000L);
        this.state = 0;
    }

    @Override
    public Task createInstance() {
        if (this.taskClass == null) {
            return null;
        }
        try {
            // The class needs a public no-argument constructor; any failure is logged and gives
            // null, as an unset taskClass does.
            Task t = (Task) this.taskClass.newInstance();
            if (t instanceof VerifyPasswordTask) {
                ((VerifyPasswordTask) t).setAdminMode(this.adminPasswordEnabled);
            }
            return t;
        } catch (Exception e) {
            Logger.logException(getTaskName(), "", e);
            return null;
        }
    }

    @Override
    public void onSuccess() {
        switch (this.state) {
            case 0:
                this.device.getMessageHandler().sendEmptyMessageDelayed(11, 10000L);
                runTaskWithState(new ReadAdminPasswordTask(), 1);
                return;
            case 1:
                this.device.getMessageHandler().removeMessages(11);
                this.adminPasswordEnabled = ((ReadAdminPasswordTask) this.subTask).getAdminPasswordResult().isEnabled();
                runTaskWithState(new ReadSuperPasswordTask(), 2);
                return;
            case 2:
                this.superPasswordEnabled = ((ReadSuperPasswordTask) this.subTask).getSuperPasswordResult().isEnabled();
                if (this.superPasswordEnabled) {
                    this.taskClass = VerifyPasswordTask.class;
                } else {
                    this.taskClass = CreatePasswordTask.class;
                }
                this.callback.onSuccess();
                return;
            default:
                return;
        }
    }
}
