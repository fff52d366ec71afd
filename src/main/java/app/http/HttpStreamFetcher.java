/*
 * Downloads an image's bytes over HTTP for Glide through OkHttp, copying every header of the
 * GlideUrl onto the request. loadData builds the request, stores Glide's callback and enqueues the
 * call with this object as the OkHttp Callback. OkHttp then reports back through onResponse or
 * onFailure, which forward to the stored callback. The response body and the stream wrapped around
 * it stay in fields so that cleanup can close them once Glide is done.
 */
package app.http;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;

import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 支持header头部信息
 */
public class HttpStreamFetcher implements DataFetcher<InputStream>, Callback {

    private final Call.Factory callFactory;
    private final GlideUrl urlModel;
    /**
     * Volatile because cancel reads it without locking; cancel copies it into a local so the null
     * check and the cancel act on the same Call.
     */
    private volatile Call call;
    private InputStream stream;
    private ResponseBody response;
    private DataFetcher.DataCallback<? super InputStream> callback;

    public HttpStreamFetcher(Call.Factory callFactory, GlideUrl urlModel) {
        this.callFactory = callFactory;
        this.urlModel = urlModel;
    }

    @Override
    public void cleanup() {
        // A failure closing the stream is ignored so that the response body below is still closed.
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
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = new Request.Builder().
                url(urlModel.toStringUrl());
        // header() replaces any earlier value with the same name, so each map key yields exactly
        // one request header.
        for (Map.Entry<String, String> headerEntry : urlModel.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.header(key, headerEntry.getValue());
        }
        Request request = requestBuilder.build();
        // Stored before enqueue, because onResponse or onFailure may run on an OkHttp thread as
        // soon as the call starts.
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
    public void onFailure(Call call, IOException ioe) {
        callback.onLoadFailed(ioe);
    }

    @Override
    public void onResponse(Call call, Response result) {
        response = result.body();
        if (result.isSuccessful()) {
            // OkHttp reports -1 when the length is unknown; the wrapped stream is handed to Glide
            // and kept for cleanup.
            long contentLength = Preconditions.checkNotNull(response).contentLength();
            stream = ContentLengthInputStream.obtain(response.byteStream(), contentLength);
            callback.onDataReady(stream);
        } else {
            // A non-2xx reply fails with its status line, for example code 404 and its message;
            // the body stays in response so cleanup still closes it.
            callback.onLoadFailed(new HttpException(result.message(), result.code()));
        }
    }
}
