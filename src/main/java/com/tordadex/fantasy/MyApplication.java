/*
 * Application-wide BLE controller. onCreate configures the shared BleManager and starts a
 * repeating timer. startScan filters advertisements by marker bytes and may auto-connect, and
 * connectDevice updates connectedDevices as connection callbacks arrive. connectedDevices is the
 * shared state: each callback first drops any entry with the same MAC, then inserts a key carrying
 * the new state, and announces the change with a BleEvent on the default EventBus. Commands go to
 * every device BleManager reports as connected, either at once or after a short delay.
 */
package com.tordadex.fantasy;

import data.BleDevice;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import app.media.DeviceTypeDetector;

import ble.exception.BleException;
import ble.scan.ScanSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import event.BleEvent;
import event.BleEventType;
import event.DeviceKey;

import org.greenrobot.eventbus.EventBus;

import ble.BleManager;

import callback.ConnectListener;
import callback.DataCallback;
import callback.ScanListener;

import startup.AppInitializer;

public class MyApplication extends Application {
    /**
     * Set in onCreate; null before the application is created.
     */
    private static MyApplication instance;
    public BleManager bleManager = BleManager.getInstance();

    /**
     * Keyed by device type, MAC, name and state, in insertion order; callers remove by MAC before
     * each put.
     */
    public Map<DeviceKey, BleDevice> connectedDevices = new LinkedHashMap<>();

    /**
     * Drives both reportDuplicates in applyScanSettings and whether matching scan results trigger
     * connectDevice.
     */
    public boolean autoConnect = true;
    public String bledomKeyword = "BLEDOM";
    public String ledKeyword = "LED";
    public String ctKeyword = "CT";
    public List<BleDevice> scannedDevices = new ArrayList<>();
    public boolean lightOn = true;
    public int modeIndex = 0;
    public int speedLevel = 0;
    public int sceneIndex = 0;
    public StateListener listener;
    public int styleIndex = 0;
    /**
     * Compared against advertisement bytes in startScan to pick out matching devices.
     */
    private byte headerByte = (byte) 119;
    private byte footerByte = (byte) 119;
    public int brightness = 100;
    public int speed = 100;

    /**
     * java.util.Timer runs tickTask on its own background thread, not the main thread.
     */
    Timer timer = new Timer();
    Integer tickCount = 0;
    TimerTask tickTask = new TimerTask() {
        @Override
        public void run() {
            tickCount++;
            tickBusy = false;
        }
    };
    boolean tickBusy = false;
    int sendIndex = 0;


    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Writes to a fixed pair of service and characteristic UUIDs, with a WriteCallback that
     * ignores the outcome.
     */
    private void writeToDevice(BleDevice device, byte[] data) {
        bleManager.writeData(device,
                "0000FFF0-0000-1000-8000-00805f9b34fb",
                "0000FFF3-0000-1000-8000-00805f9b34fb",
                data,
                new WriteCallback(this));
    }

    private void applyScanSettings() {
        // reportDuplicates follows autoConnect, and a scan period of 8000 replaces the default of
        // 10000.
        ScanSettings scanSettings = new ScanSettings.ScanSettingsBuilder()
                .setReportDuplicates(autoConnect)
                .setScanPeriod(8000)
                .build();
        bleManager.setScanSettings(scanSettings);
    }


    public void connectDevice(BleDevice bleDevice) {
        bleManager.connect(bleDevice, new ConnectListener() {

            @Override
            public void onDisconnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // The state given here doesn't affect removal, which matches by MAC only; the
                // key's state is then set and the key re-inserted, which moves the device to the
                // end of the map.
                DeviceKey key = new DeviceKey(
                        DeviceTypeDetector.detectType(device), device.getMac(), device.getName(), 0);
                removeDeviceEntry(key);
                key.setState(1);
                connectedDevices.put(key, device);
                EventBus.getDefault().post(new BleEvent(BleEventType.BT_DISCONNECTED));
                // Reconnects only when no entry in scannedDevices has this MAC.
                if (isNewDevice(device)) {
                    connectDevice(device);
                }
            }

            @Override
            public void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status) {
                DeviceKey key = new DeviceKey(
                        DeviceTypeDetector.detectType(device), device.getMac(), device.getName(), 2);
                removeDeviceEntry(key);
                key.setState(0);
                connectedDevices.put(key, device);
                EventBus.getDefault().post(new BleEvent(BleEventType.BT_CONNECTED));
            }

            @Override
            public void onConnectFailed(BleDevice device, BleException code) {
                DeviceKey key = new DeviceKey(
                        DeviceTypeDetector.detectType(device), device.getMac(), device.getName(), 2);
                removeDeviceEntry(key);
                key.setState(1);
                connectedDevices.put(key, device);
                EventBus.getDefault().post(new BleEvent(BleEventType.BT_DISCONNECTED));
                if (isNewDevice(device)) {
                    connectDevice(device);
                }
            }

            @Override
            public void onConnecting() {
                // Uses the bleDevice argument of connectDevice, since onConnecting receives no
                // device.
                DeviceKey key = new DeviceKey(
                        DeviceTypeDetector.detectType(bleDevice), bleDevice.getMac(), bleDevice.getName(), 1);
                removeDeviceEntry(key);
                key.setState(2);
                connectedDevices.put(key, bleDevice);
                EventBus.getDefault().post(new BleEvent(BleEventType.BT_CONNECTING));
            }
        });
    }

    /**
     * Linear check by MAC: true for an empty list, false if any entry matches; the loop keeps
     * going after a match.
     */
    public boolean isNewDevice(BleDevice bleDevice) {
        boolean newDevice = true;
        for (BleDevice dev : scannedDevices) {
            if (bleDevice.getMac().equals(dev.getMac())) {
                newDevice = false;
            }
        }
        return newDevice;
    }

    /**
     * Removes through the iterator so the map can shrink during traversal without a
     * ConcurrentModificationException; every entry with the same MAC is dropped.
     */
    public void removeDeviceEntry(DeviceKey key) {
        Iterator<Map.Entry<DeviceKey, BleDevice>> it = connectedDevices.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<DeviceKey, BleDevice> entry = it.next();
            if (entry.getKey().getMac().equals(key.getMac())) {
                it.remove();
            }
        }
    }

    public void startScan() {
        // On Android 12 and later the scan is abandoned with a toast unless the scan, advertise
        // and connect permissions are all granted; earlier versions skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) !=
                    PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.BLUETOOTH_ADVERTISE) !=
                            PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) !=
                            PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.dialog_scan_message), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        bleManager.startScan(new ScanListener() {
            @Override
            public void onScanResult(BleDevice bleDevice) {

                // Devices without a name are not tracked, but they still trigger the update event
                // below.
                if (bleDevice.getName() != null) {
                    byte[] bytes = bleDevice.getBytes();
                    // The first byte is an offset: with bytes[0] = 2 and length 8, the check needs
                    // 6 < 8 and compares bytes[5] and bytes[6] with the markers. A negative first
                    // byte (Java bytes are signed) or missing data gives index -1, which rejects
                    // the device.
                    int index = bytes != null && bytes.length > 0 ? bytes[0] : -1;
                    if (index >= 0 && index + 4 < bytes.length
                            && bytes[index + 3] == headerByte && bytes[index + 4] == footerByte) {
                        // Skipped when containsValue finds this device already in the map.
                        if (!connectedDevices.containsValue(bleDevice)) {
                            DeviceKey key = new DeviceKey(
                                    DeviceTypeDetector.detectType(bleDevice), bleDevice.getMac(), bleDevice.getName(), 1);
                            removeDeviceEntry(key);
                            connectedDevices.put(key, bleDevice);
                            if (autoConnect) {
                                if (isNewDevice(bleDevice)) {
                                    connectDevice(bleDevice);
                                }
                            }
                        }
                    }
                }
                EventBus.getDefault().post(new BleEvent(BleEventType.BT_UPDATE_SCAN));
            }

            @Override
            public void onScanStart(boolean success) {
                // Rebuilt on every start, whether or not the scan started: only devices that
                // BleManager reports as connected remain, each keyed with state 0.
                connectedDevices.clear();
                for (BleDevice bleDevice : bleManager.getConnectedDevices()) {
                    DeviceKey key = new DeviceKey(
                            DeviceTypeDetector.detectType(bleDevice), bleDevice.getMac(), bleDevice.getName(), 0);
                    connectedDevices.put(key, bleDevice);
                }
                EventBus.getDefault().post(new BleEvent(BleEventType.BT_START_SCAN));
            }

            @Override
            public void onResultAdded(BleDevice bleDevice) {
                super.onResultAdded(bleDevice);
            }

            @Override
            public void onBatchResults(List<BleDevice> list) {
                // The batch contents are ignored; the batch only marks the end of the scan.
                EventBus.getDefault().post(new BleEvent(BleEventType.BT_END_SCAN));
            }

        });
    }

    /**
     * send to all connected delayed byte[]
     *
     * @param value byte[]
     */
    public void sendToAllDelayed(byte[] value) {
        for (BleDevice bleDevice : bleManager.getConnectedDevices()) {
            // A Handler built with no arguments binds to the calling thread's Looper, so this
            // needs a thread that has one. All writes are posted at once and run together about
            // 100 ms later, not one after another.
            new Handler().postDelayed(() -> writeToDevice(bleDevice, value), 100);
        }
    }

    public void writeToAllDevices(byte[] commandBytes) {
        for (BleDevice device : bleManager.getConnectedDevices()) {
            // Unlike sendToAllDelayed, writes start at once and the empty callback discards their
            // results.
            bleManager.writeData(device,
                    "0000FFF0-0000-1000-8000-00805f9b34fb",
                    "0000FFF3-0000-1000-8000-00805f9b34fb",
                    commandBytes,
                    new DataCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {

                        }

                        @Override
                        public void onWriteFailure(BleException exception) {

                        }
                    });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance works for anything called from here on.
        instance = this;

        AppInitializer.initialize(this);

        bleManager.init(this);
        bleManager.enableLogger(true)
                .setConnectRetry(3, 5000)
                .setSplitWriteNum(7)
                .setConnectOverTime(100000)
                .setOperateTimeout(5000);
        applyScanSettings();

        // With zero delay the first tick runs at once, then again every 2000 ms.
        timer.schedule(tickTask, 0L, 2000L);
    }


    public interface StateListener {
    }
}
