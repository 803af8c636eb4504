/*
 * Looks up which of a set of daily read ids the user has already viewed by querying the history
 * content provider for matching guids. Each returned row's guid counts as viewed, and convertData
 * pairs these with the requested ids in a DailyReadStatus. The nested Helper packs the user id and
 * id list into a loader Bundle. It restarts the loader when the user or ids change and passes each
 * result to the subclass through onDailyReadStatus.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.WTEContract;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.utils.BaseLoaderHelper;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.utils.LoaderResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DailyReadStatusLoader extends CursorConvertLoader<DailyReadStatus> {

    public final List<String> mDailyReadIds;
    public final long mUserLocalId;

    public DailyReadStatusLoader(Context context, long userLocalId, @NonNull List<String> dailyReadIds) {
        // The query returns only the guid column, so convertData reads it at index 0.
        super(
                context,
                WTEContract.History.CONTENT_URI,
                new String[]{ "guid" },
                buildSelectionClause(dailyReadIds),
                buildSelectionArgs(userLocalId, dailyReadIds),
                null);

        mDailyReadIds = dailyReadIds;
        mUserLocalId = userLocalId;
    }

    /**
     * Builds one placeholder per id. For three ids the result is "user_id =? AND guid IN ( ?,?,? )
     * ". The list must be non-empty: with zero ids the length would go to -1 when the last comma
     * is trimmed. Helper only loads non-empty lists.
     */
    public static String buildSelectionClause(List<String> dailyReadIds) {
        int size = dailyReadIds.size();
        StringBuilder inClause = new StringBuilder();
        for (int i = 0; i < size; i++) {
            inClause.append('?').append(',');
        }
        // Remove last comma.
        inClause.setLength(inClause.length() - 1);
        return "user_id =? AND guid IN ( " + inClause.toString() + " ) ";
    }

    /**
     * The user id goes first to fill the user_id placeholder, followed by the ids in list order.
     * For example, user 7 and ids [x, y] give ["7", "x", "y"].
     */
    public static  String[] buildSelectionArgs(
            long userLocalId,
            List<String> dailyReadIds) {
        int size = dailyReadIds.size();

        String[] args = new String[size + 1];

        args[0] = String.valueOf(userLocalId);
        for (int i = 1; i < args.length; i++) {
            args[i] = dailyReadIds.get(i - 1);
        }
        return args;
    }

    @Override
    public DailyReadStatus convertData(Cursor cursor) {
        // Every row returned is a guid found in history for this user, so the list holds the
        // viewed subset of mDailyReadIds.
        List<String> viewedDailyReadIds = new ArrayList<>(mDailyReadIds.size());
        while (cursor.moveToNext()) {
            viewedDailyReadIds.add(cursor.getString(0));
        }
        return new DailyReadStatus(mDailyReadIds, viewedDailyReadIds);
    }

    @NonNull
    public List<String> getDailyReadIds() {
        return mDailyReadIds;
    }

    public long getUserLocalId() {
        return mUserLocalId;
    }

    public static abstract class Helper extends BaseLoaderHelper {

        public static final String EXTRA_DAILY_READ_IDS =
                Helper.class.getName() + ".DAILY_READ_IDS";

        public Helper(@NonNull Context context,
                      @NonNull LoaderManager loaderManager,
                      int loaderId) {
            super(context, loaderManager, loaderId);
        }

        /**
         * An empty varargs call does nothing. Otherwise the ids are copied into a list and passed
         * to the list overload.
         */
        public void load(long userLocalId, @NonNull String ...ids) {
            if (ids.length > 0) {
                ArrayList<String> idList = new ArrayList<>(ids.length);
                Collections.addAll(idList, ids);
                load(userLocalId, idList);
            }
        }

        public void load(long userLocalId, @NonNull ArrayList<String> dailyReadIds) {
            // An empty list is ignored, which keeps buildSelectionClause from seeing zero ids.
            if (!dailyReadIds.isEmpty()) {
                Bundle args = new Bundle(2);
                args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, userLocalId);
                args.putStringArrayList(EXTRA_DAILY_READ_IDS, dailyReadIds);
                int loaderId = getLoaderId();
                DailyReadStatusLoader l =
                        (DailyReadStatusLoader) (Loader<?>) getLoaderManager().getLoader(loaderId);
                // Should we force load/restart the loader?
                boolean forceLoad = l != null &&
                        (userLocalId != l.getUserLocalId() || !dailyReadIds.equals(l.getDailyReadIds()));
                load(args, forceLoad);
            }
        }

        @Override
        public LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback() {
            return mCallbacks;
        }

        public abstract void onDailyReadStatus(@Nullable DailyReadStatus status);

        public LoaderManager.LoaderCallbacks<LoaderResponse<DailyReadStatus>> mCallbacks =
                new LoaderManager.LoaderCallbacks<LoaderResponse<DailyReadStatus>>() {

                    @Override
                    public Loader<LoaderResponse<DailyReadStatus>> onCreateLoader(int id,
                            @Nullable Bundle args) {
                        Loader<LoaderResponse<DailyReadStatus>> loader = null;
                        // Only this helper's loader id gets a loader. For any other id this
                        // returns null.
                        if (id == getLoaderId()) {
                            long userLocalId =
                                    args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID);
                            ArrayList<String> dailyReadIds =
                                    args.getStringArrayList(EXTRA_DAILY_READ_IDS);
                            loader = new DailyReadStatusLoader(
                                    getContext(),
                                    userLocalId,
                                    dailyReadIds);
                        }
                        return loader;
                    }

                    @Override
                    public void onLoadFinished(
                            @NonNull Loader<LoaderResponse<DailyReadStatus>> loader,
                            LoaderResponse<DailyReadStatus> data) {
                        // process & display results... if this is current loader
                        if (loader.getId() == getLoaderId()) {
                            // After a failed load the loader is destroyed so the next load builds
                            // a new one. The callback still runs, with whatever data the response
                            // carries, possibly null.
                            if (data.getException() != null) {
                                LoaderUtils.destroyLoader(getLoaderManager(), loader.getId());
                            }
                            onDailyReadStatus(data.getData());
                        }
                    }

                    @Override
                    public void onLoaderReset(@NonNull Loader<LoaderResponse<DailyReadStatus>> loader) {
                        // Do nothing
                    }
                };
    }
}
