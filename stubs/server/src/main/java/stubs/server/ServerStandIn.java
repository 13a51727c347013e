/*
 * Stand-in for the app's and the SDK's servers, written for this project (the real ones can't be reached here).
 * One program on the JDK's com.sun.net.httpserver, on the ports the code's URLs name (80, 443, 8081, 8181);
 * the JVM's hosts file (stubs/server/hosts) maps every host the code names to this machine.
 * It keeps its state in memory and computes each answer from the requests:
 *  - member actions routed by "action_cmd" whatever the path (login, register, getback_password, change_password,
 *    user_update, logout), "error_code" as a JSON string; getback_password sets a new password and "mails" it
 *    (kept in mails);
 *  - gps_upload (stores the position, answers a weather key) and the weather for that key;
 *  - assign_wxdevice (device id and QR ticket derived from the MAC);
 *  - the dial JSON and firmware update.json, built from the small files it serves (dial image and bin, firmware bin)
 *    with their MD5, GET or POST, "?t=" ignored; the user manual page;
 *  - the cloud-sync key, member and fitness records (serverdataload replacement);
 *  - validate_sdk, the SDK's licence check, which it always refuses (HTTP 200 with errcode 40101).
 * Run alone: java -cp target/test-classes:target/classes:$(cat target/cp.txt) stubs.server.ServerStandIn
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServerStandIn {

    /** The firmware number the stand-in offers: update.json's versionCode is the product code, "V" and this number. */
    public static final int FIRMWARE_NUMBER = 120;
    /** How many dials the dial JSON lists (dial1 .. dialN, a bin and a preview each). */
    public static final int DIALS = 3;
    public static final int LICENCE_REFUSED = 40101;
    private static final Pattern DIAL_FILE = Pattern.compile(".*/dial(\\d+)\\.(bin|png)");

    private static ServerStandIn instance;

    public static class Account {
        public String username, pwdHash, memberId, nickname = "", birth = "";
        public int gender = 1, stride, version;
        public float height, weight;
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Account> tokens = new ConcurrentHashMap<>();
    /** last position per weather key: {lat, lon} */
    public final Map<String, double[]> weatherKeys = new ConcurrentHashMap<>();
    public final Map<String, String> wxDevices = new ConcurrentHashMap<>();
    /** cloud sync: fitness records per member id */
    public final Map<String, JsonArray> fitness = new ConcurrentHashMap<>();
    public final List<String> requests = new ArrayList<>();
    /** the last mail sent to each account (getback_password): its text names the new password */
    public final Map<String, String> mails = new ConcurrentHashMap<>();

    private final List<HttpServer> servers = new ArrayList<>();
    final byte[] firmware = content("firmwareV" + FIRMWARE_NUMBER, 4096);
    final byte[][] dialBins = new byte[DIALS][];
    final byte[][] dialImages = new byte[DIALS][];

    private ServerStandIn() {
        for (int i = 0; i < DIALS; i++) {
            dialBins[i] = content("dial" + (i + 1), 2048 + 512 * i);
            dialImages[i] = png(new int[]{0x3366CC, 0xCC6633, 0x33CC66}[i % 3]);
        }
    }

    /** Starts the stand-in once per JVM and returns it. */
    public static synchronized ServerStandIn start() throws Exception {
        if (instance == null) {
            ServerStandIn s = new ServerStandIn();
            s.listen();
            instance = s;
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("server stand-in listening on 80, 443, 8081, 8181");
        Thread.currentThread().join();
    }

    private void listen() throws Exception {
        // listen where the hosts file points the code's hosts (this machine)
        InetAddress local = InetAddress.getByName("api.vendor.example");
        for (int port : new int[]{80, 8081, 8181}) {
            HttpServer server = HttpServer.create(new InetSocketAddress(local, port), 50);
            servers.add(server);
        }
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store != null) {
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            try (FileInputStream in = new FileInputStream(store)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers.add(https);
        }
        for (HttpServer server : servers) {
            server.createContext("/", this::handle);
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "server-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            byte[] body = ex.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.UTF_8);
            synchronized (requests) {
                requests.add(ex.getRequestMethod() + " " + host + path + " " + text);
            }
            Matcher dial = DIAL_FILE.matcher(path);
            if (path.endsWith("/update.json")) {
                json(ex, updateJson(host, path));
            } else if (path.endsWith("/dail.json")) {
                json(ex, dialJson(host));
            } else if (path.endsWith("/firmware.bin")) {
                send(ex, 200, "application/octet-stream", firmware);
            } else if (dial.matches() && Integer.parseInt(dial.group(1)) >= 1 && Integer.parseInt(dial.group(1)) <= DIALS) {
                int i = Integer.parseInt(dial.group(1)) - 1;
                boolean bin = dial.group(2).equals("bin");
                send(ex, 200, bin ? "application/octet-stream" : "image/png", bin ? dialBins[i] : dialImages[i]);
            } else if (path.contains("/docs/")) {
                String page = "<html><body><h1>User manual</h1><p>Wear the band, pair it from the Device tab, "
                        + "and sync from the Home tab.</p><p>" + path.substring(path.lastIndexOf('/') + 1)
                        + "</p></body></html>";
                send(ex, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/weather")) {
                json(ex, weather(query(ex, "key"), query(ex, "lat"), query(ex, "lon")));
            } else if (text.trim().startsWith("{")) {
                json(ex, action(JsonParser.parseString(text).getAsJsonObject()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject action(JsonObject req) throws Exception {
        String cmd = req.has("action_cmd") ? req.get("action_cmd").getAsString() : "";
        JsonObject b = req.has("body") && req.get("body").isJsonObject() ? req.getAsJsonObject("body") : new JsonObject();
        JsonObject out = new JsonObject();
        JsonObject body = new JsonObject();
        String code = "200";
        switch (cmd) {
            case "validate_sdk": {
                JsonObject r = new JsonObject();
                r.addProperty("errcode", LICENCE_REFUSED);
                r.addProperty("errmsg", "sdk not authorised");
                return r;
            }
            case "register": {
                String user = decode(str(b, "username"));
                if (user.isEmpty() || str(b, "pwd").isEmpty()) {
                    code = "40001";
                } else if (accounts.containsKey(user)) {
                    code = "41003";
                } else {
                    Account a = new Account();
                    a.username = user;
                    a.pwdHash = SysUtil.calcPasswordMd5(str(b, "pwd"));
                    a.memberId = String.valueOf(100000 + accounts.size() + 1);
                    accounts.put(user, a);
                    body.addProperty("memberid", a.memberId);
                }
                break;
            }
            case "login": {
                Account a = accounts.get(decode(str(b, "username")));
                if (a == null) {
                    code = "41001";
                } else if (!a.pwdHash.equals(str(b, "pwd"))) {
                    code = "41002";
                } else {
                    String tid = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(tid, a);
                    body.addProperty("tid", tid);
                    body.addProperty("memberid", a.memberId);
                }
                break;
            }
            case "getback_password": {
                Account a = accounts.get(decode(str(b, "username")));
                if (a == null) {
                    code = "41001";
                } else {
                    String pwd = UUID.randomUUID().toString().substring(0, 8);
                    a.pwdHash = SysUtil.calcPasswordMd5(pwd);
                    mails.put(a.username, ("chs".equals(str(b, "lang")) ? "新密码: " : "Your new password: ") + pwd);
                }
                break;
            }
            case "change_password": {
                Account a = tokens.get(str(b, "tid"));
                if (a == null) {
                    code = "40002";
                } else if (!a.pwdHash.equals(str(b, "old_password"))) {
                    code = "41002";
                } else {
                    a.pwdHash = str(b, "new_password");
                }
                break;
            }
            case "logout":
                if (tokens.remove(str(b, "tid")) == null) code = "40002";
                break;
            case "user_update": {
                Account a = tokens.get(str(b, "tid"));
                if (a == null) {
                    code = "40002";
                } else {
                    a.nickname = decode(str(b, "name"));
                    a.gender = b.has("gender") ? b.get("gender").getAsInt() : a.gender;
                    a.height = b.has("height") ? b.get("height").getAsFloat() : a.height;
                    a.weight = b.has("weight") ? b.get("weight").getAsFloat() : a.weight;
                    a.stride = b.has("stride") ? b.get("stride").getAsInt() : a.stride;
                    a.birth = str(b, "birth");
                    a.version++;
                }
                break;
            }
            case "gps_upload": {
                double lat = Double.parseDouble(str(b, "lat").isEmpty() ? "0" : str(b, "lat"));
                double lon = Double.parseDouble(str(b, "long").isEmpty() ? "0" : str(b, "long"));
                String key = SysUtil.stringToMD5(str(b, "vid") + "/" + str(b, "tid")).substring(0, 16);
                weatherKeys.put(key, new double[]{lat, lon});
                body.addProperty("weather_key", key);
                break;
            }
            case "assign_wxdevice": {
                String mac = str(b, "macid").replace(":", "").toUpperCase();
                boolean exists = wxDevices.containsKey(mac);
                if (!exists || "1".equals(str(b, "force"))) {
                    wxDevices.put(mac, "gh_" + mac.substring(0, Math.min(6, mac.length())) + "_" + mac.substring(Math.min(6, mac.length())));
                }
                body.addProperty("deviceid", wxDevices.get(mac));
                body.addProperty("qrticket", "wxdevice:" + SysUtil.stringToMD5(mac).substring(0, 24));
                body.addProperty("existflag", exists ? "1" : "0");
                break;
            }
            case "download_key": {
                Account a = member(b);
                if (a == null) code = "40002"; else body.addProperty("member", a.version);
                break;
            }
            case "download_member": {
                Account a = member(b);
                if (a == null) {
                    code = "40002";
                } else {
                    body.addProperty("memberid", a.memberId);
                    body.addProperty("uid", a.memberId);
                    JsonArray source = new JsonArray();
                    source.add(a.username);
                    body.add("source", source);
                    JsonObject info = new JsonObject();
                    info.addProperty("name", java.net.URLEncoder.encode(a.nickname, "utf-8"));
                    info.addProperty("gender", a.gender);
                    info.addProperty("height", a.height);
                    info.addProperty("weight", a.weight);
                    info.addProperty("stride", a.stride);
                    info.addProperty("birth", a.birth);
                    info.addProperty("headimg", "");
                    JsonArray list = new JsonArray();
                    list.add(info);
                    body.add("userinfo", list);
                }
                break;
            }
            case "upload_fitness": {
                Account a = member(b);
                if (a == null) {
                    code = "40002";
                    break;
                }
                JsonArray stored = fitness.computeIfAbsent(a.memberId, k -> new JsonArray());
                JsonArray succ = new JsonArray();
                if (b.has("datalist")) {
                    for (JsonElement e : b.getAsJsonArray("datalist")) {
                        JsonObject rec = e.getAsJsonObject();
                        synchronized (stored) {
                            for (int i = stored.size() - 1; i >= 0; i--) {
                                if (str(stored.get(i).getAsJsonObject(), "id").equals(str(rec, "id"))) stored.remove(i);
                            }
                            stored.add(rec);
                        }
                        succ.add(str(rec, "id"));
                    }
                }
                body.add("succkey", succ);
                break;
            }
            case "download_fitness": {
                Account a = member(b);
                if (a == null) code = "40002";
                else body.add("datalist", fitness.getOrDefault(a.memberId, new JsonArray()).deepCopy());
                break;
            }
            default:
                code = "40000";
        }
        out.addProperty("error_code", code);
        out.add("body", body);
        return out;
    }

    /** The account a sync request is for: by its token, else by its member id. */
    private Account member(JsonObject b) {
        Account a = tokens.get(str(b, "tid"));
        if (a != null) return a;
        for (Account x : accounts.values()) if (x.memberId.equals(str(b, "memberid"))) return x;
        return null;
    }

    /** .../fwupdater/{lang}/{product code}/update.json: the firmware for that product, force 1 (the app prompts). */
    private JsonObject updateJson(String host, String path) throws Exception {
        String[] parts = path.split("/");
        String versionCode = parts[parts.length - 2] + "V" + FIRMWARE_NUMBER;
        JsonObject info = new JsonObject();
        info.addProperty("versionCode", versionCode);
        info.addProperty("fwUrl", "http://" + hostOnly(host) + "/apps/smartband/keepfit/fwupdater/firmware.bin");
        info.addProperty("md5", md5(firmware));
        info.addProperty("expire", 24);
        info.addProperty("updateMode", "all");
        info.addProperty("force", 1);
        JsonObject root = new JsonObject();
        root.add("updateInfo", info);
        return root;
    }

    private JsonObject dialJson(String host) throws Exception {
        JsonObject root = new JsonObject();
        root.addProperty("expire", 3600);
        root.addProperty("domain", "http://" + hostOnly(host) + "/apps/smartband/keepfit/dials/");
        JsonArray list = new JsonArray();
        for (int i = 1; i <= DIALS; i++) {
            JsonObject dial = new JsonObject();
            dial.addProperty("name", "Dial " + i);
            dial.addProperty("image", "dial" + i + ".png");
            dial.addProperty("file", "dial" + i + ".bin");
            dial.addProperty("md5", md5(dialBins[i - 1]));
            list.add(dial);
        }
        root.add("daillist", list);
        return root;
    }

    private JsonObject weather(String key, String lat, String lon) {
        JsonObject root = new JsonObject();
        double[] pos = key == null ? null : weatherKeys.get(key);
        if (pos == null) {
            root.addProperty("error_code", 40002);
            return root;
        }
        double la = lat == null ? pos[0] : Double.parseDouble(lat);
        double lo = lon == null ? pos[1] : Double.parseDouble(lon);
        // a plain climate from the position: warmer near the equator, the weather code from the place and the day
        long today = System.currentTimeMillis() / 86400000L * 86400L;
        JsonArray days = new JsonArray();
        for (int i = 0; i < 3; i++) {
            int base = (int) Math.round(30 - Math.abs(la) / 3.0) + i;
            JsonObject d = new JsonObject();
            d.addProperty("timestamp", today + i * 86400L);
            d.addProperty("daytimeWeather", (int) (Math.abs(la * 7 + lo * 3) + i) % 8);
            d.addProperty("eveningWeather", (int) (Math.abs(la * 5 + lo * 2) + i) % 8);
            d.addProperty("lowestT", base - 6);
            d.addProperty("highestT", base + 3);
            d.addProperty("curT", base);
            d.addProperty("airQuality", (int) Math.abs(lo) % 5);
            d.addProperty("pm25", 20 + (int) Math.abs(la + lo) % 60);
            d.addProperty("uv", (int) Math.max(0, 10 - Math.abs(la) / 9));
            d.addProperty("aqi", 30 + (int) Math.abs(la * lo) % 90);
            days.add(d);
        }
        root.addProperty("error_code", 200);
        root.add("list", days);
        return root;
    }

    // ----- helpers -----

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String decode(String s) throws Exception {
        return URLDecoder.decode(s, "utf-8");
    }

    private static String hostOnly(String host) {
        int i = host.indexOf(':');
        return i < 0 ? host : host.substring(0, i);
    }

    private static String query(HttpExchange ex, String name) throws Exception {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0 && kv.substring(0, i).equals(name)) return decode(kv.substring(i + 1));
        }
        return null;
    }

    private static void json(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** A file's bytes: a 16-byte header naming it and its length, then a repeating pattern. */
    private static byte[] content(String name, int size) {
        byte[] b = new byte[size];
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(n, 0, b, 0, Math.min(12, n.length));
        b[12] = (byte) size; b[13] = (byte) (size >> 8); b[14] = (byte) (size >> 16); b[15] = (byte) (size >> 24);
        for (int i = 16; i < size; i++) b[i] = (byte) (i * 31 + name.length());
        return b;
    }

    /** A small solid-colour PNG (the dial preview). */
    private static byte[] png(int rgb) {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
