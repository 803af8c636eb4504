package com.zennezo.ui;

import android.accounts.Account;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.List;

import app.helpers.AppHelpers;
import app.loaders.ModeLoader;
import app.loaders.PostLoader;

import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;

/**
 * UpdateAvatarActivity's two loaders. Loader 0 (its n_2 kind 19) lists the avatars to choose from
 * (ModeLoader's avatar mode) into the screen's grid. Loader 1 (its d_2 kind 11) saves the chosen
 * avatar (PostLoader: UpdateAvatarCommand, uploading a picked image first); while it runs the save
 * item is hidden, and once saved the screen closes with RESULT_OK. A failure shows its message.
 */
public final class AvatarCallbacks {

    private AvatarCallbacks() {
    }

    @SuppressWarnings("unchecked")
    public static Loader<Object> createListLoader(UpdateAvatarActivity activity) {
        activity.progressContainer.setVisibility(View.VISIBLE);
        return (Loader) new ModeLoader(activity, 1);
    }

    @SuppressWarnings("unchecked")
    public static void onListLoaded(UpdateAvatarActivity activity, Outcome result) {
        activity.progressContainer.setVisibility(View.GONE);
        if (result.getException() == null) {
            activity.avatarAdapter.setItems((List<String>) result.getValue());
        } else {
            CommonUtils.showLongToast(activity, result.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    public static Loader<Object> createSaveLoader(UpdateAvatarActivity activity, Bundle args) {
        activity.setMenuItemVisible(true);
        activity.supportInvalidateOptionsMenu();
        activity.progressContainer.setVisibility(View.VISIBLE);
        return (Loader) new PostLoader(activity,
                AppHelpers.getParcelableCompat(args, UpdateAvatarActivity.EXTRA_ACCOUNT, Account.class),
                AppHelpers.getParcelableCompat(args, UpdateAvatarActivity.EXTRA_AVATAR_URI, Uri.class));
    }

    public static void onSaved(UpdateAvatarActivity activity, Loader<Object> loader, Outcome result) {
        LoaderUtils.destroyLoader(LoaderManager.getInstance(activity), loader.getId());
        activity.progressContainer.setVisibility(View.GONE);
        activity.setMenuItemVisible(false);
        if (result.getException() == null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            CommonUtils.showLongToast(activity, result.getMessage());
            activity.supportInvalidateOptionsMenu();
        }
    }
}
