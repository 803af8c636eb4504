package com.zennezo.ui.feeding;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * One tab of TrackerActivity: the tracker activity type it shows, the screen title (action bar),
 * the tab label, and the fragment class that the pager creates with these arguments.
 */
public final class LoaderKey {
    public final int activityType;
    @StringRes
    public final int flags;
    @StringRes
    public final int screenType;
    public final Class<?> targetClass;
    @Nullable
    public final Bundle extras;

    public LoaderKey(int activityType, @StringRes int flags, @StringRes int screenType,
                     Class<?> targetClass, @Nullable Bundle extras) {
        this.activityType = activityType;
        this.flags = flags;
        this.screenType = screenType;
        this.targetClass = targetClass;
        this.extras = extras;
    }
}
