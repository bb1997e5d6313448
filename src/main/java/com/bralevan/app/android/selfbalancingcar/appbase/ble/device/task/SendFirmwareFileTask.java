/*
 * Sends a firmware image from the app's assets to the device over the OAD profile, with steps
 * following the state number. Step 0 enables block notifications; step 1 loads the file and writes
 * the 12-byte identify header; step 2 writes 18-byte blocks in batches of up to 20. The device
 * answers with block-characteristic notifications that carry the next block it expects.
 * handleMessage uses them to start each batch from that index and to report progress event 10005.
 * Two delayed handler messages cover a missing header notification and a missing final
 * notification, and messages not used here go to the current sub-task.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;

import app.statemachine.AttachmentBundle;

import gatt.CharacteristicData;
import gatt.GattCharacteristic;

import app.oadprofile.OadBlockCharacteristic;
import oad.FirmwareFile;
import app.oadprofile.OadService;

import app.oad.EnableOadBlockNotificationTask;
import app.oad.WriteOadBlockTask;
import app.oad.WriteOadIdentifyTask;

import app.util.AppEnvironment;
import app.util.Logger;
import app.ble.device.AbstractBleDevice;

public class SendFirmwareFileTask extends StateTask {

  /**
   * The what code of a message sent to the device's handler 2000 ms after the final block when its
   * notification may not come; on arrival, progress is reported as 1.0.
   */
  public static final int LAST_BLOCK_TIMEOUT_MSG = 8000;

  /**
   * The what code of a delayed message that rewrites the identify header when no block
   * notification follows it within 2000 ms.
   */
  public static final int HEADER_TIMEOUT_MSG = 8001;

  /**
   * Holds at most 256 KiB, filled by reading until the asset ends or the buffer is full.
   */
  public byte[] firmwareData = new byte[256 * 1024];

  /**
   * Stays true until a block notification arrives in step 1. After that, onSuccess for the header
   * write starts the first batch directly instead of arming the header timeout.
   */
  public boolean headerNotified = true;

  /**
   * The highest block index the device has asked for so far. It starts at -1 so that any first
   * index is accepted.
   */
  public int expectedBlock = -1;

  public FirmwareFile.Header header;

  public int lastBlockIndex;

  public int blockCount;

  public String fileName;

  public int notificationCount;

  public int currentBlock;

  public int batchStart;

  public int batchEnd;

  /**
   * True while the header write is pending. A notification that arrives then only clears
   * headerNotified and leaves the first batch to onSuccess, so block writes never overlap the
   * header write.
   */
  public boolean writeInProgress = true;

  public FirmwareFile.Header firmwareInfo;

  public SendFirmwareFileTask(FirmwareFile.Header firmwareInfo, String fileNamePrefix) {
    this.firmwareInfo = firmwareInfo;

    // The asset name is the prefix, the header's name and ".bin"; for prefix "fw_" and name "A" it
    // is "fw_A.bin", which is loaded after step 0.
    this.fileName = fileNamePrefix + this.firmwareInfo.getName() + ".bin";

    Logger.logDebug(getTaskName(), "mFirmwareFileName=" + this.fileName);
  }

  private void loadFirmwareFile(String file) {
    InputStream is = null;
    try {
      is = device.getContext().getAssets().open(file);

      int offset = 0;
      int count;
      // Reading stops when the buffer is full or read returns 0 or -1, so an image above 256 KiB
      // is cut off and a shorter one leaves the rest of the array zero.
      while (offset < firmwareData.length
          && (count = is.read(firmwareData, offset, firmwareData.length - offset)) > 0) {
        offset += count;
      }
      is.close();
    } catch (IOException e) {
      // An unreadable asset ends the task with an unchecked exception rather than an error
      // callback.
      throw new RuntimeException(e);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          Logger.logEventFailure(getTaskName(), e.getMessage(), e);
        }
      }
    }

    // The version comes from bytes 4–5 of the image and the length field from bytes 6–7. Bit 0 of
    // the version selects type 'B' when set and 'A' otherwise.
    short version =
        AppEnvironment.bytesToShort(firmwareData[5], firmwareData[4]);
    int firmwareSize =
        AppEnvironment.bytesToInt(firmwareData[7], firmwareData[6]);
    char type = (version & 0x1) == 0x1 ? 'B' : 'A';

    Logger.logDebug(getTaskName(), "file's version = " + version +
        ", type = " + (int) type + ", length = " + firmwareSize);

    header = new FirmwareFile.Header(version, type, firmwareSize);
    System.arraycopy(firmwareData, 8, header.uid, 0, 4);

    // For example, a length field of 1000 gives 250 blocks with indices 0 to 249.
    blockCount = header.length / 4;
    lastBlockIndex = blockCount - 1;

    Logger.logDebug(getTaskName(), "The total block number is " + blockCount);
  }

  private void startBatch(int start) {
    // Resetting the count lets handleMessage tell when every block of the new batch has had a
    // notification.
    this.notificationCount = 0;

    // A start past the last index sends nothing and leaves the transfer idle.
    if (start <= lastBlockIndex) {
      this.batchStart = this.currentBlock = start;
      // A batch spans 20 indices, clipped at the last one. With lastBlockIndex 249, a start of 240
      // gives 240 to 249, a batch of 10.
      this.batchEnd = this.batchStart + 20 - 1;

      if (this.batchEnd > lastBlockIndex) {
        this.batchEnd = lastBlockIndex;
      }

      Logger.logDebug(getTaskName(), "start next batch from " + this.batchStart + " to " + this.batchEnd);

      sendBlock();
    } else {
      Logger.logDebug(getTaskName(), "out of scope, no more batch");
    }
  }

  private byte[] buildHeaderData() {
    // Only the first 8 bytes are filled (version, length and uid); the last four stay zero.
    byte[] data = new byte[12];

    data[0] = AppEnvironment.lowByte(header.version);
    data[1] = AppEnvironment.highByte(header.version);

    data[2] = AppEnvironment.lowByteOfInt(header.length);
    data[3] = AppEnvironment.highByteOfInt(header.length);

    System.arraycopy(header.uid, 0, data, 4, 4);

    return data;
  }

  private int batchSize() {
    return batchEnd - batchStart + 1;
  }

  private void sendBlock() {
    // One block is written at a time; onSuccess in step 2 sends the next once this write succeeds.
    byte[] data = buildBlockPacket((short) currentBlock);

    Logger.logDebug(getTaskName(), "begin to write block(#" + currentBlock + "):" + AppEnvironment.toHexString(data));

    WriteOadBlockTask writeOadBlockTask = WriteOadBlockTask.create(device.getParser(), data);

    runTaskWithState(writeOadBlockTask, 2 /* SEND_BLOCK */);
  }

  @Override
  public void onError(int code) {
    // A failure to enable notifications retries the same step with no limit; errors in later steps
    // are passed up.
    if (this.state == 0 /* ENABLE_OAD_BLOCK_NOTIFICATION */) {
      runTaskWithState(new EnableOadBlockNotificationTask(),
          0 /* ENABLE_OAD_BLOCK_NOTIFICATION */);
    } else {
      callback.onError(code);
    }
  }

  @Override
  public String getTaskName() {
    return "SendFirmwareFileTask";
  }

  @Override
  public boolean handleMessage(Message msg) {
    int state = this.state;

    switch (state) {

      case 1 /* SEND_FIRMWARE_HEADER */:
        switch (msg.what) {
          // characteristic changed
          case AbstractBleDevice.MSG_CHARACTERISTIC_CHANGED:
            CharacteristicData change =
                (CharacteristicData) ((AttachmentBundle) msg.obj).get("attachment.gatt.characteristic.data");

            GattCharacteristic value = device.getParser().parse(change);

            if (!(value instanceof OadBlockCharacteristic)) {
              break;
            }

            Logger.logDebug(getTaskName(),
                "receive a notification for BlockCharacteristic when STEP_SEND_FIRMWARE_HEADER");

            // first notification of block characteristic
            headerNotified = false;

            // Cancelling the pending header timeout keeps the header from being written again.
            device.getMessageHandler().removeMessages(HEADER_TIMEOUT_MSG);

            if (writeInProgress) {
              return true;
            }

            startBatch(0);
            break;
          case HEADER_TIMEOUT_MSG:
            Logger.logDebug(getTaskName(), "receive MSG_HEADER_NOTIFICATION_TIME_OUT");

            // Both flags are reset before the header is written again, so the next notification
            // once more leaves the first batch to onSuccess.
            headerNotified = true;
            writeInProgress = true;

            WriteOadIdentifyTask writeOadIdentifyTask =
                WriteOadIdentifyTask.create(
                    device.getParser(), buildHeaderData());

            runTaskWithState(writeOadIdentifyTask, 1 /* SEND_FIRMWARE_HEADER */);
            break;
        }

        break;

      case 2 /* SEND_BLOCK */:
        switch (msg.what) {
          // characteristic changed
          case AbstractBleDevice.MSG_CHARACTERISTIC_CHANGED:
            CharacteristicData change =
                (CharacteristicData) ((AttachmentBundle) msg.obj).get("attachment.gatt.characteristic.data");

            GattCharacteristic value =
                device.getParser().parse(change);

            if (value instanceof OadBlockCharacteristic) {
              short expectedBlockIndex = ((OadBlockCharacteristic) value).getExpectedBlock();

              Logger.logDebug(getTaskName(), "The index of the next expected block is " + expectedBlockIndex);

              this.notificationCount++;

              Logger.logDebug(getTaskName(), "receive " + this.notificationCount + " notification(s) during batch");

              // ignore any old or duplicate index.
              if (expectedBlockIndex > this.expectedBlock) {
                this.expectedBlock = expectedBlockIndex;
                Logger.logDebug(getTaskName(), "expected block index is " + this.expectedBlock);

                // Progress is expectedBlock divided by blockCount, so index 125 of 250 reports
                // 0.5.
                device.getListener().onEvent(device, 10005, this.expectedBlock * 1.0f / blockCount);
              }

              // The next batch starts from the device's expected index rather than from batchEnd +
              // 1, so it may repeat blocks that were already written.
              if (this.notificationCount == batchSize()) { // a notification arrived for every block in this batch
                if (this.expectedBlock <= lastBlockIndex) {
                  startBatch(this.expectedBlock);
                }
              } else {
                // The final-block timer is armed here only in the final batch, after all its
                // blocks were written, while the device still expects the last index.
                if (this.batchEnd == lastBlockIndex) {
                  if (this.currentBlock == lastBlockIndex + 1) {
                    // last block: wait a while in case the last notification doesn't arrive.
                    if (this.expectedBlock == lastBlockIndex) {
                      device.getMessageHandler().sendEmptyMessageDelayed(LAST_BLOCK_TIMEOUT_MSG, 2000);
                    }
                  }
                }
              }

              return true;
            }

            break;
          case LAST_BLOCK_TIMEOUT_MSG:
            Logger.logDebug(getTaskName(), "receive MSG_LAST_BLOCK_NOTIFICATION_TIME_OUT");

            device.getListener().onEvent(device, 10005, 1.0f);
            break;
        }

        break;
    }

    // Anything not consumed above, including write results, goes to the current sub-task.
    return subTask == null ? false : subTask.handleMessage(msg);
  }

  @Override
  public void execute() {
    runTaskWithState(new EnableOadBlockNotificationTask(),
        0 /* ENABLE_OAD_BLOCK_NOTIFICATION */);
  }

  public final byte[] buildBlockPacket(short index) {
    // The packet holds the index as lowByte then highByte, followed by 16 image bytes from offset
    // index × 16. The index must stay below 16384 for that slice to fit in the 256 KiB buffer.
    byte[] vp = new byte[18];
    vp[0] = AppEnvironment.lowByte(index);
    vp[1] = AppEnvironment.highByte(index);
    System.arraycopy(firmwareData, index * 16, vp, 2, 16);
    return vp;
  }

  @Override
  public void onSuccess() {
    int state = this.state;

    switch (state) {
      case 0 /* ENABLE_OAD_BLOCK_NOTIFICATION */: {
        loadFirmwareFile(fileName);

        WriteOadIdentifyTask task2 = WriteOadIdentifyTask.create(device.getParser(), buildHeaderData());
        runTaskWithState(task2, 1 /* SEND_FIRMWARE_HEADER */);
        break;
      }
      case 1 /* SEND_FIRMWARE_HEADER */:
        // Block writes from here on use write-without-response.
        device.getConnector().getService(OadService.serviceId())
            .getCharacteristic(OadBlockCharacteristic.characteristicId())
            .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        this.writeInProgress = false;

        if (!headerNotified) {
          startBatch(0);
        } else {
          // No notification has come yet, so the header timeout is armed to write the header again
          // after 2000 ms if none arrives.
          device.getMessageHandler().sendEmptyMessageDelayed(HEADER_TIMEOUT_MSG, 2000);
        }
        break;
      case 2 /* SEND_BLOCK */:
        ++this.currentBlock;

        // Blocks within a batch are sent back to back. Past batchEnd, the task waits for
        // notifications to start the next batch.
        if (this.currentBlock <= this.batchEnd) {
          sendBlock();
        } else { // wait for notification of last block
          // A final batch of one block never reaches the timer branch in handleMessage, because
          // its single notification already equals the batch size. The last-block timer is
          // therefore armed here instead.
          if (this.currentBlock > lastBlockIndex && batchSize() == 1) {
            device.getMessageHandler().sendEmptyMessageDelayed(LAST_BLOCK_TIMEOUT_MSG, 2000);
          }
        }

        break;
    }
  }

}
