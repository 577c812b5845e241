package data;

import android.bluetooth.BluetoothDevice;

/**
 * A device seen in a scan: the BluetoothDevice, its signal strength and its advertisement bytes.
 * Two BleDevice objects with the same MAC are equal, whatever their sighting.
 */
public class BleDevice {

    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] bytes;

    public BleDevice(BluetoothDevice device, int rssi, byte[] bytes) {
        this.device = device;
        this.rssi = rssi;
        this.bytes = bytes;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * The advertisement (scan record) as received.
     */
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BleDevice && getMac().equals(((BleDevice) o).getMac());
    }

    @Override
    public int hashCode() {
        return getMac().hashCode();
    }
}
