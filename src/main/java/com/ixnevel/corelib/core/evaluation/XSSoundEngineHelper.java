/*
 * Records one reading from the microphone on its own worker thread, paced against the wall clock,
 * and passes each chunk's bytes and volume to the callback on the main thread. Once stopped, the
 * samples are written as a WAV file named after a fresh token, evaluated by SpeechEvaluator and
 * passed with the file to SpeechEvaluator.upload under an audio URL built from that token. The
 * outcome goes first to the app-wide SingCallBack and then to the recording's own callback. Only
 * the latest recording counts, because starting or cancelling flags the previous one so its queued
 * callbacks are dropped.
 */
package com.ixnevel.corelib.core.evaluation;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.constraint.ResultBody;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.NativeConfigs;
import com.ixnevel.h5.core.EngineManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * Records one reading through android.media.AudioRecord (16 kHz mono PCM, kept as a WAV file
 * named after the token id in the record folder) and has it evaluated by SpeechEvaluator, the
 * stand-in for the vendor's speech engine, which also keeps it on the audio host (audioUrl). Callbacks arrive on the main thread. A recording that
 * captures no audio is a failed evaluation: the first failures report reEvalNum, the one that
 * reaches the limit reports reEvalComplete.
 */
public class XSSoundEngineHelper {
    /**
     * Longest recording kept: 2 minutes.
     */
    private static final int MAX_SAMPLES = SpeechEvaluator.SAMPLE_RATE * 120;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private XSSoundCallBack mCallBack;
    private ReEvalNumListener mReEvalNumListener;
    /**
     * With the default of 1, the first failure already reaches the limit and calls reEvalComplete.
     * With 3, failures give reEvalNum(0, 2), then reEvalNum(1, 2), then reEvalComplete.
     */
    private int mEvalLimitNum = 1;
    /**
     * Counts failures since the last success or the last time the limit was reached; it is changed
     * only in deliver, on the main thread.
     */
    private int mFailNum;
    private String mTokenId = "";
    private volatile Recording mRecording;

    public static XSSoundEngineHelper newInstance() {
        return new XSSoundEngineHelper();
    }

    public void setSoundCallBack(XSSoundCallBack callBack) {
        mCallBack = callBack;
    }

    public void setReEvalNumListener(ReEvalNumListener listener) {
        mReEvalNumListener = listener;
    }

    public void setEvalLimitNum(int num) {
        mEvalLimitNum = num;
    }

    public String getTokenId() {
        return mTokenId;
    }

    public void startRecord(EvalEntity entity) {
        startRecord(entity.refText, entity.coreType, NativeConfigs.getTaskRecordPath(), entity.rateScale);
    }

    /**
     * The previous recording is cancelled first, so its pending callbacks cannot mix with this
     * one's. The start time is set before the thread runs because the read loop paces itself
     * against it.
     */
    public void startRecord(String refText, String coreType, String recordDir, float rateScale) {
        cancelRecord();
        // A UUID without its four dashes gives a 32-character token that names both the WAV file
        // and the audio URL.
        mTokenId = UUID.randomUUID().toString().replace("-", "");
        Recording recording = new Recording(refText, coreType, rateScale, mTokenId,
                new File(recordDir, mTokenId + ".wav"), mCallBack);
        recording.start = System.currentTimeMillis();
        mRecording = recording;
        new Thread(recording, "xs-sound-engine").start();
    }

    public void stopRecord() {
        Recording recording = mRecording;
        if (recording != null) {
            // Only ends the read loop; the thread then goes on to write, evaluate and deliver.
            // After a cancel mRecording is null, so this does nothing.
            recording.stop = true;
        }
    }

    /**
     * Stops the recording without evaluating it.
     */
    public void cancelRecord() {
        Recording recording = mRecording;
        if (recording != null) {
            // Setting cancelled makes post() drop every queued callback and makes run() return
            // before writing or evaluating anything.
            recording.cancelled = true;
            recording.stop = true;
            mRecording = null;
        }
    }

    public void deleteEngine() {
        cancelRecord();
        mCallBack = null;
        mReEvalNumListener = null;
    }

    private void post(Recording recording, Runnable action) {
        mMainHandler.post(() -> {
            // The flag is checked when the action runs on the main thread, not when it is posted,
            // so a cancel also drops callbacks that are already queued.
            if (!recording.cancelled) {
                action.run();
            }
        });
    }

    private class Recording implements Runnable {
        final String refText;
        final String coreType;
        final float rateScale;
        final String tokenId;
        final File file;
        final XSSoundCallBack callBack;
        volatile boolean stop;
        volatile boolean cancelled;
        long start;

        Recording(String refText, String coreType, float rateScale, String tokenId, File file, XSSoundCallBack callBack) {
            this.refText = refText;
            this.coreType = coreType;
            this.rateScale = rateScale;
            this.tokenId = tokenId;
            this.file = file;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            // Starts with room for SAMPLE_RATE samples and is grown on demand, up to MAX_SAMPLES.
            short[] pcm = new short[SpeechEvaluator.SAMPLE_RATE];
            int length = 0;
            AudioRecord record = null;
            try {
                int min = AudioRecord.getMinBufferSize(SpeechEvaluator.SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SpeechEvaluator.SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200) * 2);
                // If the recorder did not initialise, nothing is read and length stays 0, so the
                // reading is reported as a failure.
                if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                    record.startRecording();
                    post(this, () -> {
                        if (callBack != null) {
                            callBack.onReady();
                            callBack.onStartRecord();
                        }
                    });
                    // Each read asks for SAMPLE_RATE / 10 samples, a tenth of a second of audio.
                    short[] buffer = new short[SpeechEvaluator.SAMPLE_RATE / 10];
                    while (!stop && length < MAX_SAMPLES) {
                        // Never ahead of the clock: a device's read blocks until audio has come.
                        long due = (System.currentTimeMillis() - start) * SpeechEvaluator.SAMPLE_RATE / 1000;
                        if (length + buffer.length > due) {
                            Thread.sleep(10);
                            continue;
                        }
                        int read = record.read(buffer, 0, buffer.length);
                        // A zero count or a negative error code from read is retried after a short
                        // sleep until the loop is stopped.
                        if (read <= 0) {
                            Thread.sleep(10);
                            continue;
                        }
                        if (length + read > pcm.length) {
                            // Grows to twice the current size, or to exactly the size needed if
                            // that is larger.
                            pcm = Arrays.copyOf(pcm, Math.max(pcm.length * 2, length + read));
                        }
                        System.arraycopy(buffer, 0, pcm, length, read);
                        length += read;
                        // The reused buffer is overwritten by the next read, so the main-thread
                        // callback needs its own copy of the bytes.
                        final byte[] bytes = toBytes(buffer, read);
                        final int volume = volumeOf(buffer, read);
                        post(this, () -> {
                            if (callBack != null) {
                                callBack.onRecordingBuffer(bytes, bytes.length);
                                callBack.onUpdateVolume(volume);
                            }
                        });
                    }
                    record.stop();
                }
            } catch (InterruptedException | RuntimeException e) {
                // Any interruption or runtime failure discards the captured audio, so the reading
                // ends as a failed evaluation.
                length = 0;
            } finally {
                if (record != null) {
                    record.release();
                }
            }
            if (cancelled) {
                return;
            }
            // Posted before evaluation so the UI learns that recording has stopped while
            // evaluation still runs on this worker thread.
            post(this, () -> {
                if (callBack != null) {
                    callBack.onRecordStop();
                }
            });
            JSONObject result = null;
            if (length > 0) {
                try {
                    writeWav(file, pcm, length);
                    String appId = BuildConfigs.getInstance().getApplication().getPackageName();
                    // The audio URL is the audio host, the app's package name and the token,
                    // joined with slashes.
                    String audioUrl = BuildConfigs.getInstance().getAudioHost() + "/" + appId + "/" + tokenId;
                    result = SpeechEvaluator.evaluate(pcm, length, refText, coreType, rateScale, tokenId,
                            appId, audioUrl);
                    SpeechEvaluator.upload(file, audioUrl);
                } catch (IOException | JSONException e) {
                    result = null;
                }
            }
            final JSONObject json = result;
            // Delivery goes through post as well, so a cancel that arrives before it runs
            // suppresses the result.
            post(this, () -> deliver(this, json));
        }
    }

    private void deliver(Recording recording, JSONObject json) {
        XSSoundCallBack callBack = recording.callBack;
        ResultBody body = new ResultBody();
        // The same body, with code 0 on success and -1 on failure, ends both the app-wide callback
        // and the recording's own callback.
        body.setCode(json != null ? 0 : -1);
        EngineManager.SingCallBack app = EngineManager.getInstance().getSingCallBack();
        if (app != null) {
            app.onRecordStop();
            if (json != null) {
                app.OnResult(json);
            } else {
                app.OnError("没有录到声音", "-1");
            }
            app.onEnd(body);
        }
        if (json != null) {
            // A success clears the failure count, so the limit applies only to failures that come
            // one after another.
            mFailNum = 0;
            if (callBack != null) {
                callBack.onResult(json);
                callBack.onEnd(body);
            }
            return;
        }
        mFailNum++;
        if (callBack != null) {
            callBack.onError(-1, "没有录到声音");
            callBack.onEnd(body);
        }
        if (mReEvalNumListener != null) {
            if (mFailNum < mEvalLimitNum) {
                mReEvalNumListener.reEvalNum(mFailNum - 1, mEvalLimitNum - 1);
            } else {
                // Reset so that the next failure starts a new round of retries.
                mFailNum = 0;
                mReEvalNumListener.reEvalComplete();
            }
        }
    }

    private static byte[] toBytes(short[] samples, int count) {
        // Two bytes per sample, low byte first (little-endian), as the WAV data needs: the sample
        // -2 becomes 0xFE, 0xFF.
        byte[] bytes = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return bytes;
    }

    private static int volumeOf(short[] samples, int count) {
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += (double) samples[i] * samples[i];
        }
        // 0..100 from the RMS level.
        return (int) Math.min(100, Math.sqrt(sum / count) * 100 / 8000);
    }

    private static void writeWav(File file, short[] pcm, int length) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // For example, one second at 16000 samples is 32000 data bytes, and the RIFF size field
        // becomes 36 + 32000 = 32036.
        int dataSize = length * 2;
        int rate = SpeechEvaluator.SAMPLE_RATE;
        byte[] header = new byte[44];
        putString(header, 0, "RIFF");
        putInt(header, 4, 36 + dataSize);
        putString(header, 8, "WAVEfmt ");
        putInt(header, 16, 16);
        // The header starts zeroed, so the single-byte writes give the 16-bit fields PCM format 1,
        // 1 channel, block align 2 and 16 bits per sample.
        header[20] = 1;
        header[22] = 1;
        putInt(header, 24, rate);
        // The byte rate is the sample rate times 2 bytes per mono 16-bit sample.
        putInt(header, 28, rate * 2);
        header[32] = 2;
        header[34] = 16;
        putString(header, 36, "data");
        putInt(header, 40, dataSize);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header);
            out.write(toBytes(pcm, length));
        }
    }

    private static void putString(byte[] target, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            // Writes one byte per character, which only works for the ASCII chunk tags used here.
            target[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] target, int offset, int value) {
        // Stores the value low byte first, as every WAV integer field is little-endian.
        for (int i = 0; i < 4; i++) {
            target[offset + i] = (byte) (value >> (8 * i));
        }
    }

    /**
     * The engine's callbacks, on the main thread.
     */
    public interface XSSoundCallBack {
        /**
         * When the microphone opens, a recording gives onReady and onStartRecord, then
         * onRecordingBuffer and onUpdateVolume for each chunk, then onRecordStop, then onResult or
         * onError, and onEnd last. A cancelled recording gives none of them afterwards.
         */
        void onReady();

        void onResult(JSONObject result);

        void onError(int code, String msg);

        void onUpdateVolume(int volume);

        void onEnd(ResultBody resultBody);

        void onRecordStop();

        void onStartRecord();

        void onRecordingBuffer(byte[] buffer, int size);
    }

    /**
     * Failed evaluations: reEvalNum(failures so far - 1, limit - 1) while under the limit,
     * reEvalComplete when it is reached.
     */
    public interface ReEvalNumListener {
        void reEvalNum(int num, int total);

        void reEvalComplete();
    }
}
