package com.tordadex.fantasy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tordadex.fantasy.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import event.DeviceKey;
import standin.LedStrip;

/**
 * Starts the app as Robolectric hosts it (MyApplication, then MainActivity) with two LED-strip
 * stand-ins nearby, one advertising the app's marker bytes; prints the device list and the
 * commands the strips received, and saves the main screen to target/main-screen.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The user accepts the Bluetooth permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        LedStrip strip = new LedStrip("C0:00:00:00:00:01", "LED-STRIP-1", true);
        LedStrip other = new LedStrip("C0:00:00:00:00:02", "OTHER-LIGHT", false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        strip.advertise();
        other.advertise();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The user picks the red colour button.
        activity.findViewById(R.id.button_24).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Device list:");
        for (DeviceKey key : MyApplication.getInstance().connectedDevices.keySet()) {
            System.out.println("  " + key.getName() + " " + key.getMac() + " state " + key.getState());
        }
        print(strip);
        print(other);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved to target/main-screen.png");
    }

    private static void print(LedStrip strip) {
        System.out.println("Commands received by " + strip.getMac() + ":");
        for (byte[] command : strip.getCommands()) {
            StringBuilder hex = new StringBuilder();
            for (byte b : command) {
                hex.append(String.format(" %02x", b));
            }
            System.out.println("  " + hex);
        }
    }
}
