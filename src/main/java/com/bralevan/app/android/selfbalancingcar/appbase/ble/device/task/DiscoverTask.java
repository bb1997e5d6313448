/*
 * Starts GATT service discovery and turns the resulting services-discovered message into success
 * when its status is GATT_SUCCESS, or into error 100004 otherwise.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import android.bluetooth.BluetoothGatt;
import android.os.Message;

import app.statemachine.AttachmentBundle;
import app.ble.device.AbstractBleDevice;

public class DiscoverTask extends BaseTask {

  @Override
  public String getTaskName() {
    return "DiscoverTask";
  }

  @Override
  public boolean handleMessage(Message msg) {
    // services discovered
    if (msg.what != AbstractBleDevice.MSG_SERVICES_DISCOVERED) {
      // Other messages are left for other handlers.
      return false;
    }

    AttachmentBundle attachments = (AttachmentBundle) msg.obj;

    int status = (int) attachments.get("attachment.gatt.status");

    if (status == BluetoothGatt.GATT_SUCCESS) {
      callback.onSuccess();
    } else {
      callback.onError(100004);
    }

    // The discovery result is consumed whatever its status.
    return true;
  }

  @Override
  public void execute() {
    device.getConnector().discoverServices();
  }

  @Override
  public void cancel() {
  }

}
