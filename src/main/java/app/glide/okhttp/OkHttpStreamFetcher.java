/*
 * Glide data fetcher that loads an image stream over OkHttp. loadData copies the GlideUrl's
 * address and headers into a request, runs it synchronously and keeps the response body in a
 * field. It then returns a stream whose declared length is taken from that body. cleanup later
 * closes the stream and the body, while cancel may be called from another thread to abort the call
 * in flight. getId supplies Glide's cache key.
 */
package app.glide.okhttp;

import com.bumptech.glide.Priority;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    public final GlideUrl glideUrl;
    public final Call.Factory callFactory;
    /**
     * Volatile because cancel reads it from a thread other than the one running loadData.
     */
    public volatile Call call;
    public InputStream stream;
    public ResponseBody response;

    public OkHttpStreamFetcher(Call.Factory callFactory, GlideUrl glideUrl) {
        this.callFactory = callFactory;
        this.glideUrl = glideUrl;
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignore) {
            // ignore
        }
        if (response != null) {
            response.close();
        }
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        Request.Builder builder = new Request.Builder().url(glideUrl.toStringUrl());
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            // Each header from the GlideUrl is added to the request, so the server sees the same
            // headers Glide attached to the URL.
            builder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        Request request = builder.build();

        call = callFactory.newCall(request);

        // execute blocks the calling thread until the response headers arrive or the call fails or
        // is cancelled.
        Response response = call.execute();
        // The body is stored before the status check, so cleanup can still close it when the
        // request fails.
        this.response = response.body();

        if (!response.isSuccessful()) {
            // A status outside 200–299, such as 404, surfaces as an IOException that carries the
            // code.
            throw new IOException("Request failed with code: " + response.code());
        } else {
            // OkHttp reports -1 here when the length is unknown.
            long contentLength = this.response.contentLength();
            stream = ContentLengthInputStream.obtain(this.response.byteStream(), contentLength);

            return stream;
        }
    }

    @Override
    public void cancel() {
        // The volatile field is read once, so the null check and the cancel act on the same call.
        Call localCall = call;
        if (localCall != null) {
            localCall.cancel();
        }
    }

    @Override
    public String getId() {
        // Two fetchers for URLs with the same cache key share Glide cache entries.
        return glideUrl.getCacheKey();
    }
}
