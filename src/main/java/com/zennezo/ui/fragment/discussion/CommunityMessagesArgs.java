/*
 * Bundle keys that the community messages screens use to pass the group, topic, deep link, user,
 * position, page and state flags.
 */
package com.zennezo.ui.fragment.discussion;

import app.consent.util.IntentActions;

/**
 * Bundle keys shared by the community messages screens.
 */
public abstract class CommunityMessagesArgs {
    /**
     * Each key except USER_EXTRA is "CommunityMessages" plus a dot and a suffix. USER_EXTRA is the
     * same string as IntentActions.EXTRA_ACCOUNT, so both names refer to one bundle entry.
     */
    public static final String GROUP_EXTRA =
            "CommunityMessages" + ".GROUP";

    public static final String TOPIC_EXTRA =
            "CommunityMessages" + ".TOPIC";

    public static final String DEEP_LINK_EXTRA =
            "CommunityMessages" + ".DEEP_LINK";

    /**
     * Value: the user's account.
     */
    public static final String USER_EXTRA =
            IntentActions.EXTRA_ACCOUNT;

    public static final String POSITION_EXTRA =
            "CommunityMessages" + ".POSITION";

    public static final String FROM_GROUP_DETAILS_EXTRA =
            "CommunityMessages" + ".FROM_GROUP_DETAILS";

    public static final String IS_NEW_EXTRA =
            "CommunityMessages" + ".IS_NEW";

    public static final String TOPIC_DELETED_EXTRA =
            "CommunityMessages" + ".TOPIC_DELETED";

    public static final String PAGE_EXTRA =
            "CommunityMessages" + ".PAGE";
}
