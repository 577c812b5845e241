/*
 * Gives the app tests a common base. launch keeps every activity controller it builds, and
 * recordEvents keeps every EventBus subscriber it registers, so that closeApp can tear them all
 * down after each test and stop the scanner before the next test starts. Time only moves when a
 * test calls idle, so timers and posted work run only then. startConnected chains grantBluetooth,
 * launch and the strip's advertise before running 500 ms of looper time. The remaining helpers
 * read state back: the shown fragment, the last command of a type, the wheels in a view tree, and
 * byte arrays built from ints.
 */
package com.tordadex.fantasy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.contrarywind.view.WheelView;
import com.tordadex.fantasy.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ble.scan.BleScanner;
import event.BleEvent;
import event.DeviceKey;
import standin.LedStrip;

/**
 * Shared set-up of the app tests: the app as Robolectric starts it, activities that are destroyed
 * after each test, and the main looper driven by hand.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * Every controller built by launch, in launch order, so that closeApp can run each one down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Objects that recordEvents put on the default EventBus. The default bus outlives a single
     * test, so they must be unregistered after each one.
     */
    private final List<Object> subscribers = new ArrayList<>();

    @After
    public void closeApp() {
        for (ActivityController<?> controller : controllers) {
            // Takes each activity back through pause, stop and destroy, the reverse of what
            // setup() brought it through.
            controller.pause().stop().destroy();
        }
        for (Object subscriber : subscribers) {
            EventBus.getDefault().unregister(subscriber);
        }
        // The scanner is a singleton, so a scan left running here would carry into the next test.
        BleScanner.getInstance().stopScan();
    }

    protected static MyApplication app() {
        return MyApplication.getInstance();
    }

    /**
     * The user accepts the Bluetooth permission prompt.
     */
    protected static void grantBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
    }

    protected <T extends Activity> T launch(Class<T> type) {
        // setup() takes the activity through create, start and resume before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Runs what the main looper has due within the next ms milliseconds.
     */
    protected static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs the tasks that fall due.
        // Anything posted for later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * MainActivity with Bluetooth granted and the strip found and connected.
     */
    protected MainActivity startConnected(LedStrip strip) {
        grantBluetooth();
        MainActivity activity = launch(MainActivity.class);
        // The strip starts advertising only after the activity is up. The 500 ms idle then gives
        // the scan and connection callbacks time to run.
        strip.advertise();
        idle(500);
        return activity;
    }

    protected static Fragment shownFragment(FragmentActivity activity) {
        // Throws if no fragment with nav_host_fragment is attached, or if it is not a
        // NavHostFragment. Its primary navigation fragment is the destination being shown, and it
        // may be null.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Records each BleEvent with the state of every device in connectedDevices at that moment.
     */
    protected List<String> recordEvents() {
        EventLog log = new EventLog();
        EventBus.getDefault().register(log);
        subscribers.add(log);
        // Returns the live list, so entries keep arriving after this call until closeApp
        // unregisters the log.
        return log.entries;
    }

    public static class EventLog {
        final List<String> entries = new ArrayList<>();

        @Subscribe
        public void onEvent(BleEvent event) {
            // Builds an entry such as "TYPE mac=state mac=state". The states are read when the
            // event arrives, in the key set's iteration order.
            StringBuilder entry = new StringBuilder(event.getType().name());
            for (DeviceKey key : MyApplication.getInstance().connectedDevices.keySet()) {
                entry.append(' ').append(key.getMac()).append('=').append(key.getState());
            }
            entries.add(entry.toString());
        }
    }

    /**
     * The last command with this command byte that the strip received, failing when none came.
     */
    protected static byte[] received(LedStrip strip, int command) {
        byte[] bytes = strip.lastCommand(command);
        if (bytes == null) {
            // The message gives the command byte in hex and how many commands the strip did
            // receive, for example "no command 5 in 3".
            throw new AssertionError("no command " + Integer.toHexString(command) + " in " + strip.getCommands().size());
        }
        return bytes;
    }

    /**
     * The wheels inside view, in layout order.
     */
    protected static List<WheelView> wheelsIn(View view) {
        List<WheelView> wheels = new ArrayList<>();
        // Searches depth first. A WheelView's own children are not searched.
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels.addAll(wheelsIn(((ViewGroup) view).getChildAt(i)));
            }
        }
        return wheels;
    }

    protected static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so unsigned literals such as 0xff and 0xef become -1
            // and -17. This lets the asserts be written with the protocol's byte values.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
