/*
 * Replacement for the RxHttp library (not served by any registry): a form request, URL-encoded or,
 * with files or setMultiForm(), multipart.
 */
package rxhttp.wrapper.param;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import rxhttp.wrapper.entity.Progress;
import rxhttp.wrapper.entity.UpFile;

public class FormParam extends Param<FormParam> {
    final Map<String, Object> fields = new LinkedHashMap<>();
    final List<UpFile> files = new ArrayList<>();
    boolean multiForm;
    Consumer<Progress> uploadProgress;

    FormParam(String method, String url) {
        super(method, url);
    }

    @Override
    RequestBody buildBody() {
        RequestBody body;
        if (multiForm || !files.isEmpty()) {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> e : fields.entrySet()) b.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            for (UpFile f : files) {
                b.addFormDataPart(f.getKey(), f.getFile().getName(),
                        RequestBody.create(f.getFile(), MediaType.get("application/octet-stream")));
            }
            body = b.build();
        } else {
            FormBody.Builder b = new FormBody.Builder();
            for (Map.Entry<String, Object> e : fields.entrySet()) b.add(e.getKey(), String.valueOf(e.getValue()));
            body = b.build();
        }
        return uploadProgress == null ? body : new ProgressBody(body, uploadProgress);
    }

    /** A body that tells how much of it has been written. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final Consumer<Progress> listener;

        ProgressBody(RequestBody body, Consumer<Progress> listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    try {
                        listener.accept(new Progress(written, total));
                    } catch (Exception e) {
                        throw new IOException(e);
                    }
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
