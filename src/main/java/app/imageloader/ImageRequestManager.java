/*
 * Extends com.bumptech.glide.k so every builder it makes is an ImageRequestBuilder. a constructs
 * one with the manager's a and b fields, c asks a for Drawable.class, and b and f cast what the
 * superclass returns. Options given to i reach super.i only as ImageRequestOptions.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Request manager that creates {@link ImageRequestBuilder} requests and
 * {@link ImageRequestOptions} options.
 */
public final class ImageRequestManager
        extends com.bumptech.glide.k {

    public ImageRequestManager(com.bumptech.glide.b_2 glide, a3.d_2 lifecycle,
                              a3.k treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    public <ResourceType> com.bumptech.glide.h_2 a(@NonNull Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder(a, this, resourceClass, b);
    }

    @NonNull
    @Override
    public ImageRequestBuilder b() {
        return (ImageRequestBuilder) super.b();
    }

    @NonNull
    @Override
    public ImageRequestBuilder c() {
        return (ImageRequestBuilder) a(Drawable.class);
    }

    @NonNull
    @Override
    public ImageRequestBuilder f(@Nullable String string) {
        return (ImageRequestBuilder) super.f(string);
    }

    @Override
    public void i(@NonNull d3.g_2 options) {
        if (options instanceof ImageRequestOptions) {
            super.i(options);
        } else {
            // Any other options object is passed to applyOptions on a new ImageRequestOptions, and
            // that result is what the superclass receives.
            super.i(new ImageRequestOptions().applyOptions(options));
        }
    }

}
