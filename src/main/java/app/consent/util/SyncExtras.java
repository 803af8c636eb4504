package app.consent.util;

import com.zennezo.ZenneZoConfig;

/**
 * The extra under which a sync report broadcast carries its exception (null on success). Every
 * name is the same key, so a report written under one name is read under any other.
 */
public final class SyncExtras {
    public static final String EXCEPTION = ZenneZoConfig.Sync.EXTRA_SYNC_EXCEPTION_SERIALIZABLE;
    public static final String EXTRA_ERROR = EXCEPTION;
    public static final String EXTRA_KEY = EXCEPTION;
    public static final String ERROR_KEY = EXCEPTION;

    private SyncExtras() {
    }
}
