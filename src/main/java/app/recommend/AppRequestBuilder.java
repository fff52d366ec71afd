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

import x0.l_2;

/**
 * Request builder whose overrides only narrow return types, so chained calls stay on this builder
 * type.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private; instances come from AppRequestManager.as().
     */
    AppRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    // Explicit variant to hint at the CheckResult nature these methods.
    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> f(@NonNull q0.j_2 strategy) {
        return (AppRequestBuilder<TranscodeType>) super.f(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> g(@NonNull l_2 wrapped) {
        return (AppRequestBuilder<TranscodeType>) super.g(wrapped);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> s0(@Nullable Object o) {
        // Each cast holds because the parent returns this builder or a clone of the same runtime
        // class.
        return (AppRequestBuilder<TranscodeType>) super.s0(o);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable String s) {
        return (AppRequestBuilder<TranscodeType>) super.load(s);
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> L() {
        return (AppRequestBuilder<TranscodeType>) super.L();
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> M() {
        return (AppRequestBuilder<TranscodeType>) super.M();
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> N() {
        return  (AppRequestBuilder<TranscodeType>) super.N();
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> O() {
        return (AppRequestBuilder<TranscodeType>) super.O();
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> R(int overrideWidth, int overrideHeight) {
        return  (AppRequestBuilder<TranscodeType>) super.R(overrideWidth, overrideHeight);
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> S(Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.S(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> AppRequestBuilder<TranscodeType> W(
            @NonNull o0.g_2<Y> option,
            @NonNull Y value) {
        return (AppRequestBuilder<TranscodeType>) super.W(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> X(@NonNull o0.f_2 signature) {
        return (AppRequestBuilder<TranscodeType>) super.X(signature);
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> Y(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.Y(sizeMultiplier);
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> Z(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.Z(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> b0(@NonNull o0.l_2<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.b0(transformation);
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> e0(boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.e0(isTransformationRequired);
    }

    @CheckResult
    @Nullable
    @Override
    public AppRequestBuilder<TranscodeType> f0(
            @Nullable f1.e_2<TranscodeType> listener) {
        // Listener may be null; it is passed to the parent unchanged.
        return (AppRequestBuilder<TranscodeType>) super.f0(listener);
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> b(@NonNull f1.a_2<?> o) {
        return (AppRequestBuilder<TranscodeType>) super.b(o);
    }

    @SuppressWarnings({"unchecked", "CheckResult"})
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // A clone keeps the runtime class, so the cast back holds.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> e(@NonNull Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.e(resourceClass);
    }

}
