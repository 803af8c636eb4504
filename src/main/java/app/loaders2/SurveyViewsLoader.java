/*
 * Decides which of the given surveys a user may still see, and in what order. The query reads that
 * user's view counts and last view dates for the surveys over the last seven days. convertCursor
 * keeps each survey that is pending a tracked view, has no limit, or is under its limit, then
 * sorts the kept ids with ViewedFirstComparator. The constructor's surveyIds and viewCounts are
 * parallel arrays pairing each survey with its maximum view count.
 */
package app.loaders2;

import android.content.Context;
import android.database.Cursor;
import android.util.LongSparseArray;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import app.sync2.SurveyViews;

import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ConvertingCursorLoader;

import app.tracking4.CommandQueue;
import app.tracking4.TrackingHub;

public final class SurveyViewsLoader extends ConvertingCursorLoader {

    public final long[] surveyIds;
    public final int[] viewCounts;
    public final LongSparseArray<Integer> viewCountBySurvey;
    public final long userId;



    public SurveyViewsLoader(Context context, long userId, long[] surveyIds,
                             int[] viewCounts) {
        super(
                // Context.
                context,
                // Content URI.
                SurveyViews.CONTENT_URI,
                // Projection.
                new String[] {
                        "survey_id",
                        "views_count",
                        "last_date_viewed"
                },
                // Where clause.
                buildSelection(surveyIds),
                // Selection args.
                buildArgs(userId, surveyIds),
                // Order
                null
        );
        this.surveyIds = surveyIds;
        this.viewCounts = viewCounts;
        this.userId = userId;
        this.viewCountBySurvey = new LongSparseArray<>(surveyIds.length);
        // viewCounts must be at least as long as surveyIds, or this loop throws
        // ArrayIndexOutOfBoundsException. A duplicate survey id keeps the last count given.
        for (int i = 0; i < surveyIds.length; ++i) {
            this.viewCountBySurvey.put(this.surveyIds[i], viewCounts[i]);
        }
    }

    /**
     * One placeholder per id: three ids give "?,?,?" after the trailing comma is cut. With no ids
     * the length would become -1 and setLength would throw, so surveyIds must not be empty.
     */
    private static String buildSelection(long[] surveyIds) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < surveyIds.length; i++) {
            buf.append("?,");
        }
        buf.setLength(buf.length() - 1);
        return "user_id =? AND date_viewed BETWEEN ? AND ? AND survey_id IN ( " + buf + " )";
    }

    private static String[] buildArgs(long userId, long[] surveyIds) {
        // Argument order must match the placeholders: index 0 is the user id, 1 the window start,
        // 2 the window end, and the survey ids follow from index 3.
        String[] selectionArgs = new String[surveyIds.length + 3];
        selectionArgs[0] = String.valueOf(userId);

        // Today
        Calendar c = Calendar.getInstance();
        CommonUtils.setToEndOfDay(c);
        // Last day to show
        selectionArgs[2] = String.valueOf(c.getTimeInMillis());

        // 7 days period
        c.add(Calendar.DAY_OF_YEAR, -6);
        CommonUtils.setToStartOfDay(c);

        // First day to show
        selectionArgs[1] = String.valueOf(c.getTimeInMillis());
        for (int i = 0; i < surveyIds.length; i++) {
            selectionArgs[i + 3] = String.valueOf(surveyIds[i]);
        }

        return selectionArgs;
    }

    @Override
    public final Object convertCursor(Cursor cursor) {
        Long[] ids = new Long[surveyIds.length];
        LongSparseArray<Integer> viewCounts = new LongSparseArray<>(surveyIds.length);
        LongSparseArray<Long> viewDates = new LongSparseArray<>(surveyIds.length);
        HashSet viewedIds = new HashSet();
        while (cursor.moveToNext()) {
            long surveyId = cursor.getLong(0);
            int viewsCount = cursor.getInt(1);
            long lastViewedDate = cursor.getLong(2);
            // Put data to cached reference.
            viewCounts.put(surveyId, viewsCount);
            viewDates.put(surveyId, lastViewedDate);
        }

        int validId = 0;
        final TrackingHub trackingHub = TrackingHub.getInstance(getContext());
        for (long surveyId : surveyIds) {
            // Max number views to track.
            int maxViewCount = this.viewCountBySurvey.get(surveyId, 0);
            long userId = this.userId;
            CommandQueue queue = ((CommandQueue[]) trackingHub.data)[0];
            // Check if survey is pending viewing.
            boolean pendingView;
            synchronized (queue.lock) {
                Set pendingViews = (Set) queue.pendingByGroup.get("view");
                pendingView = pendingViews != null
                        && pendingViews.contains(userId + ":8:" + surveyId);
            }
            // Id is pending tracking
            if (pendingView) {
                viewedIds.add(surveyId);
            }
            // A survey with no row counts as -1, so it passes any positive limit. With a limit of
            // 3, two views keep the survey and three views drop it.
            if (pendingView || maxViewCount == 0 ||
                    // Compare viewed times with maximum value we set.
                    viewCounts.get(surveyId, -1) < maxViewCount) {
                ids[validId++] = surveyId;
            }
        }
        Long[] arr;
        if (validId < ids.length) {
            // Trimmed to the kept ids so no null slots reach the comparator or the unboxing loop.
            arr = Arrays.copyOf(ids, validId);
        } else {
            arr = ids;
        }
        Arrays.sort(arr, new ViewedFirstComparator(viewedIds, viewDates));

        long[] longArr = new long[arr.length];
        for (int i = 0; i < arr.length; i++) {
            longArr[i] = arr[i];
        }
        return longArr;
    }


}
