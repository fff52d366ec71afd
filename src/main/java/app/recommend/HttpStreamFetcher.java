package app.recommend;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import h2.a0_2;
import h2.b0_2;
import h2.d_2;
import h2.e_2;
import h2.r_2;
import h2.y_2;

import j1.c_2;
import j1.j_2;

import u0.g_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Glide fetcher that loads an InputStream over HTTP and also acts as the callback (e_2) of the
 * call it starts.
 */
public class HttpStreamFetcher implements DataFetcher<InputStream>, e_2 {
    /**
     * Volatile because cancel() may run on another thread than loadData() and must see the call
     * once set.
     */
    private volatile d_2 call;
    private final d_2.a_2 callFactory;
    private DataFetcher.DataCallback<? super InputStream> callback;
    private final g_2 glideUrl;
    private InputStream stream;
    private b0_2 response;
    private Map<String, String> headers;

    public HttpStreamFetcher(d_2.a_2 callFactory, g_2 glideUrl, Map<String, String> headers) {
        this.callFactory = callFactory;
        this.glideUrl = glideUrl;
        this.headers = headers;
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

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
    public void c(d_2 call, a0_2 response) {
        // Keeps the body holder so cleanup() can close it; the stream below reads from the same
        // body.
        this.response = response.a();

        // Only success responses hand a stream to Glide; anything else is reported as a load
        // failure with the status code.
        if (response.y()) {
            // The length is passed so the wrapping stream can check the body against the expected
            // size.
            long contentLength = j_2.d(this.response).k();
            stream = c_2.c(this.response.a(), contentLength);
            callback.onDataReady(stream);
        } else {
            //对返回结果进行异常处理
            StringBuilder sb = new StringBuilder();
            //处理请求头
            r_2 requestHeaders = response.D().d();
            Iterator<String> iterator = requestHeaders.f().iterator();
            sb.append("request header:\n\n");
            while (iterator.hasNext()) {
                String name = iterator.next();
                // Only the first value of each header is printed, so repeated headers with the
                // same name show once.
                sb.append(name).append(" : ").append(requestHeaders.j(name).get(0)).append("\n");//避免header中有多个同名的
            }
            //处理响应头
            r_2 responseHeaders = response.x();
             iterator = responseHeaders.f().iterator();
            sb.append("\nrequest header:\n\n");
            while (iterator.hasNext()) {
                String name = iterator.next();
                sb.append(name).append(" : ").append(responseHeaders.j(name).get(0)).append("\n");//避免header中有多个同名的
            }
            int code = response.k();
            // This builder is never stored or logged, so the text gathered above has no effect.
            new StringBuilder().append("onResponse failure, code=").append(code).append(" : \n\n").append(sb);
            // Failure carries the response message and status code, so callers can tell HTTP
            // errors from IO errors.
            callback.onLoadFailed(new o0.e_2(response.z(), code));
        }
    }

    @Override
    public void cancel() {
        d_2 local = this.call;
        if (local != null) {
            local.cancel();
        }
    }

    @Override
    public void d(d_2 call, IOException e) {
        // Network or IO failure of the call; the exception is passed to Glide unchanged.
        callback.onLoadFailed(e);
    }

    @Override
    public o0.a_2 getDataSource() {
        return o0.a_2.REMOTE;
    }

    @Override
    public void loadData(Priority priority, final DataFetcher.DataCallback<? super InputStream> callback) {
        try {

            y_2.a_2 requestBuilder = new y_2.a_2().i(glideUrl.h());
            // Headers carried by the Glide URL are added first, then the extra map, so both sets
            // are sent.
            for (Map.Entry<String, String> headerEntry : glideUrl.e().entrySet()) {
                String key = headerEntry.getKey();
                requestBuilder.a(key, headerEntry.getValue());
            }

            // The extra header map may be null; in that case only the URL's headers are sent.
            if (headers != null) {
                for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                    String key = headerEntry.getKey();
                    requestBuilder.a(key, headerEntry.getValue());
                }
            }
            y_2 request = requestBuilder.b();

            // The callback is stored before the call is enqueued, because the response callbacks
            // read it.
            this.callback = callback;

            call = callFactory.b(request);
            // Asynchronous enqueue; the result arrives through c() on success or d() on IO
            // failure.
            call.q(this);

        } catch (Exception e) {

        }



    }
}
