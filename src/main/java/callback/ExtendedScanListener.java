package callback;

import data.BleDevice;

/**
 * Scan listener whose scan connects to the first device found; the connection is reported to it
 * as a ConnectListener.
 */
public abstract class ExtendedScanListener extends ConnectListener implements BaseScanListener {

    public abstract void onResult(BleDevice bleDevice);

    /**
     * The first device found when the scan ends, or null when none was.
     */
    public abstract void onFirstResult(BleDevice bleDevice);
}
