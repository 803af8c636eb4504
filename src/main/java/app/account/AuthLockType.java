/*
 * Enum whose single constant owns a preference key string and a ReentrantLock. acquire blocks
 * until the lock is free. release must come from the holding thread, once per acquire, or unlock
 * throws IllegalMonitorStateException.
 */
package app.account;

import java.util.concurrent.locks.ReentrantLock;

public enum AuthLockType {
    WTE_AUTH("t_exp_".concat("wte_auth_t"), new com.vungle.ads.internal.util.e_2(26));

    public final String expDatePrefKey;
    public final ReentrantLock lock;

    AuthLockType(final String expDatePrefKey, final com.vungle.ads.internal.util.e_2 unused) {
        this.expDatePrefKey = expDatePrefKey;
        this.lock = new ReentrantLock();
    }

    public static void logProcessInfo() {
        final int pid = android.os.Process.myPid();
        final int uid = android.os.Process.myUid();
        final String name = Thread.currentThread().getName();
    }

    public final void acquire() {
        logProcessInfo();
        this.lock.lock();
        logProcessInfo();
    }

    public final void release() {
        logProcessInfo();
        this.lock.unlock();
    }
}
