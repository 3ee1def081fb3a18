// Stand-in for the card reader device itself (these machines have none). It answers each request
// frame of the reader driver (layout at the top of com.landicorp.mpos.reader.BasicPacker, inside
// the 16-byte transport header) with the reply BasicReader/ZalteDexReader parse, computed from the
// request and what it keeps: keys, AIDs and CA keys, e-signatures, trace numbers, reversal,
// clock, screen, printer, and the card a caller (e.g. a test) swipes, inserts or taps.
package com.landicorp.robert.comm.sim;

import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.robert.comm.util.StringUtil;

import standin.posp.Des;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.zip.CRC32;

import javax.crypto.Cipher;

public final class SimulatedReader {

	/** The Bluetooth address the simulated reader is bonded under. */
	public static final String BLUETOOTH_ADDRESS = "88:1B:99:00:35:01";
	public static final String SERIAL_NUMBER = "SIM0000351";
	/**
	 * The reader's transport key (KEK): the key-issuing side encrypts R1 and the master key under
	 * it (initDownloadKey/downloadKey, loadMasterKey, terminal authentication).
	 */
	public static final String TRANSPORT_KEY_HEX = "3B5C7A91D2E4F60813253749A6B8CADE";

	/** Status words of the reader. */
	public static final int SW_OK = 0x9000, SW_CANCELLED = 0x8E11, SW_PRINT_FAILED = 0x8E31,
			SW_INSERT_IC = 0xCE12, SW_UNSUPPORTED = 0xCE04, SW_BAD_PARAM = 0xCE05, SW_BAD_DATA = 0xCE06,
			SW_SECURITY = 0x6982, SW_CONDITIONS = 0x6985, SW_FULL = 0x6A84, SW_NOT_FOUND = 0x6A88;

	/** Returned by process when there is nothing to deliver. */
	public static final byte[] NO_REPLY = new byte[0];

	private static final byte[] FIRMWARE_MODE_FRAME = { (byte) 0xF6, 0, 7, 'S', 'D', (byte) 0xDD, 'Z',
			(byte) 0xA5, 0x00, (byte) 0xFF, (byte) 0xCA, 0x03 };
	private static final int SIGNATURE_CAPACITY = 20;
	private static final Charset GBK = Charset.forName("GBK");
	private static final Charset ASCII = Charset.forName("US-ASCII");

	private static final SimulatedReader INSTANCE = new SimulatedReader();

	public static SimulatedReader get() {
		return INSTANCE;
	}

	private interface Handler {
		byte[] run(Fields f) throws Exception;
	}

	private static final class Status extends Exception {
		final int sw;

		Status(int sw) {
			super(null, null, false, false);
			this.sw = sw;
		}
	}

	/** The reader gives no answer: timedOut for a wait that ran out, else a superseded command. */
	private static final class Silence extends Exception {
		final boolean timedOut;

		Silence(boolean timedOut) {
			super(null, null, false, false);
			this.timedOut = timedOut;
		}
	}

	private final Map<Long, Handler> handlers = new HashMap<Long, Handler>();

	// link
	private Consumer<byte[]> unsolicited;
	private long latestTicket;
	private long cancelledUpTo;
	private long ticket;
	private int timeoutMs;
	private Consumer<byte[]> progress;
	private boolean garbleNext;

	// what the reader keeps
	private final byte[] transportKey = StringUtil.hexStr2Bytes(TRANSPORT_KEY_HEX);
	private final Map<Integer, byte[]> masterKeys = new HashMap<Integer, byte[]>();
	private final Map<Integer, byte[]> pinKeys = new HashMap<Integer, byte[]>();
	private final Map<Integer, byte[]> macKeys = new HashMap<Integer, byte[]>();
	private final Map<Integer, byte[]> trackKeys = new HashMap<Integer, byte[]>();
	private byte[] pendingR1;
	private byte[] terminalRandom;
	private boolean serverAuthenticated;
	private final Map<Integer, PublicKey> certificates = new HashMap<Integer, PublicKey>();
	private byte[] qrPublicKey;
	private final Map<String, Map<String, byte[]>> aids = new LinkedHashMap<String, Map<String, byte[]>>();
	private final Map<String, byte[]> caKeys = new LinkedHashMap<String, byte[]>();
	private final Map<String, byte[]> terminalTlv = new LinkedHashMap<String, byte[]>();
	private final Map<Integer, List<String>> dols = new HashMap<Integer, List<String>>();
	private Map<String, byte[]> trade;
	private boolean forceOnline;
	private byte[] scriptResult;
	private final LinkedHashMap<String, byte[]> signatures = new LinkedHashMap<String, byte[]>();
	private final List<byte[]> offlineFlows = new ArrayList<byte[]>();
	private byte[] reversal;
	private final Map<String, byte[]> userData = new HashMap<String, byte[]>();
	private long clockOffset;
	private final String[] screen = new String[4];
	private String idleLine = "";
	private int workMode;
	private boolean paperOut;
	private int battery = 4;
	private final List<String> printed = new ArrayList<String>();
	private final List<byte[]> posInbox = new ArrayList<byte[]>();
	private boolean firmwareMode;
	private MessageDigest firmwareDigest;
	private long firmwareBytes;
	private String firmwareVersion = "1.0.0";
	private SimulatedCard card;
	private char entry;
	private boolean icPowered;
	private int m1Sector = -1;
	private final ArrayDeque<Character> keypad = new ArrayDeque<Character>();
	private final ArrayDeque<byte[]> pad = new ArrayDeque<byte[]>();

	private SimulatedReader() {
		registerDevice();
		registerCard();
		registerKeys();
		registerEmv();
		registerZalteDex();
		reset();
	}

	/* ------------------------------------------ caller side ------------------------------------------ */

	/** Back to the state of a reader out of the box; a command still waiting is dropped. */
	public synchronized void reset() {
		masterKeys.clear();
		pinKeys.clear();
		macKeys.clear();
		trackKeys.clear();
		pendingR1 = null;
		terminalRandom = null;
		serverAuthenticated = false;
		certificates.clear();
		qrPublicKey = null;
		aids.clear();
		caKeys.clear();
		terminalTlv.clear();
		dols.clear();
		trade = null;
		scriptResult = null;
		signatures.clear();
		offlineFlows.clear();
		reversal = null;
		userData.clear();
		userData.put("batch", "000001".getBytes(ASCII));
		userData.put("trace", "000001".getBytes(ASCII));
		clockOffset = 0;
		Arrays.fill(screen, "");
		idleLine = "";
		workMode = 0;
		paperOut = false;
		battery = 4;
		printed.clear();
		posInbox.clear();
		firmwareMode = false;
		firmwareVersion = "1.0.0";
		card = null;
		icPowered = false;
		m1Sector = -1;
		keypad.clear();
		pad.clear();
		garbleNext = false;
		latestTicket++;
		notifyAll();
	}

	public synchronized void swipe(SimulatedCard c) {
		present(c, 'S');
	}

	public synchronized void insert(SimulatedCard c) {
		present(c, 'I');
	}

	public synchronized void tap(SimulatedCard c) {
		present(c, 'T');
	}

	private void present(SimulatedCard c, char how) {
		card = c;
		entry = how;
		icPowered = false;
		m1Sector = -1;
		notifyAll();
	}

	public synchronized void removeCard() {
		card = null;
		icPowered = false;
		notifyAll();
	}

	/** Keys pressed on the reader's keypad: digits, '\r' to confirm, '\u001B' to cancel. */
	public synchronized void typeOnKeypad(String keys) {
		for (char ch : keys.toCharArray()) {
			keypad.add(ch);
		}
		notifyAll();
	}

	/** What the cardholder draws on the reader's signature pad. */
	public synchronized void signOnPad(byte[] image) {
		pad.add(image.clone());
		notifyAll();
	}

	public synchronized void setPaperOut(boolean out) {
		paperOut = out;
	}

	/** The next reply loses its last byte on the way, as line noise would do. */
	public synchronized void garbleNextReply() {
		garbleNext = true;
	}

	/** The reader's screen, one line per row; a blank screen shows the idle scroll line. */
	public synchronized String screenText() {
		String text = String.join("\n", screen);
		return text.trim().isEmpty() ? idleLine : text;
	}

	public synchronized List<String> printedLines() {
		return new ArrayList<String>(printed);
	}

	/** ISO 8583 messages the phone passed to the reader's POS side. */
	public synchronized List<byte[]> posInbox() {
		return new ArrayList<byte[]>(posInbox);
	}

	/** The reader's POS side sends an ISO 8583 message to the phone (duplex link only). */
	public void posSend(byte[] message) {
		Consumer<byte[]> out;
		synchronized (this) {
			out = unsolicited;
		}
		if (out != null) {
			out.accept(frame(0x01, message));
		}
	}

	public synchronized String firmwareVersion() {
		return firmwareVersion;
	}

	/* ------------------------------------------ link side ------------------------------------------ */

	public synchronized boolean knows(boolean audio, String identifier) {
		return audio || BLUETOOTH_ADDRESS.equalsIgnoreCase(identifier);
	}

	public List<String> bondedAddresses() {
		return Collections.singletonList(BLUETOOTH_ADDRESS);
	}

	public synchronized void attach(Consumer<byte[]> unsolicitedFrames) {
		unsolicited = unsolicitedFrames;
	}

	/** Called when a frame is sent: a command still waiting on the reader is dropped by it. */
	public synchronized long submit() {
		latestTicket++;
		notifyAll();
		return latestTicket;
	}

	/** The host cancels: a waiting command ends with status 8E11. */
	public synchronized void cancel() {
		cancelledUpTo = latestTicket;
		notifyAll();
	}

	/**
	 * Handles one frame. Returns the reply frame, null when the reader gives no answer within
	 * timeoutMs, or NO_REPLY when there is nothing to send back.
	 */
	public synchronized byte[] process(long ticket, byte[] frame, int timeoutMs, Consumer<byte[]> progress) {
		boolean framed = frame.length >= 16 && (frame[0] == 0 || frame[0] == 1)
				&& ((frame[14] & 0xFF) << 8 | frame[15] & 0xFF) == frame.length - 16;
		if (framed && frame[0] == 0x01) {
			if (workMode == 1) {
				posInbox.add(Arrays.copyOfRange(frame, 16, frame.length));
			}
			return NO_REPLY;
		}
		this.ticket = ticket;
		this.timeoutMs = timeoutMs > 0 ? timeoutMs : 20000;
		this.progress = progress;
		byte[] reply;
		if (Arrays.equals(frame, FIRMWARE_MODE_FRAME)) {
			firmwareMode = true;
			reply = new byte[] { (byte) 0x90, 0x00 };
		} else {
			try {
				reply = frame(0x00, command(framed ? Arrays.copyOfRange(frame, 16, frame.length) : frame));
			} catch (Silence s) {
				return s.timedOut ? null : NO_REPLY;
			}
		}
		if (garbleNext) {
			garbleNext = false;
			reply = Arrays.copyOf(reply, reply.length - 1);
		}
		return reply;
	}

	private static byte[] frame(int kind, byte[] payload) {
		byte[] out = new byte[16 + payload.length];
		out[0] = (byte) kind;
		out[14] = (byte) (payload.length >> 8);
		out[15] = (byte) payload.length;
		System.arraycopy(payload, 0, out, 16, payload.length);
		return out;
	}

	/** [command id 8][Lc 2][DATA] to [reply DATA][SW1 SW2]. */
	private byte[] command(byte[] payload) throws Silence {
		int sw = SW_OK;
		byte[] data = null;
		try {
			if (payload.length < 10) {
				throw new Status(SW_BAD_DATA);
			}
			ByteBuffer in = ByteBuffer.wrap(payload);
			long id = in.getLong();
			int lc = in.getShort() & 0xFFFF;
			if (lc != payload.length - 10) {
				throw new Status(SW_BAD_DATA);
			}
			Handler h = handlers.get(id);
			if (h == null) {
				throw new Status(SW_UNSUPPORTED);
			}
			data = h.run(new Fields(Arrays.copyOfRange(payload, 10, payload.length)));
		} catch (Status s) {
			sw = s.sw;
			data = null;
		} catch (Silence s) {
			throw s;
		} catch (Exception e) {
			sw = SW_BAD_DATA;
			data = null;
		}
		return Crypto.concat(data, new byte[] { (byte) (sw >> 8), (byte) sw });
	}

	/** Waits for what the user does at the reader (card, keys, signature). */
	private <T> T await(Supplier<T> ready) throws Status, Silence, InterruptedException {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (true) {
			T value = ready.get();
			if (value != null) {
				return value;
			}
			if (latestTicket != ticket) {
				throw new Silence(false);
			}
			if (cancelledUpTo >= ticket) {
				throw new Status(SW_CANCELLED);
			}
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				throw new Silence(true);
			}
			wait(left);
		}
	}

	private void prompt(int code) {
		if (progress != null) {
			progress.accept(new byte[] { (byte) (code >> 8), (byte) code });
		}
	}

	/** Waits for a card presented in one of the given ways (S swipe, I insert, T tap). */
	private SimulatedCard awaitCard(String ways, int promptCode) throws Exception {
		if (card == null || ways.indexOf(entry) < 0) {
			prompt(promptCode);
		}
		return await(() -> card != null && ways.indexOf(entry) >= 0 ? card : null);
	}

	/** Keypad entry up to the confirm key; cancel ends the command with 8E11. */
	private String awaitEntry(String preset) throws Exception {
		if (preset != null && keypad.isEmpty()) {
			return preset;
		}
		StringBuilder sb = new StringBuilder();
		while (true) {
			char ch = await(keypad::poll);
			if (ch == '\r') {
				return sb.toString();
			} else if (ch == 0x1B) {
				throw new Status(SW_CANCELLED);
			}
			sb.append(ch);
		}
	}

	/* ------------------------------------------ request / reply data ------------------------------------------ */

	/** The DATA of a request: DF01 is the 1st parameter, DF02 the 2nd, ... */
	private static final class Fields {
		final List<Item> items;
		final Map<Integer, byte[]> byIndex = new HashMap<Integer, byte[]>();

		Fields(byte[] data) throws Status {
			items = parse(data);
			for (Item t : items) {
				if (t.tag.length() == 4 && t.tag.startsWith("DF")) {
					byIndex.put(Integer.parseInt(t.tag.substring(2), 16), t.value);
				}
			}
		}

		boolean has(int n) {
			return byIndex.containsKey(n);
		}

		byte[] bytes(int n) throws Status {
			byte[] v = byIndex.get(n);
			if (v == null) {
				throw new Status(SW_BAD_PARAM);
			}
			return v;
		}

		byte[] opt(int n) {
			return byIndex.get(n);
		}

		int num(int n) throws Status {
			byte[] v = bytes(n);
			int out = 0;
			for (byte b : v) {
				out = out << 8 | b & 0xFF;
			}
			return v.length == 1 ? v[0] : out;
		}

		long lng(int n) throws Status {
			return ByteBuffer.wrap(bytes(n)).getLong();
		}

		String text(int n) {
			byte[] v = byIndex.get(n);
			return v == null ? null : new String(v, GBK);
		}

		Fields obj(int n) throws Status {
			return new Fields(bytes(n));
		}

		/** The elements of a list parameter (one DF01 item each). */
		List<byte[]> list(int n) throws Status {
			List<byte[]> out = new ArrayList<byte[]>();
			byte[] v = byIndex.get(n);
			if (v != null) {
				for (Item t : parse(v)) {
					out.add(t.value);
				}
			}
			return out;
		}
	}

	/** One parsed TLV item: tag in upper-case hex, and value. */
	private static final class Item {
		final String tag;
		final byte[] value;

		Item(String tag, byte[] value) {
			this.tag = tag;
			this.value = value;
		}
	}

	/** Ordered BER-TLV list; malformed data is a data error. */
	private static List<Item> parse(byte[] data) throws Status {
		List<Item> out = new ArrayList<Item>();
		int pos = 0;
		try {
			while (pos < data.length) {
				int start = pos;
				if ((data[pos++] & 0x1F) == 0x1F) {
					while ((data[pos] & 0x80) != 0) {
						pos++;
					}
					pos++;
				}
				String tag = ByteUtils.byte2hex(Arrays.copyOfRange(data, start, pos));
				int len = data[pos++] & 0xFF;
				if (len > 0x80) {
					int n = len & 0x7F;
					len = 0;
					for (int i = 0; i < n; i++) {
						len = len << 8 | data[pos++] & 0xFF;
					}
				}
				if (len > data.length - pos) {
					throw new Status(SW_BAD_DATA);
				}
				out.add(new Item(tag, Arrays.copyOfRange(data, pos, pos + len)));
				pos += len;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new Status(SW_BAD_DATA);
		}
		return out;
	}

	private static Map<String, byte[]> map(byte[] data) throws Status {
		Map<String, byte[]> out = new LinkedHashMap<String, byte[]>();
		for (Item t : parse(data)) {
			out.put(t.tag, t.value);
		}
		return out;
	}

	/** Reply DATA as BER-TLV items. */
	private static final class Reply {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Reply put(String tag, byte[] value) {
			if (value != null) {
				byte[] item = new BERTLV(tag, value).toBytes();
				out.write(item, 0, item.length);
			}
			return this;
		}

		Reply put(String tag, String ascii) {
			return put(tag, ascii == null ? null : ascii.getBytes(ASCII));
		}

		Reply put(String tag, int oneByte) {
			return put(tag, new byte[] { (byte) oneByte });
		}

		Reply putAll(Map<String, byte[]> tlvs) {
			for (Map.Entry<String, byte[]> e : tlvs.entrySet()) {
				put(e.getKey(), e.getValue());
			}
			return this;
		}

		byte[] bytes() {
			return out.toByteArray();
		}
	}

	private static Reply reply() {
		return new Reply();
	}

	private static byte[] bcd(String digits, int bytes) {
		String d = digits.replaceAll("[^0-9]", "");
		StringBuilder sb = new StringBuilder();
		for (int i = d.length(); i < bytes * 2; i++) {
			sb.append('0');
		}
		sb.append(d);
		return StringUtil.hexStr2Bytes(sb.substring(sb.length() - bytes * 2));
	}

	private static void require(boolean condition, int sw) throws Status {
		if (!condition) {
			throw new Status(sw);
		}
	}

	private String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + clockOffset));
	}

	/* ------------------------------------------ device, screen, printer ------------------------------------------ */

	private void registerDevice() {
		handlers.put(0xFF00000000L, f -> { // reset
			Arrays.fill(screen, "");
			icPowered = false;
			trade = null;
			return null;
		});
		handlers.put(0xFF00020000L, f -> reply().put("FF2F", 0xFB).bytes()); // capability
		handlers.put(0xFF00030000L, f -> now("yyyyMMddHHmmss").getBytes(ASCII));
		handlers.put(0xFF00030100L, f -> { // set date/time
			String t = f.text(1);
			require(t != null && t.matches("\\d{14}"), SW_BAD_PARAM);
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
			fmt.setLenient(false);
			try {
				clockOffset = fmt.parse(t).getTime() - System.currentTimeMillis();
			} catch (ParseException e) {
				throw new Status(SW_BAD_PARAM);
			}
			return null;
		});
		handlers.put(0xFF00040000L, f -> reply().put("FF21", SERIAL_NUMBER).put("FF22", "PP" + SERIAL_NUMBER)
				.put("FF26", firmwareVersion).put("FF27", "C1.0").put("FF28", "B1.0").put("FF2A", "F1.0")
				.put("FF29", "H1.0").put("FF1F", "SIM-35").put("FF2F", 0xFB).put("FF30", battery * 20)
				.put("DF09", signatures.size() >= SIGNATURE_CAPACITY ? 1 : 0)
				.put("DF0A", masterKeys.isEmpty() || pinKeys.isEmpty() ? 0 : 1).bytes());
		handlers.put(0xFF00040001L, f -> { // terminal info
			Fields info = f.obj(1);
			userData.put("terminal", info.opt(1));
			userData.put("merchantNo", info.opt(2));
			userData.put("merchantName", info.opt(3));
			return null;
		});
		handlers.put(0xFF0A020000L, f -> reply().put("FF54", battery).bytes());
		handlers.put(0xFF00060000L, f -> null);
		handlers.put(0xFF00050100L, f -> { // trace number etc.; type 99 = taximeter
			Reply r = reply().put("FF02", userData.get("trace")).put("FF2D", userData.get("batch"))
					.put("FF52", userData.get("merchantName")).put("FF51", userData.get("merchantNo"))
					.put("FF53", userData.get("terminal"));
			return (f.num(1) == 99 ? r.put("DF01", userData.get("taximeter") == null ? new byte[0]
					: userData.get("taximeter")) : r).bytes();
		});
		handlers.put(0xFF00050000L, f -> {
			Fields d = f.obj(1);
			String[] names = { "batch", "trace", "merchantNo", "merchantName", "terminal", "taximeter" };
			for (int i = 0; i < names.length; i++) {
				if (d.has(i + 1)) {
					userData.put(names[i], d.opt(i + 1));
				}
			}
			return null;
		});
		handlers.put(0xFF04000000L, f -> {
			Arrays.fill(screen, "");
			return null;
		});
		handlers.put(0xFF04000100L, f -> {
			int level = f.num(1);
			require(level >= 0 && level <= 5, SW_BAD_PARAM);
			return null;
		});
		handlers.put(0xFF04000200L, f -> null); // backlight off
		handlers.put(0xFF04000300L, f -> null); // backlight on
		handlers.put(0xFF04000400L, f -> {
			Arrays.fill(screen, "");
			return null;
		});
		handlers.put(0xFF05000000L, f -> { // (type, lineIndex 1-4, text, clear, seconds)
			if (f.num(4) == 1) {
				Arrays.fill(screen, "");
			}
			show(f.num(2), f.text(3));
			return null;
		});
		handlers.put(0xFF05000200L, f -> { // ([(lineIndex, align, text)], clear, seconds)
			if (f.num(2) == 1) {
				Arrays.fill(screen, "");
			}
			for (byte[] line : f.list(1)) {
				Fields l = new Fields(line);
				show(l.num(1), l.text(3));
			}
			return null;
		});
		handlers.put(0xFF0A000000L, f -> {
			require(f.num(1) > 0, SW_BAD_PARAM);
			return null;
		});
		handlers.put(0xFF0A010000L, f -> null); // LED on
		handlers.put(0xFF0A010001L, f -> null); // LED off
		handlers.put(0xFF09000000L, f -> { // wait for confirm or cancel
			show(1, f.text(1));
			return reply().put("FF31", await(keypad::poll)).bytes();
		});
		handlers.put(0xFF0902000000L, f -> { // (prompt, minLen, maxLen, -, seconds)
			show(1, f.text(1));
			String in = awaitEntry(null);
			require(in.length() >= f.num(2) && in.length() <= f.num(3), SW_BAD_PARAM);
			return reply().put("FF31", in).bytes();
		});
		handlers.put(0xFF0B010000L, f -> reply().put("FF37", paperOut ? 1 : 0).bytes());
		handlers.put(0xFF0B030000L, f -> { // (font size, lines)
			print(f.list(2), null);
			return null;
		});
		handlers.put(0xFF8D0000L, f -> {
			qrPublicKey = f.bytes(1);
			return null;
		});
		handlers.put(0xFF8D0100L, f -> { // show a QR code
			require(qrPublicKey != null, SW_CONDITIONS);
			String code = f.text(1);
			require(code != null && !code.isEmpty(), SW_BAD_PARAM);
			Arrays.fill(screen, "");
			show(1, "[QR v" + f.num(2) + "] " + code);
			return null;
		});
		handlers.put(0xFF110000L, f -> reply().put("FF35", await(pad::poll)).bytes()); // signature image
		handlers.put(0xFF11000000L, f -> {
			show(1, f.text(2));
			return reply().put("FF35", await(pad::poll)).bytes();
		});
		handlers.put(0xFF0F010000L, f -> {
			reversal = f.bytes(1);
			return null;
		});
		handlers.put(0xFF0F000000L, f -> {
			require(reversal != null, SW_NOT_FOUND);
			return reply().put("FF5E", reversal).bytes();
		});
		handlers.put(0xFF0F020000L, f -> {
			reversal = null;
			return null;
		});
	}

	private void show(int line, String text) throws Status {
		require(line >= 1 && line <= screen.length, SW_BAD_PARAM);
		String[] rows = (text == null ? "" : text).split("\n", -1);
		for (int i = 0; i < rows.length && line - 1 + i < screen.length; i++) {
			screen[line - 1 + i] = rows[i];
		}
	}

	/** Prints text lines; an e-signature line prints the given signature (or its cached data). */
	private void print(List<byte[]> lines, byte[] signature) throws Status {
		require(!paperOut, SW_PRINT_FAILED);
		List<String> job = new ArrayList<String>();
		for (byte[] l : lines) {
			Fields line = new Fields(l);
			if (line.has(4)) {
				job.add(line.text(4));
			} else {
				byte[] image = line.opt(3) != null && line.opt(3).length > 0 ? line.opt(3) : signature;
				require(image != null, SW_BAD_DATA);
				job.add("[SIGNATURE " + image.length + " bytes]");
			}
		}
		printed.addAll(job);
	}

	/* ------------------------------------------ cards ------------------------------------------ */

	private void registerCard() {
		handlers.put(0xFF01000000L, f -> { // IC card in the slot?
			require(card != null && entry == 'I', SW_CONDITIONS);
			return null;
		});
		handlers.put(0xFF01010000L, f -> { // (accepted types mask, prompt, caption, seconds)
			int types = f.num(1);
			String ways = ((types & 1) != 0 ? "S" : "") + ((types & 2) != 0 ? "I" : "") + ((types & 4) != 0 ? "T" : "");
			show(1, f.text(2) == null ? "" : f.text(2));
			awaitCard(ways, types == 1 ? 0xCE01 : types == 2 ? 0xCE10 : 0xCE11);
			return reply().put("FF4E", entry == 'S' ? 1 : entry == 'I' ? 2 : 4).bytes();
		});
		handlers.put(0xFF01020000L, f -> {
			await(() -> card == null ? Boolean.TRUE : null);
			return null;
		});
		handlers.put(0xFF02010000L, f -> { // power up: ATR
			require(card != null && entry == 'I' && card.hasChip(), SW_CONDITIONS);
			icPowered = true;
			return reply().put("FF4F", Crypto.concat(StringUtil.hexStr2Bytes("3B6800008073C821"),
					Arrays.copyOf(card.aid, 6))).bytes();
		});
		handlers.put(0xFF02000000L, f -> {
			icPowered = false;
			return null;
		});
		handlers.put(0xFF03010000L, f -> {
			require(icPowered && card != null, SW_CONDITIONS);
			return reply().put("FF4D", apdu(f.bytes(2))).bytes();
		});
		handlers.put(0xFF8A040000L, f -> { // plain tracks
			SimulatedCard c = awaitCard("S", 0xCE01);
			return reply().put("FF0B", c.track1()).put("FF0C", c.track2()).put("FF0D", c.track3()).bytes();
		});
		handlers.put(0xFF8A040100L, f -> { // tracks under the track key of group 1
			SimulatedCard c = awaitCard("S", 0xCE01);
			byte[] key = dataKey(1);
			return reply().put("5F24", c.expiry).put("FF24", Crypto.encrypt(key, Crypto.trackBcd(c.track2())))
					.put("FF25", c.track3().isEmpty() ? null : Crypto.encrypt(key, Crypto.trackBcd(c.track3())))
					.bytes();
		});
		handlers.put(0xFF8A070000L, f -> { // tracks under the loaded certificate's public key
			SimulatedCard c = awaitCard("S", 0xCE01);
			require(!certificates.isEmpty(), SW_CONDITIONS);
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, certificates.values().iterator().next());
			return reply().put("5F24", c.expiry).put("FF24", rsa.doFinal(c.track2().getBytes(ASCII))).bytes();
		});
		handlers.put(0xFF8A050000L, f -> reply().put("FF03", awaitCard("SIT", 0xCE11).pan).bytes());
		handlers.put(0xFF8A050100L, f -> { // PAN cipher: ZalteDex (key group, random) or base (PANParameter)
			byte[] first = f.bytes(1);
			boolean zaltedex = !(first.length > 1 && first[0] == (byte) 0xDF && first[1] == 0x01);
			SimulatedCard c = awaitCard("SIT", 0xCE11);
			return reply().put("FF0F", panCipher(c.pan, zaltedex ? f.num(1) : 1, zaltedex ? f.opt(2) : null)).bytes();
		});
		handlers.put(0xFF10000000L, f -> { // M1 activate
			require(card != null && card.kind == SimulatedCard.Kind.M1 && entry == 'T', SW_CONDITIONS);
			m1Sector = -1;
			return reply().put("DF30", card.uid()).put("DF31", new byte[] { 0x00, 0x04 }).put("DF32", 0x08).bytes();
		});
		handlers.put(0xFF10010000L, f -> { // (key type 0=A/1=B, block, key, serial)
			Fields a = f.obj(1);
			SimulatedCard c = m1();
			int block = a.num(2);
			require(block >= 0 && block < 64, SW_BAD_PARAM);
			require(!a.has(4) || Arrays.equals(a.opt(4), c.uid()), SW_CONDITIONS);
			byte[] trailer = c.blocks[block / 4 * 4 + 3];
			byte[] key = a.num(1) == 0 ? Arrays.copyOf(trailer, 6) : Arrays.copyOfRange(trailer, 10, 16);
			// Only the key bytes are compared here, so key B opens a sector just as key A does. On
			// a Mifare Classic card, the default trailer written in SimulatedCard makes key B
			// readable, and a readable key B cannot be used to authenticate, so the card would
			// refuse a key B login that this stub accepts.
			require(Arrays.equals(key, a.bytes(3)), SW_SECURITY);
			m1Sector = block / 4;
			return null;
		});
		handlers.put(0xFF10020000L, f -> {
			int block = m1Block(f.num(1));
			byte[] data = m1().blocks[block].clone();
			if (block % 4 == 3) {
				Arrays.fill(data, 0, 6, (byte) 0);
			}
			return reply().put("FF38", data).bytes();
		});
		handlers.put(0xFF10030000L, f -> {
			byte[] data = f.bytes(2);
			require(data.length == 16, SW_BAD_PARAM);
			int block = m1Block(f.num(1));
			require(block != 0, SW_SECURITY);
			m1().blocks[block] = data.clone();
			return null;
		});
		handlers.put(0xFF10040000L, f -> m1Value(m1Block(f.num(1)), f.bytes(2), 1));
		handlers.put(0xFF10050000L, f -> m1Value(m1Block(f.num(1)), f.bytes(2), -1));
		handlers.put(0xFF10060000L, f -> {
			int from = m1Block(f.num(1));
			int to = m1Block(f.num(2));
			require(to % 4 != 3 && to != 0, SW_SECURITY);
			m1().blocks[to] = m1().blocks[from].clone();
			return null;
		});
		handlers.put(0xFF10070000L, f -> {
			m1Sector = -1;
			return null;
		});
	}

	private SimulatedCard m1() throws Status {
		require(card != null && card.kind == SimulatedCard.Kind.M1 && entry == 'T', SW_CONDITIONS);
		return card;
	}

	private int m1Block(int block) throws Status {
		require(block >= 0 && block < 64, SW_BAD_PARAM);
		require(m1() != null && m1Sector == block / 4, SW_SECURITY);
		return block;
	}

	/** Value block: the value as 4 bytes little-endian, its inverse, the value again, the address. */
	private byte[] m1Value(int block, byte[] amount, int sign) throws Status {
		// The block is not checked for value-block format before the amount is added. Its first
		// four bytes are taken as the value whatever they hold. A Mifare Classic card refuses
		// increment and decrement on a block whose value copies, inverse and address bytes do not
		// agree.
		require(amount.length == 4 && block % 4 != 3, SW_BAD_PARAM);
		byte[] b = m1().blocks[block];
		int value = ByteBuffer.wrap(b, 0, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
		value += sign * ByteBuffer.wrap(amount).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
		byte[] v = ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(value).array();
		for (int i = 0; i < 4; i++) {
			b[i] = v[i];
			b[4 + i] = (byte) ~v[i];
			b[8 + i] = v[i];
		}
		b[12] = b[14] = (byte) block;
		b[13] = b[15] = (byte) ~block;
		return null;
	}

	/** A small ISO 7816-4 card: SELECT by name, GET CHALLENGE, READ RECORD 1 of SFI 1. */
	private byte[] apdu(byte[] c) throws Status {
		require(c.length >= 4, SW_BAD_DATA);
		int ins = c[1] & 0xFF;
		// Only INS is tested, so P1 is never looked at and any SELECT is handled as a selection by
		// DF name. Under ISO 7816-4, P1 sets the selection mode, and by-name is only the value 04.
		if (ins == 0xA4 && c.length >= 5) {
			byte[] name = Arrays.copyOfRange(c, 5, Math.min(c.length, 5 + (c[4] & 0xFF)));
			if (!Arrays.equals(name, card.aid)) {
				return new byte[] { 0x6A, (byte) 0x82 };
			}
			byte[] fci = reply().put("84", card.aid).put("A5", reply().put("50", "SIM DEBIT").bytes()).bytes();
			return Crypto.concat(reply().put("6F", fci).bytes(), new byte[] { (byte) 0x90, 0x00 });
		} else if (ins == 0x84) {
			// Always eight random bytes, whatever the Le byte of the command asks for. Under ISO
			// 7816-4, GET CHALLENGE returns as many bytes as Le names.
			return Crypto.concat(Crypto.random(8), new byte[] { (byte) 0x90, 0x00 });
		} else if (ins == 0xB2 && c[2] == 1) {
			// Only P1 (record number 1) is checked. P2, which under ISO 7816-4 carries the SFI and
			// the record reference mode, is ignored, so record 1 of any file returns this same
			// record.
			byte[] record = reply().put("57", Crypto.trackBcd(card.track2())).put("5A", bcdPan(card.pan))
					.put("5F24", StringUtil.hexStr2Bytes(card.expiry + "31"))
					.put("5F34", StringUtil.hexStr2Bytes(card.panSequence == null ? "00" : card.panSequence)).bytes();
			return Crypto.concat(reply().put("70", record).bytes(), new byte[] { (byte) 0x90, 0x00 });
		}
		return new byte[] { 0x6D, 0x00 };
	}

	private static byte[] bcdPan(String pan) {
		return StringUtil.hexStr2Bytes(pan.length() % 2 == 0 ? pan : pan + "F");
	}

	/* ------------------------------------------ keys and crypto ------------------------------------------ */

	private byte[] key(Map<Integer, byte[]> keys, int group) throws Status {
		byte[] k = keys.get(group);
		require(k != null, SW_NOT_FOUND);
		return k;
	}

	/** Data (track/PAN) key of a group: its track key, else its PIN key. */
	private byte[] dataKey(int group) throws Status {
		return trackKeys.containsKey(group) ? trackKeys.get(group) : key(pinKeys, group);
	}

	/** Key groups are 1-4; another index selects group 1. */
	private static int group(int index) {
		return index >= 1 && index <= 4 ? index : 1;
	}

	private byte[] panCipher(String pan, int group, byte[] random) throws Status {
		byte[] plain = Crypto.trackBcd(pan);
		for (int i = 0; random != null && random.length > 0 && i < plain.length; i++) {
			plain[i] ^= random[i % random.length];
		}
		return Crypto.encrypt(dataKey(group(group)), plain);
	}

	/** Decrypts a key under a key-encryption key and checks it against its check value. */
	private static byte[] unwrap(byte[] kek, byte[] cipher, byte[] checkValue) throws Status {
		require(cipher != null && (cipher.length == 8 || cipher.length == 16 || cipher.length == 24), SW_BAD_PARAM);
		byte[] k = Crypto.decrypt(kek, cipher);
		require(checkValue == null || checkValue.length == 0
				|| Arrays.equals(Des.kcv(k), Arrays.copyOf(checkValue, 4)), SW_SECURITY);
		return k;
	}

	private void registerKeys() {
		handlers.put(0xFF8A01EF00L, f -> { // master key under the transport key, check value appended
			byte[] data = f.bytes(2);
			require(data.length == 20 || data.length == 16, SW_BAD_PARAM);
			byte[] mk = unwrap(transportKey, Arrays.copyOf(data, 16), data.length == 20
					? Arrays.copyOfRange(data, 16, 20) : null);
			masterKeys.put(f.num(1), mk);
			return reply().put("DF02", Des.kcv(mk)).bytes();
		});
		handlers.put(0xFF8C02010000L, f -> { // (index, new key hex under the old one, check value hex)
			byte[] old = key(masterKeys, f.num(1));
			String check = f.text(3);
			masterKeys.put(f.num(1), unwrap(old, StringUtil.hexStr2Bytes(f.text(2)),
					check == null ? null : StringUtil.hexStr2Bytes(check)));
			return null;
		});
		handlers.put(0xFF8A010200L, f -> loadWorkKey(f.obj(1), pinKeys));
		handlers.put(0xFF8A010100L, f -> loadWorkKey(f.obj(1), trackKeys));
		handlers.put(0xFF8A010300L, f -> loadWorkKey(f.obj(1), macKeys));
		handlers.put(0xFF8A010301L, f -> loadWorkKey(f.obj(1), macKeys)); // session key: the MAC key slot
		handlers.put(0xFF8B000000L, f -> new byte[] { masterKeys.isEmpty() ? (byte) 0xFF
				: (byte) Collections.min(masterKeys.keySet()).intValue() });
		handlers.put(0xFF8B010000L, f -> { // terminal authentication: R || E_TK(R)
			terminalRandom = Crypto.random(8);
			serverAuthenticated = false;
			return Crypto.concat(terminalRandom, Crypto.encrypt(transportKey, terminalRandom));
		});
		handlers.put(0xFF8B020000L, f -> { // server proves the transport key: E_TK(NOT R)
			require(terminalRandom != null, SW_CONDITIONS);
			byte[] expected = terminalRandom.clone();
			for (int i = 0; i < expected.length; i++) {
				expected[i] = (byte) ~expected[i];
			}
			serverAuthenticated = Arrays.equals(f.bytes(1), Crypto.encrypt(transportKey, expected));
			require(serverAuthenticated, SW_SECURITY);
			return null;
		});
		handlers.put(0xFF8B030000L, f -> {
			require(serverAuthenticated, SW_SECURITY);
			pendingR1 = Crypto.random(8);
			return Crypto.concat(pendingR1, SERIAL_NUMBER.getBytes(ASCII));
		});
		handlers.put(0xFF8B040000L, f -> { // E_TK(MK) || KCV
			require(serverAuthenticated, SW_SECURITY);
			byte[] data = f.bytes(1);
			require(data.length == 20, SW_BAD_PARAM);
			masterKeys.put(1, unwrap(transportKey, Arrays.copyOf(data, 16), Arrays.copyOfRange(data, 16, 20)));
			serverAuthenticated = false;
			return null;
		});
		handlers.put(0xFF8A020000L, f -> { // MAC: ZalteDex (group, voucher, data) or base (index, alg, data)
			if (f.has(2)) {
				return reply().put("FF0E", Des.retailMac(key(macKeys, group(f.num(1))),
						Crypto.concat(f.bytes(2), f.bytes(3)))).bytes();
			}
			Fields m = f.obj(1);
			return reply().put("FF0E", Des.retailMac(key(macKeys, m.num(1)), m.bytes(3))).bytes();
		});
		handlers.put(0xFF8A030000L, f -> { // PIN entry
			if (f.has(2)) { // ZalteDex (amount, scenario, data key, card no, key index, data)
				byte[] key = key(pinKeys, group(f.num(5)));
				if (f.has(6)) { // data handed in to be enciphered
					return reply().put("FF07", Crypto.encrypt(key, f.bytes(6))).bytes();
				}
				String pan = f.has(4) ? new String(f.opt(4), ASCII) : card != null ? card.pan : null;
				return reply().put("FF07", Des.ecb(key, Crypto.pinBlock(enterPin(), pan), true)).bytes();
			}
			Fields p = f.obj(1); // (key index, seconds, pan, amount, prompt)
			byte[] key = key(pinKeys, p.num(1));
			show(1, p.text(5) == null ? "" : p.text(5));
			return reply().put("FF07", Des.ecb(key, Crypto.pinBlock(enterPin(), p.text(3)), true)).bytes();
		});
		handlers.put(0xFF8A090000L, f -> { // (key index, pan, pin)
			Fields p = f.obj(1);
			String pin = p.text(3);
			require(pin != null && pin.matches("\\d{4,12}"), SW_BAD_PARAM);
			return reply().put("FF07", Des.ecb(key(pinKeys, p.num(1)), Crypto.pinBlock(pin, p.text(2)), true)).bytes();
		});
		handlers.put(0xFF8A080000L, f -> reply().put("FF40", Crypto.random(8)).bytes());
		handlers.put(0xFF8A06000000L, f -> { // (mode 0 encrypt / 1 decrypt, key group, data)
			byte[] key = dataKey(f.num(2));
			byte[] data = f.bytes(3);
			require(f.num(1) == 0 || data.length % 8 == 0, SW_BAD_PARAM);
			return reply().put("FF73", f.num(1) == 0 ? Crypto.encrypt(key, data) : Crypto.decrypt(key, data)).bytes();
		});
		handlers.put(0xFF8A100000L, f -> { // (length high, length low, data, out, in, ksn)
			int len = (f.num(1) & 0xFF) << 8 | f.bytes(2)[0] & 0xFF;
			byte[] data = f.bytes(3);
			require(len <= data.length, SW_BAD_PARAM);
			byte[] plain = Crypto.concat(Arrays.copyOf(data, len), f.opt(4), f.opt(5));
			return reply().put("FF73", Crypto.encrypt(dataKey(1), plain)).bytes();
		});
		handlers.put(0xFF8C000000L, f -> { // X.509 certificate
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			try {
				certificates.put(f.num(1), cf.generateCertificate(new ByteArrayInputStream(f.bytes(2))).getPublicKey());
			} catch (Exception e) {
				throw new Status(SW_BAD_DATA);
			}
			return null;
		});
		handlers.put(0xFF8C010000L, f -> { // PIN under the certificate's public key
			PublicKey pub = certificates.get(f.num(1));
			require(pub != null, SW_NOT_FOUND);
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, pub);
			return reply().put("FF48", rsa.doFinal(enterPin().getBytes(ASCII))).bytes();
		});
		handlers.put(0xFF8C02000000L, f -> {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			return reply().put("FF78", gen.generateKeyPair().getPublic().getEncoded()).bytes();
		});
	}

	/** (master key index, key index, cipher under that master key, check value) */
	private byte[] loadWorkKey(Fields p, Map<Integer, byte[]> slot) throws Status {
		byte[] mk = key(masterKeys, p.num(1));
		slot.put(p.num(2), unwrap(mk, p.bytes(3), p.opt(4)));
		return null;
	}

	/** A PIN from the keypad, or the one the cardholder of the presented card types. */
	private String enterPin() throws Exception {
		prompt(0xCE03);
		String pin = awaitEntry(card != null ? card.pin : null);
		require(pin.length() >= 4 && pin.length() <= 12, SW_BAD_PARAM);
		return pin;
	}

	/* ------------------------------------------ EMV and qPBOC ------------------------------------------ */

	private void registerEmv() {
		handlers.put(0xFF81000000L, f -> { // AID: MPosAID fields or raw TLV (9F06 = AID)
			Map<String, byte[]> aid = new LinkedHashMap<String, byte[]>();
			Fields a = f.obj(1);
			if (a.items.isEmpty() || !a.items.get(0).tag.equals("DF01")) {
				aid = map(f.bytes(1));
			} else {
				String[] tags = { "9F06", "DF01", "9F09", "DF11", "DF13", "DF12", "9F1B", "DF15", "DF16", "DF17", "DF14" };
				for (int i = 0; i < tags.length; i++) {
					if (a.has(i + 1)) {
						aid.put(tags[i], a.opt(i + 1));
					}
				}
			}
			require(aid.containsKey("9F06") && aid.get("9F06").length >= 5, SW_BAD_PARAM);
			aids.put(ByteUtils.byte2hex(aid.get("9F06")), aid);
			return null;
		});
		handlers.put(0xFF81010000L, f -> {
			aids.clear();
			return null;
		});
		handlers.put(0xFF81090000L, f -> {
			require(aids.remove(ByteUtils.byte2hex(f.obj(1).bytes(1))) != null, SW_NOT_FOUND);
			return null;
		});
		handlers.put(0xFF81020000L, f -> { // CA public key: fields or raw TLV; the checksum must match
			Fields k = f.obj(1);
			byte[] rid, modulus, exponent, checksum;
			int index;
			if (!k.items.isEmpty() && k.items.get(0).tag.equals("DF01")) {
				rid = k.bytes(1);
				index = k.num(2) & 0xFF;
				modulus = k.bytes(3);
				exponent = k.bytes(4);
				checksum = k.opt(6);
			} else {
				Map<String, byte[]> t = map(f.bytes(1));
				rid = t.get("9F06");
				require(rid != null && t.get("9F22") != null && t.get("DF02") != null && t.get("DF04") != null, SW_BAD_PARAM);
				index = t.get("9F22")[0] & 0xFF;
				modulus = t.get("DF02");
				exponent = t.get("DF04");
				checksum = t.get("DF03");
			}
			byte[] sha = MessageDigest.getInstance("SHA-1").digest(Crypto.concat(rid, new byte[] { (byte) index },
					modulus, exponent));
			require(checksum == null || checksum.length == 0 || Arrays.equals(checksum, sha), SW_SECURITY);
			caKeys.put(ByteUtils.byte2hex(rid) + String.format("%02X", index), Crypto.concat(modulus, exponent));
			return reply().put("FF36", sha).bytes();
		});
		handlers.put(0xFF81030000L, f -> {
			Fields k = f.obj(1);
			require(caKeys.remove(ByteUtils.byte2hex(k.bytes(1)) + String.format("%02X", k.num(2) & 0xFF)) != null,
					SW_NOT_FOUND);
			return null;
		});
		handlers.put(0xFF81040000L, f -> {
			caKeys.clear();
			return null;
		});
		handlers.put(0xFF81050000L, f -> {
			terminalTlv.putAll(map(f.bytes(1)));
			return null;
		});
		handlers.put(0xFF81070000L, f -> { // (DOL type, [tag])
			List<String> tags = new ArrayList<String>();
			for (byte[] t : f.list(2)) {
				tags.add(new String(t, ASCII).toUpperCase());
			}
			dols.put(f.num(1), tags);
			return null;
		});
		handlers.put(0xFF81080000L, f -> {
			List<String> tags = dols.get(f.num(1));
			require(tags != null, SW_NOT_FOUND);
			Reply r = reply();
			for (String tag : tags) {
				byte[] v = trade != null && trade.containsKey(tag) ? trade.get(tag) : terminalTlv.get(tag);
				r.put(tag, v);
			}
			return r.bytes();
		});
		handlers.put(0xFF81100000L, f -> { // start: (trans type, amount, other amount, date, time, force online)
			Fields p = f.obj(1);
			SimulatedCard c = awaitCard("I", 0xCE10);
			require(c.kind == SimulatedCard.Kind.IC, SW_CONDITIONS);
			trade = newTrade(c, p.num(1), p.lng(2), p.lng(3), p.text(4));
			forceOnline = p.num(6) != 0;
			if (matchingAid(c) == null) {
				trade = null;
				return reply().put("FF71", 0xFE).bytes();
			}
			return reply().put("FF71", 0xA0).bytes();
		});
		handlers.put(0xFF81110000L, f -> {
			require(trade != null, SW_CONDITIONS);
			return reply().put("FF71", Arrays.equals(f.obj(1).bytes(1), card.aid) ? 0xA0 : 0xFF).bytes();
		});
		handlers.put(0xFF81120000L, f -> { // read application data
			require(trade != null && card != null, SW_CONDITIONS);
			trade.putAll(map(f.opt(1) == null ? new byte[0] : f.opt(1)));
			return reply().put("FF71", 0xA0).put("FF6C", card.pin != null ? 1 : 0).put("FF03", card.pan)
					.put("57", card.track2()).put("5F20", card.holderName).put("5F24", card.expiry + "31")
					.put("5F34", card.panSequence).bytes();
		});
		handlers.put(0xFF81130000L, f -> { // after cardholder verification: offline approve or go online
			require(trade != null, SW_CONDITIONS);
			Fields v = f.obj(1);
			if (v.num(1) != 0) {
				return reply().put("FF71", 0x01).bytes();
			}
			long amount = Long.parseLong(ByteUtils.byte2hex(trade.get("9F02")));
			byte[] floor = matchingAid(card).get("9F1B");
			boolean offline = !forceOnline && floor != null
					&& amount < new java.math.BigInteger(1, floor).longValue();
			byte[] data = Crypto.concat(new byte[] { (byte) (offline ? 0x40 : 0x80) }, cryptogram(offline ? 0x40 : 0x80));
			return reply().put("FF71", offline ? 0x00 : 0x02).put("FF56", data).bytes();
		});
		handlers.put(0xFF81140000L, f -> { // (online result, response code, issuer data)
			require(trade != null, SW_CONDITIONS);
			Fields d = f.obj(1);
			boolean approved = d.num(1) == 0 && "00".equals(d.text(2));
			runScripts(d.opt(3));
			int cid = approved ? 0x40 : 0x00;
			byte[] data = Crypto.concat(new byte[] { (byte) cid }, cryptogram(cid));
			trade = null;
			return reply().put("FF71", approved ? 0x00 : 0x01).put("FF56", data).bytes();
		});
		handlers.put(0xFF81150000L, f -> {
			trade = null;
			return null;
		});
		handlers.put(0xFF81200000L, f -> { // qPBOC: (trans type, amount, date, time)
			Fields p = f.obj(1);
			SimulatedCard c = awaitCard("T", 0xCE11);
			require(c.kind == SimulatedCard.Kind.CONTACTLESS, SW_CONDITIONS);
			long amount = p.lng(2);
			require(amount > 0, SW_BAD_PARAM);
			if (amount > c.offlineBalance) {
				trade = newTrade(c, p.num(1), amount, 0, p.text(3));
				return reply().put("FF71", 0x02).bytes();
			}
			c.offlineBalance -= amount;
			Map<String, byte[]> t = newTrade(c, p.num(1), amount, 0, p.text(3));
			byte[] flow = reply().put("9A", t.get("9A")).put("9F21", bcd(p.text(4) == null ? now("HHmmss")
					: p.text(4), 3)).put("5F2A", t.get("5F2A")).put("9F26", cryptogramOf(c, t, 0x40)).bytes();
			offlineFlows.add(reply().put("FF74", flow).put("FF03", c.pan)
					.put("5F24", StringUtil.hexStr2Bytes(c.expiry + "31")).put("9F02", t.get("9F02"))
					.put("5F34", c.panSequence).bytes());
			return reply().put("FF71", 0x00).bytes();
		});
		handlers.put(0xFF81210000L, f -> flow(f.num(2)));
		handlers.put(0xFF81220000L, f -> {
			offlineFlows.remove(flow(f.num(2)));
			return null;
		});
		handlers.put(0xFF81230000L, f -> reply().put("FF77", bcd(String.valueOf(offlineFlows.size()), 2)).bytes());
		handlers.put(0xFF81240000L, f -> {
			offlineFlows.clear();
			return null;
		});
	}

	private byte[] flow(int index) throws Status {
		require(index >= 0 && index < offlineFlows.size(), SW_NOT_FOUND);
		return offlineFlows.get(index);
	}

	/** The AID list entry the card's application matches (partial selection by prefix). */
	private Map<String, byte[]> matchingAid(SimulatedCard c) {
		String cardAid = ByteUtils.byte2hex(c.aid);
		for (Map.Entry<String, Map<String, byte[]>> e : aids.entrySet()) {
			if (cardAid.startsWith(e.getKey())) {
				return e.getValue();
			}
		}
		return null;
	}

	private Map<String, byte[]> newTrade(SimulatedCard c, int transType, long amount, long other, String date) {
		Map<String, byte[]> t = new LinkedHashMap<String, byte[]>();
		t.put("9F02", bcd(String.valueOf(amount), 6));
		t.put("9F03", bcd(String.valueOf(other), 6));
		t.put("9F1A", terminalTlv.containsKey("9F1A") ? terminalTlv.get("9F1A") : StringUtil.hexStr2Bytes("0156"));
		t.put("95", new byte[5]);
		t.put("5F2A", terminalTlv.containsKey("5F2A") ? terminalTlv.get("5F2A") : StringUtil.hexStr2Bytes("0156"));
		t.put("9A", bcd(date != null && date.replaceAll("\\D", "").length() >= 6 ? date : now("yyMMdd"), 3));
		t.put("9C", new byte[] { (byte) transType });
		t.put("9F37", Crypto.random(4));
		t.put("82", StringUtil.hexStr2Bytes("7C00"));
		c.atc++;
		t.put("9F36", new byte[] { (byte) (c.atc >> 8), (byte) c.atc });
		t.put("84", c.aid);
		nextTrace();
		return t;
	}

	/** Each card transaction takes the next trace number. */
	private void nextTrace() {
		String trace = new String(userData.get("trace"), ASCII);
		userData.put("trace", String.format("%06d", Integer.parseInt(trace) % 999999 + 1).getBytes(ASCII));
	}

	/** Application cryptogram of the card (8 bytes, 3DES MAC over the trade data) as 9F26/9F27/... TLVs. */
	private byte[] cryptogram(int cid) {
		return reply().put("9F26", cryptogramOf(card, trade, cid)).put("9F27", cid)
				.put("9F10", StringUtil.hexStr2Bytes("07010103A0A000")).putAll(trade).bytes();
	}

	private static byte[] cryptogramOf(SimulatedCard c, Map<String, byte[]> t, int cid) {
		return Des.retailMac(c.cardKey, Crypto.concat(new byte[] { (byte) cid }, t.get("9F02"), t.get("9F03"),
				t.get("9F1A"), t.get("95"), t.get("5F2A"), t.get("9A"), t.get("9C"), t.get("9F37"), t.get("82"),
				t.get("9F36")));
	}

	/** Issuer scripts (71/72, each 9F18 id + 86 commands) run; the results are kept for reading. */
	private void runScripts(byte[] issuerData) throws Status {
		if (issuerData == null) {
			return;
		}
		Reply results = reply();
		boolean any = false;
		for (Item t : parse(issuerData)) {
			if (t.tag.equals("71") || t.tag.equals("72")) {
				byte[] id = map(t.value).get("9F18");
				results.put("DF31", Crypto.concat(new byte[] { 0x20 }, id == null ? new byte[4] : id));
				any = true;
			}
		}
		scriptResult = any ? results.bytes() : null;
	}

	/* ------------------------------------------ ZalteDex commands ------------------------------------------ */

	private void registerZalteDex() {
		handlers.put(0xFC03000000L, f -> { // swipe/insert + PIN: (amount, PIN key group, -, track key group,
			// voucher, swipe s, PIN s, trans type, yyMMdd, HHmmss, ddHHmmss)
			SimulatedCard c = awaitCard("SI", 0xCE11);
			if (entry == 'S' && c.hasChip()) {
				throw new Status(SW_INSERT_IC);
			}
			byte[] pinKey = key(pinKeys, group(f.num(2)));
			int dataGroup = group(f.num(4));
			byte[] pinBlock = Des.ecb(pinKey, Crypto.pinBlock(enterPin(), c.pan), true);
			Reply r = reply().put("FF07", pinBlock)
					.put("FF08", Crypto.encrypt(dataKey(dataGroup), Crypto.trackBcd(c.track2())))
					.put("FF0F", panCipher(c.pan, dataGroup, f.opt(5))).put("FF03", c.pan).put("5F24", c.expiry);
			if (entry == 'I') {
				trade = newTrade(c, f.num(8), Long.parseLong("0" + new String(f.bytes(1), ASCII).replaceAll("\\D", "")),
						0, f.text(9));
				r.put("DF12", cryptogram(0x80)).put("5F34", c.panSequence);
			} else {
				nextTrace();
			}
			return r.bytes();
		});
		handlers.put(0xFC03010000L, f -> { // (1 approved online / 2 failed, field 55, field 39, field 38)
			require(trade != null && card != null, SW_CONDITIONS);
			boolean approved = f.num(1) == 1 && "00".equals(f.text(3));
			runScripts(f.opt(2));
			byte[] data = approved ? cryptogram(0x40) : null;
			trade = null;
			return approved ? reply().put("FF71", 0).put("DF14", data).bytes() : reply().put("FF71", 1).bytes();
		});
		handlers.put(0xFC03020000L, f -> scriptResult == null ? reply().put("DF15", 1).bytes()
				: reply().put("DF15", 0).put("DF12", scriptResult).bytes());
		handlers.put(0xFC03020100L, f -> {
			scriptResult = null;
			return null;
		});
		handlers.put(0xFC03030000L, f -> {
			idleLine = f.text(1) == null ? "" : f.text(1);
			return null;
		});
		handlers.put(0xFC03050000L, f -> {
			int mode = f.num(1);
			require(mode == 0 || mode == 1, SW_BAD_PARAM);
			workMode = mode;
			return null;
		});
		handlers.put(0xFC03060000L, f -> null); // POS parameters: none are defined
		handlers.put(0xFC03070000L, f -> { // (trade fields, cut, lines): sign, store, print
			Fields p = f.obj(1);
			require(signatures.size() < SIGNATURE_CAPACITY, SW_FULL);
			show(1, "");
			byte[] image = await(pad::poll);
			print(f.list(3), image);
			byte[] record = reply().put("DF01", p.opt(1)).put("DF02", p.opt(2)).put("DF03", p.opt(3))
					.put("DF04", p.opt(4)).put("DF05", p.opt(5)).put("DF06", image).bytes();
			CRC32 crc = new CRC32();
			crc.update(record);
			byte[] id = ByteBuffer.allocate(4).putInt((int) crc.getValue()).array();
			signatures.put(ByteUtils.byte2hex(id), record);
			return reply().put("DF06", id).bytes();
		});
		handlers.put(0xFC03080000L, f -> {
			ByteArrayOutputStream ids = new ByteArrayOutputStream();
			ids.write(signatures.size());
			for (String id : signatures.keySet()) {
				ids.write(StringUtil.hexStr2Bytes(id), 0, 4);
			}
			return reply().put("DF07", ids.toByteArray()).bytes();
		});
		handlers.put(0xFC03090000L, f -> {
			byte[] record = signatures.get(ByteUtils.byte2hex(f.bytes(1)));
			require(record != null, SW_NOT_FOUND);
			return reply().put("DF08", record).bytes();
		});
		handlers.put(0xFC030A0000L, f -> {
			require(signatures.remove(ByteUtils.byte2hex(f.bytes(1))) != null, SW_NOT_FOUND);
			return null;
		});
		handlers.put(0xFC030C0000L, f -> {
			pendingR1 = Crypto.random(8);
			return reply().put("DF0B", pendingR1).bytes();
		});
		handlers.put(0xFC030D0000L, f -> { // (E_TK(R1), master key, 4 groups of PIN and MAC keys)
			Fields c = f.obj(1);
			require(pendingR1 != null, SW_CONDITIONS);
			byte[] r1 = pendingR1;
			pendingR1 = null;
			require(Arrays.equals(Crypto.encrypt(transportKey, r1), c.bytes(1)), SW_SECURITY);
			Fields mkInfo = c.obj(2);
			byte[] mk = unwrap(transportKey, mkInfo.bytes(1), mkInfo.opt(2));
			Map<Integer, byte[]> pins = new HashMap<Integer, byte[]>();
			Map<Integer, byte[]> macs = new HashMap<Integer, byte[]>();
			for (int g = 1; g <= 4; g++) {
				if (c.has(2 + g)) {
					Fields group = c.obj(2 + g);
					if (group.has(1)) {
						pins.put(g, unwrap(mk, group.obj(1).bytes(1), group.obj(1).opt(2)));
					}
					if (group.has(2)) {
						macs.put(g, unwrap(mk, group.obj(2).bytes(1), group.obj(2).opt(2)));
					}
				}
			}
			masterKeys.put(1, mk);
			pinKeys.putAll(pins);
			macKeys.putAll(macs);
			return null;
		});
		handlers.put(0xFC03FFFF01L, f -> { // (track type, -, -): tracks under the group 1 data key
			SimulatedCard c = awaitCard("S", 0xCE01);
			String track = f.num(1) == 3 ? c.track3() : c.track2();
			require(!track.isEmpty(), SW_NOT_FOUND);
			return reply().put("FF08", Crypto.encrypt(dataKey(1), Crypto.trackBcd(track))).bytes();
		});
		handlers.put(0xFC03100000L, f -> {
			masterKeys.clear();
			pinKeys.clear();
			macKeys.clear();
			trackKeys.clear();
			return null;
		});
	}

	/* ------------------------------------------ firmware ------------------------------------------ */

	public synchronized boolean beginFirmware(int total) {
		if (!firmwareMode || total <= 0) {
			return false;
		}
		try {
			firmwareDigest = MessageDigest.getInstance("SHA-1");
		} catch (Exception e) {
			return false;
		}
		firmwareBytes = 0;
		return true;
	}

	public synchronized void writeFirmware(byte[] block, int n) {
		firmwareDigest.update(block, 0, n);
		firmwareBytes += n;
	}

	/** The new firmware's version is named after its image. */
	public synchronized boolean endFirmware() {
		if (!firmwareMode || firmwareBytes == 0) {
			return false;
		}
		firmwareVersion = "2." + ByteUtils.byte2hex(Arrays.copyOf(firmwareDigest.digest(), 3));
		firmwareMode = false;
		return true;
	}
}
