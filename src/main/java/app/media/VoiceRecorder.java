/*
 * Records from the microphone and, while recording, turns the sound level into an RGB color sent
 * to all devices. startRecording sets the flags and posts a message to a Handler; the handler
 * creates the output file and calls startRecorder, which starts MediaRecorder and a worker thread
 * that samples the amplitude every 200 ms. The worker converts each sample to decibels, smooths it
 * through ValueSmoother and, above a threshold, scales a palette color by loudness and passes it
 * to applyColor. stopRecording clears the flags the worker loop checks and releases the recorder
 * and file. getInstance shares one instance.
 */
package app.media;

import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tordadex.fantasy.MyApplication;

import java.io.File;
import java.io.IOException;

/**
 * 录音器，根据音量控制灯光颜色
 */
public class VoiceRecorder {
    /**
     * Holds the last raw peak from getMaxAmplitude and is written by the worker thread.
     */
    private float amplitude;
    private static VoiceRecorder instance;
    private MediaRecorder recorder;
    private File outputFile;
    private volatile Thread workerThread;
    private RecordHandler handler = null;
    /**
     * True from startRecording until stopRecording or a failed start; it blocks duplicate starts
     * and gates stopRecording.
     */
    public boolean recording = false;
    private volatile boolean capturing = false;
    private volatile boolean running = true;
    private float lastLevel = 0f;
    private boolean colorChanged = true;

    /**
     * The fixed name test.amr means each start replaces the previous recording file.
     */
    private void prepareFile() {
        capturing = true;
        outputFile = FileUtils.createFile(MyApplication.getInstance(), "test.amr");
    }


    class RecordHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the only message handled, and startRecording posts it.
            if (msg.what == 0) {
                prepareFile();
                if (outputFile != null) {
                    Log.e("创建文件失败3", "文件失败2");
                    startRecorder(outputFile);
                } else {
                    Log.e("创建文件失败", "文件失败");
                    // Clearing recording lets a later startRecording try again.
                    recording = false;
                }

            }
            super.handleMessage(msg);
        }
    }

    private void sendRgb(int r, int g, int b) {
        // applyColor passes signed byte values, and casting them back to byte restores the
        // original bits.
        byte[] cmd = {0x7e, 0x07, 0x05, 0x03, (byte) r, (byte) g, (byte) b, (byte) 0x00, (byte) 0xef};
        MyApplication.getInstance().writeToAllDevices(cmd);
    }

    public static VoiceRecorder getInstance() {

        // Created on the first call; later calls return the same instance with its state.
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    private void startRecorder(File outputFile) {
        try {
            // A new MediaRecorder is built on every start, and the calls must come in this order:
            // source, output format, encoder, file, prepare, then start.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (IOException e) {
            e.printStackTrace();
            // The recorder never started, so there is nothing to poll.
            recorder.release();
            recording = false;
            return;
        }

        // Polls every 200 ms while running is true and no later start has replaced this worker.
        // stopRecording clears running to end the loop.
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running && workerThread == Thread.currentThread()) {
                    try {
                        if (capturing) {
                            //当前音量
                            amplitude = recorder.getMaxAmplitude();
                            // The lower bound skips 0, which getMaxAmplitude returns when nothing
                            // was sampled and for which log10 would give negative infinity.
                            if ((amplitude > 0) && (amplitude < 1000000)) {
                                // 20 * log10 turns an amplitude of 1000 into 60 dB and 10000 into
                                // 80 dB.
                                float inputLevel = 20.0f * (float) Math.log10(amplitude);
                                ValueSmoother.update(inputLevel);
                                Log.e("分贝信息", ValueSmoother.amplitude + "");
                                // The color changes only when the smoothed level exceeds 120 minus
                                // ColorPrefs.offset and differs from the current level by more
                                // than 10 dB.
                                if (ValueSmoother.smoothedAmplitude > 120 - ColorPrefs.offset
                                        && Math.abs(inputLevel - ValueSmoother.smoothedAmplitude) > 10f) {
                                    lastLevel = ValueSmoother.smoothedAmplitude;
                                    // The palette index is amplitude mod 140, so colors needs at
                                    // least 140 entries. The scale factor for 80 dB is (80 - 30) *
                                    // 0.02 = 1.0.
                                    applyColor(ColorUtils.scaleColor((inputLevel - 30) * 0.02f,
                                            Color.red(ColorUtils.colors[((int) amplitude) % 140]),
                                            Color.green(ColorUtils.colors[((int) amplitude) % 140]),
                                            Color.blue(ColorUtils.colors[((int) amplitude) % 140])));
                                    colorChanged = true;
                                } else if (colorChanged) {
                                    colorChanged = false;
                                }
                            }
                        }
                        Log.v("activity", "db = " + ValueSmoother.amplitude);
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt stops sampling but not the loop; only running turning false
                        // or a replaced worker ends it.
                        capturing = false;
                    }
                }
            }
        });
        workerThread.start();

    }

    /**
     * 停止录音，并中止线程
     */
    public void stopRecording() {
        Log.e("结束录音", "结束录音");
        // Does nothing unless recording is true, so a repeated call or a call before any start is
        // ignored.
        if (recording) {
            capturing = false;
            running = false;
            recording = false;
            // With running false, the worker exits at its next loop check, within one 200 ms
            // sleep.
            recorder.reset();
            recorder.release();
            outputFile.delete();
            // Only amplitude is reset; smoothedAmplitude keeps its value, so the next recording
            // starts smoothing from it.
            ValueSmoother.amplitude = 0;
        }
    }

    public void applyColor(int color) {
        byte[] result = new byte[3];
        // Splits 0xRRGGBB into three signed bytes: 0xFF8040 gives -1, -128 and 64.
        result[0] = (byte) ((color & 0xFF0000) >> 16);
        result[1] = (byte) ((color & 0x00FF00) >> 8);
        result[2] = (byte) ((color & 0x0000FF));
        Log.e("R", result[0] + "");
        Log.e("G", result[1] + "");
        Log.e("B", result[2] + "");
        // A color with any zero channel is dropped and nothing is sent; pure red 0xFF0000, for
        // example, is skipped.
        if (result[0] == 0 || result[1] == 0 || result[2] == 0) {
            return;
        }
        sendRgb(result[0], result[1], result[2]);
    }

    // 开始录音的方法
    public void startRecording() {
        Log.e("开始录音", "开始录音1");
        // The Handler binds to the Looper of the thread that makes the first call, so that thread
        // must have one.
        if (handler == null) {
            // 创建一个新的处理程序
            handler = new RecordHandler();
        }
        if (recording) {
            // 如果录音已经在进行中，直接返回
            return;
        }
        Log.e("开始录音", "开始录音2");
        capturing = true;
        recording = true;
        running = true;
        // 创建一条消息并发送到处理程序
        Message msg = new Message();
        msg.what = 0;
        // Recording begins when the handler processes this message, not inside this call, but
        // recording is already true in the meantime.
        handler.sendMessage(msg);
    }

}
