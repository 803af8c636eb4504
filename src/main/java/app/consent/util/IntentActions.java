/*
 * Holds only static constants: the action strings, page Uris and extra or bundle keys that senders
 * and receivers share, so both sides use the same text. Where a field is set from another field or
 * repeats its literal, the two hold one value, and no intent filter, receiver or Bundle lookup can
 * tell them apart. The String fields are compile-time constants, which javac copies into each
 * class that reads them, so a changed value reaches another class only once that class is
 * recompiled. The Uri fields are built once, when the class is first initialized, by Uri.parse,
 * which does not validate its input; a mistyped path shows up only as a link that matches nothing.
 */
package app.consent.util;

import android.content.Intent;
import android.net.Uri;

/**
 * Names shared by the app's intents, bundles and broadcasts: actions ("com.zennezo.action.*",
 * or the platform's own where one exists), extra and bundle keys (one key per meaning, so the
 * EXTRA_X, X_EXTRA, X_KEY and X spellings of one value read and write the same entry), and the
 * app's own page URIs under {@code wte-app://app}.
 * <p>
 * One action per broadcast or intent as well: where the sender and the receiver name one action
 * differently (a deep-link screen's check against the forwarded link, an alarm against the branch
 * of PregnancyWeekReceiver that reads its extras, ZenneZoConfig.Intent's name for the same
 * broadcast), the names hold one value.
 */
public final class IntentActions {

    /**
     * Private and not called within the class, so no instance can be made; the class is used only
     * for its static fields.
     */
    private IntentActions() {
    }

    /** Root of the app's own page URIs. */
    public static final String APP_URI_ROOT = "wte-app://app";

    // Actions
    public static final String ACTION_ALARM = "com.zennezo.action.ALARM";
    /**
     * BADGE_REFRESH and BADGE_UPDATE are different strings, so a receiver registered for one does
     * not get broadcasts sent under the other.
     */
    public static final String ACTION_BADGE_REFRESH = "com.zennezo.action.BADGE_REFRESH";
    public static final String ACTION_BADGE_UPDATE = "com.zennezo.action.BADGE_UPDATE";
    public static final String ACTION_BASE = "com.zennezo.action.BASE";
    /**
     * The class-qualified name is needed because ACTION_HARD_STOP_CLOSE is declared further down:
     * Java rejects a simple-name forward reference in a field initializer but accepts a qualified
     * one. Since both are compile-time constants, the value is folded in regardless of declaration
     * order.
     */
    public static final String ACTION_BROADCAST = IntentActions.ACTION_HARD_STOP_CLOSE;
    public static final String ACTION_DAILY_DEALS_FEED_STATE_CHANGED = "com.zennezo.action.DAILY_DEALS_FEED_STATE_CHANGED";
    /**
     * Same string as the feed variant, so a receiver listening for either gets both; to tell a
     * deals change from a feed change it has only the extras to go on.
     */
    public static final String ACTION_DAILY_DEALS_STATE_CHANGED = IntentActions.ACTION_DAILY_DEALS_FEED_STATE_CHANGED;
    /**
     * Holds the post-registration action, so a filter for daily reminders also matches
     * post-registration intents, and the reverse.
     */
    public static final String ACTION_DAILY_REMINDER = IntentActions.ACTION_POST_REG;
    public static final String ACTION_DATA_CHANGED = "com.zennezo.action.DATA_CHANGED";
    public static final String ACTION_DEEP_LINK = "com.zennezo.action.DEEP_LINK";
    /**
     * The string sent is that of ACTION_ONE_LINK_RESULT, whose last segment matches neither of
     * these two names, so a sender or filter that spells the action out by hand must use that
     * literal.
     */
    public static final String ACTION_DEEP_LINK_CLOSE = IntentActions.ACTION_ONE_LINK_RESULT;
    /**
     * ACTION_DEEP_TOOLS, ACTION_NOTIFICATION_SETTINGS, ACTION_OPEN_TRACKER and
     * ACTION_WIDGET_INSTRUCTION all hold the deep-link action. A check on the action alone matches
     * every one of them, so the intent's data or extras must tell them apart.
     */
    public static final String ACTION_DEEP_TOOLS = IntentActions.ACTION_DEEP_LINK;
    /**
     * ACTION_FORBIDDEN_ERROR, ACCOUNT_CHANGED_ACTION, BROADCAST_ACTION and ERROR_ACTION all
     * resolve to this value, so a receiver for any one of the five gets every broadcast sent under
     * the others.
     */
    public static final String ACTION_ERROR = "com.zennezo.action.COMMUNITY_OPERATION_FAILED";
    public static final String ACTION_FINISH = IntentActions.ACTION_HARD_STOP_CLOSE;
    public static final String ACTION_FORBIDDEN_ERROR = IntentActions.ACTION_ERROR;
    public static final String ACTION_HARD_STOP_CLOSE = "com.zennezo.action.HARD_STOP_CLOSE";
    /**
     * The platform's own locale broadcast, sent by the system when the device language changes,
     * not an app-defined action.
     */
    public static final String ACTION_LOCALE_CHANGED = Intent.ACTION_LOCALE_CHANGED;
    /**
     * Holds the pregnancy recap action, so mom notifications and recap intents share one action
     * and differ only in their extras.
     */
    public static final String ACTION_MOM_NOTIFICATION = IntentActions.ACTION_PREGNANCY_RECAP;
    public static final String ACTION_NOTIFICATION_SETTINGS = IntentActions.ACTION_DEEP_LINK;
    public static final String ACTION_ONE_LINK_RESULT = "com.zennezo.action.APPSFLYER_LINK";
    public static final String ACTION_OPEN_TRACKER = IntentActions.ACTION_DEEP_LINK;
    public static final String ACTION_PARENTING_WEEK = "com.zennezo.action.PARENTING_WEEK";
    public static final String ACTION_POST_REG = "com.zennezo.action.POST_REG";
    /**
     * Holds the pregnancy-week action; a day-of-week intent is matched by any filter on
     * ACTION_PREGNANCY_WEEK.
     */
    public static final String ACTION_PREGNANCY_DAY_OF_WEEK = IntentActions.ACTION_PREGNANCY_WEEK;
    /**
     * Despite its name, the value is the parenting-week action, not a pregnancy one; a
     * pregnancy-month intent reaches receivers of ACTION_PARENTING_WEEK.
     */
    public static final String ACTION_PREGNANCY_MONTH = IntentActions.ACTION_PARENTING_WEEK;
    public static final String ACTION_PREGNANCY_RECAP = "com.zennezo.action.PREGNANCY_RECAP";
    public static final String ACTION_PREGNANCY_WEEK = "com.zennezo.action.PREGNANCY_WEEK";
    public static final String ACTION_REFRESH = "com.zennezo.action.REFRESH";
    public static final String ACTION_REGISTRY_DATA_CHANGED = IntentActions.ACTION_REGISTRY_UPDATED;
    public static final String ACTION_REGISTRY_FEED_VIEWED = "com.zennezo.action.REGISTRY_FEED_VIEWED";
    /**
     * The registry actions form two pairs: STATE_CHANGED with FEED_VIEWED, and DATA_CHANGED with
     * UPDATED. A receiver for one pair does not get the other pair's broadcasts.
     */
    public static final String ACTION_REGISTRY_STATE_CHANGED = IntentActions.ACTION_REGISTRY_FEED_VIEWED;
    public static final String ACTION_REGISTRY_UPDATED = "com.zennezo.action.REGISTRY_UPDATED";
    public static final String ACTION_REMINDER = "com.zennezo.action.REMINDER";
    /**
     * The value's last segment is SYNC_STATE_REPORT, not SYNC_REPORT; SYNC_REPORT and SYNC_STATUS
     * below copy it, so a filter written by hand must use this exact string.
     */
    public static final String ACTION_SYNC_REPORT = "com.zennezo.action.SYNC_STATE_REPORT";
    /**
     * The platform's broadcast for a change of the device clock, sent by the system.
     */
    public static final String ACTION_TIME_CHANGED = Intent.ACTION_TIME_CHANGED;
    /**
     * A separate string from ACTION_ALARM and ACTION_REMINDER, so each of the three reaches only
     * receivers registered for it.
     */
    public static final String ACTION_USER_NOTIFICATION_ALARM = "com.zennezo.action.USER_NOTIFICATION_ALARM";
    /** The in-app view of a site link (DeepLinkHandler's package-bound ACTION_VIEW intent; CommunityActivity.putViewExtras). */
    public static final String ACTION_VIEW = Intent.ACTION_VIEW;
    public static final String ACTION_WIDGET_INSTRUCTION = IntentActions.ACTION_DEEP_LINK;

    // Page URIs
    public static final Uri BASE_URI = Uri.parse(APP_URI_ROOT);
    /**
     * Parses the same string as BASE_URI into a second object, so the two are equal under
     * Uri.equals, which compares string forms, but not under ==.
     */
    public static final Uri CONTENT_SCHEME_URI = Uri.parse(APP_URI_ROOT);
    /** The root of the daily tips' own links (...?pregnancyWeek=&order= or ?babyScreenId=&order=) that DeepDailyTipsActivity opens. */
    public static final Uri CONTENT_URI = com.zennezo.ZenneZoConfig.Intent.WTE_APP_URI_DAILY_TIPS_REMOTE;
    /**
     * APP_URI_ROOT has no trailing slash, so every appended path starts with one; without it,
     * "content/0" would run into the authority instead of forming the path /content/0.
     */
    public static final Uri CONTENT_URI_0 = Uri.parse(APP_URI_ROOT + "/content/0");
    public static final Uri CONTENT_URI_1 = Uri.parse(APP_URI_ROOT + "/content/1");
    public static final Uri CONTENT_URI_2 = Uri.parse(APP_URI_ROOT + "/content/2");
    /**
     * Extends DEEP_TOOLS_FIRST_URI by /all, so a prefix test on the first tool's path also matches
     * this one; Uri.equals tells them apart.
     */
    public static final Uri DEEP_TOOLS_FIRST_ALT_URI = Uri.parse(APP_URI_ROOT + "/tools/1/all");
    public static final Uri DEEP_TOOLS_FIRST_URI = Uri.parse(APP_URI_ROOT + "/tools/1");
    public static final Uri DEEP_TOOLS_SECOND_URI = Uri.parse(APP_URI_ROOT + "/tools/2");
    public static final Uri DEEP_TOOLS_THIRD_URI = Uri.parse(APP_URI_ROOT + "/tools/3");
    /**
     * Parent path of the three numbered tool Uris; equals matches only this exact path, not
     * /tools/1 and the others below it.
     */
    public static final Uri DEEP_TOOLS_URI = Uri.parse(APP_URI_ROOT + "/tools");
    public static final Uri FEEDING_URI = Uri.parse(APP_URI_ROOT + "/feeding");
    public static final Uri HISTORY_URI = Uri.parse(APP_URI_ROOT + "/history");
    public static final Uri KNOW_MORE_URI = Uri.parse(APP_URI_ROOT + "/symptoms/know-more");
    public static final Uri MEDIA_URI = Uri.parse(APP_URI_ROOT + "/media");
    public static final Uri OFFERS_URI = Uri.parse(APP_URI_ROOT + "/offers");
    /**
     * Must stay above ACTION_VIEW_RECAP, which reads it by simple name. A Uri is not a
     * compile-time constant, so it is assigned during class initialization, in declaration order.
     */
    public static final Uri PREGNANCY_RECAP_2_URI = Uri.parse(APP_URI_ROOT + "/pregnancy-recap");
    /** Where the recap banner leads: the pregnancy recap page (DeepLinkHandler opens it). */
    public static final Uri ACTION_VIEW_RECAP = PREGNANCY_RECAP_2_URI;
    /** A pregnancy week's videos (the weekly video shortcut appends the week; DeepVideoActivity opens them). */
    public static final Uri PREGNANCY_WEEK_URI = Uri.parse(APP_URI_ROOT + "/videos");
    public static final Uri REGISTRY_BUILDER_URI = Uri.parse(APP_URI_ROOT + "/registry-builder");
    public static final Uri SURVEY_RESULT_URI = Uri.parse(APP_URI_ROOT + "/survey-result");
    /**
     * TRACKER_BASE_URI and TRACKER_URI parse the same string and are equal; TRACKER_MANUAL_URI
     * sits one segment below them.
     */
    public static final Uri TRACKER_BASE_URI = Uri.parse(APP_URI_ROOT + "/tracker");
    public static final Uri TRACKER_MANUAL_URI = Uri.parse(APP_URI_ROOT + "/tracker/manual");
    public static final Uri TRACKER_URI = Uri.parse(APP_URI_ROOT + "/tracker");
    /**
     * The last path segment is the number, so getLastPathSegment returns "1" here, "2" for
     * TYPE_TWO_URI and "0" for TYPE_ZERO_URI.
     */
    public static final Uri TYPE_ONE_URI = Uri.parse(APP_URI_ROOT + "/notification-settings/1");
    public static final Uri TYPE_TWO_URI = Uri.parse(APP_URI_ROOT + "/notification-settings/2");
    public static final Uri TYPE_ZERO_URI = Uri.parse(APP_URI_ROOT + "/notification-settings/0");
    /**
     * A sibling of WIDGET_URI, not a child: /widget-instructions does not start with /widget/,
     * although a plain string prefix test on "/widget" would match it.
     */
    public static final Uri WIDGET_INSTRUCTION_URI = Uri.parse(APP_URI_ROOT + "/widget-instructions");
    public static final Uri WIDGET_URI = Uri.parse(APP_URI_ROOT + "/widget");

    // Extra and bundle keys
    public static final String ACCOUNT = "account";
    /**
     * An action, not a key, despite its place in this section: it holds ACTION_ERROR.
     */
    public static final String ACCOUNT_CHANGED_ACTION = IntentActions.ACTION_ERROR;
    public static final String ACCOUNT_EXTRA = "account";
    /**
     * ACCOUNT_ID_EXTRA, ACCOUNT_ID_KEY and EXTRA_ACCOUNT_ID share the "account_id" entry, which is
     * different from EXTRA_ACCOUNT_ROW_ID's.
     */
    public static final String ACCOUNT_ID_EXTRA = "account_id";
    public static final String ACCOUNT_ID_KEY = "account_id";
    public static final String ACCOUNT_KEY = "account";
    /**
     * A different entry from the plain sync_state keys below, so a value written under one is not
     * read back under the other.
     */
    public static final String ACCOUNT_SYNC_STATE = "account_sync_state";
    public static final String BABY_SIZE_COMPARISON_CATEGORY_INITIAL_POSITION = "baby_size_comparison_category_initial_position";
    public static final String BIRTHDAY_KEY = "birthday";
    public static final String BROADCAST_ACTION = IntentActions.ACTION_ERROR;
    public static final String CHILD_SERVER_ID_KEY = "child_server_id";
    public static final String DAILY_DEAL_TAB_UPDATE = "daily_deal_tab_update";
    /**
     * EMAIL_LOCKED and EMAIL_LOCKED_EXTRA are one entry; writing either replaces the other.
     */
    public static final String EMAIL_LOCKED = "email_locked";
    public static final String EMAIL_LOCKED_EXTRA = "email_locked";
    /**
     * ENABLED_EXTRA, ENABLED_KEY, EXTRA_ENABLED and INTENT_EXTRA_ENABLED share "enabled". A Bundle
     * reader asking for another type than the writer stored gets the getter's default, not an
     * error.
     */
    public static final String ENABLED_EXTRA = "enabled";
    public static final String ENABLED_KEY = "enabled";
    public static final String ENTRY_POINT_EXTRA = "entry_point";
    public static final String ERROR_ACTION = ACTION_ERROR;
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_ACCOUNT_ID = "account_id";
    public static final String EXTRA_ACCOUNT_ROW_ID = "account_row_id";
    public static final String EXTRA_ACCOUNT_SYNC_STATE = "account_sync_state";
    /**
     * Stored under "type", the same key as EXTRA_TYPE, so one intent or bundle holds at most one
     * of the two; putting either replaces the other.
     */
    public static final String EXTRA_ACTION = "type";
    public static final String EXTRA_ACTION_DATA = "action_data";
    public static final String EXTRA_ACTIVATE_FROM_DATE = "activate_from_date";
    public static final String EXTRA_ACTIVATE_TO_DATE = "activate_to_date";
    public static final String EXTRA_ANALYTICS_NAME = "analytics_name";
    public static final String EXTRA_ANALYTICS_SCREEN = "analytics_screen";
    public static final String EXTRA_ARTICLE_ID = "article_id";
    public static final String EXTRA_BATCH_ID = "batch_id";
    public static final String EXTRA_BEST_EFFORT = "best_effort";
    public static final String EXTRA_BIRTHDAY = "birthday";
    /**
     * A different entry from EXTRA_BIRTHDAY and BIRTHDAY_KEY, which share "birthday".
     */
    public static final String EXTRA_BIRTH_DATE = "birth_date";
    public static final String EXTRA_CAMPAIGN = "campaign";
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_CHILD_ID = "child_id";
    public static final String EXTRA_CHILD_LOCAL_ID = "child_local_id";
    public static final String EXTRA_CHILD_POS = "child_pos";
    /**
     * Shares "root_pos" with EXTRA_ROOT_POS, just as EXTRA_REPLY_POSITION shares "child_pos" with
     * EXTRA_CHILD_POS, so a comment position and a root position cannot both be carried in one
     * bundle.
     */
    public static final String EXTRA_COMMENT_POSITION = "root_pos";
    public static final String EXTRA_CONTENT_TYPE = "content_type";
    public static final String EXTRA_COUNT = "count";
    public static final String EXTRA_DATE = "date";
    /** The calculator's date: the same extra as EXTRA_DATE, which the sign-up form and the pregnancy record read. */
    public static final String EXTRA_DATE_MILLIS = EXTRA_DATE;
    public static final String EXTRA_DATE_TIME = "date_time";
    public static final String EXTRA_DEACTIVATE_FROM_DATE = "deactivate_from_date";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_DISPLAYABLE = "displayable";
    public static final String EXTRA_DUE_DATE = "due_date";
    public static final String EXTRA_ENABLED = "enabled";
    public static final String EXTRA_END_TIME = "end_time";
    public static final String EXTRA_ENTRY_POINT = "entry_point";
    public static final String EXTRA_FEED_ID = "feed_id";
    public static final String EXTRA_FLOW = "flow";
    public static final String EXTRA_FOLLOW_URL = "follow_url";
    public static final String EXTRA_FORCE_AUTHORIZATION = "force_authorization";
    public static final String EXTRA_FORCE_REFRESH = "force_refresh";
    public static final String EXTRA_FROM_SETTINGS = "from_settings";
    public static final String EXTRA_GROUP = "group";
    public static final String EXTRA_HTML_TEXT = "html_text";
    /**
     * EXTRA_ID, ID_EXTRA, ID_KEY and PUSH_NOTIFICATION_TYPE_KEY all use "id", so a reply
     * notification's id and any other id extra overwrite each other.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_IMAGE_URL = "image_url";
    public static final String EXTRA_IS_FRESH = "is_fresh";
    public static final String EXTRA_LABEL = "label";
    public static final String EXTRA_LAST_UPDATED = "last_updated";
    public static final String EXTRA_LINK_LIST_ENABLED = "link_list_enabled";
    public static final String EXTRA_LINK_LIST_SOURCE = "link_list_source";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_MISSING = "missing";
    public static final String EXTRA_MSG_ID = "msg_id";
    public static final String EXTRA_NOTIFICATION_KEY = "notification";
    public static final String EXTRA_NOW = "now";
    public static final String EXTRA_OPEN_MODE = "open_mode";
    public static final String EXTRA_ORIGIN = "origin";
    public static final String EXTRA_ORIGINAL_URI = "original_uri";
    public static final String EXTRA_OWNER_ID = "owner_id";
    public static final String EXTRA_PAGE_NAME = "page_name";
    public static final String EXTRA_PARENT_SCREEN = "parent_screen";
    public static final String EXTRA_PREVIOUS_SCREEN = "previous_screen";
    public static final String EXTRA_PROFILE_ID = "profile_id";
    public static final String EXTRA_PROMO_ELIGIBLE = "promo_eligible";
    public static final String EXTRA_RANGE_END = "range_end";
    public static final String EXTRA_RANGE_START = "range_start";
    public static final String EXTRA_REFERRER = "referrer";
    public static final String EXTRA_REFRESH = "refresh";
    public static final String EXTRA_REPLY_POSITION = "child_pos";
    public static final String EXTRA_ROOT_POS = "root_pos";
    public static final String EXTRA_SCREEN = "screen";
    public static final String EXTRA_SCREEN_CATEGORY = "screen_category";
    public static final String EXTRA_SCREEN_NAME = "screen_name";
    public static final String EXTRA_SCREEN_PATH = "screen_path";
    public static final String EXTRA_SECTION = "section";
    public static final String EXTRA_SEND_ID = "send_id";
    public static final String EXTRA_SERVICE = "service";
    public static final String EXTRA_SHOW_ADS = "show_ads";
    public static final String EXTRA_SHOW_CREATE_ACCOUNT = "show_create_account";
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_WIDGET_EVENT = "widget_event";
    public static final String EXTRA_STAGE_INDEX = "stage_index";
    /**
     * A different entry from EXTRA_START_TIME; a value put under one is not found under the other.
     */
    public static final String EXTRA_START_MILLIS = "start_millis";
    public static final String EXTRA_START_TIME = "start_time";
    public static final String EXTRA_SUBJECT = "subject";
    public static final String EXTRA_SUBTITLE = "subtitle";
    public static final String EXTRA_SUB_SECTION = "sub_section";
    public static final String EXTRA_SUITABILITY_REQUIRED = "suitability_required";
    public static final String EXTRA_SYNC_MODE = "sync_mode";
    public static final String EXTRA_SYNC_RESULT = "sync_result";
    public static final String EXTRA_SYNC_STATE = "sync_state";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_TIME = "time";
    public static final String EXTRA_TIMESTAMP = "timestamp";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TRACKER_MODE = "tracker_mode";
    public static final String EXTRA_TRACKING_ALLOWED = "tracking_allowed";
    public static final String EXTRA_TRACKING_SCREEN = "tracking_screen";
    public static final String EXTRA_TRACKING_SECTION = "tracking_section";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_USE_CACHE = "use_cache";
    public static final String EXTRA_WEEK = "week";
    public static final String FEED_ACTION_DATA = "feed_action_data";
    /**
     * A plain extra key, not an action string: it is not namespaced like the actions above and
     * matches no intent filter.
     */
    public static final String HANDLE_CONSENT_ACTION = "handle_consent_action";
    public static final String ID_EXTRA = "id";
    public static final String ID_KEY = "id";
    public static final String INTENT_EXTRA_ACCOUNT = "account";
    public static final String INTENT_EXTRA_ENABLED = "enabled";
    /**
     * The INTENT_EXTRA_ time keys repeat the literals of EXTRA_END_TIME, EXTRA_START_TIME and
     * EXTRA_TIME, so each pair reads and writes one entry.
     */
    public static final String INTENT_EXTRA_END_TIME = "end_time";
    public static final String INTENT_EXTRA_LOCAL_ID = "local_id";
    public static final String INTENT_EXTRA_START_TIME = "start_time";
    public static final String INTENT_EXTRA_TIME = "time";
    public static final String INTENT_EXTRA_WIDGET_ID = "widget_id";
    public static final String INTENT_FOR_RESULT = "for_result";
    public static final String INTENT_PAGE_NAME = "page_name";
    /**
     * INTENT_TRACKING_SOURCE and KEY_TRACKING_SOURCE share "tracking_source", a different entry
     * from the plain "source" keys.
     */
    public static final String INTENT_TRACKING_SOURCE = "tracking_source";
    public static final String KEY_IS_COMMUNITY = "is_community";
    public static final String KEY_PAGE_ID = "page_id";
    public static final String KEY_SHARE_PATH = "share_path";
    public static final String KEY_TEXT_REPLY = "text_reply";
    public static final String KEY_TRACKING_CATEGORY = "tracking_category";
    public static final String KEY_TRACKING_ID = "tracking_id";
    public static final String KEY_TRACKING_SOURCE = "tracking_source";
    /**
     * Same entry as EXTRA_URL.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_VALUE = "value";
    public static final String LAST_UPDATED_KEY = "last_updated";
    public static final String MANUAL_ENTRY = "manual_entry";
    public static final String MISSING_OR_INACTIVE_KEY = "missing_or_inactive";
    public static final String PREGNANCY_EXTRA = "pregnancy";
    /**
     * A reply notification's own group, tag and id (NotificationHelper.putNotificationExtras), read back as the
     * title, body and type that NotificationRequest cancels it by once the reply is posted.
     */
    public static final String PUSH_BODY_KEY = EXTRA_TAG;
    public static final String PUSH_NOTIFICATION_TYPE_KEY = EXTRA_ID;
    public static final String PUSH_TITLE_KEY = EXTRA_GROUP;
    /**
     * QUERY_PARAM_SOURCE and QUERY_SOURCE are two separate entries, and both are separate from
     * "source".
     */
    public static final String QUERY_PARAM_SOURCE = "query_param_source";
    public static final String QUERY_SOURCE = "query_source";
    /**
     * A different entry from MANUAL_ENTRY.
     */
    public static final String REF_MANUAL_ENTRY = "ref_manual_entry";
    /**
     * An action, not a key: a broadcast sent with it matches receivers of both
     * ACTION_REGISTRY_UPDATED and ACTION_REGISTRY_DATA_CHANGED.
     */
    public static final String REGISTRY_UPDATED = ACTION_REGISTRY_UPDATED;
    public static final String RESULT_ACCOUNT_KEY = "result_account";
    /** The RemoteInput key of a reply notification's typed text, read back as KEY_TEXT_REPLY. */
    public static final String RESULT_KEY = KEY_TEXT_REPLY;
    /**
     * A different entry from USER_ID and from RESULT_ACCOUNT_KEY.
     */
    public static final String RESULT_USER_KEY = "result_user";
    public static final String SCREEN_NAME = "screen_name";
    public static final String SHOW_ACTION = "show_action";
    /**
     * SOURCE, SOURCE_EXTRA, SOURCE_KEY and EXTRA_SOURCE all write one "source" entry.
     */
    public static final String SOURCE = "source";
    public static final String SOURCE_EXTRA = "source";
    public static final String SOURCE_KEY = "source";
    public static final String SYNC_FLAG_KEY = "sync_flag";
    /**
     * SYNC_REPORT and SYNC_STATUS are actions: both copy ACTION_SYNC_REPORT and match the same
     * filters.
     */
    public static final String SYNC_REPORT = ACTION_SYNC_REPORT;
    /**
     * SYNC_STATE, SYNC_STATE_EXTRA, SYNC_STATE_KEY and EXTRA_SYNC_STATE share "sync_state", while
     * SYNC_FLAG_KEY and EXTRA_SYNC_RESULT are separate entries.
     */
    public static final String SYNC_STATE = "sync_state";
    public static final String SYNC_STATE_EXTRA = "sync_state";
    public static final String SYNC_STATE_KEY = "sync_state";
    public static final String SYNC_STATUS = IntentActions.ACTION_SYNC_REPORT;
    public static final String TIMESTAMP_EXTRA = "timestamp";
    public static final String TRACKER_TYPE = "tracker_type";
    public static final String TRACKING_ALLOWED_EXTRA = "tracking_allowed";
    public static final String UPDATE_ID = "update_id";
    /**
     * USER_ID, USER_ID_EXTRA and EXTRA_USER_ID read and write the same "user_id" entry.
     */
    public static final String USER_ID = "user_id";
    public static final String USER_ID_EXTRA = "user_id";
}
