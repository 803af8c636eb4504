/*
 * Cache key that pairs an inner key with an integer position. The same inner key at different
 * positions gives different digests and compares unequal.
 */
package app.signature;

import app.cache.CacheKey;

import app.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class CompositeKey implements CacheKey {
    public final CacheKey key;
    public final int position;

    public CompositeKey(int position, CacheKey cacheKey) {
        this.position = position;
        this.key = cacheKey;
    }

    @Override
    public final void updateDigest(MessageDigest digest) {
        this.key.updateDigest(digest);
        // The position goes after the inner key's bytes as four big-endian bytes; position 1 adds
        // 00 00 00 01.
        digest.update(ByteBuffer.allocate(4).putInt(this.position).array());
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof CompositeKey) {
            CompositeKey compositeKey = (CompositeKey) obj;
            // Both parts must match. key must be non-null, since updateDigest and equals call it.
            if (this.position == compositeKey.position && this.key.equals(compositeKey.key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Util.hashCode(this.position, this.key);
    }
}
