/*
 * Stand-in for the Douban FM web service that a speaker signs in to (not the real service): a
 * small HTTP server on loopback. /login checks an account's e-mail and password (JSON code "1"
 * signed in, "3" refused); /stations lists the channels, each in its group, with the stream each
 * plays, to a signed-in account. Accounts and channels are kept in memory; the test account is
 * listener@example.com / secret. start() listens on a free port and points the setting "douban.api.base" at it.
 */
package standin.douban;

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

public class DoubanServer {
    private final Map<String, String> passwords = new LinkedHashMap<>();
    /** the channels: name to group */
    private final Map<String, String> channels = new LinkedHashMap<>();
    private final Set<String> signedIn = new HashSet<>();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    public DoubanServer() {
        passwords.put("listener@example.com", "secret");
        addChannel("Chinese", "Language");
        addChannel("English", "Language");
        addChannel("Jazz", "Genre");
    }

    public synchronized void addChannel(String name, String group) {
        channels.put(name, group);
    }

    /** The paths and queries received, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The stream a channel plays. */
    public String streamUrl(String channel) {
        return getAddress() + "stream/" + Math.abs(channel.hashCode()) + ".mp3";
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("douban.api.base", getAddress());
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
                int id = 1;
                for (Map.Entry<String, String> c : channels.entrySet()) {
                    list.put(new JSONObject().put("name", c.getKey()).put("group", c.getValue()).put("id", String.valueOf(id++))
                            .put("art", getAddress() + "art/" + id + ".png").put("stream", streamUrl(c.getKey())));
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
