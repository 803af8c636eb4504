package app.imageloader;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Objects;

/**
 * Wraps a BitmapTransformation. Equality, hash and cache digest all come from key(), so two
 * delegates with the same key share cached results.
 */
public final class CacheKeyTransformation
        extends U2.e_2
{
    public final BitmapTransformation delegate;

    public CacheKeyTransformation(BitmapTransformation delegate) {
        this.delegate = delegate;
    }

    @Override
    public Bitmap c(@NonNull O2.a_2 pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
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
        // Only keys are compared; the delegate's own class and identity are ignored.
        return Objects.equals(delegate.key(), that.delegate.key());
    }

    @Override
    public int hashCode() {
        return Objects.hash(delegate.key());
    }

    @Override
    public void b(@NonNull MessageDigest messageDigest) {
        // UTF-8 keeps the digest bytes the same on every device.
        messageDigest.update(delegate.key().getBytes(StandardCharsets.UTF_8));
    }
}
