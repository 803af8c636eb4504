/*
 * Turns the bundled pregnancy test/screening plist into article and notification rows and syncs
 * them with what the content provider already holds. The SAX events from the parent parser arrive
 * through onNewItem, onValue and onItemComplete, which build one article/notification
 * ContentValues pair per dict and stamp each with a content hash. Once parsing ends, returnResult
 * calls saveScreenings, which loads the stored rows into maps keyed by url_part (plus the
 * notification day for notifications). It then queues inserts for new rows, updates where the hash
 * changed and deletes for stored rows the plist no longer has, and applies them as one batch.
 */
package com.zennezo.content.commands;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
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

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.util.Pair;

import com.zennezo.commons.contracts.ContractUtils;
import com.zennezo.content.WTEContentContract;
import com.zennezo.net.Status;
import com.zennezo.utils.HashUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Command to parse tests_screening and save it into appropriate store.
 */
public class SaveTestsScreeningCommand extends SimplePlistParserCommand implements ValueBinder {

    public static final String TAG = SaveTestsScreeningCommand.class.getName();

    public static final String ACTION = TAG + ".ACTION";

    /**
     * Result-bundle key holding the number of results returned by the batch; it is 0 when parsing
     * matched the store exactly and nothing was applied.
     */
    public static final String EXTRA_OPERATIONS_COUNT = TAG + ".OPERATIONS_COUNT";
    public static final Parcelable.Creator<SaveTestsScreeningCommand> CREATOR
            = new Parcelable.Creator<SaveTestsScreeningCommand>() {

        @Override
        public SaveTestsScreeningCommand createFromParcel(Parcel source) {
            return new SaveTestsScreeningCommand(source);
        }

        @Override
        public SaveTestsScreeningCommand[] newArray(int size) {
            return new SaveTestsScreeningCommand[size];
        }
    };


    /**
     * Both URIs carry the caller-is-sync-adapter parameter; ARTICLES_URI also serves the article
     * query, while notifications are queried through the merged URI.
     */
    public static final Uri ARTICLES_URI = ContractUtils.addCallerIsSyncAdapterParameter(
            WTEContentContract.TestsScreening.Articles.CONTENT_URI);
    public static final Uri NOTIFICATIONS_URI = ContractUtils.addCallerIsSyncAdapterParameter(
            WTEContentContract.TestsScreening.Notifications.CONTENT_URI);

    /**
     * One-row selection by _id, reused for the updates and deletes of both tables with the local
     * row id as its only argument.
     */
    private static final String SELECT_ARTICLE_ID_FORMAT = "_id=?";
    /**
     * Column order must stay in step with the INDEX_ARTICLE_* constants below.
     */
    private static final String[] SELECT_ARTICLES = new String[]{
            "_id",
            "url_part",
            "import_hashcode"
    };
    private static final int INDEX_ARTICLE_ID = 0;
    private static final int INDEX_ARTICLE_URL_PART = 1;
    private static final int INDEX_ARTICLE_IMPORT_HASHCODE = 2;
    /**
     * Column order must stay in step with the INDEX_NOTIFICATION_* constants below.
     */
    private static final String[] SELECT_NOTIFICATIONS = new String[]{
            "notification_id",
            "url_part",
            "notification_day",
            "notification_import_hashcode"
    };
    private static final int INDEX_NOTIFICATION_ID = 0;
    private static final int INDEX_NOTIFICATION_URL_PART = 1;
    private static final int INDEX_NOTIFICATION_DAY = 2;
    private static final int INDEX_NOTIFICATION_IMPORT_HASHCODE = 3;
    /**
     * Process-wide flag shared by every instance, so only one run can parse and save at a time.
     */
    public static final AtomicBoolean RUNNING = new AtomicBoolean(false);


    /**
     * Filled by onItemComplete with one pair per parsed dict; several pairs may share an article
     * url_part, which addOperations collapses to one article row.
     */
    public final List<Pair<ContentValues, ContentValues>> pairs = new LinkedList<>();
    /**
     * Values of the dict being parsed, replaced on each onNewItem; while null, onValue and
     * onItemComplete ignore input.
     */
    public ContentValues articleValues;
    public ContentValues notificationValues;
    /**
     * Index that the next operation appended by addOperations will have in the batch list; delete
     * operations appended later are not counted.
     */
    public int operationIndex;

    /**
     * Maps each article url_part to how its notifications link to it, so only the first pair for
     * an article queues the article operation.
     */
    public Map<String, BuilderSetter> setters;


    public SaveTestsScreeningCommand() {
        // Asset path of the plist read by the parent's getInputStream.
        super("plists/pregnancy-test_screening.plist");
    }


    /**
     * Restores only the plist path; parsed pairs and setters are never parcelled.
     */
    public SaveTestsScreeningCommand(Parcel parcel) {
        super(parcel);
    }


    public void submit(Context context) {
        super.submit(context, ACTION);
    }


    /**
     * Very *very* (don't) simple hashing method to define changes in imported data.
     */
    public static String articleHash(ContentValues article) {
        // Fields are concatenated in a fixed order, and null fields go in as "null", so changing
        // the order or the set of fields changes every hash and forces an update of each stored
        // article on the next import.
        StringBuilder sb = new StringBuilder();

        sb.append(article.getAsString("title"))
                .append(article.getAsString("description"))
                .append(article.getAsString("content"))
                .append(article.getAsString("image_name"))
                .append(article.getAsString("week_icon"))
                .append(article.getAsString("url_part"))
                .append(article.getAsString("headline"));

        return HashUtils.computeWeakHash(sb.toString());
    }


    /**
     * See {@link #articleHash(ContentValues)}.
     */
    public static String notificationHash(ContentValues notification) {
        StringBuilder sb = new StringBuilder();
        // notification_day holds the integer from parseDay, read back here as its decimal string.
        sb.append(notification.getAsString("notification_text"))
                .append(notification.getAsString("notification_day"));
        return HashUtils.computeWeakHash(sb.toString());
    }


    /**
     * Converts comma-separated key=value parts into a day count weeks*7+days, where weeks defaults
     * to 1 and days to 0; "wk=3,d=2" gives 23 and "d=4" gives 11. Unknown keys are ignored, a part
     * without "=" throws ArrayIndexOutOfBoundsException and a non-numeric value throws
     * NumberFormatException.
     */
    public static int parseDay(String date) {
        int days = 0;
        int weeks = 1;
        for (String dd : date.split(",")) {
            String[] kv = dd.split("=");
            String key = kv[0];
            String value = kv[1];
            if ("wk".equals(key)) {
                weeks = Integer.parseInt(value);
            } else if ("d".equals(key)) {
                days = Integer.parseInt(value);
            }
        }
        return weeks * 7 + days;
    }


    /**
     * Queues at most one article and one notification operation for a pair. It removes every
     * stored row it matches from the lookup maps, so whatever is left afterwards can be deleted.
     * It relies on setters and operationIndex having been reset by saveScreenings.
     */
    public final void addOperations(
            ArrayList<ContentProviderOperation> operations,
            Map<String, LookupData> articles,
            Map<String, LookupData> notifications,
            Pair<ContentValues, ContentValues> pair) {
        BuilderSetter articleSetter = null,
                notificationSetter = null;

        ContentValues article = pair.first;
        String articleKey = article.getAsString("url_part");

        LookupData articleData = articles != null ? articles.get(articleKey) : null;

        ContentProviderOperation.Builder operation;
        // A known setter means an earlier pair already handled this article, so no second insert
        // or update is queued for it.
        BuilderSetter existing = setters.get(articleKey);
        if (existing == null) {
            if (articleData == null) {
                operation = ContentProviderOperation.newInsert(ARTICLES_URI);
                // The index is taken before the increment below, so it is this insert's own
                // position: with 4 operations already queued, the insert sits at index 4 and later
                // notifications back-reference result 4.
                articleSetter = new BackReferenceSetter(operationIndex);
            } else {
                String hashcode = article.getAsString("import_hashcode");
                // A differing hash updates the stored row by its local id; an equal hash queues
                // nothing but still links notifications to the existing id.
                if (!hashcode.equals(articleData.hash)) {
                    operation = ContentProviderOperation.newUpdate(ARTICLES_URI)
                            .withSelection(SELECT_ARTICLE_ID_FORMAT, new String[]{String.valueOf(articleData.localId)});
                    articleSetter = new ArticleIdSetter(articleData.localId);
                } else {
                    operation = null;
                    articleSetter = new ArticleIdSetter(articleData.localId);
                }
                // Removing the entry marks the stored article as seen, so saveScreenings will not
                // delete it.
                articles.remove(articleKey);
            }
            if (operation != null) {
                operation.withValues(article);
                operations.add(operation.build());
                operationIndex++;
            }
            setters.put(articleKey, articleSetter);
        } else {
            articleSetter = existing;
        }

        ContentValues notification = pair.second;
        // Same concatenation as queryNotifications builds, e.g. url_part "a;b" with day 23 gives
        // "a;b23".
        String key = article.getAsString("url_part") +
                notification.getAsString("notification_day");
        LookupData notificationData = notifications != null ? notifications.get(key) : null;
        if (notificationData == null) {
            operation = ContentProviderOperation.newInsert(NOTIFICATIONS_URI);
            // New notifications reuse the article's setter, which writes either a back reference
            // to the article insert or the article's literal local id.
            notificationSetter = articleSetter;
            notificationSetter.apply(operation);
        } else {
            String hashcode = notification.getAsString("notification_import_hashcode");
            if (!hashcode.equals(notificationData.hash)) {
                operation = ContentProviderOperation.newUpdate(NOTIFICATIONS_URI)
                        .withSelection(SELECT_ARTICLE_ID_FORMAT, new String[]{String.valueOf(notificationData.localId)});
            } else {
                operation = null;
            }
            // Seen notifications leave the map so they escape the trailing deletes.
            notifications.remove(key);
        }
        if (operation != null) {
            operation.withValues(notification);
            operations.add(operation.build());
            operationIndex++;
        }
    }


    public final Map<String, LookupData> queryArticles(ContentResolver cr) {
        // Reads every stored article; a null cursor yields an empty map, so every parsed article
        // becomes an insert.
        Cursor c = cr.query(ARTICLES_URI, SELECT_ARTICLES, null, null, null);
        if (c == null) {
            return Collections.emptyMap();
        }
        try {
            Map<String, LookupData> map = new HashMap<>();
            while (c.moveToNext()) {
                long articleId = c.getLong(INDEX_ARTICLE_ID);
                String articleUrlPart = c.getString(INDEX_ARTICLE_URL_PART);
                String articleHashcode = c.getString(INDEX_ARTICLE_IMPORT_HASHCODE);
                // Keeps the stored hash non-null for the equals comparison in addOperations.
                if (articleHashcode == null) {
                    articleHashcode = "";
                }
                // The url_part is used as the lookup key, matching the key addOperations reads
                // from the parsed article.
                LookupData data = new LookupData(articleId, articleUrlPart, articleHashcode, 0);
                map.put(data.key, data);
            }
            return map;
        } finally {
            c.close();
        }
    }


    public final Map<String, LookupData> queryNotifications(ContentResolver cr) {
        // The merged URI returns each notification with its article's url_part, so the key can be
        // rebuilt as url_part + day without a second query.
        Cursor c = cr.query(
                WTEContentContract.TestsScreening.CONTENT_URI_MERGED,
                SELECT_NOTIFICATIONS,
                null,
                null,
                null);
        if (c == null) {
            return Collections.emptyMap();
        }
        try {
            Map<String, LookupData> map = new HashMap<>();
            while (c.moveToNext()) {
                long notificationId = c.getLong(INDEX_NOTIFICATION_ID);
                String notificationUrlPart = c.getString(INDEX_NOTIFICATION_URL_PART);
                String notificationDay = c.getString(INDEX_NOTIFICATION_DAY);
                String notificationHashcode = c.getString(INDEX_NOTIFICATION_IMPORT_HASHCODE);
                if (notificationHashcode == null) {
                    notificationHashcode = "";
                }
                // Key is url_part followed by the day, the same form addOperations builds.
                LookupData data = new LookupData(
                        notificationId, notificationUrlPart + notificationDay, notificationHashcode, 0);
                map.put(data.key, data);
            }
            return map;
        } finally {
            c.close();
        }
    }


    @VisibleForTesting
    public void saveScreenings(
            Context context, List<Pair<ContentValues, ContentValues>> pairs, Bundle bundle) {
        int operationCount = 0;
        if (!pairs.isEmpty()) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>(32);
            try {
                ContentResolver contentResolver = context.getContentResolver();
                Map<String, LookupData> articles = queryArticles(contentResolver);
                Map<String, LookupData> notifications = queryNotifications(contentResolver);

                // Fresh state per call keeps back-reference indexes relative to this batch only.
                setters = new HashMap<>();
                operationIndex = 0;

                for (Pair<ContentValues, ContentValues> pair : pairs) {
                    addOperations(operations, articles, notifications, pair);
                }
                // Stored notifications that no parsed pair matched are deleted; these deletes are
                // queued ahead of the article deletes.
                if (notifications != null) {
                    for (LookupData data : notifications.values()) {
                        operations.add(ContentProviderOperation.newDelete(NOTIFICATIONS_URI)
                                .withSelection(SELECT_ARTICLE_ID_FORMAT, new String[]{String.valueOf(data.localId)})
                                .build());
                    }
                }
                // Stored articles that no parsed pair matched are deleted.
                if (articles != null) {
                    for (LookupData data : articles.values()) {
                        operations.add(ContentProviderOperation.newDelete(ARTICLES_URI)
                                .withSelection(SELECT_ARTICLE_ID_FORMAT, new String[]{String.valueOf(data.localId)})
                                .build());
                    }
                }
                if (!operations.isEmpty()) {
                    // All inserts, updates and deletes go to the provider authority in one
                    // applyBatch call, so back references can resolve against earlier results.
                    ContentProviderResult[] result = contentResolver.applyBatch(
                            "com.zennezo.provider",
                            operations);
                    operationCount = result.length;
                }
                bundle.putInt(EXTRA_OPERATIONS_COUNT, operationCount);
                Status.SUCCESS.setStatus(bundle, 200);
                // Returning here skips the ERROR status set below.
                return;
            } catch (SQLException | RemoteException | OperationApplicationException e) {
                // Listed exceptions are logged and fall through to the ERROR status; any other
                // exception propagates to the caller.
                logException("Fail to save " + pairs.size() + " screenings", e);
            }
        }
        Status.ERROR.setStatus(bundle, 500);
    }


    @Override
    public void onNewItem(String key) {
        int SIZE = 7;
        // Each dict starts a fresh pair of value sets; the previous ones stay referenced from
        // pairs.
        articleValues = new ContentValues(SIZE);
        notificationValues = new ContentValues(4);
    }


    @Override
    public void onItemComplete(String key) {
        if (articleValues != null) {
            // Hashes are computed only after every value of the dict has arrived and are stored in
            // the values, so they are saved with the row and compared on the next import.
            articleValues.put(
                    "import_hashcode",
                    articleHash(articleValues));
            notificationValues.put(
                    "notification_import_hashcode",
                    notificationHash(notificationValues));
            pairs.add(new Pair<>(articleValues, notificationValues));
        }
    }


    @Override
    public void onAddArray(String array, String name) {
        // STUB
    }


    @Override
    public void onArrayComplete(String array) {
        // STUB
    }


    /**
     * Parses corresponding pregnancy-test property.
     */
    @Override
    public void onValue(String array, String key, String value) {
        // Values outside any dict are dropped, as are keys not listed below.
        if (articleValues != null) {
            switch (key) {
                case "title":
                    articleValues.put("title", value);
                    break;
                case "description":
                    articleValues.put("description", value);
                    break;
                case "content":
                    articleValues.put("content", value);
                    break;
                case "week_icon":
                    articleValues.put("week_icon", value);
                    break;
                case "url_part":
                    {
                        // The url_part value is prepended to any existing text, so arrival order
                        // does not matter: "a" then url_part_old "b", or url_part_old "b" then
                        // "a", both give "a;b".
                        String urlPart = articleValues.getAsString("url_part");
                        if (!TextUtils.isEmpty(urlPart)) {
                            urlPart = String.format("%s;%s",
                                    value,
                                    urlPart);
                        } else {
                            urlPart = value;
                        }
                        articleValues.put("url_part", urlPart);
                    }
                    break;
                case "url_part_old":
                    {
                        // The url_part_old value is appended after any existing url_part text, the
                        // mirror of the case above.
                        String urlPart = articleValues.getAsString("url_part");
                        if (!TextUtils.isEmpty(urlPart)) {
                            urlPart = String.format("%s;%s",
                                    urlPart,
                                    value);
                        } else {
                            urlPart = value;
                        }
                        articleValues.put("url_part", urlPart);
                    }
                    break;
                case "headline":
                    articleValues.put("headline", value);
                    break;
                case "notification_text":
                    notificationValues.put("notification_text", value);
                    break;
                case "notification_date":
                    // The plist's date text is stored as the integer day count from parseDay.
                    notificationValues.put(
                            "notification_day",
                            parseDay(value));
                    break;
            }
        }
    }


    @Override
    public void returnResult(Context context, Bundle bundle) {
        // Called once parsing completes, with the pairs collected from every dict.
        saveScreenings(context, pairs, bundle);
    }


    @NonNull
    @Override
    public Bundle run() {
        // A concurrent call does not wait; it returns at once with an ERROR status, while the
        // finally clears the flag even when parsing throws.
        if (RUNNING.compareAndSet(false, true)) {
            try {
                return super.run();
            } finally {
                RUNNING.set(false);
            }
        } else {
            Bundle bundle = new Bundle(3);
            Status.ERROR.setStatus(bundle, -101);
            return bundle;
        }
    }


    @Override
    public ValueBinder getValueBinder() {
        // Parser events are delivered to this command itself, so it collects the pairs.
        return this;
    }


    @Override
    public boolean equals(Object obj) {
        // Any two instances compare equal and share a hash code, whatever their plist path or
        // parsed state.
        if (this == obj) {
            return true;
        }
        return obj != null && getClass() == obj.getClass();
    }


    @Override
    public int hashCode() {
        return getClass().hashCode();
    }


    /**
     * Provide means to save entities.
     */
    public interface BuilderSetter {

        /**
         * Writes the notification's article link into an insert builder.
         */
        void apply(ContentProviderOperation.Builder builder);
    }


    /**
     * Creates back reference to operation's index in outer list.
     */
    public static final class BackReferenceSetter implements BuilderSetter {

        /**
         * Batch index of the article insert whose result supplies the notification's article id.
         */
        public final int index;


        public BackReferenceSetter(int index) {
            this.index = index;
        }


        @Override
        public void apply(ContentProviderOperation.Builder builder) {
            // The id comes from the result of the operation at index, which lets a notification
            // point to an article inserted in the same batch.
            builder.withValueBackReference("notification_article_id", index);
        }
    }


    /**
     * Sets value -- article local id.
     */
    public static final class ArticleIdSetter implements BuilderSetter {

        public final long articleId;


        public ArticleIdSetter(long articleId) {
            this.articleId = articleId;
        }


        @Override
        public void apply(ContentProviderOperation.Builder builder) {
            // Used when the article already exists, so its local id is known before the batch
            // runs.
            builder.withValue("notification_article_id", articleId);
        }
    }
}
