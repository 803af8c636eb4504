/*
 * Filters a list of survey ids down to those that may still be shown to a user, by counting their
 * recorded views. Helper.load packs the user id, the survey ids and the per-survey maximum view
 * counts into a Bundle. The callbacks build a SurveysFilterLoader from that Bundle. The loader
 * queries the survey-views table over a window of recent days and compares each survey's count
 * with its maximum in convertData. The surviving ids reach the abstract onSurveys; an empty array
 * is delivered when the input is empty or the load fails.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.WTEContract;
import com.zennezo.tracking.EntryTrackingManager;
import com.zennezo.tracking.TrackingCommandSurveyView;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.utils.BaseLoaderHelper;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.utils.DateTrimmer;
import com.zennezo.utils.LoaderResponse;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The loader's data is the filtered array of survey ids; the three arrays and the user id are kept
 * so Helper can tell whether a running loader matches a new request.
 */
public class SurveysFilterLoader extends CursorConvertLoader<long[]> {

    public final long[] surveyIds;
    public final int[] viewsCounts;
    /**
     * Maps each survey id to its maximum view count, built from the parallel surveyIds and
     * viewsCounts arrays; a repeated id keeps the last count given for it.
     */
    public final LongSparseArray<Integer> maxViewsBySurvey;
    public final long userLocalId;

    /**
     * Emits one placeholder per id, for example three ids give "?,?," plus "?", trimmed to "?,?,?"
     * by removing the trailing comma. At least one id is required, because on an empty array
     * setLength(-1) throws; Helper.load only creates the loader for a non-empty array.
     */
    public static String buildSelection(long[] surveyIds) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < surveyIds.length; ++i) {
            sb.append('?').append(',');
        }
        sb.setLength(sb.length() - 1);
        return "user_id =? AND date_viewed BETWEEN ? AND ? AND survey_id IN ( " + sb + " )";
    }

    /**
     * The argument order follows buildSelection: index 0 is the user id, 1 and 2 are the lower and
     * upper date_viewed bounds, and the ids start at index 3. For two ids the array has 5 entries.
     */
    public static String[] buildSelectionArgs(long userLocalId, long[] surveyIds) {
        final String[] selectionArgs = new String[surveyIds.length + 3];
        selectionArgs[0] = String.valueOf(userLocalId);
        Calendar c = Calendar.getInstance();
        DateTrimmer.toEndDay(c);
        // The upper bound is read before the calendar is moved back, because the same Calendar
        // instance is then changed to produce the lower bound.
        selectionArgs[2] = String.valueOf(c.getTimeInMillis());
        // The lower bound is six days before the upper bound's day, passed through trimToDay, so
        // the window spans that day through the upper bound.
        c.add(Calendar.DAY_OF_YEAR, -6);
        DateTrimmer.trimToDay(c);
        selectionArgs[1] = String.valueOf(c.getTimeInMillis());
        for (int i = 0; i < surveyIds.length; ++i) {
            selectionArgs[i + 3] = String.valueOf(surveyIds[i]);
        }
        return selectionArgs;
    }

    public SurveysFilterLoader(@NonNull Context context,
                               long userLocalId,
                               @NonNull long[] surveyIds,
                               @NonNull int[] viewsCounts) {
        // Only survey_id and views_count are projected, in that order; convertData reads them by
        // column index 0 and 1.
        super(context,
                WTEContract.SurveyViews.CONTENT_URI,
                new String[] { "survey_id", "views_count" },
                buildSelection(surveyIds),
                buildSelectionArgs(userLocalId, surveyIds),
                null);
        this.surveyIds = surveyIds;
        this.viewsCounts = viewsCounts;
        this.userLocalId = userLocalId;
        // The constructor reads viewsCounts[i] for every i of surveyIds, so viewsCounts must be at
        // least as long as surveyIds.
        this.maxViewsBySurvey = new LongSparseArray<>(surveyIds.length);
        for (int i = 0; i < surveyIds.length; ++i) {
            maxViewsBySurvey.put(this.surveyIds[i], viewsCounts[i]);
        }
    }

    /**
     * The cursor is read fully into seenSurveys first, then the ids are walked in their input
     * order, so the result keeps the caller's order. A survey with no row in the window gets the
     * default -1 views, which is below any positive maximum. For example, a maximum of 3 keeps the
     * survey at 2 views and drops it at 3, unless the tracking manager reports the
     * TrackingCommandSurveyView for this user and survey as accepted.
     */
    @Override
    public long[] convertData(Cursor cursor) {
        // Buffer with the valid surveys.
        final long[] validSurveys = new long[surveyIds.length];
        // Local store of received surveys and counters.
        final LongSparseArray<Integer> seenSurveys = new LongSparseArray<>(surveyIds.length);
        while (cursor.moveToNext()) {
            final long surveyId = cursor.getLong(0);
            final int viewsCount = cursor.getInt(1);
            seenSurveys.put(surveyId, viewsCount);
        }
        final EntryTrackingManager trackingManager = EntryTrackingManager.getInstance(getContext());
        int validSurveysCount = 0;
        for (long surveyId : surveyIds) {
            // How many times a survey can be shown
            final int maxViews = maxViewsBySurvey.get(surveyId, Integer.valueOf(0));
            // 0 - means always show a survey.
            if (maxViews == 0 ||
                    trackingManager.wasCommandAccepted(
                            new TrackingCommandSurveyView(userLocalId, surveyId)) ||
                    seenSurveys.get(surveyId, Integer.valueOf(-1)) < maxViews) {
                validSurveys[validSurveysCount++] = surveyId;
            }
        }
        // The cursor is closed here after its rows have been read, and it is not used again in
        // this method.
        cursor.close();
        // The array is trimmed only when something was filtered out; otherwise the full buffer is
        // returned without copying.
        return validSurveysCount < surveyIds.length ?
                Arrays.copyOf(validSurveys, validSurveysCount) : validSurveys;
    }

    public int[] getViewsCounts() {
        return viewsCounts;
    }

    public long[] getSurveyIds() {
        return surveyIds;
    }

    public long getUserLocalId() {
        return userLocalId;
    }

    public abstract static class Helper extends BaseLoaderHelper {

        /**
         * Bundle keys are prefixed with the nested class's binary name, for example
         * com.zennezo.content.loaders.SurveysFilterLoader$Helper.SURVEY_IDS.
         */
        public static final String surveyIdsKey;
        /**
         * This key carries the viewsCounts array, which the loader uses as each survey's maximum
         * view count.
         */
        public static final String maxViewsCountKey;

        static {
            final String className = Helper.class.getName();
            surveyIdsKey = className + ".SURVEY_IDS";
            maxViewsCountKey = className + ".MAX_VIEWS_COUNT";
        }

        public Helper(@NonNull Context context, @NonNull LoaderManager loaderManager,
                      int loaderIdBase) {
            super(context, loaderManager, loaderIdBase);
        }

        public abstract void onSurveys(@NonNull long[] surveyIds);

        @Override
        public LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback() {
            return loaderCallbacks;
        }

        public LoaderManager.LoaderCallbacks<LoaderResponse<long[]>> loaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<long[]>>() {

            @Override
            public Loader<LoaderResponse<long[]>> onCreateLoader(int id, Bundle args) {
                // Returns null for any id other than this helper's own loader id.
                if (id == getLoaderId()) {
                    final long userLocalId = args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID);
                    final long[] surveyIds = args.getLongArray(surveyIdsKey);
                    final int[] viewsCount = args.getIntArray(maxViewsCountKey);
                    return new SurveysFilterLoader(getContext(), userLocalId, surveyIds, viewsCount);
                }
                return null;
            }

            @Override
            public void onLoadFinished(Loader<LoaderResponse<long[]>> loader, LoaderResponse<long[]> result) {
                if (loader.getId() == getLoaderId()) {
                    long[] surveys;
                    // On failure the subclass still gets a callback, with an empty array. The
                    // failed loader is destroyed so that a later load does not reuse it.
                    if (result.getException() != null) {
                        surveys = new long[0];
                        // Destroy the failed loader.
                        LoaderUtils.destroyLoader(getLoaderManager(), loader.getId());
                    } else {
                        surveys = result.getData();
                    }
                    onSurveys(surveys);
                }
            }

            @Override
            public void onLoaderReset(Loader<LoaderResponse<long[]>> loader) {

            }
        };

        /**
         * An empty id array skips the loader entirely and is passed straight to onSurveys.
         */
        public void load(long userLocalId, @NonNull long[] surveyIds, @NonNull int[] viewsCount) {
            if (surveyIds.length > 0) {
                final Bundle args = new Bundle(3);
                args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, userLocalId);
                args.putLongArray(surveyIdsKey, surveyIds);
                args.putIntArray(maxViewsCountKey, viewsCount);
                final int loaderId = getLoaderId();
                // The cast goes through Loader<?> because getLoader returns a generically typed
                // Loader that cannot be cast straight to this class.
                final SurveysFilterLoader originalLoader =
                        (SurveysFilterLoader) (Loader<?>) getLoaderManager().getLoader(loaderId);
                // A restart is requested only when a loader already exists and any input differs.
                // Arrays.equals is order-sensitive, so the same ids in a different order also
                // trigger a restart.
                final boolean restartLoader =
                        originalLoader != null &&
                        (userLocalId != originalLoader.getUserLocalId() ||
                                !Arrays.equals(surveyIds, originalLoader.getSurveyIds()) ||
                                !Arrays.equals(viewsCount, originalLoader.getViewsCounts()));
                load(args, restartLoader);
            } else {
                onSurveys(surveyIds);
            }

        }
    }
}
