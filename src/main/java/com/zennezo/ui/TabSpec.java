package com.zennezo.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

/**
 * One tab of a TabsPagerAdapter: the type it stands for, its label, and the fragment class that
 * the pager instantiates with these arguments.
 */
public final class TabSpec {
    public final int type;
    @StringRes
    public final int iconResId;
    public final Class<? extends Fragment> fragmentClass;
    @Nullable
    public final Bundle arguments;

    public TabSpec(int type, @StringRes int iconResId,
                   Class<? extends Fragment> fragmentClass, @Nullable Bundle arguments) {
        this.type = type;
        this.iconResId = iconResId;
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
    }
}
