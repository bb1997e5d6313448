/*
 * Stand-in for the vehicle (a device, not rebuilt): a self-balancing car reached over Bluetooth LE. It runs
 * beside the app in Robolectric and answers through Robolectric's Bluetooth shadows, as the car and the
 * Bluetooth stack would: it advertises its service UUID to the scan callbacks registered with the adapter,
 * offers its GATT services to each connection the app opens (the device's GATT connection interceptor),
 * takes the reads, writes and subscriptions that come through ShadowBluetoothGatt's callback, sends its
 * frames as notifications on the characteristics the app subscribed to, and broadcasts the bond-state
 * changes of its device. It keeps the car's state; each answer is computed from it. The UUIDs and frame
 * layouts are the app's (ble.BleUuids, profile.*, app.command.*).
 *
 * To add a job (firmware transfer, remote control...): add a case to write() (or read()) calling a method
 * of your own, and answer with notify() or report().
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import app.ble.CharacteristicRegistry;
import app.ble.TelemetryCharacteristic;
import app.bluetooth.BluetoothUtils;
import ble.BleUuids;
import profile.FeatureStateCharacteristic;

public class Vehicle implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    /** The LED service of the car (app.ble.CharacteristicRegistry and its characteristics). */
    public static final UUID LED_SERVICE_UUID = CharacteristicRegistry.SERVICE_UUID;
    public static final UUID LED_INFO_UUID = TelemetryCharacteristic.SERVICE_UUID;
    /** Status 3, GATT_WRITE_NOT_PERMITTED: how the car refuses a write. */
    public static final int REFUSED = BluetoothGatt.GATT_WRITE_NOT_PERMITTED;

    // Identity, as advertised and in the Device Information Service.
    public final String address;
    public String name;
    public String hardwareRevision = "H1.0";
    public String firmwareRevision = "1.0.0";
    public String softwareRevision = "1.0.0";
    public byte[] systemId = {1, 2, 3, 4, 5, 6, 7, 8};
    public String model = "R5";
    public String version = "1.0.0";
    /** SERVICE_UUID (DeviceProfile.BASIC, no password steps) or DEVICE_SERVICE_UUID (password steps). */
    public UUID advertisedUuid = BleUuids.SERVICE_UUID;

    // The BLE module: feature flags (FeatureStateCharacteristic layout) and the passwords, null when unset.
    public int featureFlags = FeatureStateCharacteristic.SHARED_CONNECTION;
    public String password;
    public String adminPassword;

    // The car (profile.StatusCharacteristic, StateCharacteristic, UserMaxSpeedCharacteristic layouts).
    public int workMode;
    public boolean locked;
    public boolean headLight;
    public boolean handlebarLight;
    public boolean highBeam;
    public boolean highBack;
    public int battery = 80;
    public float speed;
    public int distance;
    public float voltage = 54.6f;
    public float userMaxSpeed = 12;
    public float powerGear = 1;
    public float limitSpeed = 12;
    public boolean liftSpeedLimit;
    public boolean powerOn = true;
    public boolean standby;
    public float minSpeed = 6;
    public float maxSpeed = 20;
    public float savedSpeed = 12;
    /** Minutes since the car was switched on (the run-time page). */
    public long upTime;
    /** The attitude page: angles in degrees, their rates in degrees a second. */
    public float pitchAngle;
    public float rollAngle;
    public int pitchRate;
    public int rollRate;
    /** The engineering page (RideRecordCommand, StatusSummaryCommand layouts): hand ring, UWB and infrared sensors. */
    public int handRingBattery = 100;
    public float waveDistance;
    public int turnOffset;
    public int uwbAngle;
    public int uwbSignalDiff;
    public float uwbDistance;
    public boolean infraRed;
    public boolean infraRedLeft;
    public boolean infraRedRight;
    /** 0 none, 1 YG, 2 BKS. */
    public int uwbFactory;
    /** The streams the app asked for (codes of the page commands D0..D6), sent each second. */
    public final Set<Integer> streams = new HashSet<>();
    /** LED info as read on E101: countdown level, -, LED count, segments, zones, brightness, mode. */
    public byte[] ledInfo = {0, 0, 12, 3, 2, 80, 0};
    /** What the app last wrote to each LED setting (E102 colour mode .. E106). */
    public final Map<UUID, byte[]> ledSettings = new HashMap<>();

    // The radio.
    public int rssi = -60;
    public boolean inRange = true;
    public boolean connected;
    public final Set<UUID> subscribed = new HashSet<>();
    /** Every frame the app wrote, in order, for tests that look at the wire. */
    public final List<byte[]> written = new ArrayList<>();

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final BluetoothDevice device;
    public final Map<UUID, BluetoothGattService> services = new LinkedHashMap<>();
    public BluetoothGatt gatt;
    public BluetoothGattCallback appCallback;
    private final Random random = new Random(7);
    private int lastBondState = BluetoothDevice.BOND_NONE;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tick();
            handler.postDelayed(this, 1000);
        }
    };

    public Vehicle(Context context, String address, String name) {
        this.context = context;
        this.address = address;
        this.name = name;
        device = BluetoothUtils.getBluetoothAdapter(context).getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setCreatedBond(true);
        shadowOf(device).setGattConnectionInterceptor(this);
        addService(BleUuids.DEVICE_INFO_SERVICE_UUID, BleUuids.HARDWARE_REVISION_UUID, BleUuids.FIRMWARE_REVISION_UUID,
                BleUuids.SOFTWARE_REVISION_UUID, BleUuids.SYSTEM_ID_UUID);
        addService(BleUuids.DEVICE_SERVICE_UUID, BleUuids.FEATURE_STATE_UUID, BleUuids.ADMIN_PASSWORD_UUID,
                BleUuids.SUPER_PASSWORD_UUID, BleUuids.NAME_UUID, BleUuids.NAME_COMMAND_UUID,
                BleUuids.ENGINEER_MODE_COMMAND_UUID, BleUuids.FACTORY_COMMAND_UUID, BleUuids.PASSWORD_COMMAND_UUID,
                BleUuids.ADMIN_PASSWORD_COMMAND_UUID);
        addService(BleUuids.SERVICE_UUID, BleUuids.STATUS_UUID, BleUuids.STATE_UUID, BleUuids.MODEL_AND_VERSION_UUID,
                BleUuids.USER_MAX_SPEED_UUID, BleUuids.SETTINGS_UUID, BleUuids.COMMAND_UUID, BleUuids.REPORT_UUID,
                BleUuids.POWER_ON_STATE_UUID, BleUuids.COMPONENT_STATE_UUID, BleUuids.PAIRED_FLOAT_UUID);
        addService(LED_SERVICE_UUID, LED_INFO_UUID, led(2), led(3), led(4), led(5), led(6));
    }

    private static UUID led(int n) {
        return UUID.fromString("0001E10" + n + "-A37D-E411-BEDB-50ED7800A5A5");
    }

    /** Adds a service whose characteristics can be read, written and subscribed to. */
    public final BluetoothGattService addService(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(c,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(BleUuids.CLIENT_CONFIG_UUID,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            characteristic.setValue(new byte[0]);
            service.addCharacteristic(characteristic);
        }
        services.put(uuid, service);
        return service;
    }

    /** Switches the car on: it advertises and sends its frames each second. */
    public Vehicle start() {
        handler.removeCallbacks(tick);
        handler.post(tick);
        return this;
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    /** The car goes out of range: it stops advertising and the link, if any, is lost. */
    public synchronized void leave() {
        inRange = false;
        if (connected) {
            connected = false;
            linkLost();
            appCallback.onConnectionStateChange(gatt, 8 /* GATT_CONN_TIMEOUT */, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /** With no controller left, the car lets go of the remote drive, as it stops when its remote disconnects. */
    void linkLost() {
        subscribed.clear();
        forward = 0;
        leftward = 0;
        if (workMode == 0x02) {
            speed = 0;
        }
    }

    /** The car comes back in range. */
    public synchronized void comeBack() {
        inRange = true;
    }

    synchronized void tick() {
        rssi = Math.max(-95, Math.min(-40, rssi + random.nextInt(7) - 3));
        if (inRange && BluetoothUtils.getBluetoothAdapter(context).isEnabled()) {
            advertise();
        }
        int bondState = device.getBondState();
        if (bondState != lastBondState) {
            Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, bondState);
            intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, lastBondState);
            lastBondState = bondState;
            shadowOf(device).setCreatedBond(true); // a removed bond can be made again
            context.sendBroadcast(intent);
        }
        if (connected && !standby) { // asleep, the car sends nothing
            sendStreams();
        }
    }

    /** One advertisement to each running LE scan: flags, the 128-bit service UUID, the name. */
    void advertise() {
        byte[] uuid = new byte[16];
        long low = advertisedUuid.getLeastSignificantBits();
        long high = advertisedUuid.getMostSignificantBits();
        for (int i = 0; i < 8; i++) {
            uuid[i] = (byte) (low >> (8 * i));
            uuid[i + 8] = (byte) (high >> (8 * i));
        }
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[3 + 18 + 2 + nameBytes.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 17;
        record[4] = 0x07;
        System.arraycopy(uuid, 0, record, 5, 16);
        record[21] = (byte) (nameBytes.length + 1);
        record[22] = 0x09;
        System.arraycopy(nameBytes, 0, record, 23, nameBytes.length);
        BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter(context);
        List<BluetoothAdapter.LeScanCallback> callbacks;
        try {
            callbacks = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
        } catch (RuntimeException scannerChanging) {
            return; // the app's thread is starting or stopping a scan (the shadow's set is unguarded): this advert goes unheard
        }
        for (BluetoothAdapter.LeScanCallback callback : callbacks) {
            callback.onLeScan(device, rssi, record);
        }
    }

    /** The app opened a GATT connection: offer the services, then connect when in range. */
    @Override
    public synchronized void onNewGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        gatt = newGatt;
        appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new Link(newGatt, appCallback));
        for (BluetoothGattService service : services.values()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(characteristic);
            }
        }
        shadow.setRssi(rssi);
        subscribed.clear();
        streams.clear();
        featureFlags &= ~(FeatureStateCharacteristic.PASSWORD_VERIFIED | FeatureStateCharacteristic.ADMIN_VERIFIED);
        if (inRange) {
            newGatt.connect();
        }
    }

    /** The car's side of one connection: every callback of ShadowBluetoothGatt passes through here. */
    class Link extends BluetoothGattCallback {
        final BluetoothGatt link;
        final BluetoothGattCallback appCallback;

        Link(BluetoothGatt link, BluetoothGattCallback appCallback) {
            this.link = link;
            this.appCallback = appCallback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            synchronized (Vehicle.this) {
                connected = newState == BluetoothProfile.STATE_CONNECTED && link == gatt;
                if (!connected) {
                    linkLost();
                }
            }
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            byte[] answer;
            synchronized (Vehicle.this) {
                answer = read(characteristic.getUuid());
                characteristic.setValue(answer);
            }
            appCallback.onCharacteristicRead(g, characteristic, answer, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            List<Runnable> answers = new ArrayList<>();
            int result;
            synchronized (Vehicle.this) {
                byte[] value = characteristic.getValue();
                written.add(value);
                result = write(characteristic.getUuid(), value, answers);
            }
            appCallback.onCharacteristicWrite(g, characteristic, result);
            for (Runnable answer : answers) {
                answer.run();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            synchronized (Vehicle.this) {
                UUID uuid = descriptor.getCharacteristic().getUuid();
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                    subscribed.remove(uuid);
                } else {
                    subscribed.add(uuid);
                }
            }
            appCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            // Each read measures afresh: the signal's level with the radio's noise on it.
            appCallback.onReadRemoteRssi(g, Vehicle.this.rssi + random.nextInt(9) - 4, status);
        }
    }

    // ---- Reads ----

    /** The value of a characteristic now, as the car would answer a read. */
    protected byte[] read(UUID uuid) {
        if (uuid.equals(BleUuids.HARDWARE_REVISION_UUID)) {
            return text(hardwareRevision);
        } else if (uuid.equals(BleUuids.FIRMWARE_REVISION_UUID)) {
            return text(firmwareRevision);
        } else if (uuid.equals(BleUuids.SOFTWARE_REVISION_UUID)) {
            return text(softwareRevision);
        } else if (uuid.equals(BleUuids.SYSTEM_ID_UUID)) {
            return systemId;
        } else if (uuid.equals(BleUuids.FEATURE_STATE_UUID)) {
            return new byte[]{(byte) featureFlags};
        } else if (uuid.equals(BleUuids.ADMIN_PASSWORD_UUID)) {
            return new byte[]{(byte) (adminPassword != null ? 1 : 0)};
        } else if (uuid.equals(BleUuids.SUPER_PASSWORD_UUID)) {
            return new byte[]{(byte) (password != null ? 1 : 0)};
        } else if (uuid.equals(BleUuids.NAME_UUID)) {
            return text(name);
        } else if (uuid.equals(BleUuids.STATUS_UUID)) {
            int flags = (locked ? 1 : 0) | (headLight ? 2 : 0) | (handlebarLight ? 4 : 0) | (highBeam ? 8 : 0);
            return new byte[]{(byte) workMode, (byte) flags, (byte) battery};
        } else if (uuid.equals(BleUuids.STATE_UUID) || uuid.equals(BleUuids.POWER_ON_STATE_UUID)) {
            return new byte[]{(byte) ((powerOn ? 1 : 0) | (standby ? 2 : 0))};
        } else if (uuid.equals(BleUuids.MODEL_AND_VERSION_UUID)) {
            return text(model + ";" + version);
        } else if (uuid.equals(BleUuids.USER_MAX_SPEED_UUID)) {
            return concat(centi(userMaxSpeed), centi(powerGear), centi(limitSpeed));
        } else if (uuid.equals(BleUuids.COMPONENT_STATE_UUID)) {
            return concat(centi(minSpeed), centi(maxSpeed), centi(savedSpeed));
        } else if (uuid.equals(LED_INFO_UUID)) {
            return ledInfo;
        }
        return characteristic(uuid).getValue();
    }

    // ---- Writes ----

    /**
     * Takes a write as the car would and returns its GATT status; answers (notifications) go in
     * answers and are sent after the write's own callback.
     */
    protected int write(UUID uuid, byte[] value, List<Runnable> answers) {
        if (uuid.equals(BleUuids.SETTINGS_UUID)) {
            return setting(value, answers);
        } else if (uuid.equals(BleUuids.COMMAND_UUID)) {
            return command(value, answers);
        } else if (uuid.equals(BleUuids.PASSWORD_COMMAND_UUID)) {
            return passwordCommand(value, false);
        } else if (uuid.equals(BleUuids.ADMIN_PASSWORD_COMMAND_UUID)) {
            return passwordCommand(value, true);
        } else if (uuid.equals(BleUuids.FEATURE_STATE_UUID)) {
            int security = FeatureStateCharacteristic.SECURITY;
            featureFlags = (featureFlags & ~security) | (value[0] & security);
        } else if (uuid.equals(BleUuids.NAME_COMMAND_UUID)) {
            name = new String(value, StandardCharsets.UTF_8);
            shadowOf(device).setName(name);
        } else if (uuid.equals(BleUuids.PAIRED_FLOAT_UUID)) {
            minSpeed = (short) u16(value, 0) / 100f;
            maxSpeed = (short) u16(value, 2) / 100f;
        } else if (services.get(LED_SERVICE_UUID).getCharacteristic(uuid) != null) {
            ledSettings.put(uuid, value);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** A password operation (PasswordCommand layout): the outcome of a verify shows in the feature flags. */
    int passwordCommand(byte[] value, boolean admin) {
        String text = new String(value, 1, value.length - 1, StandardCharsets.US_ASCII);
        int zero = text.indexOf('\0');
        String given = zero < 0 ? text : text.substring(0, zero);
        String current = admin ? adminPassword : password;
        int verified = admin ? FeatureStateCharacteristic.ADMIN_VERIFIED : FeatureStateCharacteristic.PASSWORD_VERIFIED;
        switch (value[0]) {
            case 1: // verify
                featureFlags = given.equals(current) ? featureFlags | verified : featureFlags & ~verified;
                return BluetoothGatt.GATT_SUCCESS;
            case 2: // set, only where none is set
                if (current != null) {
                    return REFUSED;
                }
                break;
            case 3: // change: old, a zero byte, new
                if (!given.equals(current)) {
                    return REFUSED;
                }
                given = text.substring(zero + 1);
                break;
            case 4: // send: the verified password again
                return given.equals(current) && (featureFlags & verified) != 0 ? BluetoothGatt.GATT_SUCCESS : REFUSED;
            default:
                return REFUSED;
        }
        if (admin) {
            adminPassword = given;
        } else {
            password = given;
        }
        featureFlags |= verified;
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** A setter frame on E005 ([length, code, value..., checksum]): changes the state and reports it on E007. */
    int setting(byte[] frame, List<Runnable> answers) {
        if (!valid(frame)) {
            return REFUSED;
        }
        int code = frame[1] & 0xFF;
        int flag = frame[2] & 0xFF;
        boolean on = flag != 0;
        switch (code) {
            case 0xA2: // TurnCommand: head light
                headLight = on;
                answers.add(() -> report(lights()));
                break;
            case 0xA7: // SleepCommand: handlebar light
                handlebarLight = on;
                answers.add(() -> report(lights()));
                break;
            case 0xA1: // LightSensorCommand: high beam
                highBeam = on;
                answers.add(() -> report(lights()));
                break;
            case 0xA5: // PairingCommand: high back, 0 for on
                highBack = !on;
                answers.add(() -> report(lights()));
                break;
            case 0xAA: // LockCommand
                locked = on;
                answers.add(() -> report(0x19, locked ? 1 : 0));
                break;
            case 0xA9: // SpeedSettingCommand: power gear, hundredths
                powerGear = (short) u16(frame, 2) / 100f;
                answers.add(() -> report(concat(new byte[]{0x35}, centi(powerGear))));
                break;
            case 0xA3: // SpeedLimitStateCommand: lift the speed limit
                liftSpeedLimit = on;
                limitSpeed = on ? maxSpeed - rangeOffset() + 1 : userMaxSpeed;
                answers.add(() -> report(speedLimits()));
                break;
            case 0xAF: // AckCommand: power on or off
                powerOn = on;
                answers.add(() -> {
                    report(0x1A, powerOn ? 1 : 0);
                    notify(BleUuids.SERVICE_UUID, BleUuids.POWER_ON_STATE_UUID, read(BleUuids.POWER_ON_STATE_UUID));
                });
                break;
            case 0xC0: // ToggleCommand: remote control mode on or off
                workMode = on ? 0x02 : 0x00;
                answers.add(() -> report(0x16, workMode));
                break;
            case 0xA8: // GuardCommand: the infrared sensor
                infraRed = on;
                break;
            case 0xC1: // MaxSpeedCommand and FramedCommand: the remote-control frames
            case 0xC2:
                remoteControl(code, frame);
                break;
            case 0xD0: // the page streams: basic, battery, speed, up time, voltage, gesture, engineering
            case 0xD1:
            case 0xD2:
            case 0xD3:
            case 0xD4:
            case 0xD5:
            case 0xD6:
                if (on) {
                    streams.add(code);
                } else {
                    streams.remove(code);
                }
                break;
            default:
                break;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** A command frame on E006: carried out and answered there with [code, 1] (0 when refused). */
    int command(byte[] frame, List<Runnable> answers) {
        if (!valid(frame)) {
            return REFUSED;
        }
        int code = frame[1] & 0xFF;
        boolean done = false;
        if (code == 0xA0) { // TiltSettingCommand: the user's top speed, hundredths
            float value = (short) u16(frame, 2) / 100f;
            float top = maxSpeed - rangeOffset();
            done = value >= minSpeed - rangeOffset() && value <= (liftSpeedLimit ? top + 1 : top);
            if (done) {
                userMaxSpeed = value;
                limitSpeed = liftSpeedLimit ? top + 1 : value;
                answers.add(() -> report(speedLimits()));
            }
        }
        byte[] answer = {(byte) code, (byte) (done ? 1 : 0)};
        answers.add(0, () -> notify(BleUuids.SERVICE_UUID, BleUuids.COMMAND_UUID, answer));
        return BluetoothGatt.GATT_SUCCESS;
    }

    // ---- Remote control ----

    /** The remote-control command last taken, -100..100 each, and the top speed it may reach. */
    public volatile int forward;
    public volatile int leftward;
    public volatile float maxRemoteSpeed = 1;

    /**
     * The remote-control frames on E005: in remote mode (0x02) the car drives as a command says,
     * at that fraction of its top remote speed (C1, hundredths), and reports its speed.
     */
    void remoteControl(int code, byte[] frame) {
        if (code == 0xC1) {
            maxRemoteSpeed = (short) u16(frame, 2) / 100f;
        } else if (workMode == 0x02) {
            forward = frame[2];
            leftward = frame[3];
        }
        speed = workMode == 0x02 ? Math.abs(forward) * maxRemoteSpeed / 100 : 0;
    }

    // ---- Frames the car sends ----

    /** Sends the frames of the streams the app asked for, once a second. */
    void sendStreams() {
        if (streams.contains(0xD0)) { // basic, for the dashboard: work mode, lock, lights, battery, speed
            report(0x16, workMode);
            report(0x19, locked ? 1 : 0);
            report(lights());
            report(0x20, battery);
            report(concat(new byte[]{0x31}, centi(speed)));
            report(speedLimits());
        }
        if (streams.contains(0xD2)) { // speed: current speed, trip distance
            report(concat(new byte[]{0x31}, centi(speed)));
            report(0x39, distance & 0xFF, distance >> 8);
        }
        if (streams.contains(0xD1) || streams.contains(0xD4)) { // battery, voltage
            report(0x20, battery);
            report(concat(new byte[]{0x50}, centi(voltage)));
        }
        if (streams.contains(0xD3)) { // up time, 4 bytes
            report(0x44, (int) upTime, (int) (upTime >> 8), (int) (upTime >> 16), (int) (upTime >> 24));
        }
        if (streams.contains(0xD5)) { // attitude: pitch and roll in hundredths, their rates
            report(concat(new byte[]{0x60}, centi(pitchAngle)));
            report(concat(new byte[]{0x61}, centi(rollAngle)));
            report(0x63, pitchRate, pitchRate >> 8);
            report(0x64, rollRate, rollRate >> 8);
        }
        if (streams.contains(0xD6)) { // engineering: hand ring (distance in tenths), movement, UWB, infrared
            report(0x70, handRingBattery, Math.round(waveDistance * 10));
            int uwb = Math.round(uwbDistance * 100);
            int bits = (infraRed ? 1 : 0) | (infraRedLeft ? 2 : 0) | (infraRedRight ? 4 : 0);
            report(0x72, forward, forward >> 8, leftward, leftward >> 8, turnOffset, turnOffset >> 8, uwbAngle,
                    uwbAngle >> 8, uwbSignalDiff, uwbSignalDiff >> 8, uwb, uwb >> 8, bits, uwbFactory);
        }
    }

    byte[] lights() {
        int bits = (headLight ? 0x40 : 0) | (handlebarLight ? 0 : 0x10) | (highBeam ? 0x80 : 0) | (highBack ? 0x20 : 0);
        return new byte[]{0x1B, (byte) bits};
    }

    /** The H8 holds its speed range raised by 5 (as the app writes it) but takes and reports its top speed unraised. */
    float rangeOffset() {
        return "H8".equals(model) ? 5 : 0;
    }

    byte[] speedLimits() {
        return concat(new byte[]{0x34}, centi(userMaxSpeed), new byte[]{(byte) limitSpeed});
    }

    /** A report frame [code, payload...] on E007. */
    public void report(int code, int... payload) {
        byte[] frame = new byte[payload.length + 1];
        frame[0] = (byte) code;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 1] = (byte) payload[i];
        }
        report(frame);
    }

    public void report(byte[] frame) {
        notify(BleUuids.SERVICE_UUID, BleUuids.REPORT_UUID, frame);
    }

    /** A notification, sent only on a live link to a characteristic the app subscribed to. */
    public synchronized boolean notify(UUID service, UUID uuid, byte[] value) {
        if (!connected || !subscribed.contains(uuid)) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = services.get(service).getCharacteristic(uuid);
        characteristic.setValue(value);
        appCallback.onCharacteristicChanged(gatt, characteristic, value);
        return true;
    }

    public BluetoothGattCharacteristic characteristic(UUID uuid) {
        for (BluetoothGattService service : services.values()) {
            if (service.getCharacteristic(uuid) != null) {
                return service.getCharacteristic(uuid);
            }
        }
        return null;
    }

    // ---- Frame helpers ----

    /** [length + 4 of the payload, code, payload..., sum of the bytes before it]. */
    static boolean valid(byte[] frame) {
        if (frame == null || frame.length < 3 || (frame[0] & 0xFF) != frame.length + 1) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) sum == frame[frame.length - 1];
    }

    static int u16(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    static byte[] centi(float value) {
        int raw = Math.round(value * 100);
        return new byte[]{(byte) raw, (byte) (raw >> 8)};
    }

    static byte[] text(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] all = new byte[length];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, at, part.length);
            at += part.length;
        }
        return all;
    }
}
