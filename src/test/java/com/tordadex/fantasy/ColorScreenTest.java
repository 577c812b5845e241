/*
 * Drives the colour screen of a MainActivity that is connected to one strip. Each test touches a
 * picker, clicks buttons, or moves the slider or switch, then runs the looper and checks the last
 * command of a given type that the strip received, along with the screen state. Command 0x05
 * carries colours, 0x01 brightness and 0x04 power. Every expected frame starts with 0x7e, has a
 * length byte and then the command byte, and ends with 0xef. touch and drag build MotionEvents
 * stamped with the current uptime and dispatch them straight to the view.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.tordadex.fantasy.ui.activity.MainActivity;
import com.tordadex.fantasy.view.CusColorPicker1;
import com.tordadex.fantasy.view.CusColorPicker2;
import com.tordadex.fantasy.view.CusColorPicker4;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.media.ColorPrefs;
import standin.LedStrip;

public class ColorScreenTest extends AppHarness {

    private final LedStrip strip = new LedStrip("C0:00:00:00:00:01", "LED-1", true);
    private MainActivity activity;

    @Before
    public void openColorScreen() {
        // Every test starts from a fresh, connected activity; AppHarness tears it down afterwards.
        activity = startConnected(strip);
    }

    @Test
    public void touchingThePickerSendsItsColourEvery100msUntilReleased() {
        CusColorPicker1 picker = activity.findViewById(R.id.colorview_01);
        // A point 40 px right of the picker's centre, which has to land on a colour.
        float x = picker.getWidth() / 2f + 40;
        float y = picker.getHeight() / 2f;
        // Counting from here leaves out the commands sent while connecting.
        int before = strip.getCommands().size();
        touch(picker, MotionEvent.ACTION_DOWN, x, y);
        idle(450);
        // One command on touch-down plus repeats at 100, 200, 300 and 400 ms gives at least 4
        // within 450 ms.
        assertTrue("sent on touch and while touching", strip.getCommands().size() - before >= 4);
        touch(picker, MotionEvent.ACTION_MOVE, x, y);
        touch(picker, MotionEvent.ACTION_MOVE, x, y);
        touch(picker, MotionEvent.ACTION_UP, x, y);
        idle(200);
        int released = strip.getCommands().size();
        // The count is taken 200 ms after release and must stay the same for another 500 ms.
        idle(500);
        assertEquals("nothing more once released", released, strip.getCommands().size());

        int[] rgb = picker.getRGBArray();
        // Colour frame: 0x03, then R, G and B as picked, then 0.
        assertArrayEquals(bytes(0x7e, 0x07, 0x05, 0x03, rgb[0], rgb[1], rgb[2], 0, 0xef), received(strip, 0x05));
        // The picked colour is also stored in ColorPrefs as preset 1.
        assertArrayEquals("kept as preset 1", rgb, ColorPrefs.getColor(activity, 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void touchesOnTheCentreLinesStayOnTheirSideOfTheWheel() {
        CusColorPicker1 wheel = activity.findViewById(R.id.colorview_01);
        float centre = wheel.getWidth() / 2f;
        // Drags to 5 px left of the view along the horizontal centre line. The colour picked must
        // be the rim's cyan (red under 64, green and blue over 192), so the touch stays on the
        // left side of the wheel.
        int[] left = drag(wheel, -5, centre);
        assertTrue("the rim's cyan, not off the view", left[0] < 64 && left[1] > 192 && left[2] > 192);

        // A single click on the mode button shows the warm-cold picker, colorview_02.
        activity.findViewById(R.id.chang_mode).performClick();
        CusColorPicker2 warmCold = activity.findViewById(R.id.colorview_02);
        // On the centre line, a drag to x = -5 must give the same colour as a drag to a quarter of
        // the width.
        assertArrayEquals(drag(warmCold, centre / 2, centre), drag(warmCold, -5, centre));

        // The ring's point lies on its circle: in a square view the bottom and right points fall
        // on the view's edge, so a tall and a wide ring show them.
        CusColorPicker4 tall = new CusColorPicker4(activity, null);
        // Setting the size through layout is enough here because the view has no parent. Its
        // centre is (100, 150), so the point at (100, 200) lies 50 px straight below.
        tall.layout(0, 0, 200, 300);
        int[] below = drag(tall, 100, 200);
        assertTrue("the bottom's violet", below[2] == 255 && below[1] < 16);
        CusColorPicker4 wide = new CusColorPicker4(activity, null);
        wide.layout(0, 0, 300, 200);
        // In the 300 x 200 view the centre is (150, 100), so (200, 100) lies 50 px straight to the
        // right.
        int[] right = drag(wide, 200, 100);
        assertTrue("the right's red", right[0] == 255 && right[1] < 16 && right[2] < 16);
    }

    @Test
    public void colourScreenWorksAsBeforeAfterBackFromAnotherTab() {
        // Switches to the mode tab and comes back, so the checks below run on the colour screen
        // after it has been returned to.
        activity.findViewById(R.id.navigation_mode).performClick();
        idle(100);
        activity.onBackPressed();
        idle(100);

        activity.findViewById(R.id.button_16).performClick();
        idle(150);
        View blackWhite = activity.findViewById(R.id.colorview_03);
        touch(blackWhite, MotionEvent.ACTION_DOWN, 20, 20);
        // The hook appears on the W button as soon as the touch goes down, before any idle is run.
        assertEquals("hook on the W button shown", View.VISIBLE,
                activity.findViewById(R.id.button_16).findViewById(R.id.hook).getVisibility());
        idle(150);
        int before = strip.getCommands().size();
        idle(1000);
        // 1000 ms at one colour per 100 ms gives exactly 10 commands.
        assertEquals("one colour per 100 ms while touching", 10, strip.getCommands().size() - before);
        // Releasing stops the repeated sends before teardown.
        touch(blackWhite, MotionEvent.ACTION_UP, 20, 20);
    }

    @Test
    public void modeButtonCyclesThePickers() {
        View mode = activity.findViewById(R.id.chang_mode);
        // The order the clicks go through, starting from colorview_01: 02, 03, 04 and back to 01.
        // Exactly one picker is visible at each step.
        int[] pickers = {R.id.colorview_02, R.id.colorview_03, R.id.colorview_04, R.id.colorview_01};
        int[] looks = {R.drawable.btn_colors_03, R.drawable.btn_colors_04, R.drawable.btn_colors_01,
                R.drawable.btn_colors_02};
        boolean[] tipShown = {false, false, true, true};
        for (int i = 0; i < pickers.length; i++) {
            mode.performClick();
            for (int picker : pickers) {
                assertEquals(picker == pickers[i], activity.findViewById(picker).getVisibility() == View.VISIBLE);
            }
            // Identifies which drawable the mode button's background was made from.
            assertEquals(looks[i], shadowOf(mode.getBackground()).getCreatedFromResId());
            assertEquals(tipShown[i], activity.findViewById(R.id.color_tip).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void warmColdPickerSendsWarmAndColdLevels() {
        activity.findViewById(R.id.chang_mode).performClick();
        idle(100);
        CusColorPicker2 picker = activity.findViewById(R.id.colorview_02);
        touch(picker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(picker, MotionEvent.ACTION_UP, 10, 10);
        idle(150);
        // The level is blue scaled from 0–255 to 0–100. For example, blue 255 gives level 100, and
        // blue 0 gives level 0.
        int level = picker.getRGBArray()[2] * 100 / 255;
        // Warm-cold frame: 0x02, then the warm level 100 - level, the cold level, then 0xff and
        // 0x08. The CCT case below, (255, 255, 0) sent as 100 and 0, shows warm comes first.
        assertArrayEquals(bytes(0x7e, 0x06, 0x05, 0x02, 100 - level, level, 0xff, 0x08, 0xef), received(strip, 0x05));
    }

    @Test
    public void presetAndFixedColourButtonsSendTheirColours() {
        activity.findViewById(R.id.button_12).performClick();
        idle(150);
        assertArrayEquals("preset 2 is red at first", bytes(0x7e, 0x07, 0x05, 0x03, 0xff, 0, 0, 0, 0xef),
                received(strip, 0x05));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_12).findViewById(R.id.hook).getVisibility());
        // Only the chosen preset shows its hook, so button_11 loses it.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_11).findViewById(R.id.hook).getVisibility());

        activity.findViewById(R.id.button_15).performClick();
        idle(150);
        assertArrayEquals("CCT preset (255, 255, 0): all warm", bytes(0x7e, 0x06, 0x05, 0x02, 100, 0, 0xff, 0x08, 0xef),
                received(strip, 0x05));
        // The CCT preset also brings the warm-cold picker forward.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colorview_02).getVisibility());

        activity.findViewById(R.id.button_16).performClick();
        idle(150);
        assertArrayEquals("W preset (255, 255, 255): full white", bytes(0x7e, 0x07, 0x05, 0x03, 100, 100, 100, 100, 0xef),
                received(strip, 0x05));

        activity.findViewById(R.id.button_21).performClick();
        idle(150);
        assertArrayEquals(bytes(0x7e, 0x07, 0x05, 0x03, 0xff, 0xff, 0, 0, 0xef), received(strip, 0x05));
        // The fixed colour's channels are shown as text as well as sent.
        assertEquals("255", text(R.id.btn_r2));
        assertEquals("255", text(R.id.button_g2));
        assertEquals("0", text(R.id.button_b2));
    }

    @Test
    public void colourTipOpensTheRgbDialog() {
        activity.findViewById(R.id.button_24).performClick();
        idle(150);
        activity.findViewById(R.id.layout_color_tip).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        SeekBar red = dialog.findViewById(R.id.sb_r);
        // After button_24 the dialog opens with red at 255.
        assertEquals(255, red.getProgress());
        dialog.findViewById(R.id.btn_plus_r).performClick();
        assertEquals("no more than 255", 255, red.getProgress());
        // At this point red is 254, green goes from 0 to 1, and blue stays at 0 because it cannot
        // drop below 0. With blue then set to 9, OK sends (254, 1, 9).
        dialog.findViewById(R.id.btn_less_r).performClick();
        dialog.findViewById(R.id.btn_plus_g).performClick();
        dialog.findViewById(R.id.btn_less_b).performClick();
        assertEquals("254", ((TextView) dialog.findViewById(R.id.tv_pro_r)).getText().toString());
        assertEquals("no less than 0", 0, ((SeekBar) dialog.findViewById(R.id.sb_b)).getProgress());
        ((SeekBar) dialog.findViewById(R.id.sb_b)).setProgress(9);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle(150);
        assertFalse(dialog.isShowing());
        assertArrayEquals(bytes(0x7e, 0x07, 0x05, 0x03, 254, 1, 9, 0, 0xef), received(strip, 0x05));
        assertEquals("254", text(R.id.btn_r2));

        activity.findViewById(R.id.layout_color_tip).performClick();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        int sent = strip.getCommands().size();
        // Cancel closes the dialog, and the unchanged count shows no command was sent.
        second.findViewById(R.id.btn_cancel).performClick();
        idle(150);
        assertFalse(second.isShowing());
        assertEquals(sent, strip.getCommands().size());
    }

    @Test
    public void brightnessSliderSendsItsLevelAtLeast3() {
        SeekBar brightness = activity.findViewById(R.id.liangdu_seekbar);
        brightness.setProgress(40);
        // Moving the slider in code does not call onStopTrackingTouch, so the test calls it
        // itself; this is where the level is sent.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        idle(150);
        assertArrayEquals(bytes(0x7e, 0x04, 0x01, 40, 0xff, 0, 0, 0, 0xef), received(strip, 0x01));
        // Index 3 of the frame carries the level, and the same level is kept in app().brightness.
        assertEquals(40, app().brightness);
        brightness.setProgress(1);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        idle(150);
        // A slider value of 1 is sent as 3.
        assertArrayEquals(bytes(0x7e, 0x04, 0x01, 3, 0xff, 0, 0, 0, 0xef), received(strip, 0x01));
    }

    @Test
    public void onOffSwitchTurnsTheStripOffAndOn() {
        SwitchButton power = activity.findViewById(R.id.btn_onoff);
        assertTrue(power.isChecked());
        power.setChecked(false);
        idle(150);
        // The off frame has 0 at index 3 and 0 at index 5; the on frame below has 0xf0 and 0x01 in
        // those places. app().lightOn follows the switch.
        assertArrayEquals(bytes(0x7e, 0x04, 0x04, 0, 0, 0, 0xff, 0, 0xef), received(strip, 0x04));
        assertFalse(app().lightOn);
        power.setChecked(true);
        idle(150);
        assertArrayEquals(bytes(0x7e, 0x04, 0x04, 0xf0, 0, 0x01, 0xff, 0, 0xef), received(strip, 0x04));
        assertTrue(app().lightOn);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Draws the picker, drags from its centre to (x, y) and lifts: the colour picked there.
     */
    private static int[] drag(View picker, float x, float y) {
        idle(20);
        // Draws the picker into a throwaway bitmap before the drag.
        picker.draw(new Canvas(Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, picker.getHeight() / 2f);
        touch(picker, MotionEvent.ACTION_MOVE, x, y);
        touch(picker, MotionEvent.ACTION_UP, x, y);
        // The colour is cloned so that two drags of one picker, as in the warm-cold check, give
        // two separate arrays to compare.
        return picker instanceof CusColorPicker4 ? ((CusColorPicker4) picker).getRGBArray().clone()
                : picker instanceof CusColorPicker2 ? ((CusColorPicker2) picker).getRGBArray().clone()
                : ((CusColorPicker1) picker).getRGBArray().clone();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }
}
