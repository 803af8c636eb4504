/*
 * Holds the string keys, preference file names, sentinel values and a few key-building helpers
 * that stored settings are read and written under, grouped into nested static classes by feature
 * or screen. Most groups are plain constants; the helpers either build per-entity keys by joining
 * a fixed prefix with ids or counts, or pick a key or default from a country code. Debug adds a
 * parser that splits a stored "first/second" value into two trimmed parts, falling back to a
 * default string. User.Profile packs a UserStatus into an int bitmask. Every field is static final
 * and nothing is mutable, so members can be used from any thread in any order.
 */
package com.zennezo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.UserStatus;
import com.zennezo.utils.LocationUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Several members are deprecated and are still used inside this class, such as the DAA overloads
 * that call other deprecated overloads and return deprecated key fields; the suppression keeps
 * those internal uses from raising warnings.
 */
@SuppressWarnings("deprecation")
public final class WTEPreferences {

    /**
     * Pairs a preference file name with the key read from it. Both strings are persisted
     * identifiers, so renaming either one leaves any value already saved under the old name
     * unreachable.
     */
    public static final class Account {

        @NonNull
        public static final String PREFERENCES_FILE_NAME = "up";

        @NonNull
        public static final String KEY_ACCOUNT_NAME = "an";
    }

    /**
     * Top-level key outside any nested group. The dotted text is only the key's name; nothing here
     * resolves it as a class or package.
     */
    @NonNull
    public static final String KEY_INSTALL_ID = "com.zennezo.utils.INSTALL_ID";

    /**
     * Developer override keys and switches, plus the helpers that parse the two-part video
     * override strings. Most members are bare key names, with no default value or type attached to
     * them here.
     */
    public static final class Debug {
        /**
         * Reads the string stored under key, or gets defaultData when the key is absent, and
         * splits it with splitDebugVideoData. If the stored text is empty or has no '/', it splits
         * defaultData instead. For example, a stored "abc" with default "x/y" yields ["x", "y"].
         * SharedPreferences.getString throws ClassCastException if key holds a non-string value.
         */
        @NonNull
        public static final String[] getDebugVideoData(@NonNull SharedPreferences sharedPreferences, @NonNull String key, @NonNull String defaultData) {
            String[] result = splitDebugVideoData(sharedPreferences.getString(key, defaultData));
            // A null here means the stored text was empty or had no slash, not that the key was
            // missing, because a missing key already gave back defaultData. If defaultData has no
            // slash either, the second split is null too.
            if (result == null) {
                result = splitDebugVideoData(defaultData);
            }
            return result;
        }

        /**
         * Splits at the first '/' only and trims both halves. Tracing some inputs: " a / b/c "
         * gives ["a", "b/c"], because later slashes stay in the second part; "/x" gives ["", "x"];
         * "abc", "" and null all give null. The array always has exactly two elements when it is
         * not null.
         */
        @Nullable
        public static String[] splitDebugVideoData(@Nullable String data) {
            String[] result = null;
            // TextUtils.isEmpty is true for both null and "", so indexOf is never called on a null
            // reference.
            if (!TextUtils.isEmpty(data)) {
                int i = data.indexOf('/');
                // The test accepts index 0, so a leading slash is split rather than rejected, and
                // the first part comes out empty.
                if (i > -1) {
                    result = new String[] {
                            data.substring(0, i).trim(),
                            data.substring(i + 1).trim()
                    };
                }
            }
            return result;
        }

        public static final int STATE_AUTO = -1;

        @NonNull
        public static final String KEY_USER_SEGMENT_OVERRIDE = "debug_user_segment_override";

        @NonNull
        public static final String KEY_WEEK_BY_WEEK_OVERRIDE_ENABLED = "debug_week_by_week_override_enabled";

        /**
         * The %d placeholder takes an integer index. Formatting with 7 gives
         * "debug_week_by_week_custom_src_7", so each index gets its own stored custom source.
         */
        @NonNull
        public static final String KEY_WEEK_BY_WEEK_CUSTOM_SOURCE_FMT = "debug_week_by_week_custom_src_%d";

        @NonNull
        public static final String KEY_MONTH_BY_MONTH_OVERRIDE_ENABLED = "debug_month_by_month_override_enabled";

        /**
         * Same indexed pattern as the week format above. Formatting with 2 gives
         * "debug_month_by_month_custom_src_2".
         */
        @NonNull
        public static final String KEY_MONTH_BY_MONTH_CUSTOM_SOURCE_FMT = "debug_month_by_month_custom_src_%d";

        @NonNull
        public static final String KEY_MY_PREGNANCY_SURVEY_ENABLED_OVERRIDE = "debug_my_pregnancy_survey_enabled_override";

        /**
         * Indexed by ad slot. Formatting with 1 gives "debug_my_pregnancy_slot1_ad_type_override",
         * so each slot can hold its own override.
         */
        @NonNull
        public static final String KEY_MY_PREGNANCY_AD_TYPE_OVERRIDE_FMT = "debug_my_pregnancy_slot%d_ad_type_override";

        @NonNull
        public static final String KEY_HEALING_RELEASE_DATE_MS = "debug_healing_release_date_ms_override";

        @NonNull
        public static final String KEY_COMMUNITY_GROUPS_DEBUG_INFO_ENABLED = "debug_community_group_debug_info_enabled";

        /**
         * Indexed by slot like the pregnancy key. Formatting with 3 gives
         * "debug_today_slot3_ad_type_override".
         */
        @NonNull
        public static final String KEY_TODAY_AD_TYPE_OVERRIDE_FMT = "debug_today_slot%d_ad_type_override";

        @NonNull
        public static final String KEY_RECOMMENDED_CONTENT_FEEDING_TRACKER = "debug_recommended_content_feeding_tracker";

        @NonNull
        public static final String KEY_BREASTFEEDING_RECOMMENDED_CONTENT = "debug_breastfeeding_recommended_content";

        @NonNull
        public static final String KEY_COMMUNITY_DISCUSSION_ITEMS_PER_PAGE_OVERRIDE = "debug_community_discussions_items_per_page_override";

        @NonNull
        public static final String KEY_BANNER_NATIVE_DESIGN_ADS_ENABLED = "debug_banner_native_design_ads_enabled_override";

        @NonNull
        public static final String KEY_WEB_VIEW_SAVED_LINK = "debug_wv_saved_link";

        @NonNull
        public static final String KEY_WEB_VIEW_SHARE_LINKS = "debug_wv_share_links";

        @NonNull
        public static final String KEY_DAILY_FEED_TRACING_HIGHLIGHT_ITEMS = "debug_df_tracking_highlight_items";

        @NonNull
        public static final String KEY_DAILY_FEED_ITEM_DEBUG_INFO = "debug_df_item_debug_info";

        @NonNull
        public static final String KEY_DFP_BANNER_ADS_ENABLED = "debug_dfp_banner_ads_enabled";

        @NonNull
        public static final String KEY_DFP_INTERSTITIAL_ADS_ENABLED = "debug_dfp_interstitial_ads_enabled";

        @NonNull
        public static final String KEY_FEEDING_INPUT_LIMITS_ENABLED = "debug_feeding_input_limits_enabled";

        @NonNull
        public static final String KEY_REMOTE_NOTIFICATIONS_COMMAND_DELAY = "debug_remote_notifications_command_delay";

        @NonNull
        public static final String KEY_REMOTE_NOTIFICATIONS_SOURCE_JSON_URL = "debug_remote_notifications_custom_source_json_url";

        @NonNull
        public static final String KEY_REGISTRATION_FUNNEL_CONTENT_OVERRIDE = "debug_registration_funnel_content_custom_json_override";

        @NonNull
        public static final String KEY_REGISTRATION_FUNNEL_CONTENT_CUSTOM_JSON = "debug_registration_funnel_content_custom_json_pregnancy";

        @NonNull
        public static final String KEY_INTERSTITIAL_ADS_CONFIG_OVERRIDE = "debug_interstitial_ads_custom_json_override";

        @NonNull
        public static final String KEY_INTERSTITIAL_ADS_CUSTOM_JSON = "debug_interstitial_ads_custom_json_pregnancy";

        @NonNull
        public static final String KEY_NATIVE_ARTICLE_CUSTOM_SOURCE_URL = "debug_native_article_custom_src_url";

        @NonNull
        public static final String KEY_DFP_NATIVE_ADS_ENABLED = "debug_dfp_native_ads_enabled";

        @NonNull
        public static final String KEY_NATIVE_AD_AUTO_REFRESH_MS = "debug_nad_auto_refresh_ms";

        @NonNull
        public static final String KEY_PREGNANCY_LOCAL_NOTIFICATIONS_ENABLED_OVERRIDE = "debug_pregnancy_local_notifications_enabled_override";

        @NonNull
        public static final String KEY_DAILY_READS_LAYOUT_TYPE_OVERRIDE = "debug_daily_reads_layout_type_override";

        @NonNull
        public static final String KEY_COMPLETE_PROFILE_SETTINGS_ENTRANCE_ALWAYS_VISIBLE = "debug_complete_profile_settings_entrance_always_visible";

        @NonNull
        @Deprecated
        public static final String KEY_DAILY_READS_VIDEO_STATUS_OVERRIDE = "debug_daily_reads_video_status_override";

        @NonNull
        @Deprecated
        public static final String KEY_DAILY_TIPS_AD_TYPE_OVERRIDE = "debug_daily_tips_ad_type_override";

        @NonNull
        public static final String KEY_PROMO_WIDGET_CUSTOM_JSON = "debug_switch_promo_widget_custom_json";

        @NonNull
        public static final String KEY_PROMO_WIDGET_CUSTOM_JSON_VALUE = "debug_switch_promo_widget_custom_json_value";

        @NonNull
        public static final String KEY_YOUR_BABY_VIDEOS_ENABLED_OVERRIDE = "debug_your_baby_videos_enabled_override";

        @NonNull
        public static final String KEY_DFP_NATIVE_ADS_DEBUG_INFO_ENABLED = "debug_dfp_native_ads_debug_info_enabled";

        @NonNull
        public static final String KEY_DFP_NATIVE_ADS_DEBUG_INFO_LONG_PRESS_ENABLED = "debug_dfp_native_ads_debug_info_long_press_enabled";

        @NonNull
        public static final String KEY_NATIVE_ADS_COVER_MEDIA_ENABLED_OVERRIDE = "debug_native_ads_cover_media_enabled_override";

        @NonNull
        public static final String KEY_COMMUNITY_INLINE_VIDEOS_ENABLED_OVERRIDE = "debug_community_inline_videos_enabled_override";

        @NonNull
        public static final String KEY_COMMUNITY_INLINE_VIDEOS_FALLBACK_ENABLED = "debug_community_inline_videos_fallback_enabled";

        @NonNull
        public static final String KEY_NATIVE_ARTICLES_IGNORE_UNSUPPORTED_SOCIAL_EMBEDS = "debug_native_articles_ignore_unsupported_embeds";

        @NonNull
        public static final String KEY_PRODUCT_CAROUSEL_ADS_COUNT_OVERRIDE = "debug_product_carousel_ads_count_override";

        @NonNull
        public static final String KEY_RECOMMENDED_PRODUCTS_ADS_UNIT_ID = "debug_rec_products_ads_unit_id";

        @NonNull
        public static final String KEY_RECOMMENDED_PRODUCTS_ADS_UNIT_ID_OVERRIDE = "debug_rec_products_ads_unit_id_override";

        @NonNull
        public static final String KEY_RECOMMENDED_PRODUCTS_OVERRIDE = "debug_rec_products_override";

        @NonNull
        public static final String KEY_RECOMMENDED_PRODUCTS_OVERRIDE_LINK = "debug_rec_products_override_link";

        @NonNull
        public static final String KEY_RECOMMENDED_PRODUCTS_JSON = "debug_switch_recommended_products_json";

        @NonNull
        public static final String KEY_RECOMMENDED_PRODUCTS_JSON_VALUE = "debug_switch_recommended_products_json_value";

        @NonNull
        public static final String KEY_RECOMMENDED_PRODUCTS_SHOPPING_LINKS_JSON = "debug_switch_recommended_products_shopping_links_json";

        @NonNull
        public static final String KEY_RECOMMENDED_PRODUCTS_SHOPPING_LINKS_JSON_VALUE = "debug_switch_recommended_products_shopping_links_json_value";

        @NonNull
        public static final String KEY_YOUR_BABY_BODY_AD_TYPE_OVERRIDE = "debug_your_baby_body_ad_type_override";

        @NonNull
        @Deprecated
        public static final String KEY_WEEKLY_CONTENT_TYPE_OVERRIDE = "debug_weekly__type_override";

        @NonNull
        @Deprecated
        public static final String KEY_WEEKLY_CONTENT_CARD_AD_TYPE_OVERRIDE = "debug_weekly_card_ad_type_override";

        @NonNull
        @Deprecated
        public static final String KEY_WEEKLY_CONTENT_COMMON_SYMPTOMS_AD_TYPE_OVERRIDE = "debug_weekly_common_syptoms_ad_type_override";

        @NonNull
        @Deprecated
        public static final String KEY_TESTS_SCREENING_AD_TYPE_OVERRIDE = "debug_tests_screening_ad_type_override";

        @NonNull
        public static final String KEY_ENABLE_ACTION_BAR_SCROLLING = "debug_action_bar_scrolling_enabled";

        @NonNull
        public static final String KEY_FACEBOOK_STETHO_ENABLED = "debug_fb_stetho_enabled";

        @NonNull
        public static final String KEY_DAILY_TIPS_CTA_OVERRIDE = "debug_key_daily_tips_override";

        @NonNull
        @Deprecated
        public static final String KEY_COMMUNITY_RELATED_ARTICLES_DISCUSSIONS_OVERRIDE = "debug_community_related_art_disc_override";

        @NonNull
        @Deprecated
        public static final String KEY_COMMUNITY_DISCUSSIONS_TREE_VIEW_ENABLED = "debug_community_discussions_tree_view_enabled";

        @NonNull
        public static final String KEY_COMMUNITY_PREVIEW_LINKS = "debug_community_preview_link_visibility";

        @NonNull
        public static final String KEY_COMMUNITY_HIDE_MESSAGE_REPORTERS = "debub_community_dine_message_reporters";

        @NonNull
        public static final String KEY_COMMUNITY_TOPICS_BANNER_AD_320x50_ENABLED_OVERRIDE = "debug_community_topics_banner_ad_320x50_enabled_override";

        @NonNull
        public static final String KEY_COMMUNITY_DISCUSSION_BANNER_AD_320x50_ENABLED_OVERRIDE = "debug_community_discussion_banner_ad_320x50_enabled_override";

        @NonNull
        @Deprecated
        public static final String KEY_COMMUNITY_TOPICS_RECOMMENDED_PRODUCTS_ENABLED_OVERRIDE = "debug_community_topics_recommended_products_enabled_override";

        @NonNull
        @Deprecated
        public static final String KEY_COMMUNITY_DISCUSSION_RECOMMENDED_PRODUCTS_ENABLED_OVERRIDE = "debug_community_discussion_recommended_products_enabled_override";

        @NonNull
        public static final String KEY_REG_INTERIM_ANIM_STATE = "debug_reg_interim_animation_state";

        @NonNull
        public static final String KEY_APP_RATING_CUSTOM_JSON = "debug_app_rating_custom_json";

        @NonNull
        public static final String KEY_REG_PROGRESSBAR_VISIBLE = "debug_reg_progress_bar_visibility";

        @NonNull
        public static final String KEY_FORCE_WEBVIEW_ARTICLE_TEMPLATES = "debug_force_webview_article_templates";

        @NonNull
        public static final String KEY_FORCE_WEBVIEW_ARTICLE_TEMPLATES_OVERRIDE = "debug_force_webview_article_templates_override";

        @NonNull
        public static final String KEY_LINK_PREVIEW_USES_WTE_API = "debug_link_preview_uses_wte_api";

        /**
         * Constant next to KEY_LINK_PREVIEW_USES_WTE_API. As a compile-time boolean constant, Java
         * inlines it into every class that reads it, so changing it takes effect only once those
         * classes are recompiled.
         */
        public final static boolean LINK_PREVIEW_USES_WTE_API = true;

        @NonNull
        public static final String KEY_POSTAL_ADDRESS_AUTOCOMPLETE_SUGGESTIONS_ENABLED_OVERRIDE = "debug_reg_postal_address_autocomplete_suggestions_enabled_override";

        @NonNull
        public static final String KEY_POSTAL_ADDRESS_AUTOCOMPLETE_SUGGESTIONS_THROTTLE_MS_OVERRIDE = "debug_reg_postal_address_autocomplete_suggestions_throttle_ms_override";

        @NonNull
        public static final String KEY_NATIVE_ADS_LAYOUT_TYPE_OVERRIDE = "debug_native_ads_layout_type_override";

        @NonNull
        public static final String KEY_PREBID_ENABLED_OVERRIDE = "debug_prebid_enabled_override";

        @NonNull
        public static final String KEY_REGISTRATION_CREATE_ACCOUNT_ENABLED_OVERRIDE = "debug_registration_create_account_enabled_override";

        @NonNull
        public static final String KEY_REGISTRATION_POSTAL_CODE_ENABLED_OVERRIDE = "debug_reg_postal_code_enabled_override";

        @NonNull
        public static final String KEY_REGISTRATION_ZIP_CODE_ENABLED_OVERRIDE = "debug_reg_zip_code_enabled_override";

        @NonNull
        public static final String KEY_REGISTRATION_POSTAL_ADDRESS_OVERRIDE = "debug_reg_postal_address_override";

        @NonNull
        public static final String KEY_REGISTRATION_POSTAL_ADDRESS_TTC_OVERRIDE = "debug_reg_postal_address_ttc_override";

        @NonNull
        public static final String KEY_REGISTRY_BUILDER_TOOL_ENABLED_OVERRIDE = "debub_registry_builder_tool_enabled_override";

        @NonNull
        public static final String KEY_SEARCH_USE_LUCENE_SEARCH_PROVIDER = "debug_search_use_lucene_search_provider";

        @NonNull
        public static final String KEY_FEEDING_HISTORY_TOP_BANNER_AD = "debug_feeding_history_top_banner_ad";

        @NonNull
        public static final String KEY_FEEDING_HISTORY_CONTENT_AD = "debug_feeding_history_content_ad";

        @Deprecated
        @NonNull
        public static final String KEY_APP_NAVIGATION_VERSION_OVERRIDE = "debug_app_nav_ver_override";

        @NonNull
        public static final String KEY_DFP_TEST_BANNER_ADS = "debug_dfp_test_banner_ads";

        @NonNull
        public static final String KEY_DFP_TEST_INTERSTITIAL_ADS = "debug_dfp_test_interstitial_ads";

        @NonNull
        public static final String KEY_DFP_TEST_NATIVE_ADS = "debug_dfp_test_native_ads";

        @NonNull
        public static final String KEY_DFP_TEST_NATIVE_ADS_UNIT_ID = "debug_dfp_test_native_ads_unit_id";

        @NonNull
        public static final String KEY_NAME_PASSWORD_IN_ADDITIONAL = "debug_name_password_in_additional_override";

        @NonNull
        public static final String KEY_FIRST_TIME_PARENT_HIDE_OVERRIDE = "debug_first_time_parent_hide_override";

        @NonNull
        public static final String KEY_OVERRIDE_VIDEO = "debug_override_video";

        @NonNull
        public static final String KEY_OVERRIDE_VIDEO_ENABLED = "debug_override_video_enabled";

        /**
         * Holds exactly one '/', so splitDebugVideoData turns it into two non-empty trimmed parts.
         * When it is passed as defaultData to getDebugVideoData, the fallback returns a result.
         */
        @NonNull
        public final static String OVERRIDE_VIDEO_DEFAULT = "jw/KS2bXQtT";

        @NonNull
        public static final String KEY_OVERRIDE_VIDEO_PLAYLIST = "debug_override_video_playlist";

        @NonNull
        public static final String KEY_OVERRIDE_VIDEO_PLAYLIST_ENABLED = "debug_override_video_playlist_enabled";

        /**
         * Also holds exactly one '/', so it splits into two parts when used as the fallback for
         * the playlist override.
         */
        @NonNull
        public final static String OVERRIDE_VIDEO_PLAYLIST_DEFAULT = "jw/vfqSTTsB";

        @NonNull
        public static final String KEY_FEED_SWITCH_BETWEEN_MODES_ANIMATION = "debug_switch_between_modes_animation";

        @NonNull
        public static final String KEY_STEPS_TO_COMPLETE_PROFILE_STYLE_OVERRIDE = "debug_steps_to_complete_profile_style_override";

        @Deprecated
        @NonNull
        public static final String KEY_AMAZON_ADS_TEST_MODE_ENABLE = "debug_amazon_ads_tmode_enabled";

        @NonNull
        public static final String KEY_AMAZON_TAM_LOGS_ENABLED = "debug_amazon_tam_logs_enabled";

        @NonNull
        public static final String KEY_AMAZON_TAM_ENABLED_OVERRIDE = "debug_amazon_tam_enabled_override";

        @NonNull
        public static final String KEY_AMAZON_TAM_TEST_BANNER_ADS_ENABLED = "debug_amazon_tam_test_banner_ads_enabled";

        @NonNull
        public static final String KEY_COMMUNITY_DISCUSSION_1ST_AD_TYPE_OVERRIDE = "debug_community_discussion_1st_ad_type_override";

        @NonNull
        public static final String KEY_COMMUNITY_DISCUSSION_COMMERCE_TAGS_DISCLAIMER_ENABLED_OVERRIDE = "debug_community_discussion_commerce_tags_disclaimer_enabled_override";

        @NonNull
        public static final String KEY_COMMUNITY_DISCUSSION_CONTENT_DISCLAIMER_ENABLED_OVERRIDE = "debug_community_discussion_content_disclaimer_enabled_override";

        @NonNull
        public static final String KEY_USES_TEST_PRE_ROLL = "debug_uses_test_pre_roll";

        @NonNull
        public static final String KEY_USES_TEST_PRE_ROLL_TAG = "debug_uses_test_pre_roll_tag";

        @NonNull
        public static final String KEY_COMMUNITY_DISCUSSIONS_ARCHIVED_MOCK_ALL_ENABLED = "debug_community_discussions_archived_mock_all_enabled";

        @NonNull
        public static final String KEY_COMMUNITY_DISCUSSIONS_ARCHIVED_MOCK_RANDOM_ENABLED = "debug_community_discussions_archived_mock_random_enabled";

        @NonNull
        public static final String KEY_X_WTE_AUTH_TOKEN_RENEW_ENABLED = "debug_xwteauthtoken_renew_enabled";

    }

    /**
     * Two keys, so the current version and the previously recorded version can be stored side by
     * side and compared.
     */
    public static final class Version {

        @NonNull
        public static final String KEY_CURRENT_VERSION = "ver_current_version";

        @NonNull
        public static final String KEY_OLD_VERSION = "ver_old_version";
    }

    /**
     * Per-pregnancy counters for interstitial ads: a session count and the time an ad was last
     * shown, in milliseconds.
     */
    public static final class InterstitialAds {

        @NonNull
        public static final String KEY_SESSIONS_COUNT_PREGNANCY = "intad_sessions_cnt_preg";

        @NonNull
        public static final String KEY_LAST_SHOWN_TIMESTAMP_MS_PREGNANCY = "intad_last_shown_timestamp_ms_preg";
    }

    /**
     * A launch counter and a consumed flag stored under fixed keys. HealingPromoModule below
     * builds the same kind of pair with variable keys.
     */
    public static final class BabyAgeStatement {

        @NonNull
        public static final String KEY_APP_LAUNCHES = "bas_app_launches";

        @NonNull
        public static final String KEY_FLAG_CONSUMED = "bas_is_launch_consumed";
    }

    /**
     * Unlike BabyAgeStatement, the keys here depend on a launch number, so several launch
     * thresholds can each keep their own counter and consumed flag.
     */
    public static final class HealingPromoModule {

        /**
         * Positive launches are added as a suffix, while 0 and negative values map to the bare
         * base key. For example, 3 gives "cpm_app_launches_3" and 0 gives "cpm_app_launches".
         */
        @NonNull
        public static String getKeyAppLaunches(int launches) {
            return launches > 0 ? "cpm_app_launches_" + launches : "cpm_app_launches";
        }

        /**
         * Uses the same positive-only test as getKeyAppLaunches, so one launches value always maps
         * to a matching counter and flag pair. For example, 3 gives "cpm_is_launch_consumed_3".
         */
        @NonNull
        public static String getKeyFlagConsumed(int launches) {
            return launches > 0 ? "cpm_is_launch_consumed_" + launches : "cpm_is_launch_consumed";
        }
    }

    /**
     * Keys for review-prompt state. The last five start with "sp_" instead of "ir_", so code that
     * finds these entries by prefix must handle both.
     */
    public static final class IntelligentReview {

        @NonNull
        public static final String KEY_REVIEW_ENABLED = "ir_review_enabled";

        @NonNull
        public static final String KEY_CONDITION = "ir_review_condition";

        @NonNull
        public static final String KEY_LAST_TRACKED_DATE = "ir_last_tracked_date";

        @NonNull
        public static final String KEY_DAYS_PASSED = "ir_days_passed";

        @NonNull
        public static final String KEY_STARTED_CONDITION_ID = "ir_started_condition_id";

        @NonNull
        public static final String KEY_CONSUMED_CONDITION_ID = "ir_last_consumed_condition_id";

        @NonNull
        public static final String KEY_APP_LAUNCHES = "ir_app_launches";

        @NonNull
        public static final String KEY_RATE_FIRST_LAUNCH = "sp_rate_first_launch";

        @NonNull
        public static final String KEY_FEEDBACK_FIRST_LAUNCH = "sp_feedback_first_launch";

        @NonNull
        public static final String KEY_APP_CRASHED = "sp_app_crashed";

        @NonNull
        public static final String KEY_APP_CRASH_TIMESTAMP = "sp_app_crash_timestamp";
    }

    /**
     * The four status values are distinct ints: -1 and 0 for on and off, 4 and 6 for silent and
     * vibrate. Any one of them can be stored under a single int entry.
     */
    public static final class Notifications {
        public static final int STATUS_ON = -1;
        public static final int STATUS_OFF = 0;

        public static final int STATUS_SILENT = 4;
        public static final int STATUS_VIBRATE = 6;

        /**
         * Its KEY_STATUS is also reused by Parenting, so the two notification groups read and
         * write one stored status.
         */
        public static final class Weekly {

            @NonNull
            @Deprecated
            public static final String KEY_LAUNCHED = "pwknot_launched";

            @NonNull
            public static final String KEY_STATUS = "pwknot_status";

            @NonNull
            public static final String KEY_DEBUG_TRIGGER_TIME = "pwknot_trigger_time";
        }

        public static final class Parenting {

            // Shares the status key with Weekly
            @NonNull
            public static final String KEY_STATUS = Notifications.Weekly.KEY_STATUS;

            /**
             * The trigger time is kept apart from Weekly even though the status is shared, so each
             * group can be given its own debug trigger.
             */
            @NonNull
            public static final String KEY_DEBUG_TRIGGER_TIME = "parnot_trigger_time";
        }
    }

    public static final class BabyModeWelcomeBackPrompt {

        /**
         * Has the same string as BabyModeHardStopMessagePrompt.KEY_PROMPT_SESSION_ENABLED, so both
         * constants name one stored value.
         */
        @NonNull
        public static final String KEY_PROMPT_SESSION_ENABLED = "yddem_prompt_session_enabled";
    }

    public static final class BabyModeHardStopMessagePrompt {

        /**
         * Same string as the welcome-back prompt's session key. Writing through either constant
         * changes what the other one reads.
         */
        @NonNull
        public static final String KEY_PROMPT_SESSION_ENABLED = "yddem_prompt_session_enabled";

        @NonNull
        public static final String KEY_LAST_SHOWN_DUE_DATE = "yddem_prompt_last_shown_due_date";
    }

    public static final class BabyModeEduMomentPrompt {

        @NonNull
        public static final String KEY_PROMPT_SESSION_ENABLED = "bmem_prompt_session_enabled";

        @NonNull
        public static final String KEY_PROMPT_LAST_SHOWN_DATE = "bmem_prompt_last_shown_date";
    }

    /**
     * Keys for the current launch time and the previous one, so the gap between two launches can
     * be worked out from stored values.
     */
    public static final class AppLaunch {

        @NonNull
        public static final String KEY_PREV_LAUNCH_TIMESTAMP = "al_prev_timestamp";

        @NonNull
        public static final String KEY_LAUNCH_TIMESTAMP = "al_timestamp";

    }

    public static final class Feeding {
        /**
         * Sync state goes in its own preference file. Each key is scoped by user id and child id,
         * so one child's sync progress never overwrites another's.
         */
        public static final class Sync {
            @NonNull
            public static final String PREFERENCES_FILE_NAME = "feeding_sync";

            /**
             * The left operand is already a String, so '_' is added as a character and not as its
             * numeric code, and the longs are appended as decimal text. For example, userId 12 and
             * childId 5 give "ufe_scv_12_5".
             */
            @NonNull
            public static String getSyncContentVersionKey(long userId, long childId) {
                return "ufe_scv_" + userId + '_' + childId;
            }

            @NonNull
            public static String getLastSyncPushTimeKey(long userId, long childId) {
                // Timestamp key for the last push. For example, userId 12 and childId 5 give
                // "ufe_lstps_12_5".
                return "ufe_lstps_" + userId + '_' + childId;
            }

            @NonNull
            public static String getLastSyncPullTimeKey(long userId, long childId) {
                // Its prefix is a leading part of the incomplete-history prefix. The two keys
                // still never clash, because a formatted userId starts with a digit or '-', never
                // with 'h'.
                return "ufe_lstpl_" + userId + '_' + childId;
            }

            @NonNull
            public static String getLastIncompleteHistoryPullTimeKey(long userId, long childId) {
                // Kept apart from the complete-history key below. For example, userId 12 and
                // childId 5 give "ufe_lstpl_h_12_5".
                return "ufe_lstpl_h_" + userId + '_' + childId;
            }

            @NonNull
            public static String getLastCompleteHistoryPullTimeKey(long userId, long childId) {
                // Different prefix from the incomplete-history key, so complete and incomplete
                // pull times are stored side by side for the same user and child.
                return "ufe_lstcmplpl_h_" + userId + '_' + childId;
            }

            @NonNull
            public static String getLastSyncPullHistoryPage(long userId, long childId) {
                // Stores a page position, not a time, under a key scoped by user and child in the
                // same way. For example, userId 12 and childId 5 give "ufe_lstplp_h_12_5".
                return "ufe_lstplp_h_" + userId + '_' + childId;
            }
        }

        @NonNull
        public static final String KEY_FEEDING_PUMPING_SHOW_TOOLTIP = "feeding_p_show_tooltip";

        @NonNull
        public static final String KEY_FEEDING_BOTTLE_SHOW_TOOLTIP = "feeding_b_show_tooltip";

        @Deprecated
        @NonNull
        public static final String KEY_FEEDING_SMALL_TRACKER_SHOW_TOOLTIP = "feeding_s_t_show_tooltip";

        /**
         * A view counter stored next to the deprecated show-tooltip flag above, so the number of
         * times the tooltip was shown can be tracked.
         */
        @NonNull
        public static final String KEY_FEEDING_SMALL_TRACKER_TOOLTIP_VIEW_COUNT = "feeding_s_t_tooltip_show_count";

        @NonNull
        public static final String KEY_FEEDING_SMALL_TRACKER_LAST_ACTIVITY_GUID = "feeding_s_t_last_activity_uid";

        @NonNull
        public static final String KEY_TOOLTIP_FEEDING_HISTORY_SUMMARY_ENABLED = "tooltip_f_h_s_enabled";

        @NonNull
        public static final String KEY_TOOLTIP_FEEDING_HISTORY_TIMELINE_ENABLED = "tooltip_f_h_t_enabled";

        @NonNull
        public static final String KEY_FEEDING_MODULE_NEW_BADGE_RULE_ANY_RECORDS_ENABLED = "badge_new_feeding_enabled";

        @NonNull
        public static final String KEY_FEEDING_MODULE_NEW_BADGE_RULE_ADD_MORE_VISIT_ENABLED = "badge_new_feeding_rule_add_more_enabled";

        @NonNull
        public static final String KEY_TOOLTIP_FEEDING_PARENTING_SUMMARY_ADD_MORE_ENABLED = "feeding_p_s_addmore_tooltip_enabled";
    }

    public static final class TrackerTooltips {

        @NonNull
        public static final String KEY_TOOLTIP_BABY_DETAILS_ENABLED = "tooltip_b_d_enabled";

        @NonNull
        public static final String KEY_TOOLTIP_BABY_SIZE_ENABLED = "tooltip_b_s_enabled";

        @NonNull
        public static final String KEY_TOOLTIP_NEW_CONTENT_LAST_WEEK = "tooltip_n_c_last_week";

        @NonNull
        public static final String KEY_TOOLTIP_SKIN_TONE_PICKER_ENABLED = "tooltip_skin_tone_picker_enabled";
    }

    public static final class ExactAlarmPrompt {

        @NonNull
        public static final String KEY_PROMPT_LAST_SHOWN_DATE = "ea_prompt_last_shown_date";
    }

    public static final class CommunityRecentActivity {

        @NonNull
        public static final String KEY_ENABLED = "cra_enabled";
    }

    public static final class WelcomeBackPrompt {

        @NonNull
        public static final String KEY_PROMPT_ENABLED = "wbp_prompt_enabled";
    }

    public static final class LocalModePrompt {

        @NonNull
        public static final String KEY_PROMPT_ENABLED = "lmp_prompt_enabled";

    }

    public static final class ConsentPrompt {

        @NonNull
        public static final String KEY_PROMPT_ENABLED = "cnsnt_prompt_enabled";
    }

    /**
     * Mixes the live prompt switch with keys whose names start with acp_debug_. Those debug keys
     * live in this group and not in Debug.
     */
    public static final class PostalAddressPrompt {

        @NonNull
        public static final String KEY_PROMPT_ENABLED = "acp_prompt_enabled";

        @NonNull
        public static final String KEY_DEBUG_FORCE_SHOW = "acp_debug_force_show";

        @NonNull
        public static final String KEY_DEBUG_ATTRIBUTION_ICON_ENABLED = "acp_debug_attribution_icon_enabled";

        @NonNull
        public static final String KEY_DEBUG_ATTRIBUTION_MOCKED_ENABLED = "acp_debug_attribution_mocked_enabled";

        @NonNull
        public static final String KEY_DEBUG_ATTRIBUTION_DURATION = "acp_debug_attribution_duration";

        @NonNull
        public static final String KEY_DEBUG_SUGGESTIONS_MOCKED_ENABLED = "acp_debug_suggestions_mocked_enabled";

        @NonNull
        public static final String KEY_DEBUG_SUGGESTIONS_THROTTLE_MS = "acp_debug_suggestions_throttle_ms";
    }

    @Deprecated
    public static final class NewPregnancyFeedPrompt {

        @NonNull
        @Deprecated
        public static final String KEY_PROMPT_ENABLED = "npf_prompt_enabled";

        @NonNull
        @Deprecated
        public static final String KEY_ALLOW_ANY_APP_STATE = "npf_any_app_state_enabled";
    }

    /**
     * Holds an enabled flag and two counters, for times opened and times repeated, under separate
     * keys.
     */
    public static final class CommunityDigestPrompt {

        @NonNull
        public static final String KEY_PROMPT_ENABLED = "cdp_prompt_enabled";

        @NonNull
        public static final String KEY_PROMPT_OPEN_COUNT = "cdp_prompt_open_count";

        @NonNull
        public static final String KEY_PROMPT_REPEAT_COUNT = "cdp_prompt_repeat_count";

        @NonNull
        public static final String KEY_HELP_COMMUNITY_SAFE = "cdp_help_community_safe_enabled";
    }

    public static final class CommunityNotificationsPrompt {

        // Community Notifications Prompt. Initial.

        @NonNull
        public static final String KEY_PROMPT_ENABLED_INITIAL = "cnp_prompt_enabled_initial";

        @NonNull
        public static final String KEY_DISCUSSIONS_CREATED = "cnp_discussions_created";

        @NonNull
        public static final String KEY_REPLIES_POSTED = "cnp_replies_posted";

        // Community Notifications Prompt. Repeat.

        @NonNull
        public static final String KEY_PROMPT_ENABLED_REPEAT = "cnp_prompt_enabled_repeat";
    }

    /**
     * The two one-letter strings are named as prefixes and are not full keys here. The group also
     * has its own preference file name.
     */
    @Deprecated
    public static final class Tutorial {

        @NonNull
        public static final String PREFERENCES_FILE_NAME = "com.zennezo.turorials";

        @NonNull
        public static final String PREFX_ENABLED = "e";

        @NonNull
        public static final String PREFX_LEARNED = "l";
    }

    @Deprecated
    public static final class AmazonPrime {

        @NonNull
        public static final String PREFERENCES_FILE_NAME = "amazonprime_cache";

    }

    /**
     * Per-user settings split into small groups. Some groups also carry allowed values or defaults
     * next to their keys.
     */
    public static final class User {

        public final static class TonePicker {

            @NonNull
            public final static String KEY_SKIN_TONE = "utp_s_tone";

            @NonNull
            public final static String DEFAULT_SKIN_TONE_ID = "";
        }

        public final static class RegistryBuilderNewBadge {

            @NonNull
            public final static String KEY_IS_USER_VIEWED = "urmnb_u_viewed";
        }

        @Deprecated
        public final static class FeedingNewBadge {

            @Deprecated
            @NonNull
            public final static String KEY_IS_USER_VIEWED = "ufnb_u_viewed";
        }

        public final static class AppMode {

            @NonNull
            public final static String KEY_PREFERRED_FALLBACK_MODE = "uam_pfm";
        }

        public final static class Email {
            public Email() {
            }

            /**
             * A negative sentinel. Times after the 1970 epoch in milliseconds are positive, so -1
             * cannot be mistaken for a real expiration time.
             */
            public final static long EMAIL_CHANGE_EXPIRATION_TIME_NONE = -1;

            @NonNull
            public final static String KEY_PENDING_NEW_EMAIL = "ue_pending_new_email";

            @NonNull
            public final static String KEY_PENDING_EMAIL_CHANGE_EXPIRATION_TIME = "ue_pending_email_et";
        }

        public final static class BabySize {
            @NonNull
            public final static String BABY_SIZE_TYPE_FRUITS = "fruits";

            /**
             * Aliases the fruits value, so comparing a stored type against either constant matches
             * the same string.
             */
            @NonNull
            public final static String BABY_SIZE_TYPE_DEFAULT = BABY_SIZE_TYPE_FRUITS;

            @NonNull
            public final static String BABY_SIZE_TYPE_MOVIE_PROPS = "movieprops";

            @NonNull
            public final static String BABY_SIZE_TYPE_TWINS = "twins";

            @NonNull
            public final static String BABY_SIZE_TYPE_NOSTALGIA = "nostalgia";

            @NonNull
            public final static String KEY_BABY_SIZE_TYPE = "ubs_type";
        }

        public final static class Amazon {
            public Amazon() {
            }

            @NonNull
            public final static String KEY_REGISTRY_TRACKING_VALUE = "amz_reg_track_val";

        }

        public final static class Images {
            public Images() {
            }

            @NonNull
            public final static String KEY_AVATAR_URL = "uimg_avatar_url";
        }

        public final static class Token {
            public Token() {
            }

            /**
             * A static method can be called from a field initializer even though it is declared
             * further down, so this evaluates to "t_exp_wte_auth_t" when the class is initialized.
             */
            @NonNull
            public final static String KEY_WTE_AUTH_TOKEN_EXPIRATION_DATE_MS = getExpirationKey("wte_auth_t");

            @NonNull
            public final static String KEY_JWT2_TOKEN_EXPIRATION_DATE_MS = getExpirationKey("jwt2_t");

            /**
             * Every key starts with "t_exp_" followed by the token name. Different token names
             * therefore always give different keys, for example "jwt2_t" gives "t_exp_jwt2_t".
             */
            @NonNull
            public static String getExpirationKey(@NonNull String tokenName) {
                return "t_exp_" + tokenName;
            }

            /**
             * Also built through getExpirationKey, so its stored key is "t_exp_fcm_t" and carries
             * the same prefix as the expiration-date keys above.
             */
            @NonNull
            public final static String KEY_CLOUD_MESSAGING_TOKEN = getExpirationKey("fcm_t");
        }

        public final static class Profile {
            /**
             * SOURCE retention means the annotation only guides lint and has no effect at run
             * time. Any int can still be passed where a Status is expected.
             */
            @IntDef(value = {STATE_UNKNOWN, FLAG_EXISTS, FLAG_HAS_PASSWORD, FLAG_EMAIL_VERIFIED})
            @Retention(RetentionPolicy.SOURCE)
            public @interface Status {
            }

            /**
             * -1 has every bit set in two's complement, so a test such as (flags & FLAG_EXISTS) !=
             * 0 is true for it. Compare against STATE_UNKNOWN before testing single bits.
             */
            public static final int STATE_UNKNOWN = -1;
            /**
             * The three flags are distinct powers of two, so OR-ing them never overlaps, and any
             * known status falls between 0 and 7.
             */
            public static final int FLAG_EXISTS = 1;
            public static final int FLAG_HAS_PASSWORD = 2;
            public static final int FLAG_EMAIL_VERIFIED = 4;

            /**
             * A null status gives STATE_UNKNOWN. Otherwise each true property ORs in its flag. For
             * example, a user who exists and is email-verified but has no password gives 1 | 4 =
             * 5, and none of the three gives 0, which is told apart from unknown.
             */
            @Status
            public static int toIntStatus(@Nullable UserStatus status) {
                @Status int flags = STATE_UNKNOWN;
                if (status != null) {
                    // Starting again from 0 is needed because -1 | x is always -1. Without this
                    // reset every non-null status would still come out as STATE_UNKNOWN.
                    flags = 0;
                    if (status.isExists()) {
                        flags |= FLAG_EXISTS;
                    }
                    if (status.hasPassword()) {
                        flags |= FLAG_HAS_PASSWORD;
                    }
                    if (status.isEmailVerified()) {
                        flags |= FLAG_EMAIL_VERIFIED;
                    }
                }
                return flags;
            }

            @Deprecated
            @NonNull
            public final static String KEY_HAS_SERVER_PROFILE = "up_has_server_profile";

            @NonNull
            public final static String KEY_DATE_MODIFIED = "up_date_modified";

            @NonNull
            public final static String KEY_SILENT_MIGRATION_COMPLETE = "up_silent_migration_complete";

            @NonNull
            public final static String KEY_AGE_GROUP = "up_age_group";

            @NonNull
            public final static String KEY_STATUS_FLAGS = "up_status_flags";

            @NonNull
            public final static String KEY_FLAG_ADS_OPT_IN = "up_ads_optin";

            @NonNull
            public final static String KEY_FLAG_LEADGEN_OPT_IN = "up_leadgen_optin";
        }

        public final static class Ids {

            @Deprecated
            @NonNull
            public final static String KEY_SOFT_USER_ID = "ui_soft_user_id";
        }

        public final static class Role {

            @NonNull
            public final static String KEY_USER_ROLE = "user_role";
        }

        public final static class Username {

            @NonNull
            public final static String KEY_IS_DIRTY = "uunm_is_dirty";
        }

        public final static class Test {

            @NonNull
            public final static String KEY_TEST_USER = "test_eh_user";
        }

        public final static class HealingMode {

            @Deprecated
            public final static boolean HEALING_MODE_DEFAULT = false;

            @Deprecated
            @Nullable
            public final static String KEY_HEALING_ENABLED = "hm_healing_enabled";

            @Deprecated
            @Nullable
            public final static String KEY_INTRO_SHOWN = "hm_intro_shown";

            /**
             * Loss week of the child is not known yet.
             */
            public final static int HEALING_LOSS_WEEK_UNKNOWN = -2;

            /**
             * Child has a loss week.
             */
            public final static int HEALING_LOSS_WEEK_CHILD = -1;

            /**
             * Healing mode is disabled.
             */
            public final static int HEALING_LOSS_WEEK_DISABLED = 0;

            /**
             * Default loss week for all children.
             */
            public final static int HEALING_LOSS_WEEK_FALLBACK = 13;

            /**
             * The range -2 to 42 covers the three sentinels, -2, -1 and 0, plus positive week
             * numbers. The fallback week 13 lies inside it. With SOURCE retention only lint checks
             * the range, and nothing is enforced at run time.
             */
            @IntDef(value = { HEALING_LOSS_WEEK_UNKNOWN, HEALING_LOSS_WEEK_DISABLED, HEALING_LOSS_WEEK_FALLBACK, HEALING_LOSS_WEEK_CHILD /* 1, 2, 3, .. 42 */ })
            @IntRange(from = HEALING_LOSS_WEEK_UNKNOWN, to = 42)
            @Retention(RetentionPolicy.SOURCE)
            public @interface LossWeekRangeUnknown { }
        }

        public final static class ReportALoss {

            @NonNull
            public final static String KEY_REPORT_A_LOSS_DUE_DATE = "g_aj_report_a_loss";

            @NonNull
            public final static String KEY_DUE_DATE_UNSUBSCRIBED_FROM_NEWSLETTERS = "rl_unsub_nl_duedate";

            @NonNull
            public final static String KEY_DUE_DATE_UNSUBSCRIBED_FROM_DAILY_DIGEST = "rl_unsub_dd_duedate";
        }

        public final static class LinksPreview {

            /**
             * Default paired with KEY_LINKS_PREVIEW_ENABLED below. As a compile-time constant it
             * is inlined into the classes that read it.
             */
            public final static boolean LINKS_PREVIEW_ENABLED_DEFAULT = true;

            @NonNull
            public final static String KEY_LINKS_PREVIEW_ENABLED = "lp_enabled";
        }

        public final static class Groups {

            @Deprecated
            @NonNull
            public final static String KEY_AUTO_JOINED_DUE_DATE_GROUP = "g_aj_due_group";
        }

        public final static class Metrics {

            /**
             * Stores one of the two single-letter values declared just below.
             */
            @NonNull
            public final static String KEY_MEASUREMENT_SYSTEM = "m_msys";

            @NonNull
            public final static String MEASUREMENT_SYSTEM_IMPERIAL = "i";

            @NonNull
            public final static String MEASUREMENT_SYSTEM_METRIC = "m";
        }
    }

    @Deprecated
    public static final class DAA {

        /**
         * Resolves the country through LocationUtils.getPrimaryLocaleCountry and passes it to the
         * String overload, so both overloads share one country rule.
         */
        @Deprecated
        public final static boolean getTrackingDefaultValue(@NonNull Context context) {
            return getTrackingDefaultValue(LocationUtils.getPrimaryLocaleCountry(context));
        }

        /**
         * A switch on a String compares with equals, so matching is case-sensitive: "CA" gives
         * true, while "ca" and "FR" give false. A null countryCode throws NullPointerException
         * when the switch runs.
         */
        @Deprecated
        public final static boolean getTrackingDefaultValue(@NonNull String countryCode) {
            boolean value = false;
            switch (countryCode) {
                case "US":
                case "GB":
                case "CA":
                case "AU": {
                    value = true;
                    break;
                }
            }
            return value;
        }

        @Deprecated
        @NonNull
        public final static String getTrackingKey(@NonNull Context context) {
            // Looks up the locale country in the same way as getTrackingDefaultValue(Context), so
            // both answers come from one country.
            return getTrackingKey(LocationUtils.getPrimaryLocaleCountry(context));
        }

        /**
         * Uses the same four country codes as getTrackingDefaultValue. A default of true therefore
         * always comes with KEY_TRACKING_ENABLED, and false with the EU key. For example, "AU"
         * gives KEY_TRACKING_ENABLED and "DE" gives KEY_TRACKING_ENABLED_EU.
         */
        @Deprecated
        @NonNull
        public final static String getTrackingKey(@NonNull String countryCode) {
            // Starts from the EU key, so any country not listed, including an empty code, falls
            // through to it.
            String key = KEY_TRACKING_ENABLED_EU;
            switch (countryCode) {
                case "US":
                case "GB":
                case "CA":
                case "AU": {
                    key = KEY_TRACKING_ENABLED;
                    break;
                }
            }
            return key;
        }

        @Deprecated
        public final static String KEY_TRACKING_ENABLED = "zd_tracking_enabled";

        @Deprecated
        public final static String KEY_TRACKING_ENABLED_EU = "zd_tracking_enabled_eu";
    }

    public static final class Ad {

        @Deprecated
        @NonNull
        public final static String KEY_ADVERTISING_ID = "ad_advertising_id";
    }

    /**
     * Each subject has two keys, a tactic key ending in _t and a sub-source key ending in _ss, so
     * both parts of a lead source are stored separately for each subject.
     */
    public static final class LeadSource {

        // User

        @NonNull
        public final static String KEY_LEAD_SOURCE_USER_TACTIC = "lead_source_u_t";

        @NonNull
        public final static String KEY_LEAD_SOURCE_USER_SUB_SOURCE = "lead_source_u_ss";

        // Child

        @NonNull
        public final static String KEY_LEAD_SOURCE_CHILD_TACTIC = "lead_source_c_t";

        @NonNull
        public final static String KEY_LEAD_SOURCE_CHILD_SUB_SOURCE = "lead_source_c_ss";

        // Trying to conceive

        @NonNull
        public final static String KEY_LEAD_SOURCE_TRYING_TO_CONCEIVE_TACTIC = "lead_source_ttc_t";

        @NonNull
        public final static String KEY_LEAD_SOURCE_TRYING_TO_CONCEIVE_SUB_SOURCE = "lead_source_ttc_ss";

        // Memory Record

        @NonNull
        public final static String KEY_LEAD_SOURCE_MEMORY_RECORD_TACTIC = "lead_source_mr_t";

        @NonNull
        public final static String KEY_LEAD_SOURCE_MEMORY_RECORD_SUB_SOURCE = "lead_source_mr_ss";

        // Newsletter Subscription

        @NonNull
        public final static String KEY_LEAD_SOURCE_NEWSLETTER_SUBSCRIPTION_TACTIC = "lead_source_nl_t";

        @NonNull
        public final static String KEY_LEAD_SOURCE_NEWSLETTER_SUBSCRIPTION_SUB_SOURCE = "lead_source_nl_ss";
    }
}
