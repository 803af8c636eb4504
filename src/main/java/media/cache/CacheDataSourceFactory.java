/*
 * Builds CacheDataSource instances on the configured cache. Each one pairs an upstream source from
 * upstreamFactory with a new default source. createCacheDataSource differs from createDataSource
 * only by setting bit 1 in the flags.
 */
package media.cache;

import media.datasource.DataSource;
import media.datasource.DataSourceFactory;
import media.datasource.DefaultDataSourceFactory;

public final class CacheDataSourceFactory implements DataSourceFactory {

    public final DefaultDataSourceFactory sourceFactory;

    public Cache cache;
    public int flags;
    public boolean ignoreCache;
    public DataSourceFactory upstreamFactory;

    public CacheDataSourceFactory() {
        this.sourceFactory = new DefaultDataSourceFactory();
    }

    public CacheDataSource createCacheDataSource() {
        return buildDataSource(
                upstreamFactory != null ? upstreamFactory.createDataSource() : null,
                flags | 1);
    }

    public CacheDataSource buildDataSource(DataSource upstream, int flags) {
        Cache cache = this.cache;
        if (cache == null) {
            // A cache must be set before any source is built, and both factory methods fail here
            // otherwise.
            throw new NullPointerException();
        }
        // No writer is attached when the cache is ignored or there is no upstream to copy from.
        CacheWriter cacheWriter = this.ignoreCache || upstream == null ? null : new CacheWriter(cache);
        return new CacheDataSource(cache, upstream, sourceFactory.createDataSource(), cacheWriter, flags);
    }

    @Override
    public DataSource createDataSource() {
        return buildDataSource(
                upstreamFactory != null ? upstreamFactory.createDataSource() : null,
                flags);
    }
}
