/*
 * Stand-in for the payment SDK's POSP host (ISO 8583 over TCP, which can't be had here). It speaks
 * the frames PospClient writes and reads: 2-byte length, TPDU (5), header (6), then the message
 * (type, bitmap, fields, in the SDK's PospPackager layout) or, for a signature upload, the reader's
 * stored signature record. One write per reply. It checks the request MAC and computes the reply
 * MAC with the terminal's MAC key of the key group named in header byte 4 (TerminalKeys), approves
 * sales, assigns reference and authorisation numbers, and keeps the sales so that a repeated trace,
 * a reversal, a void and a refund are answered from them. Tests start and stop it; its address for
 * TxnHelper.setServers is "posp.mpos.example:<port>" (build/hosts maps the name to this machine).
 */
package standin.posp;

import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.TlvUtils;
import com.zaltedex.mpos.sdk.posp.PospPackager;
import com.zaltedex.mpos.sdk.posp.b.HexUtil;
import com.zaltedex.mpos.sdk.utils.DesUtils;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class PospHost {

    /** One transaction the host has answered. */
    public static final class Sale {
        public final String type;        // "SALE", "VOID", "REFUND", "SCRIPT" (IC script result)
        public final String trace;       // the terminal's trace number (field 48)
        public final String batch;
        public final String amount;      // 12 digits, in cents
        public final String terminal;
        public final String merchant;
        public final String referenceNo;
        public final String authCode;
        public final String responseCode;
        /** APPROVED, DECLINED, REVERSED, VOIDED or REFUNDED */
        public volatile String status;
        final byte[] reply;              // the message body as answered (for a repeated trace)

        Sale(String type, String trace, String batch, String amount, String terminal, String merchant,
             String referenceNo, String authCode, String responseCode, byte[] reply) {
            this.type = type;
            this.trace = trace;
            this.batch = batch;
            this.amount = amount;
            this.terminal = terminal;
            this.merchant = merchant;
            this.referenceNo = referenceNo;
            this.authCode = authCode;
            this.responseCode = responseCode;
            this.status = "00".equals(responseCode) ? "APPROVED" : "DECLINED";
            this.reply = reply;
        }
    }

    private static ServerSocket server;
    private static final List<Sale> sales = new ArrayList<>();
    private static final List<byte[]> signatures = new ArrayList<>();
    private static volatile boolean replying = true;
    private static volatile long limit = Long.MAX_VALUE;
    private static int sequence;

    private PospHost() {
    }

    /** Listens on 127.0.0.1:port (0 picks a free port); returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        final ServerSocket s = server;
        Thread t = new Thread(() -> {
            while (!s.isClosed()) {
                try {
                    Socket c = s.accept();
                    new Thread(() -> serve(c), "posp-standin-conn").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "posp-standin");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            server = null;
        }
        synchronized (sales) {
            sales.clear();
            signatures.clear();
        }
        replying = true;
        limit = Long.MAX_VALUE;
    }

    /** The transactions answered so far, oldest first. */
    public static List<Sale> sales() {
        synchronized (sales) {
            return new ArrayList<>(sales);
        }
    }

    /** The signature records received (reader's records, as sent). */
    public static List<byte[]> signatures() {
        synchronized (sales) {
            return new ArrayList<>(signatures);
        }
    }

    /** false: requests are still processed and kept, but no reply is written (the line drops). */
    public static void setReplying(boolean on) {
        replying = on;
    }

    /** Sales above this amount (in cents) are declined with "61" (exceeds amount limit). */
    public static void setLimit(long cents) {
        limit = cents;
    }

    private static void serve(Socket c) {
        try (Socket socket = c) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] tpdu;
            byte[] header;
            byte[] reply;
            int first = in.readUnsignedByte();
            if (first == 0xDF) {
                // a signature record as the reader stores it (TLV DF01..DF06), sent without framing
                reply = answerSignature(readRecord(socket, in, first));
                tpdu = new byte[] {0x60, 0, 0, 0, 0};
                header = new byte[] {0x60, 0x21, 0, (byte) (0x10 | SIGNATURE_KEY_GROUP), 0, 0};
            } else {
                byte[] frame = new byte[(first << 8) | in.readUnsignedByte()];
                in.readFully(frame);
                tpdu = Arrays.copyOfRange(frame, 0, 5);
                header = Arrays.copyOfRange(frame, 5, 11);
                reply = answer(header, Arrays.copyOfRange(frame, 11, frame.length));
            }
            if (reply == null || !replying) {
                return;
            }
            byte[] out = new byte[2 + 11 + reply.length];
            out[0] = (byte) ((out.length - 2) >> 8);
            out[1] = (byte) (out.length - 2);
            out[2] = tpdu[0];
            System.arraycopy(tpdu, 3, out, 3, 2);
            System.arraycopy(tpdu, 1, out, 5, 2);
            System.arraycopy(header, 0, out, 7, 6);
            System.arraycopy(reply, 0, out, 13, reply.length);
            OutputStream os = socket.getOutputStream();
            os.write(out);
            os.flush();
            // let the client read before the socket closes
            socket.shutdownOutput();
            while (in.read() >= 0) {
                // wait for the client to close
            }
        } catch (IOException ignored) {
        }
    }

    /** Reads TLV items (2-byte tags, BER lengths) until the sender pauses. */
    private static byte[] readRecord(Socket socket, DataInputStream in, int first) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(first);
        socket.setSoTimeout(300);
        try {
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
        } catch (java.net.SocketTimeoutException e) {
            // the whole record has arrived
        }
        socket.setSoTimeout(0);
        return out.toByteArray();
    }

    private static byte[] answer(byte[] header, byte[] body) {
        int type = body.length >= 2 ? ((body[0] & 0xff) << 8) | (body[1] & 0xff) : -1;
        try {
            return type == 0x0200 || type == 0x0220 || type == 0x0400 || type == 0x0620
                    ? answerIso(header[3] & 0x0f, body) : null;
        } catch (ISOException e) {
            return null;
        }
    }

    private static byte[] answerIso(int keyGroup, byte[] body) throws ISOException {
        ISOMsg req = new ISOMsg();
        req.setPackager(new PospPackager());
        req.unpack(body);
        String mti = req.getString(0);
        String terminal = req.getString(41);
        String f48 = req.getString(48);
        String trace = f48 != null && f48.length() >= 18 ? f48.substring(2, 18) : "";
        String origTrace = f48 != null && f48.length() >= 34 ? f48.substring(18, 34) : "";
        String f60 = req.getString(60);
        String batch = f60 != null && f60.length() >= 8 ? f60.substring(2, 8) : "";
        String txnType = f60 != null && f60.length() >= 2 ? f60.substring(0, 2) : "";
        byte[] macKey = TerminalKeys.macKey(terminal, keyGroup);
        byte[] voucherId = xor8((terminal + batch + trace).getBytes(StandardCharsets.US_ASCII));

        String code;
        // a script upload carries the MAC its sender was given, not one over this message
        boolean macOk = "0620".equals(mti) || macKey != null && req.hasField(64)
                && Arrays.equals(req.getBytes(64), mac(macKey, voucherId, macInput(req)));
        Sale original = null;
        String kind = null;
        synchronized (sales) {
            Sale repeated = find(terminal, trace, null);
            if (macOk && repeated != null && ("0200".equals(mti) || "0220".equals(mti))) {
                return repeated.reply;
            }
            if (!macOk) {
                code = "A0";                                   // MAC check failed
            } else if ("0400".equals(mti)) {
                original = find(terminal, origTrace, null);
                if (original != null && "00".equals(original.responseCode)) {
                    original.status = "REVERSED";
                }
                code = "00";
            } else if ("0620".equals(mti)) {
                kind = "SCRIPT";
                original = findByReference(req.getString(37));
                code = original != null ? "00" : "25";
            } else if ("22".equals(txnType) && "0200".equals(mti)) {
                kind = "SALE";
                code = Long.parseLong(req.getString(4)) > limit ? "61" : "00";
            } else if ("23".equals(txnType)) {
                kind = "VOID";
                original = find(terminal, origTrace, "SALE");
                code = original != null && "APPROVED".equals(original.status) ? "00" : "25";
            } else if ("25".equals(txnType)) {
                kind = "REFUND";
                original = findByReference(req.getString(37));
                code = original != null && "APPROVED".equals(original.status)
                        && Long.parseLong(req.getString(4)) <= Long.parseLong(original.amount) ? "00" : "25";
            } else {
                code = "12";                                   // invalid transaction
            }
            String ref = null;
            String auth = null;
            if ("SCRIPT".equals(kind)) {
                ref = req.getString(37);
            } else if (kind != null && "00".equals(code)) {
                sequence++;
                ref = String.format("%012d", System.currentTimeMillis() % 1000000L * 1000000L + sequence % 1000000);
                auth = String.format("%06d", (sequence * 7919 + Math.abs(trace.hashCode())) % 1000000);
                if (original != null) {
                    original.status = "VOID".equals(kind) ? "VOIDED" : "REFUNDED";
                }
            }
            ISOMsg resp = reply(req, code, ref, auth);
            String pan = pan(req, terminal, keyGroup);
            resp.set(2, pan);
            resp.set(44, issuer(pan));
            byte[] replyBody = signReply(resp, macKey, voucherId);
            if (kind != null) {
                sales.add(new Sale(kind, trace, batch, req.getString(4), terminal, req.getString(42), ref, auth,
                        code, replyBody));
            }
            return replyBody;
        }
    }

    private static ISOMsg reply(ISOMsg req, String code, String ref, String auth) {
        ISOMsg resp = new ISOMsg();
        resp.setPackager(new PospPackager());
        String mti = req.getString(0);
        resp.set(0, mti.substring(0, 2) + (char) (mti.charAt(2) + 1) + mti.substring(3));
        for (int f : new int[] {3, 4, 11, 22, 23, 25, 41, 42, 48, 49, 60}) {
            resp.set(f, req.getString(f));
        }
        Date now = new Date();
        resp.set(12, new SimpleDateFormat("HHmmss").format(now));
        resp.set(13, new SimpleDateFormat("MMdd").format(now));
        resp.set(37, ref != null ? ref : req.getString(37));
        resp.set(38, auth);
        resp.set(39, code);
        if (req.hasField(55)) {
            resp.set(55, new byte[] {(byte) 0x8A, 0x02, (byte) code.charAt(0), (byte) code.charAt(1)});
        }
        return resp;
    }

    /**
     * The card number from the track cipher (field 35, or 36 where the SDK puts the reader's track
     * cipher; its hex text in hex again) under the key group's PIN key, as the reader encrypts tracks.
     */
    private static String pan(ISOMsg req, String terminal, int keyGroup) {
        String f35 = req.getString(req.hasField(35) ? 35 : 36);
        byte[] key = TerminalKeys.pinKey(terminal, keyGroup);
        if (f35 == null || key == null) {
            return null;
        }
        try {
            String track = HexUtil.toHex(Des.ecb(key,
                    HexUtil.fromHex(new String(HexUtil.fromHex(f35), StandardCharsets.US_ASCII)), false));
            int d = track.indexOf('D');
            return d > 0 ? track.substring(0, d) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Issuer and acquirer institution codes (11 characters each) of a card, by its BIN; null if unknown. */
    private static String issuer(String pan) {
        String[][] bins = {{"622202", "01020000"}, {"622848", "01030000"}, {"621661", "01040000"},
                {"621700", "01050000"}, {"622588", "03080000"}};
        for (String[] bin : bins) {
            if (pan != null && pan.startsWith(bin[0])) {
                return String.format("%-11s%-11s", bin[1], "48020000");
            }
        }
        return null;
    }

    /** Packs the reply with the MAC of the terminal's key in field 64 (zeros when no key is known). */
    private static byte[] signReply(ISOMsg resp, byte[] macKey, byte[] voucherId) throws ISOException {
        resp.set(64, new byte[8]);
        if (macKey != null) {
            resp.set(64, mac(macKey, voucherId, xor8(resp.pack())));
        }
        return resp.pack();
    }

    /** The 8 bytes the terminal MACs: XOR of the message's 8-byte blocks with field 64 zeroed. */
    private static byte[] macInput(ISOMsg req) throws ISOException {
        byte[] mac = req.getBytes(64);
        req.set(64, new byte[8]);
        byte[] packed = req.pack();
        req.set(64, mac);
        return xor8(packed);
    }

    /**
     * A signature record (DF01 batch, DF02 customer, DF03 reference, DF04 terminal, DF05 trace,
     * DF06 image) is kept; the reply body is 60 bytes: 08 30 00 00 00, data key (the last 8 digits of
     * the reference number), customer (15), terminal (8), date (3 BCD yyMMdd), batch (6), trace (6),
     * result (1: 00, or 25 when the trade is unknown), and the MAC over the XOR of the rest with the
     * terminal's MAC key of group 1; the voucher id is made from data key, date and terminal as the
     * SDK reads them.
     */
    private static byte[] answerSignature(byte[] record) {
        Map<String, BERTLV> t = TlvUtils.parseTLV(record);
        String batch = text(t.get("DF01"), 6);
        String ref = text(t.get("DF03"), 12);
        String terminal = text(t.get("DF04"), 8);
        String trace = text(t.get("DF05"), 6);
        boolean known = false;
        synchronized (sales) {
            signatures.add(record);
            for (Sale s : sales) {
                known |= s.referenceNo != null && s.referenceNo.equals(ref.trim()) && s.terminal.equals(terminal.trim());
            }
        }
        byte[] body = new byte[60];
        body[0] = 0x08;
        body[1] = 0x30;
        put(body, 5, ref.substring(4));
        put(body, 13, text(t.get("DF02"), 15));
        put(body, 28, terminal);
        System.arraycopy(HexUtil.fromHex(new SimpleDateFormat("yyMMdd").format(new Date())), 0, body, 36, 3);
        put(body, 39, batch);
        put(body, 45, trace);
        body[51] = (byte) (known ? 0x00 : 0x25);
        byte[] macKey = TerminalKeys.macKey(terminal.trim(), SIGNATURE_KEY_GROUP);
        // as the SDK builds it: SignatureBuilder.sign(new String(dataKey), hex(date), hex(terminal))
        String dataKey = new String(Arrays.copyOfRange(body, 5, 13));
        String date = HexUtil.toHex(Arrays.copyOfRange(body, 36, 39));
        byte[] voucherId = dataKey.trim().isEmpty() ? null
                : xor8((dataKey + date + HexUtil.toHex(Arrays.copyOfRange(body, 28, 36))).getBytes());
        byte[] mac = macKey == null ? new byte[8] : mac(macKey, voucherId, xor8(Arrays.copyOf(body, 52)));
        System.arraycopy(mac, 0, body, 52, 8);
        return body;
    }

    private static final int SIGNATURE_KEY_GROUP = 1;

    /** ASCII text left-aligned in a field of n characters. */
    private static String text(BERTLV v, int n) {
        String s = v == null ? "" : new String(v.getValueBytes(), StandardCharsets.US_ASCII);
        s = s.length() > n ? s.substring(s.length() - n) : s;
        return String.format("%-" + n + "s", s);
    }

    private static void put(byte[] body, int at, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, body, at, b.length);
    }

    private static Sale find(String terminal, String trace, String type) {
        for (Sale s : sales) {
            if (s.terminal.equals(terminal) && s.trace.equals(trace) && (type == null || type.equals(s.type))) {
                return s;
            }
        }
        return null;
    }

    private static Sale findByReference(String ref) {
        for (Sale s : sales) {
            if (ref != null && ref.equals(s.referenceNo)) {
                return s;
            }
        }
        return null;
    }

    /** The reader's MAC (as the simulated reader's calcMAC): ANSI X9.19 over voucher id and data. */
    static byte[] mac(byte[] key, byte[] voucherId, byte[] data) {
        byte[] in = new byte[(voucherId == null ? 0 : voucherId.length) + data.length];
        if (voucherId != null) {
            System.arraycopy(voucherId, 0, in, 0, voucherId.length);
        }
        System.arraycopy(data, 0, in, in.length - data.length, data.length);
        return Des.retailMac(key, in);
    }

    static byte[] xor8(byte[] data) {
        return DesUtils.hexToBytes(DesUtils.xorChecksum(data));
    }
}
