/*
 * Supplies one of two values from a CommunityCreateTopicActivity, chosen by the type fixed at
 * construction: type 0 returns the activity's account field, and any other type returns the
 * LinkPreviewLoaderHolder instance for that activity.
 */
package com.zennezo.ui;

import supplier.AccountSupplier;

import app.linkpreview.LinkPreviewLoaderHolder;

public final class CreateTopicSupplier implements AccountSupplier {
    public final CommunityCreateTopicActivity activity;
    public final int type;

    public CreateTopicSupplier(CommunityCreateTopicActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final Object get() {
        switch (type) {
            case 0: {
                return activity.account;
            }
            case 1:
            default: {
                String str = CommunityCreateTopicActivity.EXTRA_ACCOUNT;
                return LinkPreviewLoaderHolder.getInstance(activity);
            }
        }
    }
}
