/*
 * Routes a community screen-view request to the creator for one screen, chosen by the Screen entry
 * in params, and returns that creator's event. On each matched call a fresh creator is made and
 * receives the same context, params and extras unchanged. When Screen is missing or unknown, no
 * event is built and null is returned.
 */
package com.zennezo.tracking.snowplow.event.screenview.community;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.snowplowanalytics.snowplow.event.Event;
import com.zennezo.tracking.snowplow.event.EventCreator;

import java.util.Map;

public class CommunityScreenViewEventCreator
        implements EventCreator<Map<String, String>> {

    @UiThread
    @Override
    public @Nullable Event create(@NonNull Context context,
                                  @NonNull Map<String, String> params,
                                  @Nullable Map<String, String> extras) {
        final String sc = params.get("Screen");
        // A missing Screen entry is checked first because switching on a null String would throw a
        // NullPointerException.
        if (sc == null) {
            return null;
        }
        EventCreator<Map<String, String>> creator;
        // A String switch matches with equals, so names are case sensitive: "Discover" selects the
        // Discover creator, while "discover" falls to the default.
        switch (sc) {
            case "All_groups":
                creator = new ScreenViewEventCreatorCommunityAllGroups();
                break;
            case "My_bookmarks":
                creator = new ScreenViewEventCreatorCommunityBookmarks();
                break;
            case "Group_detail":
                creator = new ScreenViewEventCreatorCommunityGroupDetails();
                break;
            case "Discover":
                creator = new ScreenViewEventCreatorCommunityDiscover();
                break;
            case "Create_discussion":
                creator = new ScreenViewEventCreatorCommunityCreateDiscussion();
                break;
            case "Photo_detail":
                creator = new ScreenViewEventCreatorCommunityPhotoDetail();
                break;
            case "Discussion_detail":
                creator = new ScreenViewEventCreatorCommunityDiscussion();
                break;
            case "Category_detail":
                creator = new ScreenViewEventCreatorCommunityGroupCategory();
                break;
            default:
                creator = null;
                break;
        }
        // The null check covers the default branch, so an unknown screen name returns null instead
        // of failing.
        return creator != null ? creator.create(context, params, extras) : null;
    }
}
