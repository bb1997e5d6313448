/*
 * Runs the connection's discovery chain one sub-task at a time: service discovery, then reads of
 * the hardware revision, the firmware revision, the software revision (via ReadDeviceInfoTask) and
 * the system id (via ReadStatusTask), keeping each value in a field. Each step starts its sub-task
 * with runTaskWithState, and the next onSuccess call switches on that step number and reads the
 * finished subTask. After the last read the parser judges compatibility. An incompatible device
 * gets one BLE cache refresh and a full rerun from discovery before the chain fails with 100015.
 * Any sub-task error becomes 100004.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import app.oad.ReadDeviceInfoTask;
import app.oad.ReadFirmwareRevisionTask;
import app.oad.ReadHardwareRevisionTask;
import app.oad.ReadStatusTask;

import app.util.AppEnvironment;
import app.util.Logger;

public class DiscoverTask2 extends StateTask {

  /**
   * Static, so every instance shares it. Success requires it to be false, and the incompatible
   * path sets it back to false.
   */
  public static boolean compatibilityChecked;

  public String hardwareRevision;

  public String firmwareRevision;

  public String softwareRevision;

  public byte[] systemId;

  /**
   * Limits the cache refresh to one per task instance, so a second incompatible result ends with
   * 100015 instead of looping.
   */
  public boolean revisionRefreshed;

  @Override
  public void onError(int code) {
    callback.onError(100004);
  }

  @Override
  public String getTaskName() {
    return "DiscoverTask2";
  }

  @Override
  public void execute() {
    runTaskWithState(new DiscoverTask(), 0 /* DISCOVER_SERVICE */);
  }

  @Override
  public void onSuccess() {
    int state = this.state;

    switch (state) {
      case 0 /* DISCOVER_SERVICE */:
        runTaskWithState(new ReadHardwareRevisionTask(), 1 /* READ_HARDWARE_REVISION */);
        break;
      case 1 /* READ_HARDWARE_REVISION */:
        ReadHardwareRevisionTask task1 = (ReadHardwareRevisionTask) subTask;

        // A missing hardware revision stops the chain with error 100014.
        if (task1.getRevision() != null) {
          hardwareRevision = task1.getRevision().getValue();

          runTaskWithState(new ReadFirmwareRevisionTask(),
              2 /* READ_FIRMWARE_REVISION */);
        } else {
          Logger.logNotice(getTaskName(), "ReadHardwareRevisionTask get result is null");
          callback.onError(100014);
        }

        break;
      case 2 /* READ_FIRMWARE_REVISION */:
        ReadFirmwareRevisionTask task2 = (ReadFirmwareRevisionTask) subTask;

        firmwareRevision = task2.getRevision().getValue();

        runTaskWithState(new ReadDeviceInfoTask(), 3 /* READ_SOFTWARE_REVISION */);

        break;
      case 3 /* READ_SOFTWARE_REVISION */:
        ReadDeviceInfoTask task3 = (ReadDeviceInfoTask) subTask;

        softwareRevision = task3.getDeviceInfo().getValue();

        runTaskWithState(new ReadStatusTask(), 4 /* READ_SYSTEM_ID */);

        break;
      case 4 /* READ_SYSTEM_ID */:
        ReadStatusTask task4 = (ReadStatusTask) subTask;

        systemId = task4.getStatus().getValue();

        if (!compatibilityChecked && device.getParser().isCompatible(device, hardwareRevision,
            firmwareRevision, softwareRevision)) {
          Logger.logEvent(getTaskName(),
              "compatible device(harware revision=" + hardwareRevision
                  + ", firmware revision=" + firmwareRevision + ", software revision="
                  + softwareRevision + ", system id=" + AppEnvironment.toHexString(systemId) + ")");

          callback.onSuccess();
        } else {
          compatibilityChecked = false;
          Logger.logEvent(getTaskName(),
              "incompatible device(harware revision=" + hardwareRevision
                  + ", firmware revision=" + firmwareRevision + ", software revision="
                  + softwareRevision + ", system id=" + AppEnvironment.toHexString(systemId) + ")");

          if (revisionRefreshed) {
            // already refreshed.
            callback.onError(100015);
          } else {
            Logger.logDebug(getTaskName(), "try to refresh ble cache");
            revisionRefreshed = true;

            // A successful refresh restarts the chain at step 0. All four values are read again
            // and overwrite the stored fields.
            boolean refreshed = device.getConnector().refreshBleCache();

            if (refreshed) {
              Logger.logDebug(getTaskName(), "refresh ble cache done");

              // re-discover services.
              runTaskWithState(new DiscoverTask(), 0 /* DISCOVER_SERVICE */);
            } else {
              Logger.logDebug(getTaskName(), "refresh ble cache failure");
              callback.onError(100015);
            }
          }
        }

        break;

    }
  }

  public String getHardwareRevision() {
    return hardwareRevision;
  }

  public String getFirmwareRevision() {
    return firmwareRevision;
  }

  public String getSoftwareRevision() {
    return softwareRevision;
  }

  public byte[] getSystemId() {
    return systemId;
  }

}
