package standin;

import com.kd.SmartTokEng.MainApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cloud service: the mobile_*.asp pages over HTTP on loopback, at the port of
 * MainApplication.SERVER_URL (system property server.url). Users, their boiler ids, time zones and
 * sessions live in memory; every reply is computed from that state (formats: ../shared/protocols.md,
 * section 1). Boilers are known and online once the Wi-Fi module reports them (markOnline).
 */
public final class CloudService {

    /** Users by id; each is the join_check form (userID, Passwd, DeviceID, UserName, UserHp, eMail, countryCD, UserGMT) plus login. */
    private static final Map<String, Map<String, String>> users = new HashMap<>();
    private static final Set<String> known = new HashSet<>();
    private static final Set<String> online = new HashSet<>();
    private static String maintenance;
    private static HttpServer server;

    private CloudService() {
    }

    /** Serves the pages on 127.0.0.1 at the port of SERVER_URL; a second call does nothing. */
    public static synchronized void start() {
        if (server == null) server = serve(MainApplication.SERVER_URL, "", CloudService::serve);
    }

    /** Starts an HTTP server on 127.0.0.1 at the port of url, handing url's path + page to handler on daemon threads. */
    static HttpServer serve(String url, String page, HttpHandler handler) {
        URI uri = URI.create(url);
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext(uri.getPath() + page, handler);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in " + url);
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return http;
    }

    /** The Wi-Fi module of this boiler reached the service: it is known and online. */
    public static synchronized void markOnline(String deviceId) {
        known.add(deviceId);
        online.add(deviceId);
    }

    /** The boiler stopped reporting: still known, no longer online. */
    public static synchronized void markOffline(String deviceId) {
        online.remove(deviceId);
    }

    /** While text is not null every page but logout answers 202 with it (service maintenance). */
    public static synchronized void maintenance(String text) {
        maintenance = text;
    }

    /** A copy of the user's record, or null when there is no such user. */
    public static synchronized Map<String, String> user(String id) {
        Map<String, String> u = users.get(id);
        return u == null ? null : new HashMap<>(u);
    }

    /** Registration as join_check does it: 1 boiler unknown, 2 boiler taken, 4 id taken, 3 done. */
    public static synchronized String join(Map<String, String> form) {
        String dev = form.get("DeviceID");
        if (users.containsKey(form.get("userID"))) return "4|";
        if (!known.contains(dev)) return "1|";
        if (ownerOf(dev) != null) return "2|";
        Map<String, String> u = new HashMap<>(form);
        u.put("login", "0");
        users.put(form.get("userID"), u);
        return "3|";
    }

    private static void serve(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length());
        Map<String, String> form = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (type != null && type.startsWith("application/x-www-form-urlencoded") && !body.isEmpty()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                // Boiler ids match regardless of letter case: the app sends them in either.
                form.put(k, k.equalsIgnoreCase("DeviceID") ? v.toUpperCase(Locale.ROOT) : v);
            }
        }
        String reply = name.startsWith("mobile_") && name.endsWith(".asp") ? answer(name.substring(7, name.length() - 4), form) : null;
        byte[] out = (reply == null ? "no such page" : reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static synchronized String answer(String page, Map<String, String> f) {
        if (maintenance != null && !page.equals("logout")) return "202|" + maintenance + "|";
        Map<String, String> u;
        switch (page) {
            case "login_check":
                u = users.get(f.get("UserID"));
                if (u == null) return "1|";
                if (!u.get("Passwd").equals(f.get("Passwd"))) return "2|";
                u.put("login", "1");
                return "3|" + encoding(u.get("userID")) + "|";
            case "gateway_list":
                u = null;
                for (Map<String, String> each : users.values()) {
                    if (encoding(each.get("userID")).equals(f.get("UserID"))) u = each;
                }
                if (u == null) return "2|";
                String dev = u.get("DeviceID");
                return String.join("|", dev, "1", u.get("userID"), online.contains(dev) ? "1" : "0", u.get("UserGMT"),
                        u.get("countryCD"), u.get("UserName"), u.get("UserHp"), u.get("eMail"), u.get("login")) + "|";
            case "join_out_simple":
                return users.remove(f.get("UserID")) == null ? "1|" : "3|";
            case "deviceinfo_update":
                u = users.get(f.get("UserID"));
                if (u == null || !u.get("Passwd").equals(f.get("Password"))) return "4|";
                if (!known.contains(f.get("DeviceID"))) return "1|";
                Map<String, String> owner = ownerOf(f.get("DeviceID"));
                if (owner != null && owner != u) return "2|";
                if (!online.contains(f.get("DeviceID"))) return "5|";
                u.put("DeviceID", f.get("DeviceID"));
                return "3|";
            case "userinfo_find":
                for (Map<String, String> each : users.values()) {
                    if (each.get("UserName").equals(f.get("UserName")) && each.get("DeviceID").equals(f.get("DeviceID"))) {
                        return "3|" + each.get("userID") + "|";
                    }
                }
                return "1|";
            case "userinfo_update":
                u = users.get(f.get("UserID"));
                if (u == null || !u.get("UserName").equals(f.get("UserName"))) return "4|";
                if (!u.get("DeviceID").equals(f.get("DeviceID"))) return "1|";
                u.put("Passwd", f.get("Password"));
                return "3|";
            case "devicehealth_check":
                return online.contains(f.get("deviceID")) ? "3|" : "1|";
            case "join_check":
                return join(f);
            case "gmt_select":
                u = users.get(f.get("UserID"));
                if (u == null) return "4|";
                if (!u.get("DeviceID").equals(f.get("DeviceID"))) return "2|";
                return "1|" + u.get("UserGMT") + "|";
            case "gmt_update":
                u = users.get(f.get("UserID"));
                if (u == null || !u.get("DeviceID").equals(f.get("DeviceID"))) return "4|";
                u.put("UserGMT", f.get("Gmt"));
                return "1|";
            case "join_out":
                u = users.get(f.get("userID"));
                if (u == null) return "1|";
                if (!u.get("DeviceID").equals(f.get("DeviceID"))) return "2|";
                users.remove(f.get("userID"));
                return "3|";
            case "userinfo_change":
                u = users.get(f.get("userID"));
                if (u == null || !u.get("Passwd").equals(f.get("userPW"))) return "4|";
                u.put("UserName", f.get("userName"));
                u.put("UserHp", f.get("userHP"));
                u.put("eMail", f.get("userEmail"));
                u.put("UserGMT", f.get("userGmt"));
                return "3|";
            case "logout":
                u = users.get(f.get("UserID"));
                if (u == null) return "1|";
                u.put("login", "0");
                return "3|";
            default:
                return null;
        }
    }

    private static Map<String, String> ownerOf(String deviceId) {
        for (Map<String, String> each : users.values()) {
            if (each.get("DeviceID").equals(deviceId)) return each;
        }
        return null;
    }

    /** The id as the service hands it out for gateway_list: its UTF-8 bytes in hex. */
    private static String encoding(String id) {
        StringBuilder sb = new StringBuilder();
        for (byte b : id.getBytes(StandardCharsets.UTF_8)) sb.append(String.format("%02X", b));
        return sb.toString();
    }
}
