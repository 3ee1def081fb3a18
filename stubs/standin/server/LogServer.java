/*
 * Stand-in for the payment SDK's log server (mpos3-log.mpos.example, which can't be had here), on
 * StandInHttp: it stores each log record posted to /mpos3-log/log/bizlog.json (form fields) and
 * answers {"result":true,...}; a record without className, level or label is refused.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LogServer {

    private static final List<Map<String, String>> records = new ArrayList<>();

    private LogServer() {
    }

    public static void start() throws IOException {
        StandInHttp.https("/mpos3-log/log/bizlog.json", LogServer::log);
    }

    /** The records received so far, each as its form fields. */
    public static List<Map<String, String>> records() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    public static void clear() {
        synchronized (records) {
            records.clear();
        }
    }

    private static void log(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInHttp.form(new String(StandInHttp.body(ex), StandardCharsets.UTF_8));
        if (p.get("className") == null || p.get("level") == null || p.get("label") == null) {
            StandInHttp.replyJson(ex, ServiceServer.result(false, "E01", "日志不完整", null));
            return;
        }
        synchronized (records) {
            records.add(p);
        }
        StandInHttp.replyJson(ex, ServiceServer.result(true, "0000", "", null));
    }
}
