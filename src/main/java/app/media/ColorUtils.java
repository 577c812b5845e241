package app.media;

import android.graphics.Color;

/**
 * Colours for the sound-reactive mode of VoiceRecorder.
 */
public class ColorUtils {

    /**
     * 140 colours around the hue circle, none with an empty channel (VoiceRecorder skips those).
     */
    public static final int[] colors = new int[140];

    static {
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[]{i * 360f / colors.length, 0.75f, 1f});
        }
    }

    /**
     * Multiplies each channel by factor, keeping it within 0-255.
     */
    public static int scaleColor(float factor, int r, int g, int b) {
        return Color.rgb(clamp(r * factor), clamp(g * factor), clamp(b * factor));
    }

    private static int clamp(float value) {
        return (int) Math.max(0, Math.min(255, value));
    }
}
