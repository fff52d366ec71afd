/*
 * Shares one OkHttpClient through a lazily made singleton, with blocking helpers that fetch a body
 * as text or stream it into a file. Each reports failure by returning null or false instead of
 * throwing. Because execute() blocks, callers must run them off the main thread.
 */
package com.linklib.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OKHttpUtils {
    private static OKHttpUtils ins;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    public static synchronized OKHttpUtils getIns() {
        if (ins == null) {
            ins = new OKHttpUtils();
        }
        return ins;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * The body of a successful GET, or null on any failure.
     */
    public String getUrlStr(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx status gives null just as a network error does, so callers cannot tell the
            // two apart.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            MLog.d("OKHttpUtils", "getUrlStr " + url + " err:" + e.getMessage());
            return null;
        }
    }

    /**
     * Saves the body of a successful GET to the file; false on any failure.
     */
    public boolean download(String url, File file) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end of the body, which ends the copy; each pass writes
                // only the bytes actually read, not the whole 8192-byte buffer.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            return true;
        } catch (Exception e) {
            MLog.d("OKHttpUtils", "download " + url + " err:" + e.getMessage());
            return false;
        }
    }
}
