/*
 * Stand-in for the speaker vendor's internet radio service (not the real service): a small HTTP
 * server on loopback. GET /radio/groups answers every station group as a play list (a header with
 * the group's title, then its stations with their stream URLs), built from the groups kept in
 * memory (addStation adds more). start() points the setting "vendor.radio.base" at it.
 */
package standin.vendorradio;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VendorRadioServer {
    /** Group title to its stations, each {id, name}. */
    private final Map<String, List<String[]>> groups = new LinkedHashMap<>();
    private HttpServer server;

    public VendorRadioServer() {
        addStation("Featured", "r1", "Morning Waves");
        addStation("Featured", "r2", "Evening Classics");
        addStation("Chill", "r3", "Lounge Room");
    }

    public synchronized void addStation(String group, String id, String name) {
        groups.computeIfAbsent(group, g -> new ArrayList<>()).add(new String[]{id, name});
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String streamUrl(String id) {
        return getAddress() + "stream/" + id + ".aac";
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/radio/groups", this::groups);
        server.start();
        System.setProperty("vendor.radio.base", getAddress());
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void groups(HttpExchange ex) throws IOException {
        List<Map<String, Object>> lists = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, List<String[]>> g : groups.entrySet()) {
                Map<String, Object> header = new LinkedHashMap<>();
                header.put("headTitle", g.getKey());
                header.put("mediaSource", "Zentalia Radio");
                List<Map<String, Object>> items = new ArrayList<>();
                for (String[] s : g.getValue()) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("trackId", s[0]);
                    item.put("trackName", s[1]);
                    item.put("trackUrl", streamUrl(s[0]));
                    items.add(item);
                }
                Map<String, Object> list = new LinkedHashMap<>();
                list.put("header", header);
                list.put("list", items);
                lists.add(list);
            }
        }
        byte[] body = new Gson().toJson(lists).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
