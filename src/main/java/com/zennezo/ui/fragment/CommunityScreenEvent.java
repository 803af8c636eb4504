/*
 * A Parcelable tracking action that, when executed, dispatches the all-groups filter event with
 * screen parameters built from its category and screen name.
 */
package com.zennezo.ui.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.ui.feeding.ParcelCreator;

import app.tracking4.TrackableAction;
import app.tracking4.TrackingManager;

public final class CommunityScreenEvent extends TrackableAction {

    public final String category;
    public final String screenName;

    public CommunityScreenEvent(String category,
                                String screenName) {
        this.category = category;
        this.screenName = screenName;
    }

    @Override
    public void execute(TrackingManager trackingManager) {
        trackingManager.dispatchEvent(null, "Filter_community_all_groups_list",
                trackingManager.buildScreenParams(category, screenName));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Category is written before screen name, and reading must follow the same order.
        dest.writeString(this.category);
        dest.writeString(this.screenName);
    }

    public static final Parcelable.Creator<CommunityScreenEvent> CREATOR =
            new ParcelCreator(8);
}
