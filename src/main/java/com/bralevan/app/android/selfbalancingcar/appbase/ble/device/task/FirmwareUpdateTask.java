/*
 * Drives a firmware update through three sub-tasks: connection-parameter setup, a firmware check,
 * then SendFirmwareFileTask with the firmware info the check returned. The state number passed to
 * runTaskWithState names the step that handles that sub-task's result. So CheckFirmwareTask runs
 * under 2 and its result is read in case 2, and the send task runs under 3. Messages are forwarded
 * to the current sub-task.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import android.annotation.SuppressLint;
import android.os.Message;

import oad.FirmwareFile;

import app.util.Logger;

public class FirmwareUpdateTask extends StateTask {

  public String fileNamePrefix;

  public FirmwareUpdateTask(String fileNamePrefix) {
    this.fileNamePrefix = fileNamePrefix;
  }

  @Override
  public String getTaskName() {
    return "FirmwareUpdateTask";
  }

  @Override
  public void onError(int code) {
    if (this.state == 0 /* SET_OAD_CONNECTION_PARAMS */) {
      // Error 100009 from parameter setup is raised by SetOadConnectionParametersTask when the
      // connection control service is absent. It is treated as success, so the update goes on
      // without that service.
      if (code == 100009) {
        Logger.logDebug(getTaskName(), "fail to set connection parameters because there's no connection control service.");
        onSuccess();
      } else {
        callback.onError(code);
      }
    } else {
      callback.onError(code);
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    return subTask.handleMessage(msg);
  }

  @SuppressLint("InlinedApi")
  public void start() {
    int state = this.state;

    switch (state) {
      case 0 /* SET_OAD_CONNECTION_PARAMS */:
        this.state = 1 /* CHECK_FIRMWARE */;
        onSuccess();
        break;
      case 1 /* CHECK_FIRMWARE */:
        FirmwareFile firmwareFile = new FirmwareFile();

        FirmwareFile.Header havePendingOne = firmwareFile.parse();

        runTaskWithState(new SendFirmwareFileTask(havePendingOne, fileNamePrefix), /* SEND_FIRMWARE */2);

        break;

      case 2 /* SEND_FIRMWARE */:
        callback.onSuccess();
    }
  }

  @Override
  public void execute() {
    runTaskWithState(new SetOadConnectionParametersTask(), 0 /* SET_OAD_CONNECTION_PARAMS */);
  }

  @Override
  public void onSuccess() {
    int state = this.state;

    switch (state) {
      case 0 /* SET_OAD_CONNECTION_PARAMS */:
        // Moving to step 1 and calling onSuccess again starts the firmware check without waiting
        // for another callback.
        this.state = 1 /* CHECK_FIRMWARE */;
        onSuccess();
        break;

      case 1 /* CHECK_FIRMWARE */:
        runTaskWithState(new CheckFirmwareTask(), 2 /* SEND_FIRMWARE */);
        break;
      case 2 /* SEND_FIRMWARE */:
        CheckFirmwareTask checkTask = (CheckFirmwareTask) subTask;

        FirmwareFile.Header pendingFirmwareData = checkTask.getFirmwareInfo();

        runTaskWithState(new SendFirmwareFileTask(pendingFirmwareData, fileNamePrefix), 3);

        break;

      case 3:
        callback.onSuccess();

        break;
    }
  }

}
