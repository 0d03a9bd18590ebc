/*
 * Replacement for the vendor's statistics library (not served): each record (a level, an event
 * name and its fields) goes as JSON to the statistics server that the setting "stats.server.url"
 * (a system property, this machine by default) names. ReportRecord_now sends at once;
 * ReportRecord_delay keeps the record and sends it with the next batch, DELAY_MS later.
 */
package com.zentalia.statisticslibrary;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StatisticManager {

    static final long DELAY_MS = 30000;
    private static final StatisticManager INSTANCE = new StatisticManager();

    private final Gson gson = new Gson();
    private final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "statistics");
        t.setDaemon(true);
        return t;
    });
    private JsonArray delayed = new JsonArray();

    public static StatisticManager getInstance() {
        return INSTANCE;
    }

    public void ReportRecord_now(String level, String event, Map map) {
        final JsonArray batch = new JsonArray();
        batch.add(record(level, event, map));
        sender.execute(() -> post(batch));
    }

    public synchronized void ReportRecord_delay(String level, String event, Map map) {
        delayed.add(record(level, event, map));
        if (delayed.size() == 1) {
            sender.schedule(this::sendDelayed, DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    private void sendDelayed() {
        JsonArray batch;
        synchronized (this) {
            batch = delayed;
            delayed = new JsonArray();
        }
        post(batch);
    }

    private JsonObject record(String level, String event, Map map) {
        JsonObject record = new JsonObject();
        record.addProperty("level", level);
        record.addProperty("event", event);
        record.addProperty("time", System.currentTimeMillis());
        JsonElement fields = gson.toJsonTree(map);
        record.add("fields", fields);
        return record;
    }

    private void post(JsonArray batch) {
        try {
            String url = System.getProperty("stats.server.url", "http://127.0.0.1:8094/report");
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(5000);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(batch.toString().getBytes(StandardCharsets.UTF_8));
            }
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            // statistics are best effort: a record the server does not take is dropped
        }
    }
}
