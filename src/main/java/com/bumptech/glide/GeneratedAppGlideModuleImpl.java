/*
 * Forwards Glide's setup calls to one RecomGlideModule instance and supplies the request manager
 * factory. Options, component registration and the manifest parsing flag all come from that
 * module, and no module classes are excluded.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

import app.recommend.AppRequestManager;
import app.recommend.RecomGlideModule;

/**
 * The glue that Glide's annotation processor would generate for RecomGlideModule: Glide finds this
 * class by name, runs the app's module and hands out AppRequestManager from Glide.with(...).
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final RecomGlideModule appGlideModule = new RecomGlideModule();

    /**
     * The context is accepted for the constructor Glide calls, and it is not used.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference matches the factory's build signature, so every request
        // manager Glide builds is an AppRequestManager.
        return AppRequestManager::new;
    }
}
