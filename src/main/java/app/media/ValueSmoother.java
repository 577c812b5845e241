/*
 * Keeps an exponential moving average of decibel levels in static fields shared with
 * VoiceRecorder.
 */
package app.media;

public class ValueSmoother {

    public static float amplitude = 0f;
    public static float smoothedAmplitude = 0f;

    public static void  update(float newAmplitude) {
        float alpha = 0.2f; // 调整平滑度
        // Each update moves 20% toward the new value: a smoothed 50 and an input of 60 give 52.
        amplitude = smoothedAmplitude + alpha * (newAmplitude - smoothedAmplitude);
        smoothedAmplitude = amplitude;
    }
}
