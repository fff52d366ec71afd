package app.http;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import net.HttpCall;
import net.HttpCallback;
import net.HttpRequest;
import net.HttpResponse;
import net.HttpResult;

import util.ContentLengthInputStream;
import util.Preconditions;

import loader.DataSource;
import loader.HttpException;

import model.UrlModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 支持header头部信息
 */
public class HttpStreamFetcher implements DataFetcher<InputStream>, HttpCallback {

    private final HttpCall.Factory callFactory;
    private final UrlModel urlModel;
    /**
     * Volatile because cancel may run on another thread; cancel reads it once so the null check
     * and the cancel use the same call.
     */
    private volatile HttpCall call;
    private InputStream stream;
    private HttpResponse response;
    private DataFetcher.DataCallback<? super InputStream> callback;

    public HttpStreamFetcher(HttpCall.Factory callFactory, UrlModel urlModel) {
        this.callFactory = callFactory;
        this.urlModel = urlModel;
    }

    @Override
    public void cleanup() {
        // Closes the stream, ignoring IO errors, then the response, and drops the callback.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignored) {
        }
        if (response != null) {
            response.close();
        }
        callback = null;
    }

    @Override
    public void cancel() {
        HttpCall local = call;
        if (local != null) {
            local.cancel();
        }
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        HttpRequest.Builder requestBuilder = new HttpRequest.Builder().
                url(urlModel.getUrl());
        // Every header of the model is copied onto the request.
        for (Map.Entry<String, String> headerEntry : urlModel.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.header(key, headerEntry.getValue());
        }
        HttpRequest request = requestBuilder.build();
        // The callback is stored before enqueue, so a response that arrives right away can reach
        // it.
        this.callback = callback;

        call = callFactory.newCall(request);
        call.enqueue(this);
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public void onFailure(HttpCall call, IOException ioe) {
        callback.onLoadFailed(ioe);
    }

    @Override
    public void onResponse(HttpCall call, HttpResult result) {
        // The body is kept even on failure so cleanup can close it.
        response = result.body();
        if (result.isSuccessful()) {
            // A successful result with no body fails here rather than producing a stream.
            long contentLength = Preconditions.checkNotNull(response).contentLength();
            stream = ContentLengthInputStream.obtain(response.byteStream(), contentLength);
            callback.onDataReady(stream);
        } else {
            // A non-success result is reported with its message and status code.
            callback.onLoadFailed(new HttpException(result.message(), result.code()));
        }
    }
}
