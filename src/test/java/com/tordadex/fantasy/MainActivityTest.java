/*
 * Drives the main screens and app start-up through Robolectric. It checks the BLE scan settings
 * and tick timer set at start, bottom-tab switching, the title buttons, the settings popup, the
 * About and instruction screens, the runtime permission flow and Bluetooth on/off broadcasts.
 * Screens are opened with the harness's launch, and idle calls between clicks give posted work
 * time to run before the asserts. grantBluetooth must be called before launch where a test wants
 * no permission request.
 */
package com.tordadex.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pdfview.PDFView;
import com.tordadex.fantasy.ui.ColorAdjustFragment;
import com.tordadex.fantasy.ui.ScheduleFragment;
import com.tordadex.fantasy.ui.StyleFragment;
import com.tordadex.fantasy.ui.activity.AboutActivity;
import com.tordadex.fantasy.ui.activity.InstructionActivity;
import com.tordadex.fantasy.ui.activity.MainActivity;
import com.tordadex.fantasy.ui.activity.ScanActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import ble.scan.ScanSettings;

public class MainActivityTest extends AppHarness {

    @Test
    public void startSetsUpBleAndShowsTheThreeScreens() throws Exception {
        // The application has already set these scan settings by the time a test starts.
        ScanSettings settings = app().bleManager.getScanSettings();
        assertTrue(settings.isReportDuplicates());
        assertEquals(8000, settings.getScanPeriod());
        // Polls up to 50 times at 20 ms, about one second of real time, for the tick counter to
        // move off zero.
        for (int i = 0; i < 50 && app().tickCount == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue("the tick timer runs", app().tickCount > 0);

        MainActivity activity = launch(MainActivity.class);
        // The colour screen is the one shown on launch.
        assertTrue(shownFragment(activity) instanceof ColorAdjustFragment);
        activity.findViewById(R.id.navigation_mode).performClick();
        idle(100);
        assertTrue(shownFragment(activity) instanceof StyleFragment);
        activity.findViewById(R.id.navigation_timer).performClick();
        idle(100);
        assertTrue(shownFragment(activity) instanceof ScheduleFragment);

        activity.findViewById(R.id.title_device).performClick();
        // The device title button opens the scan list.
        assertEquals(ScanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsMenuOpensAboutAndInstructions() {
        MainActivity activity = launch(MainActivity.class);
        // Item 0 of the popup leads to About and item 1 to the instructions; the popup is opened
        // again for each item.
        for (int item = 0; item < 2; item++) {
            activity.findViewById(R.id.title_setting).performClick();
            idle(100);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            ListView list = (ListView) popup.getContentView();
            // performItemClick needs a row view, so one is built from the popup's own adapter.
            list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
            idle(100);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(item == 0 ? AboutActivity.class.getName() : InstructionActivity.class.getName(),
                    started.getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsTheVersionAndGoesBack() {
        AboutActivity about = launch(AboutActivity.class);
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.btn_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void instructionsShowTheEnglishPdf() {
        InstructionActivity instructions = launch(InstructionActivity.class);
        PDFView pdf = instructions.findViewById(R.id.pdfView);
        // The count of children in the PDF view's first child is the number of rendered pages.
        assertEquals("one page", 1, ((ViewGroup) pdf.getChildAt(0)).getChildCount());
        // The English PDF is written to the cache directory only under the default locale, and the
        // Chinese one is not.
        assertTrue(new File(instructions.getCacheDir(), "instruction_en.pdf").exists());
        assertFalse(new File(instructions.getCacheDir(), "instruction_zh.pdf").exists());
        instructions.findViewById(R.id.btn_back).performClick();
        assertTrue(instructions.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh")
    public void instructionsShowTheChinesePdfInChinese() {
        InstructionActivity instructions = launch(InstructionActivity.class);
        assertTrue(new File(instructions.getCacheDir(), "instruction_zh.pdf").exists());
        assertFalse(new File(instructions.getCacheDir(), "instruction_en.pdf").exists());
    }

    @Test
    public void permissionsAreAskedAndADeniedOneLeadsToTheSettings() {
        MainActivity activity = launch(MainActivity.class);
        // Permissions are requested on launch under request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE)));

        // −1 is PERMISSION_DENIED, so one denied permission is enough to bring up the tip dialog.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.BLUETOOTH_SCAN}, new int[]{-1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.permission_tips), shadowOf(dialog).getMessage().toString());
        // Earlier started intents are cleared so the next one is the one from the dialog.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own package.
        assertEquals("package:com.tordadex.fantasy", settings.getData().toString());

        // Another request code is not this screen's: no dialog.
        ShadowAlertDialog.reset();
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.BLUETOOTH_SCAN}, new int[]{-1});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void grantedPermissionsAreNotAskedAgain() {
        grantBluetooth();
        MainActivity activity = launch(MainActivity.class);
        // With the Bluetooth permissions already granted, launch requests nothing.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void bluetoothSwitchedOnScansAgainAndOffShowsTheTip() {
        grantBluetooth();
        MainActivity activity = launch(MainActivity.class);
        // 9000 ms outlasts the 8000 ms scan period, so the first scan has stopped.
        idle(9000);
        BluetoothAdapter adapter = app().bleManager.getBluetoothAdapter();
        assertTrue("the first scan has ended", shadowOf(adapter).getLeScanCallbacks().isEmpty());

        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(100);
        // Bluetooth turning on starts exactly one new LE scan.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle(100);
        // Bluetooth turning off shows the open-Bluetooth tip as a toast.
        assertEquals(activity.getString(R.string.tip_open_ble), ShadowToast.getTextOfLatestToast());
    }
}
