/*
 * Swaps Glide's loader for GlideUrl models, so image requests go through HttpStreamFetcher with
 * the client from OKHttpUtils. Each request carries a header map that ExActCls builds once, when
 * components are registered. Manifest scanning for other modules is turned off.
 */
package app.recommend;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.linklib.utils.OKHttpUtils;
import com.selvarel.ExActCls;

import java.io.InputStream;
import java.util.Map;

/**
 * The app's Glide module: GlideUrl streams load through HttpStreamFetcher on the app's OkHttp
 * client, with the headers that identify the app to its data host.
 */
public class RecomGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Built once per registration and shared by every later load, so header values that change
        // afterwards are not picked up.
        Map<String, String> headers = ExActCls.Ins().reqInnerHeaders(context, false);
        registry.replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height, @NonNull Options options) {
                        // Each load gets a new fetcher, and the client is looked up on every call,
                        // so each load uses whatever OKHttpUtils returns at that moment.
                        return new LoadData<>(url, new HttpStreamFetcher(OKHttpUtils.getIns().getClient(), url, headers));
                    }

                    @Override
                    public boolean handles(@NonNull GlideUrl url) {
                        // Claims every GlideUrl, so this loader serves all of them.
                        return true;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
