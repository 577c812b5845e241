/*
 * Covers scanning, filtering and connecting to LED strips and how connection changes reach the
 * event stream and the screens. Two LedStrip objects advertise, and only the one built with
 * "LED-1" and true is expected to be connected. recordEvents collects event strings of the form
 * "NAME mac=state", where connecting shows as 2, connected as 0 and disconnected as 1. Some tests
 * grant permissions and launch MainActivity so the app scans by itself; others use startConnected
 * to begin already linked.
 */
package com.tordadex.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordadex.fantasy.ui.activity.ScanActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import data.BleDevice;
import event.DeviceKey;
import standin.LedStrip;

public class ScanAndConnectTest extends AppHarness {

    private final LedStrip strip = new LedStrip("C0:00:00:00:00:01", "LED-1", true);
    private final LedStrip other = new LedStrip("C0:00:00:00:00:02", "LIGHT-2", false);

    @Test
    public void onlyAStripWithTheMarkerIsListedAndConnected() {
        List<String> events = recordEvents();
        grantBluetooth();
        launch(com.tordadex.fantasy.ui.activity.MainActivity.class);
        strip.advertise();
        other.advertise();
        idle(500);

        List<BleDevice> connected = app().bleManager.getConnectedDevices();
        // Only the LED-1 strip ends up connected; the other receives no command.
        assertEquals(1, connected.size());
        assertEquals(strip.getMac(), connected.get(0).getMac());
        assertEquals(1, app().connectedDevices.size());
        DeviceKey key = app().connectedDevices.keySet().iterator().next();
        assertEquals("LED-1", key.getName());
        assertEquals(0, key.getState());
        assertTrue(other.getCommands().isEmpty());
        // The scan start is the first event recorded.
        assertEquals("BT_START_SCAN", events.get(0));
        assertTrue(events.toString(), events.contains("BT_CONNECTING " + strip.getMac() + "=2"));
        assertTrue(events.toString(), events.contains("BT_CONNECTED " + strip.getMac() + "=0"));
        assertTrue(events.toString(), events.contains("BT_UPDATE_SCAN " + strip.getMac() + "=2"));
    }

    @Test
    public void withoutBluetoothPermissionsTheScanIsNotStarted() {
        app().startScan();
        // Without the Bluetooth permissions, startScan shows a toast and registers no LE scan
        // callback.
        assertEquals(app().getString(R.string.dialog_scan_message), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app().bleManager.getBluetoothAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void connectingSendsTheClock() {
        startConnected(strip);
        byte[] clock = received(strip, 0x83);
        Calendar now = Calendar.getInstance();
        // Byte 6 holds the day of the week counted from 0, so Calendar's 1-based value is lowered
        // by one.
        assertEquals(now.get(Calendar.DAY_OF_WEEK) - 1, clock[6]);
        // A delta of 1 allows for the hour changing between sending and checking.
        assertEquals(now.get(Calendar.HOUR_OF_DAY), clock[3], 1);
        assertEquals((byte) 0xff, clock[7]);
    }

    @Test
    public void deviceListShowsTheDevicesRefreshesAndGoesBack() {
        startConnected(strip);
        ScanActivity list = launch(ScanActivity.class);
        strip.advertise();
        idle(100);
        RecyclerView devices = list.findViewById(R.id.rv_device);
        // A RecyclerView has no rows until it is measured and laid out, so both are done by hand
        // here.
        devices.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        devices.layout(0, 0, 320, 400);
        assertEquals(1, devices.getChildCount());
        View row = devices.getChildAt(0);
        assertEquals("LED-1", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(strip.getMac(), ((TextView) row.findViewById(R.id.tv_mac)).getText().toString());
        assertEquals(list.getString(R.string.state_connected), ((TextView) row.findViewById(R.id.tv_state)).getText().toString());

        BluetoothAdapter adapter = app().bleManager.getBluetoothAdapter();
        // 9000 ms outlasts the 8000 ms scan period, so the scan has stopped before refresh starts
        // a new one.
        idle(9000);
        assertTrue("the scan has ended", shadowOf(adapter).getLeScanCallbacks().isEmpty());
        list.findViewById(R.id.btn_refresh).performClick();
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

        list.findViewById(R.id.btn_back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void aFailedConnectionIsRetriedThenShownAsDisconnected() {
        List<String> events = recordEvents();
        strip.setRefusing(true);
        grantBluetooth();
        launch(com.tordadex.fantasy.ui.activity.MainActivity.class);
        strip.advertise();
        // At 14900 ms there have been three tries and no disconnect event; the next 200 ms bring
        // the failure.
        idle(14900);
        assertEquals("the first try and two retries so far", 3, gattCount());
        assertTrue(events.toString(), !events.contains("BT_DISCONNECTED " + strip.getMac() + "=1"));
        idle(200);
        int failed = events.indexOf("BT_DISCONNECTED " + strip.getMac() + "=1");
        assertTrue(events.toString(), failed > 0);
        // The app connects again at once: a fifth try.
        assertEquals("BT_CONNECTING " + strip.getMac() + "=2", events.get(failed + 1));
        // By this point five connection objects exist for the strip, and none of the tries has
        // connected.
        assertEquals(5, gattCount());
        assertTrue(app().bleManager.getConnectedDevices().isEmpty());
    }

    @Test
    public void aLostConnectionIsShownAsDisconnected() {
        List<String> events = recordEvents();
        startConnected(strip);
        // Powering the strip off drops the live link without the app asking to disconnect.
        strip.powerOff();
        idle(100);
        assertTrue(events.toString(), events.contains("BT_DISCONNECTED " + strip.getMac() + "=1"));
        assertTrue(app().bleManager.getConnectedDevices().isEmpty());
    }

    /**
     * Counts the connection objects made for the strip's address, one for each connection try.
     */
    private int gattCount() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(strip.getMac())).getBluetoothGatts().size();
    }
}
