/*
 * BLE connection error that keeps the GATT handle and status alongside the base code and
 * description.
 */
package ble.exception;

import android.bluetooth.BluetoothGatt;

public class ConnectException extends BleException {

    private BluetoothGatt bluetoothGatt;
    private int gattStatus;

    public ConnectException(BluetoothGatt bluetoothGatt, int gattStatus) {
        // Uses the same code and message as GattException, so only the extra fields and toString
        // tell the two apart.
        super(101, "Gatt Exception Occurred! ");
        this.bluetoothGatt = bluetoothGatt;
        this.gattStatus = gattStatus;
    }

    @Override
    public String toString() {
        return "ConnectException{" + "gattStatus=" + gattStatus + ", bluetoothGatt=" + bluetoothGatt + "} " + super.toString();
    }
}
