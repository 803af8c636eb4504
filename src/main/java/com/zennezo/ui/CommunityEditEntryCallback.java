/*
 * One object serves two roles for CommunityEditEntryActivity. As a supplier, its mode picks the
 * value it returns. As a Uri listener, it drops a received image Uri from the activity's image
 * adapter and refreshes visibility.
 */
package com.zennezo.ui;

import android.net.Uri;

import java.util.ArrayList;

import app.adapter2.UriListener;
import app.linkpreview.LinkPreviewLoaderHolder;
import supplier.AccountSupplier;

public final class CommunityEditEntryCallback implements AccountSupplier, UriListener {
    public final int mode;
    public final CommunityEditEntryActivity activity;

    public CommunityEditEntryCallback(CommunityEditEntryActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public Object get() {
        CommunityEditEntryActivity activity = this.activity;
        switch (this.mode) {
            // Mode 0 supplies the activity's account; any other mode supplies the
            // LinkPreviewLoaderHolder instance for the activity.
            case 0: return activity.account;
            default: return LinkPreviewLoaderHolder.getInstance(activity);
        }
    }

    @Override
    public void onUriReceived(Uri uri) {
        var activity = this.activity;
        // Only react while the image list is enabled
        if (activity.imageAdapter != null && activity.imageList.isEnabled()) {
            var adapter = activity.imageAdapter;
            var adapterItems = (ArrayList) adapter.items;
            // The index is read before removal so notifyItemRemoved gets the old position. If the
            // Uri appears more than once, both calls act on the first match.
            int photoIndex = adapterItems.indexOf(uri);
            adapterItems.remove(uri);
            adapter.notifyItemRemoved(photoIndex);
            // Visibility is refreshed only after the item has been removed and announced to the
            // adapter.
            activity.refreshVisibility();
        }
    }
}
