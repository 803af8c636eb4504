/*
 * Turns stored feed view and tap events into per-session counts, deletes the counted rows and
 * sends the counts to analytics. run() queries the feed table for every session not listed in
 * sessionIds and folds each row into a SessionStats keyed by session id. It then deletes all rows
 * of the sessions it saw and posts a StatsReportTask to the main looper, which sends one view
 * event and one tap event per session. Each SessionStats holds two CountBucket counters that
 * buildCountMap turns into string maps at report time. Only the excluded session ids are written
 * to a Parcel.
 */
package com.zennezo.content.commands;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zennezo.content.ContentContract;
import com.zennezo.content.model.FeedItemType;
import com.zennezo.content.model.feed.CarouselInfo;
import com.zennezo.content.model.feed.FeedItemEvent;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.Status;
import com.zennezo.tracking.AnalyticsTracker;
import com.zennezo.utils.ContentTypes;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class PostDailyFeedTrackingInfoCommand extends ServiceCommand {
    private static final String TAG = PostDailyFeedTrackingInfoCommand.class.getSimpleName();

    /**
     * Column order fixes the indexes that run() reads: 0 session, 1 event type, 2 item type, 3
     * item id, 4 metadata URI string.
     */
    private static final String[] FEED_TRACKING_PROJECTION = new String[] {
        "session_id",    // 0
        "event_type",    // 1
        "item_type",     // 2
        "item_id",       // 3
        "metadata",      // 4
    };
    /**
     * Sessions to leave alone: their events are not counted, deleted or reported.
     */
    private final long[] sessionIds;


    public PostDailyFeedTrackingInfoCommand(long[] sessionIds) {
        this.sessionIds = sessionIds;
    }

    @Override
    protected Bundle run() {
        Bundle result = new Bundle();
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        // Load the events of all sessions except the given ones
        Cursor cursor = contentResolver.query(
                ContentContract.FeedTable.CONTENT_URI,
                FEED_TRACKING_PROJECTION,
                "session_id NOT IN (" + makePlaceholders(sessionIds.length) + ")",
                longsToStrings(sessionIds),
                null);
        // TreeMap keeps sessions in ascending id order, so the delete arguments and the analytics
        // reports follow that order.
        Map<Long, SessionStats> sessionStatsMap = new TreeMap<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long sessionId = cursor.getLong(0);
                    SessionStats stats = sessionStatsMap.get(sessionId);
                    // A session gets its entry on its first row, before the event type is checked.
                    // A session whose rows all have unrecognised types is therefore still deleted
                    // and reported with zero counts.
                    if (stats == null) {
                        stats = new SessionStats(sessionId);
                        sessionStatsMap.put(sessionId, stats);
                    }
                    int type = cursor.getInt(1);
                    String itemId = cursor.getString(3);
                    FeedItemType itemType = ContentTypes.parseFeedItemType(
                            cursor.getString(2),
                            FeedItemType.UNKNOWN);
                    // Column 4 holds a URI string. Null or empty leaves carouselInfo unset, and
                    // the event then counts toward the general list.
                    String uri = cursor.isNull(4) ? null : cursor.getString(4);
                    FeedItemEvent event = new FeedItemEvent();
                    event.itemId = itemId;
                    event.itemType = itemType;
                    if (!TextUtils.isEmpty(uri)) {
                        event.carouselInfo = CarouselInfo.fromUri(Uri.parse(uri));
                    }

                    final FeedItemType ft = event.itemType;
                    final SessionStats.CountBucket bucket;
                    // Event type 0 is a view and 1 is a tap. Any other value skips the row without
                    // counting it.
                    switch (type) {
                        case 0:
                            bucket = stats.views;
                            break;
                        case 1:
                            bucket = stats.taps;
                            break;
                        default:
                            continue;
                    }
                    // increase counts
                    bucket.typeCounts[ft.ordinal()]++;
                    // No carousel info or position 0 counts as the list, while for example
                    // position 3 counts as carousel. Each counted event lands in exactly one of
                    // listCount and carouselCount, so their sum equals the sum of typeCounts.
                    CarouselInfo ci = event.carouselInfo;
                    if (ci == null || ci.position == 0) {
                        // general list
                        bucket.listCount++;
                    } else {
                        // carousel
                        bucket.carouselCount++;
                    }
                }
            } finally {
                cursor.close();
            }

            // Rows are deleted by the session ids actually read, not by the excluded list, and
            // only when at least one row came back.
            if (!sessionStatsMap.isEmpty()) {
                // Delete the events that have been counted
                contentResolver.delete(
                        ContentContract.FeedTable.CONTENT_URI,
                        "session_id IN (" +
                                makePlaceholders(sessionStatsMap.size()) +
                                ")",
                        collectionToStrings(sessionStatsMap.keySet()));
            }

            // The report runs later on the main looper. SUCCESS is set here without waiting for
            // it.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new StatsReportTask(context, sessionStatsMap));
            Status.SUCCESS.setStatus(result, HttpURLConnection.HTTP_OK);
        } else {
            // A null cursor means nothing was counted, deleted or reported.
            Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
        return result;
    }

    /**
     * Builds the comma-separated placeholders for an IN list: 3 gives ?,?,? and 0 gives an empty
     * string.
     */
    private static String makePlaceholders(int len) {
        boolean firstMet = true;
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            if (firstMet) {
                firstMet = false;
            } else {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * One selection argument per session id, matching the placeholder count built from the same
     * map size.
     */
    private static String[] collectionToStrings(Collection<Long> collection) {
        String[] result = new String[collection.size()];
        int i = 0;
        for (Long val : collection) {
            result[i++] = val.toString();
        }
        return result;
    }

    /**
     * Turns the excluded ids into selection arguments, one per placeholder.
     */
    private static String[] longsToStrings(long[] longs) {
        String[] result = new String[longs.length];
        int i = 0;
        for (long val : longs) {
            result[i++] = String.valueOf(val);
        }
        return result;
    }

    public static final Parcelable.Creator<PostDailyFeedTrackingInfoCommand> CREATOR =
            new Parcelable.Creator<PostDailyFeedTrackingInfoCommand>() {
                @Override
                public PostDailyFeedTrackingInfoCommand createFromParcel(Parcel in) {
                    // Sizes the array from the length written first. readLongArray then reads its
                    // own length prefix and requires it to equal the array length.
                    long[] sessionIds = new long[in.readInt()];
                    in.readLongArray(sessionIds);
                    return new PostDailyFeedTrackingInfoCommand(sessionIds);
                }

                @Override
                public PostDailyFeedTrackingInfoCommand[] newArray(int size) {
                    return new PostDailyFeedTrackingInfoCommand[size];
                }
            };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The extra length lets createFromParcel allocate the array before reading it. The order
        // here must match createFromParcel.
        dest.writeInt(sessionIds.length);
        dest.writeLongArray(sessionIds);
    }

    /**
     * View and tap counters for one session. sessionId is only used by toString.
     */
    private static final class SessionStats {
        private final long sessionId;
        final CountBucket taps;
        final CountBucket views;

        public SessionStats(long sessionId) {
            this.sessionId = sessionId;
            taps = new CountBucket();
            views = new CountBucket();
        }

        /**
         * Keys come from the templates: per-type counts under the tracking name followed by taps,
         * and totals under Totalitemstapped, Listitemstapped and Carouselitemstapped.
         */
        public final Map<String, String> getTaps() {
            return buildCountMap(taps, "%sitemstapped", "%staps");
        }

        public final Map<String, String> getViews() {
            return buildCountMap(views, "%sitemsviewed", "%sviews");
        }

        @Override
        public final String toString() {
            return "SessionStats{" +
                    "sessionId=" + sessionId +
                    ", Taps=" + getTaps() +
                    ", Views=" + getViews() +
                    '}';
        }

        /**
         * Walks FeedItemType.values(), so index i matches the ordinal used when counting. Types
         * with a null tracking name are summed into one Unknown entry that appears only when above
         * zero, while named types always get an entry, even at zero. Total includes unknowns. With
         * the view templates, 2 unknown and 5 typed list views give Unknownviews=2,
         * Totalitemsviewed=7, Listitemsviewed=7 and Carouselitemsviewed=0.
         */
        private static Map<String, String> buildCountMap(CountBucket bucket,
                                                         String totalsCountsTemplate,
                                                         String contentCountsTemplate) {
            Map<String, String> result = new HashMap<>();
            int typeTotal = 0;
            int unknowns = 0;
            FeedItemType[] values = FeedItemType.values();
            for (int i = 0, len = values.length; i < len; ++i) {
                FeedItemType type = values[i];
                int count = bucket.typeCounts[i];
                typeTotal += count;
                String typeName = ContentTypes.getTrackingName(type);
                if (typeName == null) {
                    unknowns += count;
                } else {
                    result.put(String.format(Locale.US, contentCountsTemplate, typeName), String.valueOf(count));
                }
            }
            if (unknowns > 0) {
                result.put(String.format(Locale.US, contentCountsTemplate, "Unknown"), String.valueOf(unknowns));
            }

            result.put(String.format(Locale.US, totalsCountsTemplate, "Total"),
                    String.valueOf(typeTotal));
            result.put(String.format(Locale.US, totalsCountsTemplate, "List"),
                    String.valueOf(bucket.listCount));
            result.put(String.format(Locale.US, totalsCountsTemplate, "Carousel"),
                    String.valueOf(bucket.carouselCount));
            return result;
        }

        /**
         * Counters for one event kind. typeCounts is indexed by FeedItemType ordinal and sized
         * from values(), so it tracks the enum's size.
         */
        private static final class CountBucket {
            final int[] typeCounts;
            final LinkedList<String> names;
            int listCount;
            int carouselCount;

            CountBucket() {
                typeCounts = new int[FeedItemType.values().length];
                Arrays.fill(typeCounts, 0);
                names = new LinkedList<>();
            }
        }
    }

    /**
     * Sends the collected stats from the main looper. It holds the application context weakly and
     * does nothing if that context is gone by the time it runs.
     */
    private static final class StatsReportTask implements Runnable {
        private final WeakReference<Context> contextRef;
        private final Map<Long, SessionStats> stats;

        public StatsReportTask(Context context, Map<Long, SessionStats> stats) {
            this.contextRef = new WeakReference<>(context.getApplicationContext());
            this.stats = stats;
        }

        @Override
        public final void run() {
            Context context = contextRef.get();
            if (context != null) {
                // report
                AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
                // Each session yields two tracker events, Content view with the view map and
                // Content tap with the tap map, so n sessions give 2n events.
                for (SessionStats stat : stats.values()) {
                    tracker.trackEvent("Content view", stat.getViews());
                    tracker.trackEvent("Content tap", stat.getTaps());
                }
            }
        }
    }
}
