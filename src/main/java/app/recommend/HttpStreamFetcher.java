/*
 * Glide data fetcher that downloads an image as an InputStream with OkHttp. loadData() builds a
 * request from the GlideUrl and any extra headers, stores Glide's callback and enqueues the call
 * with this object as the OkHttp callback. onResponse() then hands a length-checked stream to
 * Glide or reports an HttpException, and onFailure() reports IO errors. cleanup() closes the
 * stream and response body once Glide is done, and cancel() may stop the call from another thread,
 * hence the volatile call field.
 */
package app.recommend;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Glide fetcher that loads an InputStream over HTTP and also acts as the callback (Callback) of the
 * call it starts.
 */
public class HttpStreamFetcher implements DataFetcher<InputStream>, Callback {
    private volatile Call call;
    private final Call.Factory callFactory;
    private DataFetcher.DataCallback<? super InputStream> callback;
    private final GlideUrl glideUrl;
    private InputStream stream;
    private ResponseBody response;
    /**
     * Extra headers sent after the URL's own ones; null means none.
     */
    private Map<String, String> headers;

    public HttpStreamFetcher(Call.Factory callFactory, GlideUrl glideUrl, Map<String, String> headers) {
        this.callFactory = callFactory;
        this.glideUrl = glideUrl;
        this.headers = headers;
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    /**
     * Closes the stream first and then the response body, ignoring close errors, and drops the
     * callback so no later result reaches Glide.
     */
    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignore) {

        }

        if (response != null){
            response.close();
        }

        callback = null;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The body is kept even for a failed response, so cleanup() can close it.
        this.response = response.body();

        if (response.isSuccessful()) {
            // contentLength() may be -1 when unknown; ContentLengthInputStream uses the length to
            // detect a body that ends early.
            long contentLength = Preconditions.checkNotNull(this.response).contentLength();
            stream = ContentLengthInputStream.obtain(this.response.byteStream(), contentLength);
            callback.onDataReady(stream);
        } else {
            //对返回结果进行异常处理
            StringBuilder sb = new StringBuilder();
            //处理请求头
            Headers requestHeaders = response.request().headers();
            Iterator<String> iterator = requestHeaders.names().iterator();
            sb.append("request header:\n\n");
            while (iterator.hasNext()) {
                String name = iterator.next();
                sb.append(name).append(" : ").append(requestHeaders.values(name).get(0)).append("\n");//避免header中有多个同名的
            }
            //处理响应头
            Headers responseHeaders = response.headers();
             iterator = responseHeaders.names().iterator();
            sb.append("\nrequest header:\n\n");
            while (iterator.hasNext()) {
                String name = iterator.next();
                sb.append(name).append(" : ").append(responseHeaders.values(name).get(0)).append("\n");//避免header中有多个同名的
            }
            int code = response.code();
            new StringBuilder().append("onResponse failure, code=").append(code).append(" : \n\n").append(sb);
            // Glide receives the server's status message and code, for example "Not Found" and
            // 404.
            callback.onLoadFailed(new HttpException(response.message(), code));
        }
    }

    @Override
    public void cancel() {
        // Read once into a local so a concurrent write cannot change it between the null check and
        // cancel(); it is null if cancel() runs before loadData() has created the call.
        Call local = this.call;
        if (local != null) {
            local.cancel();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // IO failures, including a call stopped by cancel(), arrive here and are passed to Glide
        // unchanged.
        callback.onLoadFailed(e);
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public void loadData(Priority priority, final DataFetcher.DataCallback<? super InputStream> callback) {
        try {

            // addHeader() appends, so a name present in both the URL headers and the extra map is
            // sent twice rather than replaced.
            Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());
            for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
                String key = headerEntry.getKey();
                requestBuilder.addHeader(key, headerEntry.getValue());
            }

            if (headers != null) {
                for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                    String key = headerEntry.getKey();
                    requestBuilder.addHeader(key, headerEntry.getValue());
                }
            }
            Request request = requestBuilder.build();

            // Stored before enqueue(), so the callback is in place when OkHttp calls back on its
            // own thread.
            this.callback = callback;

            call = callFactory.newCall(request);
            // Asynchronous enqueue; the result arrives through onResponse() on success or onFailure() on IO
            // failure.
            call.enqueue(this);

        } catch (Exception e) {
            // Errors while building or starting the request, such as a URL OkHttp rejects, are
            // reported to Glide instead of thrown.
            callback.onLoadFailed(e);
        }



    }
}
