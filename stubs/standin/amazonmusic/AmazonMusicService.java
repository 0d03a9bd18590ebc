/*
 * Stand-in for Amazon Music's web API (not the real service): a small HTTP server on loopback with
 * a catalogue in memory. Each request carries an access token that the Amazon sign-in stand-in
 * issued (Authorization: Bearer ...). /account answers the signed-in account; /nodes/<id> lists
 * a node's children (lists, playlists, stations, songs), leaving explicit songs out when the app
 * asks with explicit=1; /search finds playlists and songs; /stream/<id>.mp3 serves a song. Songs
 * outside Prime come with needBuy and an explanation: nothing is ever bought here. start() points
 * the setting amazonmusic.api.base at it.
 *
 *   java -cp <classes, org.json> standin.amazonmusic.AmazonMusicService [port]
 */
package standin.amazonmusic;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.amazon.AmazonSignIn;

public class AmazonMusicService {
    /** a catalogue entry: a list (children) or a song (artist) */
    static class Node {
        final String id, title, subtitle, type;
        final List<String> children = new ArrayList<>();
        boolean explicit, prime = true, station;

        Node(String id, String title, String subtitle, String type) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.type = type;
        }
    }

    private final AmazonSignIn signIn;
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private HttpServer server;
    private String base;

    public AmazonMusicService(AmazonSignIn signIn) {
        this.signIn = signIn;
        list("root", "Amazon Music", "ListNode", "playlists", "stations", "songs");
        list("playlists", "Playlists", "SongSet", "pl-jazz", "pl-rock");
        list("pl-jazz", "Prime Jazz", "SongList", "s1", "s2", "s3");
        list("pl-rock", "Rock Classics", "SongList", "s4", "s5");
        list("stations", "Stations", "SongStation", "st-jazz");
        list("st-jazz", "Jazz Radio", "SongList", "s2", "s1", "s3").station = true;
        list("songs", "Songs", "SongList", "s1", "s2", "s3", "s4", "s5", "s6");
        song("s1", "So What", "Miles Davis");
        song("s2", "Take Five", "Dave Brubeck");
        song("s3", "Blue Cursing Blues", "Late Night Trio").explicit = true;
        song("s4", "Highway Song", "The Roadsters");
        song("s5", "Loud Words", "The Roadsters").explicit = true;
        song("s6", "Deluxe Overture", "Studio Orchestra").prime = false;
    }

    private Node list(String id, String title, String childType, String... children) {
        Node n = new Node(id, title, "", childType);
        for (String c : children) n.children.add(c);
        nodes.put(id, n);
        return n;
    }

    private Node song(String id, String title, String artist) {
        Node n = new Node(id, title, artist, "SongList");
        nodes.put(id, n);
        return n;
    }

    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("amazonmusic.api.base", base);
        return base;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** the address a song streams from */
    public String streamUrl(String songId) {
        return base + "stream/" + songId + ".mp3";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            serve(ex);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void serve(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/stream/")) {
            reply(ex, nodes.containsKey(path.substring(8).replace(".mp3", "")) ? 200 : 404, "audio/mpeg", "ID3");
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String account = auth != null && auth.startsWith("Bearer ") ? signIn.accountOf(auth.substring(7)) : null;
        if (account == null) {
            reply(ex, 401, "application/json", new JSONObject().put("explanation", "Please sign in to Amazon Music.").toString());
            return;
        }
        boolean blockExplicit = "1".equals(q.get("explicit"));
        if (path.equals("/account")) {
            reply(ex, 200, "application/json", new JSONObject().put("username", account).put("email", account).toString());
        } else if (path.startsWith("/nodes/") && nodes.containsKey(path.substring(7))) {
            Node n = nodes.get(path.substring(7));
            JSONArray items = new JSONArray();
            for (String c : n.children) {
                Node child = nodes.get(c);
                if (!(blockExplicit && child.explicit)) items.put(json(child, n));
            }
            reply(ex, 200, "application/json", page(n.type, items));
        } else if (path.equals("/search")) {
            String words = q.getOrDefault("keywords", "").toLowerCase();
            JSONArray items = new JSONArray();
            for (Node n : nodes.values()) {
                boolean isSongOrPlaylist = n.children.isEmpty() || n.id.startsWith("pl-");
                if (isSongOrPlaylist && !words.isEmpty() && (n.title + " " + n.subtitle).toLowerCase().contains(words)
                        && !(blockExplicit && n.explicit)) {
                    items.put(json(n, n.id.startsWith("pl-") ? nodes.get("playlists") : nodes.get("songs")));
                }
            }
            reply(ex, 200, "application/json", page("catalog_tracks_search", items));
        } else {
            reply(ex, 404, "application/json", new JSONObject().put("explanation", "We're sorry, this content is no longer available.").toString());
        }
    }

    private JSONObject json(Node n, Node parent) throws JSONException {
        JSONObject o = new JSONObject().put("title", n.title).put("subtitle", n.subtitle)
                .put("nodeType", parent.type).put("currentUrl", base + "nodes/" + n.id).put("description", "")
                .put("station", n.station || parent.id.equals("stations"));
        if (n.children.isEmpty()) {
            o.put("playNode", true).put("playUrl", streamUrl(n.id));
            if (!n.prime) {
                o.put("needBuy", true).put("explanation", new JSONObject()
                        .put("explanation", "\"" + n.title + "\" is not included in Prime. Buy it to play it.").toString());
            }
        } else {
            o.put("havChild", true).put("playNode", parent.id.equals("stations"));
        }
        return o;
    }

    private static String page(String type, JSONArray items) throws JSONException {
        return new JSONObject().put("type", type).put("nodes", items).put("hasMore", false).put("pageToken", "").toString();
    }

    private static Map<String, String> query(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String p : s.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    public static void main(String[] args) throws Exception {
        AmazonSignIn signIn = new AmazonSignIn();
        signIn.addAccount("user@example.com", "password1");
        signIn.start(8095);
        AmazonMusicService s = new AmazonMusicService(signIn);
        System.out.println("Amazon Music stand-in at " + s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8103)
                + " (sign in as user@example.com / password1 at " + System.getProperty("amazon.auth.domain") + ")");
        Thread.currentThread().join();
    }
}
