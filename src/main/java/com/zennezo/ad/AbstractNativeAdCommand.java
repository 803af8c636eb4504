/*
 * Base for ad commands that run through call(Context), which stores the context in the public
 * field and then returns run()'s result. execute and writeToParcel throw
 * UnsupportedOperationException, so subclasses work only through call. getContext stays null until
 * the first call.
 */
package com.zennezo.ad;

import app.bridge.status.CommandExecutor;

import app.community.ListBundleResult;

import android.content.Context;
import android.os.Parcel;

import androidx.annotation.NonNull;

public abstract class AbstractNativeAdCommand
implements CommandExecutor  {
    public Context context;

    public abstract ListBundleResult run();
    public abstract void onCancelCommand();

    public final ListBundleResult call(Context context) {
        this.context = context;
        return this.run();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public ListBundleResult execute(@NonNull Context context, String suspenseCommandId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        throw new UnsupportedOperationException();
    }
}
