package callback;

import ble.exception.BleException;

/**
 * Result of BleManager.read, on the main thread.
 */
public abstract class ReadCallback {

    public abstract void onReadSuccess(byte[] data);

    public abstract void onReadFailure(BleException exception);
}
