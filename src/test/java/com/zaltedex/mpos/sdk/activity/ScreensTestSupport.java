/*
 * Shared setup and steps for the screen tests. startServers clears SDK singletons and the EventBus
 * default by reflection and starts the POSP host before the policy server, which needs the host's
 * port. It then grants permissions, reports mounted storage and a connected Wi-Fi network, and
 * initializes the SDK; stopServers stops the servers and clears their records. The pay helpers
 * chain: pay waits for the policy check, connectAudioReader confirms and picks the link mode, and
 * payByCard adds presentCard and returns the sale screen. waitFor awaits every asynchronous answer
 * by running the main looper.
 */
package com.zaltedex.mpos.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.landicorp.mpos.reader.ReaderTestSupport;
import com.landicorp.robert.comm.sim.SimulatedCard;
import com.landicorp.robert.comm.sim.SimulatedReader;
import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.ZalteDexSdk;
import com.zaltedex.mpos.sdk.activity.txn.PosActivity;
import com.zaltedex.mpos.sdk.device.DeviceManager;
import com.zaltedex.mpos.sdk.modle.InsuranceInfo;
import com.zaltedex.mpos.sdk.network.volley.VolleyController;
import com.zaltedex.mpos.sdk.txn.TxnHelper;
import com.zaltedex.mpos.sdk.utils.logcat.LogCatManager;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.posp.PospHost;
import standin.posp.TerminalKeys;
import standin.server.LogServer;
import standin.server.PolicyServer;
import standin.server.ServiceServer;
import standin.server.StandInHttp;

/** The stand-in servers, the simulated reader and the steps of the pay flow that several tests take. */
public final class ScreensTestSupport {
    /**
     * The terminal the policy server is started with; it also keys the transaction file path.
     */
    static final String TERMINAL = "10350001";
    static final String SALESMAN_ID = "E1001";
    static final String SALESMAN = "王五";
    /**
     * The card's PIN and the keypad input must match, so both use this value.
     */
    static final String PIN = "123456";

    /**
     * Counter appended to order ids so that two orders made close together still get different
     * ids.
     */
    private static int orders;

    private ScreensTestSupport() {
    }

    public static void startServers() throws Exception {
        ReaderTestSupport.reset();
        // Setting each static "instance" field to null leaves no object from the previous test in
        // these classes; getDeclaredField throws NoSuchFieldException if a class lacks that field.
        for (Class<?> c : new Class<?>[] {DeviceManager.class, VolleyController.class, LogCatManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Clears the EventBus default instance too, so a new one is created without any
        // registrations from the previous test.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // PospHost.start returns the port that PolicyServer.start is given, so the host has to
        // start first.
        int port = PospHost.start(0);
        ServiceServer.start();
        LogServer.start();
        // The terminal and merchant ids and the reader's serial number match what the reader and
        // the sales report.
        PolicyServer.start(TERMINAL, "898310048990001", "898310048990001", "示例保险公司",
                SimulatedReader.SERIAL_NUMBER, port);
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so no permission request interrupts the screens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // getTypeName() reads mTypeName, so setting it makes the network report WIFI by name as
        // well as by type.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // The SDK is initialized only after storage, network and permissions are in place.
        ZalteDexSdk.init(app);
        DeviceManager.getInstance().clearDevice();
        // Releases the transaction lock so a test that stopped mid-transaction does not block the
        // next one.
        TxnHelper.resetLock();
    }

    public static void stopServers() {
        PospHost.stop();
        PolicyServer.clear();
        ServiceServer.clear();
        LogServer.clear();
        StandInHttp.stopAll();
        TerminalKeys.clear();
    }

    static InsuranceInfo order(String money) {
        InsuranceInfo info = new InsuranceInfo();
        // The id is a fixed prefix, the nanosecond clock mod 1000000 and the counter: a clock
        // ending in 0123456 gives 123456 (leading zero dropped), and with counter 3 the id ends
        // "1234563".
        info.orderId = "P2026" + System.nanoTime() % 1000000 + (++orders);
        info.verificationCode = "8812";
        info.beneficiary = "张三";
        info.carLicense = "沪A12345";
        info.money = money;
        info.salesmanId = SALESMAN_ID;
        info.salesmanName = SALESMAN;
        return info;
    }

    /** Runs the main looper until the condition holds (the servers answer on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // 30 s deadline; fail throws an AssertionError naming what was awaited.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Runs the tasks posted to the main looper, and the short sleep gives the server
            // threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Asserts that an activity was started and that it is of the given type, then builds it with
     * that intent and runs it through setup.
     */
    static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** ZalteDexSdk.pay from the caller's screen: the policy check screen, once the check is answered. */
    static ConfirmOrderActivity pay(Activity caller, InsuranceInfo order) {
        ZalteDexSdk.pay(caller, order);
        // Throws a NullPointerException if pay started nothing, so this helper is only for orders
        // the SDK accepts.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        // The check counts as answered when either the success or the failure panel shows.
        waitFor("policy check", () -> confirm.findViewById(R.id.sdk_rl_check_ok).getVisibility() == View.VISIBLE
                || confirm.findViewById(R.id.sdk_rl_check_fail).getVisibility() == View.VISIBLE);
        return confirm;
    }

    /**
     * getChildAt takes a child index, which equals the adapter position only while the list is
     * scrolled to the top.
     */
    static void clickRow(ListView list, int position) {
        shadowOf(list).populateItems();
        list.getChildAt(position).performClick();
    }

    /**
     * From a confirmed order to the sale screen: the audio reader is connected through the link mode
     * screen (its terminal key downloaded), and the card is presented to it.
     */
    public static PosActivity payByCard(ConfirmOrderActivity confirm, SimulatedCard card) {
        SwipCardPrepareActivity prepare = connectAudioReader(confirm);
        presentCard(card);
        prepare.findViewById(R.id.sdk_bt_confirm).performClick();
        Intent sale = shadowOf(prepare).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PosActivity.class, sale).setup().get();
    }

    /** Confirms the order and connects the audio reader through the link mode screen. */
    static SwipCardPrepareActivity connectAudioReader(ConfirmOrderActivity confirm) {
        confirm.findViewById(R.id.sdk_bt_confirm).performClick();
        SwipCardPrepareActivity prepare = startNext(confirm, SwipCardPrepareActivity.class).get();
        // The connection row opens the link-mode picker.
        prepare.findViewById(R.id.sdk_rl_is_connected).performClick();
        DeviceLinkModeSelectActivity modes = startNext(prepare, DeviceLinkModeSelectActivity.class).get();
        // Row 0 is taken as the audio link mode, which these helpers use as the route to the audio
        // reader.
        clickRow((ListView) modes.findViewById(R.id.lvDevice), 0);
        // The confirm button enables only once the reader is connected; by then the picker must
        // have finished.
        waitFor("reader connected", () -> prepare.findViewById(R.id.sdk_bt_confirm).isEnabled());
        assertTrue(modes.isFinishing());
        return prepare;
    }

    /** The card is swiped (or inserted) on the reader plugged into the headset jack, and its PIN typed. */
    static void presentCard(SimulatedCard card) {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Turns on the wired headset flag so the audio reader counts as plugged in.
        audio.setWiredHeadsetOn(true);
        SimulatedReader.get().swipe(card);
        // The carriage return ends PIN entry on the keypad.
        SimulatedReader.get().typeOnKeypad(PIN + "\r");
    }

    public static SimulatedCard card() {
        return SimulatedCard.magstripe("6225880000001234", "2812", PIN);
    }
}
