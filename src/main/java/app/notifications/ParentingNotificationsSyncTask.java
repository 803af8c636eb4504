/*
 * Writes parenting notifications into the ParentingNotifications table, inserting new rows and
 * updating changed ones. buildResult first reads each stored row's month, week, day and import
 * hash into a map keyed "month:week:day". buildOperations then hashes every incoming item and
 * queues an insert when the stored hash is null or absent, or an update when the hashes differ;
 * when they match it queues nothing. All operations go to the provider in one applyBatch call.
 * parseNotifications builds the item list from JSON, and sSyncLock is held by the local and
 * downloaded imports around their work.
 */
package app.notifications;

import app.bridge.status.ResultStatus;
import app.community.JobSchedulingCommand;
import app.sync2.ParentingNotifications;
import app.sync2.ProviderUtils;
import com.zennezo.utils.CommonUtils;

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
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Imports parenting notifications into the content provider, writing only rows whose
 * import hash has changed.
 */
public final class ParentingNotificationsSyncTask extends JobSchedulingCommand {
    // Shared by the local and the downloaded import of this table
    public static final ReentrantLock sSyncLock = new ReentrantLock();
    /**
     * readExistingHashes reads these columns by index 0 to 3, so their order must stay month,
     * week, day, import_hashcode.
     */
    public static final String[] PROJECTION = {
            "month",
            "week",
            "day",
            "import_hashcode"
    };
    public static final Parcelable.Creator<ParentingNotificationsSyncTask> CREATOR = new Parcelable.Creator<ParentingNotificationsSyncTask>() {
        @Override
        public ParentingNotificationsSyncTask createFromParcel(Parcel parcel) {
            return new ParentingNotificationsSyncTask(parcel);
        }

        @Override
        public ParentingNotificationsSyncTask[] newArray(int size) {
            return new ParentingNotificationsSyncTask[size];
        }
    };
    /**
     * The items are parceled with writeTypedList and restored with readTypedList in the same
     * order; equals and hashCode depend on this list.
     */
    public final ArrayList<NotificationContent> items = new ArrayList<>();

    /**
     * The entries are copied into this task's own list, so adding to or removing from the caller's
     * list later does not change it.
     */
    public ParentingNotificationsSyncTask(List<NotificationContent> items) {
        this.items.addAll(items);
    }

    public ParentingNotificationsSyncTask(Parcel in) {
        in.readTypedList(this.items, NotificationContent.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
    }

    /**
     * Two tasks are equal when their item lists hold equal entries in the same order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ParentingNotificationsSyncTask that = (ParentingNotificationsSyncTask) o;
        return Objects.equals(this.items, that.items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.items);
    }

    @Override
    public Bundle buildResult() {
        Bundle result = new Bundle();
        try {
            ContentResolver cr = this.context.getContentResolver();
            // Reading the stored hashes first lets unchanged rows be skipped, so importing the
            // same list twice queues nothing the second time.
            HashMap<String, String> hashCodes = readExistingHashes(cr);
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            buildOperations(ops, this.items, hashCodes);
            boolean isSuccess;
            // An empty operation list (no items, or every hash matched) counts as success without
            // calling the provider.
            if (ops.isEmpty()) {
                isSuccess = true;
            } else {
                ContentProviderResult[] results = cr.applyBatch("com.zennezo.provider.content", ops);
                // Success requires one provider result per queued operation; for example, three
                // operations need three results.
                isSuccess = results.length == ops.size();
            }
            if (isSuccess) {
                // Success
                ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
            } else {
                ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
            }
        } catch (SQLException | RemoteException | OperationApplicationException e) {
            logFailure("Fail to save config", e);
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        }
        return result;
    }

    /**
     * Maps each "month:week:day" key to the stored hash, or to null when that column is null. When
     * rows share the same three numbers, the last one read wins. A null cursor gives an empty map,
     * and try-with-resources closes the cursor.
     */
    public static HashMap<String, String> readExistingHashes(ContentResolver cr) {
        final HashMap<String, String> hashCodes = new HashMap<>();
        try (Cursor c = cr.query(ParentingNotifications.CONTENT_URI,
                PROJECTION,
                null,
                null,
                null
        )) {
            if (c != null) {
                while (c.moveToNext()) {
                    int month = c.getInt(0);
                    int week = c.getInt(1);
                    int day = c.getInt(2);
                    String importHashCode = c.isNull(3) ? null : c.getString(3);
                    // Locale.US keeps the digits ASCII so these keys match the ones
                    // buildOperations formats; month 2, week 1, day 3 gives "2:1:3".
                    String key = String.format(Locale.US, "%d:%d:%d", month, week, day);
                    hashCodes.put(key, importHashCode);
                }
            }
        }
        return hashCodes;
    }

    /**
     * Adds at most one operation per item to ops and only reads hashCodes; items with equal hashes
     * add nothing.
     */
    public static void buildOperations(ArrayList<ContentProviderOperation> ops,
                                       ArrayList<NotificationContent> items,
                                       HashMap<String, String> hashCodes) {
        for (NotificationContent nc : items) {
            // These reads follow the field placement the parser uses, so month, week and day come
            // out of week, day and trimester.
            int month = nc.week;
            int week = nc.day;
            int day = nc.trimester;
            String key = String.format(Locale.US, "%d:%d:%d", month, week, day);
            // get returns null both for a key with no row and for a row whose stored hash is null;
            // in either case an insert is built below.
            String importHashcode = hashCodes.get(key);
            String title = nc.title;
            String body = nc.body;
            String imageUrl = nc.imageUrl;
            String videoId = nc.buttonText;
            String contentLink = nc.contentLink;
            String trackingTopic = nc.footer;
            // The empty string turns the whole expression into string concatenation; without it,
            // month + week would be added as ints. For month 2, week 1, day 3 the text starts
            // "213", and a null field adds the text "null".
            String newHashCode = CommonUtils.hashString(month + "" + week + day + title + body + contentLink + videoId
                    + imageUrl + trackingTopic);
            if (!newHashCode.equals(importHashcode)) {
                ContentProviderOperation.Builder op;
                // A stored hash that is non-null but different selects an update instead of an
                // insert.
                if (importHashcode == null) {
                    // Create
                    op = ContentProviderOperation.newInsert(ParentingNotifications.CONTENT_URI);
                } else {
                    // Update operation
                    op = ContentProviderOperation.newUpdate(
                            ParentingNotifications.CONTENT_URI).withSelection(
                            "month=? AND week=? AND day=?",
                            new String[]{String.valueOf(month),
                                    String.valueOf(week),
                                    String.valueOf(day)}
                    );
                }
                // All columns are written on both insert and update, including the new hash that
                // the next import compares against; video_provider takes imageUrl, where the
                // parser put VideoProvider.
                ContentValues cv = new ContentValues(10);
                cv.put("month", month);
                cv.put("week", week);
                cv.put("day", day);
                cv.put("title", title);
                cv.put("body", body);
                cv.put("content_link", contentLink);
                cv.put("video_id", videoId);
                cv.put("video_provider", imageUrl);
                cv.put("tracking_topic", trackingTopic);
                cv.put("import_hashcode", newHashCode);
                ops.add(op.withValues(cv).build());
            }
        }
    }

    /**
     * Reads {"Notifications": [...]}, each entry with Month, Week, Day, Title, Body and optional
     * ContentLink, VideoId, VideoProvider and TrackingTopic. Entries without a title, a body or any
     * of the three numbers are left out. The fields go into NotificationContent the way
     * buildOperations reads them back (month in week, week in day, day in trimester, video id in
     * buttonText, video provider in imageUrl, tracking topic in footer).
     */
    public static List<NotificationContent> parseNotifications(JsonReader reader) throws IOException {
        // Only the "Notifications" array is read; a missing array gives an empty list, and if the
        // key appears twice, entries from both are appended.
        ArrayList<NotificationContent> items = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            // nextName only consumes the name, so every other key must call skipValue to keep the
            // reader positioned at the next name.
            if ("Notifications".equals(reader.nextName())) {
                reader.beginArray();
                while (reader.hasNext()) {
                    NotificationContent item = parseNotification(reader);
                    if (item != null) {
                        items.add(item);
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

    /**
     * Reads one entry object. The value -1 marks a number that was not seen, so 0 is accepted but
     * a missing or negative number is rejected. A non-integer Month, Week or Day makes nextInt
     * throw instead of leaving the entry out.
     */
    public static NotificationContent parseNotification(JsonReader reader) throws IOException {
        int month = -1;
        int week = -1;
        int day = -1;
        String title = null;
        String body = null;
        String contentLink = null;
        String videoId = null;
        String videoProvider = null;
        String trackingTopic = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Month":
                    month = reader.nextInt();
                    break;
                case "Week":
                    week = reader.nextInt();
                    break;
                case "Day":
                    day = reader.nextInt();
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
                case "VideoId":
                    videoId = ProviderUtils.readString(reader, null);
                    break;
                case "VideoProvider":
                    videoProvider = ProviderUtils.readString(reader, null);
                    break;
                case "TrackingTopic":
                    trackingTopic = ProviderUtils.readString(reader, null);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // For example, {"Month":0,"Week":2,"Day":1,"Title":"t","Body":""} returns null because the
        // body is empty.
        if (month < 0 || week < 0 || day < 0 || TextUtils.isEmpty(title) || TextUtils.isEmpty(body)) {
            return null;
        }
        // A missing TrackingTopic is stored as "", so the hash in buildOperations includes an
        // empty string for it, not the text "null".
        return new NotificationContent(title, body, videoProvider, videoId, contentLink, month, week, day,
                trackingTopic == null ? "" : trackingTopic);
    }
}
