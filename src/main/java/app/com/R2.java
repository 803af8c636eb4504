/*
 * Groups the app's resource ids by resource type in nested holder classes, each field copying the
 * id of the same name from the app's own R class.
 */
package app.com;

/**
 * The resource ids that MixedContentAdapter2 names as R2: the app's own resources (com.zennezo.R)
 * under the same names, as constants.
 */
public final class R2 {

    /**
     * The private constructor keeps this holder from being instantiated; only its static fields
     * are meant to be read.
     */
    private R2() {
    }

    public static final class dimen {
        /**
         * A dimension id, turned into a pixel size through Resources.
         */
        public static final int card_image_width = com.zennezo.R.dimen.card_image_width;
    }

    public static final class drawable {
        public static final int ic_author_placeholder = com.zennezo.R.drawable.ic_author_placeholder;
        public static final int ic_image_placeholder = com.zennezo.R.drawable.ic_image_placeholder;
    }

    public static final class layout {
        public static final int list_item_feed_3 = com.zennezo.R.layout.list_item_feed_3;
        public static final int list_item_hint = com.zennezo.R.layout.list_item_hint;
        public static final int list_item_reaction = com.zennezo.R.layout.list_item_reaction;
        public static final int list_item_topic = com.zennezo.R.layout.list_item_topic;
        public static final int timeline_label_item = com.zennezo.R.layout.timeline_label_item;
    }

    public static final class plurals {
        /**
         * A plurals id names a quantity string, so it is read with a count, for example through
         * Resources.getQuantityString.
         */
        public static final int discussion_timeline_label = com.zennezo.R.plurals.discussion_timeline_label;
    }
}
