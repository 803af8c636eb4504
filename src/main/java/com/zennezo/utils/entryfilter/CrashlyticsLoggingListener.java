/*
 * Filter error listener that sends each rule's failure message to the crash log under a fixed tag;
 * the failing entry itself is not logged.
 */
package com.zennezo.utils.entryfilter;

import com.zennezo.utils.log.Log;

public class CrashlyticsLoggingListener<T> implements Filter.OnErrorListener<T> {

    public final String tag;

    public CrashlyticsLoggingListener(String tag) {
        this.tag = tag;
    }

    public void log(String message) {
        Log.crashlytics(tag, message);
    }

    @Override
    public void onError(T o, String message) {
        log(message);
    }
}
