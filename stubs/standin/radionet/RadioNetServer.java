/*
 * Stand-in for the radio.net web API (not the real service): a small HTTP server on loopback with
 * a catalogue of stations and podcasts in memory. It answers the lists the app's RadioDataLoader
 * asks for (editor's picks, top 100 by rank, podcasts by rank or name, the category kinds and
 * their entries, a category entry's stations, search in names, an item, the favourites, the
 * recommended stations, and recently played: the items whose details (stream) the app asked for
 * to play them, latest first) as JSON
 * lists of items (id, title, subtitle, playUri = the stream, dataType station or podcast,
 * api_systemEnglish for a category entry); POST login checks an account (the e-mail in the query,
 * the password in the form body; 200, or 401 for a wrong e-mail or password). start() listens on
 * a free port and points the setting "radionet.api.base" at it.
 */
package standin.radionet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RadioNetServer {
    /** stations and podcasts: id to their fields (title, genre, topic, country, city, language, rank, kind) */
    private final Map<String, Map<String, String>> items = new LinkedHashMap<>();
    private final Map<String, String> accounts = new HashMap<>();
    private final List<String> favourites = new ArrayList<>();
    /** the items whose stream the app asked for, latest first */
    private final List<String> played = new ArrayList<>();
    private final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public RadioNetServer() {
        station("s1", "Rock Antenne", "Rock", "Music", "Germany", "Munich", "German", 1);
        station("s2", "Classic Rock Radio", "Rock", "Music", "Germany", "Berlin", "German", 3);
        station("s3", "Jazz FM", "Jazz", "Music", "United Kingdom", "London", "English", 2);
        station("s4", "Radio Paris", "Pop", "News", "France", "Paris", "French", 4);
        podcast("p1", "Tech Talk", 1);
        podcast("p2", "History Hour", 2);
    }

    private void station(String id, String title, String genre, String topic, String country, String city, String language, int rank) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("title", title);
        m.put("genres", genre);
        m.put("topics", topic);
        m.put("countries", country);
        m.put("cities", city);
        m.put("languages", language);
        m.put("rank", String.valueOf(rank));
        m.put("kind", "station");
        items.put(id, m);
    }

    private void podcast(String id, String title, int rank) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("title", title);
        m.put("rank", String.valueOf(rank));
        m.put("kind", "podcast");
        items.put(id, m);
    }

    public synchronized void addAccount(String email, String password) {
        accounts.put(email, password);
    }

    /** Keeps a station or podcast among the account's favourites (the service's own list). */
    public synchronized void addFavourite(String id) {
        favourites.add(id);
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The requests asked so far (path and query), in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public String streamUrl(String id) {
        return getAddress() + "stream/" + id + ".mp3";
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("radionet.api.base", getAddress());
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        System.clearProperty("radionet.api.base");
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        requests.add(path + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
        int code = 200;
        String body;
        try {
            synchronized (this) {
                switch (path) {
                    case "/login":
                        String password = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getOrDefault("password", "");
                        boolean ok = q.containsKey("email") && password.equals(accounts.get(q.get("email")));
                        code = ok ? 200 : 401;
                        body = new JSONObject().put("ok", ok).toString();
                        break;
                    case "/editorpicks":
                        body = list(kind("station"), "title", 0).toString();
                        break;
                    case "/top100":
                        body = list(kind("station"), "rank", Integer.parseInt(q.getOrDefault("count", "100"))).toString();
                        break;
                    case "/podcasts":
                        body = list(kind("podcast"), "STATION_NAME".equals(q.get("sort")) ? "title" : "rank", 0).toString();
                        break;
                    case "/categories":
                        body = categories(q.getOrDefault("type", ""), q.get("country")).toString();
                        break;
                    case "/stations": {
                        List<String> found = new ArrayList<>();
                        for (String id : kind("station")) {
                            if (q.getOrDefault("name", "").equals(items.get(id).get(q.getOrDefault("category", "")))) found.add(id);
                        }
                        body = list(found, "STATION_NAME".equals(q.get("sort")) ? "title" : "rank", 0).toString();
                        break;
                    }
                    case "/search": {
                        String type = q.getOrDefault("type", "");
                        String word = q.getOrDefault("q", "").toLowerCase();
                        List<String> found = new ArrayList<>();
                        for (String id : kind(type.equals("podcasts") ? "podcast" : "station")) {
                            if (items.get(id).get("title").toLowerCase().contains(word)) found.add(id);
                        }
                        body = list(found, "rank", 0).toString();
                        break;
                    }
                    case "/item":
                        if (items.containsKey(q.get("id"))) {
                            played.remove(q.get("id"));
                            played.add(0, q.get("id"));
                        }
                        body = list(items.containsKey(q.get("id")) ? List.of(q.get("id")) : new ArrayList<String>(), "rank", 0).toString();
                        break;
                    case "/favourites": {
                        List<String> found = new ArrayList<>();
                        String kind = "podcasts".equals(q.get("type")) ? "podcast" : "station";
                        for (String id : favourites) if (kind.equals(items.get(id).get("kind"))) found.add(id);
                        body = list(found, null, 0).toString();
                        break;
                    }
                    case "/recent": {
                        List<String> found = new ArrayList<>();
                        String kind = "podcasts".equals(q.get("type")) ? "podcast" : "station";
                        for (String id : played) if (kind.equals(items.get(id).get("kind"))) found.add(id);
                        body = list(found, null, 0).toString();
                        break;
                    }
                    case "/recommended":
                        body = list(kind("station"), null, 0).toString();
                        break;
                    default:
                        code = 404;
                        body = new JSONObject().put("error", "unknown").toString();
                }
            }
        } catch (JSONException | NumberFormatException e) {
            throw new IOException(e);
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private List<String> kind(String kind) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : items.entrySet()) if (kind.equals(e.getValue().get("kind"))) out.add(e.getKey());
        return out;
    }

    /** The items as the app reads them, ordered by rank or title (null: as given), at most max (0: all). */
    private JSONArray list(List<String> ids, String order, int max) throws JSONException {
        List<String> sorted = new ArrayList<>(ids);
        if (order != null) {
            sorted.sort((a, b) -> order.equals("rank")
                    ? Integer.compare(Integer.parseInt(items.get(a).get("rank")), Integer.parseInt(items.get(b).get("rank")))
                    : items.get(a).get("title").compareTo(items.get(b).get("title")));
        }
        JSONArray out = new JSONArray();
        for (String id : sorted) {
            if (max > 0 && out.length() >= max) break;
            Map<String, String> m = items.get(id);
            out.put(new JSONObject().put("id", id).put("title", m.get("title"))
                    .put("subtitle", m.getOrDefault("genres", "")).put("playUri", streamUrl(id))
                    .put("dataType", m.get("kind")));
        }
        return out;
    }

    /** The entries of a category kind (genres, topics, countries, languages, cities), optionally of one country. */
    private JSONArray categories(String type, String country) throws JSONException {
        Set<String> names = new LinkedHashSet<>();
        for (String id : kind("station")) {
            Map<String, String> m = items.get(id);
            if (m.containsKey(type) && (country == null || country.isEmpty() || country.equals(m.get("countries")))) names.add(m.get(type));
        }
        JSONArray out = new JSONArray();
        for (String name : names) out.put(new JSONObject().put("id", name).put("title", name).put("api_systemEnglish", name));
        return out;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }
}
