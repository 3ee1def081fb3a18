package com.landicorp.mpos.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landicorp.mpos.reader.zaltedex.ZalteDexReader;
import com.landicorp.mpos.reader.zaltedex.sync.MPosManager;
import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.landicorp.robert.comm.api.CommunicationCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class ReaderErrorBranchesTest {

	@Test
	public void clearM15KeysReturnsTheErrorInsteadOfBlocking() throws Exception {
		// fresh singletons, so that no device opened by an earlier test is used
		resetStatic(MPosManager.class, "mInstance");
		resetStatic(ZalteDexReader.class, "mReader");
		final MPosManager manager = MPosManager.getInstance(RuntimeEnvironment.getApplication());
		// No device is open, so the exchange fails with code 16 on the reader's thread.
		FutureTask<MPosManagerResult> call = new FutureTask<MPosManagerResult>(manager::clearM15Keys);
		new Thread(call).start();
		long end = System.currentTimeMillis() + 10000;
		while (!call.isDone() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("clearM15Keys still blocked", call.isDone());
		assertEquals(16, call.get().result);
	}

	private static void resetStatic(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void replyWithoutCardTypeReportsOneError() {
		BasicReader reader = new BasicReader();
		reader.init(RuntimeEnvironment.getApplication());
		final List<Integer> errors = new ArrayList<Integer>();
		reader.waitingCard(BasicReaderListeners.WaitCardType.IC_CARD, "请刷卡", "", 30,
				new BasicReaderListeners.WaitingCardListener() {
					@Override
					public void onWaitingCardSucc(BasicReaderListeners.CardType cardType) {
					}

					@Override
					public void onProgressMsg(String msg) {
					}

					@Override
					public void onError(int code, String desc) {
						errors.add(code);
					}
				});
		// status 9000 with data but no FF4E
		reader.processResultOnReceive(new byte[] { (byte) 0xDF, 0x01, 0x01, 0x00, (byte) 0x90, 0x00 });
		assertEquals(Collections.singletonList(19), errors);
		reader.uninit();
	}

	@Test
	public void printStateReplyWithoutTheStateReportsOnlyTheError() {
		BasicReader reader = new BasicReader();
		reader.init(RuntimeEnvironment.getApplication());
		final List<String> calls = new ArrayList<String>();
		reader.getPrintState(new BasicReaderListeners.GetPrintStateListener() {
			@Override
			public void onGetPrintStateSucc(BasicReaderListeners.PrintState printState) {
				calls.add(printState.name());
			}

			@Override
			public void onError(int code, String desc) {
				calls.add("error " + code);
			}
		});
		// status 9000 with data but no FF37
		reader.processResultOnReceive(new byte[] { (byte) 0xDF, 0x01, 0x01, 0x00, (byte) 0x90, 0x00 });
		assertEquals(Collections.singletonList("error 19"), calls);

		// A reply that arrives after uninit is dropped.
		CommunicationCallBack callback = reader.getmCommunicationCallback();
		reader.uninit();
		callback.onReceive(new byte[] { (byte) 0x90, 0x00 });
	}
}
