/*
 * Serves the app's SQLite tables to content resolvers under four authorities. A static UriMatcher
 * turns each URI into an int code whose high bits say "single row" or "whole table", and
 * getTableName turns that code into a table name or join expression. query, insert, update and
 * delete share that lookup, then apply per-code special cases that rewrite the table, selection,
 * projection or grouping. After a write, notifyRelatedChanges notifies the request URI and any
 * derived views built from the changed table, and writes to the user table are also copied into
 * account user data. onCreate must run before any other entry point because it creates the shared
 * databaseHelper.
 */
package com.zennezo.content;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.CancellationSignal;
import android.text.TextUtils;

import com.zennezo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import app.account.AccountHelper;
import app.account.AccountStore;
import app.sync2.ArticleFeedback;
import app.sync2.BabySizeCategories;
import app.sync2.BabySizeCategorySponsors;
import app.sync2.BabySizes;
import app.sync2.BabySizesAll;
import app.sync2.BookmarkedTopicsContract;
import app.sync2.Children;
import app.sync2.ConsentSnapshots;
import app.sync2.DatabaseHelper;
import app.sync2.DiscussionLastPosition;
import app.sync2.DueDateGroupsContract;
import app.sync2.FeedingActivityContract;
import app.sync2.FeedingEventsContract;
import app.sync2.FeedingMerged;
import app.sync2.FeedingMetricsContract;
import app.sync2.History;
import app.sync2.IgnoredUsersContract;
import app.sync2.JoinedGroupsContract;
import app.sync2.JournalActivity;
import app.sync2.JournalEvents;
import app.sync2.JournalMerged;
import app.sync2.JournalMetrics;
import app.sync2.MemoryRecords;
import app.sync2.MemoryRecordsMerged;
import app.sync2.MessagesReported;
import app.sync2.NotificationAlarmsContract;
import app.sync2.ParentingNotificationHistory;
import app.sync2.ParentingNotifications;
import app.sync2.PostRegNotificationHistory;
import app.sync2.PostRegNotifications;
import app.sync2.PregnancyAdditionalNotifications;
import app.sync2.PregnancyWeeklyNotifications;
import app.sync2.ProviderUtils;
import app.sync2.SubscriptionsNl;
import app.sync2.SurveyViews;
import app.sync2.SymptomsNotificationHistory;
import app.sync2.SymptomsNotifications;
import app.sync2.TestsScreeningsArticles;
import app.sync2.TestsScreeningsNotifications;
import app.sync2.TestsScreeningsUris;
import app.sync2.TryingToConceive;
import app.sync2.Users;
import app.sync2.VerificationContract;
import app.sync2.VideoHistoryContract;
import app.consent2.MultiTypeHolder;
import app.sync2.AccountUriUtils;
import com.zennezo.commons.contracts.ContractUtils;
import com.zennezo.commons.utils.CompatibilityUtils;

public class WTEContentProvider extends ContentProvider {

    /**
     * Each table path is registered under exactly one of these authorities, so a path sent with
     * another authority does not match and matchUri throws.
     */
    private static final String AUTHORITY = "com.zennezo.provider";
    private static final String AUTHORITY_CONTENT = "com.zennezo.provider.content";
    private static final String AUTHORITY_COMMUNITY = "com.zennezo.provider.community";
    private static final String AUTHORITY_FEEDING = "com.zennezo.provider.feeding";

    // Matched codes carry a flag telling a single row (item) from a whole table (dir)
    private static final int MATCH_ITEM = 0x10000000;
    /**
     * Both flags sit in bits 28 and 29, below the sign bit, so every registered code is positive
     * and stays apart from UriMatcher.NO_MATCH (-1).
     */
    private static final int MATCH_DIR = 0x20000000;
    /**
     * Masking a code keeps only its flag bits. For example USER_ID = 0x10000000 | 11, and
     * 0x1000000B & MATCH_TYPE_MASK gives MATCH_ITEM; a result that is neither flag is rejected as
     * an unknown URI.
     */
    private static final int MATCH_TYPE_MASK = 0x30000000;

    /**
     * Numbering pattern: a table gets a multiple of ten for its dir code and that number plus one
     * for its item code. A second view over the same table takes the next pair, as with 322/323 or
     * 352/353.
     */
    private static final int USER = MATCH_DIR | 10;
    private static final int USER_ID = MATCH_ITEM | 11;

    private static final int CHILD = MATCH_DIR | 20;
    private static final int CHILD_ID = MATCH_ITEM | 21;

    private static final int HISTORY = MATCH_DIR | 50;
    private static final int HISTORY_ID = MATCH_ITEM | 51;

    private static final int TS_ARTICLES = MATCH_DIR | 70;
    private static final int TS_ARTICLES_ID = MATCH_ITEM | 71;

    private static final int TS_NOTIFICATIONS = MATCH_DIR | 72;
    private static final int TS_NOTIFICATIONS_ID = MATCH_ITEM | 73;

    private static final int TS_MERGED = MATCH_DIR | 74;
    private static final int TS_MERGED_ID = MATCH_ITEM | 75;

    private static final int JOINED_GROUPS = MATCH_DIR | 80;
    private static final int JOINED_GROUPS_ID = MATCH_ITEM | 81;

    private static final int BOOKMARKED_TOPICS = MATCH_DIR | 90;
    private static final int BOOKMARKED_TOPICS_ID = MATCH_ITEM | 91;

    private static final int DISCUSSION_LAST_POSITION = MATCH_DIR | 110;
    private static final int DISCUSSION_LAST_POSITION_ID = MATCH_ITEM | 111;

    private static final int VIDEO_HISTORY = MATCH_DIR | 120;
    private static final int VIDEO_HISTORY_ID = MATCH_ITEM | 121;

    private static final int IGNORED_USERS = MATCH_DIR | 140;
    private static final int IGNORED_USERS_ID = MATCH_ITEM | 141;

    private static final int BABY_SIZES = MATCH_DIR | 150;
    private static final int BABY_SIZES_ID = MATCH_ITEM | 151;

    private static final int BABY_SIZE_CATEGORIES = MATCH_DIR | 160;
    private static final int BABY_SIZE_CATEGORIES_ID = MATCH_ITEM | 161;

    private static final int BABY_SIZES_ALL = MATCH_DIR | 170;
    private static final int BABY_SIZES_ALL_ID = MATCH_ITEM | 171;

    private static final int VERIFICATION_CODE = MATCH_DIR | 180;
    private static final int VERIFICATION_CODE_ID = MATCH_ITEM | 181;

    private static final int REPORTED_MESSAGES = MATCH_DIR | 190;
    private static final int REPORTED_MESSAGES_ID = MATCH_ITEM | 191;

    private static final int DUE_DATE_GROUPS = MATCH_DIR | 200;
    private static final int DUE_DATE_GROUPS_ID = MATCH_ITEM | 201;

    private static final int PREGNANCY_WEEKLY_NOTIFICATIONS = MATCH_DIR | 210;
    private static final int PREGNANCY_WEEKLY_NOTIFICATIONS_ID = MATCH_ITEM | 211;

    private static final int MEMORY_RECORDS = MATCH_DIR | 220;
    private static final int MEMORY_RECORDS_ID = MATCH_ITEM | 221;

    private static final int MEMORY_RECORDS_MERGED = MATCH_DIR | 230;
    private static final int MEMORY_RECORDS_MERGED_ID = MATCH_ITEM | 231;

    private static final int SURVEY_VIEWS = MATCH_DIR | 240;
    private static final int SURVEY_VIEWS_ID = MATCH_ITEM | 241;

    private static final int SUBSCRIPTIONS_NL = MATCH_DIR | 250;
    private static final int SUBSCRIPTIONS_NL_ID = MATCH_ITEM | 251;

    private static final int TRYING_TO_CONCEIVE = MATCH_DIR | 260;
    private static final int TRYING_TO_CONCEIVE_ID = MATCH_ITEM | 261;

    private static final int PREGNANCY_ADDITIONAL_NOTIFICATIONS = MATCH_DIR | 270;
    private static final int PREGNANCY_ADDITIONAL_NOTIFICATIONS_ID = MATCH_ITEM | 271;

    private static final int PARENTING = MATCH_DIR | 280;
    private static final int PARENTING_ID = MATCH_ITEM | 281;

    private static final int PARENTING_HISTORY = MATCH_DIR | 290;
    private static final int PARENTING_HISTORY_ID = MATCH_ITEM | 291;

    private static final int FEEDING_ACTIVITY = MATCH_DIR | 300;
    private static final int FEEDING_ACTIVITY_ID = MATCH_ITEM | 301;

    private static final int FEEDING_METRICS = MATCH_DIR | 310;
    private static final int FEEDING_METRICS_ID = MATCH_ITEM | 311;

    private static final int FEEDING_EVENTS = MATCH_DIR | 320;
    private static final int FEEDING_EVENTS_ID = MATCH_ITEM | 321;
    /**
     * A second URI over feeding_events; query and delete treat it as the events joined to their
     * activity rather than the plain table.
     */
    private static final int FEEDING_EVENTS_SYNCED = MATCH_DIR | 322;
    private static final int FEEDING_EVENTS_SYNCED_ID = MATCH_ITEM | 323;

    private static final int FEEDING_MERGED = MATCH_DIR | 330;
    private static final int FEEDING_MERGED_ID = MATCH_ITEM | 331;
    private static final int FEEDING_MERGED_LAST = MATCH_DIR | 332;
    private static final int FEEDING_MERGED_LAST_ID = MATCH_ITEM | 333;

    private static final int SPONSORS = MATCH_DIR | 340;
    private static final int SPONSORS_ID = MATCH_ITEM | 341;

    private static final int CONSENT_SNAPSHOTS = MATCH_DIR | 350;
    private static final int CONSENT_SNAPSHOTS_ID = MATCH_ITEM | 351;
    private static final int CONSENT_SNAPSHOTS_ORPHANS = MATCH_DIR | 352;
    private static final int CONSENT_SNAPSHOTS_ORPHANS_ID = MATCH_ITEM | 353;

    private static final int ARTICLE_FEEDBACK = MATCH_DIR | 360;
    private static final int ARTICLE_FEEDBACK_ID = MATCH_ITEM | 361;

    private static final int JOURNAL_ACTIVITY = MATCH_DIR | 370;
    private static final int JOURNAL_ACTIVITY_ID = MATCH_ITEM | 371;

    private static final int JOURNAL_METRICS = MATCH_DIR | 380;
    private static final int JOURNAL_METRICS_ID = MATCH_ITEM | 381;

    private static final int JOURNAL_EVENTS = MATCH_DIR | 390;
    private static final int JOURNAL_EVENTS_ID = MATCH_ITEM | 391;
    private static final int JOURNAL_EVENTS_SYNCED = MATCH_DIR | 392;
    private static final int JOURNAL_EVENTS_SYNCED_ID = MATCH_ITEM | 393;

    private static final int JOURNAL_MERGED = MATCH_DIR | 400;
    private static final int JOURNAL_MERGED_ID = MATCH_ITEM | 401;
    private static final int JOURNAL_MERGED_LAST = MATCH_DIR | 402;
    private static final int JOURNAL_MERGED_LAST_ID = MATCH_ITEM | 403;

    private static final int LOCAL_ALARMS = MATCH_DIR | 410;
    private static final int LOCAL_ALARMS_ID = MATCH_ITEM | 411;
    private static final int LOCAL_ALARMS_GROUPED = MATCH_DIR | 412;
    private static final int LOCAL_ALARMS_GROUPED_ID = MATCH_ITEM | 413;

    private static final int SYMPTOMS_NOTIFICATIONS = MATCH_DIR | 500;
    private static final int SYMPTOMS_NOTIFICATIONS_ID = MATCH_ITEM | 501;

    private static final int SYMPTOMS_NOTIFICATIONS_HISTORY = MATCH_DIR | 510;
    private static final int SYMPTOMS_NOTIFICATIONS_HISTORY_ID = MATCH_ITEM | 511;

    private static final int POST_REG_NOTIFICATIONS = MATCH_DIR | 520;
    private static final int POST_REG_NOTIFICATIONS_ID = MATCH_ITEM | 521;

    private static final int POST_REG_NOTIFICATIONS_HISTORY = MATCH_DIR | 530;
    private static final int POST_REG_NOTIFICATIONS_HISTORY_ID = MATCH_ITEM | 531;


    /**
     * Built once in the static initializer and shared by matchUri for every entry point; it is
     * public, so other code can match URIs the same way.
     */
    public static final UriMatcher uriMatcher;
    static {

        // NO_MATCH is the root code, so any URI not registered below makes match return -1, which
        // matchUri rejects.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Each table registers two patterns: its contract path for the dir code, and the path plus
        // "/#" for the item code. "#" matches only a numeric segment, so "<path>/42" gives the
        // item code and "<path>/abc" matches nothing.
        String path = Users.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY, path, USER);
        matcher.addURI(AUTHORITY, path + "/#", USER_ID);

        path = Children.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY, path, CHILD);
        matcher.addURI(AUTHORITY, path + "/#", CHILD_ID);

        path = History.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY, path, HISTORY);
        matcher.addURI(AUTHORITY, path + "/#", HISTORY_ID);

        // Article, notification and baby-size tables use the content authority; the joined
        // TS_MERGED view is registered there too.
        path = TestsScreeningsArticles.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_CONTENT, path, TS_ARTICLES);
        matcher.addURI(AUTHORITY_CONTENT, path + "/#", TS_ARTICLES_ID);

        path = TestsScreeningsNotifications.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_CONTENT, path, TS_NOTIFICATIONS);
        matcher.addURI(AUTHORITY_CONTENT, path + "/#", TS_NOTIFICATIONS_ID);

        path = TestsScreeningsUris.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_CONTENT, path, TS_MERGED);
        matcher.addURI(AUTHORITY_CONTENT, path + "/#", TS_MERGED_ID);

        path = JoinedGroupsContract.contentUri.getPath();
        matcher.addURI(AUTHORITY_COMMUNITY, path, JOINED_GROUPS);
        matcher.addURI(AUTHORITY_COMMUNITY, path + "/#", JOINED_GROUPS_ID);

        path = BookmarkedTopicsContract.contentUri.getPath();
        matcher.addURI(AUTHORITY_COMMUNITY, path, BOOKMARKED_TOPICS);
        matcher.addURI(AUTHORITY_COMMUNITY, path + "/#", BOOKMARKED_TOPICS_ID);

        path = DiscussionLastPosition.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_COMMUNITY, path, DISCUSSION_LAST_POSITION);
        matcher.addURI(AUTHORITY_COMMUNITY, path + "/#", DISCUSSION_LAST_POSITION_ID);

        // Video history is registered under the main authority, unlike its community-authority
        // neighbours.
        path = VideoHistoryContract.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY, path, VIDEO_HISTORY);
        matcher.addURI(AUTHORITY, path + "/#", VIDEO_HISTORY_ID);

        path = IgnoredUsersContract.contentUri.getPath();
        matcher.addURI(AUTHORITY_COMMUNITY, path, IGNORED_USERS);
        matcher.addURI(AUTHORITY_COMMUNITY, path + "/#", IGNORED_USERS_ID);

        path = BabySizes.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_CONTENT, path, BABY_SIZES);
        matcher.addURI(AUTHORITY_CONTENT, path + "/#", BABY_SIZES_ID);

        path = BabySizeCategories.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_CONTENT, path, BABY_SIZE_CATEGORIES);
        matcher.addURI(AUTHORITY_CONTENT, path + "/#", BABY_SIZE_CATEGORIES_ID);

        path = BabySizesAll.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_CONTENT, path, BABY_SIZES_ALL);
        matcher.addURI(AUTHORITY_CONTENT, path + "/#", BABY_SIZES_ALL_ID);

        path = VerificationContract.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY, path, VERIFICATION_CODE);
        matcher.addURI(AUTHORITY, path + "/#", VERIFICATION_CODE_ID);

        path = MessagesReported.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_COMMUNITY, path, REPORTED_MESSAGES);
        matcher.addURI(AUTHORITY_COMMUNITY, path + "/#", REPORTED_MESSAGES_ID);

        path = DueDateGroupsContract.contentUri.getPath();
        matcher.addURI(AUTHORITY_COMMUNITY, path, DUE_DATE_GROUPS);
        matcher.addURI(AUTHORITY_COMMUNITY, path + "/#", DUE_DATE_GROUPS_ID);

        path = PregnancyWeeklyNotifications.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_CONTENT, path, PREGNANCY_WEEKLY_NOTIFICATIONS);
        matcher.addURI(AUTHORITY_CONTENT, path + "/#", PREGNANCY_WEEKLY_NOTIFICATIONS_ID);

        path = MemoryRecords.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY, path, MEMORY_RECORDS);
        matcher.addURI(AUTHORITY, path + "/#", MEMORY_RECORDS_ID);

        path = MemoryRecordsMerged.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY, path, MEMORY_RECORDS_MERGED);
        matcher.addURI(AUTHORITY, path + "/#", MEMORY_RECORDS_MERGED_ID);

        path = SurveyViews.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY, path, SURVEY_VIEWS);
        matcher.addURI(AUTHORITY, path + "/#", SURVEY_VIEWS_ID);

        path = ArticleFeedback.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY, path, ARTICLE_FEEDBACK);
        matcher.addURI(AUTHORITY, path + "/#", ARTICLE_FEEDBACK_ID);

        path = SubscriptionsNl.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY, path, SUBSCRIPTIONS_NL);
        matcher.addURI(AUTHORITY, path + "/#", SUBSCRIPTIONS_NL_ID);

        path = TryingToConceive.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY, path, TRYING_TO_CONCEIVE);
        matcher.addURI(AUTHORITY, path + "/#", TRYING_TO_CONCEIVE_ID);

        path = PregnancyAdditionalNotifications.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_CONTENT, path, PREGNANCY_ADDITIONAL_NOTIFICATIONS);
        matcher.addURI(AUTHORITY_CONTENT, path + "/#", PREGNANCY_ADDITIONAL_NOTIFICATIONS_ID);

        path = ParentingNotifications.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_CONTENT, path, PARENTING);
        matcher.addURI(AUTHORITY_CONTENT, path + "/#", PARENTING_ID);

        path = ParentingNotificationHistory.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY, path, PARENTING_HISTORY);
        matcher.addURI(AUTHORITY, path + "/#", PARENTING_HISTORY_ID);

        path = PostRegNotifications.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_CONTENT, path, POST_REG_NOTIFICATIONS);
        matcher.addURI(AUTHORITY_CONTENT, path + "/#", POST_REG_NOTIFICATIONS_ID);

        path = PostRegNotificationHistory.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY, path, POST_REG_NOTIFICATIONS_HISTORY);
        matcher.addURI(AUTHORITY, path + "/#", POST_REG_NOTIFICATIONS_HISTORY_ID);

        path = FeedingActivityContract.contentUri.getPath();
        matcher.addURI(AUTHORITY_FEEDING, path, FEEDING_ACTIVITY);
        matcher.addURI(AUTHORITY_FEEDING, path + "/#", FEEDING_ACTIVITY_ID);

        path = FeedingMetricsContract.contentUri.getPath();
        matcher.addURI(AUTHORITY_FEEDING, path, FEEDING_METRICS);
        matcher.addURI(AUTHORITY_FEEDING, path + "/#", FEEDING_METRICS_ID);

        path = FeedingEventsContract.contentUri.getPath();
        matcher.addURI(AUTHORITY_FEEDING, path, FEEDING_EVENTS);
        matcher.addURI(AUTHORITY_FEEDING, path + "/#", FEEDING_EVENTS_ID);

        // The synced events path is registered separately on the same feeding authority, so it
        // gets its own codes even though getTableName maps it to the same table.
        path = FeedingEventsContract.syncedContentUri.getPath();
        matcher.addURI(AUTHORITY_FEEDING, path, FEEDING_EVENTS_SYNCED);
        matcher.addURI(AUTHORITY_FEEDING, path + "/#", FEEDING_EVENTS_SYNCED_ID);

        path = FeedingMerged.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_FEEDING, path, FEEDING_MERGED);
        matcher.addURI(AUTHORITY_FEEDING, path + "/#", FEEDING_MERGED_ID);

        path = FeedingMerged.CONTENT_LAST_URI.getPath();
        matcher.addURI(AUTHORITY_FEEDING, path, FEEDING_MERGED_LAST);
        matcher.addURI(AUTHORITY_FEEDING, path + "/#", FEEDING_MERGED_LAST_ID);

        path = JournalActivity.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_FEEDING, path, JOURNAL_ACTIVITY);
        matcher.addURI(AUTHORITY_FEEDING, path + "/#", JOURNAL_ACTIVITY_ID);

        path = JournalMetrics.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_FEEDING, path, JOURNAL_METRICS);
        matcher.addURI(AUTHORITY_FEEDING, path + "/#", JOURNAL_METRICS_ID);

        path = JournalEvents.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_FEEDING, path, JOURNAL_EVENTS);
        matcher.addURI(AUTHORITY_FEEDING, path + "/#", JOURNAL_EVENTS_ID);

        path = JournalEvents.CONTENT_SYNCED_URI.getPath();
        matcher.addURI(AUTHORITY_FEEDING, path, JOURNAL_EVENTS_SYNCED);
        matcher.addURI(AUTHORITY_FEEDING, path + "/#", JOURNAL_EVENTS_SYNCED_ID);

        path = JournalMerged.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_FEEDING, path, JOURNAL_MERGED);
        matcher.addURI(AUTHORITY_FEEDING, path + "/#", JOURNAL_MERGED_ID);

        path = JournalMerged.CONTENT_LAST_URI.getPath();
        matcher.addURI(AUTHORITY_FEEDING, path, JOURNAL_MERGED_LAST);
        matcher.addURI(AUTHORITY_FEEDING, path + "/#", JOURNAL_MERGED_LAST_ID);

        path = BabySizeCategorySponsors.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_CONTENT, path, SPONSORS);
        matcher.addURI(AUTHORITY_CONTENT, path + "/#", SPONSORS_ID);

        path = ConsentSnapshots.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY, path, CONSENT_SNAPSHOTS);
        matcher.addURI(AUTHORITY, path + "/#", CONSENT_SNAPSHOTS_ID);

        path = ConsentSnapshots.CONTENT_ORPHANS_URI.getPath();
        matcher.addURI(AUTHORITY, path, CONSENT_SNAPSHOTS_ORPHANS);
        matcher.addURI(AUTHORITY, path + "/#", CONSENT_SNAPSHOTS_ORPHANS_ID);

        path = NotificationAlarmsContract.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY, path, LOCAL_ALARMS);
        matcher.addURI(AUTHORITY, path + "/#", LOCAL_ALARMS_ID);

        path = NotificationAlarmsContract.GROUPED_CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY, path, LOCAL_ALARMS_GROUPED);
        matcher.addURI(AUTHORITY, path + "/#", LOCAL_ALARMS_GROUPED_ID);

        path = SymptomsNotifications.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY_CONTENT, path, SYMPTOMS_NOTIFICATIONS);
        matcher.addURI(AUTHORITY_CONTENT, path + "/#", SYMPTOMS_NOTIFICATIONS_ID);

        path = SymptomsNotificationHistory.CONTENT_URI.getPath();
        matcher.addURI(AUTHORITY, path, SYMPTOMS_NOTIFICATIONS_HISTORY);
        matcher.addURI(AUTHORITY, path + "/#", SYMPTOMS_NOTIFICATIONS_HISTORY_ID);

        // Assigned only after every addURI call, so the published matcher is complete.
        uriMatcher = matcher;
    }

    /**
     * Maps a bare column name, as a caller writes it in a selection, to the table alias that owns
     * it in the TS_MERGED joins ("a" for ts_articles, "n1" for the first ts_notifications). The
     * rm_duplicates query uses it to qualify selection columns that would otherwise be ambiguous
     * once a second notifications table (n2) is joined.
     */
    public static final Map<String, String> tableAliases;
    static {
        final Map<String, String> map = new HashMap<>();

        // ts_articles -> a
        map.put("_id", "a");
        map.put("title", "a");
        map.put("description", "a");
        map.put("content", "a");
        map.put("image_name", "a");
        map.put("week_icon", "a");
        map.put("url_part", "a");
        map.put("headline", "a");
        map.put("import_hashcode", "a");

        // ts_notifications (1) -> n1
        map.put("notification_id", "n1");
        map.put("notification_article_id", "n1");
        map.put("notification_text", "n1");
        map.put("notification_day", "n1");
        map.put("notification_import_hashcode", "n1");

        // Wrapped unmodifiable because the map is public and shared by every query.
        tableAliases = Collections.unmodifiableMap(map);
    }

    /**
     * The projection map set on the TS_MERGED query builder. SQLiteQueryBuilder replaces each
     * requested column with the expression stored here, so callers ask for plain names.
     * notification_id is the only key taken from a column with another name: it reads n1._id,
     * which keeps it apart from the article's a._id.
     */
    public static final Map<String, String> projectionMap;
    static {
        final Map<String, String> map = new HashMap<>();
        final StringBuilder sb = new StringBuilder();
        // ts_articles -> a
        map.put("_id", ProviderUtils.appendAliasedColumn(sb, "a", "_id", "_id"));
        map.put("title", ProviderUtils.appendAliasedColumn(sb, "a", "title", "title"));
        map.put("description", ProviderUtils.appendAliasedColumn(sb, "a", "description", "description"));
        map.put("content", ProviderUtils.appendAliasedColumn(sb, "a", "content", "content"));
        map.put("image_name", ProviderUtils.appendAliasedColumn(sb, "a", "image_name", "image_name"));
        map.put("week_icon", ProviderUtils.appendAliasedColumn(sb, "a", "week_icon", "week_icon"));
        map.put("url_part", ProviderUtils.appendAliasedColumn(sb, "a", "url_part", "url_part"));
        map.put("headline", ProviderUtils.appendAliasedColumn(sb, "a", "headline", "headline"));
        map.put("import_hashcode", ProviderUtils.appendAliasedColumn(sb, "a", "import_hashcode", "import_hashcode"));

        // ts_notifications (1) -> n1
        map.put("notification_id", ProviderUtils.appendAliasedColumn(sb, "n1", "_id", "notification_id"));
        map.put("notification_article_id", ProviderUtils.appendAliasedColumn(sb, "n1", "notification_article_id", "notification_article_id"));
        map.put("notification_text", ProviderUtils.appendAliasedColumn(sb, "n1", "notification_text", "notification_text"));
        map.put("notification_day", ProviderUtils.appendAliasedColumn(sb, "n1", "notification_day", "notification_day"));
        map.put("notification_import_hashcode", ProviderUtils.appendAliasedColumn(sb, "n1", "notification_import_hashcode", "notification_import_hashcode"));

        // Unmodifiable for the same reason as tableAliases: it is public and shared.
        projectionMap = Collections.unmodifiableMap(map);
    }

    /**
     * Events (alias s) joined to their activity (alias a) through activity_local_id, keeping only
     * events whose activity row has op 0. It is the table of synced-event queries and the body of
     * the id filter used by delete.
     */
    public static final String feedingEventsJoin =
            "feeding_events s INNER JOIN feeding_activity a"
                    + " ON a._id = s.activity_local_id AND a.op == 0";

    public static final String journalEventsJoin =
            "journal_events s INNER JOIN journal_activity a"
                    + " ON a._id = s.activity_local_id AND a.op == 0";

    /**
     * SQLiteDatabase.delete takes one table, not a join, so delete selects the ids of the joined
     * event rows in a subquery and filters the plain table on them.
     */
    public static final String feedingEventsIdFilter =
            "_id IN (SELECT s._id FROM " + feedingEventsJoin + ")";

    public static final String journalEventsIdFilter =
            "_id IN (SELECT s._id FROM " + journalEventsJoin + ")";

    /**
     * Created in onCreate and used by every entry point; it is null until onCreate has run.
     */
    public DatabaseHelper databaseHelper;

    /**
     * Only builds the helper; no database is opened here. The first getReadableDatabase or
     * getWritableDatabase call opens it.
     */
    @Override
    public final boolean onCreate() {
        Context context = getContext();
        databaseHelper = new DatabaseHelper(context);
        return true;
    }

    /**
     * The platform's older overload; it forwards to the cancellable query with no cancellation
     * signal.
     */
    @Override
    public final Cursor query(final Uri uri,
                        final String[] projection,
                        final String selection,
                        final String[] selectionArgs,
                        final String sortOrder) {
        return query(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    /**
     * Builds a SQLiteQueryBuilder for the matched code. It starts from the table getTableName
     * gives, lets the switch adjust table, projection, selection, arguments, grouping or sort,
     * then runs a dir query (with optional paging) or an item query limited to the id in the URI.
     * The cursor is registered for change notification before it is returned.
     */
    @Override
    public final Cursor query(final Uri uri,
                        final String[] projection,
                        final String selection,
                        final String[] selectionArgs,
                        final String sortOrder,
                        final CancellationSignal cancellationSignal) {
        // Working copies let a case replace a value while the caller's originals stay available.
        // LAST and orphan queries still read the caller's selection after changing selectionArg,
        // and video history still reads the original selectionArgs.
        Uri notificationUri = uri;
        String[] projectionArg = projection;
        String selectionArg = selection;
        String[] selectionArgsArg = selectionArgs;
        String sortOrderArg = sortOrder;
        String groupBy = null;

        // Unknown URIs throw here, before the database is opened.
        final int uriType = matchUri(uri);
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // getTableName also throws for a code with no table; cases below may replace this default
        // with a join.
        String tableName = getTableName(uriType);

        queryBuilder.setTables(tableName);

        switch (uriType) {
            case TS_MERGED_ID:
            case TS_MERGED:
                // The projection map applies both to the plain join and to the duplicate-removing
                // join, since both use the aliases a and n1.
                queryBuilder.setProjectionMap(projectionMap);

                // Only the exact value "true" enables this branch. n2 joins notifications of the
                // same article with a smaller notification_day than n1, so the n2 IS NULL
                // condition keeps, per article, the n1 rows that have no smaller day. Several rows
                // tied on that smallest day all survive. SQLiteQueryBuilder ANDs this appended
                // condition with the caller's selection.
                if (TextUtils.equals("true", uri.getQueryParameter("rm_duplicates"))) {
                    // Return the notification with latest date
                    queryBuilder.setTables("ts_articles a"
                            + " JOIN ts_notifications n1"
                            + " ON a._id=n1.notification_article_id"
                            + " LEFT JOIN ts_notifications n2"
                            + " ON n1.notification_article_id=n2.notification_article_id"
                            + " AND n1.notification_day>n2.notification_day");

                    // n2 is NULL when n1 is latest notifications
                    queryBuilder.appendWhere("n2._id IS NULL");

                    // Reached only with a non-empty selection; a null or empty selection is passed
                    // through unchanged alongside the appended n2 condition.
                    if (!TextUtils.isEmpty(selection)) {
                        if (selection.length() > 0) {
                            // Qualify known columns with their table alias; the padding
                            // guarantees a character before and after every column name
                            StringBuilder whereBuilder =
                                    new StringBuilder(selection.length() + 24);
                            whereBuilder.append(' ');
                            whereBuilder.append(selection);
                            whereBuilder.append(' ');
                            // Key order does not matter. An inserted "a." or "n1." puts a '.'
                            // before the name, and '.' is not a separator, so a qualified name is
                            // never qualified again. The same check stops "_id" from matching
                            // inside "notification_id".
                            for (String clm : tableAliases.keySet()) {
                                int colLen = clm.length();
                                int index = 0;
                                // Scans every occurrence of the current column name, moving index
                                // forward after each hit so the loop ends when indexOf returns -1.
                                while (index > -1 && index < whereBuilder.length()) {
                                    index = whereBuilder.indexOf(clm, index);
                                    if (index > -1) {
                                        boolean separated = false;
                                        // index is at least 1 because position 0 holds the padding
                                        // space, and no key starts with a space. The closing
                                        // padding likewise keeps index + colLen inside the
                                        // builder. A name is qualified only when both neighbours
                                        // are space, '!', '(', ')', '<', '=' or '>'. A name next
                                        // to a comma, quote or other character is left as written.
                                        switch (whereBuilder.charAt(index - 1)) {
                                            case ' ':
                                            case '!':
                                            case '(':
                                            case ')':
                                            case '<':
                                            case '=':
                                            case '>':
                                                switch (whereBuilder.charAt(index + colLen)) {
                                                    case ' ':
                                                    case '!':
                                                    case '(':
                                                    case ')':
                                                    case '<':
                                                    case '=':
                                                    case '>':
                                                        separated = true;
                                                }
                                        }
                                        // For " title=? " the match is at 1. "a" is inserted to
                                        // give " atitle=? ", then '.' at 2 gives " a.title=? ",
                                        // and index moves to 2 + 1 + 5 = 8, just past the
                                        // qualified name.
                                        if (separated) {
                                            String alias = tableAliases.get(clm);
                                            whereBuilder.insert(index, alias);
                                            int dotIndex = alias.length() + index;
                                            whereBuilder.insert(dotIndex, '.');
                                            index = dotIndex + 1 + colLen;
                                        } else {
                                            // An occurrence that is part of a longer word is
                                            // skipped whole, so the next search starts after it.
                                            index += colLen;
                                        }
                                    }
                                }
                            }
                            // Drops the two padding spaces, so " a.title=? AND
                            // n1.notification_day>? " becomes "a.title=? AND
                            // n1.notification_day>?".
                            selectionArg = whereBuilder.substring(1, whereBuilder.length() - 1);
                        } else {
                            selectionArg = null;
                        }
                    }
                }

                // Callers that give no sort get notifications ordered by day; a caller's sort is
                // used as written, with no alias qualification.
                sortOrderArg = sortOrder == null ? "notification_day ASC" : sortOrder;
                break;

            case VIDEO_HISTORY_ID:
            case VIDEO_HISTORY: {
                // Video id/provider pairs are passed inside the selection arguments
                int pairsStart = ContractUtils.getIntQueryParameter(uri, "VPSI", -1);
                int pairsCount = ContractUtils.getIntQueryParameter(uri, "VPC", 0);
                if (pairsStart > -1 && pairsCount > 0) {
                    // Each pair takes two arguments, id then provider, so the argument span is
                    // twice the count. For example, a start of 1 and a count of 2 covers
                    // selectionArgs[1] to [4], and pairsEnd is 5.
                    int pairsArgsLength = pairsCount << 1;
                    StringBuilder pairsBuilder = new StringBuilder();
                    int pairsEnd = pairsStart + pairsArgsLength;
                    // Emits one "SELECT x AS a, y AS b" per pair, joined with UNION ALL, so the
                    // derived table has one row per pair and keeps duplicate pairs.
                    for (int i = pairsStart; i < pairsEnd; i += 2) {
                        if (i != pairsStart) {
                            pairsBuilder.append("\nUNION ALL");
                        }
                        pairsBuilder.append("\nSELECT ");
                        // sqlEscapeString quotes the value and doubles any single quotes, so the
                        // pair values are inlined as SQL literals instead of bound. String.valueOf
                        // turns a null argument into the text "null".
                        pairsBuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(selectionArgs[i])));
                        pairsBuilder.append(" AS a, ");
                        pairsBuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(selectionArgs[i + 1])));
                        pairsBuilder.append(" AS b");
                    }
                    // The inner join keeps only rows whose video_id and video_provider equal some
                    // pair, on top of whatever the caller's selection filters.
                    queryBuilder.setTables(tableName + " INNER JOIN (" + pairsBuilder + ") AS pair ON  pair.a = "
                            + tableName + ".video_id AND pair.b = " + tableName + ".video_provider");
                    if (pairsArgsLength > 0) {
                        // Drop the pair values from the remaining selection arguments
                        selectionArgsArg = new String[selectionArgs.length - pairsArgsLength];
                        // The caller's placeholders must match only the arguments left after the
                        // pairs are removed. With args [x, v1, p1, v2, p2, y], start 1 and count
                        // 2, the new array has length 2: [x] is copied first, then [y] from index
                        // 5. selectionArgs must be non-null and hold the whole span, or indexing
                        // fails.
                        int copied = 0;
                        if (pairsStart > 0) {
                            System.arraycopy(selectionArgs, 0, selectionArgsArg, 0, pairsStart);
                            copied = pairsStart;
                        }
                        if (pairsEnd < selectionArgs.length) {
                            System.arraycopy(selectionArgs, pairsEnd, selectionArgsArg, copied,
                                    selectionArgs.length - pairsEnd);
                        }
                    }
                }
                break;
            }

            // The table becomes the event/activity join, and the caller's selection and arguments
            // are discarded. A dir query returns every event whose activity has op 0, and an item
            // query adds only the s._id condition.
            case FEEDING_EVENTS_SYNCED_ID:
            case FEEDING_EVENTS_SYNCED:
                queryBuilder.setTables(feedingEventsJoin);
                selectionArg = null;
                selectionArgsArg = null;
                break;

            // The table becomes the source table (alias fm) joined to a per-activity_type derived
            // table of the newest date_start, so only each type's latest rows remain.
            case FEEDING_MERGED_LAST_ID:
            case JOURNAL_MERGED_LAST_ID:
            case FEEDING_MERGED_LAST:
            case JOURNAL_MERGED_LAST:
                // Both sides of the join have activity_type, so each requested column is qualified
                // with fm. and renamed back. For example "date_start" becomes "fm.date_start AS
                // date_start", and the cursor keeps the caller's column names. The caller's array
                // is copied first so it is not modified. A null projection selects every column of
                // both sides.
                if (projection != null && projection.length > 0) {
                    projectionArg = Arrays.copyOf(projection, projection.length);
                    for (int i = 0; i < projectionArg.length; i++) {
                        String projectionItem = projectionArg[i];
                        projectionArg[i] = "fm." + projectionItem + " AS " + projectionItem;
                    }
                }
                // The caller's selection is pasted into the inner query, so it filters rows before
                // MAX(date_start) is taken per activity_type. selectionArgs still bind to its
                // placeholders. With no selection the inner query has no WHERE clause, so every
                // row counts. Rows tied on the newest date_start for one type are all returned.
                queryBuilder.setTables(tableName +
                        " fm INNER JOIN" +
                        " (SELECT activity_type, MAX(date_start) AS newest FROM " + tableName +
                        (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection) +
                        " GROUP BY activity_type) grouped" +
                        " ON fm.activity_type = grouped.activity_type" +
                        " AND fm.date_start = grouped.newest");
                // The caller's sort order is ignored; the newest activity types come first.
                sortOrderArg = "date_start DESC";
                // The caller's selection already sits inside the inner query, so it is cleared for
                // the outer query; selectionArgsArg is still passed and binds to the placeholders
                // pasted into the inner query.
                selectionArg = null;
                break;

            // The orphan filter always applies. A caller's selection is ANDed with it, and
            // concatenateWhere wraps both sides in parentheses so the filter's ORs cannot escape.
            // selectionArgs bind only the caller's part, since the filter has no placeholders.
            case CONSENT_SNAPSHOTS_ORPHANS_ID:
            case CONSENT_SNAPSHOTS_ORPHANS:
                selectionArg = consentSnapshotFilter();
                if (selection != null) {
                    selectionArg = DatabaseUtils.concatenateWhere(selection, selectionArg);
                }
                break;

            case JOURNAL_EVENTS_SYNCED_ID:
            case JOURNAL_EVENTS_SYNCED:
                queryBuilder.setTables(journalEventsJoin);
                selectionArg = null;
                selectionArgsArg = null;
                break;

            // Grouping by type gives one row per alarm type; for columns not aggregated, SQLite
            // picks which row of the group supplies the values.
            case LOCAL_ALARMS_GROUPED_ID:
            case LOCAL_ALARMS_GROUPED:
                groupBy = "type";
                break;

            // Only the dir code gets these rewrites. Requesting the pseudo-column views_count
            // turns the query into a per-survey_id count. A requested last_date_viewed is replaced
            // by MAX(date_viewed) in either case, and with views_count present that maximum is
            // taken per survey_id group.
            case SURVEY_VIEWS: {
                int countIndex = -1;
                if (projection != null) {
                    for (int i = 0; i < projection.length; i++) {
                        if ("views_count".equals(projection[i])) {
                            countIndex = i;
                            break;
                        }
                    }
                }
                // Records whether projectionArg is already a private copy, so the caller's array
                // is never written and is not copied twice.
                boolean projectionCopied;
                if (countIndex != -1) {
                    projectionArg = Arrays.copyOf(projection, projection.length);
                    projectionArg[countIndex] = "COUNT(*) as views_count";
                    groupBy = "survey_id";
                    projectionCopied = true;
                } else {
                    projectionCopied = false;
                }
                // projectionArg is null only when the caller passed no projection, and then
                // neither rewrite applies.
                if (projectionArg != null) {
                    int maxIndex = -1;
                    for (int i = 0; i < projectionArg.length; i++) {
                        if ("last_date_viewed".equals(projectionArg[i])) {
                            maxIndex = i;
                            break;
                        }
                    }
                    if (maxIndex != -1) {
                        if (!projectionCopied) {
                            projectionArg = Arrays.copyOf(projectionArg, projectionArg.length);
                        }
                        projectionArg[maxIndex] = "MAX(date_viewed)";
                    }
                }
                break;
            }

            default:
                break;
        }

        Cursor result;
        // Each registered code carries exactly one flag; anything else is rejected rather than run
        // as a query.
        int requestType = MATCH_TYPE_MASK & uriType;
        if (requestType != MATCH_ITEM) {
            if (requestType != MATCH_DIR) {
                throw new UnsupportedOperationException(
                        "Unknown Uri : " + redactedUriString(uri));
            }
            // Optional paging: "LM" is the limit, "OFF" the offset
            int limit = ContractUtils.getIntQueryParameter(uri, "LM", -1);
            String limitClause;
            // Paging applies only to dir queries and only when LM is positive. OFF is used only
            // with a limit and only when positive, and SQLite's "offset,limit" form is used: LM=20
            // and OFF=40 give "40,20", which skips 40 rows and returns the next 20. OFF without LM
            // is ignored.
            if (limit > 0) {
                String limitStr = String.valueOf(limit);
                int offset = ContractUtils.getIntQueryParameter(uri, "OFF", -1);
                limitClause = offset > 0 ? offset + "," + limitStr : limitStr;
            } else {
                limitClause = null;
            }
            // groupBy comes from the grouped-alarms or survey-views case; no HAVING clause is ever
            // set.
            result = queryBuilder.query(db,
                    projectionArg,
                    selectionArg,
                    selectionArgsArg,
                    groupBy,
                    null,
                    sortOrderArg,
                    limitClause,
                    cancellationSignal);
        } else {
            // query a single row given by the ID in the URI
            final String id = ProviderUtils.getIdFromUri(uri);
            // The id condition comes first and the caller's selection is ANDed after it, so the
            // URI's id is put in front of the caller's arguments to bind the first placeholder.
            // The synced views qualify it as s._id because the joined activity table also has an
            // _id column.
            result = queryBuilder.query(db,
                    projectionArg,
                    DatabaseUtils.concatenateWhere(uriType == FEEDING_EVENTS_SYNCED_ID
                            || uriType == JOURNAL_EVENTS_SYNCED_ID ? "s._id=?" : "_id=?", selectionArg),
                    ProviderUtils.prependString(id, selectionArgsArg),
                    null,
                    null,
                    sortOrderArg,
                    null,
                    cancellationSignal);
            // Item queries register the URI returned by resolveUriForFlag rather than the request
            // URI. notifyRelatedChanges notifies through the same call after item writes, so the
            // two line up.
            notificationUri = ProviderUtils.resolveUriForFlag(uri, MATCH_ITEM);
        }

        // Observers of this cursor are told to re-query whenever notifyChange is sent for this
        // URI.
        result.setNotificationUri(getContext().getContentResolver(), notificationUri);
        return result;
    }

    /**
     * Builds a URI string for exception messages. A non-empty "accn" query value is replaced by
     * the placeholder "<account>", and every other parameter is re-added after it. Parameter order
     * can change because the names come from a HashSet, and a repeated parameter keeps only its
     * first value. A URI with no or an empty "accn" comes back as its plain string, and null gives
     * null.
     */
    public static String redactedUriString(Uri uri) {
        if (uri != null) {
            MultiTypeHolder provider = AccountUriUtils.PROVIDER;
            if (!TextUtils.isEmpty(uri.getQueryParameter("accn"))) {
                HashSet<String> names = new HashSet<>(uri.getQueryParameterNames());
                names.remove("accn");
                Uri.Builder uriBuilder = uri.buildUpon();

                // Redact the account
                uriBuilder.clearQuery();
                uriBuilder.appendQueryParameter("accn", "<account>");
                for (String name : names) {
                    uriBuilder.appendQueryParameter(name, uri.getQueryParameter(name));
                }

                uri = uriBuilder.build();
            }
            return uri.toString();
        }
        return null;
    }

    /**
     * Rejects writes to the views that getTableName maps to joins or derived tables: merged tests,
     * all baby sizes, merged memory records, the two "latest" views and grouped alarms, item or
     * dir alike. insert, update and delete call it, but query does not. The plain FEEDING_MERGED
     * and JOURNAL_MERGED codes are not in this list.
     */
    public static void checkOperationAllowed(Uri uri, int uriType) {
        switch (uriType) {
            case TS_MERGED_ID:
            case BABY_SIZES_ALL_ID:
            case MEMORY_RECORDS_MERGED_ID:
            case FEEDING_MERGED_LAST_ID:
            case JOURNAL_MERGED_LAST_ID:
            case LOCAL_ALARMS_GROUPED_ID:
            case TS_MERGED:
            case BABY_SIZES_ALL:
            case MEMORY_RECORDS_MERGED:
            case FEEDING_MERGED_LAST:
            case JOURNAL_MERGED_LAST:
            case LOCAL_ALARMS_GROUPED:
                // Not supported.
                throw new UnsupportedOperationException("Operation is not allowed for Uri : " +
                        redactedUriString(uri));
            default:
                return;
        }
    }

    /**
     * Matches consent snapshots whose referenced row is gone, for types 0 (mUser), 1 (mChild) and
     * 2 (trying_to_conceive). Snapshots of any other type never match. The clauses name
     * consent_snapshots directly, so the filter only works against that table without an alias.
     */
    public static String consentSnapshotFilter() {
        return TextUtils.join(" OR ", new String[]{
                consentTypeClause(0, "mUser"),
                consentTypeClause(1, "mChild"),
                consentTypeClause(2, "trying_to_conceive")});
    }

    /**
     * For type 0 and mUser this produces "(type = 0 AND NOT EXISTS (SELECT _id as rId FROM mUser
     * WHERE rId = consent_snapshots.ref_id))". The outer parentheses keep each clause whole when
     * the clauses are joined with OR, and SQLite lets the WHERE use the result alias rId.
     */
    public static String consentTypeClause(int type, String tableName) {
        StringBuilder filter = new StringBuilder(128);

        filter.append("(type = ");
        filter.append(type);
        filter.append(" AND NOT ");

        filter.append("EXISTS (SELECT _id as rId FROM ");
        filter.append(tableName);
        filter.append(" WHERE rId = consent_snapshots.ref_id))");

        return filter.toString();
    }

    /**
     * The item and dir codes of a table share one name, and the synced, last, grouped and orphan
     * variants share their base table. TS_MERGED returns a join whose aliases a and n1 are what
     * projectionMap and tableAliases refer to. Any other code throws, so callers never see a null
     * table.
     */
    public static String getTableName(int uriType) {
        switch (uriType) {
            case USER_ID:
            case USER:
                return "mUser";
            case CHILD_ID:
            case CHILD:
                return "mChild";
            case HISTORY_ID:
            case HISTORY:
                return "history";
            case TS_ARTICLES_ID:
            case TS_ARTICLES:
                return "ts_articles";
            case TS_NOTIFICATIONS_ID:
            case TS_NOTIFICATIONS:
                return "ts_notifications";
            case TS_MERGED_ID:
            case TS_MERGED:
                return "ts_articles a JOIN ts_notifications n1 ON a._id=n1.notification_article_id";
            case JOINED_GROUPS_ID:
            case JOINED_GROUPS:
                return "com_joined_groups";
            case BOOKMARKED_TOPICS_ID:
            case BOOKMARKED_TOPICS:
                return "com_bookmarked_topics";
            case DISCUSSION_LAST_POSITION_ID:
            case DISCUSSION_LAST_POSITION:
                return "com_discussion_last_position";
            case VIDEO_HISTORY_ID:
            case VIDEO_HISTORY:
                return "video_history";
            case IGNORED_USERS_ID:
            case IGNORED_USERS:
                return "com_ignored_users";
            case BABY_SIZES_ID:
            case BABY_SIZES:
                return "baby_sizes";
            case BABY_SIZE_CATEGORIES_ID:
            case BABY_SIZE_CATEGORIES:
                return "baby_size_categories";
            case BABY_SIZES_ALL_ID:
            case BABY_SIZES_ALL:
                return "baby_sizes_all";
            case VERIFICATION_CODE_ID:
            case VERIFICATION_CODE:
                return "verification_codes";
            case REPORTED_MESSAGES_ID:
            case REPORTED_MESSAGES:
                return "com_reported_messages";
            case DUE_DATE_GROUPS_ID:
            case DUE_DATE_GROUPS:
                return "com_due_date_groups";
            case PREGNANCY_WEEKLY_NOTIFICATIONS_ID:
            case PREGNANCY_WEEKLY_NOTIFICATIONS:
                return "pregnancy_weekly_notifications";
            case MEMORY_RECORDS_ID:
            case MEMORY_RECORDS:
                return "memory_records";
            case MEMORY_RECORDS_MERGED_ID:
            case MEMORY_RECORDS_MERGED:
                return "memory_records_merged";
            case SURVEY_VIEWS_ID:
            case SURVEY_VIEWS:
                return "survey_views";
            case SUBSCRIPTIONS_NL_ID:
            case SUBSCRIPTIONS_NL:
                return "com_nl_subscriptions";
            case TRYING_TO_CONCEIVE_ID:
            case TRYING_TO_CONCEIVE:
                return "trying_to_conceive";
            case PREGNANCY_ADDITIONAL_NOTIFICATIONS_ID:
            case PREGNANCY_ADDITIONAL_NOTIFICATIONS:
                return "pregnancy_additional_notifications";
            case PARENTING_ID:
            case PARENTING:
                return "parenting_notifications";
            case PARENTING_HISTORY_ID:
            case PARENTING_HISTORY:
                return "parenting_notification_history";
            case FEEDING_ACTIVITY_ID:
            case FEEDING_ACTIVITY:
                return "feeding_activity";
            case FEEDING_METRICS_ID:
            case FEEDING_METRICS:
                return "feeding_metrics";
            case FEEDING_EVENTS_ID:
            case FEEDING_EVENTS_SYNCED_ID:
            case FEEDING_EVENTS:
            case FEEDING_EVENTS_SYNCED:
                return "feeding_events";
            case FEEDING_MERGED_ID:
            case FEEDING_MERGED_LAST_ID:
            case FEEDING_MERGED:
            case FEEDING_MERGED_LAST:
                return "feeding_merged";
            case SPONSORS_ID:
            case SPONSORS:
                return "baby_size_category_sponsors";
            case CONSENT_SNAPSHOTS_ID:
            case CONSENT_SNAPSHOTS_ORPHANS_ID:
            case CONSENT_SNAPSHOTS:
            case CONSENT_SNAPSHOTS_ORPHANS:
                return "consent_snapshots";
            case ARTICLE_FEEDBACK_ID:
            case ARTICLE_FEEDBACK:
                return "article_feedback";
            case JOURNAL_ACTIVITY_ID:
            case JOURNAL_ACTIVITY:
                return "journal_activity";
            case JOURNAL_METRICS_ID:
            case JOURNAL_METRICS:
                return "journal_metrics";
            case JOURNAL_EVENTS_ID:
            case JOURNAL_EVENTS_SYNCED_ID:
            case JOURNAL_EVENTS:
            case JOURNAL_EVENTS_SYNCED:
                return "journal_events";
            case JOURNAL_MERGED_ID:
            case JOURNAL_MERGED_LAST_ID:
            case JOURNAL_MERGED:
            case JOURNAL_MERGED_LAST:
                return "journal_merged";
            case LOCAL_ALARMS_ID:
            case LOCAL_ALARMS_GROUPED_ID:
            case LOCAL_ALARMS:
            case LOCAL_ALARMS_GROUPED:
                return "user_notification_alarms";
            case SYMPTOMS_NOTIFICATIONS_ID:
            case SYMPTOMS_NOTIFICATIONS:
                return "symptoms_notifications";
            case SYMPTOMS_NOTIFICATIONS_HISTORY_ID:
            case SYMPTOMS_NOTIFICATIONS_HISTORY:
                return "symptoms_notifications_history";
            case POST_REG_NOTIFICATIONS_ID:
            case POST_REG_NOTIFICATIONS:
                return "post_reg_notifications";
            case POST_REG_NOTIFICATIONS_HISTORY_ID:
            case POST_REG_NOTIFICATIONS_HISTORY:
                return "post_reg_notification_history";
            default:
                throw new IllegalArgumentException("No table for matched number: " + uriType);
        }
    }

    /**
     * Inserts one row and returns the request URI with the new id appended. A failed insert
     * returns null and sends no notification. History and discussion-position inserts then trim
     * their table, and user inserts are also copied into account data.
     */
    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        final int uriType = matchUri(uri);
        // Checked before the database is opened, so a write to a read-only view throws without
        // touching it.
        checkOperationAllowed(uri, uriType);
        // Only the USER dir code reads the account from the URI; for every other code the account
        // is null and not used.
        final Account account = uriType == USER ? AccountUriUtils.getAccountFromUri(uri) : null;
        final SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        String tableName = getTableName(uriType);

        long id;
        // SQLiteDatabase.insert returns -1 on error instead of throwing, which is what the next
        // check tests for.
        id = sqlDB.insert(tableName, null, values);

        if (id < 0) {
            // Insertion failed
            return null;
        }

        // Keep only the newest 100 rows
        if (uriType == HISTORY) {
            // Trims after every history insert. With 103 rows, over is 3, and the three rows with
            // the oldest created_at are deleted. The count travels as a bound LIMIT argument.
            long over = DatabaseUtils.queryNumEntries(sqlDB, tableName) - 100L;
            if (over > 0) {
                sqlDB.delete(
                        tableName,
                        "_id IN (SELECT _id FROM history ORDER BY created_at ASC LIMIT ?)",
                        new String[] {String.valueOf(over)});
            }
        } else if (uriType == DISCUSSION_LAST_POSITION) {
            // Same trimming for discussion positions, ordered by their created_at.
            long over = DatabaseUtils.queryNumEntries(sqlDB, tableName) - 100L;
            if (over > 0) {
                sqlDB.delete(
                        tableName,
                        "_id IN (SELECT _id FROM com_discussion_last_position ORDER BY created_at ASC LIMIT ?)",
                        new String[] {String.valueOf(over)});
            }
        }

        // These user, child, memory, trying-to-conceive, feeding and journal codes ask for network
        // sync when notified; every other table is still notified, only without the sync flag.
        boolean notify;
        switch (uriType) {
            case USER_ID:
            case CHILD_ID:
            case MEMORY_RECORDS_ID:
            case TRYING_TO_CONCEIVE_ID:
            case FEEDING_ACTIVITY_ID:
            case FEEDING_METRICS_ID:
            case FEEDING_EVENTS_ID:
            case FEEDING_EVENTS_SYNCED_ID:
            case JOURNAL_ACTIVITY_ID:
            case JOURNAL_METRICS_ID:
            case JOURNAL_EVENTS_ID:
            case JOURNAL_EVENTS_SYNCED_ID:
            case USER:
            case CHILD:
            case MEMORY_RECORDS:
            case TRYING_TO_CONCEIVE:
            case FEEDING_ACTIVITY:
            case FEEDING_METRICS:
            case FEEDING_EVENTS:
            case FEEDING_EVENTS_SYNCED:
            case JOURNAL_ACTIVITY:
            case JOURNAL_METRICS:
            case JOURNAL_EVENTS:
            case JOURNAL_EVENTS_SYNCED:
                notify = true;
                break;
            default:
                notify = false;
                break;
        }

        // For user inserts the new id and a cleaned Zip are put into values before they go to the
        // account. The row itself was already written with the values as given. A Zip of the text
        // "null" becomes a real null, and any other non-null Zip goes through
        // CommonUtils.normalizeDigits.
        if (notify && id > 0 && uriType == USER) {
            values.put("_id", id);
            if (values.containsKey("Zip")) {
                final String zip = values.getAsString("Zip");
                if (zip != null) {
                    if (zip.equals("null")) {
                        values.put("Zip", (String) null);
                    } else {
                        values.put("Zip", CommonUtils.normalizeDigits(zip));
                    }
                }
            }
            saveAccountValues(account, values);
        }

        notifyRelatedChanges(uriType, uri, notify);
        // For example, a dir URI ending in the user path with new id 7 returns that URI with "/7"
        // added.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /**
     * notify decides only whether the final notification of the request URI asks for network sync,
     * and a "CISS" query value of "true" turns that off. An item request, or an "NBU" value of
     * "true", also notifies the URI from resolveUriForFlag. Tables that feed a merged or grouped
     * view notify that view too, and the request URI is always notified last.
     */
    public final void notifyRelatedChanges(int uriType, Uri uri, boolean notify) {
        final boolean syncToNetwork = notify
                && !TextUtils.equals("true", uri.getQueryParameter("CISS"));
        final boolean shouldNotifyBaseTable = TextUtils.equals("true", uri.getQueryParameter("NBU"));
        final ContentResolver resolver = getContext().getContentResolver();
        final int requestType = MATCH_TYPE_MASK & uriType;

        // Item requests always notify the resolved URI, which matches the URI item query cursors
        // registered with.
        if (shouldNotifyBaseTable || requestType == MATCH_ITEM) {
            notifyChange(resolver, ProviderUtils.resolveUriForFlag(uri, requestType), false);
        }
        switch (uriType) {
            case CHILD_ID:
            case MEMORY_RECORDS_ID:
            case CHILD:
            case MEMORY_RECORDS:
                // Children and memory records both feed the merged memory view, so its observers
                // must refresh too.
                notifyChange(resolver, MemoryRecordsMerged.CONTENT_URI, false);
                break;
            case TS_ARTICLES_ID:
            case TS_NOTIFICATIONS_ID:
            case TS_ARTICLES:
            case TS_NOTIFICATIONS:
                notifyChange(resolver, TestsScreeningsUris.CONTENT_URI, false);
                break;
            case FEEDING_ACTIVITY_ID:
            case FEEDING_METRICS_ID:
            case FEEDING_ACTIVITY:
            case FEEDING_METRICS:
                notifyChange(resolver, FeedingMerged.CONTENT_URI, false);
                break;
            case JOURNAL_ACTIVITY_ID:
            case JOURNAL_METRICS_ID:
            case JOURNAL_ACTIVITY:
            case JOURNAL_METRICS:
                notifyChange(resolver, JournalMerged.CONTENT_URI, false);
                break;
            case LOCAL_ALARMS_ID:
            case LOCAL_ALARMS:
                notifyChange(resolver, NotificationAlarmsContract.GROUPED_CONTENT_URI, false);
                break;
            default:
                break;
        }

        // Always sent, even when notify is false; only the sync flag depends on it.
        notifyChange(resolver, uri, syncToNetwork);
    }

    /**
     * Deletes rows from the matched table, limited by the URI's id for item codes. The synced and
     * orphan views are turned into filters on their base tables, and notifications are sent only
     * when at least one row was removed.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        final int uriType = matchUri(uri);
        checkOperationAllowed(uri, uriType);
        final SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();

        String tableName;

        switch (uriType) {
            // The caller's selection and arguments are replaced by the joined-id subquery, so a
            // dir delete removes every event whose activity has op 0. An item delete adds only the
            // id condition.
            case FEEDING_EVENTS_SYNCED_ID:
            case FEEDING_EVENTS_SYNCED:
                tableName = getTableName(uriType);
                selection = feedingEventsIdFilter;
                selectionArgs = null;
                break;
            // Unlike the synced views, the caller's selection and arguments are kept here and
            // ANDed with the orphan filter.
            case CONSENT_SNAPSHOTS_ORPHANS_ID:
            case CONSENT_SNAPSHOTS_ORPHANS: {
                tableName = getTableName(uriType);
                String filter = consentSnapshotFilter();
                if (selection != null) {
                    selection = DatabaseUtils.concatenateWhere(selection, filter);
                } else {
                    selection = filter;
                }
                break;
            }
            case JOURNAL_EVENTS_SYNCED_ID:
            case JOURNAL_EVENTS_SYNCED:
                tableName = getTableName(uriType);
                selection = journalEventsIdFilter;
                selectionArgs = null;
                break;

            default:
                // Every other deletable code uses its plain table with the caller's selection.
                tableName = getTableName(uriType);
        }

        int rowsDeleted;
        int requestType = MATCH_TYPE_MASK & uriType;
        if (requestType != MATCH_ITEM) {
            if (requestType != MATCH_DIR) {
                throw new UnsupportedOperationException(
                        "Unknown Uri : " + redactedUriString(uri));
            }
            rowsDeleted = sqlDB.delete(
                    tableName,
                    selection,
                    selectionArgs);
        } else {
            final String id = ProviderUtils.getIdFromUri(uri);
            // The id condition comes first, and the URI's id is put in front of the caller's
            // arguments so it binds that first placeholder.
            rowsDeleted = sqlDB.delete(
                    tableName,
                    DatabaseUtils.concatenateWhere("_id=?", selection),
                    ProviderUtils.prependString(id, selectionArgs));
        }

        // A delete that removes no rows sends no notification at all.
        if (rowsDeleted > 0) {
            boolean notify;
            switch (uriType) {
                case USER_ID:
                case CHILD_ID:
                case MEMORY_RECORDS_ID:
                case TRYING_TO_CONCEIVE_ID:
                case FEEDING_ACTIVITY_ID:
                case FEEDING_METRICS_ID:
                case FEEDING_EVENTS_ID:
                case FEEDING_EVENTS_SYNCED_ID:
                case JOURNAL_ACTIVITY_ID:
                case JOURNAL_METRICS_ID:
                case JOURNAL_EVENTS_ID:
                case JOURNAL_EVENTS_SYNCED_ID:
                case USER:
                case CHILD:
                case MEMORY_RECORDS:
                case TRYING_TO_CONCEIVE:
                case FEEDING_ACTIVITY:
                case FEEDING_METRICS:
                case FEEDING_EVENTS:
                case FEEDING_EVENTS_SYNCED:
                case JOURNAL_ACTIVITY:
                case JOURNAL_METRICS:
                case JOURNAL_EVENTS:
                case JOURNAL_EVENTS_SYNCED:
                    notify = true;
                    break;
                default:
                    notify = false;
                    break;
            }
            notifyRelatedChanges(uriType, uri, notify);
        }

        return rowsDeleted;
    }

    /**
     * Updates rows in the matched table, limited by the URI's id for item codes. Unlike query and
     * delete, the synced codes get no join filter here and update feeding_events or journal_events
     * with the caller's selection. User updates are also copied into account data.
     */
    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase sqlDB;
        int uriType = matchUri(uri);
        checkOperationAllowed(uri, uriType);
        // Both the user dir and user item codes read the account, unlike insert, which reads it
        // only for the dir code.
        final Account account =
                uriType != USER && uriType != USER_ID ? null : AccountUriUtils.getAccountFromUri(uri);
        sqlDB = databaseHelper.getWritableDatabase();

        String tableName = getTableName(uriType);

        int rowsUpdated;
        int requestType = MATCH_TYPE_MASK & uriType;
        if (requestType != MATCH_ITEM) {
            if (requestType != MATCH_DIR) {
                throw new UnsupportedOperationException(
                        "Unknown Uri : " + redactedUriString(uri));
            }
            rowsUpdated = sqlDB.update(
                    tableName,
                    values,
                    selection,
                    selectionArgs);
        } else {
            String id = ProviderUtils.getIdFromUri(uri);
            rowsUpdated = sqlDB.update(
                    tableName,
                    values,
                    DatabaseUtils.concatenateWhere("_id=?", selection),
                    ProviderUtils.prependString(id, selectionArgs));
        }

        // Like delete, an update that changes no rows sends no notification and writes no account
        // data.
        if (rowsUpdated > 0) {
            boolean notify;
            switch (uriType) {
                case USER_ID:
                case CHILD_ID:
                case MEMORY_RECORDS_ID:
                case TRYING_TO_CONCEIVE_ID:
                case FEEDING_ACTIVITY_ID:
                case FEEDING_METRICS_ID:
                case FEEDING_EVENTS_ID:
                case FEEDING_EVENTS_SYNCED_ID:
                case JOURNAL_ACTIVITY_ID:
                case JOURNAL_METRICS_ID:
                case JOURNAL_EVENTS_ID:
                case JOURNAL_EVENTS_SYNCED_ID:
                case USER:
                case CHILD:
                case MEMORY_RECORDS:
                case TRYING_TO_CONCEIVE:
                case FEEDING_ACTIVITY:
                case FEEDING_METRICS:
                case FEEDING_EVENTS:
                case FEEDING_EVENTS_SYNCED:
                case JOURNAL_ACTIVITY:
                case JOURNAL_METRICS:
                case JOURNAL_EVENTS:
                case JOURNAL_EVENTS_SYNCED:
                    notify = true;
                    break;
                default:
                    notify = false;
                    break;
            }

            // Only the columns in this update go to the account; _id is not added here, unlike on
            // insert.
            if (notify && (uriType == USER || uriType == USER_ID)) {
                saveAccountValues(account, values);
            }
            notifyRelatedChanges(uriType, uri, notify);
        }
        return rowsUpdated;
    }

    /**
     * Sends one change notification, with network sync only when asked for.
     */
    public static void notifyChange(
            final ContentResolver contentResolver,
            final Uri uri,
            final boolean syncToNetwork) {
        // On Nougat and later the flags overload is used, with NOTIFY_SYNC_TO_NETWORK or 0.
        if (CompatibilityUtils.HAS_NOUGAT) {
            contentResolver.notifyChange(
                    uri,
                    null,
                    syncToNetwork ? ContentResolver.NOTIFY_SYNC_TO_NETWORK : 0);
            return;
        }
        // Before Nougat only the boolean overload exists, so the same choice is passed as a
        // boolean.
        contentResolver.notifyChange(uri, null, syncToNetwork);
    }

    /**
     * Every entry point starts here. Every registered code is positive, while NO_MATCH is -1, so
     * any result of zero or below means an unregistered URI and throws with the account redacted
     * from the message.
     */
    public static int matchUri(Uri uri) {
        int uriType = uriMatcher.match(uri);
        if (uriType <= 0) {
            throw new UnsupportedOperationException("Unknown Uri : " + redactedUriString(uri));
        }
        return uriType;
    }

    /**
     * Item codes give the contract's item MIME type and dir codes its dir MIME type. Variants
     * share the types of their base table, except TS_MERGED and TS_MERGED_ID, which have no case
     * and fall to the default of null.
     */
    @Override
    public final String getType(Uri uri) {
        switch (matchUri(uri)) {
            case USER_ID:
                return Users.CONTENT_ITEM_TYPE;
            case CHILD_ID:
                return Children.CONTENT_ITEM_TYPE;
            case HISTORY_ID:
                return History.CONTENT_ITEM_TYPE;
            case TS_ARTICLES_ID:
                return TestsScreeningsArticles.CONTENT_ITEM_TYPE;
            case TS_NOTIFICATIONS_ID:
                return TestsScreeningsNotifications.CONTENT_ITEM_TYPE;
            case JOINED_GROUPS_ID:
                return JoinedGroupsContract.contentTypeItem;
            case BOOKMARKED_TOPICS_ID:
                return BookmarkedTopicsContract.contentTypeItem;
            case DISCUSSION_LAST_POSITION_ID:
                return DiscussionLastPosition.CONTENT_ITEM_TYPE;
            case VIDEO_HISTORY_ID:
                return VideoHistoryContract.CONTENT_ITEM_TYPE;
            case IGNORED_USERS_ID:
                return IgnoredUsersContract.contentTypeItem;
            case BABY_SIZES_ID:
                return BabySizes.CONTENT_ITEM_TYPE;
            case BABY_SIZE_CATEGORIES_ID:
                return BabySizeCategories.CONTENT_ITEM_TYPE;
            case BABY_SIZES_ALL_ID:
                return BabySizesAll.CONTENT_ITEM_TYPE;
            case VERIFICATION_CODE_ID:
                return VerificationContract.CONTENT_ITEM_TYPE;
            case REPORTED_MESSAGES_ID:
                return MessagesReported.CONTENT_ITEM_TYPE;
            case DUE_DATE_GROUPS_ID:
                return DueDateGroupsContract.contentTypeItem;
            case PREGNANCY_WEEKLY_NOTIFICATIONS_ID:
                return PregnancyWeeklyNotifications.CONTENT_ITEM_TYPE;
            case MEMORY_RECORDS_ID:
                return MemoryRecords.CONTENT_ITEM_TYPE;
            case MEMORY_RECORDS_MERGED_ID:
                return MemoryRecordsMerged.CONTENT_ITEM_TYPE;
            case SURVEY_VIEWS_ID:
                return SurveyViews.CONTENT_ITEM_TYPE;
            case SUBSCRIPTIONS_NL_ID:
                return SubscriptionsNl.CONTENT_ITEM_TYPE;
            case TRYING_TO_CONCEIVE_ID:
                return TryingToConceive.CONTENT_ITEM_TYPE;
            case PREGNANCY_ADDITIONAL_NOTIFICATIONS_ID:
                return PregnancyAdditionalNotifications.CONTENT_ITEM_TYPE;
            case PARENTING_ID:
                return ParentingNotifications.CONTENT_ITEM_TYPE;
            case PARENTING_HISTORY_ID:
                return ParentingNotificationHistory.CONTENT_ITEM_TYPE;
            case FEEDING_ACTIVITY_ID:
                return FeedingActivityContract.contentTypeItem;
            case FEEDING_METRICS_ID:
                return FeedingMetricsContract.contentTypeItem;
            case FEEDING_EVENTS_ID:
            case FEEDING_EVENTS_SYNCED_ID:
                return FeedingEventsContract.contentTypeItem;
            case FEEDING_MERGED_ID:
            case FEEDING_MERGED_LAST_ID:
                return FeedingMerged.CONTENT_ITEM_TYPE;
            case SPONSORS_ID:
                return BabySizeCategorySponsors.CONTENT_ITEM_TYPE;
            case CONSENT_SNAPSHOTS_ID:
            case CONSENT_SNAPSHOTS_ORPHANS_ID:
                return ConsentSnapshots.CONTENT_ITEM_TYPE;
            case ARTICLE_FEEDBACK_ID:
                return ArticleFeedback.CONTENT_ITEM_TYPE;
            case JOURNAL_ACTIVITY_ID:
                return JournalActivity.CONTENT_ITEM_TYPE;
            case JOURNAL_METRICS_ID:
                return JournalMetrics.CONTENT_ITEM_TYPE;
            case JOURNAL_EVENTS_ID:
            case JOURNAL_EVENTS_SYNCED_ID:
                return JournalEvents.CONTENT_ITEM_TYPE;
            case JOURNAL_MERGED_ID:
            case JOURNAL_MERGED_LAST_ID:
                return JournalMerged.CONTENT_ITEM_TYPE;
            case LOCAL_ALARMS_ID:
            case LOCAL_ALARMS_GROUPED_ID:
                return NotificationAlarmsContract.CONTENT_ITEM_TYPE;
            case SYMPTOMS_NOTIFICATIONS_ID:
                return SymptomsNotifications.CONTENT_ITEM_TYPE;
            case SYMPTOMS_NOTIFICATIONS_HISTORY_ID:
                return SymptomsNotificationHistory.CONTENT_ITEM_TYPE;
            case POST_REG_NOTIFICATIONS_ID:
                return PostRegNotifications.CONTENT_ITEM_TYPE;
            case POST_REG_NOTIFICATIONS_HISTORY_ID:
                return PostRegNotificationHistory.CONTENT_ITEM_TYPE;
            case USER:
                return Users.CONTENT_TYPE;
            case CHILD:
                return Children.CONTENT_TYPE;
            case HISTORY:
                return History.CONTENT_TYPE;
            case TS_ARTICLES:
                return TestsScreeningsArticles.CONTENT_TYPE;
            case TS_NOTIFICATIONS:
                return TestsScreeningsNotifications.CONTENT_TYPE;
            case JOINED_GROUPS:
                return JoinedGroupsContract.contentTypeDir;
            case BOOKMARKED_TOPICS:
                return BookmarkedTopicsContract.contentTypeDir;
            case DISCUSSION_LAST_POSITION:
                return DiscussionLastPosition.CONTENT_TYPE;
            case VIDEO_HISTORY:
                return VideoHistoryContract.CONTENT_TYPE;
            case IGNORED_USERS:
                return IgnoredUsersContract.contentTypeDir;
            case BABY_SIZES:
                return BabySizes.CONTENT_TYPE;
            case BABY_SIZE_CATEGORIES:
                return BabySizeCategories.CONTENT_TYPE;
            case BABY_SIZES_ALL:
                return BabySizesAll.CONTENT_TYPE;
            case VERIFICATION_CODE:
                return VerificationContract.CONTENT_TYPE;
            case REPORTED_MESSAGES:
                return MessagesReported.CONTENT_TYPE;
            case DUE_DATE_GROUPS:
                return DueDateGroupsContract.contentTypeDir;
            case PREGNANCY_WEEKLY_NOTIFICATIONS:
                return PregnancyWeeklyNotifications.CONTENT_TYPE;
            case MEMORY_RECORDS:
                return MemoryRecords.CONTENT_TYPE;
            case MEMORY_RECORDS_MERGED:
                return MemoryRecordsMerged.CONTENT_TYPE;
            case SURVEY_VIEWS:
                return SurveyViews.CONTENT_TYPE;
            case SUBSCRIPTIONS_NL:
                return SubscriptionsNl.CONTENT_TYPE;
            case TRYING_TO_CONCEIVE:
                return TryingToConceive.CONTENT_TYPE;
            case PREGNANCY_ADDITIONAL_NOTIFICATIONS:
                return PregnancyAdditionalNotifications.CONTENT_TYPE;
            case PARENTING:
                return ParentingNotifications.CONTENT_TYPE;
            case PARENTING_HISTORY:
                return ParentingNotificationHistory.CONTENT_TYPE;
            case FEEDING_ACTIVITY:
                return FeedingActivityContract.contentTypeDir;
            case FEEDING_METRICS:
                return FeedingMetricsContract.contentTypeDir;
            case FEEDING_EVENTS:
            case FEEDING_EVENTS_SYNCED:
                return FeedingEventsContract.contentTypeDir;
            case FEEDING_MERGED:
            case FEEDING_MERGED_LAST:
                return FeedingMerged.CONTENT_TYPE;
            case SPONSORS:
                return BabySizeCategorySponsors.CONTENT_TYPE;
            case CONSENT_SNAPSHOTS:
            case CONSENT_SNAPSHOTS_ORPHANS:
                return ConsentSnapshots.CONTENT_TYPE;
            case ARTICLE_FEEDBACK:
                return ArticleFeedback.CONTENT_TYPE;
            case JOURNAL_ACTIVITY:
                return JournalActivity.CONTENT_TYPE;
            case JOURNAL_METRICS:
                return JournalMetrics.CONTENT_TYPE;
            case JOURNAL_EVENTS:
            case JOURNAL_EVENTS_SYNCED:
                return JournalEvents.CONTENT_TYPE;
            case JOURNAL_MERGED:
            case JOURNAL_MERGED_LAST:
                return JournalMerged.CONTENT_TYPE;
            case LOCAL_ALARMS:
            case LOCAL_ALARMS_GROUPED:
                return NotificationAlarmsContract.CONTENT_TYPE;
            case SYMPTOMS_NOTIFICATIONS:
                return SymptomsNotifications.CONTENT_TYPE;
            case SYMPTOMS_NOTIFICATIONS_HISTORY:
                return SymptomsNotificationHistory.CONTENT_TYPE;
            case POST_REG_NOTIFICATIONS:
                return PostRegNotifications.CONTENT_TYPE;
            case POST_REG_NOTIFICATIONS_HISTORY:
                return PostRegNotificationHistory.CONTENT_TYPE;
            default:
                return null;
        }
    }

    /**
     * Writes each entry of values as user data on the account. The key is the column name and the
     * value is its toString text, or null when the value is null.
     */
    public final void saveAccountValues(Account account, ContentValues values) {
        AccountStore am = AccountHelper.getInstance(getContext().getApplicationContext());
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            final Object value = entry.getValue();
            am.setUserData(
                    account,
                    entry.getKey(),
                    value != null ? value.toString() : null);
        }
    }

    /**
     * Runs every operation inside one transaction. Each operation calls back into this provider's
     * insert, update or delete, which use the same databaseHelper's writable database and so join
     * the transaction. An exception ends the transaction without marking it successful, so all of
     * it rolls back. Each operation still sends its notifications as it runs, before the commit.
     */
    @Override
    public final ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Just applying all operations in a single transaction
            final int count = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[count];
            for (int i = 0; i < count; i++) {
                ContentProviderOperation operation = operations.get(i);
                // The results so far are passed so a later operation can refer back to an earlier
                // one's result.
                results[i] = operation.apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts an array of rows into one table in one transaction and returns how many inserts
     * succeeded. Item URIs, and the listed read-only and orphan views, are rejected before the
     * database is opened.
     */
    @Override
    public final int bulkInsert(Uri uri, ContentValues[] values) {
        int uriType = matchUri(uri);
        if ((MATCH_TYPE_MASK & uriType) == MATCH_ITEM
                || uriType == TS_MERGED
                || uriType == BABY_SIZES_ALL
                || uriType == BABY_SIZES_ALL_ID
                || uriType == CONSENT_SNAPSHOTS_ORPHANS
                || uriType == CONSENT_SNAPSHOTS_ORPHANS_ID) {
            throw new UnsupportedOperationException(
                    "Bulk insert is not allowed for Uri : " + redactedUriString(uri));
        }
        String tableName = getTableName(uriType);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        db.beginTransaction();
        int result = 0;
        try {
            for (ContentValues value: values) {
                long _id = db.insert(tableName, null, value);
                // A failed row is only left out of the count; it neither stops the loop nor rolls
                // back the rows already inserted.
                if (_id >= 0) {
                    result += 1;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Sends a single notification for the request URI, without network sync and even when
        // nothing was inserted. bulkInsert does not go through notifyRelatedChanges, so merged
        // views are not notified, and it does not apply insert's history trimming.
        notifyChange(getContext().getContentResolver(), uri, false);
        return result;
    }
}
