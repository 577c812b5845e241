package callback;

import data.BleDevice;

/**
 * What every scan listener hears: the scan's start and each sighting.
 */
public interface BaseScanListener {

    void onScanStart(boolean success);

    void onScanResult(BleDevice bleDevice);
}
