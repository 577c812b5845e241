package standin;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Stand-in for the microphone (a device, not rebuilt): Robolectric's MediaRecorder gives no sound
 * level, so getMaxAmplitude returns the level that a run sets.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    private static volatile int level;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    @Implementation
    protected int getMaxAmplitude() {
        return level;
    }

    @Resetter
    public static void resetLevel() {
        level = 0;
    }
}
