/*
 * Stand-in for the vTuner internet-radio directory (not the real service): a small HTTP server on
 * loopback answering the XML lists the app asks for. loginXML.asp hands out a session key; every
 * list needs it as "mac". navXML.asp lists the top directory, the genres and countries (served
 * whole) and a genre's or country's stations (an item range: startitems..enditems); Search.asp
 * finds stations by name or genre. Stations are kept in memory (addStation adds more).
 * FavXML.asp lists the session's favourite stations, or adds (cmd=add) or removes (cmd=del) one by id.
 * start() points the setting "vtuner.api.base" at it.
 */
package standin.vtuner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class VTunerServer {
    /** One station: its genre, its country and the stream it plays. */
    public static class Station {
        public final long id;
        public final String name, genre, country, description;

        public Station(long id, String name, String genre, String country, String description) {
            this.id = id;
            this.name = name;
            this.genre = genre;
            this.country = country;
            this.description = description;
        }
    }

    private static final String NAV = "/setupapp/asp/browsexml/navXML.asp";
    private final List<Station> stations = new ArrayList<>();
    private final Set<String> sessions = new HashSet<>();
    private final Set<Long> favorites = new LinkedHashSet<>();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    public VTunerServer() {
        addStation(new Station(3001, "Jazz Lounge", "Jazz", "France", "Jazz around the clock"));
        addStation(new Station(3002, "Swing Radio", "Jazz", "Germany", "Big bands"));
        addStation(new Station(3003, "Rock Antenne", "Rock", "Germany", "Rock and more"));
        addStation(new Station(3004, "Classic FM Live", "Classical", "United Kingdom", "Classical music"));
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

    /** The stream URL of a station. */
    public String streamUrl(long id) {
        return getAddress() + "stream/" + id + ".mp3";
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("vtuner.api.base", getAddress());
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String reply;
        synchronized (this) {
            requests.add(path + "?" + ex.getRequestURI().getRawQuery());
            if (path.endsWith("/loginXML.asp")) {
                String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                sessions.add(key);
                reply = "<EncryptedToken>" + key + "</EncryptedToken>";
            } else if (!sessions.contains(q.getOrDefault("mac", ""))) {
                reply = "<ListOfItems><Error>Invalid session</Error></ListOfItems>";
            } else if (path.equals(NAV)) {
                reply = nav(q.getOrDefault("gofile", ""), q);
            } else if (path.endsWith("/FavXML.asp")) {
                reply = favorites(q);
            } else if (path.endsWith("/Search.asp")) {
                String k = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
                List<Station> found = new ArrayList<>();
                for (Station s : stations) {
                    if (!k.isEmpty() && (s.name.toLowerCase(Locale.ROOT).contains(k) || s.genre.toLowerCase(Locale.ROOT).contains(k))) {
                        found.add(s);
                    }
                }
                reply = list(stationRows(page(found, q)));
            } else {
                reply = "<ListOfItems><Error>Unknown request</Error></ListOfItems>";
            }
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** "": the top directory; genre / location: their directories; genre-X / country-X: stations. */
    private String nav(String file, Map<String, String> q) {
        List<String> rows = new ArrayList<>();
        if (file.isEmpty()) {
            rows.add(dir("Genre", "genre"));
            rows.add(dir("Location", "location"));
            rows.add(dir("Podcasts by Genre", "podcasts"));
        } else if (file.equals("genre") || file.equals("location")) {
            Set<String> names = new LinkedHashSet<>();
            for (Station s : stations) names.add(file.equals("genre") ? s.genre : s.country);
            for (String n : names) rows.add(dir(n, (file.equals("genre") ? "genre-" : "country-") + n));
        } else if (file.startsWith("genre-") || file.startsWith("country-")) {
            String name = file.substring(file.indexOf('-') + 1);
            List<Station> in = new ArrayList<>();
            for (Station s : stations) if (name.equals(file.startsWith("genre-") ? s.genre : s.country)) in.add(s);
            rows = stationRows(page(in, q));
        } else if (!file.equals("podcasts")) {
            return "<ListOfItems><Error>No such directory</Error></ListOfItems>";
        }
        return list(rows);
    }

    /** The favourite stations, after the add or remove the query asks for. */
    private String favorites(Map<String, String> q) {
        String cmd = q.getOrDefault("cmd", "");
        if (!cmd.isEmpty()) {
            long id = Long.parseLong(q.getOrDefault("id", "0"));
            if (cmd.equals("add")) favorites.add(id);
            else if (cmd.equals("del")) favorites.remove(id);
        }
        List<Station> fav = new ArrayList<>();
        for (Station s : stations) if (favorites.contains(s.id)) fav.add(s);
        return list(stationRows(fav));
    }

    /** Items startitems..enditems (1-based) when the request names a range, else all. */
    private static List<Station> page(List<Station> all, Map<String, String> q) {
        if (!q.containsKey("startitems")) return all;
        int from = Math.max(1, Integer.parseInt(q.get("startitems")));
        int to = Math.min(all.size(), Integer.parseInt(q.getOrDefault("enditems", String.valueOf(all.size()))));
        return from > to ? new ArrayList<>() : all.subList(from - 1, to);
    }

    private List<String> stationRows(List<Station> list) {
        List<String> rows = new ArrayList<>();
        for (Station s : list) {
            rows.add("<Item><ItemType>Station</ItemType><StationId>" + s.id + "</StationId><StationName>" + x(s.name)
                    + "</StationName><StationUrl>" + streamUrl(s.id) + "</StationUrl><StationDesc>" + x(s.description)
                    + "</StationDesc><Logo>" + getAddress() + "logo/" + s.id + ".png</Logo><StationLocation>" + x(s.country)
                    + "</StationLocation></Item>");
        }
        return rows;
    }

    private String dir(String title, String file) {
        return "<Item><ItemType>Dir</ItemType><Title>" + x(title) + "</Title><UrlDir>" + getAddress()
                + NAV.substring(1) + "?gofile=" + x(file.replace(" ", "%20")) + "</UrlDir></Item>";
    }

    private static String list(List<String> rows) {
        return "<ListOfItems><ItemCount>" + rows.size() + "</ItemCount>" + String.join("", rows) + "</ListOfItems>";
    }

    private static String x(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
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
