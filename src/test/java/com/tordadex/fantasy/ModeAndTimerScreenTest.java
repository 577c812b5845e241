/*
 * Drives the Mode and Timer tabs of MainActivity against a connected LedStrip. It checks both what
 * the screens show and the exact frames the strip records. open() connects through startConnected,
 * switches tab and idles, and the timer tests preload the strip's timers first so the tab's
 * queries have answers. selectedDays reads the week-button rows by background colour, and drag
 * makes a vertical swipe from one down and one up event.
 */
package com.tordadex.fantasy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.kyleduo.switchbutton.SwitchButton;
import com.tordadex.fantasy.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.LedStrip;

public class ModeAndTimerScreenTest extends AppHarness {

    /**
     * JUnit makes a new instance per test, so each test gets a fresh strip.
     */
    private final LedStrip strip = new LedStrip("C0:00:00:00:00:01", "LED-1", true);

    @Test
    public void modeWheelSendsTheChosenMode() {
        MainActivity activity = open(R.id.navigation_mode);
        WheelView wheel = activity.findViewById(R.id.wheelview);
        // Items are 48 px high (24 sp at mdpi): dragging up two items picks mode 3.
        drag(wheel, 200, 200 - 2 * 48);
        idle(150);
        // The chosen item index 2 goes out with 128 added, and app().styleIndex keeps the bare
        // index.
        assertArrayEquals(bytes(0x7e, 0x05, 0x03, 128 + 2, 0x03, 0xff, 0, 0, 0xef), received(strip, 0x03));
        assertEquals(2, app().styleIndex);
        // The wheel wraps: three items down from mode 3 is mode 28.
        drag(wheel, 100, 100 + 3 * 48);
        idle(150);
        // Mode 28 is item index 27, sent as 128 + 27.
        assertArrayEquals(bytes(0x7e, 0x05, 0x03, 128 + 27, 0x03, 0xff, 0, 0, 0xef), received(strip, 0x03));
    }

    @Test
    public void modeSlidersShowAndSendBrightnessAndSpeed() {
        MainActivity activity = open(R.id.navigation_mode);
        SeekBar brightness = activity.findViewById(R.id.liangdu_seekbar);
        brightness.setProgress(55);
        // setProgress does not end a touch, so the stop-tracking callback is called by hand to
        // trigger the send.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        SeekBar speed = activity.findViewById(R.id.speed_seekbar);
        speed.setProgress(70);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        idle(150);
        assertEquals("Brightness:55", ((TextView) activity.findViewById(R.id.liangdu_text)).getText().toString());
        assertEquals("Speed:70", ((TextView) activity.findViewById(R.id.speed_text)).getText().toString());
        assertArrayEquals(bytes(0x7e, 0x04, 0x01, 55, 0xff, 0, 0, 0, 0xef), received(strip, 0x01));
        assertArrayEquals(bytes(0x7e, 0x04, 0x02, 70, 0xff, 0, 0, 0, 0xef), received(strip, 0x02));
        assertEquals(55, app().brightness);
        assertEquals(70, app().speed);
    }

    @Test
    public void timerScreenShowsTheStripsTimers() {
        // Timer 0's mask 0b10000011 is expected to show Sun and Mon with its switch on; timer 1's
        // 0b00010100 shows Tue and Thu with its switch off.
        strip.setTimer(0, 7, 30, 0b10000011);
        strip.setTimer(1, 22, 15, 0b00010100);
        MainActivity activity = open(R.id.navigation_timer);
        // 2500 ms gives the tab's timer queries time to be answered.
        idle(2500);
        assertEquals("07:30", ((TextView) activity.findViewById(R.id.time_text_open)).getText().toString());
        assertEquals("22:15", ((TextView) activity.findViewById(R.id.time_text_clsoe)).getText().toString());
        assertTrue(((SwitchButton) activity.findViewById(R.id.btn_onoff)).isChecked());
        assertFalse(((SwitchButton) activity.findViewById(R.id.btn_onoff_close)).isChecked());
        assertEquals("Sun Mon", selectedDays(activity, R.id.button_11));
        assertEquals("Tue Thu", selectedDays(activity, R.id.button_21));

        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888));
        // Drawing a week button must leave the canvas save count where it was.
        int saved = canvas.getSaveCount();
        activity.findViewById(R.id.button_11).draw(canvas);
        assertEquals("a week button restores each layer it saves", saved, canvas.getSaveCount());

        // Back on the tab, the strip misses the on-timer query and answers the read with the
        // off-timer that it was last asked for: that answer is not taken for the on-timer.
        activity.findViewById(R.id.navigation_mode).performClick();
        idle(100);
        // While silent the strip answers nothing, so the query made on entering the tab goes
        // unanswered.
        strip.setSilent(true);
        activity.findViewById(R.id.navigation_timer).performClick();
        idle(250);
        strip.setSilent(false);
        List<String> onTimes = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.time_text_open)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                onTimes.add(text.toString());
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        // 8000 ms leaves room for the screen to ask again and get both timers.
        idle(8000);
        assertFalse("the off-timer never shown as the on-timer", onTimes.contains("22:15"));
        assertEquals("07:30", ((TextView) activity.findViewById(R.id.time_text_open)).getText().toString());
        assertEquals("22:15", ((TextView) activity.findViewById(R.id.time_text_clsoe)).getText().toString());
    }

    @Test
    public void timerChangesAreSentToTheStrip() {
        strip.setTimer(0, 7, 30, 0b10000011);
        MainActivity activity = open(R.id.navigation_timer);
        idle(2500);

        activity.findViewById(R.id.tiemr_select).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<WheelView> wheels = wheelsIn(picker.getWindow().getDecorView());
        assertEquals("hour and minute", 2, wheels.size());
        wheels.get(0).setCurrentItem(6);
        wheels.get(1).setCurrentItem(45);
        // Hour item 6 and minute item 45 must reach both the label and the frame, with the day
        // mask kept as it was.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(150);
        assertEquals("06:45", ((TextView) activity.findViewById(R.id.time_text_open)).getText().toString());
        assertArrayEquals(bytes(0x7e, 0x08, 0x82, 6, 45, 0, 0, 0b10000011, 0xef), received(strip, 0x82));

        // The third button adds Tue, turning 0b10000011 into 0b10000111.
        activity.findViewById(R.id.button_13).performClick();
        idle(150);
        assertEquals("Sun Mon Tue", selectedDays(activity, R.id.button_11));
        assertArrayEquals(bytes(0x7e, 0x08, 0x82, 6, 45, 0, 0, 0b10000111, 0xef), received(strip, 0x82));

        ((SwitchButton) activity.findViewById(R.id.btn_onoff_close)).setChecked(true);
        idle(150);
        assertArrayEquals(bytes(0x7e, 0x08, 0x82, 0, 0, 0, 1, 0b10000000, 0xef), received(strip, 0x82));
    }

    private MainActivity open(int tab) {
        MainActivity activity = startConnected(strip);
        activity.findViewById(tab).performClick();
        idle(100);
        return activity;
    }

    /**
     * The day names of the selected (blue) buttons of the row that starts with firstButton.
     */
    private static String selectedDays(MainActivity activity, int firstButton) {
        // The day buttons are taken to be siblings of the first button.
        ViewGroup row = (ViewGroup) activity.findViewById(firstButton).getParent();
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            View button = row.getChildAt(i);
            // A blue ColorDrawable background marks a selected day; any other background type
            // would fail the cast.
            if (((ColorDrawable) button.findViewById(R.id.container).getBackground()).getColor() == Color.BLUE) {
                days.append(days.length() > 0 ? " " : "")
                        .append(((TextView) button.findViewById(R.id.text_tip)).getText());
            }
        }
        return days.toString();
    }

    private static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        // Down and up are 100 ms apart at x = 50 with no move events between them.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, toY, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }
}
