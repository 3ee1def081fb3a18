/*
 * Runs PosWorkActivity for sales, a void and a refund against the local POSP host. setUp connects
 * the audio reader through the confirm-order flow of a 3.00 order, and the reader stays connected
 * for every transaction. Each work call presents the card, builds the screen from an intent with
 * the transaction type code, the amount and any original-transaction extras, waits for the screen
 * to finish, tears it down and removes the card.
 */
package com.zaltedex.mpos.sdk.activity;

import static com.zaltedex.mpos.sdk.activity.ScreensTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.landicorp.robert.comm.sim.SimulatedReader;
import com.zaltedex.mpos.sdk.activity.txn.PosWorkActivity;
import com.zaltedex.mpos.sdk.enums.TransactionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.posp.PospHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PosWorkActivityTest {

    @Before
    public void setUp() throws Exception {
        startServers();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The confirm-order path is the route these helpers use to connect the reader, which the
        // work screen then uses.
        connectAudioReader(pay(caller, order("3.00")));
    }

    @After
    public void tearDown() {
        stopServers();
    }

    /** Z3: sales, then a void of the first and a refund of the second, each from the work screen's extras. */
    @Test
    public void voidAndRefundAnswerTheirSales() {
        // Two sales so one can be voided and the other refunded.
        work(TransactionType.SALE, null);
        work(TransactionType.SALE, null);
        List<PospHost.Sale> sales = PospHost.sales();
        PospHost.Sale first = sales.get(0);
        PospHost.Sale second = sales.get(1);

        Intent cancel = new Intent();
        // A void names only its original trace number; the refund below also carries batch,
        // reference number and a time.
        cancel.putExtra("originalTraceNo", first.trace);
        work(TransactionType.VOIDSALE, cancel);
        Intent refund = new Intent();
        refund.putExtra("originalTraceNo", second.trace);
        refund.putExtra("originalBatchNo", second.batch);
        refund.putExtra("originalReferNo", second.referenceNo);
        refund.putExtra("originalDateTime", String.valueOf(System.currentTimeMillis()));
        work(TransactionType.REFUND, refund);

        // first and second were fetched before the void and refund, so these checks need the host
        // to change those same records in place.
        assertEquals("VOIDED", first.status);
        assertEquals("REFUNDED", second.status);
        // Four records: the two sales, then the void and the refund, each answered with response
        // code "00".
        assertEquals(4, PospHost.sales().size());
        assertEquals("00", PospHost.sales().get(2).responseCode);
        assertEquals("00", PospHost.sales().get(3).responseCode);
    }

    /**
     * Extras are copied first and transType and transAmount put afterwards, so these two always
     * override the same keys in extras.
     */
    private static void work(TransactionType type, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosWorkActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("transType", type.getCode());
        intent.putExtra("transAmount", "3.00");
        // The card is on the reader before the screen is built, so it is there when the screen
        // starts its transaction.
        presentCard(card());
        ActivityController<PosWorkActivity> screen = Robolectric.buildActivity(PosWorkActivity.class, intent).setup();
        waitFor(type + " answered", screen.get()::isFinishing);
        // Runs the rest of the lifecycle so this screen is gone before the next work call builds
        // another.
        screen.pause().stop().destroy();
        // Removing the card leaves the reader empty for the next presentCard.
        SimulatedReader.get().removeCard();
    }
}
