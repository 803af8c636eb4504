/*
 * Declares the contract that a content provider and its clients share for baby-care activity
 * records. It fixes one authority, and a single CommunityUris instance builds every table's
 * content URI and MIME types from it. It also names the columns and the int codes stored in them.
 * Metric rows and event rows point back to an activity through an activity_local_id column, and a
 * merged view joins an activity's metric types and values into separator-joined strings. Metric
 * and event codes put an activity type above the low seven bits and a per-activity index or
 * subtype in those bits, so a shift and a mask decode them.
 */
package com.zennezo.content;

import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.zennezo.ui.feeding.LiquidUnit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Defines table and column names for the database feature.
 */

public final class WTEFeedingContract {
    /**
     * The Android ContentResolver routes content URIs to the provider registered under this exact
     * authority string. A change here must be matched by that registration, or none of the URIs
     * below will resolve.
     */
    public static final String AUTHORITY = "com.zennezo.provider.feeding";

    /**
     * Static fields initialise in textual order, so this must stay above CONTENT_URI; moved below,
     * it would still be null when getContentUri runs. The nested classes read it from this outer
     * class, and that read makes the outer class initialise first.
     */
    public static final CommunityUris uriFactory = new CommunityUris(AUTHORITY);

    /**
     * The content URI of the authority.
     */
    public static final Uri CONTENT_URI = uriFactory.getContentUri();

    /**
     * Sync operation codes meant for FeedingActivity.SERVER_OPERATION. The values are distinct
     * powers of two, so each has its own bit, but Op does not declare flag mode, so lint accepts
     * only one of them at a time.
     */
    public static final class Operation {
        public static final int NONE = 0;
        public static final int INSERT = 1;
        public static final int UPDATE = 2;
        public static final int DELETE = 4;

        /**
         * Maps a single code to its constant name for logging and never returns null. Any other
         * value, including a combination such as INSERT | UPDATE = 3, reaches the default branch
         * and yields UNKNOWN[3].
         */
        @NonNull
        public static String toReadableOperation(@Op int op) {
            switch(op) {
                case NONE: return "NONE";
                case INSERT: return "INSERT";
                case UPDATE: return "UPDATE";
                case DELETE: return "DELETE";
                default:
                    return "UNKNOWN[" + op + "]";

            }
        }

        /**
         * SOURCE retention means only lint and annotation tooling check this constraint and it is
         * gone at runtime, so a raw int read back from storage is never checked against it.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                NONE,
                INSERT,
                UPDATE,
                DELETE
        })
        public @interface Op {}
    }

    /**
     * Defines columns of feeding activities table.
     */
    public static final class FeedingActivity implements BaseColumns {
        /**
         * The content uri of feeding activities
         */
        public static final Uri CONTENT_URI = uriFactory.buildContentUri("feeding.activity");

        /**
         * The MIME type of the {@link #CONTENT_URI}
         */
        public static final String CONTENT_TYPE = uriFactory.getContentType("feeding.activity");

        /**
         * The MIME type of the {@link #CONTENT_URI} sub-directory of a single activity.
         */
        public static final String CONTENT_TYPE_ITEM = uriFactory.getContentItemType("feeding.activity");

        /**
         * Limits annotated parameters to the activity codes declared just below; Java lets the
         * annotation name constants that appear later in the class.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                ACTIVITY_UNKNOWN,
                ACTIVITY_BREASTFEEDING,
                ACTIVITY_BOTTLE,
                ACTIVITY_PUMPING,
                ACTIVITY_DIAPER,
                ACTIVITY_SLEEP,
                ACTIVITY_CUSTOM,
                ACTIVITY_TUMMY_TIME,
                ACTIVITY_FOOD
        })
        public @interface Activity {}
        /**
         * Each activity code is also shifted left by seven to form the high part of metric and
         * event codes, for example bottle 2 gives 2 << 7 = 256. Renumbering an activity therefore
         * changes every code derived from it.
         */
        public static final int ACTIVITY_UNKNOWN = 0;
        public static final int ACTIVITY_BREASTFEEDING = 1;
        public static final int ACTIVITY_BOTTLE = 2;
        public static final int ACTIVITY_PUMPING = 3;
        public static final int ACTIVITY_DIAPER = 4;
        public static final int ACTIVITY_SLEEP = 5;
        public static final int ACTIVITY_CUSTOM = 6;
        public static final int ACTIVITY_TUMMY_TIME = 7;
        public static final int ACTIVITY_FOOD = 8;

        /**
         * Activity notes.
         */
        public static final String NOTES = "notes";
        
        /**
         * One of {@link Activity}.
         */
        public static final String ACTIVITY_TYPE = "activity_type";
        /**
         * Date when activity started.
         */
        public static final String START_DATE = "date_start";
        /**
         * Date when activity finished.
         */
        public static final String END_DATE = "date_end";
        /**
         * Activity UID.
         */
        public static final String UID = "activity_uid";
        /**
         * The child's local id this activity related to.
         */
        public static final String CHILD_LOCAL_ID = "child_local_id";
        /**
         * The user's local id this activity related to.
         */
        public static final String USER_LOCAL_ID = "user_local_id";
        /**
         * UID of the event which ends/finishes the activity.
         */
        public static final String END_EVENT_UID =  "end_event_uid";
        /**
         * UID of the application session when the activity was created.
         */
        public static final String APP_SESSION_UID = "app_session_uid";
        /**
         * Date when activity was last modified.
         */
        public static final String MODIFY_DATE = "date_modify";

        /**
         * Hash code of imported activity.
         */
        public static final String IMPORT_HASHCODE = "import_hashcode";

        /**
         * Activity server operation, one of {@link Operation#UPDATE}, {@link Operation#INSERT}, {@link Operation#DELETE}.
         */
        public static final String SERVER_OPERATION = "op";

        /**
         * Database table name; it differs from the URI path segment feeding.activity, so neither
         * can be derived from the other.
         */
        public static final String TABLE_NAME = "feeding_activity";
    }

    /**
     * Defines columns of feeding activity metric items. Can be considered as a
     * parameters of feeding activity.
     */
    public static final class FeedingMetrics implements BaseColumns {
        /**
         * Default unit of liquid volume.
         */
        public static final LiquidUnit DEFAULT_LIQUID_UNIT = LiquidUnit.ML;

        /**
         * Built from the same path segment string as the two MIME types below, so all three must
         * change together to keep describing the same resource.
         */
        public static final Uri CONTENT_URI = uriFactory.buildContentUri("feeding.metrics");

        /**
         * The MIME type of the {@link #CONTENT_URI}
         */
        public static final String CONTENT_TYPE = uriFactory.getContentType("feeding.metrics");

        /**
         * The MIME type of the {@link #CONTENT_URI} sub-directory of a single metric.
         */
        public static final String CONTENT_TYPE_ITEM = uriFactory.getContentItemType("feeding.metrics");

        /**
         * Metric value.
         */
        public static final String VALUE = "metric_value";
        /**
         * Metric type: one of {@link Metric}
         */
        public static final String TYPE = "metric_type";
        /**
         * References to parent activity id, {@link FeedingActivity#_ID}
         */
        public static final String ACTIVITY_LOCAL_ID = "activity_local_id";

        /**
         * Rows in this table link to feeding_activity through ACTIVITY_LOCAL_ID, not through the
         * activity UID.
         */
        public static final String TABLE_NAME = "feeding_metrics";

        /**
         * A new metric code must be added here as well as declared as a constant, or lint rejects
         * it at annotated call sites.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                METRIC_UNKNOWN,
                METRIC_BOTTLE_VOLUME,
                METRIC_BOTTLE_LIQUID_TYPE,
                METRIC_BOTTLE_INPUT_METHOD,
                METRIC_DIAPER_TYPE,
                METRIC_DIAPER_COLOR,
                METRIC_DIAPER_CONSISTENCY,
                METRIC_BREASTFEEDING_LEFT_SIDE_DURATION,
                METRIC_BREASTFEEDING_RIGHT_SIDE_DURATION,
                METRIC_BREASTFEEDING_LAST_SIDE,
                METRIC_BREASTFEEDING_FIRST_SIDE,
                METRIC_BREASTFEEDING_INPUT_METHOD,
                METRIC_PUMPING_LEFT_SIDE_VOLUME,
                METRIC_PUMPING_RIGHT_SIDE_VOLUME,
                METRIC_PUMPING_LAST_SIDE,
                METRIC_PUMPING_LEFT_SIDE_INPUT_METHOD,
                METRIC_PUMPING_RIGHT_SIDE_INPUT_METHOD,
                METRIC_SLEEP_TITLE,
                METRIC_SLEEP_DURATION,
                METRIC_TUMMY_TIME_TITLE,
                METRIC_TUMMY_TIME_DURATION,
                METRIC_CUSTOM_TITLE,
                METRIC_FOOD_TITLE,
                METRIC_BREASTFEEDING_SIDE_SWITCHES_COUNT
        })
        public @interface Metric {}

        /**
         * The low seven bits of a metric code hold its index within the activity and the bits
         * above hold the activity code. For METRIC_PUMPING_RIGHT_SIDE_VOLUME, 385 & 127 = 1 and
         * 385 >> 7 = 3, which is ACTIVITY_PUMPING. Seven bits allow at most 128 indices per
         * activity.
         */
        public static final int MASK_METRIC = 127;

        /**
         * Zero decodes as activity 0, ACTIVITY_UNKNOWN, with index 0.
         */
        public static final int METRIC_UNKNOWN = 0;

        // Metric codes: activity type shifted left by 7 bits, combined with the metric index
        public static final int METRIC_BOTTLE_VOLUME = 256;
        public static final int METRIC_BOTTLE_LIQUID_TYPE = 257;
        public static final int METRIC_BOTTLE_INPUT_METHOD = 258;

        /**
         * Diaper metrics start at index 1, so 512, which is 4 << 7 with index 0, is left
         * unassigned.
         */
        public static final int METRIC_DIAPER_TYPE = 513;
        public static final int METRIC_DIAPER_COLOR = 514;
        public static final int METRIC_DIAPER_CONSISTENCY = 515;

        /**
         * Breastfeeding block: 1 << 7 = 128 plus indices 0 to 5. The side switch count takes index
         * 5, 133, although the Metric annotation lists it last.
         */
        public static final int METRIC_BREASTFEEDING_LEFT_SIDE_DURATION = 128;
        public static final int METRIC_BREASTFEEDING_RIGHT_SIDE_DURATION = 129;
        public static final int METRIC_BREASTFEEDING_LAST_SIDE = 130;
        public static final int METRIC_BREASTFEEDING_FIRST_SIDE = 131;
        public static final int METRIC_BREASTFEEDING_INPUT_METHOD = 132;
        public static final int METRIC_BREASTFEEDING_SIDE_SWITCHES_COUNT = 133;

        /**
         * Pumping block: 3 << 7 = 384, indices 0 to 4.
         */
        public static final int METRIC_PUMPING_LEFT_SIDE_VOLUME = 384;
        public static final int METRIC_PUMPING_RIGHT_SIDE_VOLUME = 385;
        public static final int METRIC_PUMPING_LAST_SIDE = 386;
        public static final int METRIC_PUMPING_LEFT_SIDE_INPUT_METHOD = 387;
        public static final int METRIC_PUMPING_RIGHT_SIDE_INPUT_METHOD = 388;

        /**
         * Sleep block: 5 << 7 = 640. The duration is written as title | 1 = 641, the same index 1
         * the other blocks spell as literals.
         */
        public static final int METRIC_SLEEP_TITLE = 640;
        public static final int METRIC_SLEEP_DURATION = METRIC_SLEEP_TITLE | 1;

        /**
         * Tummy time is activity 7, so its title is 7 << 7 = 896 and its duration is 897. It sits
         * numerically above custom (768) because the codes follow activity numbers, not
         * declaration order.
         */
        public static final int METRIC_TUMMY_TIME_TITLE = 896;
        public static final int METRIC_TUMMY_TIME_DURATION = METRIC_TUMMY_TIME_TITLE | 1;

        /**
         * Custom is 6 << 7 = 768 and food is 8 << 7 = 1024, each with only index 0.
         */
        public static final int METRIC_CUSTOM_TITLE = 768;
        public static final int METRIC_FOOD_TITLE = 1024;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                BREAST_SIDE_UNKNOWN, BREAST_SIDE_LEFT, BREAST_SIDE_RIGHT, BREAST_SIDE_BOTH
        })
        public @interface BreastSide {}
        /**
         * The two low bits act as separate left and right flags: BOTH is LEFT | RIGHT = 0b11 and
         * UNKNOWN, with neither bit set, is 0. A side can therefore be tested with a bitwise AND
         * against LEFT or RIGHT.
         */
        public static final int BREAST_SIDE_UNKNOWN = 0b00;
        public static final int BREAST_SIDE_LEFT = 0b01;
        public static final int BREAST_SIDE_RIGHT = 0b10;
        public static final int BREAST_SIDE_BOTH = 0b11;

        /**
         * Records how a value was entered. As in every set here, 0 means unknown, and an int left
         * at its Java default also reads as 0.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                INPUT_METHOD_UNKNOWN, INPUT_METHOD_TIMER, INPUT_METHOD_MANUAL, INPUT_METHOD_DRAG, INPUT_METHOD_DIRECT_ENTER
        })
        public @interface InputMethod {}
        public static final int INPUT_METHOD_UNKNOWN = 0;
        public static final int INPUT_METHOD_TIMER = 1;
        public static final int INPUT_METHOD_MANUAL = 2;
        public static final int INPUT_METHOD_DRAG = 3;
        public static final int INPUT_METHOD_DIRECT_ENTER = 4;


        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                LIQUID_UNKNOWN, LIQUID_BREAST_MILK, LIQUID_FORMULA, LIQUID_COW_MILK,
                LIQUID_GOAT_MILK, LIQUID_SOY_MILK, LIQUID_OTHER
        })
        public @interface Liquid {}
        /**
         * Consecutive codes from 0 to 6 that carry no flag meaning; adding new kinds after
         * LIQUID_OTHER keeps every existing code's number unchanged.
         */
        public static final int LIQUID_UNKNOWN = 0;
        public static final int LIQUID_BREAST_MILK = 1;
        public static final int LIQUID_FORMULA = 2;
        public static final int LIQUID_COW_MILK = 3;
        public static final int LIQUID_GOAT_MILK = 4;
        public static final int LIQUID_SOY_MILK = 5;
        public static final int LIQUID_OTHER = 6;


        /**
         * Diaper content type
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                DIAPER_TYPE_UNKNOWN, DIAPER_TYPE_PEE, DIAPER_TYPE_POOP, DIAPER_TYPE_MIXED, DIAPER_TYPE_DRY
        })
        public @interface DiaperType {}
        /**
         * MIXED is its own code 3, not a bit set of PEE | POOP. It happens to equal 1 | 2, but DRY
         * = 4 shows these are enumerated values, not flags.
         */
        public static final int DIAPER_TYPE_UNKNOWN = 0;
        public static final int DIAPER_TYPE_PEE = 1;
        public static final int DIAPER_TYPE_POOP = 2;
        public static final int DIAPER_TYPE_MIXED = 3;
        public static final int DIAPER_TYPE_DRY = 4;

        /**
         * Diaper color
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                DIAPER_COLOR_UNKNOWN, DIAPER_COLOR_YELLOW, DIAPER_COLOR_ORANGE, DIAPER_COLOR_RED,
                DIAPER_COLOR_GREEN, DIAPER_COLOR_BROWN, DIAPER_COLOR_WHITE, DIAPER_COLOR_BLACK
        })
        public @interface DiaperColor {}
        /**
         * Colour codes run from 0 to 7, and so do the consistency codes below. A bare int cannot
         * show which of the two sets it came from without context.
         */
        public static final int DIAPER_COLOR_UNKNOWN = 0;
        public static final int DIAPER_COLOR_YELLOW = 1;
        public static final int DIAPER_COLOR_ORANGE = 2;
        public static final int DIAPER_COLOR_RED = 3;
        public static final int DIAPER_COLOR_GREEN = 4;
        public static final int DIAPER_COLOR_BROWN = 5;
        public static final int DIAPER_COLOR_WHITE = 6;
        public static final int DIAPER_COLOR_BLACK = 7;

        /**
         * Diaper consistency
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                DIAPER_CONSISTENCY_UNKNOWN, DIAPER_CONSISTENCY_SOFT, DIAPER_CONSISTENCY_MUSHY, DIAPER_CONSISTENCY_HARD,
                DIAPER_CONSISTENCY_STICKY, DIAPER_CONSISTENCY_WELL_FORMED, DIAPER_CONSISTENCY_WATERY, DIAPER_CONSISTENCY_CHALKY
        })
        public @interface DiaperConsistency {}
        /**
         * Consistency codes from 0 to 7; as in the other diaper sets, 0 means unknown.
         */
        public static final int DIAPER_CONSISTENCY_UNKNOWN = 0;
        public static final int DIAPER_CONSISTENCY_SOFT = 1;
        public static final int DIAPER_CONSISTENCY_MUSHY = 2;
        public static final int DIAPER_CONSISTENCY_HARD = 3;
        public static final int DIAPER_CONSISTENCY_STICKY = 4;
        public static final int DIAPER_CONSISTENCY_WELL_FORMED = 5;
        public static final int DIAPER_CONSISTENCY_WATERY = 6;
        public static final int DIAPER_CONSISTENCY_CHALKY = 7;
    }

    /**
     * Defines merged feeding items for given event.
     */
    public static final class FeedingView  {
        /**
         * CONTENT_URI_LAST_ACTIVITIES is this URI with one extra path segment, last, appended. The
         * class does not implement BaseColumns, so it declares no _ID name. To split METRIC_TYPES
         * or METRIC_VALUES with String.split, quote SEPARATOR first: "|" is the regex alternation
         * operator, and unquoted it splits the string into single characters.
         */
        public static final Uri CONTENT_URI = uriFactory.buildContentUri("feeding.merged");
        /**
         * Uri for latest activities.
         */
        public static final Uri CONTENT_URI_LAST_ACTIVITIES
                = CONTENT_URI.buildUpon().appendPath("last").build();


        /**
         * The MIME type of the {@link #CONTENT_URI}
         */
        public static final String CONTENT_TYPE = uriFactory.getContentType("feeding.merged");
        /**
         * The MIME type of the {@link #CONTENT_URI} sub-directory of a single event.
         */
        public static final String CONTENT_TYPE_ITEM = uriFactory.getContentItemType("feeding.merged");

        /**
         * Concatenated set of {@link FeedingMetrics#TYPE} elements separated by {@link #SEPARATOR}.
         */
        public static final String METRIC_TYPES = "merged_metric_types";
        /**
         * Concatenated set of {@link FeedingMetrics#VALUE} elements separated by {@link #SEPARATOR}.
         */
        public static final String METRIC_VALUES = "merged_metric_values";
        /**
         * Define how to separate items of the {@link #METRIC_TYPES} or {@link #METRIC_VALUES}.
         */
        public static final String SEPARATOR = "|";
    }

    /**
     * Defines columns of feeding activity event items. Can be considered as a
     * parameters of feeding activity.
     */
    public static final class FeedingEvent implements BaseColumns {
        /**
         * The content URI for event items.
         */
        public static final Uri CONTENT_URI = uriFactory.buildContentUri("feeding.events");

        /**
         * The content URI for synced event items.
         */
        public static final Uri CONTENT_URI_SYNCED
                = uriFactory.buildContentUri("feeding.events.synced");

        /**
         * The MIME type of the {@link #CONTENT_URI}
         */
        public static final String CONTENT_TYPE = uriFactory.getContentType("feeding.events");

        /**
         * The MIME type of the {@link #CONTENT_URI} sub-directory of a single event.
         */
        public static final String CONTENT_TYPE_ITEM = uriFactory.getContentItemType("feeding.events");

        /**
         * Type of feeding event, one of {@link Event}
         */
        public static final String TYPE = "event_type";

        /**
         * Event parameters snapshot
         */
        public static final String SNAPSHOT = "event_snapshot";

        /**
         * An activity local id that this item related to.
         */
        public static final String ACTIVITY_LOCAL_ID = "activity_local_id";

        /**
         * Time when event object has been created.
         */
        public static final String CREATED_DATE = "date_created";

        /**
         * Event UID.
         */
        public static final String UID = "event_uid";

        /**
         * This table's activity_local_id column has the same name as the one in feeding_metrics,
         * so a join must qualify it with its table name.
         */
        public static final String TABLE_NAME = "feeding_events";

        /**
         * Supported event types.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                EVENT_BOTTLE_ACTIVITY_START,
                EVENT_BOTTLE_ACTIVITY_END,
                EVENT_BOTTLE_ACTIVITY_DELETE,
                EVENT_BREASTFEEDING_ACTIVITY_START,
                EVENT_BREASTFEEDING_RIGHT_SIDE_START,
                EVENT_BREASTFEEDING_LEFT_SIDE_START,
                EVENT_BREASTFEEDING_ACTIVITY_END,
                EVENT_BREASTFEEDING_ACTIVITY_DELETE,
                EVENT_PUMPING_ACTIVITY_START,
                EVENT_PUMPING_ACTIVITY_END,
                EVENT_PUMPING_ACTIVITY_DELETE,
                EVENT_DIAPER_ACTIVITY_START,
                EVENT_DIAPER_ACTIVITY_END,
                EVENT_DIAPER_ACTIVITY_DELETE,
                EVENT_SLEEP_ACTIVITY_END,
                EVENT_SLEEP_ACTIVITY_DELETE,
                EVENT_CUSTOM_ACTIVITY_END,
                EVENT_CUSTOM_ACTIVITY_DELETE,
                EVENT_TUMMY_TIME_ACTIVITY_END,
                EVENT_TUMMY_TIME_ACTIVITY_DELETE,
                EVENT_FOOD_ACTIVITY_END,
                EVENT_FOOD_ACTIVITY_DELETE,
                EVENT_UNKNOWN
        })
        public @interface Event {
        }

        /**
         * Integer.MIN_VALUE cannot collide with any packed event code, because each of those comes
         * from a positive activity code and is itself positive.
         */
        public static final int EVENT_UNKNOWN = Integer.MIN_VALUE;

        /**
         * Events use the same packing as metric codes: activity << 7 | subtype. In Java << binds
         * tighter than |, so the unparenthesised expressions below shift first and then set the
         * subtype bits.
         */
        public static final int SHIFT_BITS_ACTIVITY = 7;
        /**
         * Equals 127, the low seven bits. code & MASK_EVENT_SUBTYPE gives the subtype and code >>
         * SHIFT_BITS_ACTIVITY gives the activity; for EVENT_BREASTFEEDING_ACTIVITY_DELETE, 132 &
         * 127 = 4 and 132 >> 7 = 1.
         */
        public static final int MASK_EVENT_SUBTYPE = (1 << SHIFT_BITS_ACTIVITY) - 1;

        /**
         * Subtype 0 marks the end event of every activity, so an end code is just activity << 7,
         * for example 5 << 7 = 640 for sleep. Start and delete subtypes differ from one activity
         * to another.
         */
        public static final int FLAG_EVENT_SUBTYPE_END = 0;

        /**
         * Breastfeeding start subtypes are 1 for the activity, 2 for the left side and 3 for the
         * right side, giving 129, 130 and 131.
         */
        @Deprecated
        public static final int EVENT_BREASTFEEDING_ACTIVITY_START = FeedingActivity.ACTIVITY_BREASTFEEDING << SHIFT_BITS_ACTIVITY
                | 1;
        @Deprecated
        public static final int EVENT_BREASTFEEDING_RIGHT_SIDE_START = FeedingActivity.ACTIVITY_BREASTFEEDING << SHIFT_BITS_ACTIVITY | 3;
        @Deprecated
        public static final int EVENT_BREASTFEEDING_LEFT_SIDE_START = FeedingActivity.ACTIVITY_BREASTFEEDING << SHIFT_BITS_ACTIVITY | 2;
        /**
         * Gives 128, the same number as METRIC_BREASTFEEDING_LEFT_SIDE_DURATION because both use
         * the same packing. Event codes and metric codes therefore mean nothing outside their own
         * columns.
         */
        public static final int EVENT_BREASTFEEDING_ACTIVITY_END = FeedingActivity.ACTIVITY_BREASTFEEDING << SHIFT_BITS_ACTIVITY
                | FLAG_EVENT_SUBTYPE_END;
        /**
         * Delete takes subtype 4 here because the start events hold 1 to 3, giving 132.
         */
        public static final int EVENT_BREASTFEEDING_ACTIVITY_DELETE = FeedingActivity.ACTIVITY_BREASTFEEDING << SHIFT_BITS_ACTIVITY | 4;

        /**
         * Bottle start is subtype 1, giving 257; bottle end is 256.
         */
        @Deprecated
        public static final int EVENT_BOTTLE_ACTIVITY_START = FeedingActivity.ACTIVITY_BOTTLE << SHIFT_BITS_ACTIVITY
                | 1;
        public static final int EVENT_BOTTLE_ACTIVITY_END = FeedingActivity.ACTIVITY_BOTTLE << SHIFT_BITS_ACTIVITY | FLAG_EVENT_SUBTYPE_END;
        /**
         * Bottle delete is subtype 2, giving 258, because the start code holds 1.
         */
        public static final int EVENT_BOTTLE_ACTIVITY_DELETE = FeedingActivity.ACTIVITY_BOTTLE << SHIFT_BITS_ACTIVITY | 2;


        /**
         * Diaper start uses subtype 2 and delete uses 1, the reverse of bottle and pumping, giving
         * 514 and 513. Decoders must match the full code rather than assume what a subtype means.
         */
        @Deprecated
        public static final int EVENT_DIAPER_ACTIVITY_START = FeedingActivity.ACTIVITY_DIAPER << SHIFT_BITS_ACTIVITY
                | 2;
        public static final int EVENT_DIAPER_ACTIVITY_END = FeedingActivity.ACTIVITY_DIAPER << SHIFT_BITS_ACTIVITY | FLAG_EVENT_SUBTYPE_END;
        public static final int EVENT_DIAPER_ACTIVITY_DELETE = FeedingActivity.ACTIVITY_DIAPER << SHIFT_BITS_ACTIVITY | 1;

        /**
         * Pumping follows bottle: end is 384, start is 385 and delete is 386.
         */
        @Deprecated
        public static final int EVENT_PUMPING_ACTIVITY_START = FeedingActivity.ACTIVITY_PUMPING << SHIFT_BITS_ACTIVITY
                | 1;
        public static final int EVENT_PUMPING_ACTIVITY_END = FeedingActivity.ACTIVITY_PUMPING << SHIFT_BITS_ACTIVITY | FLAG_EVENT_SUBTYPE_END;
        public static final int EVENT_PUMPING_ACTIVITY_DELETE = FeedingActivity.ACTIVITY_PUMPING << SHIFT_BITS_ACTIVITY | 2;

        /**
         * Sleep, custom, tummy time and food have only end (subtype 0) and delete (subtype 1)
         * events; for sleep these are 640 and 641.
         */
        public static final int EVENT_SLEEP_ACTIVITY_END = FeedingActivity.ACTIVITY_SLEEP << SHIFT_BITS_ACTIVITY | FLAG_EVENT_SUBTYPE_END;
        public static final int EVENT_SLEEP_ACTIVITY_DELETE = FeedingActivity.ACTIVITY_SLEEP << SHIFT_BITS_ACTIVITY | 1;

        /**
         * Custom: end 768 and delete 769.
         */
        public static final int EVENT_CUSTOM_ACTIVITY_END = FeedingActivity.ACTIVITY_CUSTOM << SHIFT_BITS_ACTIVITY | FLAG_EVENT_SUBTYPE_END;
        public static final int EVENT_CUSTOM_ACTIVITY_DELETE = FeedingActivity.ACTIVITY_CUSTOM << SHIFT_BITS_ACTIVITY | 1;

        /**
         * Tummy time: end 896 and delete 897.
         */
        public static final int EVENT_TUMMY_TIME_ACTIVITY_END = FeedingActivity.ACTIVITY_TUMMY_TIME << SHIFT_BITS_ACTIVITY | FLAG_EVENT_SUBTYPE_END;
        public static final int EVENT_TUMMY_TIME_ACTIVITY_DELETE = FeedingActivity.ACTIVITY_TUMMY_TIME << SHIFT_BITS_ACTIVITY | 1;

        /**
         * Food: end 1024 and delete 1025, the largest event codes declared.
         */
        public static final int EVENT_FOOD_ACTIVITY_END = FeedingActivity.ACTIVITY_FOOD << SHIFT_BITS_ACTIVITY | FLAG_EVENT_SUBTYPE_END;
        public static final int EVENT_FOOD_ACTIVITY_DELETE = FeedingActivity.ACTIVITY_FOOD << SHIFT_BITS_ACTIVITY | 1;
    }
}
