/*
 * Stand-in for Deezer's web API (not the real service): a small HTTP server on loopback with a
 * catalogue, accounts, favourites and playlists in memory, answering as the entry tree the app's
 * DeezerApi reads (every node names its own url; lists are content.items; actions are entries
 * whose url runs them). The speaker signs in at /login (the password as the app's WiimuNDK
 * encodes it, MD5 hex) and gets the account's menu as list_url. start() takes a free port and
 * points the setting deezer.api.base at it.
 *
 *   java -cp <classes> standin.deezer.DeezerService [port]
 */
package standin.deezer;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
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

public class DeezerService {

    /**
     * An account: its password, favourite track ids, its playlists (title to track ids), its
     * favourite mixes (mix ids), the listeners it follows (their user ids), its favourite albums
     * and artists (ids) and the tracks it listened to (ids, latest first).
     */
    static class Account {
        final String password;
        final List<String> favorites = new ArrayList<>();
        final List<String> albums = new ArrayList<>();
        final List<String> artists = new ArrayList<>();
        final List<String> history = new ArrayList<>();
        final Map<String, List<String>> playlists = new LinkedHashMap<>();
        final List<String> mixes = new ArrayList<>();
        final List<String> followings = new ArrayList<>();

        Account(String password) {
            this.password = password;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String[]> tracks = new LinkedHashMap<>();   // id -> title, artist, album id, seconds
    private final Map<String, String[]> albums = new LinkedHashMap<>();   // id -> title, artist
    private final Map<String, List<String>> charts = new LinkedHashMap<>(); // public playlist title -> track ids
    private final Map<String, String> artists = new LinkedHashMap<>();    // id -> name
    private final Map<String, String[]> mixes = new LinkedHashMap<>();    // id -> kind, kind title, title, track ids...
    private final Map<String, String> users = new LinkedHashMap<>();      // user id -> account name (listeners who follow or are followed)
    private HttpServer server;
    private String base;

    public DeezerService() {
        accounts.put("listener", new Account("secret"));
        artists.put("1", "Mira Sol");
        artists.put("2", "The Outliers");
        albums.put("20", new String[]{"Blue Hour", "Mira Sol"});
        albums.put("21", new String[]{"Night Ferry", "The Outliers"});
        tracks.put("200", new String[]{"Dawn Chorus", "Mira Sol", "20", "201"});
        tracks.put("201", new String[]{"Low Tide", "Mira Sol", "20", "188"});
        tracks.put("210", new String[]{"Harbour Lights", "The Outliers", "21", "243"});
        tracks.put("211", new String[]{"Crossing", "The Outliers", "21", "176"});
        charts.put("TopHits", new ArrayList<>(Arrays.asList("210", "200", "211")));
        accounts.get("listener").playlists.put("Roadtrip", new ArrayList<>(Arrays.asList("201")));
        mixes.put("sunny", new String[]{"moods", "Moods", "Sunny Mix", "201", "211"});
        mixes.put("deep", new String[]{"focus", "Focus", "Deep Work Mix", "210", "200"});
        accounts.get("listener").mixes.add("sunny");
        accounts.get("listener").albums.add("21");
        accounts.get("listener").artists.add("1");
        accounts.get("listener").history.add("211");
        Account ana = new Account("secret");
        ana.favorites.add("210");
        ana.playlists.put("Sea Songs", new ArrayList<>(Arrays.asList("211", "201")));
        accounts.put("Ana", ana);
        users.put("7", "Ana");
        users.put("6", "listener");
        accounts.get("listener").followings.add("7");
        ana.followings.add("6");
    }

    public String getBaseUrl() {
        return base;
    }

    /** A test may read what an account keeps. */
    public List<String> favorites(String user) {
        return accounts.get(user).favorites;
    }

    public List<String> playlist(String user, String title) {
        return accounts.get(user).playlists.get(title);
    }

    public void start() throws IOException {
        start(0);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("deezer.api.base", base);
    }

    public void stop() {
        if (server != null) server.stop(0);
        System.clearProperty("deezer.api.base");
    }

    public static void main(String[] args) throws IOException {
        new DeezerService().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        Object answer;
        synchronized (this) {
            answer = answer(path.split("/"), q);
        }
        byte[] body = (answer == null ? "{\"error\":\"not found\"}" : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String[] p, Map<String, String> q) {
        switch (p[0]) {
            case "login": {
                Account a = accounts.get(q.getOrDefault("username", ""));
                if (a == null || !md5(a.password).equals(q.get("password"))) {
                    return map("code", "4", "message", "Wrong email or password");
                }
                return map("code", "1", "user_name", q.get("username"), "list_url", base + "user/" + q.get("username"));
            }
            case "stations":
                return map("stations", new ArrayList<>());
            case "charts":
                if (p.length == 1) {
                    return node("charts", "Charts", "charts", Arrays.asList(
                            node("charts.tracks", "Top tracks", "charts/tracks", null),
                            node("charts.artists", "Top artists", "charts/artists", null),
                            node("charts.playlists", "Top playlists", "charts/playlists", null)));
                }
                // Top tracks here are the fixed TopHits list in its stored order, and top artists
                // are every catalogue artist in the order they were added. Neither is ranked by
                // listening, as Deezer's charts are.
                if (p[1].equals("tracks")) return node("charts.tracks", "Top tracks", "charts/tracks", trackList(null, charts.get("TopHits")));
                if (p[1].equals("artists")) {
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (String id : artists.keySet()) list.add(node("artist", artists.get(id), "artist/" + id, null));
                    return node("charts.artists", "Top artists", "charts/artists", list);
                }
                List<Map<String, Object>> lists = new ArrayList<>();
                for (String title : charts.keySet()) lists.add(node("playlist", title, "playlist/" + title.replace(' ', '_'), null));
                return node("charts.playlists", "Top playlists", "charts/playlists", lists);
            case "playlist": {
                List<String> ids = charts.get(p[1].replace('_', ' '));
                return ids == null ? null : node("playlist", p[1].replace('_', ' '), "playlist/" + p[1], trackList(null, ids));
            }
            case "album": {
                String[] a = albums.get(p[1]);
                if (a == null) return null;
                List<String> ids = new ArrayList<>();
                for (Map.Entry<String, String[]> t : tracks.entrySet()) if (t.getValue()[2].equals(p[1])) ids.add(t.getKey());
                Map<String, Object> album = node("album", a[0], "album/" + p[1], null);
                album.put("imageId", "album" + p[1]);
                album.put("artist", map("title", a[1]));
                album.put("tracks", map("items", trackList(null, ids)));
                album.put("content", map("items", trackList(null, ids)));   // what the speaker plays of it
                return album;
            }
            case "artist":    // artist/{id}: its top tracks, albums and mix (sections named artist.{id}.*, artist:{id})
                return artist(p);
            case "people":    // another listener's pages: people/{id}, its flow, library, favourites, playlists
                return people(p);
            // Only one genre, Jazz with id 1, is offered. Deezer's catalogue has many genres, each
            // with its own content.
            case "genres":
                return node("genres", "Genres", "genres", Arrays.asList(node("genre.1", "Jazz", "genre/1", null)));
            // The genre id in the path is never read here: genre/ followed by any id answers genre
            // 1's sections. Its subpages always give the same picks: tracks 211 then 210, and
            // album 21. Deezer's genre pages each carry their own tracks and albums.
            case "genre":     // genre/1: its sections; genre/1/tracks, genre/1/albums
                if (p.length == 2) return node("genre.1", "Jazz", "genre/1", Arrays.asList(
                        node("genre.1.tracks", "Top tracks", "genre/1/tracks", null), node("genre.1.albums", "Albums", "genre/1/albums", null)));
                if (p[2].equals("albums")) return node("genre.1.albums", "Albums", "genre/1/albums", albumList(Arrays.asList("21")));
                return node("genre.1.tracks", "Top tracks", "genre/1/tracks", trackList(null, Arrays.asList("211", "210")));
            case "track":
                return tracks.containsKey(p[1]) ? trackList(null, Arrays.asList(p[1])).get(0) : null;
            case "user":
                return user(p, q);
            default:
                return null;
        }
    }

    /** user/{name}: the account's menu; user/{name}/flow, favorites, playlists; the actions. */
    private Object user(String[] p, Map<String, String> q) {
        String name = p[1];
        Account a = accounts.get(name);
        if (a == null) return null;
        String at = "user/" + name + "/";
        if (p.length == 2) {
            return node("menu", "Deezer", "user/" + name, Arrays.asList(
                    node("flow", "Flow", at + "flow", null),
                    node("charts", "Charts", "charts", null),
                    node("listen", "Recommendations", at + "listen", null),
                    node("programs", "Mixes", at + "programs", null),
                    node("genres", "Genres", "genres", null),
                    node("library", "My Library", at + "library", null),
                    node("search", "Search", at + "search", null),
                    node("logout", "Log out", at + "logout", null)));
        }
        switch (p[2]) {
            case "flow": {
                List<String> ids = new ArrayList<>(a.favorites);
                for (String id : tracks.keySet()) if (!ids.contains(id)) ids.add(id);
                return node("flow", "Flow", at + "flow", trackList(name, ids));
            }
            case "listen":    // recommendations: their tracks and albums (sections named listen.*)
                if (p.length == 3) {
                    Map<String, Object> tracksTab = node("listen.tracks", "Tracks", at + "listen/tracks", null);
                    tracksTab.put("name", "listen.tracks");
                    Map<String, Object> albumsTab = node("listen.albums", "Albums", at + "listen/albums", null);
                    albumsTab.put("name", "listen.albums");
                    return node("listen", "Recommendations", at + "listen", Arrays.asList(tracksTab, albumsTab));
                }
                if (p[3].equals("albums")) return node("listen.albums", "Albums", at + "listen/albums", albumList(albums.keySet()));
                List<String> picks = new ArrayList<>(tracks.keySet());
                java.util.Collections.reverse(picks);
                return node("listen.tracks", "Tracks", at + "listen/tracks", trackList(name, picks));
            case "programs": { // mixes: their kinds, a kind's mixes
                Map<String, Map<String, Object>> kinds = new LinkedHashMap<>();
                List<Map<String, Object>> ofKind = new ArrayList<>();
                for (Map.Entry<String, String[]> m : mixes.entrySet()) {
                    String kind = m.getValue()[0];
                    kinds.putIfAbsent(kind, node("programs." + kind, m.getValue()[1], at + "programs/" + kind, null));
                    if (p.length > 3 && kind.equals(p[3])) ofKind.add(node("mix", m.getValue()[2], at + "mix/" + m.getKey(), null));
                }
                if (p.length == 3) return node("programs", "Mixes", at + "programs", new ArrayList<>(kinds.values()));
                Map<String, Object> kind = kinds.get(p[3]);
                if (kind == null) return null;
                kind.put("content", map("items", ofKind));
                return kind;
            }
            case "mix": {     // a mix plays its tracks
                String[] m = mixes.get(p[3]);
                if (m == null) return null;
                return node("mix", m[2], at + "mix/" + p[3], trackList(name, Arrays.asList(m).subList(3, m.length)));
            }
            case "library":
                return node("library", "My Library", at + "library", Arrays.asList(
                        node("library.tracks", "Favourite tracks", at + "favorites", null),
                        node("library.playlists", "Playlists", at + "playlists", null),
                        node("library.albums", "Favourite albums", at + "albums", null),
                        node("library.artists", "Favourite artists", at + "artists", null),
                        node("library.history", "History", at + "history", null),
                        node("library.programs", "My mixes", at + "mixes", null),
                        node("library.followings", "Followings", at + "followings", null),
                        node("library.followers", "Followers", at + "followers", null)));
            case "albums":
                return node("library.albums", "Favourite albums", at + "albums", albumList(a.albums));
            case "artists": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String id : a.artists) list.add(node("artist", artists.get(id), "artist/" + id, null));
                return node("library.artists", "Favourite artists", at + "artists", list);
            }
            case "history":
                return node("library.history", "History", at + "history", trackList(name, a.history));
            case "mixes": {   // the account's favourite mixes
                List<Map<String, Object>> list = new ArrayList<>();
                for (String id : a.mixes) list.add(node("mix", mixes.get(id)[2], at + "mix/" + id, null));
                return node("library.programs", "My mixes", at + "mixes", list);
            }
            case "followings": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String id : a.followings) {
                    Map<String, Object> user = node("user", users.get(id), "people/" + id, null);
                    user.put("id", "user." + id);
                    list.add(user);
                }
                return node("library.followings", "Followings", at + "followings", list);
            }
            case "followers": {   // the listeners whose followings name this account
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map.Entry<String, String> u : users.entrySet()) {
                    Account other = accounts.get(u.getValue());
                    for (String id : other.followings) {
                        if (!name.equals(users.get(id))) continue;
                        Map<String, Object> user = node("user", u.getValue(), "people/" + u.getKey(), null);
                        user.put("id", "user." + u.getKey());
                        list.add(user);
                    }
                }
                return node("library.followers", "Followers", at + "followers", list);
            }
            case "favorites":
                return node("library.tracks", "Favourite tracks", at + "favorites", trackList(name, a.favorites));
            case "playlists": {
                List<Map<String, Object>> lists = new ArrayList<>();
                for (String title : a.playlists.keySet()) lists.add(node("playlist", title, at + "playlist/" + title.replace(' ', '_'), null));
                return node("library.playlists", "Playlists", at + "playlists", lists);
            }
            case "playlist": {
                List<String> ids = a.playlists.get(p[3].replace('_', ' '));
                return ids == null ? null : node("playlist", p[3].replace('_', ' '), at + "playlist/" + p[3], trackList(name, ids));
            }
            case "search": {
                // t=all: a section (search.track, search.album) for each kind that matches q;
                // t=track / t=album: that section's entries
                String words = q.getOrDefault("q", "");
                String t = q.getOrDefault("t", "all");
                String at2 = at + "search?q=" + java.net.URLEncoder.encode(words, StandardCharsets.UTF_8) + "&t=";
                List<String> ids = new ArrayList<>();
                for (Map.Entry<String, String[]> e : tracks.entrySet()) if (matches(words, e.getValue()[0] + " " + e.getValue()[1])) ids.add(e.getKey());
                List<String> albumIds = new ArrayList<>();
                for (Map.Entry<String, String[]> e : albums.entrySet()) if (matches(words, e.getValue()[0] + " " + e.getValue()[1])) albumIds.add(e.getKey());
                List<Map<String, Object>> found = albumList(albumIds);
                if (t.equals("track")) return node("search.track", "Tracks", at2 + "track", trackList(name, ids));
                if (t.equals("album")) return node("search.album", "Albums", at2 + "album", found);
                List<Map<String, Object>> sections = new ArrayList<>();
                if (!ids.isEmpty()) sections.add(node("search.track", "Tracks", at2 + "track", null));
                if (!found.isEmpty()) sections.add(node("search.album", "Albums", at2 + "album", null));
                return node("search", "Search " + words, at2 + "all", sections);
            }
            case "track":   // a track with the account's actions on it
                return tracks.containsKey(p[3]) ? trackList(name, Arrays.asList(p[3])).get(0) : null;
            case "favorite": {
                // favorite/{insert|remove}/{track}
                if (!tracks.containsKey(p[4])) return null;
                a.favorites.remove(p[4]);
                if (p[3].equals("insert")) a.favorites.add(p[4]);
                return map("message", p[3].equals("insert") ? "Added to your favourite tracks" : "Removed from your favourite tracks");
            }
            case "addto": {
                // addto/{track}: the playlists to choose from; ?p=title adds to it, ?name=title creates it
                if (!tracks.containsKey(p[3])) return null;
                String title = q.containsKey("name") ? q.get("name") : q.get("p");
                if (title == null) {
                    List<Map<String, Object>> choices = new ArrayList<>();
                    choices.add(map("name", "New", "title", "New"));
                    for (String t : a.playlists.keySet()) choices.add(map("name", t, "title", t));
                    Map<String, Object> choose = node("playlist.choose", "Add to playlist", at + "addto/" + p[3], null);
                    choose.put("actions", Arrays.asList(map("tracks", map("items", choices))));
                    return choose;
                }
                // the "New" choice answers the entry whose ?name= creates the playlist
                if (title.equals("New") && !q.containsKey("name")) return node("playlist.create", "New", at + "addto/" + p[3], null);
                if (q.containsKey("name")) a.playlists.putIfAbsent(title, new ArrayList<>());
                List<String> ids = a.playlists.get(title);
                if (ids == null) return map("message", "No such playlist");
                ids.add(p[3]);
                return map("message", "Added to " + title);
            }
            default:
                return null;
        }
    }

    private Object artist(String[] p) {
        String name = artists.get(p[1]);
        if (name == null) return null;
        String at = "artist/" + p[1];
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String[]> t : tracks.entrySet()) if (t.getValue()[1].equals(name)) ids.add(t.getKey());
        List<String> albumIds = new ArrayList<>();
        for (Map.Entry<String, String[]> a : albums.entrySet()) if (a.getValue()[1].equals(name)) albumIds.add(a.getKey());
        // the page shows its sections' entries as they come with it
        if (p.length == 2) return node("artist", name, at, Arrays.asList(
                node("artist." + p[1] + ".tracks", "Top tracks", at + "/tracks", trackList(null, ids)),
                node("artist." + p[1] + ".albums", "Albums", at + "/albums", albumList(albumIds)),
                node("artist:" + p[1], name + " mix", at + "/mix", null)));
        if (p[2].equals("albums")) return node("artist." + p[1] + ".albums", "Albums", at + "/albums", albumList(albumIds));
        return node("artist." + p[1] + "." + p[2], "Top tracks", at + "/" + p[2], trackList(null, ids));
    }

    /** people/{id}: a listener others follow: her menu (named by "name"), flow and library, from her account. */
    private Object people(String[] p) {
        String user = users.get(p[1]);
        if (user == null) return null;
        Account o = accounts.get(user);
        String id = p[1];
        String at = "people/" + id;
        if (p.length == 2) {
            Map<String, Object> flow = node("user:" + id, "Flow", at + "/flow", null);
            flow.put("name", "Flow");
            Map<String, Object> library = node("user." + id + ".library", "Library", at + "/library", null);
            library.put("name", "Library");
            return node("user", user, at, Arrays.asList(flow, library));
        }
        switch (p[2]) {
            case "flow": {    // as an account's own flow: her favourites, then the rest of the catalogue
                List<String> ids = new ArrayList<>(o.favorites);
                for (String t : tracks.keySet()) if (!ids.contains(t)) ids.add(t);
                return node("user:" + id, "Flow", at + "/flow", trackList(null, ids));
            }
            case "library":
                return node("user." + id + ".library", "Library", at + "/library", Arrays.asList(
                        node("user." + id + ".library.tracks", "Favourite tracks", at + "/favorites", null),
                        node("user." + id + ".library.playlists", "Playlists", at + "/playlists", null)));
            case "favorites":
                return node("user." + id + ".library.tracks", "Favourite tracks", at + "/favorites", trackList(null, o.favorites));
            case "playlists": {
                List<Map<String, Object>> lists = new ArrayList<>();
                for (String title : o.playlists.keySet()) lists.add(node("playlist", title, at + "/playlist/" + title.replace(' ', '_'), null));
                return node("user." + id + ".library.playlists", "Playlists", at + "/playlists", lists);
            }
            case "playlist": {
                List<String> ids = p.length > 3 ? o.playlists.get(p[3].replace('_', ' ')) : null;
                return ids == null ? null : node("playlist", p[3].replace('_', ' '), at + "/playlist/" + p[3], trackList(null, ids));
            }
            default:
                return null;
        }
    }

    private List<Map<String, Object>> albumList(java.util.Collection<String> ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> album = node("album", albums.get(id)[0], "album/" + id, null);
            album.put("artist", map("title", albums.get(id)[1]));
            list.add(album);
        }
        return list;
    }

    private static boolean matches(String words, String text) {
        return !words.isEmpty() && text.toLowerCase().contains(words.toLowerCase());
    }

    /** Track entries; with a user, each carries its favourite and playlist actions. */
    private List<Map<String, Object>> trackList(String user, List<String> ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids) {
            String[] t = tracks.get(id);
            Map<String, Object> e = node("track", t[0], (user == null ? "" : "user/" + user + "/") + "track/" + id, null);
            e.put("id", id);
            e.put("streamUrl", base + "stream/" + id + ".mp3");
            e.put("duration", Integer.parseInt(t[3]));
            e.put("artist", map("title", t[1]));
            e.put("album", map("title", albums.get(t[2])[0], "imageId", "album" + t[2], "url", base + "album/" + t[2]));
            if (user != null) {
                boolean fav = accounts.get(user).favorites.contains(id);
                String kind = fav ? "favorite.remove" : "favorite.insert";
                e.put("actions", Arrays.asList(
                        map("action", kind, "url", base + "user/" + user + "/favorite/" + (fav ? "remove/" : "insert/") + id),
                        map("action", "playlist.insert", "url", base + "user/" + user + "/addto/" + id)));
            }
            list.add(e);
        }
        return list;
    }

    private Map<String, Object> node(String type, String title, String path, List<?> items) {
        // every node is named (pages name the speaker's queue after an entry's name or title)
        Map<String, Object> n = map("id", type, "type", type, "title", title, "name", title, "url", base + path);
        if (items != null) n.put("content", map("items", items));
        return n;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
