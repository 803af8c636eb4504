/*
 * Supplies the details of one pregnancy for an event and caches them through the parent class's
 * single-fill logic. map takes the pregnancy id from the payload and checks under the account lock
 * that an account exists. It then queries the children URI for the row that matches both the
 * account's row id and that id. The constructor starts a dedicated handler thread for this
 * object's handler, and the invalidator and refresher fields are built with this instance.
 */
package app.contexts;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.breastfeeding.AccountsListener;
import app.sync2.Children;
import app.util3.FormatUtils;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lansano.otpublishers.headless.UI.fragment.u_2;
import com.zennezo.utils.IOUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives Pregnancy event to pass the context.
 */
public final class PregnancyContextSource extends CachedContextSource {
    /**
     * The column order does not matter to queryPregnancy, which looks up each column by name.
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

    public static PregnancyContextSource instance;

    public final Context context;
    public final Handler handler;
    public final u_2 invalidator = new u_2(
            this, 23
    );
    public final AccountsListener refresher =
            new AccountsListener(PregnancyContextSource.this, 10);

    public PregnancyContextSource(Context context) {
        this.context = context;
        // The thread must be started before its looper is requested, because getLooper returns
        // null for a thread that was never started.
        HandlerThread handlerThread = new HandlerThread("UpdatePregnancyContextInvalidateThread");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public Map<String, Object> map(Context context,
                                   Map<String, Object> payload,
                                   Object dataHint) {
        // A missing key gives null, and a value that is not a String throws ClassCastException.
        final String pregnancyId = (String) payload.get("Preg_id");
        // The profile is fetched before the lock is taken; only hasAccount and getRowId are read
        // while the lock is held.
        final AccountProfile accountProfile = AccountUtil.getProfile(context);
        Map<String, Object> result;
        try {
            AccountUtil.lock();
            // With no account the result is null, so buildContext caches nothing and returns no
            // entry.
            if (accountProfile.hasAccount()) {
                result = queryPregnancy(
                        accountProfile.getRowId(),
                        context,
                        pregnancyId
                );
            } else {
                result = null;
            }
        } finally {
            // Released in finally so that a failing query cannot leave the account lock held.
            AccountUtil.unlock();
        }
        return result;
    }

    @Override
    public String getSchema() {
        return "iglu:com.ehg-pp/pregnancy_update/jsonschema/1-0-0";
    }

    /**
     * Only the first matching row is read. The result is an empty map when no row matches, and
     * null when that row lacks a uid or a birth date. Otherwise it is a map of the row's formatted
     * fields. An empty map still fills the parent's cache, whereas null does not.
     */
    public static HashMap<String, Object> queryPregnancy(long userId,
                                                         Context context,
                                                         String pregnancyId) {
        HashMap<String, Object> result;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Children.CONTENT_URI,
                    PROFILE_PROJECTION,
                    "mUserId=? AND sProfileMemberId=?",
                    new String[]{
                            String.valueOf(userId),
                            pregnancyId
                    },
                    null
            );
            // getColumnIndex returns -1 for a column that the cursor does not contain.
            final int GUID_INDEX = cursor.getColumnIndex("sProfileMemberUid");
            final int BIRTHDATE_INDEX = cursor.getColumnIndex("Birthdate");
            final int NAME_INDEX = cursor.getColumnIndex("Name");
            final int GENDER_INDEX = cursor.getColumnIndex("Gender");
            final int ACTIVE_INDEX = cursor.getColumnIndex("IsActive");
            final int CREATE_DATE_INDEX = cursor.getColumnIndex("DateCreated");
            final int UPDATE_DATE_INDEX = cursor.getColumnIndex("DateModified");
            result = new HashMap<>();
            if (cursor.moveToFirst()) {
                final String guid = cursor.getString(GUID_INDEX);
                // Long.MIN_VALUE marks a null birth date so that the check below can reject the
                // row.
                final long date = cursor.isNull(BIRTHDATE_INDEX)
                        ? Long.MIN_VALUE
                        : cursor.getLong(BIRTHDATE_INDEX);
                if (!TextUtils.isEmpty(guid) && date != Long.MIN_VALUE) {
                    result.put("preg_id", cursor.getString(GUID_INDEX));
                    result.put("preg_birth_date", FormatUtils.formatDate(date));
                    result.put("preg_name", cursor.getString(NAME_INDEX));
                    result.put("preg_gender", FormatUtils.genderLabel(cursor.getString(GENDER_INDEX)));
                    // An IsActive value of 0 is reported as a loss; any other value is reported as
                    // not a loss.
                    result.put("preg_is_loss", cursor.getInt(ACTIVE_INDEX) == 0);
                    // Missing create or update dates are passed to formatDateTime as
                    // Long.MIN_VALUE.
                    final long createDate = cursor.isNull(CREATE_DATE_INDEX)
                            ? Long.MIN_VALUE
                            : cursor.getLong(CREATE_DATE_INDEX);
                    result.put("preg_create_date", FormatUtils.formatDateTime(createDate));
                    final long updateDate = cursor.isNull(UPDATE_DATE_INDEX)
                            ? Long.MIN_VALUE
                            : cursor.getLong(UPDATE_DATE_INDEX);
                    result.put("preg_update_date", FormatUtils.formatDateTime(updateDate));
                } else {
                    // Null here means buildContext gets no data and leaves the cache unfilled.
                    result = null;
                }
            }
        } finally {
            // Runs even when the query or a read throws.
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }
}
