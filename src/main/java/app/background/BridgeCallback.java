/*
 * Receives the result of a consent load for a SessionHolder and releases the callbacks queued
 * while it was pending. onError forwards the failure to the holder's owner. onResult stores the
 * parser, builds the session object from it and from the owner's span factory and glyph checker,
 * then drains the owner's pending set.
 */
package app.background;

import android.os.Build;
import android.support.v4.media.session.o_2;

import app.collection.PendingSet;
import app.consent.util.ProcessorDefaults;
import app.consent2.IabConsentParser;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;

public final class BridgeCallback extends AppUtils {
    public final SessionHolder holder;

    public BridgeCallback(SessionHolder sessionHolder) {
        this.holder = sessionHolder;
    }

    @Override
    public final void onError(Throwable th) {
        this.holder.owner.onError(th);
    }

    @Override
    public final void onResult(IabConsentParser iabConsentParser) {
        SessionHolder sessionHolder = this.holder;
        sessionHolder.controller = iabConsentParser;
        ListUtils owner;
        sessionHolder.mediaSession = new o_2(sessionHolder.controller, (owner = sessionHolder.owner).spanFactory,
                owner.glyphChecker,
                Build.VERSION.SDK_INT >= 34 ? ProcessorDefaults.create() : ProcessorDefaults.create());
        ListUtils loader = sessionHolder.owner;
        PendingSet pending = loader.pendingCallbacks;
        ArrayList arrayList = new ArrayList<>(pending.count);
        ((ReadWriteLock) loader.initLock).writeLock().lock();
        try {
            // The state change, the copy and the clear all happen within one hold of the owner's
            // write lock.
            loader.loadState = 1;
            arrayList.addAll(pending);
            pending.clear();
        } finally {
            ((ReadWriteLock) loader.initLock).writeLock().unlock();
        }
        // Requests are dispatched only after the lock is released, each as a mode-0
        // CallbackRunnable on its own executor, so the lock is not held while any executor is
        // called.
        for (int i = 0; i < arrayList.size(); i++) {
            RequestHolder cacheInfo = (RequestHolder) arrayList.get(i);
            CallbackRunnable runnable = new CallbackRunnable(cacheInfo);
            cacheInfo.executor.execute(runnable);
        }
    }
}
