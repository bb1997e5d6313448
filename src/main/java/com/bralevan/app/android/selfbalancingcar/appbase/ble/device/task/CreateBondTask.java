/*
 * Bonds with the device. execute reports success at once when the connector's state already equals
 * BOND_BONDED; otherwise it asks the connector to create a bond, and the outcome arrives later as
 * a bond-state message in handleMessage.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import android.bluetooth.BluetoothDevice;
import android.os.Message;

import app.statemachine.AttachmentBundle;

import app.util.Logger;
import app.ble.device.AbstractBleDevice;

public class CreateBondTask extends BaseTask {

  @Override
  public String getTaskName() {
    return "CreateBondTask";
  }

  @Override
  public boolean handleMessage(Message msg) {
    // bond state change
    if (msg.what != AbstractBleDevice.MSG_BOND_STATE) {
      return false;
    }

    AttachmentBundle attachments = (AttachmentBundle) msg.obj;

    int status = (int) attachments.get("attachment.gatt.status");
    int state = (int) attachments.get("attachment.gatt.state");

    // Status 257 fails with 100017 before the state is looked at. Otherwise BOND_BONDED succeeds,
    // BOND_NONE fails with 100003, and any other state is only logged while the task keeps
    // waiting.
    if (status == 257) {
      callback.onError(100017);
    } else {
      if (state == BluetoothDevice.BOND_BONDED) {
        callback.onSuccess();
      } else if (state == BluetoothDevice.BOND_NONE) {
        callback.onError(100003);
      } else {
        Logger.logEvent(
            getTaskName(),
            "why receive MSG_ON_BOND_STATE_CHANGE with status " + status + " and state " + state);
      }
    }

    // Every bond-state message is consumed, including the ones that are only logged.
    return true;
  }

  @Override
  public void execute() {
    if (device.getConnector().getConnectionState() ==
        BluetoothDevice.BOND_BONDED) {
      // already created.
      callback.onSuccess();
    } else {
      device.getConnector().createBond();
    }
  }

  @Override
  public void cancel() {
  }

}
