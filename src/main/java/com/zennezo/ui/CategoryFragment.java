package com.zennezo.ui;

import android.graphics.drawable.ColorDrawable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Observes a {@link ScrollOffsetProvider} fragment: each time it resumes, the activity's window
 * background takes the fragment's colour, as {@code DatePickerObserver} does for the activity.
 */
public final class CategoryFragment implements DefaultLifecycleObserver {

    public final BaseMenuActivity activity;
    public final Fragment fragment;

    public CategoryFragment(BaseMenuActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        activity.getWindow().setBackgroundDrawable(
                new ColorDrawable(((ScrollOffsetProvider) fragment).getScrollOffset()));
    }
}
