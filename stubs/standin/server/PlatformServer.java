/*
 * Stand-in for the insurer's mobile platform JSON functions (https://m.insurer.example/mobileplat/mobile), which
 * can't be had here, on StandInHttp. The app posts a URL-encoded JSON {head:{function,method},data} and reads JSON:
 * - quote/payResultConfirm {proposalNo}: records the paid proposal; answers it with resultCode "1", or "0" and a
 *   message when no proposal number is sent.
 * - customer/queryMsgNum {userCode,clientType,version}: answers the user's unread message count and the count per
 *   message type (messageTypelist [{messageType,messageNum}]), from the messages kept for that user.
 * Other functions are answered with resultCode "0".
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlatformServer {

    private static final List<String> confirmedProposals = new ArrayList<>();
    /** Unread messages per user code: message type to count, in the order the types first came. */
    private static final Map<String, Map<String, Integer>> unread = new LinkedHashMap<>();

    private PlatformServer() {
    }

    public static void start() throws IOException {
        StandInHttp.https("/mobileplat/mobile", PlatformServer::mobile);
    }

    /** Keeps one unread message of {@code messageType} for the user. */
    public static synchronized void addMessage(String userCode, String messageType) {
        unread.computeIfAbsent(userCode, k -> new LinkedHashMap<>()).merge(messageType, 1, Integer::sum);
    }

    /** The proposal numbers whose payment was confirmed, in order. */
    public static synchronized List<String> confirmedProposals() {
        return new ArrayList<>(confirmedProposals);
    }

    public static synchronized void clear() {
        confirmedProposals.clear();
        unread.clear();
    }

    private static void mobile(HttpExchange exchange) throws IOException {
        JsonObject request;
        try {
            request = JsonParser.parseString(URLDecoder.decode(
                    new String(StandInHttp.body(exchange), StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            StandInHttp.reply(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject head = request.has("head") ? request.getAsJsonObject("head") : new JsonObject();
        JsonObject data = request.has("data") ? request.getAsJsonObject("data") : new JsonObject();
        String function = text(head, "function") + "/" + text(head, "method");
        JsonObject answerHead = head.deepCopy();
        JsonObject answerData = new JsonObject();
        String result = "1";
        if ("quote/payResultConfirm".equals(function)) {
            String proposalNo = text(data, "proposalNo");
            answerData.addProperty("proposalNo", proposalNo);
            if (proposalNo.isEmpty()) {
                result = "0";
                answerHead.addProperty("message", "no proposalNo");
            } else {
                synchronized (PlatformServer.class) {
                    confirmedProposals.add(proposalNo);
                }
            }
        } else if ("customer/queryMsgNum".equals(function)) {
            int total = 0;
            JsonArray types = new JsonArray();
            synchronized (PlatformServer.class) {
                for (Map.Entry<String, Integer> type
                        : unread.getOrDefault(text(data, "userCode"), new LinkedHashMap<>()).entrySet()) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("messageType", type.getKey());
                    entry.addProperty("messageNum", type.getValue());
                    types.add(entry);
                    total += type.getValue();
                }
            }
            answerData.addProperty("messageNum", total);
            answerData.add("messageTypelist", types);
        } else {
            result = "0";
            answerHead.addProperty("message", "unknown function " + function);
        }
        answerHead.addProperty("resultCode", result);
        JsonObject answer = new JsonObject();
        answer.add("head", answerHead);
        answer.add("data", answerData);
        StandInHttp.replyJson(exchange, answer.toString());
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }
}
