/*
 * Stand-in for Spotify's web API and its sign-in page (not the real service): a small HTTP server
 * on loopback with accounts, tracks and playlists in memory. /authorize serves a plain sign-in form
 * that sends the browser to redirect_uri?code=... (a wrong password shows the form again),
 * /api/token trades the code for a token, and /v1/ answers the app's requests (me, me/playlists,
 * me/tracks (also saving, removing and me/tracks/contains), playlists/{id}/tracks (also adding
 * tracks to one's own), playlists/{id}/followers (follow, unfollow, contains),
 * browse/featured-playlists, search) for a Bearer token. Accounts are on the
 * free product unless a test calls setPremium. start() points the setting spotify.api.base at it.
 *
 *   java -cp <classes> standin.spotify.SpotifyService [port]
 */
package standin.spotify;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SpotifyService {

    static class Account {
        final String id;
        final String password;
        boolean premium;

        Account(String id, String password) {
            this.id = id;
            this.password = password;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> codes = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Map<String, Object>> tracks = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> playlists = new LinkedHashMap<>();
    private final Map<String, List<String>> playlistTracks = new HashMap<>();
    private final List<String> featured = new ArrayList<>();
    /**
     * Saved tracks are one list shared by all accounts in this stub, where Spotify keeps them per
     * user.
     */
    private final List<String> liked = new ArrayList<>();
    /** the playlists each account follows */
    private final Map<String, List<String>> followed = new HashMap<>();
    private HttpServer server;
    private String base;

    public SpotifyService() {
        accounts.put("listener", new Account("listener", "secret"));
        track("t1", "Aurora", "Ana Ray", "Northern Lights", 201000);
        track("t2", "Polar Night", "Ana Ray", "Northern Lights", 185000);
        track("t3", "Tide", "The Lanterns", "Harbour", 240000);
        track("t4", "Pier", "The Lanterns", "Harbour", 198000);
        playlist("p1", "Morning Mix", "listener", "t1", "t3");
        playlist("p2", "Road Trip", "spotify", "t2", "t3", "t4");
        featured.add("p2");
        liked.add("t2");
    }

    public void setPremium(String user, boolean premium) {
        accounts.get(user).premium = premium;
    }

    /** The names of the user's own playlists. */
    public synchronized List<String> playlistNames(String user) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> p : playlists.values()) {
            if (user.equals(((Map<?, ?>) p.get("owner")).get("id"))) names.add((String) p.get("name"));
        }
        return names;
    }

    public String getBaseUrl() {
        return base;
    }

    public void start() throws IOException {
        start(0);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("spotify.api.base", base);
    }

    public void stop() {
        if (server != null) server.stop(0);
        System.clearProperty("spotify.api.base");
    }

    public static void main(String[] args) throws Exception {
        SpotifyService service = new SpotifyService();
        service.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in Spotify at " + service.getBaseUrl() + " (account listener / secret)");
        Thread.currentThread().join();
    }

    private void track(String id, String name, String artist, String album, int ms) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", id);
        t.put("name", name);
        t.put("uri", "spotify:track:" + id);
        t.put("type", "track");
        t.put("duration_ms", ms);
        t.put("artists", Arrays.asList(Map.of("name", artist)));
        t.put("album", Map.of("name", album, "images", new ArrayList<>()));
        tracks.put(id, t);
    }

    private Map<String, Object> playlist(String id, String name, String owner, String... trackIds) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", id);
        p.put("name", name);
        p.put("uri", "spotify:playlist:" + id);
        p.put("type", "playlist");
        p.put("owner", Map.of("id", owner));
        p.put("images", new ArrayList<>());
        playlists.put(id, p);
        playlistTracks.put(id, new ArrayList<>(Arrays.asList(trackIds)));
        return p;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String body = read(ex.getRequestBody());
            synchronized (this) {
                if (path.equals("/authorize")) {
                    if (!body.isEmpty()) q.putAll(params(body));
                    login(ex, method, q);
                } else if (path.equals("/api/token") && method.equals("POST")) {
                    token(ex, params(body));
                } else if (path.startsWith("/v1/")) {
                    // Tokens never expire in this stub, although the token reply gives expires_in
                    // 3600; the real service rejects expired tokens.
                    Account a = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", ""));
                    if (a == null) {
                        send(ex, 401, "{\"error\":{\"status\":401,\"message\":\"Invalid access token\"}}");
                        return;
                    }
                    if (method.equals("POST") && !body.isEmpty()) q.putAll(gson.fromJson(body, Map.class));
                    Object answer = api(a, method, path.substring(4), q);
                    if (answer instanceof Integer) send(ex, (Integer) answer, "{\"error\":{\"status\":" + answer + "}}");
                    else send(ex, answer == null ? 404 : 200, answer == null ? "{\"error\":{\"status\":404}}" : gson.toJson(answer));
                } else {
                    send(ex, 404, "not found");
                }
            }
        } catch (RuntimeException e) {
            send(ex, 400, "{\"error\":{\"status\":400,\"message\":\"" + e + "\"}}");
        }
    }

    private void login(HttpExchange ex, String method, Map<String, String> q) throws IOException {
        String redirect = q.getOrDefault("redirect_uri", "");
        String message = "";
        if (method.equals("POST")) {
            Account a = accounts.get(q.getOrDefault("username", ""));
            if (a != null && a.password.equals(q.get("password"))) {
                String code = UUID.randomUUID().toString();
                codes.put(code, a);
                // The redirect carries only the code: client_id and response_type are not checked,
                // and state is not echoed back, unlike Spotify.
                ex.getResponseHeaders().add("Location", redirect + "?code=" + code);
                send(ex, 302, "");
                return;
            }
            message = "<p>Incorrect username or password.</p>";
        }
        String enc = redirect.replace("&", "&amp;").replace("\"", "&quot;");
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        send(ex, 200, "<html><body><h1>Log in</h1>" + message + "<form method=\"post\" action=\"/authorize\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + enc + "\">"
                + "<input name=\"username\"><input type=\"password\" name=\"password\"><button>Log in</button></form>"
                + "<a href=\"" + enc + "?error=access_denied\">Cancel</a></body></html>");
    }

    private void token(HttpExchange ex, Map<String, String> q) throws IOException {
        // Unlike Spotify, this stub checks no client credentials and does not match redirect_uri
        // against the one used at /authorize. Each code still works only once, because remove
        // takes it out.
        Account a = codes.remove(q.getOrDefault("code", ""));
        if (a == null || !"authorization_code".equals(q.get("grant_type"))) {
            send(ex, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, a);
        // The reply has no refresh_token or scope, which Spotify's authorization-code reply
        // includes.
        send(ex, 200, gson.toJson(Map.of("access_token", token, "token_type", "Bearer", "expires_in", 3600)));
    }

    private Object api(Account a, String method, String path, Map<String, String> q) {
        String[] p = path.split("/");
        if (path.equals("me")) {
            Map<String, Object> me = new LinkedHashMap<>();
            me.put("id", a.id);
            me.put("display_name", a.id);
            me.put("email", a.id + "@example.com");
            me.put("product", a.premium ? "premium" : "free");
            me.put("images", new ArrayList<>());
            return me;
        }
        if (path.equals("me/playlists") && method.equals("POST")) {
            Object name = q.get("name");
            if (name == null || name.toString().trim().isEmpty()) return 400;
            // A new playlist is answered with status 200 here, where Spotify answers 201 Created.
            return playlist(UUID.randomUUID().toString().substring(0, 8), name.toString(), a.id);
        }
        if (path.equals("me/playlists")) {
            List<Object> mine = new ArrayList<>();
            for (Map<String, Object> pl : playlists.values()) {
                if (a.id.equals(((Map<?, ?>) pl.get("owner")).get("id"))) mine.add(pl);
            }
            return paging(mine);
        }
        if (path.equals("me/tracks") && (method.equals("PUT") || method.equals("DELETE"))) {
            for (String id : q.getOrDefault("ids", "").split(",")) {
                liked.remove(id);
                if (method.equals("PUT") && tracks.containsKey(id)) liked.add(id);
            }
            return new LinkedHashMap<>();
        }
        if (path.equals("me/tracks/contains")) {
            List<Object> found = new ArrayList<>();
            for (String id : q.getOrDefault("ids", "").split(",")) found.add(liked.contains(id));
            return found;
        }
        if (p.length >= 3 && p[0].equals("playlists") && p[2].equals("followers") && playlists.containsKey(p[1])) {
            List<String> mine = followed.computeIfAbsent(a.id, k -> new ArrayList<>());
            if (p.length == 4 && p[3].equals("contains")) return List.of(mine.contains(p[1]));
            mine.remove(p[1]);
            if (method.equals("PUT")) mine.add(p[1]);
            return new LinkedHashMap<>();
        }
        if (p.length == 3 && p[0].equals("playlists") && p[2].equals("tracks") && method.equals("POST") && playlists.containsKey(p[1])) {
            if (!a.id.equals(((Map<?, ?>) playlists.get(p[1]).get("owner")).get("id"))) return 403;
            for (String uri : q.getOrDefault("uris", "").split(",")) {
                String id = uri.substring(uri.lastIndexOf(':') + 1);
                if (tracks.containsKey(id)) playlistTracks.get(p[1]).add(id);
            }
            // Spotify answers an added-items request with 201. This stub answers 200, and it skips
            // unknown track ids silently.
            return Map.of("snapshot_id", UUID.randomUUID().toString());
        }
        if (path.equals("me/tracks")) {
            List<Object> items = new ArrayList<>();
            for (String id : liked) items.add(Map.of("track", tracks.get(id)));
            return paging(items);
        }
        if (path.equals("browse/featured-playlists")) {
            List<Object> items = new ArrayList<>();
            for (String id : featured) items.add(playlists.get(id));
            return Map.of("message", "Featured", "playlists", paging(items));
        }
        if (p.length == 3 && p[0].equals("playlists") && p[2].equals("tracks") && playlists.containsKey(p[1])) {
            List<Object> items = new ArrayList<>();
            for (String id : playlistTracks.get(p[1])) items.add(Map.of("track", tracks.get(id)));
            return paging(items);
        }
        // Only track names are searched here. The type parameter is ignored, and artists and
        // albums are never matched.
        if (path.equals("search")) {
            String words = q.getOrDefault("q", "").toLowerCase();
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> t : tracks.values()) {
                if (!words.isEmpty() && t.get("name").toString().toLowerCase().contains(words)) found.add(t);
            }
            return Map.of("tracks", paging(found));
        }
        return null;
    }

    /**
     * Unlike Spotify's paging object, this one has no limit, next, previous or href. It always
     * starts at offset 0 and holds every item, ignoring any limit or offset the request sends.
     */
    private static Map<String, Object> paging(List<Object> items) {
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("items", items);
        page.put("total", items.size());
        page.put("offset", 0);
        return page;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!ex.getResponseHeaders().containsKey("Content-Type")) ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }
}
