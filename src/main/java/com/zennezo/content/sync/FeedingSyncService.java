/*
 * Bound service that hands the feeding sync adapter to the Android sync framework. One adapter
 * instance is shared across the process through the static field. It is created lazily under lock
 * in onCreate and returned as a binder in onBind.
 */
package com.zennezo.content.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zennezo.content.FeedingSyncAdapter;

public class FeedingSyncService extends Service {
    public static final Object lock = new Object();
    public static FeedingSyncAdapter adapter;

    public FeedingSyncService() { }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized(lock) {
            // The null check under lock keeps a later service instance from replacing an adapter
            // that already exists.
            if (adapter == null) {
                adapter = new FeedingSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        synchronized(lock) {
            return adapter.getSyncAdapterBinder();
        }
    }
}
