/*
 * Stand-in for the TuneIn directory service (not the real service): a small HTTP server on
 * loopback answering the JSON outlines the app asks for. Browse.ashx lists the categories, a
 * category's genres and a genre's stations; Search.ashx finds stations by name or genre;
 * Tune.ashx gives a station's stream. Every request needs a partnerId. Stations are kept in
 * memory (addStation adds more). start() points the setting "tunein.api.base" at it.
 *
 * It also answers the newer TuneIn pages (JSON with Items/Children): v2/browse (home sections,
 * a category's genres, a genre's stations, a section by its header), v2/categories, v2/search,
 * v2/profile and v2/contents (a program and its episodes), tune?id= (redirects to a station's
 * stream), and for
 * a signed-in account (token=) favorites (GET, POST and DELETE with guideId). The sign-in page
 * (login) takes a user name and password; the right password redirects to auth?code= with a
 * one-time code, which POST token?code= exchanges for a token. premium/confirm answers whether the
 * account has TuneIn Premium: not unless a test calls setPremium(true). Stations marked premium
 * need a subscription.
 */
package standin.tunein;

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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Each request is logged and, under the instance lock, sent either to the .ashx handlers or, for
 * any other path, to newApi. The .ashx handlers build head/body outlines and always reply 200,
 * reporting any fault in the head, while newApi sets its own status. Stations and programs are
 * scanned in the order they were added, so a category or genre is listed where its first station
 * appears. Every link carries this server's own address, so getAddress and everything that builds
 * links work only after start.
 */
public class TuneInServer {
    /** One station: where it sits in the directory and the stream it tunes to. */
    public static class Station {
        public final String id, name, category, genre, description;
        public boolean premium;

        public Station(String id, String name, String category, String genre, String description) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.genre = genre;
            this.description = description;
        }
    }

    /** A program: a page of its own (profile) listing its episodes, which play like stations. */
    public static class Program {
        public final String id, name, category, genre;
        public final List<Station> episodes = new ArrayList<>();

        public Program(String id, String name, String category, String genre) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.genre = genre;
        }
    }

    private final List<Program> programs = new ArrayList<>();
    public static final int DEFAULT_PORT = 0;
    /** The one account the sign-in page knows. */
    public static final String USER = "listener", PASSWORD = "secret";
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final Set<String> tokens = new LinkedHashSet<>();
    private final Set<String> favorites = new LinkedHashSet<>();
    private boolean premiumAccount;
    private int issued;
    private final List<Station> stations = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    public TuneInServer() {
        addStation(new Station("s1001", "Blue Note Jazz", "Music", "Jazz", "Late night jazz"));
        addStation(new Station("s1002", "Smooth Jazz 24", "Music", "Jazz", "Smooth jazz all day"));
        addStation(new Station("s1003", "Rock Classics", "Music", "Rock", "Rock from the 70s"));
        addStation(new Station("s2001", "City News", "Talk", "News", "News every hour"));
        Station sports = new Station("s3001", "Premium Sports", "Sports", "Football", "Every match live");
        sports.premium = true;
        addStation(sports);
        Program talk = new Program("p100", "Jazz Talk", "Talk", "News");
        talk.episodes.add(new Station("t101", "Jazz Talk: Miles", "Talk", "News", "Episode 1"));
        talk.episodes.add(new Station("t102", "Jazz Talk: Ella", "Talk", "News", "Episode 2"));
        programs.add(talk);
    }

    public synchronized void setPremium(boolean premium) {
        premiumAccount = premium;
    }

    /** The guide ids the signed-in account follows. */
    public synchronized Set<String> favorites() {
        return new LinkedHashSet<>(favorites);
    }

    public synchronized void addStation(Station s) {
        stations.add(s);
    }

    /** The paths and queries received, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The stream URL a station tunes to. */
    public String streamUrl(String id) {
        return getAddress() + "stream/" + id + ".mp3";
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), DEFAULT_PORT), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("tunein.api.base", getAddress());
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        JSONObject reply;
        synchronized (this) {
            requests.add(path + "?" + ex.getRequestURI().getRawQuery());
            if (!path.endsWith(".ashx")) {
                newApi(ex, path, q);
                return;
            }
            if (q.getOrDefault("partnerId", "").isEmpty()) {
                reply = fault("403", "partnerId required");
            } else if (path.equals("/Browse.ashx")) {
                reply = browse(q.get("c"), q.get("g"), q.get("partnerId"));
            } else if (path.equals("/Search.ashx")) {
                reply = search(q.getOrDefault("query", ""), q.get("partnerId"));
            } else if (path.equals("/Tune.ashx")) {
                reply = tune(q.getOrDefault("id", ""));
            } else {
                reply = fault("404", "unknown method");
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void newApi(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String method = ex.getRequestMethod();
        if (path.equals("/login")) {
            if (method.equals("POST")) q = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (USER.equals(q.get("user")) && PASSWORD.equals(q.get("password"))) {
                String code = "c" + (++issued);
                codes.put(code, q.get("user"));
                // The browser is sent to this server's own auth path, not to a redirect_uri given
                // by the caller as OAuth 2.0 does, and no state parameter is returned.
                ex.getResponseHeaders().set("Location", getAddress() + "auth?code=" + code);
                send(ex, 302, "text/html", "");
            } else {
                send(ex, 200, "text/html", "<html><body><form method=\"post\" action=\"login\">"
                        + (method.equals("POST") ? "<p>Wrong user name or password</p>" : "")
                        + "<input name=\"user\"/><input name=\"password\" type=\"password\"/>"
                        + "<button>Sign in</button></form></body></html>");
            }
            return;
        }
        if (path.equals("/premium")) {
            send(ex, 200, "text/html", "<html><body>TuneIn Premium</body></html>");
            return;
        }
        if (path.equals("/tune")) {
            ex.getResponseHeaders().set("Location", streamUrl(q.getOrDefault("id", "")));
            send(ex, 302, "text/plain", "");
            return;
        }
        JSONObject reply;
        int status = 200;
        boolean signedIn = tokens.contains(q.get("token"));
        if (path.equals("/token") && method.equals("POST")) {
            // No grant_type and no client credentials are checked, although OAuth 2.0 requires
            // grant_type=authorization_code on a code exchange and an authenticated client.
            if (codes.remove(q.getOrDefault("code", "")) != null) {
                String token = "t" + (++issued);
                tokens.add(token);
                reply = o("access_token", token, "refresh_token", "r" + token);
            } else {
                status = 400;
                reply = o("error", "invalid_grant");
            }
        } else if (path.equals("/premium/confirm")) {
            reply = o("premium", signedIn && premiumAccount);
        } else if (path.equals("/favorites")) {
            if (!signedIn) {
                status = 401;
                reply = o("error", "not signed in");
            } else {
                if (method.equals("POST")) favorites.add(q.get("guideId"));
                if (method.equals("DELETE")) favorites.remove(q.get("guideId"));
                JSONArray children = new JSONArray();
                for (Station s : stations) if (favorites.contains(s.id)) children.put(entry(s));
                for (Program p : programs) if (favorites.contains(p.id)) children.put(profileEntry(p));
                reply = items(section("Favorites", children));
            }
        } else if (path.equals("/v2/categories")) {
            JSONArray children = new JSONArray();
            Set<String> categories = new LinkedHashSet<>();
            for (Station s : stations) categories.add(s.category);
            for (String c : categories) children.put(browseEntry(c, "v2/browse?c=" + c));
            reply = items(section(null, children));
        } else if (path.equals("/v2/browse")) {
            reply = browse2(q.get("c"), q.get("g"), q.get("header"));
        } else if (path.equals("/v2/profile") || path.equals("/v2/contents")) {
            Program p = null;
            for (Program each : programs) if (each.id.equals(q.get("id"))) p = each;
            if (p == null) {
                status = 404;
                reply = o("error", "no such program");
            } else if (path.equals("/v2/profile")) {
                reply = o("Item", o("GuideId", p.id, "Title", p.name,
                        "Actions", o("Follow", o("IsFollowing", favorites.contains(p.id))),
                        "Pivots", o("Contents", o("Url", getAddress() + "v2/contents?id=" + p.id))));
            } else {
                JSONArray children = new JSONArray();
                for (Station e : p.episodes) children.put(entry(e));
                reply = items(section("Episodes", children));
            }
        } else if (path.equals("/v2/search")) {
            String k = q.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            JSONArray children = new JSONArray();
            for (Station s : stations) {
                if (s.name.toLowerCase(Locale.ROOT).contains(k) || s.genre.toLowerCase(Locale.ROOT).contains(k)) children.put(entry(s));
            }
            reply = items(section("Stations", children));
        } else {
            status = 404;
            reply = o("error", "unknown method");
        }
        send(ex, status, "application/json", reply.toString());
    }

    /** Home: the stations and the categories; a header: that section's entries alone. */
    private JSONObject browse2(String category, String genre, String header) {
        if (category == null) {
            JSONArray all = new JSONArray();
            for (Station s : stations) all.put(entry(s));
            JSONArray cats = new JSONArray();
            Set<String> categories = new LinkedHashSet<>();
            for (Station s : stations) categories.add(s.category);
            for (String c : categories) cats.put(browseEntry(c, "v2/browse?c=" + c));
            if (header != null) return o("Header", o("Title", header), "Items", header.equals("Categories") ? cats : all);
            JSONArray sections = new JSONArray();
            sections.put(section("Stations", all));
            sections.put(section("Categories", cats));
            return o("Items", sections);
        }
        JSONArray children = new JSONArray();
        if (genre == null) {
            Set<String> genres = new LinkedHashSet<>();
            for (Station s : stations) if (s.category.equals(category)) genres.add(s.genre);
            for (String g : genres) children.put(browseEntry(g, "v2/browse?c=" + category + "&g=" + g));
        } else {
            for (Station s : stations) if (s.category.equals(category) && s.genre.equals(genre)) children.put(entry(s));
            for (Program p : programs) if (p.category.equals(category) && p.genre.equals(genre)) children.put(profileEntry(p));
        }
        return items(section(genre == null ? category : genre, children));
    }

    private JSONObject entry(Station s) {
        return o("GuideId", s.id, "Title", s.name, "Subtitle", s.description, "Type", "Station",
                "Image", getAddress() + "logo/" + s.id + ".png",
                "Behaviors", o("Default", o("ActionName", "Play")),
                "Actions", o("Play", o("GuideId", s.id, "CanPlay", true, "SubscriptionRequired", s.premium)));
    }

    private JSONObject profileEntry(Program p) {
        return o("GuideId", p.id, "Title", p.name, "Type", "Program", "Behaviors", o("Default", o("ActionName", "Profile")),
                "Actions", o("Profile", o("CanViewProfile", true, "Url", getAddress() + "v2/profile?id=" + p.id)));
    }

    private JSONObject browseEntry(String title, String relative) {
        return o("Title", title, "Behaviors", o("Default", o("ActionName", "Browse")),
                "Actions", o("Browse", o("CanBrowse", true, "Url", getAddress() + relative)));
    }

    private static JSONObject section(String title, JSONArray children) {
        JSONObject s = o("Children", children);
        if (title != null) s = o("Title", title, "Children", children);
        return s;
    }

    private static JSONObject items(JSONObject section) {
        return o("Items", new JSONArray().put(section));
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** No category: the categories; a category: its genres; a genre: its stations. */
    private JSONObject browse(String category, String genre, String partner) {
        JSONArray body = new JSONArray();
        String title;
        if (category == null) {
            title = "Browse";
            Set<String> categories = new LinkedHashSet<>();
            for (Station s : stations) categories.add(s.category);
            for (String c : categories) body.put(link(c, "Browse.ashx?render=json&c=" + c, partner));
        } else if (genre == null) {
            title = category;
            Set<String> genres = new LinkedHashSet<>();
            for (Station s : stations) if (s.category.equals(category)) genres.add(s.genre);
            for (String g : genres) body.put(link(g, "Browse.ashx?render=json&c=" + category + "&g=" + g, partner));
        } else {
            title = genre;
            for (Station s : stations) {
                if (s.category.equals(category) && s.genre.equals(genre)) body.put(audio(s, partner));
            }
        }
        return ok(title, body);
    }

    private JSONObject search(String query, String partner) {
        String k = query.toLowerCase(Locale.ROOT);
        JSONArray body = new JSONArray();
        for (Station s : stations) {
            if (s.name.toLowerCase(Locale.ROOT).contains(k) || s.genre.toLowerCase(Locale.ROOT).contains(k)) {
                body.put(audio(s, partner));
            }
        }
        return ok("Search", body);
    }

    private JSONObject tune(String id) {
        for (Station s : stations) {
            if (s.id.equals(id)) {
                JSONArray body = new JSONArray();
                // Every station reports the same mp3 stream at 128 kbps, whereas the real
                // directory gives each station its own formats and bitrates.
                body.put(o("url", streamUrl(id), "media_type", "mp3", "bitrate", 128));
                return ok(s.name, body);
            }
        }
        return fault("400", "Invalid station");
    }

    private JSONObject link(String text, String relative, String partner) {
        return o("element", "outline", "type", "link", "text", text, "key", text.toLowerCase(Locale.ROOT),
                "URL", getAddress() + relative + "&partnerId=" + partner);
    }

    private JSONObject audio(Station s, String partner) {
        return o("element", "outline", "type", "audio", "text", s.name, "subtext", s.description,
                "guide_id", s.id, "image", getAddress() + "logo/" + s.id + ".png",
                "URL", getAddress() + "Tune.ashx?render=json&id=" + s.id + "&partnerId=" + partner);
    }

    private static JSONObject ok(String title, JSONArray body) {
        return o("head", o("title", title, "status", "200"), "body", body);
    }

    private static JSONObject fault(String status, String why) {
        return o("head", o("status", status, "fault", why), "body", new JSONArray());
    }

    /** A JSON object of the given names and values. */
    private static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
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
