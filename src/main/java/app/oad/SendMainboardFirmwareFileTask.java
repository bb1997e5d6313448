/*
 * Streams a firmware image from the app's assets to the connected device over BLE. execute queues
 * a notification-enable task; in state 0, runState opens two streams over the image and starts a
 * FileTransfer session, and in state 1 it starts SendThread. The session passes each block to
 * onDataReady, which stores it in the static currentBlock and signals SendThread; the thread cuts
 * the block into blockSize chunks and writes each one through sendBlockAndWait. handleMessage
 * returns write results through the volatile sendDone and sendOk flags, and passes notify bytes
 * via handleStatus to the session, whose onFinished calls finishTransfer.
 */
package app.oad;

import android.bluetooth.BluetoothGatt;
import android.os.Message;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.car.task.EnableMainboardIdentifyNotificationTask;
import com.bw.yml.SourceScheme;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import app.statemachine.AttachmentBundle;
import gatt.GattCharacteristic;
import gatt.CharacteristicData;
import app.mainboard.MainboardOadBlockCharacteristic;
import app.mainboard.MainboardOadNotifyCharacteristic;
import app.transfer.FileTransfer;
import app.transfer.TransferListener;
import app.util.Logger;
import app.ble.device.AbstractBleDevice;

public class SendMainboardFirmwareFileTask extends StateTask
{
	/**
	 * This is the largest payload of one write, and SendThread cuts longer blocks to this size. It
	 * is static and not final, so a change affects every instance.
	 */
	public static int blockSize = 16;
	
	/**
	 * A notification whose first byte is this value is reported as an ACK, and the first such byte
	 * is held in headerBytes.
	 */
	public static final byte ACK_BYTE = 6;
	
	/**
	 * A CRC byte that follows a held ACK completes the two-byte header that handleStatus passes to
	 * the session.
	 */
	public static final byte CRC_BYTE = 67;
	
	/**
	 * finishTransfer sends the bytes of this string as one write after the session finishes.
	 */
	public static final String OVER_MARKER = "over";
	
	/**
	 * cancel sends this byte as a one-byte block write.
	 */
	public static final byte ABORT_BYTE = 65;
	
	public String fileName;
	
	/**
	 * The thread is created with the task but started only in state 1 of runState; a Thread can be
	 * started only once.
	 */
	public SendThread sendThread = new SendThread();
	
	/**
	 * imageStreamA and imageStreamB are two separate streams over the same asset, given to the
	 * FileTransfer builder as its first and second streams.
	 */
	public InputStream imageStreamA;
	
	public InputStream imageStreamB;
	
	public FileTransfer transferSession;
	
	/**
	 * handleMessage sets this on the message thread and sendBlockAndWait polls it on SendThread;
	 * volatile makes the change visible across threads.
	 */
	public volatile boolean sendDone = false;
	
	/**
	 * This holds the result of the latest block write and is read only after sendDone becomes
	 * true.
	 */
	public volatile boolean sendOk = false;
	
	/**
	 * Index 0 holds the held-back ACK byte and index 1 the CRC byte that follows it; the session
	 * receives them as one message.
	 */
	public byte[] headerBytes = new byte[2];
	
	/**
	 * headerSeen is set once an ACK has been held back while crcSeen was still false.
	 */
	public boolean headerSeen = false;
	
	/**
	 * Once this is true, handleStatus passes every later notification to the session unchanged.
	 */
	public boolean crcSeen = false;
	
	public GattCharacteristic lastReceived;
	
	/**
	 * onDataReady sets this and SendThread reads it. It is static and volatile, so it is shared by
	 * every instance of this task.
	 */
	public static volatile byte[] currentBlock;
	
	public SendMainboardFirmwareFileTask(String name)
	{
		// Example: the name "fw" gives the asset name "fw.bin".
		fileName = name + ".bin";
		Logger.logDebug(getTaskName(), "mFileName=" + fileName);
	}
	
	@Override
	public void cancel()
	{
		super.cancel();
		// transferSession is set in loadFirmware, so this call needs execute to have run first.
		transferSession.stop();
		sendThread.interrupt();
		// The abort byte is queued as an ordinary block write after the send thread has been
		// interrupted.
		sendBlock(new byte[]
		{ ABORT_BYTE });
	}
	
	@Override
	public void onError(int errCode)
	{
	}

	/**
	 * Ends the task in the queue; finishTransfer calls it once the receiver has taken the image.
	 */
	@Override
	public void onSuccess()
	{
		callback.onSuccess();
	}
	
	@Override
	public String getTaskName()
	{
		return "SendMainboardFirmwareFileTask";
	}
	
	@Override
	public void execute()
	{
		// The notification-enable task goes to runTask before the state machine enters state 0.
		runTask(new EnableMainboardIdentifyNotificationTask());
		state = 0;
		runState();
	}
	
	@Override
	public void runState()
	{
		// State 0 opens the firmware image, state 1 starts the send thread.
		switch (state)
		{
		case 0:
			loadFirmware();
			state = 1;
			runState();
			break;
		case 1:
			try
			{
				// The one-second pause runs on the calling thread, between opening the session and
				// starting the sender.
				Thread.sleep(1000);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			sendThread.start();
			break;
		default:
			break;
		}
	}
	
	public void reportProgress(final int percent)
	{
		// Event 10260 carries the percent that onProgress computes.
		device.getListener().onEvent(device, 10260, percent);
	}
	
	public static String toHex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		
		for (byte b : bytes)
		{
			// Masking to 0..255 makes a negative byte print as two hex digits; for example -1
			// becomes "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		
		return sb.toString();
	}
	
	public void reportReceived(byte[] data)
	{
		device.getListener().onEvent(device, 10263, toHex(data));
	}
	
	public void handleStatus(byte[] data)
	{
		Logger.logDebug(getTaskName(), "notify status: " + toHex(data));
		
		// Null and empty notifications are ignored, and nothing is forwarded.
		if ((data != null) && (data.length > 0))
		{
			// Every ACK is reported to the listener here, including the first one that is held
			// back below.
			if (data[0] != CRC_BYTE)
			{
				if (data[0] == ACK_BYTE)
				{
					reportAck(data);
				}
			}
			
			// The first ACK is held back until a CRC byte follows, then both are passed on together.
			if (!crcSeen)
			{
				if (data[0] == ACK_BYTE)
				{
					headerBytes[0] = data[0];
					headerSeen = true;
					
					return;
				}
				else
				{
					// Only a CRC byte after a held ACK completes the header; any other byte falls
					// through to the session as is.
					if ((headerSeen == true) && (data[0] != ACK_BYTE)
						&& (data[0] == CRC_BYTE))
					{
						headerBytes[1] = data[0];
						crcSeen = true;
						transferSession.receive(headerBytes);
						
						return;
					}
				}
			}
			
			// Forwarding happens only once crcSeen is true, or for bytes that are neither the
			// first ACK nor its CRC.
			if (transferSession != null)
			{
				transferSession.receive(data);
			}
		}
	}
	
	public void reportAck(byte[] lastAck)
	{
		device.getListener().onEvent(device, 10262, lastAck);
	}
	
	public void finishTransfer()
	{
		// The marker is queued as a write before event 10261 reports the value 1 and the session
		// is stopped.
		sendBlock(OVER_MARKER.getBytes());
		device.getListener().onEvent(device, 10261, (byte) 1);
		
		if (transferSession != null)
		{
			transferSession.stop();
		}
		
		// The interrupt ends SendThread at its next sleep, either in sendLoop or in
		// sendBlockAndWait.
		sendThread.interrupt();
		onSuccess();
	}
	
	public final void sendBlock(byte[] block)
	{
		Logger.logDebug(getTaskName(), "send block: " + toHex(block));
		// Each call builds a new WriteMainboardOadBlockTask from the parser's characteristic, and
		// its write result returns through handleMessage.
		runTask(WriteMainboardOadBlockTask.create(device.getParser(), block));
	}
	
	public final void loadFirmware()
	{
		try
		{
			// If opening the asset throws, the catch below leaves both streams null, and the
			// builder still receives them.
			imageStreamA = device.getContext().getAssets().open(fileName);
			
			while (null == imageStreamA)
			{
				try
				{
					Thread.sleep(50);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				
				imageStreamA = device.getContext().getAssets().open(fileName);
			}
			
			// The second stream is opened independently over the same asset file.
			imageStreamB = device.getContext().getAssets().open(fileName);
			
			while (null == imageStreamB)
			{
				try
				{
					Thread.sleep(50);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				
				imageStreamB = device.getContext().getAssets().open(fileName);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		FileTransfer.Builder builder = new FileTransfer.Builder();
		// The listener ties the session to this task. start begins delivering blocks through
		// onDataReady and progress through onProgress.
		transferSession = builder.sourceScheme(SourceScheme.ASSETS.toString()).fileName(fileName).extra("")
			.firstStream(imageStreamA).secondStream(imageStreamB)
			.listener(new TransferListener()
			{
				@Override
				public void onFailed(String error)
				{
					// On failure only the send thread is interrupted, and no success callback
					// follows.
					getSendThread().interrupt();
				}
				
				@Override
				public void onFinished()
				{
					finishTransfer();
				}
				
				@Override
				public void onDataReady(final byte[] currentBlock)
				{
					
					Logger.logDebug(getTaskName(),
						"onDataReady: " + toHex(currentBlock));
					
					// The block is stored before the signal, so the thread reads this block once
					// it sees ready.
					SendMainboardFirmwareFileTask.this
						.setCurrentBlock(currentBlock);
					
					getSendThread().signalSend();
				}
				
				@Override
				public void onProgress(int currentSent, int total)
				{
					Logger.logDebug(getTaskName(),
						"currentSent: " + currentSent + " total: " + total);
					
					final int finalSecondCon = 100;
					// Example: 30 of 120 gives 30/120*100 = 25. Float division avoids an integer
					// 0. A total of 0 gives infinity or NaN, which the cast turns into
					// Integer.MAX_VALUE or 0.
					int percent =
						(int) ((float) currentSent / total * finalSecondCon);
					reportProgress(percent);
				}
			})
			.build();
		transferSession.start();
	}
	
	public class SendThread extends Thread
	{
		public static final String THREAD_NAME = "BleDataSendThread";
		
		/**
		 * signalSend sets the flag from the listener thread, and the loop clears it before
		 * sending, so one signal sends one block.
		 */
		public AtomicBoolean ready = new AtomicBoolean(false);
		
		public boolean running = false;
		
		public void signalSend()
		{
			ready.set(true);
		}
		
		@Override
		public void run()
		{
			Logger.logDebug(THREAD_NAME, "run " + THREAD_NAME);
			try
			{
				sendLoop();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		public final void sendLoop()
		{
			// The flag starts set, so the first pass sends currentBlock at once. If currentBlock
			// is still null, the call throws and run catches the exception, which ends the thread.
			ready.set(true);
			running = true;
			
			while (running)
			{
				if (ready.get())
				{
					ready.set(false);
					
					// A block no longer than blockSize goes out as a single write.
					if (getCurrentBlock().length <= getBlockSize())
					{
						sendBlockAndWait(getCurrentBlock());
						
						int sendLength = getCurrentBlock().length;
						Logger.logDebug(THREAD_NAME,
							"block length: " + getCurrentBlock().length);
					}
					else
					{
						// Split the block into chunks of blockSize bytes plus a remainder chunk.
						int partIdx = getCurrentBlock().length / getBlockSize();
						// Example: with 40 bytes and blockSize 16, partIdx = 2, loopCounter = 3
						// and seqIdx = 8, so the chunks are bytes 0-15, 16-31 and 32-39. With
						// exactly 32 bytes, seqIdx is 0 and the last pass writes an empty array.
						int loopCounter = partIdx + 1;
						int seqIdx = getCurrentBlock().length % getBlockSize();
						// One buffer is reused for every full chunk. sendBlockAndWait returns only
						// after the write result arrives, before the next copy overwrites the
						// buffer.
						byte[] block = new byte[getBlockSize()];
						byte[] seqBlock = new byte[seqIdx];
						
						int sentLength = 0;
						for (int idx = 0; idx < loopCounter; idx++)
						{
							if (idx == partIdx)
							{
								System.arraycopy(getCurrentBlock(),
									idx * getBlockSize(), seqBlock, 0, seqIdx);
								sendBlockAndWait(seqBlock);
								
								sentLength += seqIdx;
								Logger.logDebug(
									THREAD_NAME, "block length: "
										+ getCurrentBlock().length
										+ " block bytes: "
										+ toHex(getCurrentBlock())
										+ " sent length: " + sentLength
										+ " index: " + idx);
							}
							else
							{
								
								System.arraycopy(getCurrentBlock(),
									idx * getBlockSize(), block, 0,
									getBlockSize());
								sendBlockAndWait(block);
								
								sentLength += getBlockSize();
							}
						}
					}
				}
				else
				{
					try
					{
						// The loop checks for the next signal every 20 ms.
						Thread.sleep(20);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
						// cancel and finishTransfer interrupt the thread to end it.
						running = false;
					}
				}
			}
		}
	}
	
	/**
	 * Rewrites the same block until a write result reports success, polling every 5 ms. An
	 * interrupt (cancel, or a failed transfer) ends the wait by throwing, which ends SendThread.
	 */
	public final void sendBlockAndWait(byte[] block)
	{
		Logger.logDebug(getTaskName(),
			"this block length: " + block.length + " block bytes: "
				+ toHex(block));
		
		boolean finish = false;
		while (!finish)
		{
			// The flag is cleared before each write, so only this write's result ends the wait
			// below.
			sendDone = false;
			sendBlock(block);
			
			while (!sendDone)
			{
				try
				{
					Thread.sleep(5);
				} catch (InterruptedException e)
				{
					// An interrupted wait becomes an unchecked exception, which leaves sendLoop
					// and is caught in run.
					throw new IllegalStateException(e);
				}
			}
			
			if (sendOk)
			{
				finish = true;
			}
			else
			{
				// After a failed write, the same block is written again after 5 ms, with no limit
				// on the number of tries.
				try
				{
					Thread.sleep(5);
				} catch (InterruptedException e)
				{
					throw new IllegalStateException(e);
				}
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
		// characteristic data received
		case AbstractBleDevice.MSG_CHARACTERISTIC_CHANGED:
			// The bundle holds the raw characteristic data under this key, and the device parser
			// turns it into a typed characteristic.
			AttachmentBundle attachmentBundle = (AttachmentBundle) msg.obj;
			CharacteristicData origin =
				(CharacteristicData) attachmentBundle.get("attachment.gatt.characteristic.data");
			GattCharacteristic response =
				device.getParser().parse(
					origin);
			
			// Only notifications from the mainboard OAD notify characteristic reach the transfer.
			if (response.getUuid() == MainboardOadNotifyCharacteristic.ID)
			{
				Logger.logDebug(getTaskName(),
					"onDataReceivedFromBLE=" + toHex(response.getData()));
				// handleStatus runs before the raw bytes are reported to the listener as event
				// 10263.
				handleStatus(response.getData());
				reportReceived(response.getData());
			}
			
			break;
		// characteristic write result
		case AbstractBleDevice.MSG_CHARACTERISTIC_WRITE:
			
			AttachmentBundle attachmentBundle2 = (AttachmentBundle) msg.obj;
			int status =
				(Integer) attachmentBundle2
					.get("attachment.gatt.status");
			CharacteristicData characteristic =
				(CharacteristicData) attachmentBundle2
					.get("attachment.gatt.characteristic.data");
			GattCharacteristic characteristicResponse =
				device.getParser().parse(
					characteristic);
			
			// Only write results for the mainboard OAD block characteristic drive
			// sendBlockAndWait.
			if (characteristicResponse.getUuid() == MainboardOadBlockCharacteristic.ID)
			{
				if (status != BluetoothGatt.GATT_SUCCESS)
				{
					sendOk = false;
				}
				else
				{
					sendOk = true;
					lastReceived =
						device.getParser().parse(characteristic);
				}
				// Set after sendOk, so the waiting sender reads this write's result.
				sendDone = true;
				
				Logger.logDebug(getTaskName(), "mGotSendResult=" + sendDone
					+ ", mSendOk=" + sendOk);
			}
			
			break;
		}
		
		// This returns false for every message, including the two it handles.
		return false;
	}
	
	private void setCurrentBlock(byte[] block)
	{
		currentBlock = block;
	}
	
	private static byte[] getCurrentBlock()
	{
		return currentBlock;
	}
	
	private static int getBlockSize()
	{
		return blockSize;
	}
	
	public SendThread getSendThread()
	{
		return sendThread;
	}
}
