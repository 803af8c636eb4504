/*
 * Cached context provider that reports the signed-in account's attributes and its pregnancy list
 * under the context-user schema. createData ignores parameters and extras and calls buildUserData,
 * which reads account fields under the account lock, releases it, then queries the account's Child
 * rows. The instance listens for account state changes and for changes at the User and Child
 * content URIs, and each schedules invalidate on its own handler thread, so the next event
 * rebuilds the payload.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User context with the signed-in account's attributes and its pregnancies.
 */
public class UserContextProvider extends CachedContextProvider<Object> {
    public static final String KEY = "UserContextProvider";

    public static UserContextProvider instance;

    /**
     * Background looper thread that runs invalidate off the observer's thread.
     */
    public final Handler handler;
    /**
     * Kept as one instance so removeCallbacks can find a pending invalidation.
     */
    public final Runnable invalidateRunnable = this::invalidate;

    /**
     * Same columns as UpdatePregnancyProvider, and queryChildren maps each row the same way, so
     * both emit the same preg_* keys.
     */
    public static final String[] projection = {
            "sProfileMemberUid",
            "Birthdate",
            "Name",
            "Gender",
            "IsActive",
            "DateCreated",
            "DateModified"
    };

    /**
     * Synchronized so getInstance creates one provider, with one thread, listener and observer;
     * the context is used only on the first call.
     */
    public static synchronized UserContextProvider getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new UserContextProvider(context);
        }
        return instance;
    }

    public UserContextProvider(@NonNull Context context) {
        HandlerThread handlerThread = new HandlerThread("UserContextInvalidateThread");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());

        AccountManagerHelper
                .getInstance(context)
                .registerAccountStateChangedListener(new AccountsChangedListener() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        final int state = AccountsChangedListener.getChangedState(intent);
                        // Only changed state 3 invalidates the cache.
                        if (state == 3) {
                            invalidateCache(UserContextProvider.this);
                        }
                    }
                });

        // Handler() binds to the constructing thread's Looper, which that thread must have.
        ContentObserver contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                invalidateCache(UserContextProvider.this);
            }
        };

        ContentResolver contentResolver = context.getContentResolver();
        // One observer on both URIs, so a change to either the user or the child table schedules
        // invalidation.
        contentResolver.registerContentObserver(WTEContract.User.CONTENT_URI, false, contentObserver);
        contentResolver.registerContentObserver(WTEContract.Child.CONTENT_URI, false, contentObserver);
    }

    public final List<Map<String, Object>> queryChildren(Context context, long userId) {
        Cursor cursor = null;
        List<Map<String, Object>> pregList;
        try {
            cursor = context
                    .getContentResolver()
                    .query(
                            WTEContract.Child.CONTENT_URI,
                            projection,
                            "mUserId=?",
                            new String[]{
                                    String.valueOf(userId)
                            },
                            null);

            // Row count is only an upper bound, since rows failing the checks below are skipped.
            pregList = new ArrayList<>(cursor.getCount());

            final int uidIndex = cursor.getColumnIndex("sProfileMemberUid");
            final int birthdateIndex = cursor.getColumnIndex("Birthdate");
            final int nameIndex = cursor.getColumnIndex("Name");
            final int genderIndex = cursor.getColumnIndex("Gender");
            final int isActiveIndex = cursor.getColumnIndex("IsActive");
            final int dateCreatedIndex = cursor.getColumnIndex("DateCreated");
            final int dateModifiedIndex = cursor.getColumnIndex("DateModified");

            // The cursor starts before the first row, so moveToNext visits every row.
            while (cursor.moveToNext()) {
                String uid = cursor.getString(uidIndex);
                long birthdate = ContentUtils.getLongOpt(cursor, birthdateIndex, Long.MIN_VALUE);

                // Rows without a uid or birthdate are left out and so not counted in
                // user_preg_count.
                if (TextUtils.isEmpty(uid) || birthdate == Long.MIN_VALUE) {
                    continue;
                }

                Map<String, Object> attributes = new HashMap<>();

                attributes.put("preg_id", cursor.getString(uidIndex));
                attributes.put("preg_birth_date", SnowplowUtils.formatJustDate(birthdate));
                attributes.put("preg_name", cursor.getString(nameIndex));
                attributes.put("preg_gender", SnowplowUtils.formatGender(cursor.getString(genderIndex)));
                // preg_is_loss is true exactly when IsActive is 0.
                attributes.put("preg_is_loss", cursor.getInt(isActiveIndex) == 0);

                // A missing time gives a null value under the date key.
                final long createdTimeMillis = ContentUtils.getLongOpt(cursor, dateCreatedIndex, Long.MIN_VALUE);
                attributes.put("preg_create_date", SnowplowUtils.formatDate(createdTimeMillis));

                final long modifiedTimeMillis = ContentUtils.getLongOpt(cursor, dateModifiedIndex, Long.MIN_VALUE);
                attributes.put("preg_update_date", SnowplowUtils.formatDate(modifiedTimeMillis));

                pregList.add(attributes);
            }
        } finally {
            // Closing in finally releases the cursor even when mapping fails partway.
            IOUtils.closeQuietly(cursor);
        }
        return pregList;
    }

    public final Map<String, Object> buildUserData(Context context) {
        Map<String, Object> attributes = new HashMap<>();

        long userId;
        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context);
        try {
            AccountManagerHelper.lock();
            // No account returns null, which CachedContextProvider does not cache, so the next
            // event retries.
            if (!accountInfo.hasAccount()) {
                return null;
            }
            final String userEmail = accountInfo.account.name;
            final long userNumericId = accountInfo.getUserId();

            // Also null when the email is empty or the numeric id is -1, with the same retry.
            if (TextUtils.isEmpty(userEmail) || userNumericId == -1) {
                return null;
            }
            // The local id is kept for the children query, which runs after the lock is released.
            userId = accountInfo.getLocalId();

            attributes.put("user_email", userEmail);
            attributes.put("user_numeric_id", userNumericId);
            attributes.put("user_uuid", accountInfo.getUserUid());


            // These date strings are null only when the getter returns Long.MIN_VALUE.
            attributes.put("user_active_due_date", SnowplowUtils.formatJustDate(accountInfo.getDueDate()));
            attributes.put("user_ttc", accountInfo.isTryingToConceiveEnabled());
            attributes.put("user_reg_date", SnowplowUtils.formatDate(accountInfo.getDateCreated()));
            // Opt-ins default to false when the account has no such value.
            attributes.put("user_data_sharing_opt_in", accountInfo.getBoolean("up_leadgen_optin", false));
            attributes.put("user_marketing_opt_in", accountInfo.getBoolean("up_ads_optin", false));

            final long modifiedTimeMillis = accountInfo.getLong("up_date_modified", Long.MIN_VALUE);
            attributes.put("user_update_date", SnowplowUtils.formatDate(modifiedTimeMillis));

        } finally {
            AccountManagerHelper.unlock();
        }

        // Runs outside the account lock, so the content query does not hold it.
        List<Map<String, Object>> pregList = queryChildren(context, userId);

        // For example, three rows with one lacking a birthdate give a count of 2 and a two-entry
        // array; with no kept rows the count 0 is sent and the array key is left out.
        attributes.put("user_preg_count", pregList.size());
        if (!pregList.isEmpty()) {
            attributes.put("user_preg_array", pregList);
        }

        return attributes;
    }

    public final void scheduleInvalidate() {
        // Coalesces bursts of changes from both URIs and account events: at most one invalidation
        // stays queued.
        handler.removeCallbacks(invalidateRunnable);
        handler.post(invalidateRunnable);
    }

    public static void invalidateCache(UserContextProvider provider) {
        provider.scheduleInvalidate();
    }

    @Nullable
    @Override
    public Map<String, Object> createData(@NonNull Context context,
                                          @NonNull Map<String, String> parameters,
                                          @Nullable Object extras) {
        // Parameters and extras are unused, so one cached payload fits every event until
        // invalidated.
        return buildUserData(context);
    }

    @NonNull
    @Override
    public String schema() {
        return "iglu:com.ehg-pp/context-user/jsonschema/1-0-0";
    }

}
