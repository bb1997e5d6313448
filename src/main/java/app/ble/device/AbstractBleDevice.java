package app.ble.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.ble.task.DisconnectTaskHandler;
import app.ble.task.ReadNameTask;
import app.bluetooth.GattUtil;
import app.bluetooth2.GattListener;
import app.bluetooth2.GattWrapper;
import gatt.CharacteristicData;
import app.oad.ReadDeviceInfoTask;
import app.oad.ReadFirmwareRevisionTask;
import app.oad.ReadHardwareRevisionTask;
import app.oad.ReadStatusTask;
import app.oad.SendMainboardFirmwareFileTask;
import app.statemachine.AttachmentBundle;
import app.statemachine.State;
import app.statemachine.StateMachine;
import app.util.AppEnvironment;
import app.util.Logger;

import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.DiscoverTask2;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.FirmwareUpdateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.ReadRssiTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.TaskManager;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;

import java.util.Arrays;
import java.util.UUID;

public abstract class AbstractBleDevice extends StateMachine
		implements BleDevice {
	public static final String TAG = "AbstractBleDevice";
	/**
	 * Message codes for the handler. A state ignores any code its switch does not list, so, for
	 * example, MSG_CONNECT is dropped while connected, paused or disconnecting.
	 */
	public static final int MSG_CONNECT = 1000;
	public static final int MSG_DISCONNECT = 1001;
	public static final int MSG_RESUME = 1002;
	public static final int MSG_PAUSE = 1003;
	public static final int MSG_DESTROY = 1004;
	public static final int MSG_SCANNED = 1005;
	public static final int MSG_BLE_STATE = 1006;
	public static final int MSG_BOND_STATE = 1007;
	public static final int MSG_CONNECTION_STATE = 1008;
	public static final int MSG_SERVICES_DISCOVERED = 1009;
	public static final int MSG_CHARACTERISTIC_READ = 1010;
	public static final int MSG_CHARACTERISTIC_WRITE = 1011;
	public static final int MSG_CHARACTERISTIC_CHANGED = 1012;
	public static final int MSG_DESCRIPTOR_READ = 1013;
	public static final int MSG_DESCRIPTOR_WRITE = 1014;
	public static final int MSG_READ_RSSI = 1015;
	public static final int MSG_AVAILABLE_TIMEOUT = 1016;
	public static final int MSG_START_FIRMWARE_UPDATE = 1017;
	public static final int MSG_CANCEL_FIRMWARE_UPDATE = 1018;
	public static final int MSG_START_MAINBOARD_FIRMWARE_UPDATE = 1019;
	public static final int MSG_CANCEL_MAINBOARD_FIRMWARE_UPDATE = 1020;

	/**
	 * onBleStateChanged stores a Boolean under KEY_BLE_STATE, and the other keys carry GATT
	 * callback values built by the helpers in gattCallback.
	 */
	public static final String KEY_BLE_STATE = "attachment.ble.state";
	public static final String KEY_GATT_STATUS = "attachment.gatt.status";
	public static final String KEY_GATT_STATE = "attachment.gatt.state";
	public static final String KEY_CHARACTERISTIC_DATA = "attachment.gatt.characteristic.data";
	public static final String KEY_DESCRIPTOR = "attachment.gatt.descriptor";
	public static final String KEY_GATT_RSSI = "attachment.gatt.rssi";

	/**
	 * Ids returned by getStateId and sent as the attachment of event 10000 each time a state is
	 * entered.
	 */
	public static final int STATE_UNAVAILABLE = 0;
	public static final int STATE_AVAILABLE = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_DISCONNECTING = 5;
	public static final int STATE_DESTROYED = 6;

	/**
	 * These fields are written by the states on the handler's thread and read through getters that
	 * may run on other threads; volatile makes each write visible to those readers.
	 */
	public volatile String name;
	public volatile BluetoothDevice device;
	public String address;
	public UUID uuid;

	/**
	 * Starts at -1 when the device is created unavailable, and is then updated from scan results
	 * and RSSI read tasks.
	 */
	public volatile int rssi;
	/**
	 * updateAutoConnectInternal changes autoConnect only while connectable is true, whereas
	 * setAutoConnect sets it regardless. AvailableState starts a connection on its own only when
	 * both flags are true.
	 */
	public volatile boolean connectable;
	public volatile boolean autoConnect;
	public volatile boolean sharedConnectionEnabled;

	public Context context;
	public BleDeviceListener listener;
	/**
	 * Set once through setConnector. handleScanResult, onBondStateChanged and ConnectedState.enter
	 * all call it.
	 */
	public GattWrapper connector;

	/**
	 * Values cached from the read tasks. Each update method below stores a new value and, unless
	 * the call is silent, sends one event when the value has changed.
	 */
	public String hardwareRevision;
	public String firmwareRevision;
	public String softwareRevision;
	public byte[] systemId;

	/**
	 * Each state has one instance, reused on every transition. DisconnectingState and PausedState
	 * keep their follow-up state in a field between transitions, and each exit resets it.
	 */
	public UnavailableState unavailableState = new UnavailableState();
	public AvailableState availableState = new AvailableState();
	public ConnectingState connectingState = new ConnectingState();
	public ConnectedState connectedState = new ConnectedState();
	public PausedState pausedState = new PausedState();
	public DisconnectingState disconnectingState = new DisconnectingState();
	public DestroyedState destroyedState = new DestroyedState();

	/**
	 * Turns each GATT callback into a handler message, so that state and task code process it on
	 * the handler's looper. It only receives events after setConnector registers it with the
	 * connector.
	 */
	public GattListener gattCallback = new GattListener() {

		@Override
		public void onReadRemoteRssi(int rssi, int status) {
			Logger.logDebug(AbstractBleDevice.this.getLogTag(),
					"onReadRemoteRssi status:" + GattUtil.statusName(status));
			handler.sendMessage(handler.obtainMessage(MSG_READ_RSSI,rssiBundle(rssi,status)));
		}

		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic,
				int status) {
			Logger.logDebug(getLogTag()," onCharacteristicWrite  BluetoothGattCharacteristic " + characteristic.getUuid()+";status:"+GattUtil.statusName(status)+";data:"+AppEnvironment.toHexString(characteristic.getValue()));	
			Logger.logDebug(getLogTag()," onCharacteristicWrite  BluetoothGattCharacteristic " + characteristic.getService().getUuid());	
			handler.sendMessage(handler.obtainMessage(MSG_CHARACTERISTIC_WRITE, characteristicBundle(new CharacteristicData(characteristic.getService().getUuid(), characteristic.getUuid(), characteristic.getValue()),status)));	
		}

		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
			try {
				Logger.logDebug(getLogTag(),"onCharacteristicChange "+characteristic.getUuid()+characteristic.getValue());
				// Notifications carry no status, so GATT_SUCCESS is filled in. If building the
				// message throws, the exception is printed and that notification is dropped.
				handler.sendMessage(handler.obtainMessage(MSG_CHARACTERISTIC_CHANGED,characteristicBundle(new CharacteristicData(characteristic.getService().getUuid(),characteristic.getUuid(),characteristic.getValue()),BluetoothGatt.GATT_SUCCESS)));	
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onConnectionStateChange(int status, int newState) {

			Logger.logDebug(getLogTag(),"onConnectionStateChange status:"+GattUtil.statusName(status)+"; newState:"+GattUtil.stateName(newState));
			handler.sendMessage(handler.obtainMessage(MSG_CONNECTION_STATE, stateBundle(status,newState)));
		}

		@Override
		public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {
			Logger.logDebug(getLogTag(),"onDescriptorRead  BluetoothGattDescriptor " + descriptor.getUuid()+" status:" + GattUtil.statusName(status));
			handler.sendMessage(handler.obtainMessage(MSG_DESCRIPTOR_READ,descriptorBundle(descriptor, status)));
		}

		@Override
		public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
			Logger.logDebug(getLogTag(),"onDescriptorWrite BluetoothGattDescriptor " + descriptor.getUuid()+" status:" + GattUtil.statusName(status));
			handler.sendMessage(handler.obtainMessage(MSG_DESCRIPTOR_WRITE,descriptorBundle(descriptor, status)));
		}

		@Override
		public void onBondResult(int status, int state) {
			handler.sendMessage(handler.obtainMessage(MSG_BOND_STATE, stateBundle(status,state)));
		}

		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
			Logger.logDebug(getLogTag(),"onCharacteristicRead  BluetoothGattCharacteristic " + characteristic.getUuid()+";status:" + GattUtil.statusName(status));
			Logger.logDebug(getLogTag(),"onCharacteristicRead(., " + characteristic.getUuid()+ ", " + AppEnvironment.toHexString(characteristic.getValue()) + ", " + status + ")");
			handler.sendMessage(handler.obtainMessage(
					MSG_CHARACTERISTIC_READ,
					characteristicBundle(
							new CharacteristicData(
									characteristic.getService().getUuid(),
									characteristic.getUuid(),
									characteristic.getValue()), status)));
		}

		@Override
		public void onServicesDiscovered(int status) {
			// Only the status matters for service discovery, so the state slot of the bundle is
			// filled with 0.
			handler.sendMessage(handler.obtainMessage(MSG_SERVICES_DISCOVERED,
					stateBundle(status,0)));
			
		}

		// Bundle layouts are fixed by the KEY_ constants. State handlers cast the values straight
		// to Integer, Boolean or CharacteristicData, so a key left out or given another type
		// fails there.
		public final AttachmentBundle stateBundle(int status, int state) {
			AttachmentBundle b = new AttachmentBundle();
			b.put(KEY_GATT_STATUS, status);
			b.put(KEY_GATT_STATE, state);
			return b;
		}

		public final AttachmentBundle rssiBundle(int rssi, int status) {
			AttachmentBundle b = new AttachmentBundle();
			b.put(KEY_GATT_STATUS, status);
			b.put(KEY_GATT_RSSI, rssi);
			return b;
		}


		public final AttachmentBundle characteristicBundle(CharacteristicData value, int status) {
			AttachmentBundle b = new AttachmentBundle();
			b.put(KEY_GATT_STATUS, status);
			b.put(KEY_CHARACTERISTIC_DATA, value);
			return b;
		}
		
		public final AttachmentBundle descriptorBundle(BluetoothGattDescriptor descriptor, int status) {
			AttachmentBundle b = new AttachmentBundle();
			b.put(KEY_GATT_STATUS, status);
			b.put(KEY_DESCRIPTOR, descriptor);
			return b;
		}
		
		
	};

	/**
	 * The state classes call this from their logTag field initializers while AbstractBleDevice is
	 * still being constructed, before subclass constructors run. An override therefore must not
	 * depend on subclass fields.
	 */
	@Override
	public abstract String getLogTag();

	/**
	 * Called on every entry into ConnectingState. The returned manager's DONE or ERROR finish
	 * decides between connected and disconnecting.
	 */
	public abstract TaskManager createConnectingTask();

	/**
	 * Called on every entry into DisconnectingState. Whatever result the manager finishes with,
	 * the machine then moves to nextState.
	 */
	public TaskManager createDisconnectingTask() {
		return new DisconnectTaskHandler(this);
	}

	/**
	 * Called on every entry into ConnectedState. Firmware update tasks are later added to this
	 * same manager.
	 */
	public abstract TaskManager createConnectedTask();


	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public AbstractBleDevice(Context context, BluetoothDevice device, int rssi, boolean available, Looper looper,UUID uuid) {
		super(looper);
		this.context = context;
		this.device = device;
		this.name = this.device.getName();
		this.address = this.device.getAddress();
		this.uuid=uuid;
		this.rssi = available ? rssi : -1;

		transitionTo(available ? availableState : unavailableState);
	}

	/**
	 * Builds a device known only by name and address. device stays null and the machine stays
	 * unavailable until a scan result supplies the BluetoothDevice through handleScanResult.
	 */
	public AbstractBleDevice(Context context, String name, String address,Looper looper) {
		super(looper);
		this.context = context;
		this.name = name;
		this.address = address;
		this.rssi = -1;

		transitionTo(unavailableState);
	}



	public UUID getUuid() {
		return uuid;
	}

	/**
	 * Answers the password request of event 10101; the verify task of the running chain takes it.
	 */
	public void verifyPassword(String password) {
		Logger.logDebug(getLogTag(), "verifyPassword()");
		AttachmentBundle b = new AttachmentBundle();
		b.put("attachment.password", password);
		handler.sendMessage(handler.obtainMessage(1101, b));
	}

	/**
	 * Answers the new-password request of event 10100; the create task of the running chain takes
	 * it.
	 */
	public void createPassword(String password) {
		Logger.logDebug(getLogTag(), "createPassword()");
		AttachmentBundle b = new AttachmentBundle();
		b.put("attachment.password.new", password);
		handler.sendMessage(handler.obtainMessage(1100, b));
	}

	/**
	 * The shared-connection flag of the feature state last read while connecting.
	 */
	public boolean isSharedConnectionEnabled() {
		return sharedConnectionEnabled;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	@Override
	public void destroy() {
		Logger.logDebug(getLogTag(), "destroy()");
		handler.sendMessage(handler.obtainMessage(MSG_DESTROY));
	}

	@Override
	public void connect() {
		Logger.logDebug(getLogTag(), "connect()");
		handler.sendMessage(handler.obtainMessage(MSG_CONNECT));
	}

	@Override
	public void disconnect() {
		Logger.logDebug(getLogTag(), "disconnect()");
		// autoConnect is cleared before the message is posted. Once the link has ended and a later
		// scan re-enters AvailableState, the device therefore does not reconnect by itself.
		updateAutoConnectInternal(false, false);
		handler.sendMessage(handler.obtainMessage(MSG_DISCONNECT));
	}

	@Override
	public void pause() {
		Logger.logDebug(getLogTag(), "pause()");
		handler.sendMessage(handler.obtainMessage(MSG_PAUSE));
	}

	@Override
	public void resume() {
		Logger.logDebug(getLogTag(), "resume()");
		handler.sendMessage(handler.obtainMessage(MSG_RESUME));
	}

	@Override
	public void startFirmwareUpdate(String fileNamePrefix) {
		Logger.logDebug(getLogTag(), "startFirmwareUpdate(" + fileNamePrefix + ")");

		AttachmentBundle b = new AttachmentBundle();
		b.put("attachment.string", fileNamePrefix);

		// Only ConnectedState acts on this message, by adding a FirmwareUpdateTask for the prefix;
		// any other state drops it.
		handler.sendMessage(handler.obtainMessage(MSG_START_FIRMWARE_UPDATE, b));
	}

	@Override
	public void cancelFirmwareUpdate() {
		Logger.logDebug(getLogTag(), "cancelFirmwareUpdate()");
		handler.sendEmptyMessage(MSG_CANCEL_FIRMWARE_UPDATE);
	}

	@Override
	public void startMainboardFirmwareUpdate(String fileNamePrefix) {
		Logger.logDebug(getLogTag(), "startMainboardFirmwareUpdate(" + fileNamePrefix + ")");

		AttachmentBundle b = new AttachmentBundle();
		b.put("attachment.string", fileNamePrefix);

		// Handled like startFirmwareUpdate: ConnectedState adds a SendMainboardFirmwareFileTask
		// built from this string, and other states drop it.
		handler.sendMessage(handler.obtainMessage(MSG_START_MAINBOARD_FIRMWARE_UPDATE, b));
	}

	@Override
	public void cancelMainboardFirmwareUpdate() {
		Logger.logDebug(getLogTag(), "cancelMainboardFirmwareUpdate()");
		handler.sendEmptyMessage(MSG_CANCEL_MAINBOARD_FIRMWARE_UPDATE);
	}

	@Override
	public void setListener(BleDeviceListener listener) {
		// The listener is write-once: after a non-null listener has been set, any further call
		// throws.
		if (this.listener != null) {
			throw new RuntimeException("init listener twice");
		}

		this.listener = listener;
	}

	@Override
	public BleDeviceListener getListener() {
		return listener;
	}

	@Override
	public void setConnector(GattWrapper connector) {
		// The connector is write-once like the listener. Registering gattCallback here is what
		// routes GATT events into this machine's handler.
		if (this.connector != null) {
			throw new RuntimeException("init connector twice");
		}

		this.connector = connector;
		this.connector.setListener(gattCallback);
	}

	@Override
	public GattWrapper getConnector() {
		return connector;
	}

	@Override
	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	public void setConnectable(boolean connectable) {
		this.connectable = connectable;
	}

	@Override
	public int getStateId() {
		// currentState comes from StateMachine. Every state defined here extends BaseState, so the
		// cast holds for them.
		return ((BaseState) currentState).getStateId();
	}

	@Override
	public int getRssi() {
		return rssi;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public String getName() {
		return name;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	@Override
	public Handler getMessageHandler() {
		return handler;
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public String getHardwareRevision() {
		return hardwareRevision;
	}

	@Override
	public String getFirmwareRevision() {
		return firmwareRevision;
	}

	@Override
	public String getSoftwareRevision() {
		return softwareRevision;
	}

	@Override
	public boolean isAutoConnect() {
		return autoConnect;
	}

	@Override
	public void notifyErrorOptionallyDisconnect(int error,boolean shouldDisconnect) {
		Logger.logNotice(getLogTag(),
				"notifyError(" + error + ", " + shouldDisconnect + ")");

		notifyListener(10001, error);
		if (shouldDisconnect) {
			updateAutoConnectInternal(false, false);
		}
	}

	@Override
	public void notifyError(int error) {
		Logger.logEvent(getLogTag(), "notifyError(" + error + ")");
		notifyListener(10001, error);
	}

	// Forwards an event code and its attachment to the registered listener, if any.
	@Override
	public void notifyListener(int event, Object attachment) {
		BleDeviceListener listener = this.listener;
		if (listener != null) {
			listener.onEvent(this, event, attachment);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void onScanned(BluetoothDevice device, int rssi) {
		Logger.logDebug(getLogTag(),
				"onScanned(" + device.getAddress() + ", " + rssi + ")");
		AttachmentBundle b = new AttachmentBundle();
		b.put("attachment.ble_device", device);
		b.put("attachment.ble_device.rssi", rssi);

		handler.sendMessage(handler.obtainMessage(MSG_SCANNED, b));
	}

	@Override
	public void onBleStateChanged(boolean on) {
		Logger.logDebug(getLogTag(), "onBleStateChanged(" + on + ")");
		AttachmentBundle b = new AttachmentBundle();
		b.put(KEY_BLE_STATE, on);

		handler.sendMessage(handler.obtainMessage(MSG_BLE_STATE, b));
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public final void handleScanResult(AttachmentBundle b, boolean shouldUpdateDevice) {
		if (shouldUpdateDevice || device == null) {
			device = (BluetoothDevice) b.get("attachment.ble_device");
			connector.setDevice(device);
		}

		updateRssiInternal((Integer) b.get("attachment.ble_device.rssi"), false);
		updateNameInternal(device.getName(), false);
	}

	@Override
	public void onBondStateChanged(int state) {
		Logger.logDebug(getLogTag(), "onBondStateChanged(" + state + ")");
		// Forwarded straight to the connector on the caller's thread; it does not go through the
		// handler.
		connector.onBondStateChanged(state);
	}

	/**
	 * Stores the value and, unless silent, sends event 10002 only when it differs. For example,
	 * with -70 stored, a scan at -70 only logs, while a scan at -65 stores the new value and
	 * notifies.
	 */
	public final void updateRssiInternal(int rssi, boolean silent) {
		Logger.logDebug(getLogTag(), "updateRssiInternal(" + rssi + ", "
				+ silent + ")");

		if (this.rssi != rssi) {
			this.rssi = rssi;
			if (!silent) {
				notifyListener(10002, rssi);
			}
		} else {
			Logger.logDebug(getLogTag(), "no change, do nothing");
		}
	}

	/**
	 * Same comparison and event as updateRssiInternal; onTaskResult uses it for ReadRssiTask
	 * results.
	 */
	public final void updateRssiFromTaskInternal(int rssi, boolean silent) {
		Logger.logDebug(getLogTag(), "updateRssiInternal(" + rssi + ", "
				+ silent + ")");

		if (this.rssi != rssi) {
			this.rssi = rssi;
			if (!silent) {
				notifyListener(10002, rssi);
			}
		} else {
			Logger.logDebug(getLogTag(), "no change, do nothing");
		}
	}

	public void updateNameInternal(String name, boolean silent) {
		Logger.logDebug(getLogTag(), "updateNameInternal(" + name + ", "
				+ silent + ")");

		// The comparison handles null. A stored null with a new null counts as no change, while a
		// stored name with a new null counts as a change, so a null name can be stored and sent
		// with event 10009.
		if (this.name == null ? name != null : !this.name.equals(name)) {
			this.name = name;
			if (!silent) {
				notifyListener(10009, name);
			}
		} else {
			Logger.logDebug(getLogTag(), "no change, do nothing");
		}
	}

	public final void updateHardwareRevisionInternal(String hardwareRevision,
			boolean silent) {
		Logger.logDebug(getLogTag(), "updateHardwareRevisionInternal("
				+ hardwareRevision + ", " + silent + ")");

		// A null stored value always counts as a change. While hardwareRevision is null, every
		// call stores the new value and, unless silent, sends event 10006, even when the new value
		// is also null. Once a value is stored, equals decides.
		if (this.hardwareRevision == null
				|| !this.hardwareRevision.equals(hardwareRevision)) {
			this.hardwareRevision = hardwareRevision;
			if (!silent) {
				notifyListener(10006, hardwareRevision);
			}
		} else {
			Logger.logDebug(getLogTag(), "no change, do nothing");
		}
	}

	private void updateFirmwareRevisionInternal(String firmwareRevision, boolean silent) {
		Logger.logDebug(getLogTag(), "updateFirmwareRevisionInternal("
				+ firmwareRevision + ", " + silent + ")");

		// Same rule as the hardware revision, with event 10008.
		if (this.firmwareRevision == null
				|| !this.firmwareRevision.equals(firmwareRevision)) {
			this.firmwareRevision = firmwareRevision;
			if (!silent) {
				notifyListener(10008, firmwareRevision);
			}
		} else {
			Logger.logDebug(getLogTag(), "no change, do nothing");
		}
	}

	public final void updateSoftwareRevisionInternal(String softwareRevision,
			boolean silent) {
		Logger.logDebug(getLogTag(), "updateSoftwareRevisionInternal("
				+ softwareRevision + ", " + silent + ")");

		// Same rule as the hardware revision, with event 10004.
		if (this.softwareRevision == null
				|| !this.softwareRevision.equals(softwareRevision)) {
			this.softwareRevision = softwareRevision;
			if (!silent) {
				notifyListener(10004, softwareRevision);
			}
		} else {
			Logger.logDebug(getLogTag(), "no change, do nothing");
		}
	}

	public void updateAutoConnectInternal(boolean autoConnect, boolean silent) {
		// Does nothing while connectable is false, so neither disconnect() nor
		// ConnectedState.enter can change autoConnect for such a device.
		if (connectable) {
			Logger.logDebug(getLogTag(), "updateAutoConnectInternal("
					+ autoConnect + ", " + silent + ")");

			if (this.autoConnect != autoConnect) {
				this.autoConnect = autoConnect;
				if (!silent) {
					notifyListener(10003, autoConnect);
				}
			} else {
				Logger.logDebug(getLogTag(), "no change, do nothing");
			}
		}
	}


	public final void updateSystemIdInternal(byte[] systemId, boolean silent) {
		Logger.logDebug(getLogTag(), "updateSystemIdInternal(" + systemId + ", "+ silent + ")");

		// Same null rule as the revisions, but Arrays.equals compares the contents of the two
		// arrays, so an equal new array does not count as a change. The event is 10238.
		if (this.systemId == null
				|| !Arrays.equals(this.systemId, systemId)) {
			this.systemId = systemId;
			if (!silent) {
				notifyListener(10238, systemId);
			}
		} else {
			Logger.logDebug(getLogTag(), "no change, do nothing");
		}
	}

	public void onTaskResult(TaskManager manager, Task t) {
		// Results that arrive before the manager's predefined tasks are over update the caches
		// silently; results that arrive later send events. DiscoverTask2 supplies four values at
		// once, and each is compared on its own. Task types not listed here are ignored.
		boolean silent = !manager.isPredefinedTasksOver();
		if (t instanceof ReadHardwareRevisionTask) {
			ReadHardwareRevisionTask tt = (ReadHardwareRevisionTask) t;
			updateHardwareRevisionInternal(tt.getRevision().getValue(),silent);
		} else if(t instanceof  ReadStatusTask){
			ReadStatusTask tt=(ReadStatusTask)t;
			updateSystemIdInternal(tt.getStatus().getValue(),silent);
		} else if (t instanceof ReadFirmwareRevisionTask) {
			ReadFirmwareRevisionTask tt = (ReadFirmwareRevisionTask) t;
			updateFirmwareRevisionInternal(tt.getRevision().getValue(),silent);
		} else if (t instanceof ReadDeviceInfoTask) {
			ReadDeviceInfoTask tt = (ReadDeviceInfoTask) t;
			updateSoftwareRevisionInternal(tt.getDeviceInfo().getValue(),silent);
		} else if (t instanceof ReadNameTask) {
			ReadNameTask tt = (ReadNameTask) t;
			updateNameInternal(tt.getNameResult().getName(),silent);
		} else if (t instanceof ReadRssiTask) {
			ReadRssiTask tt = (ReadRssiTask) t;
			updateRssiFromTaskInternal(tt.getRssi(), silent);
		} else if (t instanceof DiscoverTask2) {
			DiscoverTask2 tt = (DiscoverTask2) t;
			updateHardwareRevisionInternal(tt.getHardwareRevision(),silent);
			updateFirmwareRevisionInternal(tt.getFirmwareRevision(),silent);
			updateSoftwareRevisionInternal(tt.getSoftwareRevision(),silent);
			updateSystemIdInternal(tt.getSystemId(),silent);
		}
	}

	// Maps task error codes to device error codes reported to the listener.
	public void onTaskError(TaskManager manager, Task t, int e) {
		// Codes not listed fall to default and are not reported to the listener.
		switch (e) {
		case 100003:
			notifyError(20004);
			break;
		case 100015:
			notifyError(20003);
			break;
		case 100106:
			notifyError(20100);
			break;
		case 100107:
			notifyError(20101);
			break;
		case 100108:
			notifyError(20103);
			break;
		case 100109:
			notifyError(20104);
			break;
		case 100123:
			// Bonding failed on a shared connection: the manager lowers the security level.
			notifyError(100123);
			break;
		default:
			break;
		}
	}

	/**
	 * The device has been seen recently but is not connected. Each scan result restarts a 15000 ms
	 * timer, and if 15 s pass without a scan, MSG_AVAILABLE_TIMEOUT moves the machine to
	 * unavailable. Bluetooth turning off moves it there at once.
	 */
	public class AvailableState extends BaseState {

		@Override
		public int getStateId() {
			return STATE_AVAILABLE;
		}

		@Override
		public void enter() {
			Logger.logDebug(getLogTag(), "enter AvailableState ");
			notifyListener(10000, STATE_AVAILABLE);
			scheduleAvailableTimeout();
			// A device marked for auto-connect by an earlier ConnectedState.enter, and still
			// connectable, reconnects as soon as it is seen again. disconnect() clears the flag to
			// prevent this.
			if(connectable &&autoConnect) {
				transitionTo(connectingState);
			}
		}

		@Override
		public void exit() {
			Logger.logDebug(getLogTag(), "leave AvailableState ");
			// Only this state acts on the timeout, so the pending message is cancelled as the
			// state is left.
			removeAvailableTimeout();
		}

		public final void removeAvailableTimeout() {
			handler.removeMessages(
					AbstractBleDevice.MSG_AVAILABLE_TIMEOUT);
		}

		public final void scheduleAvailableTimeout() {
			// Removing any pending timeout first means at most one is queued, and each call
			// restarts the full 15 s.
			removeAvailableTimeout();
			handler.sendEmptyMessageDelayed(
					AbstractBleDevice.MSG_AVAILABLE_TIMEOUT,
					15000L);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case AbstractBleDevice.MSG_SCANNED:
				handleScanResult((AttachmentBundle) msg.obj, true);
				scheduleAvailableTimeout();
				break;
			case AbstractBleDevice.MSG_CONNECT:
				Logger.logDebug(getLogTag(),"AvailableState handleMessage MSG_CONNECT ");
				transitionTo(connectingState);
				break;
			case AbstractBleDevice.MSG_DESTROY:
				transitionTo(destroyedState);
				break;
			case AbstractBleDevice.MSG_PAUSE:
				transitionTo(pausedState);
				break;
			case AbstractBleDevice.MSG_AVAILABLE_TIMEOUT:
				transitionTo(unavailableState);
				break;
			case AbstractBleDevice.MSG_BLE_STATE:
				if (!(Boolean) ((AttachmentBundle) msg.obj)
						.get(AbstractBleDevice.KEY_BLE_STATE)) {
					transitionTo(unavailableState);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public String toString() {
			return "AvailableState";
		}
	}

	/**
	 * Runs the subclass's connecting TaskManager. A fresh manager is built on each enter and
	 * stopped on exit, whichever state comes next.
	 */
	public class ConnectingState extends BaseState implements
			TaskManager.TaskListener {
		public TaskManager task;

		public final String logTag = getLogTag() + ".ConnectingState";

		@Override
		public int getStateId() {
			return STATE_CONNECTING;
		}

		@Override
		public void enter() {
			notifyListener(10000, STATE_CONNECTING);
			task = createConnectingTask();
			task.setListener(this);
			task.start();
		}

		@Override
		public void exit() {
			Logger.logDebug(logTag, "begin to leave ConnectingState ");
			task.stop();

			Logger.logDebug(logTag, "leave ConnectingState ");
		}

		@Override
		public void onFinished(TaskManager.TaskListener.TaskResult r) {
			Logger.logDebug(getLogTag(), "onPredefinedTasksOver(" + r + ")");

			switch (r) {
			case DONE:
				transitionTo(connectedState);
				break;
			case ERROR:
				transitionTo(disconnectingState);
				break;

			default:
				break;
			}
		}

		@Override
		public void onTaskError(TaskManager manager, Task t, int e) {
			AbstractBleDevice.this.onTaskError(manager, t, e);
		}

		@Override
		public void onTaskDone(TaskManager manager, Task t) {
			onTaskResult(manager, t);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// The running tasks see each message first; only messages they do not consume reach
			// the switch below.
			if (task.handleMessage(msg)) {
				return;
			}

			switch (msg.what) {
			case AbstractBleDevice.MSG_DISCONNECT:
				transitionTo(disconnectingState);
				break;
			case AbstractBleDevice.MSG_DESTROY:
				// Destroy goes through disconnecting first, so the link is closed before the
				// machine ends. DisconnectingState.enter passes the destroy on to its own task.
				transitionTo(
						disconnectingState.setNextState(destroyedState));
				break;
			case AbstractBleDevice.MSG_CONNECTION_STATE: {
				AttachmentBundle b = (AttachmentBundle) msg.obj;
				int status = (Integer) b.get(KEY_GATT_STATUS);
				int state = (Integer) b.get(KEY_GATT_STATE);
				if (status != BluetoothGatt.GATT_SUCCESS) {
					transitionTo(disconnectingState);
				} else {
					// A successful STATE_CONNECTED that the tasks did not consume is only logged
					// and causes no transition.
					if (state == BluetoothGatt.STATE_CONNECTED) {
						Logger.logNotice(logTag,
								"why receive BluetoothGatt.STATE_CONNECTED outside ConnectTask");
					} else if (state == BluetoothGatt.STATE_DISCONNECTED) {
						transitionTo(disconnectingState);
					}
				}
				break;
			}
			case AbstractBleDevice.MSG_PAUSE:
				// Pausing closes the link and makes connectingState the resume target, so resume()
				// reconnects. The path is connecting → disconnecting (next: paused) → paused
				// (resume: connecting) → connecting again on MSG_RESUME.
				transitionTo(
						disconnectingState.setNextState(pausedState
								.setResumeState(connectingState)));
				break;
			case AbstractBleDevice.MSG_BLE_STATE:
				if (!(Boolean) ((AttachmentBundle) msg.obj)
						.get(KEY_BLE_STATE)) {
					transitionTo(disconnectingState
									.setNextState(unavailableState));
				}
				break;
			case AbstractBleDevice.MSG_SCANNED:
				// false keeps the device the connection is using; only rssi and the name are
				// updated.
				handleScanResult((AttachmentBundle) msg.obj, false);
				break;
			default:
				break;
			}
		}

		@Override
		public String toString() {
			return "ConnectingState";
		}
	}

	/**
	 * The link is up. The connected TaskManager runs for as long as this state lasts and also
	 * takes firmware update tasks added on request. When its predefined tasks finish with DONE,
	 * event 10007 is sent and the machine stays here; ERROR moves it to disconnecting.
	 */
	public class ConnectedState extends BaseState implements TaskManager.TaskListener {
		public TaskManager task;
		public final String logTag = getLogTag() + ".ConnectedState";

		@Override
		public int getStateId() {
			return STATE_CONNECTED;
		}

		@Override
		public void enter() {
			Logger.logDebug(logTag, "enter ConnectedState");
			notifyListener(10000, STATE_CONNECTED);
			// Marks the device for auto-reconnect, if connectable, and sends event 10003 when this
			// changes the flag.
			updateAutoConnectInternal(true, false);
			task = createConnectedTask();
			task.setListener(this);
			task.start();
			connector.requestConnectionPriority(0);

			// SelfBalancingCar.forwardEnabled is a static flag set on every connect. It becomes
			// false only when the device's address equals SPECIAL_ADDRESS, and true otherwise,
			// including when device is null.
			if(AbstractBleDevice.this.device!=null&&AbstractBleDevice.this.device.getAddress().equals(SelfBalancingCar.SPECIAL_ADDRESS)) {
				SelfBalancingCar.forwardEnabled=false;
			}else {
				SelfBalancingCar.forwardEnabled=true;
			}

		}

		@Override
		public void exit() {
			Logger.logDebug(getLogTag(), "begin to leave ConnectedState ");
			task.stop();

			Logger.logDebug(getLogTag(), "leave ConnectedState ");
		}

		@Override
		public void onTaskError(TaskManager manager, Task t, int e) {
			AbstractBleDevice.this.onTaskError(manager, t, e);
		}

		@Override
		public void onTaskDone(TaskManager manager, Task t) {
			onTaskResult(manager, t);
		}

		@Override
		public void onFinished(TaskManager.TaskListener.TaskResult r) {
			Logger.logDebug(logTag, "onPredefinedTasksOver(" + r + ")");

			switch (r) {
			case DONE:
				notifyListener(
						10007,
						null);
				break;
			case ERROR:
				transitionTo(disconnectingState);
				break;
			default:
				break;
			}
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			if (task.handleMessage(msg)) {
				return;
			}

			switch (msg.what) {
			case AbstractBleDevice.MSG_DISCONNECT:
				transitionTo(disconnectingState);
				break;
			case AbstractBleDevice.MSG_DESTROY:
				transitionTo(
						disconnectingState.setNextState(destroyedState));
				break;
			case AbstractBleDevice.MSG_PAUSE:
				transitionTo(
						disconnectingState.setNextState(pausedState
								.setResumeState(connectingState)));
				break;
			case AbstractBleDevice.MSG_CONNECTION_STATE:
				// b is declared here at switch-block scope, and the firmware cases below assign to
				// it again.
				AttachmentBundle b = (AttachmentBundle) msg.obj;
				int status = (Integer) b.get(KEY_GATT_STATUS);
				int state = (Integer) b.get(KEY_GATT_STATE);
				// A link that drops unasked is reported as 20001 (connection lost).
				if (status != BluetoothGatt.GATT_SUCCESS) {
					notifyError(20001);
					transitionTo(disconnectingState);
				} else {
					if (state == BluetoothGatt.STATE_CONNECTED) {
						Logger.logNotice(logTag,
								"why receive BluetoothGatt.STATE_CONNECTED when conntected");
					} else if (state == BluetoothGatt.STATE_DISCONNECTED) {
						notifyError(20001);
						transitionTo(disconnectingState);
					}
				}
				break;
			case AbstractBleDevice.MSG_BLE_STATE:
				if (!(Boolean) ((AttachmentBundle) msg.obj)
						.get(KEY_BLE_STATE)) {
					transitionTo(
							disconnectingState
									.setNextState(unavailableState));
				}

				break;
			case MSG_START_FIRMWARE_UPDATE: {
				b = (AttachmentBundle) msg.obj;
				String prefix = (String) b.get("attachment.string");

				// The task is added to the running manager; the matching cancel message removes it
				// through the same manager.
				task.addTask(new FirmwareUpdateTask(prefix));
				break;
			}
			case MSG_CANCEL_FIRMWARE_UPDATE:
				task.removeFirmwareUpdateTask();
				break;
			case MSG_START_MAINBOARD_FIRMWARE_UPDATE: {
				b = (AttachmentBundle) msg.obj;
				String path = (String) b.get("attachment.string");

				task.addTask(new SendMainboardFirmwareFileTask(path));
				break;
			}
			case MSG_CANCEL_MAINBOARD_FIRMWARE_UPDATE:
				task.removeMainboardFirmwareTask();
				break;
			default:
				break;
			}
		}

		@Override
		public String toString() {
			return "ConnectedState";
		}
	}

	/**
	 * The app is paused and no GATT link is held. resumeState is where MSG_RESUME leads, and scans
	 * and Bluetooth state changes keep it current while paused; exit resets it to unavailable.
	 */
	public class PausedState extends BaseState {
		public BaseState resumeState = unavailableState;

		@Override
		public int getStateId() {
			return STATE_PAUSED;
		}

		@Override
		public void enter() {
			Logger.logDebug(getLogTag(), "enter PausedState ");
			notifyListener(10000, STATE_PAUSED);
		}

		@Override
		public void exit() {
			Logger.logDebug(getLogTag(), "leave PausedState ");
			resetResumeState();
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case AbstractBleDevice.MSG_DESTROY:
				transitionTo(destroyedState);
				break;
			case AbstractBleDevice.MSG_RESUME:
				transitionTo(resumeState);
				break;
			case AbstractBleDevice.MSG_SCANNED:
				handleScanResult((AttachmentBundle) msg.obj, true);
				// A scan upgrades an unavailable resume target to available. A connecting target
				// set by a pause is left alone, so resume still reconnects.
				if (resumeState == unavailableState) {
					setResumeState(availableState);
				}
				break;
			case AbstractBleDevice.MSG_BLE_STATE:
				if (!(Boolean) ((AttachmentBundle) msg.obj)
						.get(KEY_BLE_STATE)) {
					// Bluetooth turning off downgrades only an available target; a connecting
					// target stays as it is.
					if (resumeState == availableState) {
						setResumeState(unavailableState);
					}
				}
				break;
			// Connect requests are only logged while paused and are not kept for later.
			case AbstractBleDevice.MSG_CONNECT:
				Logger.logDebug(getLogTag(),"PausedState handleMessage MSG_CONNECT");
				break;
			default:
				break;
			}
		}

		@Override
		public String toString() {
			return "PausedState";
		}

		public BaseState setResumeState(BaseState state) {
			resumeState = state;
			return this;
		}

		private void resetResumeState() {
			resumeState = unavailableState;
		}
	}

	/**
	 * The device has not been seen recently, or Bluetooth is off. Only a scan result leads on to
	 * available, and connect requests are dropped here.
	 */
	public class UnavailableState extends BaseState {

		@Override
		public int getStateId() {
			return STATE_UNAVAILABLE;
		}

		@Override
		public void enter() {
			Logger.logDebug(getLogTag(), "enter UnavailableState ");
			notifyListener(10000, STATE_UNAVAILABLE);
			// Clearing device makes handleScanResult store the next scanned device, even in the
			// connecting and disconnecting states that otherwise keep the current one.
			device = null;
		}

		@Override
		public void exit() {
			Logger.logDebug(getLogTag(), "leave UnavailableState ");
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case AbstractBleDevice.MSG_SCANNED:
				handleScanResult((AttachmentBundle) msg.obj, true);
				transitionTo(availableState);
				break;
			case AbstractBleDevice.MSG_DESTROY:
				transitionTo(destroyedState);
				break;
			case AbstractBleDevice.MSG_PAUSE:
				transitionTo(
						pausedState
								.setResumeState(unavailableState));
				break;
			default:
				break;
			}
		}

		@Override
		public String toString() {
			return "UnavailableState";
		}
	}

	/**
	 * Terminal state: handleMessage ignores every message, and nothing here transitions out.
	 */
	public class DestroyedState extends BaseState {
		@Override
		public int getStateId() {
			return STATE_DESTROYED;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		public void enter() {
			Logger.logDebug(getLogTag(), "enter DestroyedState ");
			notifyListener(10000, STATE_DESTROYED);

			// A private looper is quit so its thread can end. quitSafely still runs messages that
			// are already due and drops delayed ones, and the main looper is left running.
			if (handler.getLooper() != context.getMainLooper()) {
				handler.getLooper().quitSafely();
			}
		}

		@Override
		public void exit() {
			Logger.logDebug(getLogTag(), "leave DestroyedState ");
		}

		@Override
		public void handleMessage(android.os.Message msg) {
		}

		@Override
		public String toString() {
			return "DestroyedState";
		}
	}

	/**
	 * Runs the disconnect TaskManager, and when it finishes with any result, moves to nextState,
	 * which defaults to unavailable. Messages that arrive in the meantime only retarget nextState,
	 * so a destroy, pause, resume or Bluetooth-off takes effect once the link is closed.
	 */
	public class DisconnectingState extends BaseState implements
			TaskManager.TaskListener {
		public TaskManager task;

		public final String logTag = getLogTag() + ".DisconnectingState";

		public BaseState nextState = unavailableState;

		@Override
		public int getStateId() {
			return STATE_DISCONNECTING;
		}

		@Override
		public void enter() {
			Logger.logDebug(getLogTag(), "enter DisconnectingState ");
			notifyListener(10000, STATE_DISCONNECTING);
			task = createDisconnectingTask();
			task.setListener(this);
			task.start();
			if (nextState == destroyedState) {
				// The destroy that chose this path is not posted again, so a message built with
				// obtainMessage is handed to the task directly and never sent through the handler.
				task.handleMessage(handler.obtainMessage(
						MSG_DESTROY));
			}
		}

		@Override
		public void exit() {
			Logger.logDebug(getLogTag(), "begin to leave DisconnectingState ");
			task.stop();

			// Because of this reset, each later entry defaults to unavailable unless a caller
			// chains setNextState just before transitionTo.
			resetNextState();
			Logger.logDebug(getLogTag(), "leave DisconnectingState ");

		}

		@Override
		public void onFinished(TaskManager.TaskListener.TaskResult r) {
			Logger.logDebug(logTag, "onPredefinedTasksOver(" + r + ")");
			transitionTo(nextState);
		}

		@Override
		public void onTaskError(TaskManager manager, Task t, int e) {
			AbstractBleDevice.this.onTaskError(manager, t, e);
		}

		@Override
		public void onTaskDone(TaskManager manager, Task t) {
			AbstractBleDevice.this.onTaskResult(manager, t);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			if (task.handleMessage(msg)) {
				return;
			}

			switch (msg.what) {
			case AbstractBleDevice.MSG_DESTROY:
				// Reached only when the task did not consume the destroy message.
				nextState = destroyedState;
				break;
			case AbstractBleDevice.MSG_PAUSE:
				// A target of available becomes paused, and a target of unavailable becomes paused
				// with unavailable as the resume target. A destroyed or already paused target
				// stays unchanged.
				if (nextState == availableState) {
					nextState = pausedState;
				} else if (nextState == unavailableState) {
					nextState = pausedState
							.setResumeState(
									unavailableState);
				}
				break;
			case AbstractBleDevice.MSG_RESUME:
				// Resume cancels a pending pause by targeting the paused state's resume target
				// directly. For example, a pause from a connected device leads straight back to
				// connectingState without entering paused.
				if (nextState == pausedState) {
					nextState = pausedState.resumeState;
				}
				break;
			case AbstractBleDevice.MSG_BLE_STATE:
				if (!(Boolean) ((AttachmentBundle) msg.obj)
						.get(KEY_BLE_STATE)) {
					// Bluetooth turning off downgrades the target the same way PausedState does:
					// available becomes unavailable, and a paused target resumes to unavailable.
					if (nextState == availableState) {
						nextState = unavailableState;
					} else if (nextState == pausedState) {
						nextState = pausedState
								.setResumeState(
										unavailableState);
					}
				}
				break;
			case AbstractBleDevice.MSG_SCANNED:
				handleScanResult((AttachmentBundle) msg.obj, false);
				break;
			case AbstractBleDevice.MSG_CONNECT:
				Logger.logDebug(getLogTag(),"DisconnectingState handleMessage MSG_CONNECT");
				break;
			default:
				break;
			}
		}

		@Override
		public String toString() {
			return "DisconnectingState";
		}

		private void resetNextState() {
			nextState = unavailableState;
		}

		/**
		 * Returns this so the call can be chained inside transitionTo; the value lasts until exit
		 * resets it.
		 */
		public BaseState setNextState(BaseState nextState) {
			this.nextState = nextState;
			return this;
		}
	}

	/**
	 * Common base so that getStateId can read a numeric id from whichever state is current.
	 */
	public abstract class BaseState implements State{
		public abstract int getStateId();
	}

}
