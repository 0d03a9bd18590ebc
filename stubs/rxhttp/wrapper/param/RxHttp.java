/*
 * Replacement for the RxHttp library (not served by any registry): the members this app calls.
 * Paths that are not full URLs go to the default domain, or to the OTA domain when a request asks
 * for it; both come from the settings "rxhttp.domain" and "rxhttp.ota.domain" (system properties)
 * and point at this machine unless set.
 */
package rxhttp.wrapper.param;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;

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
        return Observable.fromCallable(() -> param.execute(client)).subscribeOn(Schedulers.io());
    }
}
