// Stand-in for the vendor WLT OTA library's transfer settings (ota.UpdateConfig): the image, the two
// characteristics of the update service and the packet size.
package ota;

import android.bluetooth.BluetoothGattCharacteristic;

public class UpdateConfig {
    private byte[] firmwareData;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private int packetSize = 20;

    public void setFirmwareData(byte[] firmwareData) {
        this.firmwareData = firmwareData;
    }

    public byte[] getFirmwareData() {
        return firmwareData;
    }

    public void setWriteCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.writeCharacteristic = characteristic;
    }

    public BluetoothGattCharacteristic getWriteCharacteristic() {
        return writeCharacteristic;
    }

    public void setNotifyCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.notifyCharacteristic = characteristic;
    }

    public BluetoothGattCharacteristic getNotifyCharacteristic() {
        return notifyCharacteristic;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    public int getPacketSize() {
        return packetSize;
    }
}
