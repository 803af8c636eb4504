/*
 * Limits Picasso's download thread pool on devices older than Honeycomb and leaves newer platforms
 * to the base class. On those older devices the pool is fixed at two threads when built and when
 * there is no connection, and drops to one thread on mobile networks. The pool is resized each
 * time Picasso reports a network change through adjustThreadCount.
 */
package com.squareup.picasso;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class CustomPicassoExecutor extends PicassoExecutorService {

    /**
     * Read once when the class loads, so the constructor and every later network change use the
     * same branch.
     */
    private static final boolean PRE_HONEYCOMB = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

    private static final int DEFAULT_PRE_HONEYCOMB_THREAD_COUNT = 2;

    public CustomPicassoExecutor() {
        if (PRE_HONEYCOMB) {
            setThreadCount(DEFAULT_PRE_HONEYCOMB_THREAD_COUNT);
        }
    }

    /**
     * Core and maximum sizes are both set so the pool runs exactly threadCount threads.
     */
    private void setThreadCount(int threadCount) {
        setCorePoolSize(threadCount);
        setMaximumPoolSize(threadCount);
    }

    @Override
    void adjustThreadCount(NetworkInfo info) {
        if (PRE_HONEYCOMB) {
            // A null NetworkInfo or a network that is down counts as "no network" and restores two
            // threads.
            if (info == null || !info.isConnectedOrConnecting()) {
                setThreadCount(DEFAULT_PRE_HONEYCOMB_THREAD_COUNT);
                return;
            }
            switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                // a single thread on mobile networks
                setThreadCount(1);
                break;
            default:
                setThreadCount(DEFAULT_PRE_HONEYCOMB_THREAD_COUNT);
            }
        } else {
            super.adjustThreadCount(info);
        }
    }


}
