package util;

/**
 * The BLE library's log: prints through android.util.Log only while BleManager.enableLogger(true)
 * is on.
 */
public final class Log {

    private static final String TAG = "BleManager";
    private static boolean enabled = false;

    private Log() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void info(String message) {
        if (enabled) {
            android.util.Log.i(TAG, message);
        }
    }

    public static void warn(String message) {
        if (enabled) {
            android.util.Log.w(TAG, message);
        }
    }
}
