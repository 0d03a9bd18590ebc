/*
 * Stand-in for the statistics service (not the real service): a small HTTP server on loopback.
 * POST /report takes a JSON array of records ({level, event, time, fields}) and keeps them in
 * memory. start() points the setting "stats.server.url" (a system property) at it.
 */
package standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StatisticsServer {
    private final List<JsonObject> records = new ArrayList<>();
    private HttpServer server;

    public synchronized List<JsonObject> records() {
        return new ArrayList<>(records);
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/report", this::report);
        server.start();
        System.setProperty("stats.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/report");
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void report(HttpExchange exchange) throws IOException {
        int code = 400;
        if ("POST".equals(exchange.getRequestMethod())) {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                JsonElement batch = JsonParser.parseString(body.toString(StandardCharsets.UTF_8.name()));
                synchronized (this) {
                    for (JsonElement record : batch.getAsJsonArray()) records.add(record.getAsJsonObject());
                }
                code = 200;
            } catch (RuntimeException e) {
                code = 400;
            }
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }
}
