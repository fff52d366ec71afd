package app.recommend;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;

import q0.j_2;

import x0.l_2;

/**
 * Options subclass whose overrides only narrow the return type, so chained calls keep
 * AppRequestOptions.
 */
@SuppressWarnings({"CheckResult"})
public final class AppRequestOptions extends f1.f_2 {

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions b(@NonNull f1.a_2<?> o) {
        // The cast holds because the parent returns this same instance.
        return (AppRequestOptions) super.b(o);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions clone() {
        // The clone has the same runtime class, so the cast back to this type holds.
        return (AppRequestOptions) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions e(@NonNull Class<?> clazz) {
        return (AppRequestOptions) super.e(clazz);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions f(@NonNull j_2 strategy) {
        return (AppRequestOptions)super.f(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions g(@NonNull l_2 wrapped) {
        return (AppRequestOptions) super.g(wrapped);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions L() {
        return (AppRequestOptions) super.L();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions M() {
        return (AppRequestOptions) super.M();
    }

    @NonNull
    @CheckResult
    @Override
    public  AppRequestOptions N() {
        return ( AppRequestOptions) super.N();
    }

    @NonNull
    @CheckResult
    @Override
    public  AppRequestOptions O() {
        return ( AppRequestOptions) super.O();
    }

    @NonNull
    @CheckResult
    @Override
    public  AppRequestOptions R(int overrideWidth, int overrideHeight) {
        // Width and height are passed to the parent unchanged.
        return ( AppRequestOptions) super.R(overrideWidth, overrideHeight);
    }

    @NonNull
    @CheckResult
    @Override
    public  AppRequestOptions S(@NonNull Priority priority) {
        return ( AppRequestOptions) super.S(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> AppRequestOptions W(@NonNull o0.g_2<Y> option, @NonNull Y value) {
        return (AppRequestOptions) super.W(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions X(@NonNull o0.f_2 signature) {
        return (AppRequestOptions)super.X(signature);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions Y(float sizeMultiplier) {
        return (AppRequestOptions) super.Y(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions Z(boolean skipMemoryCache) {
        return (AppRequestOptions) super.Z(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions b0(@NonNull o0.l_2<Bitmap> transformation) {
        return (AppRequestOptions)super.b0(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions e0(boolean isTransformationRequired) {
        return (AppRequestOptions)super.e0(isTransformationRequired);
    }
}
