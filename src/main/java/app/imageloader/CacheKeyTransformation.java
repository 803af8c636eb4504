/*
 * Adapts an app BitmapTransformation to Glide's bitmap transformation. transform hands the bitmap
 * and target size straight to the delegate and leaves the pool unused. Equality, hash and the disk
 * cache key all rest on the delegate's key() string.
 */
package app.imageloader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Objects;

public final class CacheKeyTransformation
        extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation
{
    public final BitmapTransformation delegate;

    public CacheKeyTransformation(BitmapTransformation delegate) {
        this.delegate = delegate;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return delegate.transform(toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || CacheKeyTransformation.class != o.getClass()) {
            return false;
        }

        CacheKeyTransformation that = (CacheKeyTransformation) o;
        // Two wrappers are equal whenever their delegates report the same key, even if the
        // delegates are different objects. So key() must differ for transformations that give
        // different output.
        return Objects.equals(delegate.key(), that.delegate.key());
    }

    @Override
    public int hashCode() {
        return Objects.hash(delegate.key());
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(delegate.key().getBytes(StandardCharsets.UTF_8));
    }
}
