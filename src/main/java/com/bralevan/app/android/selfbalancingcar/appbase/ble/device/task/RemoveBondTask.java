/*
 * Removes the bond with the device. It finishes at once when Bluetooth is off, when the connector
 * already reports BOND_NONE, or when keepBond is false. Otherwise it waits in handleMessage for a
 * destroy message, a BLE disconnection or a bond state of BOND_NONE, and any of these counts as
 * success.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import android.bluetooth.BluetoothDevice;
import android.os.Message;

import app.bluetooth.BluetoothUtils;

import app.statemachine.AttachmentBundle;

import app.util.Logger;
import app.ble.device.AbstractBleDevice;

public class RemoveBondTask extends BaseTask {

  /**
   * When true, execute waits for a message after removeBond; when false, it reports success right
   * after the request.
   */
  public boolean keepBond = true;

  @Override
  public String getTaskName() {
    return "RemoveBondTask";
  }

  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case AbstractBleDevice.MSG_DESTROY:
        callback.onSuccess();

        break;
      case AbstractBleDevice.MSG_BLE_STATE:
        AttachmentBundle attachments = (AttachmentBundle) msg.obj;

        boolean connected =
            (boolean) attachments.get("attachment.ble.state");

        if (!connected) {
          callback.onSuccess();
        }

        break;
      case AbstractBleDevice.MSG_BOND_STATE:
        AttachmentBundle attachments2 = (AttachmentBundle) msg.obj;

        int status =
            (int) attachments2.get("attachment.gatt.status");
        int state =
            (int) attachments2.get("attachment.gatt.state");

        // Status 257 fails with 100000. A bond state other than BOND_NONE is only logged, and the
        // task keeps waiting.
        if (status == 257) {
          callback.onError(100000);
        } else {
          if (state == BluetoothDevice.BOND_NONE) {
            callback.onSuccess();
          } else {
            Logger.logEvent(getTaskName(), "why receive MSG_ON_BOND_STATE_CHANGE with status "
                + status + " and state " + state);
          }
        }

        // Only bond-state messages are consumed. Destroy and BLE-state messages return false, so
        // other handlers see them too.
        return true;
      default:
        break;
    }

    return false;
  }

  public void setKeepBond(boolean keepBond) {
    this.keepBond = keepBond;
  }

  @Override
  public void execute() {
    if (!BluetoothUtils.isBluetoothEnabled(device.getContext())) {
      // bluetooth has been disabled.
      callback.onSuccess();
    } else if (device.getConnector().getConnectionState() ==
        BluetoothDevice.BOND_NONE) {
      // already removed.
      callback.onSuccess();
    } else {
      device.getConnector().removeBond();

      if (!keepBond) {
        callback.onSuccess();
      }
    }
  }

  @Override
  public void cancel() {
  }

}
