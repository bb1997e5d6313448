/*
 * Stand-in for the vehicle's factory reset and firmware receivers (part of the vehicle stand-in, Vehicle,
 * which it extends):
 * - factory reset (factory service, B001 = 1): the password, lights, lock and name go back to the factory's;
 * - horizontal calibration (BeepCommand 0xB4 on the settings characteristic): counted;
 * - the BLE module's TI OAD target (service F000FFC0): answers an image identify with the running image's
 *   header when the asked type is the running one, takes a 12-byte header of the other type, asks for the
 *   image's 16-byte blocks one by one on the block characteristic (index, low byte first; a block that is not
 *   the asked one is asked for again), and after the last block checks the image's CRC16 (CCITT, over bytes 4..,
 *   stored at 0-1) before running it;
 * - the main board's YModem-1K receiver (factory service, notify B002, block B003): puts the chunks together
 *   into packets, checks sequence and CRC16, answers ACK / NAK / 'C' each as a notification of its own, EOT
 *   with NAK then ACK and 'C', takes the empty packet 0 as the end, checks the size in packet 0; it cancels
 *   (CAN, CAN) once it has taken cancelAfterPackets data packets; the app's abort byte 'A' and end marker
 *   "over" end a session;
 * - the T404 board's WLT updater service (FF00, write FF01, notify FF02), offered to the updater's own GATT
 *   connection (its client is WltUpdater's), beside the car's link: start frame 0x01, length, CRC32 (little-endian), the image, end frame 0x02;
 *   answers 0x00 when length and CRC32 match, 0x01 otherwise.
 * A write the radio loses (dropOadBlock, dropWltWrite) is acknowledged but not taken, as on the air.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

import org.robolectric.shadows.ShadowBluetoothGatt;

import app.command.BeepCommand;
import app.transfer.FileTransfer;
import ble.BleUuids;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.wlt.WltUpdater;

public class SettingsVehicle extends Vehicle {
    // TI OAD: the running image and the one being taken.
    public int runningVersion = 0x0100;
    public int runningWords = 128;
    public byte[] runningUid = {'B', 'R', 'L', 'V'};
    /** Block indexes in the order the car took them. */
    public final List<Integer> oadTaken = new ArrayList<>();
    /** A block index whose first write the radio loses, or -1. */
    public int dropOadBlock = -1;
    byte[] oadImage;
    int oadVersion;
    int oadExpected;

    // YModem receiver of the main board.
    public int cancelAfterPackets = -1;
    public boolean mainboardCancelled;
    public int mainboardChunks;
    public String mainboardFileName;
    public byte[] mainboardImage;
    public boolean mainboardAborted;
    public boolean mainboardOver;
    final ByteArrayOutputStream chunks = new ByteArrayOutputStream();
    ByteArrayOutputStream file;
    int fileSize;
    int nextSequence;
    int eotCount;
    boolean receiving;

    // WLT board.
    public int dropWltWrite = -1;
    public Boolean wltAccepted;
    int wltWrites;
    int wltLength;
    long wltCrc;
    ByteArrayOutputStream wltImage;

    public final String factoryName;
    public int factoryResets;
    /** Horizontal calibrations done (BeepCommand 0xB4 on the settings characteristic). */
    public int calibrations;

    public SettingsVehicle(Context context, String address, String name) {
        super(context, address, name);
        factoryName = name;
        addService(BleUuids.OAD_SERVICE_UUID, BleUuids.OAD_IDENTIFY_UUID, BleUuids.OAD_BLOCK_UUID);
        addService(BleUuids.FACTORY_SERVICE_UUID, BleUuids.FACTORY_UUID, BleUuids.MAINBOARD_OAD_NOTIFY_UUID,
                BleUuids.MAINBOARD_OAD_BLOCK_UUID);
        addService(WltUpdater.SERVICE_UUID, WltUpdater.WRITE_UUID, WltUpdater.NOTIFY_UUID);
    }

    @Override
    protected int write(UUID uuid, byte[] value, List<Runnable> answers) {
        if (uuid.equals(BleUuids.SETTINGS_UUID) && valid(value) && value[1] == BeepCommand.COMMAND_CODE) {
            calibrations += value[2];
            return super.write(uuid, value, answers);
        } else if (uuid.equals(BleUuids.FACTORY_UUID) && value.length > 0 && value[0] == 1) {
            factoryReset();
        } else if (uuid.equals(BleUuids.OAD_IDENTIFY_UUID)) {
            oadIdentify(value, answers);
        } else if (uuid.equals(BleUuids.OAD_BLOCK_UUID)) {
            oadBlock(value, answers);
        } else if (uuid.equals(BleUuids.MAINBOARD_OAD_BLOCK_UUID)) {
            mainboardChunk(value, answers);
        } else {
            return super.write(uuid, value, answers);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    void factoryReset() {
        factoryResets++;
        password = null;
        adminPassword = null;
        headLight = handlebarLight = highBeam = highBack = locked = liftSpeedLimit = false;
        name = factoryName;
        shadowOf(device).setName(name);
    }

    // ---- TI OAD ----

    byte[] runningHeader() {
        return new byte[]{(byte) runningVersion, (byte) (runningVersion >> 8), (byte) runningWords,
                (byte) (runningWords >> 8), runningUid[0], runningUid[1], runningUid[2], runningUid[3]};
    }

    void oadIdentify(byte[] value, List<Runnable> answers) {
        byte[] header = runningHeader();
        if (value.length == 1) {
            if (value[0] == (runningVersion & 1)) {
                answers.add(() -> notify(BleUuids.OAD_SERVICE_UUID, BleUuids.OAD_IDENTIFY_UUID, header));
            }
        } else if (value.length >= 12 && (u16(value, 0) & 1) != (runningVersion & 1)) {
            oadVersion = u16(value, 0);
            oadImage = new byte[u16(value, 2) * 4];
            oadExpected = 0;
            oadTaken.clear();
            answers.add(() -> askBlock(0));
        } else {
            answers.add(() -> notify(BleUuids.OAD_SERVICE_UUID, BleUuids.OAD_IDENTIFY_UUID, header));
        }
    }

    void oadBlock(byte[] value, List<Runnable> answers) {
        if (oadImage == null || value.length < 18) {
            return;
        }
        int index = u16(value, 0);
        if (index == dropOadBlock) {
            dropOadBlock = -1;
        } else if (index == oadExpected) {
            System.arraycopy(value, 2, oadImage, index * 16, 16);
            oadTaken.add(index);
            oadExpected++;
        }
        int asked = oadExpected;
        answers.add(() -> askBlock(asked));
        if (oadExpected * 16 == oadImage.length) {
            if (FileTransfer.crc16(Arrays.copyOfRange(oadImage, 4, oadImage.length), oadImage.length - 4) == u16(oadImage, 0)) {
                runningVersion = oadVersion;
                runningWords = oadImage.length / 4;
                System.arraycopy(oadImage, 8, runningUid, 0, 4);
            }
            oadImage = null;
        }
    }

    void askBlock(int index) {
        notify(BleUuids.OAD_SERVICE_UUID, BleUuids.OAD_BLOCK_UUID, new byte[]{(byte) index, (byte) (index >> 8)});
    }

    // ---- Main board: YModem receiver ----

    void mainboardChunk(byte[] value, List<Runnable> answers) {
        mainboardChunks++;
        if (chunks.size() == 0 && value.length == 1 && value[0] == 'A') {
            mainboardAborted = true;
            receiving = false;
            return;
        }
        if (chunks.size() == 0 && "over".equals(new String(value, StandardCharsets.US_ASCII))) {
            mainboardOver = true;
            return;
        }
        chunks.write(value, 0, value.length);
        byte[] packet = chunks.toByteArray();
        int size = packet[0] == FileTransfer.SOH ? 133 : packet[0] == FileTransfer.STX ? 1029 : 1;
        if (packet.length < size) {
            return;
        }
        chunks.reset();
        if (packet[0] == FileTransfer.EOT && receiving) {
            eotCount++;
            answer(answers, eotCount == 1 ? new byte[]{FileTransfer.NAK} : new byte[]{FileTransfer.ACK, FileTransfer.CRC_REQUEST});
            return;
        }
        int payload = size - 5;
        int sequence = packet[1] & 0xFF;
        if (size == 1 || packet.length != size || (packet[2] & 0xFF) != (~sequence & 0xFF)
                || FileTransfer.crc16(Arrays.copyOfRange(packet, 3, 3 + payload), payload) != ((packet[size - 2] & 0xFF) << 8 | (packet[size - 1] & 0xFF))) {
            answer(answers, new byte[]{FileTransfer.NAK});
            return;
        }
        if (sequence == 0 && !receiving && packet[3] != 0) {
            String[] info = new String(packet, 3, payload, StandardCharsets.US_ASCII).split("\0");
            mainboardFileName = info[0];
            fileSize = Integer.parseInt(info[1].trim().split(" ")[0]);
            file = new ByteArrayOutputStream();
            nextSequence = 1;
            eotCount = 0;
            receiving = true;
            mainboardImage = null;
            answer(answers, new byte[]{FileTransfer.ACK, FileTransfer.CRC_REQUEST});
        } else if (sequence == 0 && receiving && eotCount == 2) {
            receiving = false;
            byte[] image = file.toByteArray();
            mainboardImage = Arrays.copyOf(image, Math.min(fileSize, image.length));
            answer(answers, new byte[]{FileTransfer.ACK});
        } else if (receiving && sequence == (nextSequence & 0xFF)) {
            file.write(packet, 3, payload);
            nextSequence++;
            if (nextSequence - 1 == cancelAfterPackets) {
                receiving = false;
                mainboardCancelled = true;
                answer(answers, new byte[]{FileTransfer.CAN, FileTransfer.CAN});
            } else {
                answer(answers, new byte[]{FileTransfer.ACK});
            }
        } else if (receiving && sequence == ((nextSequence - 1) & 0xFF)) {
            answer(answers, new byte[]{FileTransfer.ACK});
        } else {
            answer(answers, new byte[]{FileTransfer.NAK});
        }
    }

    /** Each control byte is a notification of its own, as the board sends them. */
    void answer(List<Runnable> answers, byte[] bytes) {
        for (byte b : bytes) {
            answers.add(() -> notify(BleUuids.FACTORY_SERVICE_UUID, BleUuids.MAINBOARD_OAD_NOTIFY_UUID, new byte[]{b}));
        }
    }

    // ---- WLT board, on a connection of its own ----

    @Override
    public synchronized void onNewGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        if (shadow.getGattCallback().getClass().getEnclosingClass() != WltUpdater.class) {
            super.onNewGattConnection(newGatt);
            return;
        }
        BluetoothGattService service = services.get(WltUpdater.SERVICE_UUID);
        shadow.setGattCallback(new WltLink(shadow.getGattCallback(), service.getCharacteristic(WltUpdater.NOTIFY_UUID)));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(service.getCharacteristic(WltUpdater.NOTIFY_UUID));
        newGatt.connect();
    }

    class WltLink extends BluetoothGattCallback {
        final BluetoothGattCallback updater;
        final BluetoothGattCharacteristic notifier;

        WltLink(BluetoothGattCallback updater, BluetoothGattCharacteristic notifier) {
            this.updater = updater;
            this.notifier = notifier;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            updater.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            updater.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            updater.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] answer = wltWrite(characteristic.getValue());
            updater.onCharacteristicWrite(g, characteristic, status);
            if (answer != null) {
                notifier.setValue(answer);
                updater.onCharacteristicChanged(g, notifier, answer);
            }
        }
    }

    synchronized byte[] wltWrite(byte[] value) {
        if (wltWrites++ == dropWltWrite) {
            return null;
        }
        if (wltImage == null && value.length == 9 && value[0] == WltUpdater.FRAME_START) {
            wltLength = (int) u32(value, 1);
            wltCrc = u32(value, 5);
            wltImage = new ByteArrayOutputStream();
            wltAccepted = null;
        } else if (wltImage != null && value.length == 1 && value[0] == WltUpdater.FRAME_END) {
            CRC32 crc = new CRC32();
            crc.update(wltImage.toByteArray());
            wltAccepted = wltImage.size() == wltLength && crc.getValue() == wltCrc;
            wltImage = null;
            return new byte[]{(byte) (wltAccepted ? 0 : 1)};
        } else if (wltImage != null) {
            wltImage.write(value, 0, value.length);
        }
        return null;
    }

    static long u32(byte[] data, int offset) {
        return (u16(data, offset) | (long) u16(data, offset + 2) << 16) & 0xFFFFFFFFL;
    }
}
