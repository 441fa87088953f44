package standin;

import com.kd.SmartTokEng.MainApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the boiler's Wi-Fi module in access-point mode: POST process_data.json with the JSON
 * commands of ../shared/protocols.md, section 3, on loopback at the port of MainApplication.MODULE_URL
 * (system property module.url). It keeps its device id, the home networks in its range, what its
 * last scan found and the network it joined; every reply is computed from that state. Joining a home
 * network puts its id online on the cloud stand-in (CloudService.markOnline), as the real module
 * reports itself once it is on the Internet.
 */
public final class WifiModule {

    /** The home network in range that needs a password, and that password. */
    public static final String HOME = "HomeNet", HOME_PASSWORD = "우리집home1";

    /** Home networks in the module's range: ssid, bssid, ch, rssi, security, pairwise, group, wps, mode and password. */
    private static final List<Map<String, String>> inRange = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();
    private static List<Map<String, String>> scanned = new ArrayList<>();
    private static String id = newId(null);
    private static String network;
    private static String refused;
    private static HttpServer server;

    static {
        inRange.add(home(HOME, "00:1a:2b:3c:4d:01", "6", "-48", "WPA2PSK", HOME_PASSWORD));
        inRange.add(home("Cafe Free", "00:1a:2b:3c:4d:02", "11", "-67", "OPEN", ""));
        inRange.add(home("Neighbour", "00:1a:2b:3c:4d:03", "1", "-81", "WPA2PSK", "n3ighb0ur"));
    }

    private WifiModule() {
    }

    /** Serves process_data.json on 127.0.0.1 at the port of MODULE_URL; a second call does nothing. */
    public static synchronized void start() {
        if (server == null) server = CloudService.serve(MainApplication.MODULE_URL, "process_data.json", WifiModule::serve);
    }

    /** The device id the module reports now. */
    public static synchronized String deviceId() {
        return id;
    }

    /** The home network the module joined last, or null. */
    public static synchronized String network() {
        return network;
    }

    /** While commandType is not null the module answers that command with "fail" and changes nothing. */
    public static synchronized void refuse(String commandType) {
        refused = commandType;
    }

    private static Map<String, String> home(String ssid, String bssid, String ch, String rssi, String security, String password) {
        Map<String, String> n = new LinkedHashMap<>();
        n.put("ssid", ssid);
        n.put("bssid", bssid);
        n.put("ch", ch);
        n.put("rssi", rssi);
        n.put("security", security);
        n.put("pairwise", security.equals("OPEN") ? "NONE" : "AES");
        n.put("group", security.equals("OPEN") ? "NONE" : "AES");
        n.put("wps", "0");
        n.put("mode", "11bgn");
        n.put("password", password);
        return n;
    }

    private static String newId(String old) {
        String chars = "0123456789ABCDEF";
        StringBuilder sb = new StringBuilder();
        while (sb.length() < 16 || sb.toString().equals(old)) {
            if (sb.length() == 16) sb.setLength(0);
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static void serve(HttpExchange ex) throws IOException {
        String reply;
        try {
            reply = answer(new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            reply = null;
        }
        byte[] out = (reply == null ? "bad request" : reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(reply == null ? 400 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static synchronized String answer(JSONObject request) throws JSONException {
        String cmd = request.getString("command_id");
        String type = request.getString("command_type");
        String value = request.getString("request_value");
        if (!cmd.startsWith("kdone")) return null;
        Object data = "";
        boolean ok = !type.equals(refused);
        if (ok && type.equals("validproduct") && value.equals("get")) {
            data = "";
        } else if (ok && type.equals("productid") && value.equals("get")) {
            data = id;
        } else if (ok && type.equals("productid") && value.equals("set")) {
            id = newId(id);
        } else if (ok && type.equals("scan") && value.equals("set")) {
            scanned = new ArrayList<>(inRange);
        } else if (ok && type.equals("scan") && value.equals("get")) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < scanned.size(); i++) {
                JSONObject n = new JSONObject(scanned.get(i));
                n.remove("password");
                list.put(n.put("no", String.valueOf(i + 1)));
            }
            data = new JSONObject().put("scan list", list);
        } else if (ok && type.equals("join") && value.equals("set")) {
            ok = join(request.getJSONArray("data"));
        } else if (ok) {
            return null;
        }
        return new JSONObject().put("command_id", "incte" + cmd.substring(5)).put("command_type", type)
                .put("response_value", ok ? "ok" : "fail").put("data", data).toString();
    }

    /** Joins the network named in data when it is in range and the password fits; an empty ssid leaves access-point mode for the network joined before. */
    private static boolean join(JSONArray data) throws JSONException {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject field = data.getJSONObject(i);
            String key = field.keys().next();
            form.put(key, field.getString(key));
        }
        String ssid = form.get("ssid");
        if (ssid == null || ssid.isEmpty()) {
            if (network != null) CloudService.markOnline(id);
            return true;
        }
        for (Map<String, String> n : scanned) {
            if (n.get("ssid").equals(ssid) && (n.get("security").equalsIgnoreCase("OPEN") || n.get("password").equals(form.get("password")))) {
                network = ssid;
                CloudService.markOnline(id);
                return true;
            }
        }
        return false;
    }
}
