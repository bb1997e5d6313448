/*
 * Disconnects and closes the connection through the connector and reports success straight away.
 * It waits for no message, which is why handleMessage claims none.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import android.os.Message;

import app.bluetooth.BluetoothUtils;

public class DisconnectTask extends BaseTask {

  @Override
  public String getTaskName() {
    return "DisconnectTask";
  }

  @Override
  public boolean handleMessage(Message msg) {
    return false;
  }

  @Override
  public void execute() {

    // With Bluetooth off there is nothing to tear down, so the connector is never touched.
    if (!BluetoothUtils.isBluetoothEnabled(device.getContext())) {
      callback.onSuccess();
      return;
    }

    device.getConnector().disconnect();

    device.getConnector().close();

    callback.onSuccess();
  }

  @Override
  public void cancel() {
  }

}
