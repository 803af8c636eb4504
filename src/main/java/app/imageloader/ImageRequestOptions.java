/*
 * Extends d3.g_2 and overrides its chainable methods so each returns ImageRequestOptions, mostly
 * by calling the same superclass method and casting the result. ImageRequestManager.i makes a new
 * instance and calls applyOptions when handed options of another class. Some overrides differ: n
 * sets flag M and returns this, E calls F with true, g calls A with option U2.m_2.g, and clone
 * ends in super.c_4.
 */
package app.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

/**
 * Custom options for specific image loader request.
 */
public final class ImageRequestOptions
extends d3.g_2 {

    @NonNull
    public ImageRequestOptions applyOptions(d3.g_2 options) {
        // Passes options to the inherited a and casts its result. ImageRequestManager.i calls this
        // on a fresh instance for any options not already of this type.
        return (ImageRequestOptions) super.a(options);
    }

    @NonNull
    @Override
    public ImageRequestOptions C() {
        // Each cast in these overrides throws ClassCastException if the inherited method returns
        // an object that is not an ImageRequestOptions.
        return (ImageRequestOptions) super.C();
    }

    @NonNull
    @Override
    public ImageRequestOptions K() {
        return (ImageRequestOptions) super.K();
    }

    @NonNull
    @Override
    public <Y> ImageRequestOptions A(L2.h_2<Y> option, @NonNull Y value) {
        return (ImageRequestOptions) super.A(option, value);
    }

    @NonNull
    @Override
    public ImageRequestOptions B(@NonNull L2.e_2 signature) {
        return (ImageRequestOptions) super.B(signature);
    }

    @NonNull
    @Override
    public ImageRequestOptions D(Resources.Theme theme) {
        return (ImageRequestOptions) super.D(theme);
    }

    @NonNull
    @Override
    public ImageRequestOptions E(L2.m_2<Bitmap> transformation) {
        // Goes to the inherited F with true as its second argument rather than to super.E.
        return (ImageRequestOptions) F(transformation, true);
    }

    @NonNull
    @Override
    public ImageRequestOptions a(d3.a_2<?> other) {
        return (ImageRequestOptions) super.a(other);
    }

    @NonNull
    @Override
    public ImageRequestOptions b() {
        return (ImageRequestOptions) super.b();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions c_4() {
        return (ImageRequestOptions) super.c_4();
    }

    @Override
    public ImageRequestOptions clone() {
        // clone and c_4 both end in super.c_4, so they return the same thing.
        return (ImageRequestOptions) super.c_4();
    }

    @NonNull
    @Override
    public ImageRequestOptions d(Class<?> resourceClass) {
        return (ImageRequestOptions) super.d(resourceClass);
    }

    @NonNull
    @Override
    public ImageRequestOptions e(@NonNull N2.k diskCacheStrategy) {
        return (ImageRequestOptions) super.e(diskCacheStrategy);
    }

    @NonNull
    public ImageRequestOptions g(@NonNull U2.m_2 strategy) {
        // A is called on this object, so the override of A above handles it, with U2.m_2.g as the
        // option key and the strategy as the value.
        return (ImageRequestOptions) A(U2.m_2.g, strategy);
    }

    @NonNull
    @Override
    public ImageRequestOptions h(int resourceId) {
        return (ImageRequestOptions) super.h(resourceId);
    }

    @NonNull
    @Override
    public ImageRequestOptions i(Drawable drawable) {
        return (ImageRequestOptions) super.i(drawable);
    }

    @NonNull
    @Override
    public ImageRequestOptions n() {
        // No inherited n runs here; only the inherited field M is set and this same instance is
        // returned.
        M = true;
        return this;
    }

    @NonNull
    @Override
    public ImageRequestOptions o() {
        return (ImageRequestOptions) super.o();
    }

    @NonNull
    @Override
    public ImageRequestOptions p() {
        return (ImageRequestOptions) super.p();
    }

    @NonNull
    @Override
    public ImageRequestOptions q() {
        return (ImageRequestOptions) super.q();
    }

    @NonNull
    @Override
    public ImageRequestOptions s(int width, int height) {
        return (ImageRequestOptions) super.s(width, height);
    }

    @NonNull
    @Override
    public ImageRequestOptions t(int resourceId) {
        return (ImageRequestOptions) super.t(resourceId);
    }

    @NonNull
    @Override
    public ImageRequestOptions u(Drawable drawable) {
        return (ImageRequestOptions) super.u(drawable);
    }

    @NonNull
    @Override
    public ImageRequestOptions v(@NonNull com.bumptech.glide.e_2 priority) {
        return (ImageRequestOptions) super.v(priority);
    }
}
