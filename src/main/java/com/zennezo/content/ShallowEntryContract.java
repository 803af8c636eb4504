package com.zennezo.content;

import android.provider.BaseColumns;

/**
 * Columns for base entries that is absent in any domain.
 */
public interface ShallowEntryContract extends BaseColumns {
    /**
     * Unique item identifier (Integer type). Corresponds to the entry id in server API.
     * <p>
     * <P>
     * Type: INTEGER
     */
    String ITEM_ID = "guid";

    /**
     * Related user id.
     * <p>
     * <P>
     * Type: INTEGER
     */
    String USER_LOCAL_ID = "user_id";

    /**
     * Item creation date timestamp. Corresponds to the created_at field in server API.
     * <p>
     * <P>
     * Type: INTEGER representing elapsed time since the Epoch in msec.
     */
    String CREATED_DATE = "created_at";

    /**
     * Item type. Values depend on the domain.
     * <p>
     * <P>
     * Type: TEXT
     */
    String ITEM_TYPE = "item_type";

    /**
     * Item html description
     * <p>
     * <P>
     * Type: TEXT
     */
    String DESCRIPTION = "desc";

    /**
     * Item title
     * <p>
     * <P>
     * Type: TEXT
     */
    String TITLE = "title";

    /**
     * Item link on the web site.
     * <p>
     * <P>
     * Type: TEXT
     */
    String LINK = "link";

    /**
     * Icon URL.
     * <p>
     * <P>
     * Type: TEXT
     */
    String ICON_URL = "icon_url";
}
