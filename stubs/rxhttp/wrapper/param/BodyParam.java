/* Replacement for the RxHttp library (not served by any registry): a request with a text body. */
package rxhttp.wrapper.param;

public class BodyParam extends Param<BodyParam> {
    BodyParam(String method, String url) {
        super(method, url);
    }
}
