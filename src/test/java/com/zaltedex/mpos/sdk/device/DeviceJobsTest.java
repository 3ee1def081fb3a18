/*
 * Tests device jobs on the simulated reader set up by SdkTestSupport.start. Detection runs a
 * QUERY_DEVICE_INFO DeviceCommandTask whose handler keeps the serial number and the key state. The
 * other two tests call commands from the command factory directly on a worker thread and wait with
 * idleUntil until it ends. Results are kept in an array or an AtomicReference written by the
 * callback and read on the test thread.
 */
package com.zaltedex.mpos.sdk.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.landicorp.robert.comm.sim.SimulatedReader;
import com.zaltedex.mpos.sdk.SdkTestSupport;
import com.zaltedex.mpos.sdk.device.command.CommandDispatcher;
import com.zaltedex.mpos.sdk.enums.CommandType;
import com.zaltedex.mpos.sdk.enums.DeviceLinkModeEnum;
import com.zaltedex.mpos.sdk.enums.DevicePatternEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.start(app);
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop();
    }

    /** Detection as the screens run it: the reader's serial number, PSAM number and key state. */
    @Test
    public void detectsReaderAndItsKeyState() throws Exception {
        // Detection reports no keys before the download and keys after it; downloadKeys answers
        // "OK " followed by the reader's serial number.
        assertArrayEquals(new Object[] {SimulatedReader.SERIAL_NUMBER, false}, detect());
        assertEquals("OK " + SimulatedReader.SERIAL_NUMBER, SdkTestSupport.downloadKeys(app));
        assertArrayEquals(new Object[] {SimulatedReader.SERIAL_NUMBER, true}, detect());
    }

    /**
     * Keeps only elements 0 and 3 of the info array, the serial number and the key flag; a failure
     * gives {"failed"}, which makes the caller's assertion show what went wrong.
     */
    private Object[] detect() throws Exception {
        AtomicReference<Object[]> result = new AtomicReference<>();
        new DeviceCommandTask(null, CommandType.QUERY_DEVICE_INFO, new DeviceCommandHandler<Object, Object[]>(this) {
            @Override
            public void onSuccess(Object t, int code, Object[] r) {
                result.set(new Object[] {r[0], r[3]});
            }

            @Override
            public void onFailure(Object t, int code, Object[] r) {
                result.set(new Object[] {"failed"});
            }
        }).execute();
        SdkTestSupport.idleUntil(() -> result.get() != null);
        return result.get();
    }

    /** A reader that refuses the online result (no IC trade under way) must not count as the card's approval. */
    @Test
    public void icOnlineResultTheReaderRefusesIsNotAnApproval() throws Exception {
        // Parameters as after an online IC answer, while no IC trade is under way on the reader.
        Bundle params = new Bundle();
        params.putBoolean("ic_proced_online", true);
        params.putString("ic_field_38", "123456");
        params.putString("ic_field_39", "00");
        params.putByteArray("ic_field_55", new byte[] {(byte) 0x8A, 0x02, 0x30, 0x30});
        Object[][] result = new Object[1][];
        // The command runs on its own thread so the main looper can keep running through idleUntil
        // while it waits.
        Thread t = new Thread(() -> {
            try {
                DeviceManager.getInstance().getCommandFactory().getCommand(CommandType.PROC_IC_ONLINE_RESULT)
                        .execute(params, r -> result[0] = r);
            } catch (Exception e) {
                // An exception lands in result[0][0] and makes the assertion below fail.
                result[0] = new Object[] {e};
            }
        });
        t.start();
        SdkTestSupport.idleUntil(() -> !t.isAlive());
        // assertEquals(Object, Object) compares boxed values, so the result must be the Byte 1; an
        // Integer 1 would not match.
        assertEquals((byte) 1, result[0][0]);
    }

    /** EXCHANGE_DATA passes the 8583 message in its params to a reader in POS mode. */
    @Test
    public void exchangeDataSendsTheGivenMessage() throws Exception {
        Bundle open = new Bundle();
        // Opens the simulated reader over Bluetooth in POS mode first; OPEN_DEVICE's result is
        // ignored.
        open.putInt("device_link_mode_code", DeviceLinkModeEnum.BLUETOOTH.getCode());
        open.putInt("device_pattern", DevicePatternEnum.POS.getCode());
        open.putString("device_mac", SimulatedReader.BLUETOOTH_ADDRESS);
        Bundle message = new Bundle();
        message.putByteArray("EXCHANGE_DATA", new byte[] {0x02, 0x00, 0x70, 0x24});
        Object[][] result = new Object[1][];
        Thread t = new Thread(() -> {
            try {
                CommandDispatcher factory = DeviceManager.getInstance().getCommandFactory();
                factory.getCommand(CommandType.OPEN_DEVICE).execute(open, r -> { });
                factory.getCommand(CommandType.EXCHANGE_DATA).execute(message, r -> result[0] = r);
            } catch (Exception e) {
                result[0] = new Object[] {e};
            }
        });
        t.start();
        SdkTestSupport.idleUntil(() -> !t.isAlive());
        // 0 is success, and the reader's POS inbox must hold exactly the bytes that were sent.
        assertEquals(0, result[0][0]);
        assertArrayEquals(new byte[] {0x02, 0x00, 0x70, 0x24}, SimulatedReader.get().posInbox().get(0));
    }
}
