package com.landicorp.mpos.reader.zaltedex.sync;

import static com.landicorp.mpos.reader.ReaderTestSupport.MAC_KEY;
import static com.landicorp.mpos.reader.ReaderTestSupport.PIN_KEY;
import static com.landicorp.mpos.reader.ReaderTestSupport.call;
import static com.landicorp.mpos.reader.ReaderTestSupport.concat;
import static com.landicorp.mpos.reader.ReaderTestSupport.des3;
import static com.landicorp.mpos.reader.ReaderTestSupport.hex;
import static com.landicorp.mpos.reader.ReaderTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.ReaderTestSupport;
import com.landicorp.mpos.reader.model.MPosPrintElecSignCache;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosPrintTextLine;
import com.landicorp.mpos.reader.zaltedex.ZalteDexElecSignParam;
import com.landicorp.mpos.reader.zaltedex.ZalteDexReader;
import com.landicorp.robert.comm.sim.SimulatedCard;
import com.landicorp.robert.comm.sim.SimulatedReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The blocking jobs of MPosManager, as the SDK calls them, against the simulated reader. */
@RunWith(RobolectricTestRunner.class)
public class MPosManagerTest {

	private static final byte[] VOUCHER = hex("0102030405060708");
	private static final String PAN = "6225880000001234";
	private final SimulatedReader device = SimulatedReader.get();
	private MPosManager manager;

	@Before
	public void open() throws Exception {
		ReaderTestSupport.reset();
		manager = MPosManager.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(0, call(() -> manager.openDevice(MPosManager.DEVICE_BLUETOOTH, SimulatedReader.BLUETOOTH_ADDRESS,
				MPosManager.MODE_READER, null, null)).result);
	}

	@After
	public void close() throws Exception {
		call(() -> {
			manager.closeDevice(false);
			return null;
		});
		ZalteDexReader.getInstance_2().uninit();
		ReaderTestSupport.reset();
	}

	private void loadKeys() throws Exception {
		byte[] r1 = call(() -> manager.initDownloadKey(10)).R1;
		assertEquals(0, call(() -> manager.downloadKey(ReaderTestSupport.keyCipher(r1), 10)).result);
	}

	private MPosManagerResult swipeAndPin() throws Exception {
		return call(() -> manager.exeCombinedOper("000000000100".getBytes(), 1, 1, 1, VOUCHER, 30, 60, (byte) 0,
				"261216", "101500", "16101500", 10));
	}

	@Test
	public void opensKnownReadersOnlyAndCloses() throws Exception {
		assertTrue(manager.isDeviceOpen());
		call(() -> {
			manager.closeDevice(false);
			return null;
		});
		assertFalse(manager.isDeviceOpen());
		assertEquals(17, call(() -> manager.openDevice(MPosManager.DEVICE_BLUETOOTH, "00:11:22:33:44:55",
				MPosManager.MODE_READER, null, null)).result);
		assertEquals(0, call(() -> manager.openDevice(MPosManager.DEVICE_AUDIO, null, MPosManager.MODE_READER,
				null, null)).result);
		assertEquals(MPosManager.DEVICE_AUDIO, manager.getDeviceType());
	}

	@Test
	public void deviceInfoAndCapability() throws Exception {
		MPosManagerResult info = call(manager::getDeviceInfo);
		assertEquals(SimulatedReader.SERIAL_NUMBER, info.deviceSN);
		assertEquals("HARDWARE VERSION : " + info.hardwareVer + "\n", info.harewareInfo);
		assertFalse(info.isKeyDownload);
		assertTrue(call(() -> manager.getDeviceCapability(5)).capability.isSupportICCard);
	}

	@Test
	public void keyDownloadChecksR1AndCheckValuesThenLoadsAidsAndCaKeys() throws Exception {
		byte[] r1 = call(() -> manager.initDownloadKey(10)).R1;
		assertEquals(8, r1.length);
		byte[] other = r1.clone();
		other[0] ^= 1;
		assertEquals(0x6982, call(() -> manager.downloadKey(ReaderTestSupport.keyCipher(other), 10)).result);
		loadKeys();
		assertTrue(call(manager::getDeviceInfo).isKeyDownload);

		assertEquals(0, call(() -> manager.AddAid(hex("9F0607A0000003330101DF0101009F1B0400002710"))).result);
		byte[] head = hex("A00000033380");
		byte[] modulus = new byte[64];
		Arrays.fill(modulus, (byte) 0xC3);
		byte[] sha = MessageDigest.getInstance("SHA-1").digest(concat(head, modulus, hex("03")));
		byte[] capk = concat(hex("9F0605A0000003339F220180DF0240"), modulus, hex("DF040103DF0314"), sha);
		assertEquals(0, call(() -> manager.addPubKey(capk)).result);
		capk[capk.length - 1] ^= 1;
		assertEquals(0x6982, call(() -> manager.addPubKey(capk)).result);
	}

	@Test
	public void macIsComputedWithTheLoadedMacKeyAndValidates() throws Exception {
		byte[] data = hex("1122334455667788");
		assertEquals(0x6A88, call(() -> manager.calcMAC(1, VOUCHER, data, 5)).result);
		loadKeys();
		byte[] mac = call(() -> manager.calcMAC(1, VOUCHER, data, 5)).MAC;
		// ANSI X9.19 over voucher id and data
		byte[] left = Arrays.copyOf(MAC_KEY, 8);
		byte[] chain = des3(concat(left, left), VOUCHER, true);
		for (int i = 0; i < 8; i++) {
			chain[i] ^= data[i];
		}
		assertArrayEquals(des3(MAC_KEY, chain, true), mac);
		assertArrayEquals(mac, call(() -> manager.calcMAC(1, VOUCHER, data, 5)).MAC);
		assertFalse(Arrays.equals(mac, call(() -> manager.calcMAC(1, VOUCHER, hex("1122334455667789"), 5)).MAC));
	}

	@Test
	public void swipeReturnsEncryptedPinTrackAndPan() throws Exception {
		loadKeys();
		device.swipe(SimulatedCard.magstripe(PAN, "2812", "123456"));
		MPosManagerResult r = swipeAndPin();
		assertEquals(0, r.result);
		assertEquals(PAN, r.PAN);
		assertArrayEquals(hex("06126CD6FFFFFEDC"), des3(PIN_KEY, r.PIN, false));
		assertTrue(ReaderTestSupport.toHexString(des3(PIN_KEY, r.trackCipher, false)).startsWith(PAN + "D2812"));
		assertNull(r.field55);

		device.swipe(SimulatedCard.ic(PAN, "2812", "01", "123456"));
		assertEquals(0xCE12, swipeAndPin().result);
		device.insert(SimulatedCard.ic(PAN, "2812", "01", "123456"));
		r = swipeAndPin();
		assertEquals("01", r.panSn);
		assertNotNull(r.field55);
	}

	@Test
	public void cancelFromAnotherThreadEndsAPendingSwipe() throws Exception {
		loadKeys();
		new Thread(() -> {
			try {
				Thread.sleep(700);
			} catch (InterruptedException e) {
				return;
			}
			manager.cancel();
		}).start();
		long start = System.currentTimeMillis();
		assertEquals(0x8E11, swipeAndPin().result);
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	@Test
	public void icOnlineResultAndScriptResult() throws Exception {
		loadKeys();
		device.insert(SimulatedCard.ic(PAN, "2812", "01", "1234"));
		swipeAndPin();
		byte[] issuer = hex("910A0102030405060708303072" + "0A9F180411223344860100");
		MPosManagerResult r = call(() -> manager.procICOnlineResult((byte) 1, issuer, "00", "123456"));
		assertEquals(0, r.emvResult);
		assertNotNull(r.printData);
		assertArrayEquals(hex("DF31052011223344"), call(manager::readScriptResult).field55);
		assertEquals(0, call(manager::delScriptResult).result);
		assertNull(call(manager::readScriptResult).field55);

		swipeAndPin();
		assertEquals(1, call(() -> manager.procICOnlineResult((byte) 1, null, "51", null)).emvResult);
	}

	@Test
	public void printsAndStoresSignedSlips() throws Exception {
		ArrayList<MPosPrintLine> lines = new ArrayList<MPosPrintLine>();
		lines.add(new MPosPrintTextLine(MPosPrintLine.AlignPosition.LEFT, MPosPrintLine.Font.NORMAL, (byte) 0, "AMOUNT 1.00"));
		assertEquals(0, call(() -> manager.print(0, lines, 10)).result);
		assertEquals(Arrays.asList("AMOUNT 1.00"), device.printedLines());

		lines.add(new MPosPrintElecSignCache(MPosPrintLine.AlignPosition.CENTER, (byte) 0, new byte[0]));
		ZalteDexElecSignParam param = new ZalteDexElecSignParam();
		param.batchNum = "000001";
		param.transSN = "000123";
		device.signOnPad(hex("00FF00FF"));
		byte[] id = call(() -> manager.elecSignAndPrint(param, 0, lines, 10)).elecSignId;
		MPosManagerResult list = call(() -> manager.getElecSignIdList(5));
		assertEquals(1, list.elecSignIdCount);
		assertArrayEquals(id, list.elecSignIdList.get(0));
		assertTrue(ReaderTestSupport.toHexString(call(() -> manager.getElecSign(id, 5)).elecSignRecord)
				.contains("00FF00FF"));
		assertEquals(0, call(() -> manager.delElecSign(id, 5)).result);
		assertEquals(0x6A88, call(() -> manager.getElecSign(id, 5)).result);

		device.setPaperOut(true);
		assertEquals(0x8E31, call(() -> manager.print(0, lines, 10)).result);
	}

	@Test
	public void displaysTextAndReadsPlainTrack() throws Exception {
		assertEquals(0, call(() -> manager.displayLines(1, 1, "请刷卡", true, 5, 10)).result);
		assertTrue(device.screenText().startsWith("请刷卡"));
		device.swipe(SimulatedCard.magstripe(PAN, "2812", null));
		MPosManagerResult r = call(() -> manager.getTrack((byte) 30, 10));
		assertEquals(PAN + "=2812101" + "0000000000", r.track2);
	}

	@Test
	public void encryptsDataUnderThePinKey() throws Exception {
		byte[] data = hex("0011223344556677");
		assertEquals(0x6A88, call(() -> manager.encPIN("100".getBytes(), VOUCHER, 60, 60, data)).result);
		loadKeys();
		assertArrayEquals(des3(PIN_KEY, data, true), call(() -> manager.encPIN("100".getBytes(), VOUCHER, 60, 60, data)).PIN);
	}

	@Test
	public void clearsKeys() throws Exception {
		loadKeys();
		assertEquals(0, call(manager::clearM15Keys).result);
		assertFalse(call(manager::getDeviceInfo).isKeyDownload);
		assertEquals(0x6A88, call(() -> manager.calcMAC(1, VOUCHER, VOUCHER, 5)).result);
	}

	@Test
	public void firmwareUpdateNeedsUpdateModeAndReportsProgress() throws Exception {
		File image = File.createTempFile("firmware", ".bin");
		Files.write(image.toPath(), new byte[2500]);
		List<String> events = new CopyOnWriteArrayList<String>();
		DownloadCallback callback = new DownloadCallback() {
			@Override
			public void onDownloadComplete() {
				events.add("complete");
			}

			@Override
			public void onDownloadError(int errorCode) {
				events.add("error");
			}

			@Override
			public void onDownloadProgress(int total, int written) {
				events.add(written + "/" + total);
			}
		};
		manager.updateFirmware(image.getPath(), callback);
		idleUntil(() -> events.contains("error"));
		events.clear();
		assertEquals(0, call(manager::enterFirmwareUpdateMode).result);
		manager.updateFirmware(image.getPath(), callback);
		idleUntil(() -> events.contains("complete"));
		assertEquals(Arrays.asList("1024/2500", "2048/2500", "2500/2500", "complete"), events);
		assertFalse("1.0.0".equals(device.firmwareVersion()));
	}

	@Test
	public void passesIso8583BothWaysInPosMode() throws Exception {
		List<byte[]> received = new CopyOnWriteArrayList<byte[]>();
		assertEquals(0, call(() -> manager.openDevice(MPosManager.DEVICE_BLUETOOTH, SimulatedReader.BLUETOOTH_ADDRESS,
				MPosManager.MODE_POS, null, received::add)).result);
		byte[] message = hex("0200702406C020C09811");
		assertEquals(0, call(() -> manager.send8583(message)).result);
		assertArrayEquals(message, device.posInbox().get(0));
		device.posSend(hex("0210AABB"));
		idleUntil(() -> !received.isEmpty());
		assertArrayEquals(hex("0210AABB"), received.get(0));
	}
}
