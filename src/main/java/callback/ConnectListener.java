package callback;

import android.bluetooth.BluetoothGatt;

import ble.exception.BleException;
import data.BleDevice;

/**
 * Progress of BleManager.connect, always on the main thread.
 */
public abstract class ConnectListener {

    public abstract void onConnecting();

    public abstract void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status);

    /**
     * The connection could not be made, after every retry.
     */
    public abstract void onConnectFailed(BleDevice device, BleException exception);

    /**
     * A connected device was lost; isActiveDisConnected is true only when the app asked for it.
     */
    public abstract void onDisconnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
