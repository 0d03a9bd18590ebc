package com.galsaza.action.deezer;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.deezer.DeezerEntry;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the Deezer web API: entries are fetched by their url and answered on the main thread.
 * A url fetched before is returned at once from the cache (and fetched again for the callback);
 * a first fetch returns null. The service's address is the setting deezer.api.base.
 */
public class DeezerApi {

    /** Pages answer a failure under either name; the API calls onError. */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        default void onError(Throwable throwable) {
            onFailure(throwable);
        }

        default void onFailure(Throwable throwable) {
        }
    }

    /** A page load; append says whether the page is added to what is shown (a pull for more). */
    public interface DeezerLoadCallback<T> {
        void onSuccess(T entry, boolean append);

        default void onFailure(Throwable throwable, boolean append) {
            onError(throwable, append);
        }

        default void onError(Throwable throwable, boolean append) {
        }
    }

    private static final Map<String, DeezerEntry> cache = new HashMap<>();
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static String baseUrl() {
        return System.getProperty("deezer.api.base", "http://127.0.0.1:8095/");
    }

    public static DeezerEntry fetchEntry(String url, final boolean append, final DeezerLoadCallback<DeezerEntry> callback) {
        return fetchEntry(url, new ResultCallback<DeezerEntry>() {
            @Override
            public void onSuccess(DeezerEntry result) {
                callback.onSuccess(result, append);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onFailure(throwable, append);
            }
        });
    }

    public static DeezerEntry fetchEntry(final String url, final ResultCallback<DeezerEntry> callback) {
        DeezerEntry cached;
        synchronized (cache) {
            cached = cache.get(url);
        }
        pool.execute(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                int code = c.getResponseCode();
                if (code != 200) {
                    c.disconnect();
                    throw new java.io.IOException("HTTP " + code + " " + url);
                }
                String json;
                try (InputStream in = c.getInputStream()) {
                    json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                }
                final DeezerEntry entry = new Gson().fromJson(json, DeezerEntry.class);
                synchronized (cache) {
                    cache.put(url, entry);
                }
                if (callback != null) main.post(() -> callback.onSuccess(entry));
            } catch (final Exception e) {
                if (callback != null) main.post(() -> callback.onError(e));
            }
        });
        return cached;
    }
}
