/*
 * Stand-in for the payment SDK's policy server (ccic.mpos.example, the insurer's order and payment
 * records, which can't be had here), on StandInHttp: form posts signed with Md5Signer, JSON replies
 * {"result", "errorCode", "errorMsg", "data"}. It keeps one terminal, with its merchant and the
 * card reader that serves it, and the orders and notifications it is sent.
 * - /o2o_ccic/api/policy/checkQuery.json: checks the order and answers it with the terminal,
 *   merchant, reader and the POSP host's addresses ("posp.mpos.example:<port>", backup
 *   "posp-bak.mpos.example:<port>"), plus the order's sale once one was notified.
 * - /o2o_ccic/api/trade/query.json: the merchant's sales of the given days that still stand (not
 *   reversed), as the POSP host recorded them (txnType "00200").
 * - /o2o_ccic/api/policy/pospQuery.json: a salesman's paid orders, a page at a time: the POSP
 *   host's sales joined to the orders by the notifications.
 * - /o2o_ccic/api/policy/notify.json: records a payment (referNum) or signature (signFlag=true)
 *   notification.
 */
package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.zaltedex.mpos.sdk.dadi.Md5Signer;

import standin.posp.PospHost;
import standin.posp.TerminalKeys;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class PolicyServer {

    private static final String API = "/o2o_ccic/api/";
    private static final Gson gson = new Gson();

    private static final Map<String, String> terminal = new HashMap<>();
    private static int pospPort;
    /** customerOrderNo -> the checkQuery request */
    private static final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private static final List<Map<String, String>> notifications = new ArrayList<>();

    private PolicyServer() {
    }

    /**
     * Serves the terminal {@code terminalId} of merchant {@code merchantNo} (POSP merchant id
     * {@code posMerchantId}), served by the card reader {@code deviceId}; the POSP host listens on
     * {@code port}.
     */
    public static void start(String terminalId, String merchantNo, String posMerchantId, String merchantName,
                             String deviceId, int port) throws IOException {
        synchronized (orders) {
            terminal.put("terminalId", terminalId);
            terminal.put("merchantNo", merchantNo);
            terminal.put("posMerchantId", posMerchantId);
            terminal.put("merchantName", merchantName);
            terminal.put("deviceID", deviceId);
            pospPort = port;
        }
        StandInHttp.https(API + "policy/checkQuery.json", PolicyServer::checkQuery);
        StandInHttp.https(API + "trade/query.json", PolicyServer::tradeQuery);
        StandInHttp.https(API + "policy/pospQuery.json", PolicyServer::pospQuery);
        StandInHttp.https(API + "policy/notify.json", PolicyServer::notify);
    }

    /** The notifications received so far, each as its form fields. */
    public static List<Map<String, String>> notifications() {
        synchronized (orders) {
            return new ArrayList<>(notifications);
        }
    }

    public static void clear() {
        synchronized (orders) {
            orders.clear();
            notifications.clear();
        }
    }

    private static void checkQuery(HttpExchange ex) throws IOException {
        Map<String, String> p = signedForm(ex);
        if (p == null) {
            return;
        }
        String orderNo = p.get("customerOrderNo");
        if (orderNo == null || orderNo.isEmpty()) {
            StandInHttp.replyJson(ex, ServiceServer.result(false, "P02", "订单号为空", null));
            return;
        }
        if (!positiveAmount(p.get("orderAmount"))) {
            StandInHttp.replyJson(ex, ServiceServer.result(false, "P03", "订单金额有误", null));
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (orders) {
            orders.put(orderNo, p);
            TerminalKeys.bind(terminal.get("terminalId"), terminal.get("deviceID"));
            data.putAll(terminal);
            data.put("orderAmount", p.get("orderAmount"));
            data.put("pospUrl", "posp.mpos.example:" + pospPort);
            data.put("bakPospUrl", "posp-bak.mpos.example:" + pospPort);
            Map<String, String> payment = payment(orderNo);
            PospHost.Sale sale = payment == null ? null : sale(payment.get("referNum"));
            if (sale != null) {
                Map<String, String> q = posQueryResponse(sale);
                q.put("merchantOrderNo", orderNo);
                q.put("txConfirmStatus", signed(orderNo) ? "1" : "0");
                q.put("shortPan", payment.get("shortPAN"));
                q.put("issuerCode", payment.get("issuerIdView"));
                data.put("posQueryResponse", q);
            }
        }
        StandInHttp.replyJson(ex, ServiceServer.result(true, "0000", "", gson.toJson(data)));
    }

    private static void tradeQuery(HttpExchange ex) throws IOException {
        Map<String, String> p = signedForm(ex);
        if (p == null) {
            return;
        }
        String from = p.get("txnStartTime");
        String to = p.get("txnEndTime");
        List<Map<String, String>> list = new ArrayList<>();
        for (PospHost.Sale s : PospHost.sales()) {
            String day = "20" + s.batch;
            if ("SALE".equals(s.type) && !"REVERSED".equals(s.status) && s.merchant.equals(p.get("posMerchantId"))
                    && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                list.add(posQueryResponse(s));
            }
        }
        StandInHttp.replyJson(ex, ServiceServer.result(true, "0000", "", gson.toJson(list)));
    }

    private static void pospQuery(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInHttp.form(new String(StandInHttp.body(ex), StandardCharsets.UTF_8));
        int pageSize;
        int pageNo;
        try {
            pageSize = Integer.parseInt(p.get("pageSize"));
            pageNo = Integer.parseInt(p.get("pageNo"));
        } catch (RuntimeException e) {
            StandInHttp.replyJson(ex, ServiceServer.result(false, "P04", "分页参数有误", null));
            return;
        }
        List<Map<String, String>> records = new ArrayList<>();
        synchronized (orders) {
            List<PospHost.Sale> sales = PospHost.sales();
            for (int i = sales.size() - 1; i >= 0; i--) {
                PospHost.Sale s = sales.get(i);
                Map<String, String> payment = paymentByReference(s.referenceNo);
                if (!"SALE".equals(s.type) || payment == null
                        || !Objects.equals(payment.get("employeeID"), p.get("employeeId"))) {
                    continue;
                }
                String orderNo = payment.get("customerOrderNo");
                Map<String, String> order = orders.getOrDefault(orderNo, new HashMap<>());
                Map<String, String> r = new LinkedHashMap<>();
                r.put("orderId", orderNo);
                r.put("beneficiary", order.get("beneficiary"));
                r.put("verificationCode", order.get("verificationCode"));
                r.put("carLicense", order.get("carLicense"));
                r.put("employeeName", order.get("employeeName"));
                r.put("employeeID", payment.get("employeeID"));
                r.put("orderAmount", new BigDecimal(s.amount).movePointLeft(2).toPlainString());
                r.put("traceNo", s.trace);
                r.put("terminalId", s.terminal);
                r.put("referNum", s.referenceNo);
                r.put("issName", payment.get("issuerIdView"));
                r.put("cardNum", payment.get("shortPAN"));
                r.put("payTime", payment.get("txnTime"));
                r.put("payStatus", "APPROVED".equals(s.status) ? "S" : "F");
                r.put("signFlag", signed(orderNo) ? "1" : "0");
                records.add(r);
            }
        }
        int from = Math.min(records.size(), pageNo * pageSize);
        List<Map<String, String>> page = records.subList(from, Math.min(records.size(), from + pageSize));
        StandInHttp.replyJson(ex, ServiceServer.result(true, "0000", "", gson.toJson(page)));
    }

    private static void notify(HttpExchange ex) throws IOException {
        Map<String, String> p = signedForm(ex);
        if (p == null) {
            return;
        }
        boolean signature = "true".equals(p.get("signFlag"));
        synchronized (orders) {
            if (!orders.containsKey(p.get("customerOrderNo"))) {
                StandInHttp.replyJson(ex, ServiceServer.result(false, "P05", "订单不存在", null));
                return;
            }
            if (!signature && sale(p.get("referNum")) == null) {
                StandInHttp.replyJson(ex, ServiceServer.result(false, "P06", "交易不存在", null));
                return;
            }
            notifications.add(p);
        }
        StandInHttp.replyJson(ex, ServiceServer.result(true, "0000", "", null));
    }

    /** The form, or null after a refusal when its signMsg is not the signature of the other fields. */
    private static Map<String, String> signedForm(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInHttp.form(new String(StandInHttp.body(ex), StandardCharsets.UTF_8));
        Map<String, String> signedPart = new HashMap<>(p);
        String signMsg = signedPart.remove("signMsg");
        signedPart.remove("signType");
        boolean ok = Md5Signer.sign(signedPart).equals(signMsg);
        if (!ok && signedPart.remove("signFlag") != null) {
            // some requests add signFlag after signing
            ok = Md5Signer.sign(signedPart).equals(signMsg);
        }
        if (!ok) {
            StandInHttp.replyJson(ex, ServiceServer.result(false, "P01", "签名错误", null));
            return null;
        }
        return p;
    }

    private static boolean positiveAmount(String amount) {
        try {
            return new BigDecimal(amount).signum() > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Map<String, String> posQueryResponse(PospHost.Sale s) {
        Map<String, String> q = new LinkedHashMap<>();
        q.put("txnType", "00200");
        q.put("respCode", s.responseCode);
        q.put("termBatchNo", s.batch);
        q.put("termTraceNo", s.trace);
        q.put("id", s.referenceNo);
        q.put("terminalId", s.terminal);
        return q;
    }

    private static Map<String, String> payment(String orderNo) {
        for (Map<String, String> n : notifications) {
            if (orderNo.equals(n.get("customerOrderNo")) && n.get("referNum") != null && !n.get("referNum").isEmpty()) {
                return n;
            }
        }
        return null;
    }

    private static Map<String, String> paymentByReference(String referenceNo) {
        for (Map<String, String> n : notifications) {
            if (referenceNo != null && referenceNo.equals(n.get("referNum"))) {
                return n;
            }
        }
        return null;
    }

    private static boolean signed(String orderNo) {
        for (Map<String, String> n : notifications) {
            if (orderNo.equals(n.get("customerOrderNo")) && "true".equals(n.get("signFlag"))) {
                return true;
            }
        }
        return false;
    }

    private static PospHost.Sale sale(String referenceNo) {
        for (PospHost.Sale s : PospHost.sales()) {
            if (referenceNo != null && referenceNo.equals(s.referenceNo)) {
                return s;
            }
        }
        return null;
    }
}
