/*
 * Runs each request on a new thread and posts its outcome through one main-looper Handler, so
 * callbacks never run on the worker. fetchRating reads a track definition JSON from a URL through
 * DataService.get and hands it back parsed. submitRating posts a small JSON rating body to a
 * rating URI and reports only success or failure.
 */
package com.galsaza.action.primerating;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.action.prime.bean.StationsTrackDefintion;
import com.galsaza.utils.http.DataService;
import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Thumbs up/down for Prime Music station tracks: the track's rating definition is read from the
 * address its metadata names, and a rating is posted to the rating address that definition gives.
 * Answers come on the main thread.
 */
public class PrimeRatingApi {

    public interface PrimeRatingCallback {
        void onSuccess();

        void onError(Exception error);
    }

    /**
     * Receives the parsed definition; its nested parts stay null where the JSON lacks them.
     */
    public interface PrimeRatingSuccessCallback {
        void onSuccess(StationsTrackDefintion track);

        void onError(Exception error);
    }

    /**
     * One Handler on the main looper serves both methods.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void fetchRating(Context context, final String url, final PrimeRatingSuccessCallback callback) {
        new Thread(() -> {
            try {
                final StationsTrackDefintion track = new Gson().fromJson(DataService.get(url).body, StationsTrackDefintion.class);
                // Gson yields null for an empty body, and that is turned into an error, so
                // onSuccess always gets a definition object. Its inner getters may still return
                // null.
                if (track == null) throw new IllegalStateException("no track definition");
                MAIN.post(() -> callback.onSuccess(track));
            } catch (final Exception e) {
                MAIN.post(() -> callback.onError(e));
            }
        }).start();
    }

    /** rating: thumbs_up, thumbs_down or neutral; positionMs: where in the track it was given. */
    public static void submitRating(Context context, final String rating, final String ratingUri, final String positionMs,
                                    final PrimeRatingCallback callback) {
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(ratingUri).openConnection();
                int code;
                try {
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json");
                    // The body is built by plain concatenation, so rating and positionMs are sent
                    // as given, e.g. thumbs_up at 61000 gives
                    // {"thumbRating":"thumbs_up","position":"61000"}.
                    String body = "{\"thumbRating\":\"" + rating + "\",\"position\":\"" + positionMs + "\"}";
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    // Reading the status completes the request. The code is stored before the
                    // finally block disconnects, so the connection is released on success and on
                    // failure alike.
                    code = c.getResponseCode();
                } finally {
                    c.disconnect();
                }
                // Only 2xx counts as success: 204 / 100 is 2, while 302 or 404 becomes an error
                // carrying the status.
                if (code / 100 != 2) throw new IllegalStateException("HTTP " + code);
                MAIN.post(callback::onSuccess);
            } catch (final Exception e) {
                MAIN.post(() -> callback.onError(e));
            }
        }).start();
    }
}
