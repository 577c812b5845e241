package ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import ble.BleManager;
import callback.BaseScanListener;
import callback.ExtendedScanListener;
import data.BleDevice;

/**
 * The LeScanCallback that BleScanner hands to the adapter. Sightings that pass the configured
 * MAC and names become BleDevices and reach the subclass on the main thread; the start and the
 * end are reported on the thread that starts or stops the scan. When the scan ends, by its period
 * running out or by BleScanner.stopScan, the devices found go once to onBatchResults and the next
 * scan starts clean.
 */
public abstract class ScanCallback implements BluetoothAdapter.LeScanCallback {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BleDevice> foundDevices = new ArrayList<>();
    private final Runnable periodEnd = () -> BleScanner.getInstance().stopScan();

    private String[] names;
    private String mac;
    private boolean fuzzy;
    private long timeOut;
    private BaseScanListener listener;
    private boolean scanning;

    /**
     * Every sighting that passes the filters: each one when duplicates are reported, otherwise
     * only a device's first.
     */
    public abstract void onScanResultReceived(BleDevice bleDevice);

    /**
     * A device's first sighting in this scan.
     */
    public abstract void onDeviceFound(BleDevice bleDevice);

    public abstract void onBatchResults(List<BleDevice> results);

    public abstract void onScanStarted(boolean success);

    /**
     * Sets up the next scan. names and mac may be null (no filter); with fuzzy a name matches
     * when the device's name contains it. timeOut is the scan period in ms, 0 for no end;
     * autoConnect is BleScanner's own business.
     */
    void configure(String[] names, String mac, boolean fuzzy, boolean autoConnect, long timeOut,
                   BaseScanListener listener) {
        this.names = names;
        this.mac = mac;
        this.fuzzy = fuzzy;
        this.timeOut = timeOut;
        this.listener = listener;
    }

    public boolean isExtended() {
        return listener instanceof ExtendedScanListener;
    }

    public BaseScanListener getListener() {
        return listener;
    }

    /**
     * Reports the start; a started scan with a period ends itself through BleScanner.stopScan.
     */
    void notifyStarted(boolean success) {
        scanning = success;
        onScanStarted(success);
        if (success && timeOut > 0) {
            mainHandler.postDelayed(periodEnd, timeOut);
        }
    }

    /**
     * Ends the scan: a running one hands its devices to onBatchResults once.
     */
    void reset() {
        mainHandler.removeCallbacks(periodEnd);
        List<BleDevice> results = new ArrayList<>(foundDevices);
        foundDevices.clear();
        if (scanning) {
            scanning = false;
            onBatchResults(results);
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        final BleDevice bleDevice = new BleDevice(device, rssi, scanRecord);
        mainHandler.post(() -> onSighting(bleDevice));
    }

    private void onSighting(BleDevice bleDevice) {
        if (!scanning || !matches(bleDevice)) {
            return;
        }
        boolean first = !foundDevices.contains(bleDevice);
        if (first) {
            foundDevices.add(bleDevice);
        }
        if (first || BleManager.getInstance().getScanSettings().isReportDuplicates()) {
            onScanResultReceived(bleDevice);
        }
        if (first) {
            onDeviceFound(bleDevice);
        }
    }

    private boolean matches(BleDevice bleDevice) {
        if (mac != null && !mac.equalsIgnoreCase(bleDevice.getMac())) {
            return false;
        }
        if (names == null || names.length == 0) {
            return true;
        }
        String name = bleDevice.getName();
        if (name == null) {
            return false;
        }
        for (String wanted : names) {
            if (fuzzy ? name.contains(wanted) : name.equals(wanted)) {
                return true;
            }
        }
        return false;
    }
}
