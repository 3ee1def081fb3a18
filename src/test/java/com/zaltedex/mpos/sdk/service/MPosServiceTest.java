/*
 * Drives MPosService through the Messenger of its binder: message 101 (trade confirm, sent here
 * through MPosServiceConnection), 102 signature upload, 201 firmware download and 301 IC script
 * result. The sale helper first runs a real consume trade on the simulated reader, so the confirm
 * and script tests have a reference number. Each test sends its message and then waits with
 * idleUntil on what the servers recorded, on files on disk or on replies posted to the main
 * looper.
 */
package com.zaltedex.mpos.sdk.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.landicorp.robert.comm.sim.SimulatedCard;
import com.landicorp.robert.comm.sim.SimulatedReader;
import com.zaltedex.mpos.sdk.SdkTestSupport;
import com.zaltedex.mpos.sdk.posp.PospResponse;
import com.zaltedex.mpos.sdk.processor.main.TxnFactory;
import com.zaltedex.mpos.sdk.service.connection.MPosServiceConnection;
import com.zaltedex.mpos.sdk.txn.MPosTxnTask;
import com.zaltedex.mpos.sdk.txn.TxnHelper;
import com.zaltedex.mpos.sdk.txn.TxnResultHandler;
import com.zaltedex.mpos.sdk.posp.enums.TxnBizCode;
import com.zaltedex.mpos.sdk.utils.FileUtils2;
import com.zaltedex.mpos.sdk.utils.SignFileUtil;
import com.zaltedex.mpos.sdk.utils.TxnConfirmUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.posp.PospHost;
import standin.server.ServiceServer;
import standin.server.StandInHttp;

/** MPosService's messages: 101 trade confirm, 102 signature upload, 201 firmware download, 301 IC script. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MPosServiceTest {

    private static final String TERMINAL = SdkTestSupport.TERMINAL;

    private Application app;
    private MPosService service;
    private Messenger messenger;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.start(app);
        // The binder from onBind is wrapped in a Messenger, so send() reaches the service as a
        // client's message would.
        service = Robolectric.setupService(MPosService.class);
        messenger = new Messenger(service.onBind(new Intent(app, MPosService.class)));
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop();
    }

    /**
     * Downloads keys (they must answer OK), inserts the card and runs an 8.00 consume for order
     * ORDER9. onFail and onNotice do nothing, so a failed sale leaves result[0] null and the wait
     * does not end with a response.
     */
    private PospResponse sale(SimulatedCard card) throws Exception {
        assertTrue(SdkTestSupport.downloadKeys(app).startsWith("OK"));
        SimulatedReader.get().insert(card);
        PospResponse[] result = new PospResponse[1];
        new MPosTxnTask(app, TxnFactory.createConsume(SimulatedReader.SERIAL_NUMBER, TERMINAL, "8.00",
                SdkTestSupport.MERCHANT, null, null, null, "ORDER9", null, null, null), new TxnResultHandler(this) {
            @Override
            public void onSuccess(Object target, PospResponse r) {
                result[0] = r;
            }

            @Override
            public void onFail(Object target, PospResponse r, TxnBizCode bizCode) {
            }

            @Override
            public void onNotice(Object target, TxnBizCode bizCode) {
            }
        }).startTask();
        // Also waits for TxnHelper's lock to be released, so the test runs only after the trade is
        // fully over.
        SdkTestSupport.idleUntil(() -> result[0] != null && !TxnHelper.isTxnRunning());
        return result[0];
    }

    @Test
    public void tradeConfirmSendsEachReferenceAndKeepsTheUnconfirmedOne() throws Exception {
        String ref = sale(SimulatedCard.magstripe("6222020200112233445", "2812", "123456")).getReferenceNo();
        MPosServiceConnection connection = new MPosServiceConnection(app, "PSAM01", "AUTH01", ref, "999999999999");
        // Calling onServiceConnected directly acts as the bind completing, which starts the
        // confirm.
        connection.onServiceConnected(new ComponentName(app, MPosService.class), service.onBind(new Intent()));

        // The real reference must reach the service server, while the other reference the server
        // never confirmed stays in PSAM01's confirm files.
        SdkTestSupport.idleUntil(() -> ServiceServer.confirmed().contains(ref)
                && TxnConfirmUtil.loadConfirmFiles("PSAM01").containsValue("999999999999"));
        // Only the one real reference was confirmed.
        assertEquals(1, ServiceServer.confirmed().size());
    }

    @Test
    public void signatureFileIsUploadedWithItsParametersAndRemoved() throws Exception {
        new File(SignFileUtil.signDir).mkdirs();
        // The file name built from the sign parameters plus the extension is what the service
        // reads the upload fields from.
        String name = SignFileUtil.buildSignParams("261216", "000001", TERMINAL, "22", "123456789012") + ".sign_android";
        File sign = new File(SignFileUtil.signDir, name);
        Files.write(sign.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9});

        Bundle data = new Bundle();
        data.putString("tokenId", "AUTH01");
        data.putString("bindedTerminalNo", TERMINAL);
        // No replyTo: this message needs no answer, and the file's removal marks the end of the
        // upload.
        send(102, data, null);

        SdkTestSupport.idleUntil(() -> !sign.exists());
        ServiceServer.Upload upload = ServiceServer.uploads().get(0);
        // referenceNo comes from the file name's parameters, and authId comes from the tokenId
        // sent in the message.
        assertEquals("123456789012", upload.fields.get("referenceNo"));
        assertEquals(TERMINAL, upload.fields.get("terminalNo"));
        assertEquals("AUTH01", upload.fields.get("authId"));
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9}, upload.file);
    }

    @Test
    public void firmwareIsDownloadedWithProgressAndResult() throws Exception {
        // i cast to byte wraps every 256, so the content also checks that the order of the
        // downloaded bytes is kept.
        byte[] rom = new byte[5000];
        for (int i = 0; i < rom.length; i++) {
            rom[i] = (byte) i;
        }
        // Serves the ROM bytes for the URL path given in file_url below.
        StandInHttp.https("/ss/rom/m35.bin", ex -> StandInHttp.reply(ex, 200, "application/octet-stream", rom));
        List<Message> replies = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the looper recycles the original
                // after handleMessage returns.
                replies.add(Message.obtain(msg));
            }
        });
        Bundle data = new Bundle();
        data.putString("file_url", "https://ss.mpos.example/ss/rom/m35.bin");
        send(201, data, client);

        // 209 is the final result message; its arg1 of 1 and the saved file's bytes show the
        // download completed.
        SdkTestSupport.idleUntil(() -> replies.stream().anyMatch(m -> m.what == 209));
        Message result = replies.get(replies.size() - 1);
        assertEquals(1, result.arg1);
        String path = ((Bundle) result.obj).getString("upgradeFirmwarePath");
        assertArrayEquals(rom, Files.readAllBytes(new File(path).toPath()));
        // The message before the result is progress 202 with arg1 equal to arg2, meaning all bytes
        // arrived.
        Message progress = replies.get(replies.size() - 2);
        assertEquals(202, progress.what);
        assertEquals(progress.arg2, progress.arg1);
    }

    @Test
    public void icScriptResultIsSentForTheLastIcSale() throws Exception {
        PospResponse sold = sale(SimulatedCard.ic("6222020200112233446", "2812", "001", "123456"));
        // The IC sale leaves a file named by the terminal under the "ic" transaction path; its
        // first line shows it is pending.
        String icFile = new File(FileUtils2.getTransFilePath("ic"), TERMINAL).getPath();
        assertTrue(FileUtils2.readFirstLine(icFile) != null);

        Bundle data = new Bundle();
        data.putString("tokenId", "AUTH01");
        data.putString("bindedTerminalNo", TERMINAL);
        data.putByteArray("bindedICScript", new byte[] {(byte) 0xDF, 0x31, 0x05, 0x20, 0, 0, 0, 1});
        data.putByteArray("bindedPospMac", new byte[8]);
        // Both URLs point to the local POSP port, so the script result reaches the host whichever
        // URL is used.
        data.putString("bindedPospUrl", "posp.mpos.example:" + SdkTestSupport.pospPort());
        data.putString("bindedBakPospUrl", "posp-bak.mpos.example:" + SdkTestSupport.pospPort());
        send(301, data, null);

        // The script result is the host's second record, tied to the sale's reference number and
        // answered "00"; afterwards the IC file no longer yields a first line.
        SdkTestSupport.idleUntil(() -> PospHost.sales().size() == 2);
        PospHost.Sale script = PospHost.sales().get(1);
        assertEquals("SCRIPT", script.type);
        assertEquals(sold.getReferenceNo(), script.referenceNo);
        assertEquals("00", script.responseCode);
        assertFalse(FileUtils2.readFirstLine(icFile) != null);
    }

    /**
     * replyTo may be null for messages whose answer the test does not read.
     */
    private void send(int what, Bundle data, Messenger replyTo) throws Exception {
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        msg.replyTo = replyTo;
        messenger.send(msg);
    }
}
