/*
 * Runs whole card transactions under Robolectric, from a card loaded into the simulated reader to
 * the host's kept record. Each test puts a card in the reader first, then builds a sale, void or
 * refund with TxnFactory and runs it through MPosTxnTask with a recording Result handler. It then
 * waits until the handler has an outcome and TxnHelper reports no transaction running. The
 * assertions read three places: the handler's outcome and response, the sales and signatures
 * PospHost kept, and the terminal's reversal file. setUp requires a key download answering "OK"
 * before any test runs, and tearDown stops the support started there.
 */
package com.zaltedex.mpos.sdk.txn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.landicorp.robert.comm.sim.SimulatedCard;
import com.landicorp.robert.comm.sim.SimulatedReader;
import com.zaltedex.mpos.sdk.SdkTestSupport;
import com.zaltedex.mpos.sdk.UploadSignatureManager;
import com.zaltedex.mpos.sdk.device.DeviceManager;
import com.zaltedex.mpos.sdk.enums.CommandType;
import com.zaltedex.mpos.sdk.posp.PospResponse;
import com.zaltedex.mpos.sdk.posp.enums.TxnBizCode;
import com.zaltedex.mpos.sdk.processor.main.TxnFactory;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.utils.FileUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.posp.PospHost;
import standin.posp.TerminalKeys;

/** Sales, reversals, voids and refunds from TxnFactory through MPosTxnTask to the POSP stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TxnJobsTest {

    /**
     * Transactions name the simulated reader's own serial, so the commands reach the reader these
     * tests load cards into.
     */
    private static final String DEVICE = SimulatedReader.SERIAL_NUMBER;
    private static final String TERMINAL = SdkTestSupport.TERMINAL;
    private static final String MERCHANT = SdkTestSupport.MERCHANT;

    private Application app;

    /** What the screen's result handler got: "success" / "fail" with the response and code. */
    static final class Result extends TxnResultHandler {
        /**
         * Every onNotice code is appended in arrival order, and tests check that a given prompt
         * appeared without depending on its position.
         */
        final List<TxnBizCode> notices = new ArrayList<>();
        /**
         * Stays null until onSuccess or onFail runs, and run() polls for it to become non-null.
         */
        String outcome;
        PospResponse response;
        TxnBizCode code;

        Result(Object target) {
            super(target);
        }

        @Override
        public void onSuccess(Object target, PospResponse r) {
            outcome = "success";
            response = r;
        }

        @Override
        public void onFail(Object target, PospResponse r, TxnBizCode bizCode) {
            outcome = "fail";
            response = r;
            code = bizCode;
        }

        @Override
        public void onNotice(Object target, TxnBizCode bizCode) {
            notices.add(bizCode);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.start(app);
        assertTrue(SdkTestSupport.downloadKeys(app).startsWith("OK"));
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop();
    }

    /**
     * Waits for two things: a reported outcome, and no transaction still running. Tests that run
     * sales back to back start the next one only after the previous transaction has ended.
     */
    private Result run(MPosTxn txn) throws Exception {
        Result result = new Result(this);
        new MPosTxnTask(app, txn, result).startTask();
        SdkTestSupport.idleUntil(() -> result.outcome != null && !TxnHelper.isTxnRunning());
        return result;
    }

    /**
     * Every sale uses order "ORDER1" and leaves the other optional arguments null. The amount is a
     * decimal string, for example "12.34", which the host keeps as "000000001234".
     */
    private Result sale(String amount) throws Exception {
        return run(TxnFactory.createConsume(DEVICE, TERMINAL, amount, MERCHANT, null, null, null, "ORDER1", null, null,
                null));
    }

    /**
     * Reads the first line of the terminal's transaction file. A null or blank line both return
     * null, so assertNull means no reversal is pending.
     */
    private static String reversalFile() {
        String content = FileUtils2.readFirstLine(FileUtils2.getTransFilePath(TERMINAL));
        return content == null || content.trim().isEmpty() ? null : content;
    }

    @Test
    public void magstripeSaleIsApprovedByTheHost() throws Exception {
        // The card has to be in the reader before the sale starts, because the task reads it while
        // it runs.
        SimulatedReader.get().swipe(SimulatedCard.magstripe("6222020200112233445", "2812", "123456"));
        Result r = sale("12.34");
        assertEquals("success", r.outcome);
        assertEquals("00", r.response.getResponseCode());
        PospHost.Sale kept = PospHost.sales().get(0);
        // "12.34" travels as 12 digits with the point dropped and zeros padded on the left.
        assertEquals("000000001234", kept.amount);
        assertEquals(TERMINAL, kept.terminal);
        assertEquals(kept.referenceNo, r.response.getReferenceNo());
        assertEquals(kept.authCode, r.response.getAuthCode());
        assertEquals("6222020200112233445", r.response.getCardNo());
        // The card organisation in the response must resolve through TxnHelper.getBankInfo to the
        // issuer expected for this card number.
        assertEquals("工商银行", TxnHelper.getBankInfo(r.response.getCardOrg()).issName);
        assertTrue(r.notices.contains(TxnBizCode.POS_SWIPE_CARD_ING));
        // An approved sale leaves no reversal behind.
        assertNull(reversalFile());
    }

    @Test
    public void icSaleIsCompletedByTheCardAfterTheHostApproves() throws Exception {
        SimulatedReader.get().insert(SimulatedCard.ic("6222020200112233446", "2812", "001", "123456"));
        Result r = sale("20.00");
        assertEquals("success", r.outcome);
        assertEquals("00", r.response.getResponseCode());
        // The host's reply carries IC data for the card, and the host keeps the sale as APPROVED.
        assertTrue(r.response.getIcCardDataField().length > 0);
        assertEquals("APPROVED", PospHost.sales().get(0).status);
    }

    @Test
    public void declinedSaleEndsInFailureWithTheHostsCode() throws Exception {
        // With the limit at 1000, this 12.34 sale gets code 61 back and the host keeps it as
        // DECLINED.
        PospHost.setLimit(1000);
        SimulatedReader.get().swipe(SimulatedCard.magstripe("6222020200112233445", "2812", "123456"));
        Result r = sale("12.34");
        assertEquals("fail", r.outcome);
        assertEquals("61", r.response.getResponseCode());
        assertEquals("DECLINED", PospHost.sales().get(0).status);
        // A decline is still an answer, so no reversal is left pending.
        assertNull(reversalFile());
    }

    @Test
    public void unansweredSaleLeavesReversalThatTheNextSaleSendsFirst() throws Exception {
        SimulatedCard card = SimulatedCard.magstripe("6222020200112233445", "2812", "123456");
        SimulatedReader.get().swipe(card);
        // With the host not replying, the first sale fails and writes a reversal for the terminal.
        PospHost.setReplying(false);
        Result first = sale("12.34");
        assertEquals("fail", first.outcome);
        assertTrue(reversalFile() != null);

        PospHost.setReplying(true);
        SimulatedReader.get().swipe(card);
        // Before this sale goes out, the pending reversal is sent, which shows as the
        // POS_REVERSAL_ING notice. The first sale is then REVERSED and the file is cleared.
        Result second = sale("5.00");
        assertEquals("success", second.outcome);
        assertTrue(second.notices.contains(TxnBizCode.POS_REVERSAL_ING));
        assertEquals("REVERSED", PospHost.sales().get(0).status);
        assertEquals("APPROVED", PospHost.sales().get(1).status);
        assertNull(reversalFile());
    }

    @Test
    public void replyWhoseMacDoesNotCheckOutIsNotTakenAsApproval() throws Exception {
        // Binds the terminal's keys to a different reader serial, so the reply's MAC does not
        // verify. The sale fails and leaves a reversal, the same as a sale that got no answer.
        TerminalKeys.bind(TERMINAL, "ANOTHER-READER");
        SimulatedReader.get().swipe(SimulatedCard.magstripe("6222020200112233445", "2812", "123456"));
        Result r = sale("12.34");
        assertEquals("fail", r.outcome);
        assertTrue(reversalFile() != null);
    }

    @Test
    public void voidAndRefundFindTheirOriginalSale() throws Exception {
        SimulatedCard card = SimulatedCard.magstripe("6222020200112233445", "2812", "123456");
        // The card is swiped again before every transaction, because each run takes a fresh read
        // from the reader.
        SimulatedReader.get().swipe(card);
        PospResponse sale1 = sale("12.34").response;
        SimulatedReader.get().swipe(card);
        // A void finds its sale by that sale's trace number.
        Result voided = run(TxnFactory.createConsumeCancel(DEVICE, TERMINAL, "12.34", MERCHANT, sale1.getTraceNo(),
                "ORDER1", null, null));
        assertEquals("success", voided.outcome);
        assertEquals("VOIDED", PospHost.sales().get(0).status);

        SimulatedReader.get().swipe(card);
        PospResponse sale2 = sale("30.00").response;
        SimulatedReader.get().swipe(card);
        // A partial refund of 10.00 names its original sale by date, trace number, batch and
        // reference number.
        Result refund = run(TxnFactory.createRefund(DEVICE, TERMINAL, "10.00", MERCHANT, sale2.getTransDate(),
                sale2.getTraceNo(), sale2.getBatchNo(), sale2.getReferenceNo(), "ORDER2", null, null));
        assertEquals("success", refund.outcome);
        assertEquals("REFUNDED", PospHost.sales().get(2).status);
    }

    @Test
    public void signatureStoredInTheReaderIsUploadedToTheHostAndDeleted() throws Exception {
        SimulatedReader.get().swipe(SimulatedCard.magstripe("6222020200112233445", "2812", "123456"));
        PospResponse sold = sale("12.34").response;
        // Puts a signature on the reader's pad. The print command below, carrying the sale's
        // batch, merchant, reference, terminal and trace number, has to report 100 first.
        SimulatedReader.get().signOnPad(new byte[] {1, 2, 3, 4});
        Bundle print = new Bundle();
        print.putInt("printNumber", 1);
        print.putStringArray("contentToPrint", new String[] {"11SALE 12.34", "31"});
        print.putString("batch_no", sold.getBatchNo());
        print.putString("merchantId", MERCHANT);
        print.putString("referNum", sold.getReferenceNo());
        print.putString("terminalId", TERMINAL);
        print.putString("trace_no", "000001");
        assertEquals(100, onReader(CommandType.PRINT, print)[0]);

        boolean[] uploaded = new boolean[1];
        // The upload runs on its own thread while idleUntil polls. The one-element array carries
        // the result out of the lambda.
        Thread t = new Thread(() -> uploaded[0] = UploadSignatureManager.getInstance().uploadSignatureByNo(1));
        t.start();
        SdkTestSupport.idleUntil(() -> !t.isAlive());
        assertTrue(uploaded[0]);
        assertEquals(1, PospHost.signatures().size());
        // After the upload, the reader's list of signature ids is empty.
        assertTrue(((List<?>) onReader(CommandType.GET_ELECSIGN_ID_LIST, null)[0]).isEmpty());
    }

    @Test
    public void saleGoesToTheBackupHostWhenThePrimaryRefusesTheConnection() throws Exception {
        // Binding port 0 and closing the socket yields a port where nothing listens, so connecting
        // to the primary is refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        int deadPort = closed.getLocalPort();
        closed.close();
        TxnHelper.setServers("posp.mpos.example:" + deadPort, "posp-bak.mpos.example:" + SdkTestSupport.pospPort());
        SimulatedReader.get().swipe(SimulatedCard.magstripe("6222020200112233445", "2812", "123456"));
        assertEquals("success", sale("1.00").outcome);
        // Exactly one sale is kept, so the refused attempt on the primary left no record.
        assertEquals(1, PospHost.sales().size());
    }

    /** A device command run as the SDK's background jobs run it; returns what it reported. */
    private static Object[] onReader(CommandType type, Bundle params) throws Exception {
        // The command runs on a new thread and its callback values are captured. A thrown
        // exception becomes a one-element array holding it. If the callback is never called, null
        // is returned.
        Object[][] result = new Object[1][];
        Thread t = new Thread(() -> {
            try {
                DeviceManager.getInstance().getCommandFactory().getCommand(type).execute(params, r -> result[0] = r);
            } catch (Exception e) {
                result[0] = new Object[] {e};
            }
        });
        t.start();
        SdkTestSupport.idleUntil(() -> !t.isAlive());
        return result[0];
    }
}
