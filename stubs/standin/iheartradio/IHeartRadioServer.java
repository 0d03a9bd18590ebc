/*
 * Stand-in for the iHeartRadio web API (not the real service): a small HTTP server on loopback
 * keeping each profile's favourites, explicit-content setting and custom-station skips in memory.
 * GET favorites lists a profile's favourites; POST favorites/add and favorites/delete change them;
 * POST explicit sets the setting; GET streams answers a custom station's stream and the skips
 * left (6 a day, 3 an hour per station; each request for a new track uses one).
 * Accounts: POST account/create makes one (the e-mail in the query, the password in the form
 * body; 409 when the e-mail is taken);
 * GET login (what the speaker asks when the app signs it in) answers code "1" with the profile,
 * session, name and explicit setting, or code "3" for a wrong e-mail or password; POST
 * signin/anonymous gives a first-visit session; GET locationConfig the sign-up country.
 * Browse, search and the stations' streams come from IHeartRadioCatalog; GET foryou offers a
 * profile the live stations and the artists; POST custom/create makes a profile's custom station
 * from an artist or a mood station (its favourite then names that seed).
 * start() listens on a free port and points the setting "iheartradio.api.base" at it.
 */
package standin.iheartradio;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class IHeartRadioServer {
    /** favourites by profile: type and station id */
    private final Map<String, Map<String, String>> favorites = new HashMap<>();
    private final Map<String, String> explicit = new HashMap<>();
    private final Map<String, Integer> daySkips = new HashMap<>();
    private final Map<String, Integer> hourSkips = new HashMap<>();
    /** accounts by e-mail: password and profile id */
    private final Map<String, String[]> accounts = new LinkedHashMap<>();
    private int sessions;
    private final IHeartRadioCatalog catalog = new IHeartRadioCatalog();
    /** custom stations: id to their seed type and seed id */
    private final Map<String, String[]> customStations = new HashMap<>();
    private HttpServer server;
    private final java.util.List<String> requests = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    /** The paths asked so far, in order. */
    public java.util.List<String> requests() {
        synchronized (requests) {
            return new java.util.ArrayList<>(requests);
        }
    }

    public synchronized Map<String, String> favorites(String profileId) {
        return new LinkedHashMap<>(favorites.getOrDefault(profileId, new LinkedHashMap<>()));
    }

    public synchronized String explicit(String profileId) {
        return explicit.get(profileId);
    }

    /** Sets a profile's explicit-content setting ("1" on), as the account's own settings would. */
    public synchronized void setExplicit(String profileId, String value) {
        explicit.put(profileId, value);
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("iheartradio.api.base", getAddress());
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        System.clearProperty("iheartradio.api.base");
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        String profile = q.getOrDefault("profileId", "");
        String body;
        int code = 200;
        try {
        synchronized (this) {
            Map<String, String> favs = favorites.computeIfAbsent(profile, k -> new LinkedHashMap<>());
            if (path.equals("/account/create")) {
                String email = q.getOrDefault("email", "");
                if (email.isEmpty() || accounts.containsKey(email)) {
                    code = 409;
                    body = new JSONObject().put("error", "account exists").toString();
                } else {
                    String id = "profile-" + (accounts.size() + 1);
                    accounts.put(email, new String[]{query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getOrDefault("password", ""), id});
                    body = id;
                }
            } else if (path.equals("/login")) {
                String[] account = accounts.get(q.getOrDefault("username", ""));
                if (account == null || !account[0].equals(q.get("password"))) {
                    body = new JSONObject().put("code", "3").put("message", "wrong e-mail or password").toString();
                } else {
                    body = new JSONObject().put("code", "1").put("name", q.get("username")).put("profileId", account[1])
                            .put("sessionId", "session-" + (++sessions)).put("customRadio", explicit.getOrDefault(account[1], "0")).toString();
                }
            } else if (path.equals("/stations")) {
                body = new JSONObject().put("stations", new JSONArray()).toString();
            } else if (path.equals("/signin/anonymous")) {
                body = new JSONObject().put("profileId", "anonymous-" + (++sessions)).put("sessionId", "session-" + sessions).toString();
            } else if (path.equals("/locationConfig")) {
                body = new JSONObject().put("msg", "US").toString();
            } else if ((body = catalog.answer(path, q, getAddress())) != null) {
                // browse, search and streams
            } else if (profile.isEmpty()) {
                code = 401;
                body = new JSONObject().put("error", "not signed in").toString();
            } else if (path.equals("/favorites")) {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> f : favs.entrySet()) {
                    String[] seed = customStations.getOrDefault(f.getKey(), new String[]{"", ""});
                    list.put(new JSONObject().put("id", f.getKey()).put("stationId", f.getKey())
                            .put("name", catalog.nameOf(f.getKey())).put("type", f.getValue())
                            .put("seedType", seed[0]).put("seedId", seed[1]).put("category", seed[0].equals("FEATURED") ? "MOOD" : "")
                            .put("sourceId", seed[0].equals("FEATURED") ? seed[1] : "").put("seedShowId", f.getValue().equals("CT") ? f.getKey() : ""));
                }
                body = list.toString();
            } else if (path.equals("/favorites/add")) {
                favs.put(q.get("id"), q.get("type"));
                body = "{}";
            } else if (path.equals("/favorites/delete")) {
                favs.remove(q.get("id"));
                body = "{}";
            } else if (path.equals("/foryou")) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < catalog.live.length(); i++) {
                    JSONObject st = catalog.live.getJSONObject(i);
                    list.put(new JSONObject().put("id", st.getString("id")).put("name", st.getString("name")).put("type", "LIVE").put("category", "LIVE"));
                }
                for (int i = 0; i < catalog.artists.length(); i++) {
                    JSONObject a = catalog.artists.getJSONObject(i);
                    list.put(new JSONObject().put("id", a.getString("id")).put("name", a.getString("name")).put("type", "ARTIST").put("category", "CR"));
                }
                body = list.toString();
            } else if (path.equals("/custom/create")) {
                String id = "custom-" + (customStations.size() + 1);
                boolean featured = q.containsKey("featuredId");
                customStations.put(id, new String[]{featured ? "FEATURED" : "ARTIST", featured ? q.get("featuredId") : q.get("artistId")});
                body = id;
            } else if (path.equals("/explicit")) {
                explicit.put(profile, q.get("value"));
                body = "{}";
            } else if (path.equals("/streams")) {
                String station = profile + "/" + q.get("stationId");
                int day = Math.max(daySkips.getOrDefault(profile, 6) - 1, 0);
                int hour = Math.max(hourSkips.getOrDefault(station, 3) - 1, 0);
                daySkips.put(profile, day);
                hourSkips.put(station, hour);
                body = new JSONObject().put("streamUrl", getAddress() + "stream/" + q.get("stationId") + "/" + q.get("trackId") + ".mp3")
                        .put("daySkipsRemaining", day).put("hourSkipsRemaining", hour).toString();
            } else {
                code = 404;
                body = new JSONObject().put("error", "unknown").toString();
            }
        }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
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
