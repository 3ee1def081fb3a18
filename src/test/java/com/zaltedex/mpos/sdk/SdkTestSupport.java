/*
 * Builds and clears the environment the SDK tests share. start resets the reader and the
 * singletons kept in static instance fields, and creates PosSdkManager. It then starts the POSP
 * host, service server and log server, binds the terminal to the simulated reader's serial, points
 * TxnHelper at the host, and records a Bluetooth device model. stop shuts these down again.
 * downloadKeys and idleUntil let a test wait for asynchronous SDK work by running the main looper
 * until a result arrives. Tests call start before their steps and stop after them.
 */
package com.zaltedex.mpos.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.landicorp.mpos.reader.ReaderTestSupport;
import com.landicorp.robert.comm.sim.SimulatedReader;
import com.zaltedex.mpos.sdk.device.DeviceManager;
import com.zaltedex.mpos.sdk.device.SecretKeyIssuedManage;
import com.zaltedex.mpos.sdk.enums.DeviceLinkModeEnum;
import com.zaltedex.mpos.sdk.enums.DeviceTypeEnum;
import com.zaltedex.mpos.sdk.modle.DeviceModel;
import com.zaltedex.mpos.sdk.network.volley.VolleyController;
import com.zaltedex.mpos.sdk.txn.TxnHelper;
import com.zaltedex.mpos.sdk.utils.logcat.LogCatManager;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.posp.PospHost;
import standin.posp.TerminalKeys;
import standin.server.LogServer;
import standin.server.ServiceServer;
import standin.server.StandInHttp;

/** Shared by the SDK tests: a fresh SDK, simulated reader and stand-in servers for each test. */
public final class SdkTestSupport {

    /**
     * The terminal id that start binds to the simulated reader's serial in TerminalKeys.
     */
    public static final String TERMINAL = "20000351";
    public static final String MERCHANT = "898310048160001";

    /**
     * Set by start; it stays 0 until start has run.
     */
    private static int port;

    private SdkTestSupport() {
    }

    /** The POSP stand-in's port. */
    public static int pospPort() {
        return port;
    }

    /** The SDK as the app starts it, the reader set up as a Bluetooth reader, the servers up. */
    public static void start(Application app) throws Exception {
        ReaderTestSupport.reset();
        // Reports external storage as mounted before the SDK and the logger are created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Setting each static instance field to null makes the next getInstance build a fresh
        // object, so no state carries over between tests.
        for (Class<?> c : new Class<?>[] {DeviceManager.class, VolleyController.class, LogCatManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // The field is static, so no receiver object is passed.
            f.set(null, null);
        }
        new PosSdkManager(app);
        LogCatManager.init(app);
        // The port that start returns is kept for pospPort and for both server addresses below.
        port = PospHost.start(0);
        ServiceServer.start();
        LogServer.start();
        TerminalKeys.bind(TERMINAL, SimulatedReader.SERIAL_NUMBER);
        // The primary and the backup address both lead to the same local port.
        TxnHelper.setServers("posp.mpos.example:" + port, "posp-bak.mpos.example:" + port);
        TxnHelper.loadBankInfo();
        TxnHelper.resetLock();
        DeviceModel model = new DeviceModel();
        model.setDeviceType(DeviceTypeEnum.V);
        model.setLinkMode(DeviceLinkModeEnum.BLUETOOTH);
        model.setDeviceMAC(SimulatedReader.BLUETOOTH_ADDRESS);
        // This runs after the DeviceManager singleton was cleared above, so the model lands on the
        // new instance.
        DeviceManager.getInstance().setDeviceModel(model);
    }

    public static void stop() {
        PospHost.stop();
        StandInHttp.stopAll();
        TerminalKeys.clear();
        ServiceServer.clear();
        LogServer.clear();
    }

    /** Loads the terminal keys into the reader through the SDK's key download; returns its result. */
    public static String downloadKeys(Application app) throws Exception {
        // Stays null until a callback fires; idleUntil polls it.
        AtomicReference<String> result = new AtomicReference<>();
        new SecretKeyIssuedManage(app, SimulatedReader.SERIAL_NUMBER) {
            @Override
            public void onDownloadSuccess(String deviceCode) {
                result.set("OK " + deviceCode);
            }

            @Override
            public void onDownloadFailure(String msg) {
                result.set("FAIL " + msg);
            }
        }.startDownload();
        // Returns "OK " plus the device code on success, or "FAIL " plus the message.
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    /** Runs the main looper until done (the reader's replies and the results arrive on it). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 60 seconds. Each pass idles the looper and then sleeps 2 ms, so work
        // from other threads can post to it.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        // If the deadline passes first, this fails the test with the given message.
        assertTrue("no answer in time", done.getAsBoolean());
    }
}
