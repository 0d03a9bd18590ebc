/*
 * Stand-in for the firmware and app-version cloud (not the real service): a small HTTP server on
 * loopback. It answers the AES-encrypted, Base64-coded checkFwVersion and checkAppVersion
 * requests from the releases published to it (kept in memory), and serves the published image
 * files. The app reaches it through the setting "rxhttp.domain" (and "rxhttp.ota.domain"), which
 * start() points at it.
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FirmwareCloud {
    /** A firmware release for one project (the speaker's "project" name). */
    public static class Release {
        public final String version;
        public final String notes;
        public final byte[] image;

        public Release(String version, String notes, byte[] image) {
            this.version = version;
            this.notes = notes;
            // its header names its version, as a speaker that burns it reads it
            this.image = image.clone();
            byte[] header = ("version=" + version + "\n").getBytes(StandardCharsets.UTF_8);
            System.arraycopy(header, 0, this.image, 0, Math.min(header.length, this.image.length));
        }
    }

    private final String secret;
    private final Map<String, Release> releases = new LinkedHashMap<>();
    private final Map<String, String> appVersions = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();
    private HttpServer server;

    /** secret: the app's cloud secret key, which both sides derive the AES key from. */
    public FirmwareCloud(String secret) {
        this.secret = secret;
    }

    public synchronized void publish(String project, Release release) {
        releases.put(project, release);
    }

    public synchronized void publishApp(String platform, String version) {
        appVersions.put(platform, version);
    }

    /** The decrypted bodies of the requests received, oldest first. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("rxhttp.domain", getAddress());
        System.setProperty("rxhttp.ota.domain", getAddress());
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/checkFwVersion")) {
                reply(ex, 200, encrypt(checkFw(decrypt(body(ex)))).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/checkAppVersion")) {
                reply(ex, 200, encrypt(checkApp(decrypt(body(ex)))).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/fw/")) {
                Release r;
                synchronized (this) {
                    r = releases.get(path.substring(4));
                }
                if (r == null) reply(ex, 404, new byte[0]);
                else reply(ex, 200, r.image);
            } else {
                reply(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            reply(ex, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized String checkFw(String request) {
        received.add(request);
        JsonArray devices = JsonParser.parseString(request).getAsJsonArray();
        JsonArray results = new JsonArray();
        for (JsonElement e : devices) {
            JsonObject dev = e.getAsJsonObject();
            String project = dev.get("mcuName").getAsString();
            String current = dev.get("fwVersion").getAsString();
            Release r = releases.get(project);
            JsonObject result = new JsonObject();
            result.addProperty("code", 0);
            result.addProperty("message", "success");
            result.addProperty("projectId", project);
            result.addProperty("requestId", UUID.randomUUID().toString());
            boolean newer = r != null && compareVersions(r.version, current) > 0;
            result.addProperty("newOta", newer ? "yes" : "no");
            result.addProperty("version", r != null ? r.version : current);
            if (newer) {
                result.addProperty("domain", "//127.0.0.1:" + server.getAddress().getPort());
                result.addProperty("releaseNotes", r.notes);
                result.addProperty("upgradeWay", 1);
                JsonArray imgs = new JsonArray();
                JsonObject img = new JsonObject();
                img.addProperty("imgName", "moduleMulti");
                img.addProperty("imgVersion", r.version);
                img.addProperty("fileName", project + ".bin");
                img.addProperty("fileSize", String.valueOf(r.image.length));
                img.addProperty("uri", "/fw/" + project);
                img.addProperty("downloadCode", UUID.randomUUID().toString().substring(0, 8));
                imgs.add(img);
                result.add("imgList", imgs);
            }
            results.add(result);
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("code", 0);
        resp.addProperty("message", "success");
        resp.addProperty("requestId", UUID.randomUUID().toString());
        resp.add("result", results);
        return new Gson().toJson(resp);
    }

    private synchronized String checkApp(String request) {
        received.add(request);
        JsonObject req = JsonParser.parseString(request).getAsJsonObject();
        String latest = appVersions.get(req.get("platform").getAsString());
        JsonObject resp = new JsonObject();
        resp.addProperty("code", latest == null ? 1 : 0);
        resp.addProperty("message", latest == null ? "no release" : "success");
        if (latest != null) {
            JsonObject result = new JsonObject();
            result.addProperty("appVersion", latest);
            result.addProperty("updateState", 1);
            result.addProperty("releaseDate", System.currentTimeMillis());
            resp.add("result", result);
        }
        return new Gson().toJson(resp);
    }

    /** Compares dotted version numbers part by part. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private static long parse(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private SecretKeySpec key() throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(secret.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    private String encrypt(String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, key());
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private String decrypt(String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, key());
        return new String(c.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
