/*
 * Stand-in for Napster's web API (not the real service): a small HTTP server on loopback with a
 * catalogue (artists, albums, tracks, genres, editorial posts, playlists, stations) and the
 * members' libraries, favourites, stations and playlists in memory, answering the v2.2 requests
 * the app's NapsterApi makes and the track lists a speaker reads from a source's SearchUrl. The
 * speaker signs in at /login (the password MD5 hex, as the app's WiimuNDK encodes it) and gets the
 * account's access token and subscription state; member calls carry that token. Accounts are not
 * subscribed (state EXPIRED) unless a test calls setSubscribed. start() takes a free port and
 * points the settings napster.api.base, rhapsody.api.base and aldilife.api.base at it.
 *
 *   java -cp <classes> standin.napster.NapsterService [port]     (default 18321)
 */
package standin.napster;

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
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NapsterService {

    /** A member: password, subscription, and what the member keeps. */
    static class Member {
        final String password;
        boolean subscribed;
        final List<String> library = new ArrayList<>();
        final List<String> favorites = new ArrayList<>();
        final List<String> libraryAlbums = new ArrayList<>();
        final List<String> stations = new ArrayList<>();
        final List<String> listens = new ArrayList<>();
        final List<String> playlists = new ArrayList<>();

        Member(String password) {
            this.password = password;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Member> members = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();                    // token -> member
    private final Map<String, String[]> artists = new LinkedHashMap<>();           // id -> name, genre id
    private final Map<String, String[]> albums = new LinkedHashMap<>();            // id -> name, artist id, genre id, released
    private final Map<String, String[]> tracks = new LinkedHashMap<>();            // id -> name, album id, seconds
    private final Map<String, String[]> genres = new LinkedHashMap<>();            // id -> name, parent id
    private final Map<String, String[]> playlists = new LinkedHashMap<>();         // id -> name, owner ("" public), genre id
    private final Map<String, List<String>> playlistTracks = new HashMap<>();
    private final Map<String, String[]> posts = new LinkedHashMap<>();             // id -> title, playlist id, album id, genre id, text
    private final Map<String, String[]> stations = new LinkedHashMap<>();          // id -> name, genre id
    private final List<String> picks = new ArrayList<>();
    private HttpServer server;
    private String base;
    private int nextId = 100;

    public NapsterService() {
        members.put("listener", new Member("secret"));
        members.get("listener").favorites.add("tra.2");
        genres.put("g.1", new String[]{"Pop", ""});
        genres.put("g.2", new String[]{"Jazz", ""});
        genres.put("g.3", new String[]{"Dream Pop", "g.1"});
        genres.put("g.4", new String[]{"Cool Jazz", "g.2"});
        artists.put("art.1", new String[]{"Mira Sol", "g.1"});
        artists.put("art.2", new String[]{"The Outliers", "g.1"});
        artists.put("art.3", new String[]{"Quiet Quartet", "g.2"});
        albums.put("alb.1", new String[]{"Blue Hour", "art.1", "g.1", "1700000000000"});
        albums.put("alb.2", new String[]{"Night Ferry", "art.2", "g.1", "1710000000000"});
        albums.put("alb.3", new String[]{"Slow Lanes", "art.3", "g.2", "1690000000000"});
        tracks.put("tra.1", new String[]{"Dawn Chorus", "alb.1", "201"});
        tracks.put("tra.2", new String[]{"Low Tide", "alb.1", "188"});
        tracks.put("tra.3", new String[]{"Harbour Lights", "alb.2", "243"});
        tracks.put("tra.4", new String[]{"Crossing", "alb.2", "176"});
        tracks.put("tra.5", new String[]{"Late Set", "alb.3", "312"});
        playlists.put("pp.1", new String[]{"Morning Mix", "", "g.1"});
        playlists.put("pp.2", new String[]{"After Hours", "", "g.2"});
        playlistTracks.put("pp.1", new ArrayList<>(Arrays.asList("tra.1", "tra.3")));
        playlistTracks.put("pp.2", new ArrayList<>(Arrays.asList("tra.5", "tra.2")));
        posts.put("po.1", new String[]{"Songs for the Morning", "pp.1", "alb.1", "g.1", "Bright starts."});
        posts.put("po.2", new String[]{"Late Night Jazz", "pp.2", "alb.3", "g.2", "Low lights."});
        posts.put("po.3", new String[]{"New on the Dock", "pp.1", "alb.2", "g.1", "Fresh releases."});
        stations.put("sas.1", new String[]{"Pop Radio", "g.1"});
        stations.put("sas.2", new String[]{"Jazz Radio", "g.2"});
        picks.add("alb.2");
        picks.add("alb.3");
    }

    public String getBaseUrl() {
        return base;
    }

    /** Only a test may make a member a paying subscriber. */
    public synchronized void setSubscribed(String user, boolean subscribed) {
        members.get(user).subscribed = subscribed;
    }

    public synchronized List<String> library(String user) {
        return new ArrayList<>(members.get(user).library);
    }

    /** A test may read the names of a member's playlists. */
    public synchronized List<String> playlists(String user) {
        List<String> names = new ArrayList<>();
        for (String id : members.get(user).playlists) names.add(playlists.get(id)[0]);
        return names;
    }

    /** A test may read the track ids of a member's playlist, by its name. */
    public synchronized List<String> playlistTracks(String user, String name) {
        for (String id : members.get(user).playlists) if (playlists.get(id)[0].equals(name)) return new ArrayList<>(playlistTracks.get(id));
        return null;
    }

    public void start() throws IOException {
        start(0);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        for (String setting : new String[]{"napster.api.base", "rhapsody.api.base", "aldilife.api.base"}) {
            System.setProperty(setting, base);
        }
    }

    public void stop() {
        if (server != null) server.stop(0);
        for (String setting : new String[]{"napster.api.base", "rhapsody.api.base", "aldilife.api.base"}) {
            System.clearProperty(setting);
        }
    }

    public static void main(String[] args) throws IOException {
        new NapsterService().start(args.length > 0 ? Integer.parseInt(args[0]) : 18321);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            body = bytes.toString("UTF-8");
        }
        Object answer;
        int status = 200;
        synchronized (this) {
            String user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            if (path.startsWith("v2.2/me/") && user == null) {
                answer = map("code", "UnauthorizedError", "message", "Invalid token");
                status = 401;
            } else {
                answer = answer(ex.getRequestMethod(), path.split("/"), q, user, body);
                if (answer == null) {
                    answer = map("code", "NotFound", "message", "not found");
                    status = 404;
                }
            }
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private Object answer(String method, String[] p, Map<String, String> q, String user, String body) {
        if (p[0].equals("login")) return login(q.getOrDefault("username", ""), q.getOrDefault("password", ""));
        if (p[0].equals("stations")) return map("stations", new ArrayList<>());   // the speaker's own radio list: none
        if (p.length < 2 || !p[0].equals("v2.2")) return null;
        int limit = Integer.parseInt(q.getOrDefault("limit", "200"));
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        String a = p[1];
        String id = p.length > 2 ? p[2] : "";
        String sub = p.length > 3 ? p[3] : "";
        switch (a) {
            case "tracks":
                if (id.equals("top")) return map("tracks", tracks(page(new ArrayList<>(tracks.keySet()), limit, offset)));
                if (sub.equals("station")) return map("tracks", tracks(sameGenre(tracks.get(id) == null ? "" : albums.get(tracks.get(id)[1])[2])));
                return tracks.containsKey(id) ? map("tracks", tracks(Arrays.asList(id))) : null;
            case "albums":
                if (id.equals("top")) return map("albums", albums(page(new ArrayList<>(albums.keySet()), limit, offset)));
                if (id.equals("new")) return map("albums", albums(page(byRelease(), limit, offset)));
                if (id.equals("picks")) return map("albums", albums(page(picks, limit, offset)));
                if (!albums.containsKey(id)) return null;
                if (sub.equals("tracks")) return map("tracks", tracks(albumTracks(id)));
                return map("albums", albums(Arrays.asList(id)));
            case "artists":
                if (id.equals("top")) return map("artists", artists(page(new ArrayList<>(artists.keySet()), limit, offset)));
                if (!artists.containsKey(id)) return null;
                if (sub.equals("albums")) return map("albums", albums(select(albums, 1, id)));
                if (sub.equals("tracks") || sub.equals("station")) {
                    List<String> list = new ArrayList<>();
                    for (String album : select(albums, 1, id)) list.addAll(albumTracks(album));
                    return map("tracks", tracks(page(list, limit, offset)));
                }
                if (sub.equals("bios")) return map("bios", Arrays.asList(map("title", artists.get(id)[0], "bio", artists.get(id)[0] + " makes records.")));
                if (sub.equals("similar")) {
                    List<String> similar = select(artists, 1, artists.get(id)[1]);
                    similar.remove(id);
                    return map("artists", artists(similar));
                }
                return map("artists", artists(Arrays.asList(id)));
            case "genres":
                if (id.isEmpty()) return map("genres", genres(select(genres, 1, "")));
                if (!genres.containsKey(id)) return null;
                if (sub.equals("posts")) return map("posts", posts(select(posts, 3, id)));
                if (sub.equals("stations")) return map("stations", stations(select(stations, 1, id)));
                if (sub.equals("albums")) return map("albums", albums(select(albums, 2, id)));
                if (sub.equals("artists")) return map("artists", artists(select(artists, 1, id)));
                return map("genres", genres(Arrays.asList(id)));
            case "tags":
                return map("playlists", playlists(select(playlists, 2, id)));
            case "posts":
                if (id.equals("featured")) return map("posts", posts(page(new ArrayList<>(posts.keySet()), limit, offset)));
                return posts.containsKey(id) ? map("posts", posts(Arrays.asList(id))) : null;
            case "playlists":
                if (!playlists.containsKey(id)) return null;
                return sub.equals("tracks") ? map("tracks", tracks(playlistTracks.get(id))) : map("playlists", playlists(Arrays.asList(id)));
            case "stations":
                if (!stations.containsKey(id)) return null;
                return map("tracks", tracks(sameGenre(stations.get(id)[1])));
            case "search": {
                String type = q.getOrDefault("type", "track");
                String word = q.getOrDefault("query", "").toLowerCase();
                Map<String, String[]> table = type.equals("album") ? albums : type.equals("artist") ? artists
                        : type.equals("playlist") ? playlists : tracks;
                List<String> found = new ArrayList<>();
                for (Map.Entry<String, String[]> e : table.entrySet()) {
                    if (!word.isEmpty() && e.getValue()[0].toLowerCase().contains(word)
                            && (table != playlists || e.getValue()[1].isEmpty())) found.add(e.getKey());
                }
                found = page(found, limit, 0);
                Object items = type.equals("album") ? albums(found) : type.equals("artist") ? artists(found)
                        : type.equals("playlist") ? playlists(found) : tracks(found);
                return map(type + "s", items);
            }
            case "me":
                return member(method, Arrays.copyOfRange(p, 2, p.length), q, members.get(user), user, body);
            default:
                return null;
        }
    }

    private Object member(String method, String[] p, Map<String, String> q, Member m, String user, String body) {
        String what = String.join("/", p);
        if (what.equals("library/tracks")) {
            if (method.equals("POST")) return add(m.library, q.get("id"), tracks);
            return map("tracks", tracks(m.library));
        }
        if (what.startsWith("library/tracks/") && method.equals("DELETE")) return remove(m.library, p[2]);
        if (what.equals("favorites")) {
            if (method.equals("POST")) {
                for (JsonElement f : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("favorites")) {
                    add(m.favorites, f.getAsJsonObject().get("id").getAsString(), tracks);
                }
                return map("status", "ok");
            }
            return map("tracks", tracks(m.favorites));
        }
        if (what.equals("favorites/status")) {
            List<Object> found = new ArrayList<>();
            for (String id : q.getOrDefault("ids", "").split(",")) if (m.favorites.contains(id)) found.add(map("id", id));
            return map("favorites", found);
        }
        if (what.startsWith("favorites/") && method.equals("DELETE")) return remove(m.favorites, p[1]);
        if (what.equals("library/albums")) {
            if (method.equals("POST")) return add(m.libraryAlbums, q.get("id"), albums);
            return map("albums", albums(m.libraryAlbums));
        }
        if (p.length == 4 && p[0].equals("library") && p[1].equals("albums") && p[3].equals("tracks")) {
            List<String> list = new ArrayList<>();
            for (String t : albumTracks(p[2])) if (m.library.contains(t)) list.add(t);
            return map("tracks", tracks(list));
        }
        if (what.startsWith("library/albums/") && method.equals("DELETE")) return remove(m.libraryAlbums, p[2]);
        if (what.equals("library/artists")) {
            List<String> list = new ArrayList<>();
            for (String t : m.library) {
                String artist = albums.get(tracks.get(t)[1])[1];
                if (!list.contains(artist)) list.add(artist);
            }
            return map("artists", artists(list));
        }
        if (what.equals("stations")) {
            if (method.equals("POST")) return add(m.stations, q.get("id"), stations);
            return map("stations", stations(m.stations));
        }
        if (what.startsWith("stations/") && method.equals("DELETE")) return remove(m.stations, p[1]);
        if (what.equals("listens")) return map("tracks", tracks(m.listens));
        if (what.equals("library/playlists")) {
            if (method.equals("POST")) {
                String name = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("playlists").get("name").getAsString();
                if (name.trim().isEmpty()) return null;
                String id = "mp." + (nextId++);
                playlists.put(id, new String[]{name, user, ""});
                playlistTracks.put(id, new ArrayList<>());
                m.playlists.add(id);
                return map("playlists", playlists(Arrays.asList(id)));
            }
            return map("playlists", playlists(m.playlists));
        }
        if (p.length >= 3 && p[0].equals("library") && p[1].equals("playlists") && m.playlists.contains(p[2])) {
            String id = p[2];
            if (p.length == 3 && method.equals("DELETE")) {
                m.playlists.remove(id);
                playlists.remove(id);
                playlistTracks.remove(id);
                return map("status", "ok");
            }
            if (p.length == 4 && p[3].equals("tracks")) {
                List<String> list = playlistTracks.get(id);
                if (method.equals("GET")) return map("tracks", tracks(list));
                if (method.equals("PUT")) list.clear();
                JsonArray given = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("tracks");
                for (JsonElement t : given) {
                    String track = t.getAsJsonObject().get("id").getAsString();
                    if (tracks.containsKey(track)) list.add(track);
                }
                return map("status", "ok");
            }
        }
        return null;
    }

    private Object login(String user, String password) {
        Member m = members.get(user);
        if (m == null || !md5(m.password).equals(password)) {
            return map("code", "2", "message", "Invalid username or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return map("code", "1", "user_name", user, "access_token", token,
                "state", m.subscribed ? "ACTIVE" : "EXPIRED", "isSuspended", "false");
    }

    // ---- the lists as the API writes them ----

    private List<Object> tracks(List<String> ids) {
        List<Object> list = new ArrayList<>();
        if (ids == null) return list;
        for (String id : ids) {
            String[] t = tracks.get(id);
            if (t == null) continue;
            String[] album = albums.get(t[1]);
            // previewURL points at base + stream/<id>.mp3. answer gives null for that path, so it
            // gets a 404 with no audio, unlike the real API's preview links.
            list.add(map("id", id, "name", t[0], "artistName", artists.get(album[1])[0], "albumName", album[0],
                    "playbackSeconds", Integer.parseInt(t[2]), "previewURL", base + "stream/" + id + ".mp3",
                    "album", map("id", t[1], "name", album[0])));
        }
        return list;
    }

    private List<Object> albums(List<String> ids) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            String[] a = albums.get(id);
            if (a == null) continue;
            // label is one fixed string for every album, and the image URL under images/ gets a
            // 404 here. The real API gives each album its own label and serves its images.
            list.add(map("id", id, "name", a[0], "artistName", artists.get(a[1])[0], "label", "Dock Records",
                    "released", Long.parseLong(a[3]), "artist", map("id", a[1], "name", artists.get(a[1])[0]),
                    "genres", map("names", Arrays.asList(genres.get(a[2])[0])),
                    "images", Arrays.asList(map("url", base + "images/" + id + ".png"))));
        }
        return list;
    }

    private List<Object> artists(List<String> ids) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            String[] a = artists.get(id);
            if (a != null) list.add(map("id", id, "name", a[0], "genre", map("id", a[1], "name", genres.get(a[1])[0])));
        }
        return list;
    }

    private List<Object> genres(List<String> ids) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            List<Object> children = genres(select(genres, 1, id));
            List<Object> self = Arrays.asList(map("id", id, "name", genres.get(id)[0]));
            list.add(map("id", id, "name", genres.get(id)[0], "children", children, "genres", self, "items", self));
        }
        return list;
    }

    private List<Object> playlists(List<String> ids) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            String[] pl = playlists.get(id);
            if (pl != null) list.add(map("id", id, "name", pl[0], "trackCount", playlistTracks.get(id).size()));
        }
        return list;
    }

    private List<Object> posts(List<String> ids) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            String[] po = posts.get(id);
            List<String> related = new ArrayList<>(posts.keySet());
            related.remove(id);
            List<Object> relatedPosts = new ArrayList<>();
            for (String r : related) relatedPosts.add(map("id", r, "title", posts.get(r)[0], "name", posts.get(r)[0]));
            list.add(map("id", id, "title", po[0], "name", po[0], "date", 1700000000000L,
                    "imageUrl", base + "images/" + id + ".png", "descriptions", Arrays.asList(map("type", "text", "text", po[4])),
                    "playlists", playlists(Arrays.asList(po[1])), "albums", albums(Arrays.asList(po[2])),
                    "relatedPosts", relatedPosts));
        }
        return list;
    }

    private List<Object> stations(List<String> ids) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            String[] s = stations.get(id);
            if (s != null) list.add(map("id", id, "name", s[0], "description", genres.get(s[1])[0],
                    "image", map("url", base + "images/" + id + ".png")));
        }
        return list;
    }

    // ---- helpers ----

    private List<String> albumTracks(String album) {
        return select(tracks, 1, album);
    }

    private List<String> sameGenre(String genre) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, String[]> t : tracks.entrySet()) {
            if (albums.get(t.getValue()[1])[2].equals(genre)) list.add(t.getKey());
        }
        return list;
    }

    private List<String> byRelease() {
        List<String> list = new ArrayList<>(albums.keySet());
        list.sort((x, y) -> Long.compare(Long.parseLong(albums.get(y)[3]), Long.parseLong(albums.get(x)[3])));
        return list;
    }

    /** The ids whose column equals value. */
    private static List<String> select(Map<String, String[]> table, int column, String value) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, String[]> e : table.entrySet()) if (e.getValue()[column].equals(value)) list.add(e.getKey());
        return list;
    }

    private static List<String> page(List<String> list, int limit, int offset) {
        return new ArrayList<>(list.subList(Math.min(offset, list.size()), Math.min(list.size(), offset + limit)));
    }

    private static Object add(List<String> list, String id, Map<String, String[]> table) {
        if (id == null || !table.containsKey(id)) return null;
        if (!list.contains(id)) list.add(id);
        return map("status", "ok");
    }

    private static Object remove(List<String> list, String id) {
        return list.remove(id) ? map("status", "ok") : null;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq < 0) continue;
            q.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
