/*
 * Supplies user account context, including the user's pregnancy rows, and caches it through the
 * parent class. map first reads profile fields under the account lock. It gives up with null when
 * there is no account or the user id is -1. After the lock is released, it queries the children
 * URI for every row of the user's row id and attaches the valid rows as a list with their count.
 * registerObservers connects the refresher to account changes and puts one main-looper content
 * observer on the users and children URIs.
 */
package app.contexts;

import app.account.AccountHelper;
import app.account.AccountProfile;
import app.account.AccountUtil;
import app.breastfeeding.AccountsListener;
import app.cursor.CursorContentObserver;
import app.sync2.Children;
import app.sync2.Users;
import app.util3.FormatUtils;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.lansano.otpublishers.headless.UI.fragment.u_2;
import com.zennezo.utils.IOUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives account events to pass the context.
 */
public final class UserContextSource extends CachedContextSource {
    /**
     * The same columns as the pregnancy source, which are also read by name below.
     */
    public static final String[] PROFILE_PROJECTION = {
            "sProfileMemberUid",
            "Birthdate",
            "Name",
            "Gender",
            "IsActive",
            "DateCreated",
            "DateModified"
    };

    public static UserContextSource instance;

    public final Context context;
    public final Handler handler;
    public final u_2 invalidator = new u_2(
            this, 24
    );
    public final AccountsListener refresher = new AccountsListener(UserContextSource.this, 11);

    public UserContextSource(Context context) {
        this.context = context;
        // Started before getLooper is called, which would otherwise return null.
        HandlerThread handlerThread = new HandlerThread("UserContextInvalidateThread");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public Map<String, Object> map(Context context, Map<String, Object> payload, Object dataHint) {
        // Created before the lock is taken; every path that does not fill it returns null instead.
        final Map<String, Object> result = new HashMap<>();
        final AccountProfile userProfile = AccountUtil.getProfile(context);
        // Read outside the lock and passed to the getLong and getBoolean lookups below.
        final Account account = userProfile.account;
        long userRowId;
        try {
            AccountUtil.lock();
            if (userProfile.hasAccount()) {
                long userId = userProfile.getUserId();
                // A user id of -1 returns null, so no entry is built and nothing is cached.
                if (userId != -1L) {
                    // Assigned only on this path; every other path returns, which meets Java's
                    // definite-assignment rule for the query below.
                    userRowId = userProfile.getRowId();
                    result.put("user_numeric_id", userId);
                    result.put("user_uuid", userProfile.getUserUid());
                    result.put("user_active_due_date",
                            FormatUtils.formatDate(userProfile.getDueDate()));
                    result.put("user_ttc", userProfile.isTryingToConceiveEnabled());
                    // Missing values default to Long.MIN_VALUE for dates and to false for the two
                    // opt-in flags.
                    result.put("user_reg_date", FormatUtils.formatDateTime(userProfile.getLong(
                            Long.MIN_VALUE, account, "DateCreated")));
                    result.put("user_data_sharing_opt_in", userProfile.getBoolean(
                            account, "up_leadgen_optin", false));
                    result.put("user_marketing_opt_in", userProfile.getBoolean(
                            account, "up_ads_optin", false));
                    long date = userProfile.getLong(Long.MIN_VALUE, account, "up_date_modified");
                    result.put("user_update_date", FormatUtils.formatDateTime(date));
                } else {
                    // Returning inside try still runs finally, so the account lock is always
                    // released.
                    return null;
                }
            } else {
                return null;
            }
        } finally {
            AccountUtil.unlock();
        }

        // This query runs after the account lock has been released.
        Cursor cursor = null;
        List<HashMap<String, Object>> children;
        try {
            cursor = context.getContentResolver().query(
                    Children.CONTENT_URI,
                    PROFILE_PROJECTION,
                    "mUserId=?",
                    new String[]{
                            String.valueOf(userRowId)
                    },
                    null
            );
            // Sized from the full row count, although rows that fail the uid or birth-date check
            // are skipped.
            children = new ArrayList<>(cursor.getCount());
            final int GUID_INDEX = cursor.getColumnIndex("sProfileMemberUid");
            final int BIRTHDATE_INDEX = cursor.getColumnIndex("Birthdate");
            final int NAME_INDEX = cursor.getColumnIndex("Name");
            final int GENDER_INDEX = cursor.getColumnIndex("Gender");
            final int ACTIVE_INDEX = cursor.getColumnIndex("IsActive");
            final int CREATE_DATE_INDEX = cursor.getColumnIndex("DateCreated");
            final int UPDATE_DATE_INDEX = cursor.getColumnIndex("DateModified");

            // Starting from before the first row, moveToNext visits every row in order.
            while (cursor.moveToNext()) {
                final String guid = cursor.getString(GUID_INDEX);
                final long date = cursor.isNull(BIRTHDATE_INDEX)
                        ? Long.MIN_VALUE
                        : cursor.getLong(BIRTHDATE_INDEX);
                // Rows with an empty uid or a null birth date are left out of both the array and
                // the count.
                if (!TextUtils.isEmpty(guid) && date != Long.MIN_VALUE) {
                    HashMap<String, Object> child = new HashMap<>();
                    child.put("preg_id", cursor.getString(GUID_INDEX));
                    child.put("preg_birth_date", FormatUtils.formatDate(date));
                    child.put("preg_name", cursor.getString(NAME_INDEX));
                    child.put("preg_gender", FormatUtils.genderLabel(cursor.getString(GENDER_INDEX)));
                    child.put("preg_is_loss", cursor.getInt(ACTIVE_INDEX) == 0);
                    final long createDate = cursor.isNull(CREATE_DATE_INDEX)
                            ? Long.MIN_VALUE
                            : cursor.getLong(CREATE_DATE_INDEX);
                    child.put("preg_create_date", FormatUtils.formatDateTime(createDate));
                    final long updateDate = cursor.isNull(UPDATE_DATE_INDEX)
                            ? Long.MIN_VALUE
                            : cursor.getLong(UPDATE_DATE_INDEX);
                    child.put("preg_update_date", FormatUtils.formatDateTime(updateDate));

                    children.add(child);
                }
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }

        // Example: of three rows, if one lacks a birth date, user_preg_count is 2 and the array
        // has two maps; with no valid rows the count is 0 and the array key is absent.
        int count = children.size();
        result.put("user_preg_count", count);
        if (count > 0) {
            result.put("user_preg_array", children);
        }
        return result;
    }

    @Override
    public String getSchema() {
        return "iglu:com.ehg-pp/context-user/jsonschema/1-0-0";
    }

    /**
     * Each call registers the listener again and adds a new observer, so repeated calls stack
     * registrations.
     */
    public void registerObservers() {
        final Context context = this.context;
        AccountHelper.getInstance(context).registerListener(refresher);
        final Uri[] observables = {
                Users.CONTENT_URI,
                Children.CONTENT_URI
        };
        // A single observer instance serves both URIs and delivers its callbacks on the main
        // thread's looper.
        final ContentObserver observer = new CursorContentObserver(this,
                new Handler(Looper.getMainLooper()),
                4
        );
        final ContentResolver resolver = context.getContentResolver();
        for (Uri observable : observables) {
            // With notifyForDescendants set to false, changes to URIs below these two are not
            // reported.
            resolver.registerContentObserver(observable, false, observer);
        }
    }
}
