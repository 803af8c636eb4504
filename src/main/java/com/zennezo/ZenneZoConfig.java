package com.zennezo;

import android.content.Context;
import android.net.Uri;

/**
 * App-wide constants: intent extras, and the client ids and API keys that identify the app to
 * its services.
 */
public final class ZenneZoConfig {

    private ZenneZoConfig() {
    }

    /**
     * Intent actions, extras and the app's own page URIs. An extra that IntentActions names too
     * has the same key, so a value written under one name is read under the other.
     */
    public static final class Intent {
        /** The in-app deep link (IntentActions.ACTION_DEEP_LINK): the Deep* screens check it. */
        public static final String ACTION_VIEW = "com.zennezo.action.DEEP_LINK";
        public static final String ACTION_APPSFLYER_LINK = "com.zennezo.action.APPSFLYER_LINK";
        public static final String ACTION_COMMUNITY_OPERATION_FAILED = "com.zennezo.action.COMMUNITY_OPERATION_FAILED";
        public static final String ACTION_DAY_CHANGED = "com.zennezo.action.DAY_CHANGED";
        public static final String ACTION_DUE_DATE = "com.zennezo.action.DUE_DATE";
        public static final String ACTION_PARENTING_NOTIFICATION = "com.zennezo.action.PARENTING_NOTIFICATION";
        public static final String ACTION_PREGNANCY_NOTIFICATION = "com.zennezo.action.PREGNANCY_NOTIFICATION";
        public static final String ACTION_SYNC_STATE_REPORT = "com.zennezo.action.SYNC_STATE_REPORT";
        public static final String ACTION_SYNC_STATE_REPORT_COMMUNITY = "com.zennezo.action.SYNC_STATE_REPORT_COMMUNITY";
        public static final String ACTION_SYNC_STATE_REPORT_CONTENT = "com.zennezo.action.SYNC_STATE_REPORT_CONTENT";
        public static final String ACTION_SYNC_STATE_REPORT_FEEDING = "com.zennezo.action.SYNC_STATE_REPORT_FEEDING";

        public static final String EXTRA_ACCOUNT = "account";
        public static final String EXTRA_ACTIVE_CHILD_ID = "active_child_id";
        public static final String EXTRA_ARTICLE_CURATION_SOURCE = "article_curation_source";
        public static final String EXTRA_DISALLOW_EMAIL_CHANGE = "disallow_email_change";
        public static final String EXTRA_DUE_DATE = "due_date";
        public static final String EXTRA_NOTIFICATION_GROUP = "notification_group";
        public static final String EXTRA_NOTIFICATION_ID = "notification_id";
        public static final String EXTRA_NOTIFICATION_PAYLOAD = "notification_payload";
        public static final String EXTRA_NOTIFICATION_TAG = "notification_tag";
        public static final String EXTRA_NOTIFICATION_TYPE = "notification_type";
        public static final String EXTRA_REFERRER = "referrer";
        public static final String EXTRA_TEXT = "text";
        public static final String EXTRA_TRACKING_ALLOWED = "tracking_allowed";
        public static final String EXTRA_TRACKING_SCREEN = "tracking_screen";
        public static final String EXTRA_TRACKING_SECTION = "tracking_section";
        public static final String EXTRA_TRACKING_SUB_SOURCE = "tracking_sub_source";
        public static final String EXTRA_URL = "url";
        public static final String EXTRA_USER_CHANGE_STATUS = "user_change_status";
        public static final String EXTRA_USER_LOCAL_ID = "user_local_id";
        public static final String EXTRA_USER_SERVER_ID = "user_server_id";
        public static final String EXTRA_WEEK_OF_PREGNANCY = "week_of_pregnancy";

        /** Root of the app's own page URIs, the same as IntentActions.APP_URI_ROOT. */
        private static final String APP_URI_ROOT = "wte-app://app";
        public static final Uri WTE_APP_URI_FEEDING = Uri.parse(APP_URI_ROOT + "/feeding");
        public static final Uri WTE_APP_URI_VIDEOS = Uri.parse(APP_URI_ROOT + "/videos");
        public static final Uri WTE_APP_URI_VIDEO_PLAYLIST = Uri.parse(APP_URI_ROOT + "/videos/playlist");
        public static final Uri WTE_APP_URI_WEEKLY_CONTENT = Uri.parse(APP_URI_ROOT + "/weekly");
        /** A daily tip's link root, in the form DeepDailyTipsActivity.resolveUriType takes ("remote" with the query). */
        public static final Uri WTE_APP_URI_DAILY_TIPS_REMOTE =
                Uri.parse("wte-app://www.zennezo.com/http/www.zennezo.com/pregnancy/daily-tips/remote");

        private Intent() {
        }

        /**
         * The local broadcast action for remote messages of one type, e.g. "...REMOTE_MESSAGE.3".
         */
        public static String getRemoteMessageAction(int type) {
            return "com.zennezo.action.REMOTE_MESSAGE." + type;
        }

        /**
         * The action for remote messages of one type about one item, e.g. "...REMOTE_MESSAGE.3.42".
         */
        public static String getRemoteMessageAction(int type, long id) {
            return getRemoteMessageAction(type) + '.' + id;
        }
    }

    public static final class Sync {
        public static final String EXTRA_SYNC_EXCEPTION_SERIALIZABLE = "sync_exception";

        private Sync() {
        }
    }

    /**
     * Whether any of the app's activities is started (visible) and resumed (foreground), kept up
     * to date by the activity lifecycle callbacks.
     */
    public static final class AppVisibility {
        private static volatile boolean visible;
        private static volatile boolean foreground;

        private AppVisibility() {
        }

        public static boolean isVisible() {
            return visible;
        }

        public static void setVisible(boolean value) {
            visible = value;
        }

        public static boolean isForeground() {
            return foreground;
        }

        public static void setForeground(boolean value) {
            foreground = value;
        }
    }

    /**
     * The app's identity towards its services: the sign-in client id, the secure token client's id
     * and secret, and the API key of each service.
     */
    public static final class Keys {

        private Keys() {
        }

        public static String getWteAuthClientId() {
            return "zennezo-android";
        }

        public static String getJwt2Cid() {
            return "zennezo-android";
        }

        public static String getJwt2Cs() {
            return "zennezo-android-secret";
        }

        public static String getXApiKey() {
            return "zennezo-android-user";
        }

        public static String getXApiKeyEmailTip() {
            return "zennezo-android-emailtip";
        }

        public static String getXApiKeyImageUpload() {
            return "zennezo-android-images";
        }

        public static String getXApiKeySurvey() {
            return "zennezo-android-surveys";
        }

        public static String getXApiKeyFeeding() {
            return "zennezo-android-tracker";
        }

        public static String getXApiKeyEscalatePost() {
            return "zennezo-android-moderation";
        }

        public static String getXApiKeyLinkPreview() {
            return "zennezo-android-linkpreview";
        }

        /**
         * The video player SDK's licence key. The SDK is not served and its stand-in checks no
         * licence, so none is made.
         */
        public static String getJwPlayerKey() {
            return "";
        }
    }

    /**
     * Audience measurement publisher.
     */
    public static final class ComScore {

        private ComScore() {
        }

        public static String getSecret() {
            return "zennezo-android-audience";
        }
    }

    /**
     * Attribution SDK: the app's key, and the push sender whose tokens it may use (none).
     */
    public static final class AppsFlyer {

        private AppsFlyer() {
        }

        public static String getDevKey() {
            return "zennezo-android-attribution";
        }

        public static String getSenderId(Context context) {
            return null;
        }
    }

    /**
     * Consent SDK: where its data comes from, the app's domain id and the language asked for ("" is
     * the device's language).
     */
    public static final class OneTrust {

        private OneTrust() {
        }

        public static String getLocationStorage() {
            return "consent.zennezo.local";
        }

        public static String getDomainIdentifier() {
            return "zennezo-android-consent";
        }

        public static String getLanguageCode() {
            return "";
        }
    }

    /**
     * The video providers whose videos the app can play.
     */
    public static final class Video {

        public static final String PROVIDER_JW = "jwplayer";

        /**
         * The provider of a content type's videos, or null for a type that is no video.
         */
        public static String toProvider(com.zennezo.content.model.ContentType contentType) {
            if (contentType == null) {
                return null;
            }
            switch (contentType) {
                case VIDEO_JW:
                    return PROVIDER_JW;
                case VIDEO_BRIGHTCOVE:
                    return "brightcove";
                case VIDEO_IGN:
                    return "ign";
                default:
                    return null;
            }
        }

        /**
         * Only the JW player's videos play in the app.
         */
        public static boolean isSupportedProvider(String provider) {
            return PROVIDER_JW.equals(provider);
        }

        /**
         * The app's link to one provider's video, wte-app://app/videos/&lt;provider&gt;/&lt;id&gt;,
         * with its playlist as playlist_id when given (the form DeepVideoActivity reads). With
         * remote false the link is left without the provider's video, to the week's videos page.
         */
        public static Uri buildRemoteVideoUri(String provider, String videoId, String playlistId, boolean remote) {
            Uri.Builder uri = Intent.WTE_APP_URI_VIDEOS.buildUpon();
            if (remote) {
                uri.appendPath(provider).appendPath(videoId);
                if (playlistId != null && !playlistId.isEmpty()) {
                    uri.appendQueryParameter("playlist_id", playlistId);
                }
            }
            return uri.build();
        }
    }

    /**
     * Event collector of the analytics tracker: the tracker's namespace, and the collector's address
     * from the host settings.
     */
    public static final class Snowplow {

        private Snowplow() {
        }

        public static String getNamespace() {
            return "zennezo-android";
        }

        public static String getEndpoint(Context context) {
            return context.getString(R.string.snowplow_collector_url);
        }
    }

    /**
     * Healing mode: loss records created before its release date (or the debug override of it)
     * are not made active on their own.
     */
    public static final class HealingMode {

        /** 2019-09-01 00:00 UTC. */
        public static final long RELEASE_DATE_MS = 1567296000000L;

        private HealingMode() {
        }

        public static long getReleaseDate(Context context) {
            return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                    .getLong(WTEPreferences.Debug.KEY_HEALING_RELEASE_DATE_MS, RELEASE_DATE_MS);
        }
    }

    public static final class Community {

        /**
         * How the app names itself to the community service.
         */
        public static final String CLIENT_FRIENDLY_NAME = "Android app";
    }
}
