package cn.soldalix.groups.logic.transport.http;

import cn.soldalix.groups.utils.TimeTickListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * OkHttp helpers.
 */
public class OkHttpUtil {

    /**
     * Wraps a request body and reports each written chunk to a {@link TimeTickListener} as
     * (bytes written so far, bytes of this chunk, total bytes).
     */
    public static class ProgressiveRequestBody extends RequestBody {

        private final RequestBody delegate;

        private final TimeTickListener listener;

        public ProgressiveRequestBody(RequestBody delegate, TimeTickListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (listener != null) {
                        listener.onTick(written, (int) byteCount, total);
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }
}
