/*
 * Stand-in for the Pandora web service that a speaker signs in to (not the real service): a small
 * HTTP server on loopback. /login checks an account's e-mail and password (JSON code "1" signed
 * in, "3" wrong e-mail or password); /stations lists a signed-in account's stations with the
 * stream each plays. Accounts and stations are kept in memory; the test account is
 * listener@example.com / secret. start() listens on a free port and points the setting "pandora.api.base" at it.
 */
package standin.pandora;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PandoraServer {
    private final Map<String, String> passwords = new LinkedHashMap<>();
    /** station names of each account, by e-mail */
    private final Map<String, List<String>> stations = new LinkedHashMap<>();
    private final Set<String> signedIn = new HashSet<>();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    public PandoraServer() {
        addAccount("listener@example.com", "secret", "Today's Hits Radio", "Chill Out Radio");
    }

    public synchronized void addAccount(String email, String password, String... stationNames) {
        passwords.put(email, password);
        stations.put(email, new ArrayList<>(List.of(stationNames)));
    }

    /** The paths and queries received, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The stream a station of an account plays. */
    public String streamUrl(String email, String station) {
        return getAddress() + "stream/" + Math.abs((email + "/" + station).hashCode()) + ".mp3";
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("pandora.api.base", getAddress());
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        JSONObject reply = new JSONObject();
        synchronized (this) {
          try {
            requests.add(path);
            String user = q.getOrDefault("username", "");
            if (path.equals("/login")) {
                boolean ok = passwords.containsKey(user) && passwords.get(user).equals(q.getOrDefault("password", ""));
                if (ok) signedIn.add(user);
                reply.put("code", ok ? "1" : "3");
            } else if (path.equals("/stations") && signedIn.contains(user)) {
                JSONArray list = new JSONArray();
                for (String name : stations.get(user)) {
                    list.put(new JSONObject().put("name", name).put("art", getAddress() + "art/" + name.length() + ".png")
                            .put("stream", streamUrl(user, name)));
                }
                reply.put("code", "1").put("stations", list);
            } else {
                reply.put("code", "2");
            }
          } catch (org.json.JSONException e) {
            throw new IOException(e);
          }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i < 0) continue;
            m.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
