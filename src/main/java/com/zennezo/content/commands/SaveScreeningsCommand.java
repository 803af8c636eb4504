/*
 * Imports screening articles and their notifications from a bundled plist into two provider
 * tables. createHandler hands this object to the plist parsing as its sink. startDict starts a
 * fresh pair of value sets, putValue fills them, and endDict hashes them and appends the pair to
 * pendingRecords, which must be filled before fillBundle runs. fillBundle compares the pending
 * pairs with the stored rows and builds one batch of inserts, updates and deletes. Each
 * notification is linked to its article either by row id or by a back reference to the article's
 * insert, and a static flag lets only one buildResult run at a time.
 */
package com.zennezo.content.commands;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import app.util2.AppUtils;
import app.sync2.TestsScreeningsArticles;
import app.sync2.TestsScreeningsNotifications;
import app.sync2.TestsScreeningsUris;
import app.bridge.status.ResultStatus;
import android.util.Pair;
import com.zennezo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SaveScreeningsCommand extends PlistAssetCommand implements PlistSink {
    public static final String ACTION_EXTRA;
    public static final String OPERATIONS_COUNT_EXTRA;
    private static final String WEEK = "wk";
    /**
     * Number of operations queued so far by queueScreeningOperations, which is also the batch
     * index of the next one; new articles use it as their back-reference target.
     */
    public int articleCount;
    public ContentValues articleValues;
    /**
     * One configurer per url_part, so later records with the same url_part reuse the first
     * article's id instead of queueing that article again.
     */
    public HashMap<String, OperationConfigurer> configurersByUrlPart;
    public ContentValues notificationValues;
    public static final Uri SCREENINGS_URI = AppUtils.appendCissParam(TestsScreeningsArticles.CONTENT_URI);
    public static final Uri SCREENING_NOTIFICATIONS_URI = AppUtils.appendCissParam(TestsScreeningsNotifications.CONTENT_URI);
    /**
     * Shared by every instance in the process; true while a buildResult call is running.
     */
    public static final AtomicBoolean running = new AtomicBoolean(false);
    public static final Parcelable.Creator<SaveScreeningsCommand> CREATOR = new androidx.fragment.app.d_2(26);
    /**
     * Article values and notification values of each parsed dictionary, in the order endDict saw
     * them.
     */
    public final LinkedList<Pair> pendingRecords = new LinkedList<>();

    static {
        String name = SaveScreeningsCommand.class.getName();
        ACTION_EXTRA = name.concat(".ACTION");
        OPERATIONS_COUNT_EXTRA = name.concat(".OPERATIONS_COUNT");
    }

    public SaveScreeningsCommand() {
        super("plists/pregnancy-test_screening.plist");
    }

    public SaveScreeningsCommand(Parcel in) {
        super(in);
    }

    @Override
    public final void fillBundle(Context context, Bundle result) {
        if (!this.pendingRecords.isEmpty()) {
            ArrayList<ContentProviderOperation> arrayListT = new ArrayList<>(32);
            try {
                ContentResolver contentResolver = context.getContentResolver();
                Map<String, AuthorRecord> mapQueryScreenings = queryScreenings(contentResolver);
                Map<String, AuthorRecord> mapQueryScreeningNotifications = queryScreeningNotifications(contentResolver);
                // Both fields are reset here so that back-reference indexes start at 0 for this
                // batch and no configurer from an earlier run is reused.
                this.configurersByUrlPart = new HashMap<>();
                this.articleCount = 0;
                Iterator<Pair> it = this.pendingRecords.iterator();
                while (it.hasNext()) {
                    queueScreeningOperations(arrayListT, mapQueryScreenings, mapQueryScreeningNotifications, it.next());
                }
                // Stored rows that no parsed record matched are deleted, notifications first and
                // then articles.
                if (mapQueryScreeningNotifications != null) {
                    Iterator<AuthorRecord> it2 = mapQueryScreeningNotifications.values().iterator();
                    while (it2.hasNext()) {
                        AuthorRecord next = it2.next();
                        arrayListT.add(ContentProviderOperation.newDelete(SCREENING_NOTIFICATIONS_URI).withSelection("_id=?", new String[]{String.valueOf(next.userId)}).build());
                    }
                }
                if (mapQueryScreenings != null) {
                    Iterator<AuthorRecord> it3 = mapQueryScreenings.values().iterator();
                    while (it3.hasNext()) {
                        AuthorRecord next2 = it3.next();
                        arrayListT.add(ContentProviderOperation.newDelete(SCREENINGS_URI).withSelection("_id=?", new String[]{String.valueOf(next2.userId)}).build());
                    }
                }
                // One result comes back per operation, so length matches the list size; an empty
                // list skips the provider call.
                int length = !arrayListT.isEmpty() ? contentResolver.applyBatch("com.zennezo.provider", arrayListT).length : 0;
                result.putInt(OPERATIONS_COUNT_EXTRA, length);
                ResultStatus.SUCCESS.writeToBundle(200, result);
                return;
            } catch (SQLException | RemoteException | OperationApplicationException e5) {
                logFailure("Fail to save " + this.pendingRecords.size() + " screenings", e5);
            }
        }
        ResultStatus.ERROR.writeToBundle(500, result);
    }

    @Override
    public final Bundle buildResult() {
        AtomicBoolean atomicBoolean = running;
        if (!atomicBoolean.compareAndSet(false, true)) {
            Bundle bundle = new Bundle(3);
            ResultStatus.ERROR.writeToBundle(-101, bundle);
            return bundle;
        }
        try {
            return super.buildResult();
        } finally {
            atomicBoolean.set(false);
        }
    }

    @Override
    public final void endDict() {
        ContentValues contentValues = this.articleValues;
        if (contentValues != null) {
            contentValues.put("import_hashcode", CommonUtils.hashString(contentValues.getAsString("title") + contentValues.getAsString("description") + contentValues.getAsString("content") + contentValues.getAsString("image_name") + contentValues.getAsString("week_icon") + contentValues.getAsString("url_part") + contentValues.getAsString("headline")));
            ContentValues contentValues2 = this.notificationValues;
            contentValues2.put("notification_import_hashcode", CommonUtils.hashString(contentValues2.getAsString("notification_text") + contentValues2.getAsString("notification_day")));
            this.pendingRecords.add(new Pair(this.articleValues, this.notificationValues));
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // No fields are compared, so any two instances are equal, and hashCode agrees by returning
        // the class hash.
        if (this != obj) {
            return obj != null && SaveScreeningsCommand.class == obj.getClass();
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return SaveScreeningsCommand.class.hashCode();
    }

    @Override
    public final void putValue(String key, String value) {
        if (this.articleValues == null) {
            return;
        }
        key.getClass();
        switch (key) {
            case "content":
                this.articleValues.put("content", value);
                break;
            case "description":
                this.articleValues.put("description", value);
                break;
            case "headline":
                this.articleValues.put("headline", value);
                break;
            case "notification_date":
                // Value has the form "wk=<week>,d=<day>"; stored as a day index
                ContentValues contentValues = this.notificationValues;
                // Week defaults to 1 and day to 0 when a part is missing. For example, "wk=3,d=2"
                // gives 3*7+2 = 23, and "d=2" alone gives 9.
                int iParseInt = 0;
                int iParseInt2 = 1;
                for (String strH : value.split(",")) {
                    // A part without "=" throws ArrayIndexOutOfBoundsException and a non-numeric
                    // number throws NumberFormatException; neither is caught here.
                    String[] strArrSplit = strH.split("=");
                    String str2 = strArrSplit[0];
                    String str3 = strArrSplit[1];
                    if (WEEK.equals(str2)) {
                        iParseInt2 = Integer.parseInt(str3);
                    } else if ("d".equals(str2)) {
                        iParseInt = Integer.parseInt(str3);
                    }
                }
                contentValues.put("notification_day", Integer.valueOf((iParseInt2 * 7) + iParseInt));
                break;
            case "notification_text":
                this.notificationValues.put("notification_text", value);
                break;
            case "title":
                this.articleValues.put("title", value);
                break;
            case "url_part":
                // The current url_part goes in front: after url_part_old "b", url_part "a" yields
                // "a;b".
                String asString = this.articleValues.getAsString("url_part");
                if (!TextUtils.isEmpty(asString)) {
                    value = value + ";" + asString;
                }
                this.articleValues.put("url_part", value);
                break;
            case "url_part_old":
                // The old url_part goes behind: after url_part "a", url_part_old "b" also yields
                // "a;b", so the order of the two keys in the dictionary does not change the
                // result.
                String asString2 = this.articleValues.getAsString("url_part");
                if (!TextUtils.isEmpty(asString2)) {
                    value = asString2 + ";" + value;
                }
                this.articleValues.put("url_part", value);
                break;
            case "week_icon":
                this.articleValues.put("week_icon", value);
                break;
            default:
                break;
        }
    }

    @Override
    public final void startDict() {
        // Fresh sets are made for every dictionary, so values never carry over from the previous
        // record.
        this.articleValues = new ContentValues(7);
        this.notificationValues = new ContentValues(4);
    }

    @Override
    public final PlistSink createHandler() {
        return this;
    }

    /**
     * Maps url_part to the stored article's id and import_hashcode. A null hash becomes an empty
     * string, and a null cursor gives an empty immutable map.
     */
    public static Map<String, AuthorRecord> queryScreenings(ContentResolver contentResolver) {
        String[] strArr = {"_id", "url_part", "import_hashcode"};
        Cursor cursorQuery = contentResolver.query(SCREENINGS_URI, strArr, null, null, null);
        if (cursorQuery == null) {
            return Collections.emptyMap();
        }
        try {
            HashMap map = new HashMap();
            while (cursorQuery.moveToNext()) {
                String string = cursorQuery.getString(2);
                long j10 = cursorQuery.getLong(0);
                String string2 = cursorQuery.getString(1);
                if (string == null) {
                    string = "";
                }
                map.put(string2, new AuthorRecord(j10, string2, string, 0));
            }
            return map;
        } finally {
            cursorQuery.close();
        }
    }

    public static Map<String, AuthorRecord> queryScreeningNotifications(ContentResolver contentResolver) {
        String[] strArr = {"notification_id", "url_part", "notification_day", "notification_import_hashcode"};
        // Reads through a different URI than the one the deletes use. The key joins url_part and
        // notification_day, so "abc" and 23 give "abc23", matching the key built in
        // queueScreeningOperations.
        Cursor cursorQuery = contentResolver.query(TestsScreeningsUris.CONTENT_URI, strArr, null, null, null);
        if (cursorQuery == null) {
            return Collections.emptyMap();
        }
        try {
            HashMap map = new HashMap();
            while (cursorQuery.moveToNext()) {
                String string = cursorQuery.getString(3);
                long j10 = cursorQuery.getLong(0);
                String string2 = cursorQuery.getString(1) + cursorQuery.getString(2);
                if (string == null) {
                    string = "";
                }
                map.put(string2, new AuthorRecord(j10, string2, string, 0));
            }
            return map;
        } finally {
            cursorQuery.close();
        }
    }

    /**
     * Queues the operations for one parsed pair, article first and then notification. The
     * back-reference indexes are correct only while articleCount equals the list size, so every
     * added operation must increment it. Example: a new article goes in at index 0 and
     * articleCount becomes 1; its new notification back-references index 0 and lands at index 1.
     */
    public final void queueScreeningOperations(ArrayList<ContentProviderOperation> operations, Map<String, AuthorRecord> existingScreenings, Map<String, AuthorRecord> existingScreeningNotifications, Pair screening) {
        ContentProviderOperation.Builder builderNewInsert;
        ContentValues contentValues = (ContentValues) screening.first;
        String asString = contentValues.getAsString("url_part");
        OperationConfigurer operationConfigurer = null;
        AuthorRecord authorRecord = existingScreenings != null ? existingScreenings.get(asString) : null;
        OperationConfigurer operationConfigurer2 = this.configurersByUrlPart.get(asString);
        Uri uri = SCREENINGS_URI;
        // A url_part already seen in this batch skips the article step and reuses its configurer.
        if (operationConfigurer2 == null) {
            // A new article is referenced by the index of its insert operation in the batch
            if (authorRecord == null) {
                builderNewInsert = ContentProviderOperation.newInsert(uri);
                operationConfigurer = new ArticleIdBackReferenceConfigurer(this.articleCount);
            } else if (!contentValues.getAsString("import_hashcode").equals(authorRecord.guid)) {
                long j10 = authorRecord.userId;
                builderNewInsert = ContentProviderOperation.newUpdate(uri);
                builderNewInsert.withSelection("_id=?", new String[]{String.valueOf(j10)});
                operationConfigurer = new ArticleIdValueConfigurer(j10);
                existingScreenings.remove(asString);
            } else {
                // Unchanged article: no operation is queued, but its row id is still needed for
                // new notifications.
                operationConfigurer = new ArticleIdValueConfigurer(authorRecord.userId);
                existingScreenings.remove(asString);
                builderNewInsert = null;
            }
            if (builderNewInsert != null) {
                builderNewInsert.withValues(contentValues);
                operations.add(builderNewInsert.build());
                this.articleCount++;
            }
            // Stored even in the unchanged case, so a later record with the same url_part takes
            // the reuse branch.
            this.configurersByUrlPart.put(asString, operationConfigurer);
        } else {
            operationConfigurer = operationConfigurer2;
        }
        ContentValues contentValues2 = (ContentValues) screening.second;
        // Built the same way as the keys from queryScreeningNotifications, so stored notifications
        // can be matched.
        String str = contentValues.getAsString("url_part") + contentValues2.getAsString("notification_day");
        AuthorRecord authorRecord2 = existingScreeningNotifications != null ? existingScreeningNotifications.get(str) : null;
        Uri uri2 = SCREENING_NOTIFICATIONS_URI;
        if (authorRecord2 == null) {
            builderNewInsert = ContentProviderOperation.newInsert(uri2);
            // Only an insert sets notification_article_id; an update keeps whatever article id the
            // row already has.
            operationConfigurer.configure(builderNewInsert);
        } else if (!contentValues2.getAsString("notification_import_hashcode").equals(authorRecord2.guid)) {
            long j11 = authorRecord2.userId;
            builderNewInsert = ContentProviderOperation.newUpdate(uri2);
            builderNewInsert.withSelection("_id=?", new String[]{String.valueOf(j11)});
            existingScreeningNotifications.remove(str);
        } else {
            builderNewInsert = null;
            // An unchanged notification is only removed from the map, which keeps it from being
            // deleted later.
            existingScreeningNotifications.remove(str);
        }
        if (builderNewInsert != null) {
            builderNewInsert.withValues(contentValues2);
            operations.add(builderNewInsert.build());
            this.articleCount++;
        }
    }
}
