/*
 * Stand-in for a media server on the home network (not a real one): a small HTTP server on loopback
 * that describes itself as a UPnP MediaServer with a ContentDirectory and answers its Browse action
 * the way the org.teleal.cling replacement in stubs/ sends it (POST /upnp/ContentDirectory/Browse,
 * form-encoded arguments in, Result as DIDL-Lite plus NumberReturned and TotalMatches out). Its
 * folders and tracks are kept in memory, added by whoever starts it.
 *
 *   java -cp <classes> standin.mediaserver.StandInMediaServer [name] [port]
 *
 * The app finds it like a speaker: add its address to the search setting upnp.search.hosts (see
 * org.teleal.cling.android.AndroidUpnpServiceImpl); port 59162 when started from main.
 */
package standin.mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.teleal.cling.c.a.a.z.e;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInMediaServer {
    /** an entry of the directory: a folder or a track */
    private static class Entry {
        final String id, parentId, title, artist, album;
        final boolean folder;

        Entry(String id, String parentId, String title, String artist, String album, boolean folder) {
            this.id = id;
            this.parentId = parentId;
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.folder = folder;
        }
    }

    private final String name;
    private final String uuid;
    private int port;
    private HttpServer server;
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();

    public StandInMediaServer(String name, String uuid, int port) {
        this.name = name;
        this.uuid = uuid;
        this.port = port;
        entries.put("0", new Entry("0", "-1", name, "", "", true));
    }

    /** adds a folder under the parent ("0" is the root) */
    public synchronized StandInMediaServer addFolder(String parentId, String id, String title) {
        entries.put(id, new Entry(id, parentId, title, "", "", true));
        return this;
    }

    /** adds a track under the parent folder */
    public synchronized StandInMediaServer addTrack(String parentId, String id, String title, String artist, String album) {
        entries.put(id, new Entry(id, parentId, title, artist, album, false));
        return this;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = server.getAddress().getPort();
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mediaserver-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized String getAddress() {
        return "127.0.0.1:" + port;
    }

    public String getUuid() {
        return uuid;
    }

    /** the folder ids browsed, in order */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String type = "text/xml; charset=utf-8";
        String reply;
        if (path.equals("/description.xml")) {
            // The description holds deviceType, friendlyName, modelName, UDN and one service with
            // only serviceType and controlURL. A real UPnP device description also declares
            // specVersion, and each service its serviceId, SCPDURL and eventSubURL, which this one
            // leaves out.
            reply = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                    + "<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>"
                    + "<friendlyName>" + e.b(name) + "</friendlyName><modelName>StandIn Media Server</modelName>"
                    + "<UDN>uuid:" + uuid + "</UDN><serviceList><service>"
                    + "<serviceType>urn:schemas-upnp-org:service:ContentDirectory:1</serviceType>"
                    + "<controlURL>/upnp/ContentDirectory</controlURL></service></serviceList></device></root>";
        } else if (path.equals("/upnp/ContentDirectory/Browse")) {
            Map<String, String> in = parseForm(read(ex.getRequestBody()));
            type = "application/x-www-form-urlencoded";
            reply = browse(in);
        } else {
            code = 404;
            reply = "not found";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** a Browse action's answer to its form arguments (also for a speaker that shares these folders itself) */
    public String browse(Map<String, String> in) throws IOException {
        // BrowseFlag, Filter and SortCriteria are ignored in this stub, so every call lists the
        // children of ObjectID. A real ContentDirectory answers BrowseMetadata with the object
        // itself instead.
        return browse(in.get("ObjectID"), parseInt(in.get("StartingIndex")), parseInt(in.get("RequestedCount")));
    }

    /** the children of a folder, count of them from start (0: all) */
    private synchronized String browse(String objectId, int start, int count) throws IOException {
        received.add(objectId);
        List<Entry> children = new ArrayList<>();
        for (Entry c : entries.values()) {
            if (c.parentId.equals(objectId)) children.add(c);
        }
        int end = count <= 0 ? children.size() : Math.min(children.size(), start + count);
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        for (int i = Math.min(start, end); i < end; i++) {
            Entry c = children.get(i);
            if (c.folder) {
                didl.append("<container id=\"").append(e.b(c.id)).append("\" parentID=\"").append(e.b(c.parentId))
                        .append("\" childCount=\"").append(childCount(c.id)).append("\"><dc:title>").append(e.b(c.title))
                        .append("</dc:title><upnp:class>object.container.storageFolder</upnp:class></container>");
            } else {
                // Each track's res URL points at /media/<id>.mp3 on this server, but handle
                // answers that path with 404, so no audio is served there, unlike a real media
                // server.
                didl.append("<item id=\"").append(e.b(c.id)).append("\" parentID=\"").append(e.b(c.parentId))
                        .append("\"><dc:title>").append(e.b(c.title)).append("</dc:title><upnp:artist>").append(e.b(c.artist))
                        .append("</upnp:artist><upnp:album>").append(e.b(c.album))
                        .append("</upnp:album><upnp:class>object.item.audioItem.musicTrack</upnp:class><res>")
                        .append(e.b("http://" + getAddress() + "/media/" + c.id + ".mp3")).append("</res></item>");
            }
        }
        didl.append("</DIDL-Lite>");
        // The reply carries no UpdateID, which a real Browse response returns alongside
        // NumberReturned and TotalMatches.
        return "Result=" + URLEncoder.encode(didl.toString(), "UTF-8") + "&NumberReturned=" + (end - Math.min(start, end))
                + "&TotalMatches=" + children.size();
    }

    private int childCount(String id) {
        int n = 0;
        for (Entry c : entries.values()) {
            if (c.parentId.equals(id)) n++;
        }
        return n;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) > 0) bo.write(buf, 0, n);
        return new String(bo.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    public static void main(String[] args) throws Exception {
        StandInMediaServer s = new StandInMediaServer(args.length > 0 ? args[0] : "Home NAS",
                "4d696e69-0000-4000-8000-000000059162", args.length > 1 ? Integer.parseInt(args[1]) : 59162);
        s.addFolder("0", "music", "Music").addFolder("music", "jazz", "Jazz")
                .addTrack("jazz", "jazz-1", "Blue Train", "John Coltrane", "Blue Train");
        s.start();
        System.out.println("stand-in media server \"" + s.name + "\" at http://" + s.getAddress());
        Thread.currentThread().join();
    }
}
