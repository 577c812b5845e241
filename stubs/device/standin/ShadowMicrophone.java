package standin;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;

/**
 * Stand-in for the microphone (a device, not rebuilt): Robolectric's MediaRecorder gives no sound
 * level, so getMaxAmplitude returns the level that a run sets while recording. A run can make the
 * microphone busy, so that prepare fails.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    private static volatile int level;
    private static boolean busy;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void setBusy(boolean isBusy) {
        busy = isBusy;
    }

    /**
     * A busy microphone fails with the IOException that MediaRecorder.prepare declares (the
     * shadow's own signature declares none).
     */
    @Implementation
    protected void prepare() {
        if (busy) {
            ShadowMicrophone.<RuntimeException>raise(new IOException("microphone busy"));
        }
        super.prepare();
    }

    @Implementation
    protected int getMaxAmplitude() {
        if (getState() != STATE_RECORDING) {
            throw new IllegalStateException("not recording");
        }
        return level;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable failure) throws T {
        throw (T) failure;
    }

    @Resetter
    public static void resetLevel() {
        level = 0;
        busy = false;
    }
}
