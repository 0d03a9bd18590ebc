/* Replacement for the RxHttp library (not served by any registry): a request without a body (GET). */
package rxhttp.wrapper.param;

public class NoBodyParam extends Param<NoBodyParam> {
    NoBodyParam(String method, String url) {
        super(method, url);
    }
}
