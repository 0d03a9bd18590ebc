/*
 * Replacement for the RxHttp library (not served by any registry): the members this app calls.
 * Paths that are not full URLs go to the default domain, or to the OTA domain when a request asks
 * for it; both come from the settings "rxhttp.domain" and "rxhttp.ota.domain" (system properties)
 * and point at this machine unless set.
 */
package rxhttp.wrapper.param;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class RxHttp<P extends Param<P>, R extends RxHttp<P, R>> {
    private static OkHttpClient client = new OkHttpClient();

    public static String defaultDomain() {
        return System.getProperty("rxhttp.domain", "http://127.0.0.1:8091/");
    }

    public static String otaDomain() {
        return System.getProperty("rxhttp.ota.domain", defaultDomain());
    }

    /** The client requests go through. */
    public static void setClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    protected final P param;

    RxHttp(P param) {
        this.param = param;
    }

    public static RxHttpBodyParam postBody(String url) {
        return new RxHttpBodyParam(new BodyParam("POST", url));
    }

    public static RxHttpNoBodyParam get(String url) {
        return new RxHttpNoBodyParam(new NoBodyParam("GET", url));
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(new FormParam("POST", url));
    }

    private long connectTimeout, readTimeout, writeTimeout;

    @SuppressWarnings("unchecked")
    public R connectTimeout(long millis) {
        connectTimeout = millis;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R readTimeout(long millis) {
        readTimeout = millis;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R writeTimeout(long millis) {
        writeTimeout = millis;
        return (R) this;
    }

    /** The client with this request's own timeouts, where it set any. */
    private OkHttpClient client() {
        if (connectTimeout == 0 && readTimeout == 0 && writeTimeout == 0) return client;
        OkHttpClient.Builder b = client.newBuilder();
        if (connectTimeout > 0) b.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        if (readTimeout > 0) b.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        if (writeTimeout > 0) b.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        return b.build();
    }

    /** Sends the request now, on this thread; the caller closes the response. */
    public Response execute() throws IOException {
        param.url = join(defaultDomain(), param.url);
        return client().newCall(param.buildRequest()).execute();
    }

    public P getParam() {
        return param;
    }

    @SuppressWarnings("unchecked")
    public R addHeader(String key, String value) {
        param.addHeader(key, value);
        return (R) this;
    }

    /** A path without a scheme is joined to the OTA domain. */
    @SuppressWarnings("unchecked")
    public R setDomainToOTAUrlIfAbsent() {
        param.url = join(otaDomain(), param.url);
        return (R) this;
    }

    private static String join(String domain, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) return url;
        if (domain.endsWith("/") && url.startsWith("/")) return domain + url.substring(1);
        if (!domain.endsWith("/") && !url.startsWith("/")) return domain + "/" + url;
        return domain + url;
    }

    /** The reply's body as text, fetched on the I/O scheduler when subscribed. */
    public Observable<String> asString() {
        param.url = join(defaultDomain(), param.url);
        return Observable.fromCallable(() -> param.execute(client())).subscribeOn(Schedulers.io());
    }
}
