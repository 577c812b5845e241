/*
 * Runs one BLE scan at a time through a single shared callback object. startScanInternal
 * configures that callback with filters, timeout and listener, then starts the adapter's LE scan.
 * The callback routes found devices and batches either to an ExtendedScanListener or to a
 * ScanListener, depending on its mode. scanState blocks overlapping scans; stopScan returns it to
 * idle and resets the callback, so a new scan can begin only after the previous one is stopped.
 */
package ble.scan;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

import ble.BleManager;
import callback.BaseScanListener;
import callback.ExtendedScanListener;
import callback.ScanListener;
import data.BleDevice;
import data.ScanState;
import util.Log;

/**
 * Encapsulates BLE scanning.
 */
@TargetApi(18)
public class BleScanner {

    /**
     * Lazy singleton: the holder class is initialised, and the instance built, on the first call.
     */
    public static BleScanner getInstance() {
        return BleScanner.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {

        private static final BleScanner INSTANCE = new BleScanner();
    }

    /**
     * Only STATE_IDLE allows a new scan; it is changed only in startScanInternal and stopScan.
     */
    private ScanState scanState = ScanState.STATE_IDLE;

    /**
     * One callback is reused across scans; configure and reset change its settings rather than
     * replacing the object.
     */
    private ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onDeviceFound(BleDevice bleDevice) {

            if (scanCallback.isExtended()) {
                ExtendedScanListener listener = (ExtendedScanListener) scanCallback.getListener();
                if (listener != null) {
                    listener.onResult(bleDevice);
                }
            } else {
                ScanListener listener = (ScanListener) scanCallback.getListener();
                if (listener != null) {
                    listener.onResultAdded(bleDevice);
                }
            }
        }

        @Override
        public void onBatchResults(final List<BleDevice> results) {

            if (scanCallback.isExtended()) {
                final ExtendedScanListener listener = (ExtendedScanListener) scanCallback.getListener();
                // For a null or empty batch the listener gets null, and no connection is
                // attempted.
                if (results == null || results.size() < 1) {
                    if (listener != null) {
                        listener.onFirstResult(null);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onFirstResult(results.get(0));
                }

                // The first device is connected after a 100 ms delay on the main looper, with the
                // same listener object passed to connect.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BleManager.getInstance().connect(results.get(0), listener);
                    }
                }, 100);

            } else {
                ScanListener listener = (ScanListener) scanCallback.getListener();
                if (listener != null) {
                    listener.onBatchResults(results);
                }
            }


        }

        @Override
        public void onScanStarted(boolean success) {
            BaseScanListener listener = scanCallback.getListener();
            if (listener != null) {
                listener.onScanStart(success);
            }
        }

        @Override
        public void onScanResultReceived(BleDevice bleDevice) {
            BaseScanListener listener = scanCallback.getListener();
            if (listener != null) {
                listener.onScanResult(bleDevice);
            }
        }

    };

    private synchronized void startScanInternal(UUID[] serviceUuids, String[] names, String mac,
                                                boolean fuzzy, final boolean autoConnect, final long timeOut,
                                                BaseScanListener listener) {

        // A start while the state is not idle is refused and reported as onScanStart(false), and
        // the running scan's configuration is left untouched.
        if (scanState != ScanState.STATE_IDLE) {
            Log.warn("scan action already exists, complete the previous" +
                    " scan action first");
            if (listener != null) {
                listener.onScanStart(false);
            }
            return;
        } else {
            scanCallback.configure(names, mac, fuzzy, autoConnect, timeOut, listener);
        }

        boolean result = BleManager.getInstance().getBluetoothAdapter().startLeScan(serviceUuids, scanCallback);
        // If the adapter refuses, the state stays idle so a later start can retry.
        scanState = result ? ScanState.STATE_SCANNING : ScanState.STATE_IDLE;
        scanCallback.notifyStarted(result);
    }

    public void startScan(UUID[] serviceUuids, String[] names, String mac,
                          boolean fuzzy, long timeOut, final ScanListener listener) {

        // The public entry always passes autoConnect as false.
        startScanInternal(serviceUuids, names, mac, fuzzy, false,
                timeOut, listener);
    }

    public synchronized void stopScan() {

        // The adapter stops delivering to the callback before the callback is reset.
        BleManager.getInstance().getBluetoothAdapter().stopLeScan(scanCallback);
        scanState = ScanState.STATE_IDLE;
        scanCallback.reset();
    }

}
