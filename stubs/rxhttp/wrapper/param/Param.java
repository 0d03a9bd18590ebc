/*
 * Replacement for the RxHttp library (not served by any registry): the members this app calls.
 * A request: its URL, headers, query values and body, sent with OkHttp.
 */
package rxhttp.wrapper.param;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Param<P extends Param<P>> {
    final String method;
    String url;
    final Map<String, String> headers = new LinkedHashMap<>();
    final Map<String, Object> query = new LinkedHashMap<>();
    Object body;

    Param(String method, String url) {
        this.method = method;
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public P addHeader(String key, String value) {
        headers.put(key, value);
        return (P) this;
    }

    public HttpUrl getHttpUrl() {
        HttpUrl.Builder b = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> e : query.entrySet()) {
            b.addQueryParameter(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        return b.build();
    }

    /** The body sent with a request other than GET. */
    RequestBody buildBody() {
        return RequestBody.create(body == null ? "" : String.valueOf(body), MediaType.get("application/json; charset=utf-8"));
    }

    Request buildRequest() {
        Request.Builder b = new Request.Builder().url(getHttpUrl());
        for (Map.Entry<String, String> e : headers.entrySet()) b.addHeader(e.getKey(), e.getValue());
        RequestBody rb = null;
        if (!"GET".equals(method)) {
            rb = buildBody();
        }
        return b.method(method, rb).build();
    }

    /** Sends the request and gives the reply's body as text; a status other than 2xx is an error. */
    String execute(OkHttpClient client) throws IOException {
        try (Response response = client.newCall(buildRequest()).execute()) {
            ResponseBody rb = response.body();
            String text = rb == null ? "" : rb.string();
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + text);
            return text;
        }
    }
}
