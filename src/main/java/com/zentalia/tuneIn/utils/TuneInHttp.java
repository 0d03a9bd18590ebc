/*
 * Runs each request on its own new thread, reads the whole body as one JSON object and posts the
 * outcome to the main thread. fetch wraps request and turns the object into a bean with JsonUtil.
 * A failing status, an unreadable body or text that is not a JSON object all arrive through
 * onError.
 */
package com.zentalia.tuneIn.utils;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.view.iotaccountcontrol.util.JsonUtil;
import com.zentalia.tuneIn.util.UrlConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Requests to the newer TuneIn service off the main thread; answers come back on it. */
public class TuneInHttp {
    public interface Callback {
        void onResult(JSONObject reply);

        void onError(Exception e);
    }

    /** An answer read into a bean. */
    public interface BeanCallback<T> {
        void onResult(T bean);

        void onError(Exception e);
    }

    /**
     * The bean is built from the object's JSON text on the main thread, inside the posted
     * onResult; errors pass through unchanged.
     */
    public static <T> void fetch(String method, String path, final Class<T> type, final BeanCallback<T> callback) {
        request(method, path, new Callback() {
            @Override
            public void onResult(JSONObject reply) {
                callback.onResult(JsonUtil.fromJson(reply.toString(), type));
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** path is relative to the service's base address; the signed-in token goes along. */
    public static void request(final String method, final String path, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A path starting with "http" is used as given; any other path is appended to
                    // the base, which is read fresh on each call. For example,
                    // "v2/search?query=jazz" with token abc becomes base +
                    // "v2/search?query=jazz&token=abc", and "premium/confirm" becomes base +
                    // "premium/confirm?token=abc".
                    String url = path.startsWith("http") ? path : UrlConfig.base() + path;
                    String token = AccountManager.instance.getToken();
                    if (token != null) url += (url.contains("?") ? "&" : "?") + "token=" + token;
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setRequestMethod(method);
                    int code = c.getResponseCode();
                    // For status 400 and up this reads the error stream, which can be null. The
                    // loop then reads nothing, and the empty text fails JSON parsing, so the
                    // request ends in onError.
                    InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    try {
                        for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    } finally {
                        if (in != null) in.close();
                        c.disconnect();
                    }
                    final JSONObject reply = new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
                    // A failing status becomes an IOException carrying the body's "error" field,
                    // or text such as "HTTP 404" when that field is absent, so it reaches onError
                    // like any other failure.
                    if (code >= 400) throw new java.io.IOException(reply.optString("error", "HTTP " + code));
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(reply);
                        }
                    });
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }
}
