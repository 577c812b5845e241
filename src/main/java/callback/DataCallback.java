package callback;

import ble.exception.BleException;

/**
 * Result of BleManager.writeData, on the main thread: one onWriteSuccess for each packet written,
 * or one onWriteFailure.
 */
public abstract class DataCallback {

    /**
     * @param current   number of this packet, from 1
     * @param total     number of packets
     * @param justWrite the bytes of this packet
     */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
