/*
 * Asks the connector to read the remote RSSI. A matching read-RSSI message with status
 * GATT_SUCCESS stores its value; any other status fails with 100006.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import android.bluetooth.BluetoothGatt;
import android.os.Message;

import app.statemachine.AttachmentBundle;
import app.ble.device.AbstractBleDevice;

public class ReadRssiTask extends BaseTask {

  /**
   * getRssi returns -127 until a read succeeds.
   */
  public int rssi = -127;

  @Override
  public String getTaskName() {
    return "ReadRssiTask";
  }

  @Override
  public boolean handleMessage(Message msg) {
    // remote rssi read
    if (msg.what == AbstractBleDevice.MSG_READ_RSSI) {
      int status =
          (int) ((AttachmentBundle) msg.obj).get("attachment.gatt.status");
      int rssiValue = (int) ((AttachmentBundle) msg.obj).get("attachment.gatt.rssi");

      if (status != BluetoothGatt.GATT_SUCCESS) {
        callback.onError(100006);
      } else {
        rssi = rssiValue;

        callback.onSuccess();
      }
    }

    // Returns false for every message, the read-RSSI one included, so the message still reaches
    // other handlers.
    return false;
  }

  public int getRssi() {
    return rssi;
  }

  @Override
  public void execute() {
    device.getConnector().readRssi();
  }

  @Override
  public void cancel() {
  }

}
