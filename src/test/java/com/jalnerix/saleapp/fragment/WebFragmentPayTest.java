package com.jalnerix.saleapp.fragment;

import static com.jalnerix.saleapp.fragment.H5Page.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.landicorp.mpos.reader.ReaderTestSupport;
import com.landicorp.robert.comm.sim.SimulatedCard;
import com.landicorp.robert.comm.sim.SimulatedReader;
import com.jalnerix.saleapp.SaleApp;
import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.ZalteDexSdk;
import com.zaltedex.mpos.sdk.activity.ConfirmOrderActivity;
import com.zaltedex.mpos.sdk.activity.DeviceLinkModeSelectActivity;
import com.zaltedex.mpos.sdk.activity.SwipCardPrepareActivity;
import com.zaltedex.mpos.sdk.activity.txn.PosActivity;
import com.zaltedex.mpos.sdk.device.DeviceManager;
import com.zaltedex.mpos.sdk.modle.InsuranceInfo;
import com.zaltedex.mpos.sdk.network.volley.VolleyController;
import com.zaltedex.mpos.sdk.txn.TxnHelper;
import com.zaltedex.mpos.sdk.utils.logcat.LogCatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Collections;

import standin.posp.PospHost;
import standin.posp.TerminalKeys;
import standin.server.LogServer;
import standin.server.PlatformServer;
import standin.server.PolicyServer;
import standin.server.ServiceServer;
import standin.server.StandInHttp;

/** A5: shengfutongPay from the page through the SDK's card payment to the platform's pay-result confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebFragmentPayTest {
    private static final String PIN = "123456";

    @Before
    public void setUp() throws Exception {
        ReaderTestSupport.reset();
        for (Class<?> c : new Class<?>[]{DeviceManager.class, VolleyController.class, LogCatManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        int port = PospHost.start(0);
        ServiceServer.start();
        LogServer.start();
        PolicyServer.start("10350001", "898310048990001", "898310048990001", "示例保险公司",
                SimulatedReader.SERIAL_NUMBER, port);
        PlatformServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ZalteDexSdk.init(app);
        DeviceManager.getInstance().clearDevice();
        TxnHelper.resetLock();
    }

    @After
    public void tearDown() {
        PospHost.stop();
        PolicyServer.clear();
        ServiceServer.clear();
        LogServer.clear();
        PlatformServer.clear();
        StandInHttp.stopAll();
        TerminalKeys.clear();
    }

    @Test
    public void paidOrderIsConfirmedToThePlatform() {
        H5Page page = H5Page.open("https://m.insurer.example/mobile-sales/view/pay/pay.html", "0");
        String proposalNo = "TDAA2026" + System.nanoTime() % 1000000;

        page.call("shengfutongPay", json("userCode", "E1001", "userName", "王五", "proposalNo", proposalNo,
                "insuredName", "张三", "sumPremium", "1.00", "payApplyNo", "P" + proposalNo,
                "identityCode", "8812", "licenseNo", "沪A12345"));

        InsuranceInfo order = ZalteDexSdk.getInsuranceInfo();
        assertEquals("P" + proposalNo, order.orderId);
        assertEquals("E1001", order.salesmanId);
        assertEquals("沪A12345", order.carLicense);
        Intent pay = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, pay).setup().get();
        H5Page.waitFor("policy check", () -> confirm.findViewById(R.id.sdk_rl_check_ok).getVisibility() == View.VISIBLE);
        PosActivity sale = payByCard(confirm);
        H5Page.waitFor("sale approved", sale::isFinishing);
        assertEquals(ZalteDexSdk.RESULT.PAY_SUCCESS, shadowOf(confirm).getResultCode());

        shadowOf(page.activity).receiveResult(pay, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        H5Page.waitFor("pay result confirmed", () -> !PlatformServer.confirmedProposals().isEmpty());
        assertEquals(Collections.singletonList(proposalNo), PlatformServer.confirmedProposals());
    }

    /** The salesman pays himself, the audio reader is linked, and the card is swiped with its PIN. */
    private static PosActivity payByCard(ConfirmOrderActivity confirm) {
        confirm.findViewById(R.id.sdk_iv_switch).performClick();
        confirm.findViewById(R.id.sdk_bt_confirm).performClick();
        SwipCardPrepareActivity prepare = next(confirm, SwipCardPrepareActivity.class);
        prepare.findViewById(R.id.sdk_rl_is_connected).performClick();
        DeviceLinkModeSelectActivity modes = next(prepare, DeviceLinkModeSelectActivity.class);
        ListView list = modes.findViewById(R.id.lvDevice);
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        H5Page.waitFor("reader connected", () -> prepare.findViewById(R.id.sdk_bt_confirm).isEnabled());

        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setWiredHeadsetOn(true);
        SimulatedReader.get().swipe(SimulatedCard.magstripe("6222020200112233445", "2812", PIN));
        SimulatedReader.get().typeOnKeypad(PIN + "\r");
        prepare.findViewById(R.id.sdk_bt_confirm).performClick();
        Intent sale = shadowOf(prepare).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PosActivity.class, sale).setup().get();
    }

    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue(type.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
