/*
 * Keeps one process-wide OkHttpClient behind a lazily created singleton and runs blocking GET
 * requests with it. init builds the client with the platform's default trust store and 30-second
 * timeouts, and it must run before request. Until then request returns null, because the exception
 * from the null client is caught. fetch and fetchString both go through request, which turns any
 * failure into null.
 */
package app.voice;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpClientHolder {
    private static HttpClientHolder instance = null;
    private static OkHttpClient client = null;

    public static HttpClientHolder getInstance() {
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                if (instance == null) {
                    instance = new HttpClientHolder();
                }
            }
        }
        return instance;
    }

    /**
     * The caller owns the returned body and must close it; the empty onResponse hook runs first,
     * even with a null response.
     */
    public ResponseBody fetch(String url) {
        Response result = request(url);
        onResponse(result);
        return result == null ? null : result.body();
    }

    /**
     * A null response or a failed read yields null, and the body is closed here in every case.
     */
    public String fetchString(String url) {
        String val = null;
        Response result = request(url);
        ResponseBody response = null;
        try {
            response = result.body();
            val = response.string();
        } catch (Exception e) {
        } finally {
            if (response != null)
                response.close();
        }
        return val;
    }

    public void init(Context context) {
        // Use the platform's default trust manager
        TrustManager[] tms = null;
        SSLSocketFactory sslSocketFactory = null;
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            tms = tmf.getTrustManagers();
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, tms, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpClient.Builder hb = new OkHttpClient.Builder();
        // OkHttp is told not to retry after a connection failure.
        hb = hb.connectTimeout(30L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false);
        // If the trust setup failed, the builder keeps OkHttp's own TLS defaults.
        if (sslSocketFactory != null) {
            hb.sslSocketFactory(sslSocketFactory, (X509TrustManager) tms[0]);
        }
        client = hb.build();
    }

    /**
     * execute blocks the calling thread. A malformed URL throws from Request.Builder, which sits
     * outside the try.
     */
    public Response request(String url) {
        Request request = new Request.Builder().url(url).build();
        try {
            return client.newCall(request).execute();
        } catch (Exception e) {
        }
        return null;
    }

    private HttpClientHolder() {
    }

    public void onResponse(Response result) {
    }
}
