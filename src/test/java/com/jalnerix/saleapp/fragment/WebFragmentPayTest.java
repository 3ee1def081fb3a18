package com.jalnerix.saleapp.fragment;

import static com.jalnerix.saleapp.fragment.H5Page.json;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jalnerix.saleapp.SaleApp;
import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.ZalteDexSdk;
import com.zaltedex.mpos.sdk.activity.ConfirmOrderActivity;
import com.zaltedex.mpos.sdk.activity.ScreensTestSupport;
import com.zaltedex.mpos.sdk.activity.txn.PosActivity;
import com.zaltedex.mpos.sdk.modle.InsuranceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import standin.server.PlatformServer;

/** A5: shengfutongPay from the page through the SDK's card payment to the platform's pay-result confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebFragmentPayTest {
    @Before
    public void setUp() throws Exception {
        ScreensTestSupport.startServers();
        PlatformServer.start();
    }

    @After
    public void tearDown() {
        PlatformServer.clear();
        ScreensTestSupport.stopServers();
    }

    @Test
    public void paidOrderIsConfirmedToThePlatform() {
        H5Page page = H5Page.open("https://m.insurer.example/mobile-sales/view/pay/pay.html", "0");
        // The nanoTime remainder, 0 to 999999, gives each run its own proposal number; payApplyNo
        // is the same number with a "P" prefix.
        String proposalNo = "TDAA2026" + System.nanoTime() % 1000000;

        page.call("shengfutongPay", json("userCode", "E1001", "userName", "王五", "proposalNo", proposalNo,
                "insuredName", "张三", "sumPremium", "1.00", "payApplyNo", "P" + proposalNo,
                "identityCode", "8812", "licenseNo", "沪A12345"));

        InsuranceInfo order = ZalteDexSdk.getInsuranceInfo();
        // The SDK's order id is payApplyNo, not proposalNo.
        assertEquals("P" + proposalNo, order.orderId);
        assertEquals("E1001", order.salesmanId);
        assertEquals("沪A12345", order.carLicense);
        Intent pay = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, pay).setup().get();
        // The switch is clicked only once the policy check has shown its success view.
        H5Page.waitFor("policy check", () -> confirm.findViewById(R.id.sdk_rl_check_ok).getVisibility() == View.VISIBLE);
        // The salesman pays himself.
        confirm.findViewById(R.id.sdk_iv_switch).performClick();
        PosActivity sale = ScreensTestSupport.payByCard(confirm, ScreensTestSupport.card());
        H5Page.waitFor("sale approved", sale::isFinishing);
        assertEquals(ZalteDexSdk.RESULT.PAY_SUCCESS, shadowOf(confirm).getResultCode());

        // The page gets the confirm screen's own result, and that is what starts the confirmation
        // call.
        shadowOf(page.activity).receiveResult(pay, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        H5Page.waitFor("pay result confirmed", () -> !PlatformServer.confirmedProposals().isEmpty());
        // Exactly one proposal, this one, must be confirmed.
        assertEquals(Collections.singletonList(proposalNo), PlatformServer.confirmedProposals());
    }
}
