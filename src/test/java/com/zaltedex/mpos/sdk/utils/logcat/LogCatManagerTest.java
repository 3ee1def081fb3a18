/*
 * Checks that a business log record reaches both the log file and the log server. The upload token
 * is set from the configured log URL, and stopSend is called before Logger2 logs an ERROR record.
 * The test then polls manager.logDir until some file contains the record, sends that file
 * explicitly with sendLogFile, and waits until LogServer has a record with the same class name.
 * That record's level, label, message and method are then compared with what was logged.
 */
package com.zaltedex.mpos.sdk.utils.logcat;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zaltedex.mpos.sdk.SdkTestSupport;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.MposConfig;
import com.zaltedex.mpos.sdk.utils.vo.KeyVal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import standin.server.LogServer;

/** A business log goes to the log file, and from there to the log server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogCatManagerTest {

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop();
    }

    @Test
    public void loggedRecordIsWrittenToFileAndSentToTheLogServer() throws Exception {
        LogCatManager manager = LogCatManager.getInstance();
        manager.setUploadToken(MposConfig.getInstance().getLogUrl());
        manager.stopSend();
        Logger2.log(LogLevelEnum.ERROR, LogLabel.CALC_MAC, "CalcMacProcessor", "process", "Calc mac failed.",
                new KeyVal("batchNo", "261216"));

        File[] file = new File[1];
        // Polled, because the file may not hold the record yet when log returns. The array carries
        // the found file out of the lambda.
        SdkTestSupport.idleUntil(() -> (file[0] = logFile(manager.logDir)) != null);
        manager.sendLogFile(file[0].getPath());
        SdkTestSupport.idleUntil(() -> LogServer.records().stream()
                .anyMatch(r -> "CalcMacProcessor".equals(r.get("className"))));

        Map<String, String> sent = LogServer.records().stream()
                .filter(r -> "CalcMacProcessor".equals(r.get("className"))).findFirst().get();
        // The ERROR level arrives lowercased, while the label arrives as its enum name.
        assertEquals("error", sent.get("level"));
        assertEquals("CALC_MAC", sent.get("label"));
        assertEquals("Calc mac failed.", sent.get("message"));
        assertEquals("process", sent.get("method"));
    }

    /**
     * Returns the first file in dir whose UTF-8 text contains the class name, or null. A null
     * listing counts as an empty directory, and files that can't be read are skipped, so idleUntil
     * simply polls again.
     */
    private static File logFile(String dir) {
        File[] files = new File(dir).listFiles();
        for (File f : files == null ? new File[0] : files) {
            try {
                if (new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("CalcMacProcessor")) {
                    return f;
                }
            } catch (Exception ignored) {
                // not written yet
            }
        }
        return null;
    }
}
