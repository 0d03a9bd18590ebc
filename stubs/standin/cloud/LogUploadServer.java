/*
 * Stand-in for the log-upload and feedback service (not the real service): a small HTTP server
 * on loopback. POST /feedback takes the feedback fields as URL query values and the log file as
 * the request body, keeps both in memory and answers with a new confirmation ID. The app reaches
 * it through the setting "log.upload.url" (a system property), which start() points at it.
 */
package standin.cloud;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LogUploadServer {
    /** One feedback received: its fields, its log file and the ID it was given. */
    public static class Ticket {
        public final String id;
        public final Map<String, String> fields;
        public final byte[] log;

        Ticket(String id, Map<String, String> fields, byte[] log) {
            this.id = id;
            this.fields = fields;
            this.log = log;
        }
    }

    private final List<Ticket> tickets = new ArrayList<>();
    private HttpServer server;

    public synchronized List<Ticket> tickets() {
        return new ArrayList<>(tickets);
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/feedback", this::feedback);
        server.start();
        System.setProperty("log.upload.url", getAddress() + "feedback");
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void feedback(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, "");
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i <= 0) continue;
                fields.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
        }
        String id;
        synchronized (this) {
            id = String.format("FB%06d", tickets.size() + 1);
            tickets.add(new Ticket(id, fields, body.toByteArray()));
        }
        reply(ex, 200, id);
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
