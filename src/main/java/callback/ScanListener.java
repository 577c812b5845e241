package callback;

import java.util.List;

import data.BleDevice;

/**
 * Scan listener that also hears each newly found device and, when the scan ends, the devices
 * found in it.
 */
public abstract class ScanListener implements BaseScanListener {

    /**
     * A device's first sighting in the current scan. Does nothing unless overridden.
     */
    public void onResultAdded(BleDevice bleDevice) {
    }

    public abstract void onBatchResults(List<BleDevice> list);
}
