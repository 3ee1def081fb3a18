/*
 * Stand-in for the insurer's platform (m.insurer.example, mobile.insurer.example:6969), which can't be had here, on
 * StandInHttp:
 * - POST http://mobile.insurer.example:6969/mobileserver/appVersion: the app-version query, a URL-encoded XStream
 *   DataVO (function qAndroidCheckVersion, the app's name in its ConditionVO). Answers the same DataVO with the
 *   version on offer for that app and its download address; with none on offer, without them.
 * - GET http://mobile.insurer.example:6969/mobileserver/download/<app name>.apk: the update file on offer.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Keeps the offered updates and the logged app names in two static maps, guarded by the class lock
 * that offer, clear and both handlers take, so tests can call offer before the app queries and
 * read versionQueries afterwards. appVersion URL-decodes the body as ISO-8859-1 into UTF-8 text,
 * parses it as XML, logs the app name even when nothing is on offer, and appends the version and
 * download address to the same root element before writing it back in GB2312. Any parse or
 * transform failure gives a 400 carrying the exception text.
 */
public final class InsurerServer {

    private static final String VERSION_ADDRESS = "http://mobile.insurer.example:6969";
    private static final String DOWNLOAD_PATH = "/mobileserver/download/";

    /** An update on offer: its version and file. */
    private static final class Update {
        final String version;
        final byte[] file;

        Update(String version, byte[] file) {
            this.version = version;
            this.file = file;
        }
    }

    private static final Map<String, Update> updates = new HashMap<>();
    private static final List<String> versionQueries = new ArrayList<>();

    private InsurerServer() {
    }

    public static void start() throws IOException {
        StandInHttp.http(6969, "/mobileserver/appVersion", InsurerServer::appVersion);
        StandInHttp.http(6969, DOWNLOAD_PATH, InsurerServer::download);
    }

    /** Offers {@code version} of the app named {@code appName}, with its update file. */
    public static synchronized void offer(String appName, String version, byte[] file) {
        updates.put(appName, new Update(version, file));
    }

    /** The app names the version queries asked for, in order. */
    public static synchronized List<String> versionQueries() {
        return new ArrayList<>(versionQueries);
    }

    public static synchronized void clear() {
        updates.clear();
        versionQueries.clear();
    }

    private static void appVersion(HttpExchange exchange) throws IOException {
        String xml = URLDecoder.decode(new String(StandInHttp.body(exchange), StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8);
        try {
            Document data = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            Element root = data.getDocumentElement();
            if (!"qAndroidCheckVersion".equals(text(root, "function"))) {
                StandInHttp.reply(exchange, 400, "text/plain", "unknown function".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String appName = text(root, "appName");
            Update update;
            synchronized (InsurerServer.class) {
                versionQueries.add(appName);
                update = updates.get(appName);
            }
            if (update != null) {
                append(root, "version", update.version);
                append(root, "downloadUrl", VERSION_ADDRESS + DOWNLOAD_PATH + appName + ".apk");
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(data), new StreamResult(out));
            StandInHttp.reply(exchange, 200, "text/xml; charset=GB2312", out.toString().getBytes("GB2312"));
        } catch (Exception e) {
            StandInHttp.reply(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(DOWNLOAD_PATH.length());
        Update update;
        synchronized (InsurerServer.class) {
            update = name.endsWith(".apk") ? updates.get(name.substring(0, name.length() - 4)) : null;
        }
        if (update == null) {
            StandInHttp.reply(exchange, 404, "text/plain", new byte[0]);
        } else {
            StandInHttp.reply(exchange, 200, "application/vnd.android.package-archive", update.file);
        }
    }

    private static String text(Element root, String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private static void append(Element root, String tag, String value) {
        Element element = root.getOwnerDocument().createElement(tag);
        element.setTextContent(value);
        root.appendChild(element);
    }
}
