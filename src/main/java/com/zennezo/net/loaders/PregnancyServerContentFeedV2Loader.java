/*
 * Fetches the server pregnancy feed for one mode, account, user, child, due date and tracking
 * flag, and wraps the result in a LoaderResponse. The loader hands those six values to
 * GetServerPregnancyFeedCommand5. When the command's result Bundle arrives, the loader turns it
 * into either the entry list or an error that carries the status code and message. Helper is the
 * side callers use: load() packs the same six values into a Bundle and compares them with any
 * loader already registered under its id to decide on a restart. Its callbacks rebuild the loader
 * from that Bundle and pass each result to onContentFeed.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.model.DailyFeedMode;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.net.Status;
import com.zennezo.net.commands.GetServerPregnancyFeedCommand5;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.BaseLoaderHelper;
import com.zennezo.utils.LoaderResponse;

import java.util.List;

public class PregnancyServerContentFeedV2Loader
        extends AbstractExecutorAsyncLoader<List<PregnancyFeed.Entry>> {
    
    /**
     * The six fields are final, so changing any parameter needs a new loader; Helper.load()
     * detects such a change by reading these fields through the getters below.
     */
    public final DailyFeedMode mode;
    public final Account account;
    public final long userId;
    public final long childId;
    public final long dueDate;
    public final boolean trackingAllowed;

    public PregnancyServerContentFeedV2Loader(
            @NonNull Context context,
            @NonNull DailyFeedMode mode,
            @Nullable Account account,
            long userId,
            long childId,
            long dueDate,
            boolean trackingAllowed) {
        super(context);
        this.mode = mode;
        this.account = account;
        this.userId = userId;
        this.childId = childId;
        this.dueDate = dueDate;
        this.trackingAllowed = trackingAllowed;
    }

    public Account getAccount() {
        return account;
    }

    public long getChildId() {
        return childId;
    }

    public long getDueDate() {
        return dueDate;
    }

    public DailyFeedMode getMode() {
        return mode;
    }

    public long getUserId() {
        return userId;
    }
    
    public boolean isTrackingAllowed() {
        return trackingAllowed;
    }

    /**
     * The base executor loader calls this to get the work to run; every field is passed through
     * unchanged.
     */
    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetServerPregnancyFeedCommand5(
                mode,
                account,
                userId,
                childId,
                dueDate,
                trackingAllowed);
    }

    /**
     * A null feed in the result Bundle is the only failure signal checked here. The status code
     * and message are then read from the same Bundle, and the message serves both as the response
     * text and as the wrapped Exception, so onLoadFinished sees a non-null exception.
     */
    @NonNull
    @Override
    public LoaderResponse<List<PregnancyFeed.Entry>> onSuccess(@NonNull Bundle data) {
        LoaderResponse<List<PregnancyFeed.Entry>> r;
        List<PregnancyFeed.Entry> result = GetServerPregnancyFeedCommand5.getFeed(data);
        if (result != null) {
            r = new LoaderResponse<>(result);
        } else {
            final String message = Status.getMessage(data);
            r = new LoaderResponse<>(Status.getStatusCode(data), message, new Exception(message));
        }
        return r;
    }

    public static abstract class Helper extends BaseLoaderHelper {

        /**
         * The Helper's class name is used as a prefix so this key cannot collide with the shared
         * ZenneZoConfig extras in the same Bundle.
         */
        public static final String modeKey = Helper.class.getName() + ".MODE";

        public Helper(@NonNull Context context, @NonNull LoaderManager lm, int loaderId) {
            super(context, lm, loaderId);
        }

        public void load(
                @NonNull DailyFeedMode mode,
                @Nullable Account account,
                long userId,
                long childId,
                long dueDate,
                boolean trackingAllowed) {
            // The capacity of 6 matches the six values put below. The mode is stored by name() and
            // read back with DailyFeedMode.valueOf in onCreateLoader, so the two must stay in
            // step.
            final Bundle args = new Bundle(6);
            args.putString(modeKey, mode.name());
            args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account);
            args.putLong(ZenneZoConfig.Intent.EXTRA_USER_SERVER_ID, userId);
            args.putLong(ZenneZoConfig.Intent.EXTRA_ACTIVE_CHILD_ID, childId);
            args.putLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE, dueDate);
            args.putBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, trackingAllowed);
            final LoaderManager lm = getLoaderManager();
            final Loader<?> loader = lm.getLoader(getLoaderId());
            // A restart happens only when a loader already exists and one of mode, account, user
            // id, child id, due date or tracking flag differs. The cast assumes this loader id always holds a
            // PregnancyServerContentFeedV2Loader.
            final boolean doRestart = loader != null
                    && (mode != ((PregnancyServerContentFeedV2Loader) loader).getMode()
                        || !ObjectsCompat.equals(account, ((PregnancyServerContentFeedV2Loader) loader).getAccount())
                        || userId != ((PregnancyServerContentFeedV2Loader) loader).getUserId()
                        || childId != ((PregnancyServerContentFeedV2Loader) loader).getChildId()
                        || dueDate != ((PregnancyServerContentFeedV2Loader) loader).getDueDate()
                        || trackingAllowed != ((PregnancyServerContentFeedV2Loader) loader).isTrackingAllowed());
            // When a loader already exists and doRestart is false, no new loader is forced; for
            // example, calling load() twice with identical values does not ask for a restart.
            load(args, doRestart);
        }

        public final LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.Entry>>>
                callbacks
                = new LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.Entry>>>() {
            @Override
            public Loader<LoaderResponse<List<PregnancyFeed.Entry>>> onCreateLoader(int id, Bundle args) {
                // Any other id gets null, so this callbacks object only serves the Helper's own
                // loader id.
                if (id == getLoaderId()) {
                    // The fallback defaults (-1 for user and child id, 0 for the due date through
                    // plain getLong, true for tracking) apply only when a key is absent, and
                    // load() always writes all six keys.
                    return new PregnancyServerContentFeedV2Loader(
                            getContext(),
                            DailyFeedMode.valueOf(args.getString(modeKey)),
                            args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT),
                            args.getLong(ZenneZoConfig.Intent.EXTRA_USER_SERVER_ID, -1L),
                            args.getLong(ZenneZoConfig.Intent.EXTRA_ACTIVE_CHILD_ID, -1L),
                            args.getLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE),
                            args.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, true));
                } else {
                    return null;
                }
            }

            @Override
            public void onLoadFinished(Loader<LoaderResponse<List<PregnancyFeed.Entry>>> loader, LoaderResponse<List<PregnancyFeed.Entry>> adapter) {
                if (loader.getId() == getLoaderId()) {
                    // On error the loader is destroyed before the response is delivered, so the
                    // next load() finds no existing loader and computes doRestart as false.
                    if (adapter.getException() != null) {
                        LoaderUtils.destroyLoader(getLoaderManager(), loader.getId());
                    }
                    onContentFeed(adapter);
                }
            }

            // No state from a previous result is held, so there is nothing to release on reset.
            @Override
            public void onLoaderReset(Loader<LoaderResponse<List<PregnancyFeed.Entry>>> loader) {
            }
        };

        @NonNull
        @Override
        public LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback() {
            return callbacks;
        }

        /**
         * Receives both successful and failed responses; callers tell them apart with
         * getException().
         */
        public abstract void onContentFeed(@NonNull LoaderResponse<List<PregnancyFeed.Entry>> response);

    }
}
