/*
 * Android Service exposing one process-wide ContentSyncAdapter. onCreate builds it from the
 * application context under a shared lock, and onBind returns its binder, relying on onCreate
 * having run first.
 */
package com.zennezo.content.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.sync2.ContentSyncAdapter;

public class ContentSyncService extends Service {
    public static final Object syncAdapterLock = new Object();

    public static ContentSyncAdapter syncAdapter;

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
            // The null check under the lock stops later instances from replacing the adapter.
            if (syncAdapter == null) {
                syncAdapter = new ContentSyncAdapter(getApplicationContext());
            }
        }
    }

}
