/* Replacement for the RxHttp library (not served by any registry): a request with a text body. */
package rxhttp.wrapper.param;

public class RxHttpBodyParam extends RxHttp<BodyParam, RxHttpBodyParam> {
    RxHttpBodyParam(BodyParam param) {
        super(param);
    }

    public RxHttpBodyParam setBody(Object body) {
        param.body = body;
        return this;
    }
}
