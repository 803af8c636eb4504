package com.zennezo.ui.feeding;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * One screen of the tracker activity, as onCreate builds them from the entry-type mask: the entry
 * type (mask bit) it stands for, its tab label (screenType), the toolbar title shown when it is the
 * first screen (flags), and the fragment class the activity or its pager instantiates with extras.
 */
public final class LoaderKey {
    public final int activityType;
    @StringRes
    public final int screenType;
    @StringRes
    public final int flags;
    public final Class<?> targetClass;
    public final Bundle extras;

    public LoaderKey(int activityType, @StringRes int screenType, @StringRes int flags,
                     @NonNull Class<?> targetClass, Bundle extras) {
        this.activityType = activityType;
        this.screenType = screenType;
        this.flags = flags;
        this.targetClass = targetClass;
        this.extras = extras;
    }
}
