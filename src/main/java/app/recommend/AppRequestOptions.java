/*
 * RequestOptions subclass whose overrides delegate to Glide and cast the result back, so option
 * chains keep the AppRequestOptions type. AppRequestManager relies on it when it converts plain
 * RequestOptions through apply(). Each setter changes this object and returns it, or, once locked
 * with auto-cloning, returns a changed copy, so callers must use the returned value.
 */
package app.recommend;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

@SuppressWarnings({"CheckResult"})
public final class AppRequestOptions extends RequestOptions {

    // Copies every option explicitly set in o over this object's values and returns this object;
    // options o leaves unset keep their current values.
    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions apply(@NonNull BaseRequestOptions<?> o) {
        return (AppRequestOptions) super.apply(o);
    }

    // Locks these options and turns on auto-cloning, so a later change produces a modified copy
    // instead of failing.
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }

    // Because the class is final, the copy's runtime class is AppRequestOptions and the cast
    // cannot fail.
    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions decode(@NonNull Class<?> clazz) {
        return (AppRequestOptions) super.decode(clazz);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (AppRequestOptions)super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions downsample(@NonNull DownsampleStrategy wrapped) {
        return (AppRequestOptions) super.downsample(wrapped);
    }

    // After locking, Glide throws IllegalStateException on further changes to this object unless
    // auto-cloning was enabled.
    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions lock() {
        return (AppRequestOptions) super.lock();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public  AppRequestOptions optionalCenterInside() {
        return ( AppRequestOptions) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @Override
    public  AppRequestOptions optionalFitCenter() {
        return ( AppRequestOptions) super.optionalFitCenter();
    }

    // Sets the decode size in pixels, used instead of the size the target reports.
    @NonNull
    @CheckResult
    @Override
    public  AppRequestOptions override(int overrideWidth, int overrideHeight) {
        return ( AppRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @NonNull
    @CheckResult
    @Override
    public  AppRequestOptions priority(@NonNull Priority priority) {
        return ( AppRequestOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> AppRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions signature(@NonNull Key signature) {
        return (AppRequestOptions)super.signature(signature);
    }

    // Glide accepts only values from 0 to 1 and throws otherwise; 0.5 requests half of the
    // target's width and height.
    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestOptions)super.transform(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions useAnimationPool(boolean isTransformationRequired) {
        return (AppRequestOptions)super.useAnimationPool(isTransformationRequired);
    }
}
