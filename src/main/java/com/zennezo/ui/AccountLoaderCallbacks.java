package com.zennezo.ui;

import android.os.Bundle;

import ads2.AgeGroupInfo;
import app.feeding.tasks.UserProfileLoader;
import com.zennezo.ui.PostalAddressPromptActivity.PostalAddressFragment;
import app.taskloader.Loader;
import loader2.LoaderCallbacks;

/**
 * Loader 6 of the postal address prompt: reads the signed-in user's stored profile into the form's
 * user data, which the address save (loader 2) sends on. The form is busy until it arrives.
 */
public final class AccountLoaderCallbacks implements LoaderCallbacks {

    public final PostalAddressFragment fragment;

    public AccountLoaderCallbacks(PostalAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id != 6) {
            throw new IllegalArgumentException("Unsupported loader id=" + id);
        }
        // A null account reads the current profile.
        return new UserProfileLoader(1, fragment.requireContext(), null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        PostalAddressFragment f = fragment;
        if (f.getHost() != null) {
            loader2.LoaderManager.getInstance(f).destroyLoader(loader.getId());
        }
        AgeGroupInfo info = (AgeGroupInfo) data;
        // Without a signed-in account the prompt has nobody to save an address for.
        if (info == null) {
            f.completeCapture(false);
            return;
        }
        f.userData.data = info.pregnancy;
        if (f.hasRequestedSync) {
            f.hasRequestedSync = false;
            f.updateFormEnabled();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
