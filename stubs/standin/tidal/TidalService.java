/*
 * Stand-in for Tidal's web API and its sign-in page (not the real service): a small HTTP server
 * on loopback with a catalogue, accounts, sessions, favourites and playlists in memory. It answers
 * the requests of the app's TidalApi under /v1/ (Bearer token of a signed-in account), serves a
 * plain sign-in form at /login that sends the browser to redirect_uri?code=..., and trades the
 * code for a token at /oauth2/token. Accounts are not subscribed unless a test calls
 * setSubscribed. start() points the setting tidal.api.base at it.
 *
 *   java -cp <classes> standin.tidal.TidalService [port]
 */
package standin.tidal;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each request is logged, form fields from a non-GET body are merged into the query, and then,
 * under the instance lock, it goes to the sign-in page, the code exchange or the /v1/ tree. That
 * tree finds the account by its Bearer token and walks the path segments in api. handle turns
 * api's answer into a reply: null gives 404, an Integer gives that bare status, and anything else
 * is sent as JSON. Lookups go through object and page, and any runtime error is sent back as a 400
 * carrying the exception text.
 */
public class TidalService {

    /** An account: its favourites (kind -> ids, newest last) and its own playlists. */
    public static class Account {
        public final long userId;
        public final String username;
        final String password;
        boolean subscribed;
        final Map<String, List<String>> favorites = new HashMap<>();
        final List<String> playlists = new ArrayList<>();

        Account(long userId, String username, String password) {
            this.userId = userId;
            this.username = username;
            this.password = password;
            for (String kind : KINDS) favorites.put(kind, new ArrayList<>());
        }
    }

    static final List<String> KINDS = Arrays.asList("tracks", "albums", "artists", "playlists");
    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> codes = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Map<String, Object>> artists = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> albums = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> tracks = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> playlists = new LinkedHashMap<>();
    /** playlist uuid -> track ids */
    private final Map<String, List<String>> playlistTracks = new HashMap<>();
    /** "featured/new" -> kind -> ids */
    private final Map<String, Map<String, List<String>>> sections = new LinkedHashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String base;

    public TidalService() {
        addAccount("listener", "secret");
        artist("1", "Ana Ray");
        artist("2", "The Lanterns");
        album("10", "Northern Lights", "1");
        album("11", "Harbour", "2");
        track("100", "Aurora", "10");
        track("101", "Polar Night", "10");
        track("102", "Midnight Sun", "10");
        track("110", "Tide", "11");
        track("111", "Pier", "11");
        playlist("0b7a4c7e-morning", "Morning Coffee", "101", "110");
        playlist("5d1f2a90-focus", "Focus", "100", "111");
        section("featured/new", "0b7a4c7e-morning", "11,10", "110,100,102");
        section("featured/recommended", "5d1f2a90-focus", "10", "101");
        section("rising/new", "", "11", "111,110");
        section("discovery/new", "5d1f2a90-focus", "", "102");
        section("genres/pop", "0b7a4c7e-morning", "10,11", "100,110");
        section("moods/relax", "0b7a4c7e-morning,5d1f2a90-focus", "", "");
    }

    // ---- set-up and checks for tests ----

    public synchronized Account addAccount(String username, String password) {
        Account a = new Account(1000 + accounts.size() + 1, username, password);
        accounts.put(username, a);
        return a;
    }

    public synchronized void setSubscribed(String username, boolean subscribed) {
        accounts.get(username).subscribed = subscribed;
    }

    /** The ids of an account's favourites of a kind (tracks, albums, artists, playlists). */
    public synchronized List<String> favorites(String username, String kind) {
        return new ArrayList<>(accounts.get(username).favorites.get(kind));
    }

    /** A playlist the account makes (private: only its owner sees it), with the tracks given; its uuid. */
    public synchronized String ownPlaylist(String username, String title, String... trackIds) {
        return ownPlaylist(accounts.get(username), title, trackIds);
    }

    private String ownPlaylist(Account a, String title, String... trackIds) {
        String uuid = UUID.randomUUID().toString();
        playlist(uuid, title, trackIds);
        playlists.get(uuid).put("publicPlaylist", false);
        a.playlists.add(uuid);
        return uuid;
    }

    /** Gives a browse section (e.g. "featured/new") a list of artists too. */
    public synchronized void sectionArtists(String path, String... artistIds) {
        sections.get(path).put("artists", new ArrayList<>(Arrays.asList(artistIds)));
    }

    /** The track ids of a playlist, in order. */
    public synchronized List<String> playlistTracks(String uuid) {
        return new ArrayList<>(playlistTracks.get(uuid));
    }

    /** The titles of the playlists an account made, oldest first. */
    public synchronized List<String> playlistTitles(String username) {
        List<String> titles = new ArrayList<>();
        for (String uuid : accounts.get(username).playlists) titles.add((String) playlists.get(uuid).get("title"));
        return titles;
    }

    public synchronized Map<String, Object> track(String id) {
        return tracks.get(id);
    }

    public List<String> received() {
        return new ArrayList<>(received);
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
        System.setProperty("tidal.api.base", base);
    }

    public void stop() {
        if (server != null) server.stop(0);
        System.clearProperty("tidal.api.base");
    }

    public static void main(String[] args) throws Exception {
        TidalService service = new TidalService();
        service.start(args.length > 0 ? Integer.parseInt(args[0]) : 8094);
        System.out.println("stand-in Tidal at " + service.getBaseUrl() + " (account listener / secret)");
        Thread.currentThread().join();
    }

    // ---- catalogue ----

    private Map<String, Object> ref(Map<String, Object> of, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, of.get(k));
        return m;
    }

    private void artist(String id, String name) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", Integer.parseInt(id));
        a.put("name", name);
        a.put("type", "MAIN");
        artists.put(id, a);
    }

    private void album(String id, String title, String artistId) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", Integer.parseInt(id));
        a.put("title", title);
        a.put("numberOfTracks", 0);
        a.put("artist", ref(artists.get(artistId), "id", "name"));
        a.put("audioQuality", "LOSSLESS");
        albums.put(id, a);
    }

    private void track(String id, String title, String albumId) {
        Map<String, Object> album = albums.get(albumId);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", Integer.parseInt(id));
        t.put("title", title);
        // Durations are made up rather than real: 200 seconds plus 7 for each track already in the
        // catalogue, so the third track added gets 214.
        t.put("duration", 200 + tracks.size() * 7);
        t.put("trackNumber", ((Integer) album.get("numberOfTracks")) + 1);
        t.put("audioQuality", "LOSSLESS");
        t.put("artist", album.get("artist"));
        t.put("artists", Collections.singletonList(album.get("artist")));
        t.put("album", ref(album, "id", "title"));
        t.put("url", "/tracks/" + id + "/stream");
        album.put("numberOfTracks", (Integer) t.get("trackNumber"));
        tracks.put(id, t);
    }

    private void playlist(String uuid, String title, String... trackIds) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("uuid", uuid);
        p.put("title", title);
        p.put("numberOfTracks", trackIds.length);
        p.put("publicPlaylist", true);
        playlists.put(uuid, p);
        playlistTracks.put(uuid, new ArrayList<>(Arrays.asList(trackIds)));
    }

    private void section(String path, String playlistIds, String albumIds, String trackIds) {
        Map<String, List<String>> kinds = new HashMap<>();
        kinds.put("playlists", split(playlistIds));
        kinds.put("albums", split(albumIds));
        kinds.put("tracks", split(trackIds));
        sections.put(path, kinds);
    }

    private static List<String> split(String ids) {
        return ids.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(ids.split(",")));
    }

    private Map<String, Object> object(String kind, String id) {
        Map<String, Object> o = kind.equals("tracks") ? tracks.get(id) : kind.equals("albums") ? albums.get(id)
                : kind.equals("artists") ? artists.get(id) : playlists.get(id);
        if (o != null && kind.equals("tracks")) {
            o = new LinkedHashMap<>(o);
            o.put("url", base + "tracks/" + id + "/stream");
        }
        return o;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String body = read(ex.getRequestBody());
            if (!body.isEmpty() && !"GET".equals(method)) q.putAll(params(body));
            received.add(method + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            synchronized (this) {
                if (path.equals("/login")) {
                    login(ex, method, q);
                } else if (path.equals("/oauth2/token") && method.equals("POST")) {
                    token(ex, q);
                } else if (path.startsWith("/v1/")) {
                    Account account = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", ""));
                    if (account == null) {
                        send(ex, 401, "{\"status\":401,\"userMessage\":\"not signed in\"}");
                        return;
                    }
                    Object answer = api(account, method, path.substring(4).split("/"), q);
                    if (answer == null) send(ex, 404, "{\"status\":404,\"userMessage\":\"not found\"}");
                    else if (answer instanceof Integer) send(ex, (Integer) answer, "{\"status\":" + answer + "}");
                    else send(ex, 200, gson.toJson(answer));
                } else {
                    send(ex, 404, "not found");
                }
            }
        } catch (RuntimeException e) {
            send(ex, 400, "{\"status\":400,\"userMessage\":\"" + e + "\"}");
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
                // Only code is added to the redirect, so an OAuth 2.0 state parameter is not sent
                // back, whereas the standard requires returning state whenever the request
                // included one.
                ex.getResponseHeaders().add("Location", redirect + "?code=" + code);
                send(ex, 302, "");
                return;
            }
            message = "<p>Wrong username or password.</p>";
        }
        String enc = redirect.replace("&", "&amp;").replace("\"", "&quot;");
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        send(ex, 200, "<html><body><h1>Sign in</h1>" + message + "<form method=\"post\" action=\"/login\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + enc + "\">"
                + "<input name=\"username\"><input type=\"password\" name=\"password\"><button>Sign in</button></form>"
                + "<a href=\"" + enc + "?error=access_denied\">Cancel</a></body></html>");
    }

    private void token(HttpExchange ex, Map<String, String> q) throws IOException {
        Account a = codes.remove(q.getOrDefault("code", ""));
        // Only the authorization_code grant is accepted, and neither client credentials nor
        // redirect_uri are checked, whereas an OAuth 2.0 token endpoint authenticates the client
        // and requires the redirect_uri to match the one used at sign-in. No refresh grant exists,
        // and a token issued here stays valid until the process ends.
        if (a == null || !"authorization_code".equals(q.get("grant_type"))) {
            send(ex, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, a);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", a.userId);
        user.put("username", a.username);
        // Every account reports US here, whereas the real service reports the account's own
        // country.
        user.put("countryCode", "US");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", token);
        answer.put("token_type", "Bearer");
        answer.put("user", user);
        send(ex, 200, gson.toJson(answer));
    }

    /** A Map or List answers 200 as JSON, an Integer is a status, null is 404. */
    private Object api(Account a, String method, String[] p, Map<String, String> q) {
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "50"));
        String top = p[0];
        if (p.length == 1 && sectionRoot(top)) {
            List<Object> headers = new ArrayList<>();
            for (String key : sections.keySet()) {
                if (!key.startsWith(top + "/")) continue;
                Map<String, List<String>> s = sections.get(key);
                Map<String, Object> h = new LinkedHashMap<>();
                String name = key.substring(top.length() + 1);
                h.put("name", Character.toUpperCase(name.charAt(0)) + name.substring(1));
                h.put("path", name);
                h.put("hasPlaylists", !s.get("playlists").isEmpty());
                h.put("hasAlbums", !s.get("albums").isEmpty());
                h.put("hasTracks", !s.get("tracks").isEmpty());
                h.put("hasArtists", s.containsKey("artists"));
                headers.add(h);
            }
            return headers;
        }
        if (p.length == 3 && sectionRoot(top)) {
            Map<String, List<String>> s = sections.get(top + "/" + p[1]);
            if (s == null || !s.containsKey(p[2])) return null;
            return page(p[2], s.get(p[2]), offset, limit, false);
        }
        if (top.equals("tracks") && p.length == 2) return object("tracks", p[1]);
        if (top.equals("albums")) {
            if (!albums.containsKey(p[1])) return null;
            if (p.length == 2) return albums.get(p[1]);
            if (p[2].equals("tracks")) {
                List<String> ids = new ArrayList<>();
                for (Map.Entry<String, Map<String, Object>> t : tracks.entrySet()) {
                    if (p[1].equals(String.valueOf(((Map<?, ?>) t.getValue().get("album")).get("id")))) ids.add(t.getKey());
                }
                return page("tracks", ids, offset, limit, false);
            }
        }
        if (top.equals("artists")) {
            if (!artists.containsKey(p[1])) return null;
            if (p.length == 2) return artists.get(p[1]);
            List<String> ids = new ArrayList<>();
            if (p[2].equals("bio")) {
                Map<String, Object> bio = new LinkedHashMap<>();
                bio.put("source", "stand-in");
                String other = p[1].equals("1") ? "2" : "1";
                bio.put("text", artists.get(p[1]).get("name") + " makes music, often with [wimpLink artistId=\"" + other + "\"]"
                        + artists.get(other).get("name") + "[/wimpLink].");
                return bio;
            } else if (p[2].equals("albums")) {
                for (Map.Entry<String, Map<String, Object>> e : albums.entrySet()) {
                    if (p[1].equals(String.valueOf(((Map<?, ?>) e.getValue().get("artist")).get("id")))) ids.add(e.getKey());
                }
                return page("albums", ids, offset, limit, false);
            } else if (p[2].equals("toptracks")) {
                for (Map.Entry<String, Map<String, Object>> e : tracks.entrySet()) {
                    if (p[1].equals(String.valueOf(((Map<?, ?>) e.getValue().get("artist")).get("id")))) ids.add(e.getKey());
                }
                return page("tracks", ids, offset, limit, false);
            } else if (p[2].equals("similar")) {
                for (String id : artists.keySet()) if (!id.equals(p[1])) ids.add(id);
                return page("artists", ids, offset, limit, false);
            }
            return null;
        }
        if (top.equals("playlists")) {
            if (!playlists.containsKey(p[1])) return null;
            if (p.length == 2 && method.equals("DELETE")) {
                if (!a.playlists.remove(p[1])) return 403;
                playlists.remove(p[1]);
                return Collections.emptyMap();
            }
            if (p.length == 2) return playlists.get(p[1]);
            if (p[2].equals("items") && method.equals("DELETE") && p.length == 4) {
                if (!a.playlists.contains(p[1])) return 403;
                List<String> items = playlistTracks.get(p[1]);
                int i = Integer.parseInt(p[3]);
                if (i < 0 || i >= items.size()) return 404;
                items.remove(i);
                playlists.get(p[1]).put("numberOfTracks", items.size());
                return Collections.emptyMap();
            }
            if (p[2].equals("items") && method.equals("POST")) {
                if (!a.playlists.contains(p[1])) return 403;
                for (String id : q.getOrDefault("trackIds", "").split(",")) {
                    if (!tracks.containsKey(id)) return 404;
                    playlistTracks.get(p[1]).add(id);
                }
                playlists.get(p[1]).put("numberOfTracks", playlistTracks.get(p[1]).size());
                return Collections.emptyMap();
            }
            if (p[2].equals("items")) return page("tracks", playlistTracks.get(p[1]), offset, limit, true);
            return null;
        }
        if (top.equals("search")) {
            String words = q.getOrDefault("query", "").toLowerCase();
            Map<String, Object> answer = new LinkedHashMap<>();
            for (String kind : KINDS) {
                Map<String, Map<String, Object>> all = kind.equals("tracks") ? tracks : kind.equals("albums") ? albums
                        : kind.equals("artists") ? artists : playlists;
                List<String> ids = new ArrayList<>();
                for (Map.Entry<String, Map<String, Object>> e : all.entrySet()) {
                    Object name = e.getValue().containsKey("title") ? e.getValue().get("title") : e.getValue().get("name");
                    if (!words.isEmpty() && String.valueOf(name).toLowerCase().contains(words)) ids.add(e.getKey());
                }
                answer.put(kind, page(kind, ids, offset, limit, false));
            }
            return p.length == 2 ? answer.get(p[1]) : answer;
        }
        if (top.equals("users") && p.length >= 2) {
            if (!p[1].equals(String.valueOf(a.userId))) return 403;
            if (p.length == 2) return Collections.singletonMap("username", a.username);
            if (p[2].equals("subscription")) {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("status", a.subscribed ? "ACTIVE" : "INACTIVE");
                answer.put("subscription", Collections.singletonMap("type", a.subscribed ? "HIFI" : "FREE"));
                answer.put("highestSoundQuality", a.subscribed ? "LOSSLESS" : "LOW");
                return answer;
            }
            if (p[2].equals("playlists") && method.equals("POST")) {
                String title = q.getOrDefault("title", "").trim();
                if (title.isEmpty()) return 400;
                return playlists.get(ownPlaylist(a, title));
            }
            if (p[2].equals("playlists")) return page("playlists", a.playlists, offset, limit, false);
            if (p[2].equals("favorites")) return favorites(a, method, p, q, offset, limit);
        }
        return null;
    }

    private boolean sectionRoot(String top) {
        return top.equals("featured") || top.equals("rising") || top.equals("discovery") || top.equals("genres") || top.equals("moods");
    }

    private Object favorites(Account a, String method, String[] p, Map<String, String> q, int offset, int limit) {
        if (p.length == 4 && p[3].equals("ids")) {
            Map<String, Object> ids = new LinkedHashMap<>();
            ids.put("TRACK", a.favorites.get("tracks"));
            ids.put("ALBUM", a.favorites.get("albums"));
            ids.put("ARTIST", a.favorites.get("artists"));
            ids.put("PLAYLIST", a.favorites.get("playlists"));
            return ids;
        }
        if (p.length < 4 || !KINDS.contains(p[3])) return null;
        List<String> list = a.favorites.get(p[3]);
        if (method.equals("GET") && p.length == 4) {
            List<String> newestFirst = new ArrayList<>(list);
            Collections.reverse(newestFirst);
            return page(p[3], newestFirst, offset, limit, true);
        }
        if (method.equals("POST") && p.length == 4) {
            String field = p[3].equals("playlists") ? "uuids" : p[3].substring(0, p[3].length() - 1) + "Ids";
            String ids = q.getOrDefault(field, "");
            if (ids.isEmpty()) return 400;
            for (String id : ids.split(",")) {
                if (object(p[3], id) == null) return 404;
                if (!list.contains(id)) list.add(id);
            }
            return Collections.emptyMap();
        }
        if (method.equals("DELETE") && p.length == 5) {
            return list.remove(p[4]) ? Collections.emptyMap() : null;
        }
        return 405;
    }

    /** One page of a list; wrapped entries ({item: ...}) where the service wraps them. */
    private Map<String, Object> page(String kind, List<String> ids, int offset, int limit, boolean wrapped) {
        List<Object> items = new ArrayList<>();
        for (int i = offset; i < ids.size() && i < offset + limit; i++) {
            Map<String, Object> o = object(kind, ids.get(i));
            if (o == null) continue;
            if (wrapped) {
                Map<String, Object> w = new LinkedHashMap<>();
                w.put("item", o);
                w.put("type", kind.equals("tracks") ? "track" : kind.substring(0, kind.length() - 1));
                items.add(w);
            } else {
                items.add(o);
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("limit", limit);
        page.put("offset", offset);
        page.put("totalNumberOfItems", ids.size());
        page.put("items", items);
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
