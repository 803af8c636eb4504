/*
 * Cache key that adds nothing to a digest. Without an equals override, an instance equals only
 * itself, so sharing EMPTY keeps comparisons consistent.
 */
package app.signature;

import app.cache.CacheKey;

import java.security.MessageDigest;

public final class EmptySignature implements CacheKey {
    public static final EmptySignature EMPTY = new EmptySignature();

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
    }

    @Override
    public final String toString() {
        return "EmptySignature";
    }
}
