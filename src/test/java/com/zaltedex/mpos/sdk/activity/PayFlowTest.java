/*
 * Robolectric tests drive the SDK's pay screens end to end against local POSP, policy and service
 * servers, with a simulated audio reader and card. Each test starts from a blank caller activity
 * built in setUp and calls ZalteDexSdk.pay through the ScreensTestSupport helpers. It then moves
 * screen by screen by building each next started intent with Robolectric, and pumps the main
 * looper with waitFor until the servers' answers arrive. Assertions check the screens' state and
 * also the records the servers kept: sales, notifications and uploads.
 */
package com.zaltedex.mpos.sdk.activity;

import static com.zaltedex.mpos.sdk.activity.ScreensTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.ZalteDexSdk;
import com.zaltedex.mpos.sdk.activity.txn.PosActivity;
import com.zaltedex.mpos.sdk.activity.txn.SignatureActivity;
import com.zaltedex.mpos.sdk.modle.InsuranceInfo;
import com.zaltedex.mpos.sdk.posp.Request;
import com.zaltedex.mpos.sdk.utils.FileUtils2;
import com.zaltedex.mpos.sdk.widget.SignatureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.posp.PospHost;
import standin.server.PolicyServer;
import standin.server.ServiceServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayFlowTest {
    /**
     * Plain activity acting as the host app; ZalteDexSdk.pay starts its screens from it, so
     * shadowOf(caller) yields their intents.
     */
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        // Servers, singletons and the SDK are reset before the caller exists, so each test begins
        // with empty sale and notification lists and indices such as get(0) refer to this test's
        // records.
        startServers();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clears the servers' records and stops the POSP host so the next test's setUp can start
        // everything again.
        stopServers();
    }

    /** Z1: order check, salesman pays, reader by audio, sale, signature, notifications: PAY_SUCCESS. */
    @Test
    public void payEndsInPaySuccessAfterTheSignature() {
        InsuranceInfo order = order("1.00");
        ConfirmOrderActivity confirm = pay(caller, order);
        // An accepted policy check enables the confirm button; the refused-check test below shows
        // it disabled.
        assertTrue(confirm.findViewById(R.id.sdk_bt_confirm).isEnabled());
        // One click on the switch makes the salesman the payer; typedPayerBecomesThePayer shows
        // this click hides the payer row.
        confirm.findViewById(R.id.sdk_iv_switch).performClick();

        PosActivity sale = payByCard(confirm, card());
        // The sale screen finishing is the sign that the host answered and the policy server was
        // notified; waitFor keeps the main looper running meanwhile.
        waitFor("sale approved and notified", () -> sale.isFinishing());
        assertEquals(ZalteDexSdk.RESULT.PAY_SUCCESS, shadowOf(confirm).getResultCode());
        assertTrue(confirm.isFinishing());
        PospHost.Sale approved = PospHost.sales().get(0);
        assertEquals("APPROVED", approved.status);
        // The first notification is the payment: realName is the salesman because of the switch,
        // and referNum ties it to the host's reference number.
        Map<String, String> payment = PolicyServer.notifications().get(0);
        assertEquals(SALESMAN, payment.get("realName"));
        assertEquals(approved.referenceNo, payment.get("referNum"));

        // After an approved sale the sale screen starts the signature screen, which is built from
        // that exact intent.
        SignatureActivity sign = startNext(sale, SignatureActivity.class).get();
        signAndConfirm(sign);
        waitFor("signature uploaded and notified", sign::isFinishing);

        // The signature screen ends with result code 1 once the upload and its notification are
        // done.
        assertEquals(1, shadowOf(sign).getResultCode());
        List<ServiceServer.Upload> uploads = ServiceServer.uploads();
        assertEquals(approved.referenceNo, uploads.get(0).fields.get("referenceNo"));
        // The second notification is the signed update for the same order, carrying signFlag
        // "true" and the order id.
        assertEquals("true", PolicyServer.notifications().get(1).get("signFlag"));
        assertEquals(order.orderId, PolicyServer.notifications().get(1).get("customerOrderNo"));
    }

    /** An order paid but not signed goes straight to the signature; once signed, to PAY_SUCCESS. */
    @Test
    public void paidOrderGoesToSignatureThenSuccess() {
        InsuranceInfo order = order("1.00");
        PosActivity sale = payByCard(pay(caller, order), card());
        // At this point the order is paid and notified but has no signature.
        waitFor("sale notified", sale::isFinishing);

        // Paying the same order again: the check finds it paid but unsigned, so the confirm screen
        // starts SignatureActivity directly with the host's reference number as referNum and stays
        // open.
        ConfirmOrderActivity again = pay(caller, order);
        Intent sign = shadowOf(again).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals(PospHost.sales().get(0).referenceNo, sign.getStringExtra("referNum"));
        assertFalse(again.isFinishing());

        // Built from the started intent so the referNum extra reaches the signature screen.
        SignatureActivity signing = Robolectric.buildActivity(SignatureActivity.class, sign).setup().get();
        signAndConfirm(signing);
        waitFor("signature notified", signing::isFinishing);
        // A third pay of the now signed order ends at once with PAY_SUCCESS; no new sale is
        // needed.
        ConfirmOrderActivity paid = pay(caller, order);
        assertEquals(ZalteDexSdk.RESULT.PAY_SUCCESS, shadowOf(paid).getResultCode());
        assertTrue(paid.isFinishing());
    }

    /**
     * A sale the host approved while its transaction file stayed behind (the app died before
     * removing it): the next policy check finds the sale at the policy server and clears the file.
     */
    @Test
    public void approvedSaleLeftInTheTransFileIsClearedByTheNextCheck() throws Exception {
        InsuranceInfo order = order("1.00");
        PosActivity sale = payByCard(pay(caller, order), card());
        waitFor("sale notified", sale::isFinishing);
        PospHost.Sale approved = PospHost.sales().get(0);
        // Rebuilds the transaction record the SDK leaves for a sale in flight, filled from the
        // approved sale so the policy server can match terminal, merchant, batch and order id.
        Request left = new Request();
        left.setTerminalNo(TERMINAL);
        left.setMerchantId(approved.merchant);
        left.setBatchNo(approved.batch);
        left.setOutsideOrderId(order.orderId);
        // The transaction file's path is keyed by terminal number, so the check for any order on
        // this terminal reads it.
        File trans = new File(FileUtils2.getTransFilePath(TERMINAL));
        Files.write(trans.toPath(), new Gson().toJson(left).getBytes(StandardCharsets.UTF_8));

        // A different order triggers the check that scans the leftover file; File.length() is 0
        // for an emptied file and for a deleted one, so either outcome ends the wait.
        pay(caller, order("1.00"));
        waitFor("transaction file cleared", () -> trans.length() == 0);
    }

    /** A payer typed in while the salesman switch is off becomes the order's payer. */
    @Test
    public void typedPayerBecomesThePayer() {
        InsuranceInfo order = order("2.00");
        ConfirmOrderActivity confirm = pay(caller, order);
        // First click hides the payer row; the second click shows it again so the typed name is
        // used.
        confirm.findViewById(R.id.sdk_iv_switch).performClick();
        assertEquals(View.GONE, confirm.findViewById(R.id.sdk_rl_payor).getVisibility());
        confirm.findViewById(R.id.sdk_iv_switch).performClick();
        ((EditText) confirm.findViewById(R.id.sdk_et_payor)).setText(" 李四 ");
        confirm.findViewById(R.id.sdk_bt_confirm).performClick();

        assertEquals("李四", order.payor);
        // startNext asserts that confirming opened the card preparation screen.
        startNext(confirm, SwipCardPrepareActivity.class);
    }

    /** A refused policy check shows the reason and keeps payment closed. */
    @Test
    public void refusedPolicyCheckKeepsConfirmDisabled() {
        // A zero amount is refused by the policy check; the text shown is its reason, saying the
        // order amount is wrong.
        ConfirmOrderActivity confirm = pay(caller, order("0"));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.sdk_rl_check_fail).getVisibility());
        assertEquals("支付订单异常,不能支付。订单金额有误",
                ((TextView) confirm.findViewById(R.id.sdk_tv_check_fail)).getText().toString());
        assertFalse(confirm.findViewById(R.id.sdk_bt_confirm).isEnabled());
    }

    /** An order with a blank field is refused before any screen opens. */
    @Test
    public void orderWithABlankFieldOpensNothing() {
        InsuranceInfo order = order("1.00");
        // One blank required field is enough for the SDK to refuse the order before it starts any
        // screen.
        order.verificationCode = "";
        ZalteDexSdk.pay(caller, order);
        // Nothing was started for result from the caller, so no confirm screen opened.
        assertNull(shadowOf(caller).getNextStartedActivityForResult());
    }

    /** A declined card: the reason on the reader and in a dialog, no notification, result 2. */
    @Test
    public void declinedCardShowsTheReasonAndNotifiesNothing() {
        // The host limit is set before the sale; the decline asserted below depends on it.
        PospHost.setLimit(50);
        ConfirmOrderActivity confirm = pay(caller, order("1.00"));
        PosActivity sale = payByCard(confirm, card());
        // Each getLatestDialog check guards the next one against null, and the message must begin
        // with "交易失败" (transaction failed).
        waitFor("decline shown", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.sdk_dialog_message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sdk_dialog_message)).getText()
                        .toString().startsWith("交易失败"));

        assertEquals("DECLINED", PospHost.sales().get(0).status);
        assertTrue(PolicyServer.notifications().isEmpty());
        // Result code 2 on the sale screen marks the failure, and the confirm screen stays open so
        // the order can be paid again.
        assertEquals(2, shadowOf(sale).getResultCode());
        assertFalse(confirm.isFinishing());
        // The right button closes the dialog, and the sale screen then finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.sdk_right_button).performClick();
        waitFor("sale screen closed", sale::isFinishing);
    }

    /** The cardholder signs on the pad (once it is laid out and drawn) and taps OK. */
    private static void signAndConfirm(SignatureActivity sign) {
        // 100 ms of looper time lets the pad be laid out; Bitmap.createBitmap throws on a zero
        // width or height.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SignatureView pad = sign.findViewById(R.id.signatureView1);
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
        drawStroke(pad);
        sign.findViewById(R.id.btnOk).performClick();
    }

    /**
     * One zigzag stroke across the pad, with all events sharing time t: down at x=10, a move every
     * 10 px from x=20, up 10 px from the right edge. The offset (x % 40) - 20 runs 0, +10, -20,
     * -10 for x = 20, 30, 40, 50 and then repeats, so the line is not straight.
     */
    private static void drawStroke(View pad) {
        long t = SystemClock.uptimeMillis();
        float y = pad.getHeight() / 2f;
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 20; x < pad.getWidth() - 10; x += 10) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + (x % 40) - 20, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, pad.getWidth() - 10, y, 0));
    }
}
