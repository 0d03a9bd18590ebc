/*
 * Stand-in for the jaltalor platform's open API (not the real service): a small HTTP server on
 * loopback with a catalogue of categories, albums and tracks in memory, answering the requests the
 * SDK's API interfaces make (categories, metadata, album lists and ranks, album search, paid albums
 * and their track pages, bought status and bought list, orders, play addresses). An account is
 * known by its uid; a sign-in token is "token-" + uid. Nothing is ever bought here: an order gives
 * a pay page that takes no payment, so every album stays unpaid unless a test calls setBought.
 * A paid album's try-listen tracks get a preview address; its other paid tracks none.
 * start() points the setting jaltalor.api.base at it.
 *
 *   java -cp <classes> standin.jaltalor.JaltalorOpenApi [port]
 */
package standin.jaltalor;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JaltalorOpenApi {
    static final String ROOT = "/jaltalor/openapi-jaltalor/";
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<Long, String> categories = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> albums = new LinkedHashMap<>();
    private final Map<Long, List<Map<String, Object>>> tracks = new HashMap<>();
    private final Map<Long, Long> categoryOf = new HashMap<>();
    private final Map<String, Set<Long>> bought = new HashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private int orders;

    public JaltalorOpenApi(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        categories.put(1L, "有声书");
        categories.put(2L, "儿童");
        addAlbum(1, 101, "Free stories", false, 40000, 3, 0, 0);
        addAlbum(2, 102, "Paid lessons", true, 120000, 5, 2, 2);
        addAlbum(1, 103, "Night tales", false, 9000, 2, 0, 0);
    }

    public static JaltalorOpenApi start(int port) throws IOException {
        JaltalorOpenApi api = new JaltalorOpenApi(port);
        api.server.start();
        System.setProperty("jaltalor.api.base", "http://127.0.0.1:" + api.port() + ROOT);
        return api;
    }

    /** The port it listens on (start(0) takes a free one). */
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received, as "METHOD path?query". */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Test only: marks an album bought by an account. */
    public synchronized void setBought(String uid, long albumId) {
        bought.computeIfAbsent(uid, k -> new HashSet<>()).add(albumId);
    }

    /**
     * Adds an album with its tracks: the first `free` tracks free, then `tryListen` paid tracks
     * with a preview, the rest paid only.
     */
    public synchronized void addAlbum(long categoryId, long id, String title, boolean paid, long playCount, int trackCount, int free, int tryListen) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", id);
        a.put("title", title);
        a.put("intro", title + " intro");
        a.put("richIntro", "<p>" + title + "</p>");
        a.put("playCount", playCount);
        a.put("trackCount", trackCount);
        a.put("paid", paid);
        a.put("announcer", Collections.singletonMap("nickname", "Anchor " + id));
        List<Map<String, Object>> list = new ArrayList<>();
        StringBuilder preview = new StringBuilder();
        for (int i = 0; i < trackCount; i++) {
            long tid = id * 1000 + i + 1;
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("id", tid);
            t.put("title", title + " " + (i + 1));
            t.put("duration", 60 + i);
            t.put("playCount", playCount / (i + 1));
            t.put("free", !paid || i < free);
            if (paid && i >= free && i < free + tryListen) preview.append(preview.length() > 0 ? "," : "").append(tid);
            list.add(t);
        }
        if (paid) a.put("paidTrackIds", preview.toString());
        albums.put(id, a);
        tracks.put(id, list);
        categoryOf.put(id, categoryId);
    }

    private static String uidOf(String tokenOrUid) {
        if (tokenOrUid == null || tokenOrUid.isEmpty()) return null;
        return tokenOrUid.startsWith("token-") ? tokenOrUid.substring(6) : tokenOrUid;
    }

    private boolean isBought(Map<String, String> q, long albumId) {
        for (String key : new String[]{"access_token", "third_uid"}) {
            String uid = uidOf(q.get(key));
            if (uid != null && bought.getOrDefault(uid, Collections.emptySet()).contains(albumId)) return true;
        }
        return false;
    }

    private long albumOfTrack(long trackId) {
        return trackId / 1000;
    }

    private Map<String, Object> track(long trackId) {
        List<Map<String, Object>> list = tracks.get(albumOfTrack(trackId));
        if (list != null) for (Map<String, Object> t : list) if (((Long) t.get("id")) == trackId) return t;
        return null;
    }

    private List<Map<String, Object>> albumsOf(List<Long> ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Long id : ids) if (albums.containsKey(id)) out.add(albums.get(id));
        return out;
    }

    private Map<String, Object> page(List<Map<String, Object>> all, int page, int count, String listKey) {
        int from = Math.min((page - 1) * count, all.size());
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("totalCount", all.size());
        r.put("currentPage", page);
        r.put("pageIndex", page);
        r.put("totalPages", Math.max(1, (all.size() + count - 1) / count));
        r.put(listKey, all.subList(from, Math.min(from + count, all.size())));
        return r;
    }

    private List<Long> ids(String csv) {
        List<Long> out = new ArrayList<>();
        if (csv != null) for (String s : csv.split(",")) if (!s.trim().isEmpty()) out.add(Long.parseLong(s.trim()));
        return out;
    }

    private String previewUrl(long id, boolean full) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/audio/" + id + (full ? "" : "-preview") + ".mp3";
    }

    private synchronized Object answer(String method, String path, Map<String, String> q) {
        String p = path.startsWith(ROOT) ? path.substring(ROOT.length()) : path.substring(1);
        int page = Integer.parseInt(q.getOrDefault("page", q.getOrDefault("pageNo", "1")));
        int count = Integer.parseInt(q.getOrDefault("count", q.getOrDefault("pageSize", "20")));
        switch (p) {
            case "categories/list": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map.Entry<Long, String> c : categories.entrySet()) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", c.getKey());
                    m.put("categoryName", c.getValue());
                    out.add(m);
                }
                return out;
            }
            case "metadata/list": {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("kind", "price");
                m.put("displayName", "价格");
                List<Map<String, Object>> attrs = new ArrayList<>();
                for (String v : new String[]{"free", "paid"}) {
                    Map<String, Object> a = new LinkedHashMap<>();
                    a.put("attrKey", "price");
                    a.put("attrValue", v);
                    a.put("displayName", v);
                    attrs.add(a);
                }
                m.put("attributes", attrs);
                return Collections.singletonList(m);
            }
            case "metadata/albums":
            case "v2/albums/list": {
                long cat = Long.parseLong(q.getOrDefault("category_id", "0"));
                String attrs = q.getOrDefault("metadata_attributes", "");
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> a : albums.values()) {
                    if (cat != 0 && categoryOf.get((Long) a.get("id")) != cat) continue;
                    if (attrs.contains("price:free") && (Boolean) a.get("paid")) continue;
                    if (attrs.contains("price:paid") && !(Boolean) a.get("paid")) continue;
                    out.add(a);
                }
                return page(out, page, count, "albums");
            }
            case "v3/ranks/albums": {
                List<Map<String, Object>> out = new ArrayList<>(albums.values());
                out.sort((a, b) -> Long.compare((Long) b.get("playCount"), (Long) a.get("playCount")));
                return page(out, page, count, "albums");
            }
            case "v2/search/albums": {
                String word = q.getOrDefault("title", "").toLowerCase();
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> a : albums.values()) if (((String) a.get("title")).toLowerCase().contains(word)) out.add(a);
                return page(out, page, 20, "albums");
            }
            case "v2/albums/relative_album":
            case "v2/tracks/relative_album": {
                long id = q.containsKey("album_id") ? Long.parseLong(q.get("album_id")) : albumOfTrack(Long.parseLong(q.get("track_id")));
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> a : albums.values()) if ((Long) a.get("id") != id && categoryOf.get((Long) a.get("id")).equals(categoryOf.get(id))) out.add(a);
                return Collections.singletonMap("reviews", out);
            }
            case "open_pay/batch_get_paid_albums":
                return albumsOf(ids(q.get("ids")));
            case "open_pay/browse_paid_album_tracks_v2": {
                long id = Long.parseLong(q.get("album_id"));
                if (!tracks.containsKey(id)) return null;
                List<Map<String, Object>> list = new ArrayList<>();
                boolean own = isBought(q, id);
                for (Map<String, Object> t : tracks.get(id)) {
                    Map<String, Object> copy = new LinkedHashMap<>(t);
                    if ((Boolean) t.get("free") || own) copy.put("playUrl", previewUrl((Long) t.get("id"), true));
                    list.add(copy);
                }
                if ("desc".equals(q.get("sort"))) Collections.reverse(list);
                return page(list, page, count, "tracks");
            }
            case "open_pay/album_bought_status": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Long id : ids(q.get("ids"))) {
                    Map<String, Object> s = new LinkedHashMap<>();
                    s.put("albumId", id);
                    s.put("bought", isBought(q, id));
                    out.add(s);
                }
                return out;
            }
            case "open_pay/get_bought_albums": {
                List<Long> own = new ArrayList<>();
                for (Long id : albums.keySet()) if (isBought(q, id)) own.add(id);
                return albumsOf(own);
            }
            case "open_pay/paid_albums_by_tag": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> a : albums.values()) if ((Boolean) a.get("paid")) out.add(a);
                return page(out, page, count, "albums");
            }
            case "open_pay/v2/prepare_order": {
                if (!"POST".equals(method) || !albums.containsKey(Long.parseLong(q.getOrDefault("pay_content", "0")))) {
                    return Collections.singletonMap("url", q.get("return_error_url"));
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/pay?order=" + (++orders));
                r.put("cookies", "order=" + orders);
                return r;
            }
            case "sdk/tracks/get_batch":
            case "sdk/open_pay/batch_get_paid_tracks": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Long id : ids(q.get("ids"))) {
                    Map<String, Object> t = track(id);
                    if (t == null) continue;
                    long album = albumOfTrack(id);
                    String url = null;
                    if ((Boolean) t.get("free") || isBought(q, album)) url = previewUrl(id, true);
                    else if (p.contains("paid") && ((String) albums.get(album).get("paidTrackIds")).contains(String.valueOf(id))) url = previewUrl(id, false);
                    if (url == null) continue;
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", id);
                    m.put("url", url);
                    out.add(m);
                }
                return out;
            }
            case "api/app/getChannelList": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map.Entry<Long, String> c : categories.entrySet()) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", String.valueOf(c.getKey()));
                    m.put("name", c.getValue());
                    out.add(m);
                }
                return Collections.singletonMap("data", out);
            }
            default:
                return null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        received.add(ex.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        Map<String, String> q = new HashMap<>();
        parse(rawQuery, q);
        if ("POST".equals(ex.getRequestMethod())) parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), q);
        byte[] body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/audio/")) {
            body = new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0};
            type = "audio/mpeg";
        } else if (path.equals("/pay")) {
            body = ("<html><body><p>Order " + q.get("order") + "</p><p>Payment is not taken here.</p></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            Object answer;
            try {
                answer = answer(ex.getRequestMethod(), path, q);
            } catch (RuntimeException e) {
                answer = null;
            }
            if (answer == null) {
                status = 404;
                body = ("no such resource: " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8098);
        System.out.println("jaltalor open API stand-in on " + System.getProperty("jaltalor.api.base"));
    }
}
