/*
 * Looks up the connection control service. When it is absent, the task fails with 100009, which
 * FirmwareUpdateTask treats as a skip; when it is present, the task reports success at once
 * without sending any parameters.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import android.os.Message;

import app.util.Logger;

import app.connection.ConnectionControlService;

public class SetOadConnectionParametersTask extends StateTask {

  @Override
  public void onError(int code) {
    callback.onError(code);
  }

  @Override
  public String getTaskName() {
    return "SetOadConnectionParametersTask";
  }

  @Override
  public boolean handleMessage(Message msg) {
    return subTask.handleMessage(msg);
  }

  @Override
  public void cancel() {
    subTask.cancel();
  }

  @Override
  public void execute() {
    if (device.getConnector().getService(ConnectionControlService.ID) == null) {
      callback.onError(100009);
    } else {
      Logger.logDebug(getTaskName(), "this feature has not been tested, so just return true");

      callback.onSuccess();
    }
  }

  @Override
  public void onSuccess() {
    // Sub-task success passes straight up.
    callback.onSuccess();
  }

}
