/*
 * Checks BleManager and BleScanner against a single LedStrip. Each test hands the manager
 * listeners from writeReport, readReport or scanReport. These append one line per callback to
 * reports, and the test compares that list after running set amounts of looper time. The cases
 * cover packet splitting, write and read failures (a missing characteristic, a failing GATT
 * status, timeouts, a powered-off strip), connection retries that end in a timeout, duplicate and
 * batch scan reporting, and scan filtering by name and by MAC.
 */
package com.tordadex.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ble.BleManager;
import ble.exception.BleException;
import ble.scan.BleScanner;
import ble.scan.ScanSettings;
import callback.ConnectListener;
import callback.DataCallback;
import callback.ReadCallback;
import callback.ScanListener;
import data.BleDevice;
import standin.LedStrip;

public class BleManagerTest extends AppHarness {

    private static final String SERVICE = "0000FFF0-0000-1000-8000-00805f9b34fb";
    private static final String CHARACTERISTIC = "0000FFF3-0000-1000-8000-00805f9b34fb";

    /**
     * The strip every test uses; aScanKeepsOnlyDevicesOfItsMacAndNames adds a second one.
     */
    private final LedStrip strip = new LedStrip("C0:00:00:00:00:01", "LED-1", true);
    /**
     * Every callback writes to this list in call order, so the asserts check order as well as
     * content.
     */
    private final List<String> reports = new ArrayList<>();
    private final BleManager manager = BleManager.getInstance();

    @Test
    public void longDataIsWrittenInPacketsOfTheSplitSize() {
        startConnected(strip);
        BleDevice device = manager.getConnectedDevices().get(0);
        // The 9-byte frame comes back as "packet 1/2 of 7" and "packet 2/2 of 2", so it goes out
        // as 7 bytes and then the remaining 2.
        manager.writeData(device, SERVICE, CHARACTERISTIC,
                bytes(0x7e, 0x04, 0x01, 50, 0xff, 0, 0, 0, 0xef), writeReport());
        idle(50);
        assertEquals(Arrays.asList("packet 1/2 of 7", "packet 2/2 of 2"), reports);
        // Index 3 of the reassembled 0x01 command holds the level written above, 50.
        assertEquals(50, received(strip, 0x01)[3]);
    }

    @Test
    public void failedWritesAndReadsReachTheirCallbacks() {
        startConnected(strip);
        BleDevice device = manager.getConnectedDevices().get(0);
        // No characteristic FFF9 exists, and the test expects this write to fail with
        // OtherException.
        manager.writeData(device, SERVICE, "0000FFF9-0000-1000-8000-00805f9b34fb", bytes(1), writeReport());
        // The GATT that the connection in startConnected opened on this device.
        BluetoothGatt gatt = shadowOf(device.getDevice()).getBluetoothGatts().get(0);
        shadowOf(gatt).setWriteCharacteristicResult(1);
        manager.writeData(device, SERVICE, CHARACTERISTIC, bytes(1), writeReport());
        // The status is set back to 0 before any idle, yet the write above still fails. So the
        // test expects the status to be taken during the writeData call itself.
        shadowOf(gatt).setWriteCharacteristicResult(0);
        idle(50);
        assertEquals(Arrays.asList("write failed: OtherException", "write failed: OtherException"), reports);

        reports.clear();
        strip.setSilent(true);
        manager.writeData(device, SERVICE, CHARACTERISTIC, bytes(1), writeReport());
        manager.read(device, SERVICE, CHARACTERISTIC, readReport());
        // The strip is silent. Nothing has been reported at 4.9 s, and both operations have timed
        // out by 10.1 s. This matches the read starting only after the write gives up, each with
        // its own timeout.
        idle(4900);
        assertTrue(reports.isEmpty());
        idle(5200);
        assertEquals("each waits its turn, then times out",
                Arrays.asList("write failed: TimeoutException", "read failed: TimeoutException"), reports);

        reports.clear();
        strip.powerOff();
        // The 50 ms let the strip's power-off reach the manager before the next calls.
        idle(50);
        manager.writeData(device, SERVICE, CHARACTERISTIC, bytes(1), writeReport());
        manager.read(device, SERVICE, CHARACTERISTIC, readReport());
        // No idle is run before this assert, so the test expects both failures to be reported
        // during the calls themselves.
        assertEquals(Arrays.asList("write failed: OtherException", "read failed: OtherException"), reports);
    }

    @Test
    public void aConnectionThatNeverComesTimesOutAfterTheRetries() {
        // Each connection attempt is given 1000 ms.
        manager.setConnectOverTime(1000);
        strip.setSilent(true);
        // Builds the device straight from the adapter without scanning, with an RSSI of -50.
        manager.connect(new BleDevice(manager.getBluetoothAdapter().getRemoteDevice(strip.getMac()), -50, null),
                new ConnectListener() {
            @Override
            public void onConnecting() {
                reports.add("connecting");
            }

            @Override
            public void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status) {
                reports.add("connected");
            }

            @Override
            public void onConnectFailed(BleDevice device, BleException exception) {
                reports.add("failed: " + exception.getClass().getSimpleName());
            }

            @Override
            public void onDisconnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                reports.add("disconnected");
            }
        });
        // Four tries of 1 s, 5 s apart.
        idle(18900);
        // At 18.9 s only onConnecting has fired, once. By 19.1 s a single TimeoutException
        // follows, after the last try.
        assertEquals(Collections.singletonList("connecting"), reports);
        idle(200);
        assertEquals(Arrays.asList("connecting", "failed: TimeoutException"), reports);
    }

    @Test
    public void aScanReportsDuplicatesOnlyWhenAskedAndItsDevicesWhenItEnds() {
        grantBluetooth();
        manager.setScanSettings(new ScanSettings.ScanSettingsBuilder().setScanPeriod(1000).build());
        manager.startScan(scanReport());
        // A second start while a scan is running reports onScanStart(false). Because "result"
        // appears only once, that second listener gets no results.
        manager.startScan(scanReport());
        strip.advertise();
        strip.advertise();
        idle(900);
        // The strip advertises twice but gives one result and one "added", because duplicates are
        // off by default.
        assertEquals(Arrays.asList("started", "not started", "result LED-1", "added LED-1"), reports);
        idle(200);
        assertEquals("batch [LED-1]", reports.get(4));
        // Once the 1000 ms period has passed, the batch is delivered and the adapter holds no LE
        // scan callbacks any more.
        assertTrue(shadowOf(manager.getBluetoothAdapter()).getLeScanCallbacks().isEmpty());

        reports.clear();
        manager.setScanSettings(new ScanSettings.ScanSettingsBuilder().setReportDuplicates(true).build());
        manager.startScan(scanReport());
        strip.advertise();
        strip.advertise();
        idle(10);
        BleScanner.getInstance().stopScan();
        // With duplicates on, the second advertisement brings another "result" but no second
        // "added". stopScan delivers the batch.
        assertEquals(Arrays.asList("started", "result LED-1", "added LED-1", "result LED-1", "batch [LED-1]"), reports);
    }

    @Test
    public void aScanKeepsOnlyDevicesOfItsMacAndNames() {
        grantBluetooth();
        LedStrip other = new LedStrip("C0:00:00:00:00:02", "LIGHT-2", true);
        // Three cases, row by row. A fuzzy "LED" matches LED-1 by part of its name. An exact "LED"
        // matches neither strip. The MAC filter keeps only LIGHT-2.
        String[][] names = {{"LED"}, {"LED"}, null};
        boolean[] fuzzy = {true, false, false};
        String[] macs = {null, null, other.getMac()};
        String[] expected = {"[LED-1]", "[]", "[LIGHT-2]"};
        for (int i = 0; i < names.length; i++) {
            reports.clear();
            BleScanner.getInstance().startScan(null, names[i], macs[i], fuzzy[i], 0, scanReport());
            strip.advertise();
            other.advertise();
            idle(10);
            BleScanner.getInstance().stopScan();
            // The last report is the batch that stopScan delivers. The whole log is the failure
            // message so that a mismatch can be traced.
            assertEquals(reports.toString(), "batch " + expected[i], reports.get(reports.size() - 1));
        }
    }

    private DataCallback writeReport() {
        return new DataCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                // Produces lines such as "packet 1/2 of 7": packet number, packet count, and the
                // bytes in this packet.
                reports.add("packet " + current + "/" + total + " of " + justWrite.length);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                reports.add("write failed: " + exception.getClass().getSimpleName());
            }
        };
    }

    private ReadCallback readReport() {
        return new ReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                reports.add("read " + data.length);
            }

            @Override
            public void onReadFailure(BleException exception) {
                // Uses the exception's simple class name so the asserts can tell a timeout from
                // any other failure.
                reports.add("read failed: " + exception.getClass().getSimpleName());
            }
        };
    }

    private ScanListener scanReport() {
        return new ScanListener() {
            @Override
            public void onScanStart(boolean success) {
                reports.add(success ? "started" : "not started");
            }

            @Override
            public void onScanResult(BleDevice bleDevice) {
                reports.add("result " + bleDevice.getName());
            }

            @Override
            public void onResultAdded(BleDevice bleDevice) {
                reports.add("added " + bleDevice.getName());
            }

            @Override
            public void onBatchResults(List<BleDevice> list) {
                List<String> found = new ArrayList<>();
                for (BleDevice device : list) {
                    found.add(device.getName());
                }
                // Lists the names in batch order, for example "batch [LED-1]", or "batch []" when
                // nothing passed the filters.
                reports.add("batch " + found);
            }
        };
    }
}
