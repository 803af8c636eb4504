/*
 * Wraps another AppUtils callback and shuts down a ThreadPoolExecutor once the wrapped callback
 * has handled either the result or the error.
 */
package app.background;

import app.consent2.IabConsentParser;
import app.util2.AppUtils;

import java.util.concurrent.ThreadPoolExecutor;

public final class ShutdownCallback extends AppUtils {
    public final AppUtils delegate;
    public final ThreadPoolExecutor executor2;

    public ShutdownCallback(AppUtils consentInfoUpdateCallback, ThreadPoolExecutor threadPoolExecutor) {
        this.delegate = consentInfoUpdateCallback;
        this.executor2 = threadPoolExecutor;
    }

    @Override
    public final void onError(Throwable th) {
        ThreadPoolExecutor threadPoolExecutor = this.executor2;
        // shutdown runs in finally, so the pool is stopped even if the delegate throws; tasks
        // already queued still run, but new ones are rejected.
        try {
            this.delegate.onError(th);
        } finally {
            threadPoolExecutor.shutdown();
        }
    }

    @Override
    public final void onResult(IabConsentParser iabConsentParser) {
        ThreadPoolExecutor threadPoolExecutor = this.executor2;
        try {
            this.delegate.onResult(iabConsentParser);
        } finally {
            threadPoolExecutor.shutdown();
        }
    }
}
