package com.zennezo.ui.feeding;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * One screen of the tracker activity, as onCreate builds them from the entry-type mask: the entry
 * type (mask bit) it stands for, its tab label (screenType: the breast, bottle and pump tabs of
 * one activity each have their own), the action bar title shown while it is the first screen
 * (flags: shared by the screens of one kind, e.g. the new-entry ones), and the fragment class the
 * activity or its pager creates with these arguments.
 */
public final class LoaderKey {
    public final int activityType;
    @StringRes
    public final int screenType;
    @StringRes
    public final int flags;
    public final Class<?> targetClass;
    @Nullable
    public final Bundle extras;

    public LoaderKey(int activityType, @StringRes int screenType, @StringRes int flags,
                     @NonNull Class<?> targetClass, @Nullable Bundle extras) {
        this.activityType = activityType;
        this.screenType = screenType;
        this.flags = flags;
        this.targetClass = targetClass;
        this.extras = extras;
    }
}
