/*
 * Declares the contract for a content provider: one authority, and per table the column names,
 * content URI and MIME types that callers use to query it. A shared uriFactory derives every URI
 * and MIME type from the authority plus a path string, so each nested class only chooses its path.
 * Most nested classes implement BaseColumns, which adds the standard _ID and _COUNT columns to
 * their own. TestsScreening also carries helpers that set and read a duplicate-removal flag as a
 * query parameter on a URI.
 */
package com.zennezo.content;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public final class WTEContentContract {

    /**
     * Every URI and MIME type in this contract is derived from this string through uriFactory, so
     * changing it changes all of them, and it has to match the authority the provider is
     * registered under.
     */
    public static final String AUTHORITY = "com.zennezo.provider.content";

    /**
     * Must stay declared above CONTENT_URI, because static initializers run in textual order and
     * CONTENT_URI reads this field while the class is being initialized.
     */
    public static final CommunityUris uriFactory = new CommunityUris(AUTHORITY);

    /**
     * Root URI for the authority; the per-table URIs below are built by the same factory from
     * their path segments.
     */
    public static final Uri CONTENT_URI = uriFactory.getContentUri();

    /**
     * Exposes only the table name and the inherited BaseColumns columns, with no URI or MIME type,
     * so nothing here gives callers a way to address this table through the provider.
     */
    public static final class WeeklyVideos implements BaseColumns {
        public static final String TABLE_NAME = "weekly_videos";
    }

    /**
     * The path is passed as a literal three times rather than through a TABLE_NAME constant, so
     * the URI and both MIME types stay consistent only if all three strings are edited together.
     */
    public static final class PregnancyAdditionalNotifications implements BaseColumns {

        public static final String DAY =
                "day";

        public static final String WEEK =
                "week";

        public static final String TITLE =
                "title";

        public static final String BODY =
                "body";

        public static final String VIDEO_ID =
                "video_id";

        public static final String VIDEO_PROVIDER =
                "video_provider";

        public static final String IMPORT_HASHCODE =
                "import_hashcode";

        public static final String CONTENT_LINK =
                "content_link";

        public static final Uri CONTENT_URI =
                uriFactory.buildUri("pregnancyAdditionalNotifications");

        public static final String CONTENT_TYPE =
                uriFactory.getContentType("pregnancyAdditionalNotifications");

        public static final String CONTENT_TYPE_ITEM =
                uriFactory.getContentItemType("pregnancyAdditionalNotifications");

    }

    public static final class ParentingNotifications implements BaseColumns {

        public static final String MONTH =
                "month";

        public static final String WEEK =
                "week";

        public static final String DAY =
                "day";

        public static final String TRACKING_TOPIC =
                "tracking_topic";

        public static final String TITLE =
                "title";

        public static final String BODY =
                "body";

        public static final String VIDEO_ID =
                "video_id";

        public static final String VIDEO_PROVIDER =
                "video_provider";

        public static final String IMPORT_HASHCODE =
                "import_hashcode";

        public static final String CONTENT_LINK =
                "content_link";

        /**
         * Private because callers use the derived URI and MIME types; the same string is the URI
         * path and the key for both MIME types, so renaming it moves all three at once.
         */
        private static final String TABLE_NAME = "parentingnotifications";

        public static final Uri CONTENT_URI =
                uriFactory.buildUri(TABLE_NAME);

        public static final String CONTENT_TYPE =
                uriFactory.getContentType(TABLE_NAME);

        public static final String CONTENT_TYPE_ITEM =
                uriFactory.getContentItemType(TABLE_NAME);

    }

    public static final class PregnancyWeeklyNotifications implements BaseColumns {

        public static final String WEEK =
                "week";

        public static final String TITLE =
                "title";

        public static final String BODY =
                "body";

        public static final String IMAGE_URL =
                "image_url";

        public static final String IMPORT_HASHCODE =
                "import_hashcode";

        private static final String TABLE_NAME = "pregnancyweeklynotifications";

        public static final Uri CONTENT_URI =
                uriFactory.buildUri(TABLE_NAME);

        public static final String CONTENT_TYPE =
                uriFactory.getContentType(TABLE_NAME);

        public static final String CONTENT_TYPE_ITEM =
                uriFactory.getContentItemType(TABLE_NAME);

    }

    // Baby

    public static final class BabySizes implements BaseColumns {

        /**
         * Sizes are stored in both unit systems as separate columns, so a reader picks the column
         * for its locale instead of converting.
         */
        public static final String LENGTH_METRIC = "length_metric";

        public static final String LENGTH_IMPERIAL = "length_imperial";

        public static final String WEIGHT_METRIC = "weight_metric";

        public static final String WEIGHT_IMPERIAL = "weight_imperial";

        private static final String TABLE_NAME = "baby_sizes";

        public static final Uri CONTENT_URI =
                uriFactory.buildUri(TABLE_NAME);

        public static final String CONTENT_TYPE =
                uriFactory.getContentType(TABLE_NAME);

        public static final String CONTENT_TYPE_ITEM =
                uriFactory.getContentItemType(TABLE_NAME);

    }

    /**
     * Every column here carries a ct_ prefix, and BabySizesAll repeats these exact strings under
     * CATEGORY_ names.
     */
    public static final class BabySizeCategories implements BaseColumns {

        public static final String WEEK = "week";

        public static final String NAME = "ct_name";

        public static final String PREFIX = "ct_prefix";

        public static final String TYPE = "ct_type";

        public static final String REG_PREFIX = "ct_reg_prefix";

        public static final String OBJECT = "ct_object";

        public static final String LENGTH_METRIC = "ct_length_metric";

        public static final String LENGTH_IMPERIAL = "ct_length_imperial";

        public static final String WEIGHT_METRIC = "ct_weight_metric";

        public static final String WEIGHT_IMPERIAL = "ct_weight_imperial";

        public static final String ICON_URL = "ct_icon_url";

        public static final String ORDER = "ct_order";

        public static final String IS_SPONSORED = "ct_sponsored";

        private static final String TABLE_NAME = "baby_size_categories";

        public static final Uri CONTENT_URI =
                uriFactory.buildUri(TABLE_NAME);

        public static final String CONTENT_TYPE =
                uriFactory.getContentType(TABLE_NAME);

        public static final String CONTENT_TYPE_ITEM =
                uriFactory.getContentItemType(TABLE_NAME);

    }

    /**
     * Columns use a cts_ prefix, which keeps them distinct from the ct_ category columns when both
     * appear in BabySizesAll.
     */
    public static final class BabySizeCategorySponsor implements BaseColumns {

        public static final String NAME = "cts_name";

        public static final String TYPE = "cts_type";

        public static final String LOGO_URL = "cts_logo_url";

        public static final String IS_ENABLED = "cts_enabled";

        public static final String ATTRIBUTION_TEXT = "cts_attr_text";

        private static final String TABLE_NAME = "baby_size_category_sponsors";

        public static final Uri CONTENT_URI =
                uriFactory.buildUri(TABLE_NAME);

        public static final String CONTENT_TYPE =
                uriFactory.getContentType(TABLE_NAME);

        public static final String CONTENT_TYPE_ITEM =
                uriFactory.getContentItemType(TABLE_NAME);

    }

    /**
     * Repeats the column strings of BabySizes, BabySizeCategories and BabySizeCategorySponsor with
     * CATEGORY_ and SPONSOR_ prefixes on the names, but not in the values: CATEGORY_NAME is
     * "ct_name", the same as BabySizeCategories.NAME. Editing a column string in one of those
     * classes means editing its copy here too.
     */
    public static final class BabySizesAll implements BaseColumns {

        public static final String WEEK = "week";

        public static final String LENGTH_METRIC = "length_metric";

        public static final String LENGTH_IMPERIAL = "length_imperial";

        public static final String WEIGHT_METRIC = "weight_metric";

        public static final String WEIGHT_IMPERIAL = "weight_imperial";

        // Categories

        public static final String CATEGORY_NAME = "ct_name";

        public static final String CATEGORY_PREFIX = "ct_prefix";

        public static final String CATEGORY_TYPE = "ct_type";

        public static final String CATEGORY_REG_PREFIX = "ct_reg_prefix";

        public static final String CATEGORY_OBJECT = "ct_object";

        public static final String CATEGORY_LENGTH_METRIC = "ct_length_metric";

        public static final String CATEGORY_LENGTH_IMPERIAL = "ct_length_imperial";

        public static final String CATEGORY_WEIGHT_METRIC = "ct_weight_metric";

        public static final String CATEGORY_WEIGHT_IMPERIAL = "ct_weight_imperial";

        public static final String CATEGORY_ICON_URL = "ct_icon_url";

        public static final String CATEGORY_ORDER = "ct_order";

        public static final String CATEGORY_IS_SPONSORED = "ct_sponsored";

        // Sponsored

        public static final String SPONSOR_NAME = "cts_name";

        public static final String SPONSOR_LOGO_URL = "cts_logo_url";

        public static final String SPONSOR_IS_ENABLED = "cts_enabled";

        public static final String SPONSOR_ATTRIBUTION_TEXT = "cts_attr_text";

        /**
         * Has its own path, so it gets a separate URI and MIME types rather than reusing those of
         * the three tables whose columns it lists.
         */
        private static final String TABLE_NAME = "baby_sizes_all";

        public static final Uri CONTENT_URI =
                uriFactory.buildUri(TABLE_NAME);

        public static final String CONTENT_TYPE =
                uriFactory.getContentType(TABLE_NAME);

        public static final String CONTENT_TYPE_ITEM =
                uriFactory.getContentItemType(TABLE_NAME);

    }

    // Tests and screenings

    public static final class TestsScreening {

        /**
         * The path "testsscreenings" is the parent of the Articles and Notifications paths; this
         * outer class defines no MIME types and does not implement BaseColumns.
         */
        public static final Uri CONTENT_URI_MERGED =
                uriFactory.buildUri("testsscreenings");

        /**
         * Sits on the outer class, and its value differs from every column string declared in
         * Notifications, which all start with notification_ followed by another word.
         */
        public final static String NOTIFICATION_ID = "notification_id";

        /**
         * Returns a new URI with rm_duplicates=true appended to any existing query. For a URI with
         * no query, ?rm_duplicates=true is added. Calling it twice adds the parameter twice, which
         * isRemoveDuplicates still reads as set because it checks the first value.
         */
        public static Uri setRemoveDuplicates(Uri uri) {
            return uri.buildUpon()
                    .appendQueryParameter("rm_duplicates", Boolean.TRUE.toString()).build();
        }

        /**
         * TextUtils.equals tolerates null, so a URI without the parameter yields false instead of
         * throwing. Only the exact lowercase "true" from Boolean.TRUE.toString() counts; "TRUE" or
         * "1" read as false.
         */
        public static boolean isRemoveDuplicates(Uri uri) {
            return TextUtils.equals(Boolean.TRUE.toString(), uri.getQueryParameter("rm_duplicates"));
        }

        /**
         * Column strings here are unprefixed, for example import_hashcode, which is also the
         * string the notification classes at the top level use.
         */
        public static final class Articles implements BaseColumns {

            public static final Uri CONTENT_URI =
                    uriFactory.buildUri("testsscreenings/articles");

            public static final String CONTENT_TYPE =
                    uriFactory.getContentType("testsscreenings/articles");

            public static final String CONTENT_TYPE_ITEM =
                    uriFactory.getContentItemType("testsscreenings/articles");

            public static final String DESCRIPTION = "description";

            public static final String URL_PART = "url_part";

            public static final String TITLE = "title";

            /**
             * The constant is named CONTENT_TEXT, but the column string is just "content".
             */
            public static final String CONTENT_TEXT = "content";

            public static final String IMAGE_NAME = "image_name";

            public static final String HEADLINE = "headline";

            public static final String IMPORT_HASHCODE = "import_hashcode";

            /**
             * The constant is named ICON_TEXT, but it maps to the column "week_icon"; queries use
             * the string, not the constant name.
             */
            public static final String ICON_TEXT = "week_icon";

        }

        /**
         * Every column string here starts with notification_, so none of them equals an Articles
         * column string such as import_hashcode or title.
         */
        public static final class Notifications implements BaseColumns {

            public static final Uri CONTENT_URI =
                    uriFactory.buildUri("testsscreenings/notifications");

            public static final String CONTENT_TYPE =
                    uriFactory.getContentType("testsscreenings/notifications");

            public static final String CONTENT_TYPE_ITEM =
                    uriFactory.getContentItemType("testsscreenings/notifications");

            public static final String NOTIFICATION_DAY = "notification_day";

            /**
             * Holds a value that refers to an article row; the contract itself declares no foreign
             * key, so any link to Articles._ID exists only in code that reads both.
             */
            public static final String ARTICLE_ID = "notification_article_id";

            public static final String TEXT = "notification_text";

            public static final String IMPORT_HASHCODE = "notification_import_hashcode";

        }
    }
}
