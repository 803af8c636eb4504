package com.zennezo.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Application Sync service that allows the OS to perform data sync
 */
public class WTESyncService extends Service {

    private SyncAdapter syncAdapter;

    @Override
    public IBinder onBind(final Intent intent) {
        // Relies on onCreate, which the system calls before onBind, having already created
        // syncAdapter.
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.syncAdapter = new SyncAdapter(getApplicationContext());
    }
}
