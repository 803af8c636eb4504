/*
 * Imports the symptoms notifications config from a downloaded JSON body into the symptoms
 * notifications provider table. parseBody walks the root object and hands each array entry to
 * parseNotification, which drops incomplete entries. deliverResult loads the stored hash for each
 * notification_id with readExistingHashes, and buildOperations emits an insert or update only
 * where the freshly computed hash differs. The operations are then applied in one batch under the
 * provider authority. Rows of the table that are missing from the download are left in place.
 * buildResult runs under a static lock, so two instances' buildResult calls never run at the same
 * time.
 */
package app.notifications;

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
import android.text.TextUtils;
import android.util.JsonReader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import app.bridge.status.ResultStatus;
import app.community.CmsConfigRequest;
import app.sync2.ProviderUtils;
import app.sync2.SymptomsNotifications;
import com.zennezo.utils.CommonUtils;

/**
 * Downloads the journal symptoms notifications config and imports it into the symptoms
 * notifications table, writing only the rows whose import hash has changed.
 */
public final class FetchNotificationsTask extends CmsConfigRequest {
    /**
     * Public and static, so other code in the process can take the same lock to keep out of an
     * import; it is reentrant, so a thread already holding it can still run buildResult.
     */
    public static final ReentrantLock sSyncLock = new ReentrantLock();

    public static final Parcelable.Creator<FetchNotificationsTask> CREATOR = new Parcelable.Creator<FetchNotificationsTask>() {
        @Override
        public FetchNotificationsTask createFromParcel(Parcel parcel) {
            return new FetchNotificationsTask(parcel);
        }

        @Override
        public FetchNotificationsTask[] newArray(int size) {
            return new FetchNotificationsTask[size];
        }
    };

    /**
     * Column order matters: readExistingHashes reads these columns by index.
     */
    public static final String[] PROJECTION = {
            "notification_id",
            "import_hashcode"
    };

    public FetchNotificationsTask(String configId) {
        super(configId);
    }

    public FetchNotificationsTask(Parcel in) {
        super(in);
    }

    /**
     * A null or empty payload is an error, as with the other downloaded notification configs.
     */
    @Override
    public void deliverResult(Bundle result, Object payload) {
        //noinspection unchecked
        List<SymptomsNotification> items = (List<SymptomsNotification>) payload;
        // Returns before touching the table, so an empty download never reaches readExistingHashes
        // or buildOperations and no row changes.
        if (items == null || items.isEmpty()) {
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
            return;
        }
        try {
            ContentResolver cr = this.context.getContentResolver();
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            buildOperations(ops, items, readExistingHashes(cr));
            boolean isSuccess = true;
            // When every hash is unchanged the list is empty, no batch is applied, and the result
            // is still success.
            if (!ops.isEmpty()) {
                ContentProviderResult[] results = cr.applyBatch("com.zennezo.provider.content", ops);
                // The batch counts as successful only when the provider returns one result per
                // operation.
                isSuccess = results.length == ops.size();
            }
            if (isSuccess) {
                ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
            } else {
                ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
            }
        } catch (SQLException | RemoteException | OperationApplicationException e) {
            // Any of these, from the hash query or the batch, is logged and leaves the result as
            // error 500.
            logFailure("Fail to save config", e);
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        }
    }

    /**
     * Reads {"SymptomsNotifications": [...]}. Entries without an id, a symptom, a title or a body
     * are left out.
     */
    @Override
    public Object parseBody(JsonReader reader) throws IOException {
        ArrayList<SymptomsNotification> items = new ArrayList<>();
        // Entries are added in download order; root keys other than SymptomsNotifications are
        // skipped with skipValue.
        reader.beginObject();
        while (reader.hasNext()) {
            if ("SymptomsNotifications".equals(reader.nextName())) {
                reader.beginArray();
                while (reader.hasNext()) {
                    SymptomsNotification n = parseNotification(reader);
                    if (n != null) {
                        items.add(n);
                    }
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return items;
    }

    public static SymptomsNotification parseNotification(JsonReader reader) throws IOException {
        // -1 marks id and symptom as absent, so an entry lacking either key fails the check below;
        // 0 is still a valid id.
        long id = -1L;
        int symptomId = -1;
        String weeks = null;
        int minRecords = 0;
        int daysPassed = 0;
        int minDaysStreak = 0;
        String title = null;
        String body = null;
        String contentLink = null;
        int order = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            // Keys may come in any order and unknown keys are skipped; a key given twice keeps its
            // last value.
            switch (reader.nextName()) {
                case "NotificationId":
                    id = reader.nextLong();
                    break;
                case "SymptomId":
                    symptomId = reader.nextInt();
                    break;
                case "PregnancyWeeks":
                    weeks = ProviderUtils.readString(reader, null);
                    break;
                case "MinRecords":
                    minRecords = reader.nextInt();
                    break;
                case "DaysPassed":
                    daysPassed = reader.nextInt();
                    break;
                case "MinDaysStreak":
                    minDaysStreak = reader.nextInt();
                    break;
                case "Title":
                    title = ProviderUtils.readString(reader, null);
                    break;
                case "Body":
                    body = ProviderUtils.readString(reader, null);
                    break;
                case "ContentLink":
                    contentLink = ProviderUtils.readString(reader, null);
                    break;
                case "Order":
                    order = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // Weeks, content link and the numeric counters are optional and keep their defaults; for
        // example an entry with only NotificationId 7, SymptomId 2, Title and Body yields zeros
        // for MinRecords, DaysPassed, MinDaysStreak and Order.
        if (id < 0 || symptomId < 0 || TextUtils.isEmpty(title) || TextUtils.isEmpty(body)) {
            return null;
        }
        return new SymptomsNotification(id, symptomId, weeks, minRecords, daysPassed, minDaysStreak,
                title, body, contentLink, order);
    }

    /**
     * Maps notification_id to the stored import hash.
     */
    public static HashMap<Long, String> readExistingHashes(ContentResolver cr) {
        HashMap<Long, String> hashCodes = new HashMap<>();
        // try-with-resources closes the cursor; a null cursor is allowed there and leaves the map
        // empty, so every downloaded item becomes an insert.
        try (Cursor c = cr.query(SymptomsNotifications.CONTENT_URI, PROJECTION, null, null, null)) {
            if (c != null) {
                while (c.moveToNext()) {
                    hashCodes.put(c.getLong(0), c.isNull(1) ? null : c.getString(1));
                }
            }
        }
        return hashCodes;
    }

    /**
     * One insert or update for each notification whose hash differs from the stored one.
     */
    public static void buildOperations(ArrayList<ContentProviderOperation> ops,
                                       List<SymptomsNotification> items,
                                       HashMap<Long, String> hashCodes) {
        for (SymptomsNotification n : items) {
            String stored = hashCodes.get(n.getNotificationId());
            // The empty string forces string concatenation from the start, so id 5 and symptom 3
            // give "53..." rather than the sum 8; null fields appear as "null" in the text before
            // CommonUtils.hashString hashes it.
            String newHash = CommonUtils.hashString(n.getNotificationId() + "" + n.getSymptomId()
                    + n.getPregnancyWeeks() + n.getMinRecords() + n.getDaysPassed() + n.getMinDaysStreak()
                    + n.getTitle() + n.getBody() + n.getContentLink() + n.getOrder());
            // Calling equals on the new hash lets a null stored value simply count as a mismatch.
            if (newHash.equals(stored)) {
                continue;
            }
            ContentProviderOperation.Builder op;
            // No stored hash means an insert; otherwise the update is limited to the row with this
            // notification_id.
            if (stored == null) {
                op = ContentProviderOperation.newInsert(SymptomsNotifications.CONTENT_URI);
            } else {
                op = ContentProviderOperation.newUpdate(SymptomsNotifications.CONTENT_URI)
                        .withSelection("notification_id=?", new String[]{String.valueOf(n.getNotificationId())});
            }
            // Eleven columns: the ten notification fields plus the new hash, so the next import
            // can skip this row if nothing changed.
            ContentValues cv = new ContentValues(11);
            cv.put("notification_id", n.getNotificationId());
            cv.put("symptom_id", n.getSymptomId());
            cv.put("preg_weeks", n.getPregnancyWeeks());
            cv.put("min_records", n.getMinRecords());
            cv.put("days_passed", n.getDaysPassed());
            cv.put("min_days_streak", n.getMinDaysStreak());
            cv.put("title", n.getTitle());
            cv.put("body", n.getBody());
            cv.put("content_link", n.getContentLink());
            cv.put("n_order", n.getOrder());
            cv.put("import_hashcode", newHash);
            ops.add(op.withValues(cv).build());
        }
    }

    /**
     * Holds the lock across request, parse and import.
     */
    @Override
    public Bundle buildResult() {
        // Unlocked in finally, so an exception from the request or the import still releases the
        // lock.
        sSyncLock.lock();
        try {
            return super.buildResult();
        } finally {
            sSyncLock.unlock();
        }
    }
}
