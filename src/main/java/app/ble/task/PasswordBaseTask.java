/*
 * Task queue base that keeps running after errors once its predefined tasks are done. It also
 * takes change-password and change-name requests as handler messages. Messages the parent queue
 * does not handle are checked by type, and the matching task is built from the attached bundle.
 */
package app.ble.task;

import android.os.Message;

import app.ble.device.AbstractBleDevice;
import app.statemachine.AttachmentBundle;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.password.task.ChangePasswordTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.TaskManager;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.TaskQueue;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;

public abstract class PasswordBaseTask extends TaskQueue {

    public PasswordBaseTask(AbstractBleDevice managedDevice) {
        super(managedDevice);
    }

    @Override
    public void onError(int error) {
        listener.onTaskError(this, currentTask, error);
        // Before the predefined tasks finish, any error ends the queue with ERROR. Afterwards the
        // failed task is dropped and executeNormalTaskIfNeed is asked to continue.
        if (mPredefinedTasksOver) {
            currentTask = null;
            executeNormalTaskIfNeed();
        } else {
            listener.onFinished(TaskManager.TaskListener.TaskResult.ERROR);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = super.handleMessage(message);
        if (handled) {
            return true;
        } else {
            int type = message.what;
            switch (type) {
                case SelfBalancingCar.MSG_CHANGE_PASSWORD:
                    // message.obj must be an AttachmentBundle holding both password strings; any
                    // other object type makes the cast throw.
                    AttachmentBundle changePasswordAttachment = (AttachmentBundle) message.obj;
                    String password = (String) changePasswordAttachment.get("attachment.password");
                    String newPassword = (String) changePasswordAttachment.get("attachment.password.new");
                    // Queued through addTask instead of being run at once.
                    addTask(new ChangePasswordTask(password, newPassword));
                    return true;
                case SelfBalancingCar.MSG_CHANGE_NAME:
                    AttachmentBundle changeNameAttachment = (AttachmentBundle) message.obj;
                    String name = (String) changeNameAttachment.get("attachment.name");
                    addTask(WriteNameTask.create(bleDevice.getParser(), name));
                    return true;
                default:
                    return false;
            }
        }
    }
}
