package com.zennezo.content;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Columns for communities related tables and tables required for processing community
 */
public final class WTECommunityContract {
    public static final String AUTHORITY = "com.zennezo.provider.community";
    /**
     * Must stay above CONTENT_URI: static fields initialize in textual order, and CONTENT_URI
     * reads uris.
     */
    public static final CommunityUris uris = new CommunityUris(AUTHORITY);
    /**
     * Base URI for this authority; each table below builds its own URI and MIME types from uris.
     */
    public static final Uri CONTENT_URI = uris.getBaseUri();

    /**
     * A state value packs two parts. The low four bits (MASK_STATE) hold progress, and bits 4 and
     * 5 (MASK_FLAG) hold the requested action. Example: FLAG_SUBSCRIBE | PENDING is 16 | 3 = 19.
     */
    public static final class RequestState {
        /**
         * The subscription builder always adds this bit to the state it queries.
         */
        public static final int NEW         = 1;
        public static final int DIRTY       = 1 << 1;
        /**
         * PENDING (3) and FAILED (5) both include the NEW bit, so a test for (state & NEW) != 0
         * also matches them. Compare the whole masked state to tell them apart.
         */
        public static final int PENDING     = 1 << 1 | NEW;
        public static final int COMPLETE    = 1 << 2;
        public static final int FAILED      = 1 << 2 | NEW;

        /**
         * Does not request any state.
         */
        public static final int NONE        = 0;

        /**
         * Flags sit above MASK_STATE, so they never overlap the state bits.
         */
        public static final int FLAG_SUBSCRIBE      = 1 << 4;
        public static final int FLAG_UNSUBSCRIBE    = 1 << 5;

        /**
         * 16 | 32 = 48; ANDing with it keeps only the requested action.
         */
        public static final int MASK_FLAG   = FLAG_SUBSCRIBE | FLAG_UNSUBSCRIBE;
        /**
         * 0b1111 = 15 covers bits 0 to 3; none of the states here uses bit 3.
         */
        public static final int MASK_STATE  = 0b1111;
    }

    /**
     * Joined groups of a local user. DESCRIPTION here is the column "description", not "desc" as
     * in ShallowEntryContract, so the two constants are not interchangeable. STATE holds a packed
     * RequestState value.
     */
    public static final class JoinedGroups implements BaseColumns {
        /**
         * The URI and both content types use the same key "groups.joined"; they must stay equal.
         */
        public static final Uri CONTENT_URI =
                uris.getContentUri("groups.joined");
        public static final String CONTENT_TYPE =
                uris.getContentType("groups.joined");
        public static final String CONTENT_TYPE_ITEM =
                uris.getContentItemType("groups.joined");

        /**
         * Related user id.
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String USER_LOCAL_ID = "user_id";

        /**
         * Unique item identifier (Integer type). Corresponds to the group id in server API.
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String ITEM_ID = "guid";

        /**
         * Item type. Activity or Due Date.
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String ITEM_TYPE = "item_type";

        /**
         * Item html description
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String DESCRIPTION = "description";

        /**
         * Item title
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String TITLE = "title";

        /**
         * Item link on the web site.
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String LINK = "link";

        /**
         * Group icon URL.
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String COVER_IMAGE_URL = "icon_url";

        /**
         * Item last post date.
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String LAST_POST_DATE = "last_post_date";

        /**
         * Group privacy mode
         * <p>
         * <P>
         * BOOLEAN
         */
        public static final String IS_PUBLIC = "is_public";

        /**
         * Number of messages in the group
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String MESSAGES_COUNT = "messages_count";

        /**
         * Number of members in the group
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String MEMBERS_COUNT = "members_count";

        /**
         * Joined group state. Possible values are defined in {@link RequestState}
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String STATE = "state";

        /**
         * Short import hashcode.
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String IMPORT_HASHCODE = "import_hashcode";
    }

    /**
     * Ignored users, kept per local user. STATE holds a packed RequestState value.
     */
    public static final class IgnoredUsers implements BaseColumns {
        public static final Uri CONTENT_URI =
                uris.getContentUri("users.ignored");
        public static final String CONTENT_TYPE =
                uris.getContentType("users.ignored");
        public static final String CONTENT_TYPE_ITEM =
                uris.getContentItemType("users.ignored");

        /**
         * Related user id.
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String USER_LOCAL_ID = "user_id";

        /**
         * Ignored user name.
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String AUTHOR_NAME = "author_name";

        /**
         * Ignored user guid.
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String AUTHOR_GUID = "author_guid";

        /**
         * Avatar URL.
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String AUTHOR_AVATAR_IMAGE_URL = "author_avatar_url";

        /**
         * Ignored user state. Possible values are defined in {@link RequestState}
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String STATE = "state";

        /**
         * Short import hashcode.
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String IMPORT_HASHCODE = "import_hashcode";
    }

    /**
     * Messages reported by a local user. STATE holds a packed RequestState value.
     */
    public static final class ReportedMessages implements BaseColumns {
        public static final Uri CONTENT_URI =
                uris.getContentUri("messages.reported");
        public static final String CONTENT_TYPE =
                uris.getContentType("messages.reported");
        public static final String CONTENT_TYPE_ITEM =
                uris.getContentItemType("messages.reported");

        /**
         * Related user id.
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String USER_LOCAL_ID = "user_id";

        /**
         * Message id.
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String MESSAGE_ID = "message_id";

        /**
         * Report state. Possible values are defined in {@link RequestState}
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String STATE = "state";
    }

    /**
     * DUE_DATE is stored as ISO-8601 text, not as the epoch milliseconds used by the created_at
     * columns.
     */
    public static final class DueDateGroups implements BaseColumns {
        public static final Uri CONTENT_URI =
                uris.getContentUri("groups.due_date");
        public static final String CONTENT_TYPE =
                uris.getContentType("groups.due_date");
        public static final String CONTENT_TYPE_ITEM =
                uris.getContentItemType("groups.due_date");

        /**
         * Related user id.
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String USER_LOCAL_ID = "user_id";

        /**
         * User due date.
         * <p>
         * <P>
         * Type: DATETIME, ISO-8601 format.
         */
        public static final String DUE_DATE = "due_date";

        /**
         * Join state. Possible values are defined in {@link RequestState}
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String STATE = "state";
    }

    /**
     * ITEM_ID is TEXT here but INTEGER in JoinedGroups, though both use the column name "guid".
     */
    public static final class BookmarkedTopics implements BaseColumns {
        public static final Uri CONTENT_URI =
                uris.getContentUri("topics.bookmarked");
        public static final String CONTENT_TYPE =
                uris.getContentType("topics.bookmarked");
        public static final String CONTENT_TYPE_ITEM =
                uris.getContentItemType("topics.bookmarked");

        /**
         * Related user id.
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String USER_LOCAL_ID = "user_id";

        /**
         * Unique item identifier (String type). Corresponds to the discussion guid in server API.
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String ITEM_ID = "guid";

        public static final String ITEM_U_ID = "uid";

        /**
         * Item type. Activity or Due Date.
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String ITEM_TYPE = "item_type";

        /**
         * Item title
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String TITLE = "title";

        /**
         * Item link on the web site.
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String LINK = "link";

        /**
         * Item last updated date.
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String LAST_UPDATED = "last_updated_date";

        /**
         * Number of replies to the topic
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String POSTS_COUNT = "posts_count";

        /**
         * Topic author role.
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String AUTHOR_ROLE = "author_role";

        /**
         * Topic is archived.
         * <p>
         * <P>
         * Type: BOOLEAN
         */
        public static final String IS_ARCHIVED = "is_archived";

        /**
         * Topic is pinned.
         * <p>
         * <P>
         * Type: BOOLEAN
         */
        public static final String IS_PINNED = "is_pinned";

        /**
         * Item group name. Related group title.
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String GROUP_TITLE = "group_title";

        /**
         * Bookmarked topic author's name.
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String AUTHOR_NAME = "author_name";

        /**
         * Bookmarked topic author's guid.
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String AUTHOR_GUID = "author_guid";

        /**
         * Bookmarked topic author's avatar image URL.
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String AUTHOR_AVATAR_IMAGE_URL = "author_avatar_url";

        /**
         * Topic local state. Possible values are defined in {@link RequestState}
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String STATE = "state";

        /**
         * Related group item id. Group, which the topic belongs to.
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String GROUP_ITEM_ID = "group_guid";

        /**
         * Short import hashcode.
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String IMPORT_HASHCODE = "import_hashcode";
    }

    /**
     * Used for marking last post position if a topic contains multiple topics.
     */
    public static final class LastDiscussionPosition implements BaseColumns {
        /**
         * ITEM_TYPE maps to the column "group_type", not "item_type" as in the other tables. If a
         * discussion has only a root topic, only the root position is set.
         */
        public static final Uri CONTENT_URI =
                uris.getContentUri("discussion.last_position");
        public static final String CONTENT_TYPE =
                uris.getContentType("discussion.last_position");
        public static final String CONTENT_TYPE_ITEM =
                uris.getContentItemType("discussion.last_position");

        /**
         * Related user id.
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String USER_LOCAL_ID = "user_id";

        /**
         * Unique item identifier (String type). Corresponds to the discussion guid in server API.
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String ITEM_ID = "guid";

        /**
         * Item type. Corresponds to the <code>group_type</code> field in server API.
         * <p>
         * <P>
         * Type: TEXT
         */
        public static final String ITEM_TYPE = "group_type";

        /**
         * Creation date timestamp.
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String CREATED_DATE = "created_at";

        /**
         * Last position. Only root position is set if a discussion
         * contains only root topic.
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String POSITION = "position";

        /**
         * Root position.
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String ROOT_POSITION = "root_position";

        /**
         * Reply position.
         * <p>
         * <P>
         * Type: INTEGER
         */
        public static final String REPLY_POSITION = "reply_position";
    }
}
