package com.lansano.otpublishers.headless.UI.fragment;

import app.contexts.CachedContextSource;
import monitoring.PerformanceMonitoring;

/**
 * A task that several owners post; {@link #kind} tells which one. Kind 20 applies the
 * performance monitoring consent once the app has started, as the consent manager then knows it.
 * Kinds 23 and 24 are the pregnancy and user tracking contexts' invalidators: the account or its
 * rows changed, so the cached context is dropped and the next event maps it again.
 */
public final class u_2 implements Runnable {

    public final Object target;
    public final int kind;

    public u_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 20: {
                PerformanceMonitoring monitoring = (PerformanceMonitoring) target;
                monitoring.consent = monitoring.getConsentManager().getConsent(3);
                monitoring.update();
                break;
            }
            case 23:
            case 24: {
                CachedContextSource source = (CachedContextSource) target;
                source.lock.lock();
                try {
                    source.cachedData = null;
                } finally {
                    source.lock.unlock();
                }
                break;
            }
            default:
                throw new IllegalStateException("No task for kind " + kind);
        }
    }
}
