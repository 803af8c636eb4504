package app.cache;

import android.support.v4.media.session.o_2;

import keys.CacheKey;

import java.io.File;

/**
 * A cache that writes entries through a writer and maps each key to a file.
 */
public interface FileCacheStore {

    /**
     * Stores an entry under the given {@code key}.
     *
     * @param key    the key of the entry
     * @param writer writes the entry content
     */
    void store(CacheKey key, o_2 writer);

    /**
     * Returns file for the given {@code key}.
     *
     * @param key the key of the entry
     * @return the file for the key
     */
    File fileFor(CacheKey key);
}
