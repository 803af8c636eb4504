/*
 * Holds the argument keys for the community messages screen, writes those arguments into a Bundle
 * or Intent, and chooses which messages fragment class to create. Callers fill a Bundle with
 * prepareArgs, then pass it to getInstance, which reads only the topic to decide between the
 * linear and tree fragment. The Intent helpers carry just the two navigation flags and fall back
 * to the caller's default when a flag is absent. isTopicDeletedResult reads a result Intent for
 * the topic-deleted flag.
 */
package com.zennezo.ui.fragment.discussion;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.Topic;

public class CommunityMessagesFragmentFactory {

    /**
     * Every key but ACCOUNT_KEY is namespaced with the "CommunityMessages." prefix so it cannot
     * collide with other extras in the same bundle.
     */
    public static final String GROUP_KEY = "CommunityMessages".concat(".GROUP");
    public static final String TOPIC_KEY = "CommunityMessages".concat(".TOPIC");
    public static final String DEEP_LINK_KEY = "CommunityMessages".concat(".DEEP_LINK");
    /**
     * Reuses the app-wide account extra name instead of a screen-specific key, so an account
     * passed under that shared name is found here.
     */
    public static final String ACCOUNT_KEY = ZenneZoConfig.Intent.EXTRA_ACCOUNT;
    public static final String POSITION_KEY = "CommunityMessages".concat(".POSITION");
    public static final String FROM_GROUP_DETAILS_KEY = "CommunityMessages".concat(".FROM_GROUP_DETAILS");
    public static final String IS_NEW_KEY = "CommunityMessages".concat(".IS_NEW");
    public static final String TOPIC_DELETED_KEY = "CommunityMessages".concat(".TOPIC_DELETED");
    public static final String PAGE_KEY = "CommunityMessages".concat(".PAGE");

    @NonNull
    public static Fragment getInstance(@NonNull Bundle args) {
        Topic topic = args.getParcelable(TOPIC_KEY);
        // Archived topics get the flat list; all others get the threaded tree view.
        if (topic.isArchived()) {
            return new CommunityMessagesLinearFragment();
        } else {
            return new CommunityMessagesTreeFragment();
        }
    }

    public static void prepareArgs(@NonNull Bundle dest,
                                   @Nullable Group group,
                                   @NonNull Topic topic,
                                   @Nullable String deepLink,
                                   int position,
                                   boolean fromGroupDetails,
                                   boolean isNew) {
        // Group and deep link may be null; the bundle stores null under those keys.
        dest.putParcelable(CommunityMessagesFragmentFactory.GROUP_KEY, group);
        dest.putParcelable(CommunityMessagesFragmentFactory.TOPIC_KEY, topic);
        dest.putString(CommunityMessagesFragmentFactory.DEEP_LINK_KEY, deepLink);
        dest.putInt(CommunityMessagesFragmentFactory.POSITION_KEY, position);
        dest.putBoolean(CommunityMessagesFragmentFactory.FROM_GROUP_DETAILS_KEY, fromGroupDetails);
        dest.putBoolean(CommunityMessagesFragmentFactory.IS_NEW_KEY, isNew);
    }

    /**
     * Writes only the two flags; group, topic and position must reach the screen by other means.
     */
    public static void prepareArgs(@NonNull Intent dest,
                                   boolean fromGroupDetails,
                                   boolean isNew) {
        dest.putExtra(CommunityMessagesFragmentFactory.FROM_GROUP_DETAILS_KEY, fromGroupDetails);
        dest.putExtra(CommunityMessagesFragmentFactory.IS_NEW_KEY, isNew);
    }

    public static boolean isFromGroupDetails(@NonNull Intent source,
                                             boolean defaultValue) {
        // A missing extra yields defaultValue, so callers decide the fallback instead of always
        // getting false.
        return source.hasExtra(FROM_GROUP_DETAILS_KEY) ?
                source.getBooleanExtra(FROM_GROUP_DETAILS_KEY, defaultValue) :
                defaultValue;
    }

    public static boolean isNew(@NonNull Intent source,
                                boolean defaultValue) {
        return source.hasExtra(IS_NEW_KEY) ?
                source.getBooleanExtra(IS_NEW_KEY, defaultValue) :
                defaultValue;
    }

    public static boolean isTopicDeletedResult(@Nullable Intent intent) {
        // A null result Intent, as when a screen closes without setting one, counts as not
        // deleted.
        return intent != null && intent.getBooleanExtra(TOPIC_DELETED_KEY, false);
    }
}
