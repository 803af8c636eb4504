/*
 * Cached context provider that looks up one pregnancy row of the signed-in account and reports it
 * under the pregnancy_update schema. createData reads the id from the parameters, takes the
 * account lock, and maps the first matching row's columns to preg_* attributes. The instance
 * listens for account state changes and for changes at the Child content URI, and either one
 * schedules invalidate on its own handler thread. Because the cache ignores parameters, a payload
 * built for one pregnancy id is reused for events naming another until it is invalidated.
 */
package com.zennezo.tracking.snowplow.context;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.auth.AccountsChangedListener;
import com.zennezo.content.ContentUtils;
import com.zennezo.content.WTEContract;
import com.zennezo.tracking.snowplow.SnowplowUtils;
import com.zennezo.utils.IOUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Pregnancy update context for the pregnancy given by the "Preg_id" event parameter.
 */
public class UpdatePregnancyProvider extends CachedContextProvider<Object> {
    public static final String KEY = "UpdatePregnancyProvider";

    public static UpdatePregnancyProvider instance;

    /**
     * Background looper thread that runs invalidate, matching its worker-thread annotation.
     */
    public final Handler handler;
    /**
     * One Runnable instance so removeCallbacks can drop a pending invalidation before posting
     * again.
     */
    public final Runnable invalidateRunnable = this::invalidate;

    public static final String[] projection = {
            "sProfileMemberUid",
            "Birthdate",
            "Name",
            "Gender",
            "IsActive",
            "DateCreated",
            "DateModified"
    };

    @Nullable
    @Override
    public Map<String, Object> createData(@NonNull Context context,
                                          @NonNull Map<String, String> parameters,
                                          @Nullable Object extra) {
        String object_id = parameters.get("Preg_id");
        return getPregnancyPayload(context, object_id);
    }

    @NonNull
    @Override
    public String schema() {
        return "iglu:com.ehg-pp/pregnancy_update/jsonschema/1-0-0";
    }

    /**
     * Synchronized so getInstance creates only one provider, with one thread, listener and
     * observer; the context matters only on the first call.
     */
    public static synchronized UpdatePregnancyProvider getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new UpdatePregnancyProvider(context);
        }
        return instance;
    }

    public UpdatePregnancyProvider(@NonNull Context context) {
        HandlerThread handlerThread = new HandlerThread("UpdatePregnancyContextInvalidateThread");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        AccountManagerHelper
                .getInstance(context)
                .registerAccountStateChangedListener(new AccountsChangedListener() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        final int state = AccountsChangedListener.getChangedState(intent);
                        // Only changed state 3 invalidates; other states keep the cache.
                        if (state == 3) {
                            invalidateCache(UpdatePregnancyProvider.this);
                        }
                    }
                });

        // Handler() binds to the constructing thread's Looper, so the constructor must run on a
        // thread that has one; onChange only posts to the worker.
        ContentObserver contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                invalidateCache(UpdatePregnancyProvider.this);
            }
        };

        ContentResolver contentResolver = context.getContentResolver();
        // With notifyForDescendants false, only notifications for exactly this URI trigger the
        // observer.
        contentResolver.registerContentObserver(WTEContract.Child.CONTENT_URI, false, contentObserver);
    }

    public final void scheduleInvalidate() {
        // Coalesces bursts of changes: at most one invalidation stays queued.
        handler.removeCallbacks(invalidateRunnable);
        handler.post(invalidateRunnable);
    }

    public final Map<String, Object> getPregnancyPayload(Context context, String object_id) {
        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context);
        try {
            // The lock is released in finally, including on the early null return.
            AccountManagerHelper.lock();
            if (!accountInfo.hasAccount()) {
                // No account gives null, which is not cached, so the next event tries again.
                return null;
            }
            return createUpdatePregnancyPayload(context, accountInfo.getLocalId(), object_id);
        } finally {
            AccountManagerHelper.unlock();
        }
    }

    public Map<String, Object> createUpdatePregnancyPayload(Context context, long userId, String object_id) {
        Cursor cursor = null;
        try {
            cursor = context
                    .getContentResolver()
                    .query(
                            WTEContract.Child.CONTENT_URI,
                            projection,
                            "mUserId=? AND sProfileMemberId=?",
                            new String[]{
                                    String.valueOf(userId),
                                    object_id
                            },
                            null);

            final int uidIndex = cursor.getColumnIndex("sProfileMemberUid");
            final int birthdateIndex = cursor.getColumnIndex("Birthdate");
            final int nameIndex = cursor.getColumnIndex("Name");
            final int genderIndex = cursor.getColumnIndex("Gender");
            final int isActiveIndex = cursor.getColumnIndex("IsActive");
            final int dateCreatedIndex = cursor.getColumnIndex("DateCreated");
            final int dateModifiedIndex = cursor.getColumnIndex("DateModified");

            Map<String, Object> attributes = new HashMap<>();
            // No matching pregnancy yields an empty payload
            if (!cursor.moveToFirst()) {
                // The empty map is non-null, so it is cached and a context with no fields is sent
                // until invalidation.
                return attributes;
            }
            {
                // Only the first matching row is read; any further rows are ignored.
                String uid = cursor.getString(uidIndex);
                long birthdate = ContentUtils.getLongOpt(cursor, birthdateIndex, Long.MIN_VALUE);

                // A row without uid or birthdate gives null instead of a map, so nothing is cached
                // and the lookup repeats on the next event.
                if (!TextUtils.isEmpty(uid) && birthdate != Long.MIN_VALUE) {
                    attributes.put("preg_id", cursor.getString(uidIndex));
                    attributes.put("preg_birth_date", SnowplowUtils.formatJustDate(birthdate));
                    attributes.put("preg_name", cursor.getString(nameIndex));
                    attributes.put("preg_gender", SnowplowUtils.formatGender(cursor.getString(genderIndex)));
                    // preg_is_loss is true exactly when IsActive is 0.
                    attributes.put("preg_is_loss", cursor.getInt(isActiveIndex) == 0);

                    final long createdTimeMillis = ContentUtils.getLongOpt(cursor, dateCreatedIndex, Long.MIN_VALUE);
                    // A missing creation or modification time stores a null value under its key.
                    attributes.put("preg_create_date", SnowplowUtils.formatDate(createdTimeMillis));

                    final long modifiedTimeMillis = ContentUtils.getLongOpt(cursor, dateModifiedIndex, Long.MIN_VALUE);
                    attributes.put("preg_update_date", SnowplowUtils.formatDate(modifiedTimeMillis));
                } else {
                    attributes = null;
                }
            }

            return attributes;
        } finally {
            // Closing in finally releases the cursor even when mapping fails partway.
            IOUtils.closeQuietly(cursor);
        }
    }

    /**
     * Shared by both callbacks; it only schedules, so the clearing happens on the handler thread.
     */
    public static void invalidateCache(UpdatePregnancyProvider provider) {
        provider.scheduleInvalidate();
    }

}
