/*
 * Measures time since the last recorded activity. A gap of at least two minutes calls
 * onShortInactivity, and a gap of at least one hour also calls onSessionExpired, so 90 minutes
 * fires both.
 */
package com.zennezo.tracking;

public abstract class SessionHelper {
    private static final long INACTIVITY_PERIOD = 1000 * 60 * 2, SESSION_PERIOD = 1000 * 60 * 60;
    public long lastActivityTime;

    public void onResume() {
        // Evaluated before the timestamp resets, so the gap that just ended is measured.
        evaluateElapsed();
        lastActivityTime = System.currentTimeMillis();
    }

    public void touch() {
        lastActivityTime = System.currentTimeMillis();
    }

    public void checkSession() {
        evaluateElapsed();
    }

    public final void evaluateElapsed() {
        long total = System.currentTimeMillis() - lastActivityTime;
        if (total >= INACTIVITY_PERIOD) {
            onShortInactivity();
        }
        if (total >= SESSION_PERIOD) {
            onSessionExpired();
        }
    }

    public abstract void onShortInactivity();

    public abstract void onSessionExpired();
}
