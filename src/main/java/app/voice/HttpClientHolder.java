package app.voice;

import android.content.Context;

import h2.a0_2;
import h2.b0_2;
import h2.v_2;
import h2.y_2;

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
    private static v_2 client = null;

    /**
     * Double-checked lazy creation; instance is not volatile, so publication to other threads
     * relies on the synchronized block.
     */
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
     * Returns null when the request fails; onResponse is called even then, with null.
     */
    public b0_2 fetch(String url) {
        a0_2 result = request(url);
        onResponse(result);
        return result == null ? null : result.a();
    }

    public String fetchString(String url) {
        String val = null;
        a0_2 result = request(url);
        b0_2 response = null;
        try {
            // A failed request leaves result null, so this throws and the method returns null.
            response = result.a();
            val = response.y();
        } catch (Exception e) {
        } finally {
            if (response != null)
                response.close();
        }
        return val;
    }

    /**
     * Must run before any request, since client stays null until then and request then returns
     * null.
     */
    public void init(Context context) {
        // Use the platform's default trust manager
        TrustManager[] tms = null;
        SSLSocketFactory sslSocketFactory = null;
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            tmf.init((KeyStore) null);
            tms = tmf.getTrustManagers();
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, tms, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        v_2.b_2 hb = new v_2.b_2();
        // 30-second timeouts are set on each of the three builder timeout setters.
        hb = hb.b(30L, TimeUnit.SECONDS).h(30L, TimeUnit.SECONDS).e(30L, TimeUnit.SECONDS)
                .f(false);
        // If setup fails the builder keeps its default TLS configuration.
        if (sslSocketFactory != null) {
            hb.g(sslSocketFactory, (X509TrustManager) tms[0]);
        }
        client = hb.a();
    }

    public a0_2 request(String url) {
        y_2 request = new y_2.a_2().i(url).b();
        try {
            // Any failure, including an unset client, returns null.
            return client.b(request).a();
        } catch (Exception e) {
        }
        return null;
    }

    private HttpClientHolder() {
    }

    public void onResponse(a0_2 result) {
    }
}
