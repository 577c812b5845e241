/*
 * Keeps per-id RGB colors, per-key integer results and a first-launch flag in the private
 * SharedPreferences file "data", and holds an offset that VoiceRecorder reads.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;

public class ColorPrefs {

    /**
     * VoiceRecorder uses 120 minus this as its decibel threshold, so the default 60 gives a
     * threshold of 60 dB.
     */
    public static int offset = 60;

    public static boolean isFirstLoad(Context context) {
        // Returns true only on the first call against this prefs file, because it sets firstload
        // to false before returning.
        if (context.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("firstload", true)) {
            context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("firstload", false).apply();
            return true;
        }
        return false;
    }

    public static int[] getColor(Context context, int id) {
        int[] rgb = {0, 1, 2};
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Keys are the id followed by a channel letter, so id 3 reads 3r, 3g and 3b; an id never
        // saved reads as 255, 0, 0.
        rgb[0] = sp.getInt(id + "r", 255);
        rgb[1] = sp.getInt(id + "g", 0);
        rgb[2] = sp.getInt(id + "b", 0);
        return rgb;
    }

    public static void saveColor(Context context, int id, int r, int g, int b) {
        SharedPreferences.Editor sp = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        sp.putInt(id + "r", r);
        sp.putInt(id + "g", g);
        sp.putInt(id + "b", b);
        sp.apply();
    }

    public static int getResult(Context context, int key) {
        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // The key is the number followed by "result", e.g. 5result; a missing entry reads as 0.
        return prefs.getInt(key + "result", 0);
    }

    public static void saveResult(Context context, int key, int value) {
        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key + "result", value);
        editor.apply();
    }
}
