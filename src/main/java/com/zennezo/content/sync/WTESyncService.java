/*
 * onCreate builds the adapter from the application context only while the static field is still
 * null, holding syncAdapterLock so concurrent creations cannot make two. onBind returns the
 * adapter's binder under the same lock and relies on onCreate having run first.
 */
package com.zennezo.content.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zennezo.content.WTESyncAdapter;

/**
 * Hosts one process-wide WTESyncAdapter (account and profile sync) shared by every instance of this service.
 */
public class WTESyncService extends Service {
    public static final Object syncAdapterLock = new Object();

    public static WTESyncAdapter syncAdapter;

    @Override
    public final IBinder onBind(Intent intent) {
        synchronized (syncAdapterLock) {
            return syncAdapter.getSyncAdapterBinder();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        synchronized (syncAdapterLock) {
            if (syncAdapter == null) {
                syncAdapter = new WTESyncAdapter(getApplicationContext(), true);
            }
        }
    }

}
