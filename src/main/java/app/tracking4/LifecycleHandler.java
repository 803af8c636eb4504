/*
 * Callback that delivers one lifecycle stage to a listener, given a context.
 */
package app.tracking4;

import android.content.Context;

import androidx.annotation.NonNull;

import app.consent2.CommonUtils;

public interface LifecycleHandler {

    void dispatch(@NonNull Context context, @NonNull CommonUtils listener);
}
