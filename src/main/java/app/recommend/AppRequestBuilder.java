/*
 * Wraps Glide's RequestBuilder so that the option calls it overrides return AppRequestBuilder
 * instead of the base type, letting a chain such as load(url).override(w, h).priority(p) keep this
 * type. Each override only delegates to the superclass method and casts the result. The superclass
 * does the work and returns this builder or a copy of it, which keeps the runtime class, so the
 * cast holds. Builders come from AppRequestManager.as(), which passes itself as the owning request
 * manager.
 */
package app.recommend;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private, so builders are made by the request manager in this package, which supplies
     * the Glide instance, itself, the resource class and a context.
     */
    AppRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    // Explicit variant to hint at the CheckResult nature these methods.
    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy wrapped) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(wrapped);
    }

    /**
     * Accepts any model Glide has a loader for; a null model is left for Glide to handle when the
     * request runs.
     */
    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable Object o) {
        return (AppRequestBuilder<TranscodeType>) super.load(o);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable String s) {
        return (AppRequestBuilder<TranscodeType>) super.load(s);
    }

    /**
     * After locking, Glide rejects further option changes on this object unless auto-cloning is
     * on, in which case changes go to a copy.
     */
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> lock() {
        return (AppRequestBuilder<TranscodeType>) super.lock();
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return  (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    /**
     * Fixes the decode size in pixels instead of taking it from the target the request is loaded
     * into.
     */
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
        return  (AppRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(
            @NonNull Option<Y> option,
            @NonNull Y value) {
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> signature(@NonNull Key signature) {
        return (AppRequestBuilder<TranscodeType>) super.signature(signature);
    }

    /**
     * Glide throws IllegalArgumentException for a multiplier outside 0 to 1; for example 0.5 loads
     * at half the target's width and height.
     */
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * The boolean is forwarded unchanged as Glide's animation-pool option.
     */
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(isTransformationRequired);
    }

    /**
     * Replaces any listener set before on this builder; passing null clears them.
     */
    @CheckResult
    @Nullable
    @Override
    public AppRequestBuilder<TranscodeType> listener(
            @Nullable RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.listener(listener);
    }

    /**
     * Merges the options explicitly set in o over this builder's current options; options o leaves
     * unset keep their values.
     */
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> o) {
        return (AppRequestBuilder<TranscodeType>) super.apply(o);
    }

    /**
     * Returns a copy of this builder cast back to the subclass; the unchecked suppression covers
     * that cast.
     */
    @SuppressWarnings({"unchecked", "CheckResult"})
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

}
