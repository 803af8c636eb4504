/*
 * Returns the StorageViewModelImpl held in an activity's or a fragment's ViewModelStore. Each
 * owner gets one instance that survives configuration changes until the owner is finally
 * destroyed. The activity form lets all fragments of one activity share values.
 */
package com.zennezo.ui.storage;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

public final class StorageFactory {

    public static Storage getInstance(@NonNull FragmentActivity activity) {
        return new ViewModelProvider(activity).get(StorageViewModelImpl.class);
    }

    public static Storage getInstance(@NonNull Fragment fragment) {
        return new ViewModelProvider(fragment).get(StorageViewModelImpl.class);
    }

    public static StorageViewModelImpl getStorageViewModelImpl(@NonNull Fragment fragment) {
        return new ViewModelProvider(fragment).get(StorageViewModelImpl.class);
    }
}
