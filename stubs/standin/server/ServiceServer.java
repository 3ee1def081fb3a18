/*
 * Stand-in for the payment SDK's service server (ss.mpos.example, which can't be had here), on
 * StandInHttp: form posts, JSON replies {"result", "errorCode", "errorMsg", "data"}.
 * - /ss/command/terminal/downloadWorkingKey (deviceId, random, s): checks s =
 *   md5(md5(random + deviceId) + deviceId), makes the terminal's master key and the PIN and MAC keys
 *   of key groups 1-4 (kept in TerminalKeys for the POSP host), and returns them as the card reader
 *   loads them: R1 and the master key under the reader's transport key, the working keys under the
 *   master key, each with its check value; plus the UnionPay AIDs and a CA public key.
 * - /ss/command/transaction/tradeConfirm (authId, refNo): confirms reference numbers the POSP host
 *   approved.
 * - /ss/command/transaction/uploadSignatureDD: keeps the uploaded signature file with its fields.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.zaltedex.mpos.sdk.posp.b.HexUtil;
import com.zaltedex.mpos.sdk.utils.DigestUtil;

import standin.posp.Des;
import standin.posp.PospHost;
import standin.posp.TerminalKeys;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ServiceServer {

    /** The transport key the (simulated) readers were made with; R1 and master keys travel under it. */
    public static final String TRANSPORT_KEY_HEX = "3B5C7A91D2E4F60813253749A6B8CADE";

    /** An uploaded signature: the form fields and the file. */
    public static final class Upload {
        public final Map<String, String> fields;
        public final byte[] file;

        Upload(Map<String, String> fields, byte[] file) {
            this.fields = fields;
            this.file = file;
        }
    }

    private static final SecureRandom random = new SecureRandom();
    private static final List<Upload> uploads = new ArrayList<>();
    private static final List<String> confirmed = new ArrayList<>();
    private static String capk;

    private ServiceServer() {
    }

    public static void start() throws IOException {
        StandInHttp.https("/ss/command/terminal/downloadWorkingKey", ServiceServer::downloadWorkingKey);
        StandInHttp.https("/ss/command/transaction/tradeConfirm", ServiceServer::tradeConfirm);
        StandInHttp.https("/ss/command/transaction/uploadSignatureDD", ServiceServer::uploadSignature);
    }

    public static List<Upload> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    public static List<String> confirmed() {
        synchronized (uploads) {
            return new ArrayList<>(confirmed);
        }
    }

    public static void clear() {
        synchronized (uploads) {
            uploads.clear();
            confirmed.clear();
        }
    }

    private static void downloadWorkingKey(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInHttp.form(new String(StandInHttp.body(ex), StandardCharsets.UTF_8));
        String deviceId = p.get("deviceId");
        String r1 = p.get("random");
        if (deviceId == null || r1 == null || r1.length() % 16 != 0
                || !DigestUtil.digest(DigestUtil.digest(r1 + deviceId) + deviceId).equals(p.get("s"))) {
            StandInHttp.replyJson(ex, result(false, "E01", "签名错误", null));
            return;
        }
        byte[] tk = HexUtil.fromHex(TRANSPORT_KEY_HEX);
        byte[] tmk = key();
        byte[][] pins = new byte[4][];
        byte[][] macs = new byte[4][];
        StringBuilder working = new StringBuilder();
        for (int g = 0; g < 4; g++) {
            pins[g] = key();
            macs[g] = key();
            working.append(g == 0 ? "" : ",").append("{\"index\":").append(g + 1)
                    .append(",\"pik\":").append(wrapped(tmk, pins[g]))
                    .append(",\"mak\":").append(wrapped(tmk, macs[g])).append('}');
        }
        TerminalKeys.put(deviceId, tmk, pins, macs);
        String data = "{\"cv\":\"" + HexUtil.toHex(Des.ecb(tk, HexUtil.fromHex(r1), true)) + "\","
                + "\"masterKey\":{\"tmk\":" + wrapped(tk, tmk) + "},"
                + "\"workingKeyList\":[" + working + "],"
                + "\"ic\":{\"args\":{\"1\":\"9F0608A000000333010101DF0101009F08020020\","
                + "\"2\":\"9F0608A000000333010102DF0101009F08020020\"},"
                + "\"puks\":{\"1\":\"" + capk() + "\"}}}";
        StandInHttp.replyJson(ex, result(true, "0000", "", data));
    }

    private static void tradeConfirm(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInHttp.form(new String(StandInHttp.body(ex), StandardCharsets.UTF_8));
        String refNo = p.get("refNo");
        boolean known = false;
        for (PospHost.Sale s : PospHost.sales()) {
            known |= refNo != null && refNo.equals(s.referenceNo) && "APPROVED".equals(s.status);
        }
        if (known && p.get("authId") != null && !p.get("authId").isEmpty()) {
            synchronized (uploads) {
                confirmed.add(refNo);
            }
            StandInHttp.replyJson(ex, result(true, "0000", "", null));
        } else {
            StandInHttp.replyJson(ex, result(false, "E02", "交易不存在", null));
        }
    }

    private static void uploadSignature(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = StandInHttp.multipart(StandInHttp.body(ex), type == null ? "" : type);
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        for (Map.Entry<String, byte[]> e : parts.entrySet()) {
            if (e.getKey().equals("file") || e.getKey().equals("file_file")) {
                file = e.getValue();
            } else {
                fields.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
            }
        }
        if (file == null || file.length == 0) {
            StandInHttp.replyJson(ex, result(false, "E03", "没有签名文件", null));
            return;
        }
        synchronized (uploads) {
            uploads.add(new Upload(fields, file));
        }
        StandInHttp.replyJson(ex, result(true, "0000", "", null));
    }

    static String result(boolean ok, String code, String msg, String dataJson) {
        return "{\"result\":" + ok + ",\"errorCode\":\"" + code + "\",\"errorMsg\":\"" + msg + "\""
                + (dataJson == null ? "" : ",\"data\":" + dataJson) + "}";
    }

    private static String wrapped(byte[] kek, byte[] key) {
        return "{\"encKeyBCD\":\"" + HexUtil.toHex(Des.ecb(kek, key, true)) + "\",\"cv\":\""
                + HexUtil.toHex(Des.kcv(key)) + "\"}";
    }

    private static byte[] key() {
        byte[] k = new byte[16];
        random.nextBytes(k);
        return k;
    }

    /** A CA public key as the reader loads it: 9F06 RID, 9F22 index, DF02 modulus, DF04 exponent, DF03 SHA-1. */
    private static synchronized String capk() {
        if (capk == null) {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(1024, random);
                RSAPublicKey pub = (RSAPublicKey) g.generateKeyPair().getPublic();
                byte[] rid = HexUtil.fromHex("A000000333");
                byte[] mod = unsigned(pub.getModulus());
                byte[] exp = unsigned(pub.getPublicExponent());
                MessageDigest sha = MessageDigest.getInstance("SHA-1");
                sha.update(rid);
                sha.update((byte) 0x01);
                sha.update(mod);
                sha.update(exp);
                capk = "9F0605" + HexUtil.toHex(rid) + "9F220101" + "DF028180" + HexUtil.toHex(mod)
                        + "DF04" + String.format("%02X", exp.length) + HexUtil.toHex(exp)
                        + "DF0314" + HexUtil.toHex(sha.digest());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return capk;
    }

    private static byte[] unsigned(BigInteger n) {
        byte[] b = n.toByteArray();
        return b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }
}
