/*
 * Exercises small app and library parts on their own under Robolectric, each test building its
 * subject directly. The parts are wheel adapters, the date dialog, an accessibility span, card
 * padding math, a foreground-gravity layout, a text-scale transition, BLE exception text, scan
 * settings, device naming, colour preferences and media helpers. AboutActivity is launched only
 * where a subject needs an Activity context, and app() gives the application context otherwise.
 * ColorPrefs and ValueSmoother keep state between calls, so within a test the order of calls
 * decides what each assert sees.
 */
package com.tordadex.fantasy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.transition.TransitionValues;

import com.contrarywind.view.WheelView;
import com.google.android.material.internal.b_2;
import com.google.android.material.internal.d_2;
import com.tordadex.fantasy.ui.activity.AboutActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import accessibility.AccessibilitySpan;
import app.adapter.ListAdapter;
import app.adapter.RangeAdapter;
import app.builder.ConfigBuilder;
import app.media.ColorPrefs;
import app.media.DeviceTypeDetector;
import app.media.FileUtils;
import app.media.TimeUtils;
import app.media.ValueSmoother;
import ble.exception.ConnectException;
import ble.exception.GattException;
import ble.scan.ScanSettings;
import cardview.CardViewHelper;
import data.BleDevice;

public class LibraryPartsTest extends AppHarness {

    @Test
    public void wheelAdaptersGiveTheirItemsAndAFallbackOutsideThem() {
        ListAdapter<String> list = new ListAdapter<>(Arrays.asList("a", "b"));
        assertEquals(2, list.getCount());
        assertEquals("b", list.getItem(1));
        // An index past either end yields an empty string instead of throwing, so a wheel can ask
        // for any position.
        assertEquals("", list.getItem(2));
        assertEquals("", list.getItem(-1));
        // The range is inclusive at both ends: 12 − 1 + 1 gives 12 items.
        RangeAdapter range = new RangeAdapter(1, 12);
        assertEquals(12, range.getCount());
        // Index 11 maps to 1 + 11 = 12, the last value; index 12 falls outside and gives the
        // fallback 0.
        assertEquals(12, range.getItem(11));
        assertEquals(0, range.getItem(12));
    }

    @Test
    public void configBuilderShowsADatePickerByDefault() {
        Activity activity = launch(AboutActivity.class);
        List<Date> confirmed = new ArrayList<>();
        // The listener only records the confirmed Date, so the test can read it after the button
        // click.
        new ConfigBuilder(activity, (date, v) -> confirmed.add(date)).build().show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<WheelView> wheels = wheelsIn(dialog.getWindow().getDecorView());
        assertEquals("year, month, day", 3, wheels.size());
        // The year wheel starts at 1970, so index 53 is 2023; month index 1 is February, and day
        // index 30 is the 31st, which February 2023 lacks.
        wheels.get(0).setCurrentItem(2023 - 1970);
        wheels.get(1).setCurrentItem(1);
        wheels.get(2).setCurrentItem(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Calendar chosen = Calendar.getInstance();
        chosen.setTime(confirmed.get(0));
        assertEquals("31 February becomes the 28th", Arrays.asList(2023, Calendar.FEBRUARY, 28),
                Arrays.asList(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH)));
        // Confirming also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void accessibilitySpanClickPerformsItsActionWithItsId() {
        List<String> performed = new ArrayList<>();
        // The span id 7 must arrive in the arguments bundle under the clickable-span key, and 16
        // must arrive as the action, giving "16:7".
        new AccessibilitySpan(7, (action, arguments) ->
                performed.add(action + ":" + arguments.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID")), 16)
                .onClick(new View(app()));
        assertEquals(Arrays.asList("16:7"), performed);
    }

    @Test
    public void cardPaddingsAddTheCornersOnlyWhenAsked() {
        // The asserted values match 4 + (1 − cos 45°)·10 ≈ 6.93 across and 4·1.5 + 2.93 ≈ 8.93
        // down; without corners only 4 and 4·1.5 = 6 remain.
        assertEquals(6.93f, CardViewHelper.calculateHorizontalPadding(4, 10, true), 0.01f);
        assertEquals(4f, CardViewHelper.calculateHorizontalPadding(4, 10, false), 0f);
        assertEquals(8.93f, CardViewHelper.calculateVerticalPadding(4, 10, true), 0.01f);
        assertEquals(6f, CardViewHelper.calculateVerticalPadding(4, 10, false), 0f);
    }

    @Test
    public void foregroundLayoutPlacesItsForegroundByGravity() {
        Activity activity = launch(AboutActivity.class);
        // A null attribute set builds the layout with its defaults.
        b_2 layout = new b_2(activity, null);
        GradientDrawable foreground = new GradientDrawable();
        foreground.setSize(20, 10);
        layout.setForeground(foreground);
        layout.setPadding(5, 5, 5, 5);
        layout.setForegroundGravity(Gravity.BOTTOM | Gravity.RIGHT);
        layout.layout(0, 0, 100, 100);
        layout.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // In 100×100 bounds a 20×10 drawable at bottom-right lands at 80..100 × 90..100, so the
        // padding of 5 does not move it.
        assertEquals(new Rect(80, 90, 100, 100), foreground.getBounds());

        layout.setForegroundGravity(Gravity.CENTER_HORIZONTAL);
        // A gravity with no vertical part gets TOP added.
        assertEquals("no vertical part: top", Gravity.CENTER_HORIZONTAL | Gravity.TOP, layout.getForegroundGravity());
        layout.setForegroundGravity(Gravity.FILL);
        // After the resize, FILL stretches the foreground over the new 60×60 bounds on the next
        // draw.
        layout.layout(0, 0, 60, 60);
        layout.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(new Rect(0, 0, 60, 60), foreground.getBounds());

        layout.setForeground(null);
        assertNull(layout.getForeground());
        // With no foreground the layout marks itself as not drawing.
        assertTrue(layout.willNotDraw());
    }

    @Test
    public void textScaleTransitionAnimatesTheTextScale() {
        TextView text = new TextView(app());
        d_2 transition = new d_2();
        TransitionValues start = new TransitionValues(text);
        transition.captureStartValues(start);
        text.setScaleX(2f);
        TransitionValues end = new TransitionValues(text);
        transition.captureEndValues(end);
        // Scale goes back to 1 after the captures, so the later scale can only come from the
        // animator.
        text.setScaleX(1f);
        ValueAnimator animator = (ValueAnimator) transition.createAnimator(new FrameLayout(app()), start, end);
        animator.setCurrentFraction(0.5f);
        // Halfway from 1 to 2 gives 1.5, and Y is driven along with X.
        assertEquals(1.5f, text.getScaleX(), 0.001f);
        assertEquals(1.5f, text.getScaleY(), 0.001f);

        // Equal start and end scales give no animator.
        assertNull("same scale: nothing to animate", transition.createAnimator(new FrameLayout(app()), end, end));
        TransitionValues other = new TransitionValues(new View(app()));
        transition.captureStartValues(other);
        // A start view that is not a TextView also gives no animator.
        assertNull("not a TextView", transition.createAnimator(new FrameLayout(app()), other, end));
    }

    @Test
    public void bleExceptionsTellTheirCodeAndStatus() {
        // The whole string is pinned, spaces included, so any change to either toString breaks
        // this check.
        assertEquals("GattException{gattStatus=133} BleException { code=101, description='Gatt Exception Occurred! '}",
                new GattException(133).toString());
        // A null description still gives the status prefix.
        assertTrue(new ConnectException(null, 8).toString().startsWith("ConnectException{gattStatus=8, "));
    }

    @Test
    public void scanSettingsBuilderStartsFromTheDefaults() {
        ScanSettings.ScanSettingsBuilder builder = new ScanSettings.ScanSettingsBuilder();
        // A builder with nothing set must match the plain constructor.
        ScanSettings defaults = builder.build();
        ScanSettings plain = new ScanSettings();
        assertEquals(plain.getScanPeriod(), defaults.getScanPeriod());
        assertEquals(plain.isReportDuplicates(), defaults.isReportDuplicates());
        assertNull(defaults.getServiceUuids());
        ScanSettings custom = builder.setReportDuplicates(true).setScanPeriod(3000).build();
        // Each build makes a new object, and later builder calls leave earlier results unchanged.
        assertNotSame(defaults, custom);
        assertTrue(custom.isReportDuplicates());
        assertEquals(3000, custom.getScanPeriod());
        assertFalse("built before", defaults.isReportDuplicates());
    }

    @Test
    public void deviceTypeFollowsTheNamePrefix() {
        String[] names = {null, "", "iTAG NULL", "iTAG-1", "NokeLock 2", "LED-1"};
        // Types paired with names: only "iTAG-1" gives 1 and "NokeLock 2" gives 2; null, empty,
        // "iTAG NULL" and "LED-1" all give 0.
        int[] types = {0, 0, 0, 1, 2, 0};
        for (int i = 0; i < names.length; i++) {
            // The last address digit follows i, so each name goes on its own device.
            android.bluetooth.BluetoothDevice device = app().bleManager.getBluetoothAdapter()
                    .getRemoteDevice("C0:00:00:00:01:0" + i);
            shadowOf(device).setName(names[i]);
            // The name is the assert message, so a failure shows which case broke.
            assertEquals(names[i], types[i], DeviceTypeDetector.detectType(new BleDevice(device, 0, null)));
        }
    }

    @Test
    public void colourPrefsKeepPresetsAndTheFirstLoad() {
        // The first check reports true and itself marks the load, so the second check reports
        // false.
        assertTrue(ColorPrefs.isFirstLoad(app()));
        assertFalse(ColorPrefs.isFirstLoad(app()));
        // Slot 3 with nothing saved gives red.
        assertArrayEquals("unsaved is red", new int[]{255, 0, 0}, ColorPrefs.getColor(app(), 3));
        ColorPrefs.saveColor(app(), 3, 1, 2, 3);
        assertArrayEquals(new int[]{1, 2, 3}, ColorPrefs.getColor(app(), 3));
        // An unsaved result reads as 0.
        assertEquals(0, ColorPrefs.getResult(app(), 3));
        ColorPrefs.saveResult(app(), 3, 1);
        assertEquals(1, ColorPrefs.getResult(app(), 3));
    }

    @Test
    public void smallHelpersFormatSmoothAndCreateFiles() throws Exception {
        // Hours and minutes are zero-padded to two digits.
        assertEquals("09:05", TimeUtils.formatTime(9, 5));
        assertEquals("14:30", TimeUtils.formatTime(14, 30));

        // The smoothed value is a static field, so it is set first to make the step predictable.
        ValueSmoother.smoothedAmplitude = 50f;
        ValueSmoother.update(60f);
        // From 50 toward 60 the value moves one fifth of the gap: 50 + 10·0.2 = 52.
        assertEquals(52f, ValueSmoother.smoothedAmplitude, 0.001f);

        File file = FileUtils.createFile(app(), "test.amr");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("old");
        }
        File again = FileUtils.createFile(app(), "test.amr");
        assertEquals(file, again);
        assertTrue(again.exists());
        // Creating the same name again returns the same path and leaves an empty file in place of
        // the old content.
        assertEquals("replaced by an empty file", 0, again.length());
    }
}
