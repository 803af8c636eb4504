/*
 * Writes weekly pregnancy notifications into the content provider, changing only weeks whose
 * content differs from what is stored. buildResult loads each stored week with its import hash,
 * buildUpdateOperations compares a hash of each incoming entry against it and queues an insert or
 * update, and the batch is applied in one applyBatch call. The static lock is not taken here;
 * WeeklyNotificationsLocalTask and WeeklyNotificationsTask hold it around their runs. The
 * notification list is the only state; it is what is parceled and what equals compares.
 */
package app.notifications;

import app.community.JobSchedulingCommand;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.zennezo.utils.CommonUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import app.bridge.status.ResultStatus;
import app.collections.ActivityPayloadRegistry;
import app.collections.ActivityRegistry;
import app.sync2.PregnancyWeeklyNotifications;

public final class WeeklyNotificationsSyncTask2 extends JobSchedulingCommand {
    /*
     * Statics.
     */

    public static final String[] projection = new String[] {
            "week",
            "import_hashcode"
    };

    /**
     * These positions follow the order of projection, week then import_hashcode; changing that
     * array means changing both indices.
     */
    private static final int COLUMN_INDEX_WEEK = 0;
    private static final int COLUMN_INDEX_HASH_CODE = COLUMN_INDEX_WEEK + 1;

    /*
     * Members.
     */

    public static final ReentrantLock lock = new ReentrantLock();
    /**
     * Filled once by either constructor and never changed afterwards.
     */
    public final ArrayList<PregnancyNotificationInfo> notifications = new ArrayList<>();

    /*
     * Constructor.
     */

    public WeeklyNotificationsSyncTask2(List<PregnancyNotificationInfo> notifications) {
        this.notifications.addAll(notifications);
    }

    /*
     * Public API.
     */

    @Override
    public Bundle buildResult() {
        boolean isDataOk = false;
        final Bundle resultBundle = new Bundle();
        try {
            ContentResolver cr = context.getContentResolver();
            // Load local weeks and their hash codes.
            ActivityRegistry hashCodes = loadStoredHashes(cr);
            // Prepare the update operation.
            ArrayList<ContentProviderOperation> pendingUpdate = new ArrayList<>();
            // Weeks whose hash is unchanged produce no operation, so a repeated sync of identical
            // data queues nothing.
            buildUpdateOperations(pendingUpdate, notifications, hashCodes);

            int updateSize = pendingUpdate.size();
            int appliedSize = 0;
            if (updateSize != 0) {
                // Save to DB.
                ContentProviderResult[] providerResult = cr
                        .applyBatch("com.zennezo.provider.content", pendingUpdate);
                appliedSize = providerResult.length;
            }
            // With nothing to apply, both sizes are 0 and the run counts as success; otherwise
            // every queued operation must return a result.
            isDataOk = appliedSize == updateSize;

        } catch (SQLException | RemoteException | OperationApplicationException e) {
            // Any provider or batch failure leaves isDataOk false, so ERROR with 500 is returned.
            logFailure("Fail to save config", e);
        }

        if (isDataOk) {
            ResultStatus.SUCCESS
                    .writeToBundle(HttpURLConnection.HTTP_OK, resultBundle);
        } else {
            ResultStatus.ERROR
                    .writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, resultBundle);
        }

        return resultBundle;
    }

    public static void buildUpdateOperations(
            ArrayList<ContentProviderOperation> list,
            ArrayList<PregnancyNotificationInfo> src,
            ActivityRegistry localHashMap) {
        for (PregnancyNotificationInfo info : src) {
            int week = info.week;
            // A week with no stored row, and also a stored row whose hash column is null, both
            // yield null here, and both take the insert branch below.
            String importHash = (String) ActivityPayloadRegistry.get(localHashMap, week);
            int unifiedWeek = info.week;
            // The hash covers the week and all four text fields joined as one string; a null field
            // adds the text "null". For example, changing only the body of week 12 changes the
            // hash, so the update branch runs for week 12.
            String newHash = CommonUtils.hashString(
                    unifiedWeek +
                            info.title +
                            info.body +
                            info.imageUrl +
                            info.contentLink);
            if (!newHash.equals(importHash)) {
                // An update selects rows by week alone, so it rewrites every stored row for that
                // week, including its new import_hashcode.
                ContentProviderOperation.Builder op = importHash == null ?
                        // There's no such week so create a new one.
                        ContentProviderOperation.newInsert(PregnancyWeeklyNotifications.CONTENT_URI) :
                            // Update the current record.
                        ContentProviderOperation.newUpdate(PregnancyWeeklyNotifications.CONTENT_URI)
                            .withSelection(
                                    "week=?",
                                    new String[]{String.valueOf(week)});
                ContentValues cv = new ContentValues();
                cv.put("week", unifiedWeek);
                cv.put("title", info.title);
                cv.put("body", info.body);
                cv.put("image_url", info.imageUrl);
                cv.put("content_link", info.contentLink);
                cv.put("import_hashcode", newHash);
                op.withValues(cv);
                list.add(op.build());
            }
        }
    }

    public static ActivityRegistry loadStoredHashes(ContentResolver cr) {
        // Maps each stored week to its import hash, or to null when the column is null; a null
        // cursor gives an empty map.
        ActivityRegistry result = new ActivityRegistry(42);
        Cursor c = cr.query(
                PregnancyWeeklyNotifications.CONTENT_URI,
                projection, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    int week = c.getInt(COLUMN_INDEX_WEEK);
                    String hash = c.isNull(COLUMN_INDEX_HASH_CODE) ?
                            null : c.getString(COLUMN_INDEX_HASH_CODE);
                    result.put(week, hash);
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    /*
     * Overridden methods.
     */

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        WeeklyNotificationsSyncTask2 other = (WeeklyNotificationsSyncTask2) obj;
        // Two sync tasks are equal when their notification lists are equal element by element and
        // in order, consistent with hashCode below.
        return Objects.equals(notifications, other.notifications);
    }

    @Override
    public int hashCode() {
        return Objects.hash(notifications);
    }

    /*
     * Methods from / for parcelable interface.
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is written as a typed list so that the Parcel constructor can rebuild it with
        // PregnancyNotificationInfo.CREATOR.
        dest.writeTypedList(notifications);
    }

    public WeeklyNotificationsSyncTask2(Parcel in) {
        in.readTypedList(notifications, PregnancyNotificationInfo.CREATOR);
    }

    /*
     * Parcelable stuff.
     */

    public static final Parcelable.Creator<WeeklyNotificationsSyncTask2> CREATOR = new Parcelable.Creator<WeeklyNotificationsSyncTask2>() {
        @Override
        public WeeklyNotificationsSyncTask2 createFromParcel(Parcel parcel) {
            return new WeeklyNotificationsSyncTask2(parcel);
        }

        @Override
        public WeeklyNotificationsSyncTask2[] newArray(int size) {
            return new WeeklyNotificationsSyncTask2[size];
        }
    };

}
