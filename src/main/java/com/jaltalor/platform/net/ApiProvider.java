/*
 * create returns a dynamic proxy, and each interface call on it becomes an Observable around call.
 * call reads the method's annotations and arguments to build the URL, query, form body and
 * headers, sends the request over HttpURLConnection and turns the answer into the return type's
 * type argument. Services makes each service proxy once and shares it.
 */
package com.jaltalor.platform.net;

import com.google.gson.Gson;
import com.jaltalor.a.c.d;
import com.jaltalor.a.c.g;
import com.jaltalor.a.c.j;
import com.jaltalor.a.c.l;
import com.jaltalor.a.c.p;
import com.jaltalor.a.c.u;
import com.jaltalor.platform.remote.api.AlbumService;
import com.jaltalor.platform.remote.api.BurlTrackService;
import com.jaltalor.platform.remote.api.ChannelService;
import com.jaltalor.platform.remote.api.OpenPayService;
import com.jaltalor.platform.remote.api.SearchService;
import com.jaltalor.platform.util.CredentialStore;
import com.jaltalor.rxcore.Observable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Makes the API interfaces work: each call becomes an HTTP request built from its annotations
 * (g GET, p POST, u query, d form field, j header, l fixed headers, a open-API key) and its JSON
 * answer is read into the call's type. Paths are relative to the setting jaltalor.api.base; full
 * addresses keep their path and go to that setting's host.
 */
public class ApiProvider {
    /**
     * One Gson instance is shared by all calls; Gson can be used from several threads.
     */
    static final Gson GSON = new Gson();

    /**
     * Read on every request, so changing the system property redirects later calls without
     * rebuilding the proxies.
     */
    public static String baseUrl() {
        return System.getProperty("jaltalor.api.base", "http://127.0.0.1:8098/jaltalor/openapi-jaltalor/");
    }

    @SuppressWarnings("unchecked")
    public static <S> S create(Class<S> service) {
        return (S) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service},
                (proxy, method, args) -> {
                    // Object methods never reach the network: equals and hashCode go by proxy
                    // identity, and the rest, such as toString, are invoked on the interface's
                    // Class object.
                    if (method.getDeclaringClass() == Object.class) {
                        if (method.getName().equals("equals")) return proxy == args[0];
                        if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                        return method.invoke(service, args);
                    }
                    return new Observable<>(() -> call(method, args));
                });
    }

    /**
     * Relative paths resolve by the URL rules against the base: a path without a leading slash
     * lands under the base's directory, and one with a leading slash replaces the base path. A
     * full address keeps only its path; its own host, port and query are dropped.
     */
    static String resolve(String address) throws Exception {
        URL base = new URL(baseUrl());
        if (address.startsWith("http://") || address.startsWith("https://")) {
            return new URL(base.getProtocol(), base.getHost(), base.getPort(), new URL(address).getPath()).toString();
        }
        return new URL(base, address).toString();
    }

    /**
     * The method must carry g or p, and its return type must be generic with the answer type as
     * its first argument. The open-API key pair goes first in the query when a credential store is
     * current. Null arguments are skipped, so an optional parameter just leaves its name out.
     */
    static Object call(Method method, Object[] args) throws Exception {
        g get = method.getAnnotation(g.class);
        p post = method.getAnnotation(p.class);
        StringBuilder query = new StringBuilder();
        StringBuilder form = new StringBuilder();
        if (method.getAnnotation(com.jaltalor.a.c.a.class) != null) {
            CredentialStore store = CredentialStore.current();
            if (store != null) {
                append(query, "app_key", store.getAppKey(), false);
                append(query, "sn", store.getSn(), false);
            }
        }
        String url = resolve(get != null ? get.a() : post.a());
        HttpURLConnection c = null;
        Annotation[][] params = method.getParameterAnnotations();
        String[][] headers = new String[params.length][];
        for (int i = 0; i < params.length; i++) {
            Object v = args[i];
            for (Annotation an : params[i]) {
                if (v == null) continue;
                if (an instanceof u) append(query, ((u) an).a(), String.valueOf(v), ((u) an).b());
                else if (an instanceof d) append(form, ((d) an).a(), String.valueOf(v), false);
                else if (an instanceof j) headers[i] = new String[]{((j) an).a(), String.valueOf(v)};
            }
        }
        if (query.length() > 0) url += (url.contains("?") ? "&" : "?") + query;
        c = (HttpURLConnection) new URL(url).openConnection();
        try {
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        // Parameter headers are set before fixed ones, so a fixed header with the same name wins.
        // Each fixed entry is split at its first colon; a space after the colon stays in the
        // value, and an entry without a colon fails.
        for (String[] h : headers) if (h != null) c.setRequestProperty(h[0], h[1]);
        l fixed = method.getAnnotation(l.class);
        if (fixed != null) for (String h : fixed.a()) {
            int colon = h.indexOf(':');
            c.setRequestProperty(h.substring(0, colon), h.substring(colon + 1));
        }
        if (post != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        // For status 400 and above the error stream is read, and it can be null; read turns null
        // into an empty string, and the exception message then falls back to the status, as in
        // HTTP 404.
        String body = read(code < 400 ? c.getInputStream() : c.getErrorStream());
        if (code >= 400) throw new IllegalStateException(body.isEmpty() ? "HTTP " + code : body);
        Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        // A String type gets the raw body; any other type is parsed from JSON.
        return type == String.class ? body : GSON.fromJson(body, type);
        } finally {
            c.disconnect();
        }
    }

    /**
     * encoded is true only for query parameters whose annotation says so; every other value is
     * URL-encoded as UTF-8. A null value adds neither name nor separator.
     */
    private static void append(StringBuilder sb, String name, String value, boolean encoded) throws Exception {
        if (value == null) return;
        if (sb.length() > 0) sb.append('&');
        sb.append(name).append('=').append(encoded ? value : URLEncoder.encode(value, "UTF-8"));
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            // Stops when read returns 0 or -1; the stream is closed even if reading fails.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    /** The services of the SDK, made once. */
    public static class Services {
        private static OpenPayService albumApi;
        private static OpenPayService.PayOrderApi payApi;
        private static AlbumService contentApi;
        private static SearchService searchApi;
        private static ChannelService channelApi;
        private static BurlTrackService burlApi;

        public static synchronized OpenPayService getAlbumApi() {
            if (albumApi == null) albumApi = create(OpenPayService.class);
            return albumApi;
        }

        public static synchronized OpenPayService.PayOrderApi getPayApi() {
            if (payApi == null) payApi = create(OpenPayService.PayOrderApi.class);
            return payApi;
        }

        public static synchronized AlbumService getContentApi() {
            if (contentApi == null) contentApi = create(AlbumService.class);
            return contentApi;
        }

        public static synchronized SearchService getSearchApi() {
            if (searchApi == null) searchApi = create(SearchService.class);
            return searchApi;
        }

        public static synchronized ChannelService getChannelApi() {
            if (channelApi == null) channelApi = create(ChannelService.class);
            return channelApi;
        }

        public static synchronized BurlTrackService getBurlApi() {
            if (burlApi == null) burlApi = create(BurlTrackService.class);
            return burlApi;
        }
    }
}
