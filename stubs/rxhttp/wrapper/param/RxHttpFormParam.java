/* Replacement for the RxHttp library (not served by any registry): a form request. */
package rxhttp.wrapper.param;

import io.reactivex.functions.Consumer;
import rxhttp.wrapper.entity.Progress;
import rxhttp.wrapper.entity.UpFile;

public class RxHttpFormParam extends RxHttp<FormParam, RxHttpFormParam> {
    RxHttpFormParam(FormParam param) {
        super(param);
    }

    public RxHttpFormParam add(String key, Object value) {
        param.fields.put(key, value);
        return this;
    }

    public RxHttpFormParam addFile(UpFile file) {
        param.files.add(file);
        return this;
    }

    public RxHttpFormParam setMultiForm() {
        param.multiForm = true;
        return this;
    }

    /** Tells the consumer how far the body has been sent, as it is sent. */
    public RxHttpFormParam upload(Consumer<Progress> progressConsumer) {
        param.uploadProgress = progressConsumer;
        return this;
    }
}
