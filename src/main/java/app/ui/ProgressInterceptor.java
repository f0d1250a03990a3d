/*
 * Counts the bytes of one body per call against that body's declared length and reports whole
 * percentages. A request body with a positive length is wrapped, and only the upload is counted;
 * the response then passes through untouched. Otherwise the response body is swapped for one whose
 * source counts every read. Each wrapped body has its own Progress, and the listener runs on
 * whichever thread writes or reads that body.
 */
package app.ui;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Network interceptor reporting transfer progress in percent: of the request body when there is
 * one (uploads), else of the response body (downloads). Only changes of the percentage are reported.
 */
public final class ProgressInterceptor implements Interceptor {

    public interface ProgressListener {
        void onProgress(int percentage);
    }

    private final ProgressListener listener;

    public ProgressInterceptor(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        final RequestBody body = request.body();
        // OkHttp reports -1 for an unknown length. Such request bodies, and empty ones, are not
        // counted; the response is counted instead.
        if (body != null && body.contentLength() > 0) {
            final Progress progress = new Progress(body.contentLength());
            RequestBody counted = new RequestBody() {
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
                    // Bytes are counted only after super.write has passed them on, so progress
                    // never runs ahead of what reached the real sink.
                    BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                        @Override
                        public void write(Buffer source, long byteCount) throws IOException {
                            super.write(source, byteCount);
                            progress.add(byteCount);
                        }
                    });
                    body.writeTo(countingSink);
                    // Okio.buffer holds bytes back. Without this flush, the final chunk would
                    // never reach the forwarding sink, so it would be neither written nor counted.
                    countingSink.flush();
                }
            };
            // The request is rebuilt with the same method around the counting body, and the
            // response is returned unwrapped.
            return chain.proceed(request.newBuilder().method(request.method(), counted).build());
        }
        final Response response = chain.proceed(request);
        final ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return response;
        }
        // The length may be -1 (unknown). Progress then keeps counting but never reports.
        final Progress progress = new Progress(responseBody.contentLength());
        final BufferedSource source = Okio.buffer(new ForwardingSource(responseBody.source()) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // At end of stream read returns -1. That is counted as 0 so the running total does
                // not drop.
                progress.add(read == -1 ? 0 : read);
                return read;
            }
        });
        // Type and length are delegated unchanged. source() hands out the one counting source made
        // above, so every reader goes through the same counter.
        return response.newBuilder().body(new ResponseBody() {
            @Override
            public MediaType contentType() {
                return responseBody.contentType();
            }

            @Override
            public long contentLength() {
                return responseBody.contentLength();
            }

            @Override
            public BufferedSource source() {
                return source;
            }
        }).build();
    }

    private final class Progress {
        private final long total;
        private long done;
        private int lastPercentage = -1;

        Progress(long total) {
            this.total = total;
        }

        void add(long bytes) {
            done += bytes;
            // A total of 0 or less (empty or unknown length) gives no reports and avoids dividing
            // by zero.
            if (total <= 0) {
                return;
            }
            // The multiplication is done in long, so large bodies do not overflow. For example,
            // 1500 of 2000 bytes gives 150000 / 2000 = 75. Because lastPercentage starts at -1,
            // the first 0 is reported too.
            int percentage = (int) (done * 100 / total);
            if (percentage != lastPercentage) {
                lastPercentage = percentage;
                listener.onProgress(percentage);
            }
        }
    }
}
