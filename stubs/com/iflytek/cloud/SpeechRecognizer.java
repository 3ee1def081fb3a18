// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechRecognizer (the iFlytek SDK and its cloud
// recognition are not served). It has no speech model: it reads the 16-bit PCM audio it is given
// through the parameters audio_source=-2 and asr_source_path=<file>, reports begin, the volume of
// each 40 ms frame (0..30) and end, and then one final result in the SDK's JSON shape whose only
// content is what was measured: the speech length in ms ("ed") and no words. Any other audio
// source (the microphone) is reported as an error. Callbacks arrive on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final int FRAME_BYTES = 1280; // 40 ms of 16 kHz 16-bit mono
    private static final int ERROR_AUDIO_RECORD = 20006;
    private static final int ERROR_FILE_ACCESS = 20010;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<>();
    private RecognizerListener mListener;
    private InputStream mAudio;
    private long mBytesRead;
    private boolean mListening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    /** Returns 0 when listening starts, else the error code that onError also reports. */
    public int startListening(RecognizerListener listener) {
        cancel();
        mListener = listener;
        String path = mParams.get("asr_source_path");
        if (!"-2".equals(mParams.get("audio_source")) || path == null) {
            return fail(ERROR_AUDIO_RECORD, "No audio source: the microphone is not available");
        }
        try {
            mAudio = new FileInputStream(path);
        } catch (IOException e) {
            return fail(ERROR_FILE_ACCESS, "Cannot read audio file " + path);
        }
        mBytesRead = 0;
        mListening = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListening) {
                    mListener.onBeginOfSpeech();
                    readFrame();
                }
            }
        });
        return 0;
    }

    private int fail(int code, String description) {
        final SpeechError error = new SpeechError(code, description);
        final RecognizerListener listener = mListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
        return code;
    }

    private void readFrame() {
        if (!mListening) {
            return;
        }
        byte[] frame = new byte[FRAME_BYTES];
        int n;
        try {
            n = mAudio.read(frame);
        } catch (IOException e) {
            n = -1;
        }
        if (n <= 0) {
            finish();
            return;
        }
        mBytesRead += n;
        long sum = 0;
        for (int i = 0; i + 1 < n; i += 2) {
            int sample = (short) ((frame[i] & 0xff) | (frame[i + 1] << 8));
            sum += (long) sample * sample;
        }
        double rms = Math.sqrt(sum / Math.max(1.0, n / 2));
        int volume = (int) Math.min(30, Math.round(rms * 30 / 32768));
        mListener.onVolumeChanged(volume, java.util.Arrays.copyOf(frame, n));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                readFrame();
            }
        });
    }

    private void finish() {
        close();
        mListener.onEndOfSpeech();
        long ms = mBytesRead * 1000 / 32000;
        mListener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":" + ms + ",\"ws\":[]}"), true);
    }

    private void close() {
        mListening = false;
        if (mAudio != null) {
            try {
                mAudio.close();
            } catch (IOException ignored) {
            }
            mAudio = null;
        }
    }

    /** Ends the audio here: end and the result for what was read so far follow. */
    public void stopListening() {
        if (mListening) {
            finish();
        }
    }

    /** Drops the session without a result. */
    public void cancel() {
        close();
    }

    public boolean isListening() {
        return mListening;
    }
}
