/*
 * Robolectric tests of SpeechUtitly's Unity-facing calls: before each test the real
 * SpeechUtilService is bound and Init runs on a worker thread, then each test sets parameters,
 * calls Start and reads the messages logged under the "Unity" tag, in order, as
 * "Object.Method(arg)" strings. One test feeds a PCM file and expects begin, volume, end and
 * result; the other picks an audio source for which Start returns 20006 and expects a single
 * OnError.
 */
package com.dordano.speechutitly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dordano.dadi.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SpeechUtitlyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void bindRealService() throws InterruptedException {
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Robolectric hands bindService the binder that the real service returns from onBind.
        ComponentName name = new ComponentName(unity.getPackageName(), SpeechUtilService.class.getName());
        Intent intent = new Intent().setComponent(name);
        SpeechUtilService service = Robolectric.setupService(SpeechUtilService.class);
        // Registers the binder from the service's own onBind for exactly this intent, so a
        // bindService with it connects to the real service.
        shadowOf(unity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));

        // Unity calls Init from its own thread while the connection arrives on the main thread.
        Thread init = new Thread(() -> SpeechUtitly.Init("5f3a9c21", "Speech"));
        init.start();
        // Joining alone would never let the paused main looper deliver the service connection, so
        // the loop alternates idling it and 10 ms joins until Init's thread ends.
        while (init.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            init.join(10);
        }
        // Drops log lines from setup, so each test sees only the messages its own steps produce.
        ShadowLog.clear();
    }

    private static List<String> unityMessages() {
        // Idles first so messages posted to the main looper reach the log before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void startAndStopReportBeginVolumeEndAndResultToUnity() throws IOException {
        // 0.2 s of 16 kHz 16-bit PCM at half of full scale
        File audio = tmp.newFile("speech.pcm");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            // 3200 samples at 16 kHz make 0.2 s; each alternates between +16384 and -16384, half
            // of the 32767 full scale, and is written little-endian, low byte then high byte.
            for (int i = 0; i < 3200; i++) {
                int sample = (i % 2 == 0) ? 16384 : -16384;
                out.write(sample & 0xff);
                out.write(sample >> 8);
            }
        }
        SpeechUtitly.SetParameter("audio_source", "-2");
        SpeechUtitly.SetParameter("asr_source_path", audio.getPath());

        assertEquals(0, SpeechUtitly.Start());
        // Runs a single main-looper task rather than idling, so Stop comes before later frames are
        // delivered and only one onVolumeChanged is expected.
        shadowOf(Looper.getMainLooper()).runOneTask(); // begin and the first 40 ms frame
        assertTrue(SpeechUtitly.isListening());
        SpeechUtitly.Stop();

        List<String> messages = unityMessages();
        assertEquals("Speech.OnBegin()", messages.get(0));
        assertEquals("Speech.onVolumeChanged(15)", messages.get(1));
        assertEquals("Speech.OnEnd()", messages.get(2));
        assertEquals("Speech.OnResult({\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":40,\"ws\":[]}-SpeakEnd)", messages.get(3));
        assertEquals(4, messages.size());
    }

    @Test
    public void startWithoutAudioReportsTheErrorToUnity() {
        SpeechUtitly.SetParameter("audio_source", "1");

        assertEquals(20006, SpeechUtitly.Start());

        List<String> messages = unityMessages();
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).startsWith("Speech.OnError("));
    }
}
