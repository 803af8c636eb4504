/*
 * Ties AddAccountLoaderCallback to a fragment's context and LoaderManager. Both overrides act only
 * while the fragment has a host, and any intent is launched for a result with the stored request
 * code, so the result comes back to that fragment.
 */
package com.zennezo.ui.fragment;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import com.zennezo.ui.AddAccountLoaderCallback;

public class SimpleAccountLoaderCallback extends AddAccountLoaderCallback {

    public final BaseFragment fragment;
    public final int requestCode;

    public SimpleAccountLoaderCallback(@NonNull BaseFragment fragment, int accountLoaderId, int requestCode) {
        super(fragment.requireContext(), LoaderManager.getInstance(fragment), accountLoaderId);
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public void onDestroyLoader() {
        // A detached fragment skips the base cleanup altogether.
        if (fragment.getHost() != null) {
            super.onDestroyLoader();
        }
    }

    @Override
    public void onIntent(@NonNull Intent intent) {
        if (fragment.getHost() != null) {
            fragment.startActivityForResultCompat(intent, requestCode);
        }
    }
}
