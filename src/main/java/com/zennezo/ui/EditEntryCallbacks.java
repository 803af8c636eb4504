package com.zennezo.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.feed.model.GroupTypeCodec;
import app.helpers.AppHelpers;
import app.loaders.EditBroadcastLoader;

import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;

/**
 * CommunityEditEntryActivity's loader 0 (its n_2 kind 11): sends the edited text with the images
 * kept and the ones added (EditBroadcastLoader: EditMessageRequest). The form stays locked while it
 * runs; once saved the screen closes with RESULT_OK and the message's id (EXTRA_MESSAGE_ID), which
 * the discussion scrolls to. A failure unlocks the form and shows its message.
 */
public final class EditEntryCallbacks {

    private EditEntryCallbacks() {
    }

    @SuppressWarnings("unchecked")
    public static Loader<Object> createLoader(CommunityEditEntryActivity activity, Bundle args) {
        return (Loader) new EditBroadcastLoader(activity,
                AppHelpers.getParcelableCompat(args, CommunityEditEntryActivity.EXTRA_ACCOUNT, Account.class),
                GroupTypeCodec.decode(args.getString(CommunityEditEntryActivity.EXTRA_GROUP_TYPE)),
                args.getString(CommunityEditEntryActivity.EXTRA_GROUP_TITLE),
                args.getString(CommunityEditEntryActivity.EXTRA_TOPIC_TITLE),
                args.getString(CommunityEditEntryActivity.EXTRA_MESSAGE_ID),
                args.getCharSequence(CommunityEditEntryActivity.EXTRA_MESSAGE_TEXT),
                uris(args, CommunityEditEntryActivity.EXTRA_UPLOADED_IMAGES),
                uris(args, CommunityEditEntryActivity.EXTRA_NEW_IMAGES),
                args.getBoolean(CommunityEditEntryActivity.EXTRA_IS_PREVIEW_ENABLED));
    }

    private static Uri[] uris(Bundle args, String key) {
        Parcelable[] items = args.getParcelableArray(key);
        Uri[] uris = new Uri[items != null ? items.length : 0];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = (Uri) items[i];
        }
        return uris;
    }

    public static void onEdited(CommunityEditEntryActivity activity, Loader<Object> loader, Outcome result) {
        LoaderUtils.destroyLoader(LoaderManager.getInstance(activity), loader.getId());
        if (result.getException() == null) {
            Intent data = new Intent();
            data.putExtra(CommunityEditEntryActivity.EXTRA_MESSAGE_ID, (String) result.getValue());
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            activity.setMenuItemVisible(false);
            CommonUtils.showLongToast(activity, result.getMessage());
        }
    }
}
