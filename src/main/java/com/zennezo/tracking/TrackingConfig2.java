/*
 * Gathers the fixed strings used when reporting analytics: event names, event parameter keys,
 * screen and section labels, user property keys, allowed parameter values, and the schema URIs and
 * field keys of Snowplow contexts. Every field is a String compile-time constant (interface fields
 * are implicitly public static final), and the nested interfaces serve only as namespaces. A
 * caller takes a name from Event, attaches keys from Param with values from Value, sets
 * UserProperty keys, and for Snowplow fills a map keyed by a context's field names tagged with
 * that context's SCHEMA. Some values are format patterns or carry a ^1 token, and both must be
 * filled before the text is sent.
 */
package com.zennezo.tracking;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Analytics tracking constants.
 */
public interface TrackingConfig2 {

    /**
     * Keys for parameters attached to an event. Each key is declared as a plain String, so nothing
     * at compile time stops a caller from pairing it with text outside the Value constants.
     * Keeping values consistent is up to each call site; TapType is the only lint-checked case.
     * Because javac inlines compile-time constants into the classes that use them, editing a
     * string here takes effect in a caller only after that caller is recompiled.
     */
    interface Param {
        /**
         * The AB_ prefix exists only in the Java names; the reported strings share no common
         * prefix. A receiver therefore cannot pick these keys out by the text alone, only by
         * knowing each exact string.
         */
        String AB_CAROUSEL_ADS = "Carousel_ads";
        String AB_ADDRESS_CAPTURE_VERSION = "Addresscapture_version";
        @Deprecated
        String AB_DAILY_READS_VIDEOS = "Video_Dailyreads";
        @Deprecated
        String AB_TRACKER_BUTTON = "Tracker_button";
        /**
         * These four keys differ only in the middle word of their text. Because they are separate
         * literals, renaming the shared "InitialReg" suffix means editing each one.
         */
        String AB_HIDE_POSTAL_CODE_INITIALREG = "Hide_Postalcode_InitialReg";
        String AB_HIDE_ZIP_CODE_INITIALREG = "Hide_Zipcode_InitialReg";
        String AB_HIDE_POSTAL_ADDRESS_INITIALREG = "Hide_Postal_Address_InitialReg";
        String AB_HIDE_ACCOUNT_CREATION_INITIALREG = "Hide_Account_Creation_InitialReg";


        /**
         * No type ties these three keys to Value's METHOD_* or RESULT_TYPE_* strings. The link
         * between a key and its values lives only at the call sites that pass them together.
         */
        String RESULT_POSITION = "Result_position";
        String RESULT_TYPE = "Result_type";
        String SEARCH_METHOD = "Search_method";

        String DISCUSSION = "Discussion";
        String VIOLATION_TYPE = "Violation_type";

        String GROUP = "Group";

        String IID = "IID";
        String XID = "XID";
        String SERVED_SOURCE = "Served_source";

        String GROUP_CATEGORY = "Group_category";

        String BIRTH_EXPERIENCE = "Birth_experience";

        String CALCULATION_TYPE = "Calculation_type";

        String INITIAL_PLACE = "Initial_place";

        /**
         * Param.CHILD_BD ("Childbd") and UserProperty.CHILD_BD ("Childbd1") share a Java name but
         * hold different text. The qualifier at the call site alone decides which key is reported,
         * so a static import of the wrong interface changes the output without any compile error.
         */
        String CHILD_BD = "Childbd";
        String CHILD_ID = "Childid";

        String CATEGORY = "Category";
        String SUBCATEGORY = "Subcategory";

        /**
         * The Java name says survey but the reported key is "PollID". Searching logs or dashboards
         * for this key must use the string value, not the constant name.
         */
        String SURVEY_ID = "PollID";

        String SECTION = "Section";
        String CONTENT_TYPE = "Content_type";
        String NOTIFICATION_TYPE = "Notification_type";
        String AD_UNIT_ID = "Ad_unitID";
        String VIDEO_ID = "VideoID";
        String VIDEO_TITLE = "Video_title";
        String VIDEO_PLACEMENT = "Video_placement";
        String VIDEO_INITIATION = "Video_initiation";
        String VIDEO_CAPTION = "Video_captions";
        /**
         * The reported key "Video_audio_muted" differs from the Java name. Value.VIDEO_AUDIO_MUTED
         * and VIDEO_AUDIO_UNMUTED are String constants, not booleans, so the value sent under this
         * key is text.
         */
        String VIDEO_AUDIO_STATE = "Video_audio_muted";
        String CONTENT_IDENTIFIERS = "Content_identifiers";
        String TIMESTAMP = "Timestamp";
        /**
         * String comparison is case-sensitive. "URL" here and "url" in the Snowplow ArticleUpdate
         * and FormImpression keys are different keys to anything that compares with equals.
         */
        String URL = "URL";
        String PAGE_ID = "PageID";
        String TITLE = "Title";

        String PRODUCT_NAME = "Product_name";
        String POSITION = "Position";
        String PRODUCT_DISPLAY_FORMAT = "Product_displayformat";
        String PRODUCT_ID = "Product_ID";

        String TEMPLATE_TYPE = "Template_type";
        /**
         * The reported key is the bare word "Type". Any other key spelled "Type" in the same event
         * would collide with it in a key-to-value map, and the later put would replace the earlier
         * one.
         */
        String PZN_ENTRY_TYPE = "Type";

        String SCREEN = "Screen";
        String CURATION_SOURCE = "Curation_source";

        String TOOL_NAME = "Tool_name";
        /**
         * TOOL_TAP holds "Tool_tap", the same text as Event.TOOL_TAP. Equal string literals are
         * interned to one instance, so the key and the event name are indistinguishable once sent.
         */
        String TOOL_CATEGORY_NAME = "Category_name";
        String TOOL_TAP = "Tool_tap";
        String TAP_TYPE = "Tap_type";

        String REGISTRATION_FLOW_VERSION = "Registration_flow_version";
        String REGISTRATION_MODE = "Registration_mode";
        String PLANNED_CONCEPTION_METHOD = "Planned_conception_method";
        /**
         * "Preg_id" here, UserProperty.PREGNANCY_ID "preg_id" and SnowPlowContext.User.PREG_ID
         * "preg_id" differ only in case. For example, "Preg_id".equals("preg_id") is false while
         * equalsIgnoreCase is true, so code that matches keys must pick one comparison on purpose.
         */
        String PREGNANCY_ID = "Preg_id";
        String CHILD_LOCAL_ID = "Child_local_id";

        String TOPIC_PAGE_ID = "Topic_pageID";
        String ARTICLE_PAGE_ID = "Article_pageID";

        String ARCHIVED_STATUS = "Archived_status";

        String PAGE = "Page";

        String CAPTURE_TYPE = "Capture_type";

        String DEEP_LINKING_REFERRER = "Deep_link_referrer";

        String CLICK_THROUGH_URL = "Clickthrough_URL";

        /**
         * The Java names and the reported keys use different words: "Timer_type" for the
         * breastfeeding timer and "Milk_type" for the liquid. The allowed timer strings are the
         * BREASTFEEDING_TIMER_* constants in Value.
         */
        String BREASTFEEDING_TIMER_TYPE = "Timer_type";
        String LIQUID_TYPE = "Milk_type";
        String ADDRESS_CAPTURE_TYPE = "Address_capture_type";
    }

    /**
     * Event names. Most are fixed text. FEED_TAP, GLOSSARY_TAP, NOTIFICATION_PREGN_WEEK and some
     * SCROLL_REACH_* names carry a ^1 token, and the *_FMT names carry java.util.Formatter
     * specifiers. Both kinds must be filled in before the name is reported, or the placeholder
     * text goes out as part of the name.
     */
    interface Event {

        String AB_TESTS = "AB_tests";

        String CALCULATE_DUE_DATE = "Calculate_due_date";

        /**
         * "Create_account" is also the value of Screen.CREATE_ACCOUNT. Both are interned to one
         * instance, so only the position it is passed in (event name or screen label) tells them
         * apart.
         */
        String CREATE_ACCOUNT = "Create_account";
        String SKIP_CREATE_ACCOUNT = "Skip_create_account";

        String CHANGE_EMAIL = "Change_email";
        String PREGNANCY_REGISTRATION_TAP = "Pregnancy_reg_tap";
        /**
         * The reported name "TTC_reg_tap" keeps the short form in capitals. Changing its case
         * creates a different name for any exact comparison.
         */
        String TRYING_TO_CONCEIVE_REGISTRATION_TAP = "TTC_reg_tap";
        String DUE_DATE_UPDATE = "Update_due_date";
        String DUE_DATE_CAPTURE = "Due_date_capture";
        String BIRTH_DATE_CAPTURE = "Birth_date_capture";
        String DELETE_ACCOUNT_TAP = "Delete_account_tap";
        String EDIT_FIRST_NAME = "Update_firstname";
        String EDIT_LAST_NAME = "Update_lastname";
        String EDIT_USERNAME = "Edit_username";
        String EDIT_AVATAR = "Edit_avatar";
        String ADD_TO_CALENDAR = "Add_to_calendar";
        String UPDATE_PASSWORD = "Update_password";
        String DONT_KNOW_DUE_DATE = "Dont_know_due_date_tap";
        String REPORT_LOSS = "Report_loss";
        String CONFIRM_LOSS_DETAILS = "Confirm_loss_details";
        String LOGIN = "Login";
        String PUSH_COMM_OPTIN = "Push_comm_optin";
        String PUSH_COMM_OPTOUT = "Push_comm_optout";
        String PUSH_PP_OPTIN = "Push_pp_optin";
        String PUSH_PP_OPTOUT = "Push_pp_optout";
        String UPDATE_BABY_BIRTHDAY = "Update_baby_birthday";
        String PERSONALIZE_USER_NAME = "Personalize_user_name";
        String PERSONALIZE_BABY_NAME = "Personalize_baby_name";
        String PERSONALIZE_BABY_GENDER = "Personalize_baby_gender";
        String ADD_TTC = "Add_ttc";
        String ADD_TTC_TAP = "Add_ttc_tap";
        String ADD_TTC_FEED = "Add_ttc_feed";
        /**
         * The Java name ends in FEED, but the reported text ends in "_tap". Dashboards find it
         * under "Remove_ttc_tap".
         */
        String REMOVE_TTC_FEED = "Remove_ttc_tap";
        String TTC_DISABLED = "Ttc_disabled";
        String ALREADY_PARENT_TAP = "Already_a_parent_tap";

        String REPORT_A_LOSS_TAP = "Report_a_loss_tap";
        String REPORT_A_LOSS_SUBMIT_TAP = "Report_a_loss_submit_tap";
        String ADD_CHILD_TAP = "Add_child_tap";
        String REMOVE_CHILD = "Remove_child";
        String ADD_PREGNANCY_TAP = "Add_pregnancy_tap";
        String USER_BIRTH_DATE_CAPTURE = "User_birth_date_capture";
        String USER_BIRTH_DATE_CLEAR = "User_birth_date_clear";
        String CHILD_SAVED_TAP = "Child_saved_tap";
        String PREGNANCY_SAVED_TAP = "Pregnancy_saved_tap";

        // Complete profile
        String COMPLETE_PROFILE_VIEW = "View_complete_profile";
        /**
         * The literal sits on the following line, but it is still one constant expression.
         * Breaking it across lines changes nothing in the value.
         */
        String COMPLETE_PROFILE_TAP_USERNAME_PASSWORD =
                "Complete_profile_tap_usernamepw";
        String COMPLETE_PROFILE_TAP_ADDRESS = "Complete_profile_tap_address";
        String COMPLETE_PROFILE_TAP_VERIFY =
                "Complete_profile_tap_verify";
        String COMPLETE_PROFILE_TAP_REGISTER =
                "Complete_profile_tap_register";
        // Address
        String POSTAL_ADDRESS_CAPTURE = "Postal_address_capture";
        String SKIP_POSTAL_ADDRESS_CAPTURE = "Skip_postal_address_capture";
        String POSTAL_ADDRESS_PROMPT_APPEARANCE = "Postal_address_prompt_appearance";
        String ZIP_CODE_CAPTURE = "Zip_code_capture";
        String POSTAL_CODE_CAPTURE = "Postal_code_capture";
        String POSTAL_ADDRESS_AUTOCOMPLETE =
                "Postal_address_autocomplete";
        // Account Verification
        String EMAIL_VERIFICATION_CODE_ERROR = "Verification_code_error";
        String EMAIL_VERIFICATION_CODE_SENT = "Verification_code_sent";
        /**
         * The Java name says RESENT while the text says "resend". Searches must use the text.
         */
        String EMAIL_VERIFICATION_CODE_RESENT = "Verification_code_resend";
        String EMAIL_VERIFICATION_CODE_SUCCESS =
                "Verification_code_success";
        String EMAIL_VERIFICATION_LINK_SENT = "Verification_link_sent";


        String EMAIL_CAPTURE = "Email_capture";
        String SHOW_REG_ANIM_1 = "Show_reg_animation_1";
        String SKIP_REG_ANIM_1 = "Skip_reg_animation_1";
        String SHOW_REG_ANIM_2 = "Show_reg_animation_2";
        String SKIP_REG_ANIM_2 = "Skip_reg_animation_2";

        /**
         * The ^1 token is not a java.util.Formatter specifier, so String.format leaves it in
         * place. A literal replacement fills it: FEED_TAP.replace("^1", "home") gives
         * "Feed_home_tap". replaceAll("^1", "home") would leave the name unchanged, because in a
         * regex ^ anchors to the start of the input, where "1" never appears.
         */
        String FEED_TAP = "Feed_^1_tap";
        /**
         * This uses the same ^1 slot as FEED_TAP, so it needs a literal replace, not String.format
         * or replaceAll.
         */
        String GLOSSARY_TAP = "Glossary_^1_tap";

        /**
         * Item and promo names come in tap/view pairs. FEED_PROMO_MODULE_* report only "Promo_tap"
         * and "Promo_view", so nothing in the name marks them as feed events.
         */
        String FEED_ITEM_TAP = "Feed_item_tap";
        String FEED_ITEM_VIEW = "Feed_item_view";
        String FEED_PROMO_MODULE_TAP = "Promo_tap";
        String FEED_PROMO_MODULE_VIEW = "Promo_view";
        String RECOMMENDED_ITEM_TAP = "Recommended_item_tap";
        String RECOMMENDED_ITEM_VIEW = "Recommended_item_view";
        String RESOURCE_TAP = "Resource_tap";

        /**
         * The three Java names share EMAIL_TIP, but the reported texts use "Suggested_email" twice
         * and "Skip_email_suggestion" once. A prefix filter on the text catches only the first
         * two.
         */
        String EMAIL_TIP_FOUND = "Suggested_email_found";
        String EMAIL_TIP_TAP = "Suggested_email_tap";
        String EMAIL_TIP_SKIPPED = "Skip_email_suggestion";

        String REPORT_VIOLATION = "Report_violation";

        /**
         * The names for opening and closing an interstitial differ only in the last word, so
         * counts of the two can be read side by side under the shared stem.
         */
        String INTERSTITIAL_AD_VIEW = "Interstitial_ad_view";
        String INTERSTITIAL_AD_CLOSE = "Interstitial_ad_close";

        String CREATE_DISCUSSION = "Create_discussion";
        String DISCUSSION_VIEW = "Discussion_view";
        /**
         * The Java name says DISCUSSIONS but the reported text says "conversations".
         */
        String VIEW_SIMILAR_DISCUSSIONS = "View_similar_conversations";
        String REPLY = "Reply";
        String JOIN_GROUP = "Join_group";
        String LEAVE_GROUP = "Leave_group";
        String BOOKMARK_DISCUSSION = "Bookmark_discussion";
        String REMOVE_BOOKMARK = "Remove_bookmark";

        String IGNORE_USER = "Ignore_user";
        String UNIGNORE_USER = "Unignore_user";

        String EDIT_DISCUSSION = "Edit_discussion";
        String DELETE_DISCUSSION = "Delete_discussion";
        String EDIT_REPLY = "Edit_reply";
        String DELETE_REPLY = "Delete_reply";


        /**
         * This is a single word "Inappmessaging" with no internal separators, unlike most names
         * here. An exact lookup must match that spelling.
         */
        String IN_APP_MESSAGING_ALLOWED = "Inappmessaging_allowed";

        /**
         * All five rating-prompt names share the "Rating_prompt_" stem, so a
         * startsWith("Rating_prompt_") test selects exactly these five among the Event constants.
         */
        String RATING_PROMPT_YES = "Rating_prompt_yes";
        String RATING_PROMPT_NO = "Rating_prompt_no";
        String RATING_PROMPT_REVIEW = "Rating_prompt_review";
        String RATING_PROMPT_PROVIDE_FEEDBACK = "Rating_prompt_provide_feedback";
        String RATING_PROMPT_DISMISS = "Rating_prompt_dismiss";

        String VIDEO_IMPRESSION = "Video_impression";
        String VIDEO_PRE_ROLL_AD_CALL = "Video_preroll_ad_call";
        String VIDEO_PRE_ROLL_VIEW = "Video_preroll_view";
        String VIDEO_PRE_ROLL_COMPLETE = "Video_preroll_complete";
        String VIDEO_VIEW = "Video_view";
        /**
         * The three progress names are separate literals that differ only in their numeric suffix.
         * They are not built from a pattern, so adding another step means declaring a new
         * constant.
         */
        String VIDEO_PROGRESS_25 = "Video_view_25";
        String VIDEO_PROGRESS_50 = "Video_view_50";
        String VIDEO_PROGRESS_75 = "Video_view_75";
        String VIDEO_COMPLETE = "Video_complete";
        String NEXT_VIDEO = "Next_video";
        String PREV_VIDEO = "Previous_video";
        String SEE_PLAY_LIST_TAP = "See_playlist_tap";

        String SEARCH_VIEW_RESULTS = "Search_view_results";
        String SEARCH_TAP_RESULT = "Search_tap_result";
        String SEARCH_AUTOCORRECT = "Search_autocorrect";
        String SEARCH_OVERRIDE_AUTOCORRECT = "Search_override_autocorrect";

        /**
         * These five names begin with a lowercase letter, unlike the capitalised Event names
         * around them. An exact match treats "Settings_screen_view" and "settings_screen_view" as
         * two different events.
         */
        String SETTINGS_SCREEN_VIEW = "settings_screen_view";
        String CUSTOM_SCREEN_VIEW = "custom_screen_view";
        String REGISTRATION_SCREEN_VIEW = "registration_screen_view";
        String TOOLS_SCREEN_VIEW = "tools_screen_view";
        String COMMUNITY_SCREEN_VIEW = "community_screen_view";

        String SHARE = "Share";
        /**
         * The Java name says PREGNANCY but the text is "Share_my_pregnancy". Share and this name
         * both start with "Share", so a prefix filter on "Share" picks up both.
         */
        String SHARE_PREGNANCY = "Share_my_pregnancy";

        String DAILY_READS_VIEW_MORE = "Daily_reads_view_more";

        String SCROLL_REACH_RESOURCES = "Scrollreach_resources";


        /**
         * The text includes "_edit" even though the Java name does not.
         */
        String ENTER_MANUAL_BREASTFEEDING_TAP = "Enter_manual_breastfeeding_edit_tap";

        /**
         * The edit-tap names follow a "<subject>_<field>_edit_tap" pattern. The subject text is
         * not always the Java prefix: PUMPING_* report "Pump_", SLEEP_* report "Baby_sleep_", and
         * CUSTOM_* report "Baby_custom_".
         */
        String BREASTFEEDING_TIME_EDIT_TAP = "Breastfeeding_time_edit_tap";
        String BREASTFEEDING_DATE_EDIT_TAP = "Breastfeeding_date_edit_tap";
        String BREASTFEEDING_LASTSIDE_EDIT_TAP = "Breastfeeding_lastside_edit_tap";
        String BREASTFEEDING_AMOUNT_EDIT_TAP = "Breastfeeding_amount_edit_tap";

        String PUMPING_TIME_EDIT_TAP = "Pump_time_edit_tap";
        String PUMPING_DATE_EDIT_TAP = "Pump_date_edit_tap";
        String PUMPING_LASTSIDE_EDIT_TAP = "Pump_lastside_edit_tap";
        String PUMPING_AMOUNT_EDIT_TAP = "Pump_amount_edit_tap";
        String PUMPING_SLIDER_TAP = "Pump_slider_tap";

        String BOTTLE_TIME_EDIT_TAP = "Bottle_time_edit_tap";
        String BOTTLE_DATE_EDIT_TAP = "Bottle_date_edit_tap";
        String BOTTLE_TYPE_EDIT_TAP = "Bottle_type_edit_tap";
        String BOTTLE_AMOUNT_EDIT_TAP = "Bottle_amount_edit_tap";
        String BOTTLE_SLIDER_TAP = "Bottle_slider_tap";

        String DIAPER_TIME_EDIT_TAP = "Diaper_time_edit_tap";
        String DIAPER_DATE_EDIT_TAP = "Diaper_date_edit_tap";

        String SLEEP_TIME_EDIT_TAP = "Baby_sleep_time_edit_tap";
        String SLEEP_DATE_EDIT_TAP = "Baby_sleep_date_edit_tap";

        String TUMMY_TIME_TIME_EDIT_TAP = "Tummy_time_time_edit_tap";
        String TUMMY_TIME_DATE_EDIT_TAP = "Tummy_time_date_edit_tap";

        String FOOD_TIME_EDIT_TAP = "Food_time_edit_tap";
        String FOOD_DATE_EDIT_TAP = "Food_date_edit_tap";

        String CUSTOM_TIME_EDIT_TAP = "Baby_custom_time_edit_tap";
        String CUSTOM_DATE_EDIT_TAP = "Baby_custom_date_edit_tap";

        /**
         * The Java names start with ADD_, but the reported texts start with "Child_" and
         * "Pregnancy_".
         */
        String ADD_CHILD_CONGRATULATION_LOAD = "Child_congratulation_load";
        String ADD_PREGNANCY_CONGRATULATION_LOAD = "Pregnancy_congratulation_load";

        /**
         * The texts repeat the Java names in lower case. These are event-name strings like the
         * others in Event, not Snowplow schema URIs.
         */
        String SNOWPLOW_STAGE_CONTENT_DETAIL = "Snowplow_stage_content_detail";
        String SNOWPLOW_STAGE_HOMESCREEN = "Snowplow_stage_homescreen";
        String SNOWPLOW_STAGE_VIDEO = "Snowplow_stage_video";

        String SNOWPLOW_STAGE_DETAIL_WEBVIEW = "Snowplow_stage_detail_webview";
        String SNOWPLOW_STAGE_DETAIL_YOUR_BABY = "Snowplow_stage_detail_your_baby";
        String SNOWPLOW_STAGE_DETAIL_YOUR_BODY = "Snowplow_stage_detail_your_body";
        String SNOWPLOW_STAGE_DETAIL_BABY_SIZE = "Snowplow_stage_detail_baby_size";
        String SNOWPLOW_STAGE_DETAIL_BABY_SCIENCE = "Snowplow_stage_detail_baby_science";
        String SNOWPLOW_STAGE_DETAIL_BABY_GUIDE = "Snowplow_stage_detail_baby_guide";
        String SNOWPLOW_STAGE_DETAIL_DAILY_TIP = "Snowplow_stage_detail_daily_tip";

        /**
         * The reported texts use "Discussion_posted_in", not the Java name's wording. Searches
         * must use the string.
         */
        String TAP_RECENT_DISCUSSION_ACTIVITY = "Discussion_posted_in_tap";
        String TAP_RECENT_DISCUSSION_ACTIVITY_VIEW_ALL = "Discussion_posted_in_see_all";

        /**
         * Top and bottom variants of the same action are separate names, so the position is
         * carried in the name rather than in a parameter.
         */
        String TAP_NEXT_STAGE_TOP = "Tap_next_stage_top";
        String TAP_NEXT_STAGE_BOTTOM = "Tap_next_stage_bottom";
        String TAP_PREV_STAGE_TOP = "Tap_previous_stage_top";
        String TAP_PREV_STAGE_BOTTOM = "Tap_previous_stage_bottom";

        String NAVIGATE_NEXT_WEEK_TOP = "Tap_next_week_top";
        String NAVIGATE_NEXT_WEEK_BOTTOM = "Tap_next_week_bottom";
        String NAVIGATE_PREV_WEEK_TOP = "Tap_previous_week_top";
        String NAVIGATE_PREV_WEEK_BOTTOM = "Tap_previous_week_bottom";

        String PROGRESS_VIEW_TRIMESTER = "Pregnancy_timeline_view_trimester";
        /**
         * This pattern uses the ^1 token, while the two names after it use Formatter specifiers.
         * The week name needs a literal replace such as replace("^1", "12"), which gives
         * "Notification_send_pregwk12".
         */
        String NOTIFICATION_PREGN_WEEK = "Notification_send_pregwk^1";
        /**
         * The positional specifiers fix argument order.
         * String.format(NOTIFICATION_PREGN_ADDITIONAL_FMT, 12, 3) gives
         * "Notification_send_pregwk12_day3". Passing a String where %1$d stands throws
         * IllegalFormatConversionException, and passing only one number throws
         * MissingFormatArgumentException.
         */
        String NOTIFICATION_PREGN_ADDITIONAL_FMT = "Notification_send_pregwk%1$d_day%2$d";
        /**
         * This takes two integers and then any object for %3$s.
         * String.format(NOTIFICATION_PARENTING_FMT, 4, 2, "a") gives
         * "Notification_send_postnatal_m4_wk2_a". String.format without a Locale uses the default
         * locale, whose zero digit %d follows. Passing Locale.ROOT keeps ASCII digits in the name.
         */
        String NOTIFICATION_PARENTING_FMT = "Notification_send_postnatal_m%1$d_wk%2$d_%3$s";

        String TAP_RELATED_DISCUSSION = "Tap_related_discussion";
        String TAP_RELATED_ARTICLE = "Tap_related_article";
        String UPLOAD_PHOTO = "Upload_photo";

        String FEEDBACK_PROMPT = "Feedback_promt";
        String ARTICLE_FEEDBACK = "Article_feedback";

        /**
         * REPORT_BIRTH and REPORT_BIRTH_TAP are distinct names that differ only by the "_tap"
         * suffix. Section.REPORT_BIRTH reuses the same "Report_birth" text in another role.
         */
        String REPORT_BIRTH = "Report_birth";
        String REPORT_BIRTH_TAP = "Report_birth_tap";

        /**
         * The Java names say SUBLANDING, but the reported texts start with "Topic_item_".
         */
        String SUBLANDING_TOPIC_TAP = "Topic_item_tap";
        String SUBLANDING_TOPIC_VIEW = "Topic_item_view";

        /**
         * The select names start with "Tracker_select_", while the view names end with
         * "_view_details". The two groups share no common stem.
         */
        String TRACKER_SELECT_SIZE = "Tracker_select_size_comparison";
        String TRACKER_SELECT_SCIENCE = "Tracker_select_baby_science";
        String TRACKER_SELECT_BABY = "Tracker_select_your_baby";
        String TRACKER_SELECT_BODY = "Tracker_select_your_body";

        String TRACKER_VIEW_SIZE = "Size_comparison_view_details";
        String TRACKER_VIEW_SCIENCE = "Baby_science_view_details";
        String TRACKER_VIEW_BABY = "Your_baby_view_details";
        String TRACKER_VIEW_BODY = "Your_body_view_details";

        /**
         * Most scroll-reach names are fixed text under a shared "Scrollreach_" stem. That stem
         * also covers SCROLL_REACH_RESOURCES, declared earlier in this interface, so a
         * startsWith("Scrollreach_") filter includes it.
         */
        String SCROLL_REACH_DAILY_READS = "Scrollreach_daily_reads";
        String SCROLL_REACH_SCREENINGS = "Scrollreach_screenings";
        String SCROLL_REACH_SYMPTOMS = "Scrollreach_symptoms";
        String SCROLL_REACH_MILESTONES = "Scrollreach_milestones";
        String SCROLL_REACH_BABY_GUIDE = "Scrollreach_guide";
        String SCROLL_REACH_DAILY_TIP = "Scrollreach_tips";
        String SCROLL_REACH_GLANCE = "Scrollreach_at_a_glance";
        String SCROLL_REACH_TIMELINE = "Scrollreach_timeline";
        String SCROLL_REACH_BABY_FEEDING = "Scrollreach_feeding";
        String SCROLL_REACH_VIDEOS = "Scrollreach_videos";
        String SCROLL_REACH_RESOURCES_HEALING = "Scrollreach_resources_^1";
        String SCROLL_REACH_RESOURCES_TTC = "Scrollreach_resources_^1";
        /**
         * This name carries a ^1 slot and needs a literal replace before it is sent, e.g.
         * "Scrollreach_glossary_^1".replace("^1", "b") gives "Scrollreach_glossary_b".
         */
        String SCROLL_REACH_GLOSSARY = "Scrollreach_glossary_^1";

        String SCROLL_REACH_PRODUCTS = "Scrollreach_products";
        String SCROLL_REACH_FEATURED_ITEM = "Scrollreach_featured_item";
        String SCROLL_REACH_RECENTLY_VIEWED = "Scrollreach_recently_viewed";
        String SCROLL_REACH_FEATURED_DISCUSSION = "Scrollreach_featured_discussion";
        String SCROLL_REACH_BOTTOM_NAVIGATION = "Scrollreach_bottom_nav";

        String SCROLL_REACH_COMMUNITY_PROMO = "Scrollreach_community_promo";
        String SCROLL_REACH_GROUP_FEED = "Scrollreach_group_feed";

        /**
         * This is filled the same literal way. Left unfilled, the text "Scrollreach_feed_^1"
         * itself is what gets reported.
         */
        String SCROLL_REACH_FEED = "Scrollreach_feed_^1";
        /**
         * The Java name says SURVEY but the text says "poll", the same wording Param.SURVEY_ID and
         * the SURVEY_* events use.
         */
        String SCROLL_REACH_SURVEY = "Scrollreach_poll";


        String CONTENT_VIEW = "Content_view";


        /**
         * Expand and read-more names come in pairs per topic, except GLANCE_EXPAND, which has no
         * read-more counterpart.
         */
        String BABY_HEALTH_EXPAND = "Baby_health_expand";
        String BABY_HEALTH_READ_MORE = "Baby_health_read_more";
        String MILESTONES_EXPAND = "Milestones_expand";
        String MILESTONES_READ_MORE = "Milestones_read_more";
        String GLANCE_EXPAND = "At_a_glance_expand";
        String COMMON_SYMPTOMS_EXPAND = "Common_symptoms_expand";
        String COMMON_SYMPTOMS_READ_MORE = "Common_symptoms_read_more";

        /**
         * The text starts with "Size_comparison", while the Java names start with BABY_SIZE.
         * BABY_SIZE_VIEW_ALL has the same text as Screen.BABY_SIZE_COMPARISON_VIEW_ALL.
         */
        String BABY_SIZE_SELECT_FRUIT = "Size_comparison_select_fruit";
        String BABY_SIZE_SELECT_NOSTALGIA = "Size_comparison_select_nostalgia";
        String BABY_SIZE_SELECT_MOVIE_PROPS = "Size_comparison_select_movieprops";
        String BABY_SIZE_VIEW_ALL = "Size_comparison_view_all";

        String YOUR_BODY_SELECT_WEEK = "Your_body_select_week";
        String YOUR_BABY_SELECT_WEEK = "Your_baby_select_week";
        String BABY_GUIDE_TAP = "Baby_guide_tap";
        String BABY_GUIDE_SELECT_WEEK = "Baby_guide_select_week";
        String BABY_SCIENCE_SWIPE = "Baby_science_swipe";

        // Baby Tracker
        String ADD_NOTE_TAP = "Add_note_tap";
        String SAVE_NOTE_TAP = "Save_note_tap";
        String DELETE_NOTE_TAP = "Delete_note_tap";
        String CANCEL_NOTE_TAP = "Cancel_note_tap";

        /**
         * The Java name drops the "_tap" that the reported text carries.
         */
        String ADD_FEEDING = "Add_feeding_tap";
        String BABY_ROUTINE_TAP = "Baby_routine_tap";
        String START_FEEDING_TIMER = "Start_feeding_timer";
        String PAUSE_FEEDING_TIMER = "Pause_feeding_timer";

        String FEEDING_HISTORY_TAP = "Feeding_history_tap";
        String FEEDING_HISTORY_TODAY_SNAPSHOT_TAP = "Today_snapshot_tap";
        /**
         * Both snapshot names are deprecated. The compiler warns at each use, but the strings are
         * still sent by any caller that references them.
         */
        @Deprecated
        String FEEDING_HISTORY_7D_SNAPSHOT_TAP = "Seven_day_snapshot_tap";
        @Deprecated
        String FEEDING_HISTORY_30D_SNAPSHOT_TAP = "Thirty_day_snapshot_tap";

        String FEEDING_TRACKER_ITEM_TAP = "Feeding_tracker_item_tap";
        String FEEDING_TRACKER_ITEM_VIEW = "Feeding_tracker_item_view";
        String FEEDING_TRACKER_TOPIC_TAP = "Feeding_tracker_topic_tap";

        /**
         * The save names' texts do not follow their Java names: SAVE_BREASTFEEDING reports
         * "Save_timed_feeding" and SAVE_BREASTFEEDING_MANUAL reports "Save_manual_breastfeeding".
         */
        String SAVE_BOTTLE = "Save_bottle_feeding";
        String SAVE_BREASTFEEDING_MANUAL = "Save_manual_breastfeeding";

        String SAVE_FOOD = "Save_food_session";
        String SAVE_BREASTFEEDING = "Save_timed_feeding";
        String SAVE_DIAPER = "Save_diaper_session";
        String SAVE_PUMPING = "Save_pump_session";
        String SAVE_SLEEP = "Save_baby_sleep_session";
        String SAVE_TUMMY_TIME = "Save_tummy_time_session";
        String SAVE_CUSTOM = "Save_baby_custom_session";

        /**
         * Update names cannot be derived from the save names by swapping the verb.
         * "Save_timed_feeding".replace("Save", "Update") gives "Update_timed_feeding", not
         * UPDATE_BREASTFEEDING's "Update_breastfeeding". Each name has to be referenced by its own
         * constant.
         */
        String UPDATE_FOOD = "Update_food_session";
        String UPDATE_BREASTFEEDING = "Update_breastfeeding";
        String UPDATE_BOTTLE = "Update_bottle_feeding";
        String UPDATE_DIAPER = "Update_diaper_session";
        String UPDATE_PUMPING = "Update_pump_session";
        String UPDATE_SLEEP = "Update_baby_sleep_session";
        String UPDATE_TUMMY_TIME = "Update_tummy_time_session";
        String UPDATE_CUSTOM = "Update_baby_custom_session";

        String DELETE_FEEDING = "Delete_feeding";

        /**
         * This text is all lower case, unlike the names around it.
         */
        String CUSTOM_SKIN_TONE = "custom_skin_tone";

        /**
         * This is the same text as Param.TOOL_TAP. The receiver sees one string, whether it
         * arrives as an event name or as a parameter key.
         */
        String TOOL_TAP = "Tool_tap";
        String TOOL_CATEGORY_TAP = "Tool_category_tap";

        /**
         * The text "Finish_tracking_tap" leaves out the word feeding found in the Java name.
         */
        String FINISH_FEEDING_TRACKING = "Finish_tracking_tap";

        /**
         * The Java names say COMMUNITY_NOTIFICATION_PROMPT, but the texts are the generic
         * "Notification_permissions_yes/no".
         */
        String COMMUNITY_NOTIFICATION_PROMPT_YES = "Notification_permissions_yes";
        String COMMUNITY_NOTIFICATION_PROMPT_NO = "Notification_permissions_no";


        String LOCATION_PERMISSION_YES = "Location_permissions_yes";
        String LOCATION_PERMISSION_NO = "Location_permissions_no";


        /**
         * The third name's text says "message_list" in the singular, unlike the Java name's
         * MESSAGES.
         */
        String FILTER_COMMUNITY_ALL_GROUPS_LIST = "Filter_community_all_groups_list";
        String FILTER_COMMUNITY_DISCUSSION_LIST = "Filter_community_discussion_list";
        String FILTER_COMMUNITY_MESSAGES_LIST = "Filter_community_message_list";

        /**
         * "Search" is also the value of Screen.SEARCH and Section.SEARCH. All three are one
         * interned String, so only the role it is passed in distinguishes them.
         */
        String SEARCH = "Search";

        /**
         * Poll start, complete, submit and content-tap names share the "Poll_" stem even though
         * the Java names say SURVEY.
         */
        String SURVEY_START = "Poll_start";
        String SURVEY_COMPLETE = "Poll_complete";
        String SURVEY_SUBMIT_ANSWER = "Poll_submit_answer";
        String SURVEY_CONTENT_TAP = "Poll_content_tap";

        String DAILY_TIP_TAP = "Daily_tip_tap";
        String FEATURED_ITEM_TAP = "Featured_item_tap";
        String FEATURED_DISCUSSION_TAP = "Featured_discussion_tap";
        String RECENTLY_VIEWED_TAP = "Recently_viewed_tap";
        String RECENTLY_VIEWED_SWIPE = "Recently_viewed_swipe";
        /**
         * The product names vary in form: "Products_impression", "Products_tap" and
         * "Products_view_all" use the plural, while PRODUCTS_SWIPE reports the singular
         * "Product_swipe". A "Products_" prefix filter misses that one.
         */
        String PRODUCT_IMPRESSION = "Products_impression";
        String PRODUCTS_TAP = "Products_tap";
        String PRODUCTS_VIEW_ALL = "Products_view_all";
        String PRODUCTS_SWIPE = "Product_swipe";
        String PRODUCTS_ADD_TO_REGISTRY = "Products_add_to_registry";
        String SECONDARY_SHOPPING_TAP = "Secondary_shopping_tap";

        String TAP_HIDE_AD = "Tap_hide_ad";
        String TAP_ANCHOR_LINK = "Tap_anchor_link";

        /**
         * The text puts the subject first ("Video_autoadvance"), the reverse of the Java name.
         */
        String AUTO_ADVANCE_VIDEO = "Video_autoadvance";

        String LEAVE_HEALING_TAP = "Leave_healing_tap";

        String COMMUNITY_PROMO_TAP = "Community_promo_tap";

        String COMMUNITY_CATEGORY_TAP = "Community_category_tap";
    }

    /**
     * Screen labels. Most use underscores, but a few are free text with spaces and a vertical bar.
     * Code that builds identifiers from these labels, or splits them on a separator, has to allow
     * for both characters.
     */
    interface Screen {
        String WELCOME = "Welcome";
        String CATEGORY_DETAILS = "Category_detail";
        String ADDITIONAL_INFORMATION = "Additional_info";
        String DAILY_TIP_PREGNANCY = "Daily_tip";
        String DAILY_TIP_PARENTING = "Parenting_tip_detail";
        String FEED = "Feed";
        String HEALING = "Healing_feed";
        /**
         * TODAY reports "Parenting_feed" and TODAY_PREGNANCY reports "Pregnancy_feed". The word
         * today appears only in the Java names.
         */
        String TODAY = "Parenting_feed";
        String TODAY_PREGNANCY = "Pregnancy_feed";
        String DIAPER_SUMMARY_VIEW = "Diaper_summary_view";
        String DIAPER_TIMELINE_VIEW = "Diaper_timeline_view";

        String TTC = "TTC_feed";
        String GET_CODE = "Get_code";
        String ENTER_CODE = "Enter_code";
        String CREATE_ACCOUNT = "Create_account";
        String POSTAL_ADDRESS = "Postal_address";
        String PHOTO_DETAIL = "Photo_detail";
        String COMPLETE_PROFILE = "Complete_profile";
        String ALL_GROUPS = "All_groups";
        String GROUP_CATEGORY = "Group_category";
        /**
         * These labels are separate literals. Their shared "Feeding Tracker" text matches
         * Section.FEEDING_TRACKER, but because nothing links them, editing one leaves the others
         * unchanged.
         */
        String PUMPING = "Feeding Tracker | Pump";
        String BOTTLE = "Feeding Tracker | Bottlefeeding";
        String BREASTFEEDING = "Feeding Tracker | Breastfeeding";
        String FEEDING_TRACKER_PROMO = "Feeding_tracker_promo";
        String FEEDING_TRACKER_HISTORY = "Feeding Tracker | History";

        String SETTINGS = "Settings";
        String VIDEO = "Video";

        String TOOLS = "Tools";
        String TOOLS_TAB = "Tools_tab";
        String TOOLS_RECIPE = "Recipe_tool";
        String TOOLS_BABY_PRODUCTS = "Baby_product_tool";
        String REG_ANIM_1 = "Reg_animation_1";
        String REG_ANIM_2 = "Reg_animation_2";
        /**
         * "Report_Loss" has a capital L, while Event.REPORT_LOSS is "Report_loss". An exact
         * comparison treats them as different strings.
         */
        String REPORT_LOSS = "Report_Loss";

        String UPDATE_PASSWORD = "Update_password";
        String CHANGE_EMAIL = "Change_email";

        String MY_BOOKMARKS = "My_bookmarks";

        String DAILY_READS = "Daily_reads";
        String BABY_SCIENCE = "Baby_science";
        String SEARCH = "Search";
        String DISCOVER = "Discover";
        String MED_REVIEWER = "Med_reviewer";
        String AUTHOR_BIO = "Author_bio";

        String BABY_GUIDE_DETAILS = "Baby_guide_detail";

        String GROUP_DETAILS = "Group_detail";
        String DISCUSSION_DETAILS = "Discussion_detail";
        String CREATE_DISCUSSION = "Create_discussion";
        String LOGIN_PASSWORD = "Login_password";

        /**
         * This label has the same text as Event.BABY_SIZE_VIEW_ALL.
         */
        String BABY_SIZE_COMPARISON_VIEW_ALL = "Size_comparison_view_all";


        String LOGIN = "Login";
        String NATIVE_ARTICLE = "Native_article";


        String BLOCKED_USERS = "Blocked_users";

        String YOUR_BODY = "Your_body";
        String YOUR_BABY = "Your_baby";
        String BABY_SIZE_COMPARISON = "Size_comparison";
        String BREASTFEEDING_ENTRY = "Breastfeeding_entry";
        String BREASTFEEDING_MANUAL_ENTRY = "Breastfeeding_manual_entry";
        String BOTTLE_ENTRY = "Bottle_entry";
        String PUMP_ENTRY = "Pump_entry";

        String DIAPER_STOOL_DESCRIPTION = "Diaper_stool_description";
        String DIAPER_ENTRY = "Diaper_entry";

        String FEEDING_INTRO = "Feeding_intro";
        String DUE_DATE_CALCULATOR = "Due_date_calculator";

        String CHILD_SELECTION = "Child_selection";

        /**
         * Several labels here mix capitalisation ("My_Health_Detail", "Content_Feed"). Each must
         * be matched exactly as written.
         */
        String MY_HEALTH_DETAIL = "My_Health_Detail";
        String ADD_MORE_ITEM = "Add_more_item";
        String MY_PREGNANCY = "My_pregnancy_summary";

        String DISCUSSIONS_POSTED_IN = "Discussions_posted_in";

        String CONTENT_FEED = "Content_Feed";
        String SURVEY_RESULTS = "Poll_results";
        String SURVEY_DETAILS = "Poll_details";
    }

    /**
     * Section labels. "Feeding Tracker" contains a space, unlike the rest, and it equals the start
     * of the Screen feeding-tracker labels before their " | ".
     */
    interface Section {
        String INITIAL_REG = "Initial_registration";
        String ACC_VERIFICATION = "Account_verification";
        String ADD_PREGNANCY = "Add_pregnancy";
        String ADD_CHILD = "Add_child";
        String SETTINGS = "Settings";
        String MY_PREGNANCY = "My_pregnancy";
        String REPORT_BIRTH = "Report_birth";
        String REPORT_A_LOSS_CONFIRM_COMMUNICATION = "Report_a_loss_confirm_communication";
        String REPORT_A_LOSS_WHEN_LOSS_OCCURRED = "Report_a_loss_when_loss_occurred";
        String COMMUNITY = "Community";
        String HEALING = "Healing";
        String PARENTING = "Parenting";
        String TTC = "TTC";
        String TOOLS = "Tools";
        String FEEDING_PROMO = "Feeding_promo";
        String FEEDING_TRACKER = "Feeding Tracker";
        String SEARCH = "Search";
        String UPDATE_PROFILE = "Update_profile";
    }

    /**
     * User property keys. The casing differs from key to key ("Userid", "usersegment", "pDay"), so
     * each key has to be written exactly as declared. Some keys share a Java name with a Param key
     * but hold different text.
     */
    interface UserProperty {

        String RELATIONSHIP_TO_CHILD = "Relationship_to_child";
        String BABY_DAY = "Babyage_days";
        String BABY_WEEK = "Babyage_weeks";
        String USER_SEGMENT = "usersegment";
        String DUE_DATE = "Duedate";
        String USER_ID = "Userid";
        /**
         * The USER_ID/USER_UID and CHILD_ID/CHILD_UID pairs are separate keys. Each UID key adds a
         * fixed suffix to its ID key's text.
         */
        String USER_UID = "Userid_corsica";
        String PREGNANCY_DAY = "pDay";
        String PREGNANCY_WEEK = "pWeek";
        String PREGNANCY_TRIMESTER = "pTrimester";
        String CHILD_ID = "Childid1";
        String CHILD_UID = "Childid1_corsica";
        String CHILD_BD = "Childbd1";
        String APP_MODE = "Appmode";
        /**
         * "preg_id" is lower case here, while Param.PREGNANCY_ID is "Preg_id". Setting a user
         * property and an event parameter for the same pregnancy therefore uses two different key
         * spellings.
         */
        String PREGNANCY_ID = "preg_id";
        String WEEKLY_NOTIFICATIONS_STATE = "Notification_perm_wk";
        String DAA_OPT_OUT = "DAA_Optout";
    }

    @StringDef({
            Value.TAP_TYPE_BUTTON,
            Value.TAP_TYPE_CIRCLE
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface TapType {
    }

    /**
     * Values sent under the Param keys. The constants are grouped by a shared Java prefix, but no
     * type links a group to its key. Equal texts in different groups (such as "IVF" or "Other")
     * are the same interned String, so a received value does not reveal which constant produced
     * it.
     */
    interface Value {
        String BIRTH_EXPERIENCE_PARTNER = "Partner_gave_birth";
        String BIRTH_EXPERIENCE_VAGINAL_BIRTH = "Vaginal_birth";
        String BIRTH_EXPERIENCE_VBAC = "VBAC";
        String BIRTH_EXPERIENCE_C_SECTION = "C_section";
        String BIRTH_EXPERIENCE_SURROGATE = "Used_surrogate";
        String BIRTH_EXPERIENCE_ADOPTED = "Adopted";

        /**
         * The four calculator-type values are declared as plain Strings. Mapping them back to a
         * calculation needs an exact equals against each constant.
         */
        String CALCULATOR_TYPE_LP = "Last_Period";
        String CALCULATOR_TYPE_CD = "Conception_Date";
        String CALCULATOR_TYPE_IVF = "IVF";
        String CALCULATOR_TYPE_ULTRASOUND = "Ultrasound";

        /**
         * ENABLED and DISABLED are a pair of capitalised words, while OPT_IN and OPT_OUT further
         * down are lower case ("optin"/"optout"). A receiver cannot treat the two pairs as
         * interchangeable.
         */
        String ENABLED = "Enabled";
        String DISABLED = "Disabled";
        String ARCHIVED = "Archived";

        /**
         * TOOLS_DUE_DATE_CALCULATOR holds "Due_date_calculator", the same text as
         * Screen.DUE_DATE_CALCULATOR.
         */
        String TOOLS_DUE_DATE_CALCULATOR = "Due_date_calculator";
        String TOOLS_REGISTRY_BUILDER = "Registry_builder";
        String TOOLS_OVULATION_CALCULATOR = "Ovulation_calculator";
        String TOOLS_BABY_PRODUCTS = "Baby_products";
        String TOOLS_BABY_REGISTRY = "Baby_registry";
        String TOOLS_RECIPES = "Recipes";
        String TOOLS_FEEDING_TRACKER = "Feeding_tracker";

        /**
         * TapType names these two constants, so renaming or removing either one breaks compilation
         * of the annotation, which keeps the two in step.
         */
        String TAP_TYPE_BUTTON = "Button";
        String TAP_TYPE_CIRCLE = "Circle";

        String BOOKMARK = "Bookmark_comments";
        String COMMENTS = "Comments";
        String REPLIES = "Replies";

        String METHOD_TRENDING = "Trending";
        String METHOD_AUTOCOMPLETE = "Autocomplete";
        /**
         * Unlike its neighbours, this value contains spaces rather than underscores.
         */
        String METHOD_SIMILAR_DISCUSSION_FINDER = "Similar discussion finder";
        String METHOD_TYPED = "Typed";

        String RESULT_TYPE_DISCUSSIONS = "Discussions";
        String RESULT_TYPE_GROUPS = "Groups";
        String RESULT_TYPE_TOP_STORIES = "Top_stories";

        String CONCEPTION_METHOD_NATURAL = "Natural";
        String CONCEPTION_METHOD_IUI = "IUI";
        /**
         * CONCEPTION_METHOD_IVF and CALCULATOR_TYPE_IVF are both "IVF" and are interned to one
         * instance. Even == is true between them, so a received "IVF" does not tell which group it
         * came from.
         */
        String CONCEPTION_METHOD_IVF = "IVF";
        String CONCEPTION_METHOD_SURROGATE = "Surrogate";
        String CONCEPTION_METHOD_DONOR = "Donor";
        String CONCEPTION_METHOD_OTHER = "Other";

        String ACTIVE = "Active";

        String OPT_IN = "optin";
        String OPT_OUT = "optout";

        String REFERRER_APP_INDEXING = "App Indexing";
        String REFERRER_DEEP_LINKING = "Deep Linking";
        String REFERRER_SHORTCUT = "Shortcut";
        String REFERRER_WIDGET = "Widget";
        /**
         * Each of the five referrer constants after this one is built by compile-time
         * concatenation from this prefix. Editing it changes all five, and a
         * startsWith(REFERRER_NOTIFICATION_PREFIX) test is true for each of them.
         */
        String REFERRER_NOTIFICATION_PREFIX = "Notification_";
        /**
         * After concatenation the pattern is "Notification_local_pregwk%d".
         * String.format(REFERRER_NOTIFICATION_PREGNANCY_WEEK_FMT, 20) gives
         * "Notification_local_pregwk20".
         */
        String REFERRER_NOTIFICATION_PREGNANCY_WEEK_FMT = REFERRER_NOTIFICATION_PREFIX + "local_pregwk%d";
        /**
         * This is built from the week pattern, so it inherits any change to it. Its two plain %d
         * specifiers take arguments in order: String.format(..., 20, 4) gives
         * "Notification_local_pregwk20_day4", and swapping the arguments swaps the week and the
         * day.
         */
        String REFERRER_NOTIFICATION_PREGNANCY_WEEK_DAY_FMT = REFERRER_NOTIFICATION_PREGNANCY_WEEK_FMT + "_day%d";
        /**
         * The full pattern is "Notification_local_postnatal_month%d_wk%d_%s". String.format(...,
         * 3, 2, "a") gives "Notification_local_postnatal_month3_wk2_a". This referrer says
         * "month", while Event.NOTIFICATION_PARENTING_FMT says "m", so the two strings differ even
         * when filled with the same numbers.
         */
        String REFERRER_NOTIFICATION_PARENTING_FMT = REFERRER_NOTIFICATION_PREFIX + "local_postnatal_month%d_wk%d_%s";
        /**
         * These last two referrers need no formatting. They are the prefix plus a fixed word,
         * giving "Notification_community" and "Notification_fcm".
         */
        String REFERRER_NOTIFICATION_COMMUNITY = REFERRER_NOTIFICATION_PREFIX + "community";
        String REFERRER_NOTIFICATION_REMOTE_OTHER = REFERRER_NOTIFICATION_PREFIX + "fcm";

        /**
         * Template values are free text containing spaces and dots. They must be compared exactly,
         * not split or parsed.
         */
        String TEMPLATE_ARTICLE = "Article 2.0";
        String TEMPLATE_PRODUCT_ROUNDUP = "Product Roundup";
        String TEMPLATE_VIDEO = "Article Video 2.0";
        String TEMPLATE_SLIDESHOW = "Slideshow";
        String TEMPLATE_BLOG = "Blog";
        String TEMPLATE_ASK_HEIDI = "Ask Expert";

        /**
         * SOURCE_RECOMMENDED and PZN_TYPE_RECOMMENDED are both "recommended", while SOURCE_CURATED
         * is "curated-feed" and PZN_TYPE_CURATED is just "curated". The curated pair differ in
         * text even though their Java names match.
         */
        String PZN_TYPE_OTHER = "other";
        String PZN_TYPE_CURATED = "curated";
        String PZN_TYPE_RECOMMENDED = "recommended";

        String SOURCE_CURATED = "curated-feed";
        String SOURCE_RECOMMENDED = "recommended";

        String SOURCE_DFP = "DFP";
        String SOURCE_CONTENT_API = "ContentAPI";

        /**
         * These type values contain spaces, and TYPE_VIDEO ("Video") equals Screen.VIDEO.
         */
        String TYPE_VIDEO = "Video";
        String TYPE_DAILY_TIP = "Daily tip";
        String TYPE_WEEKLY_VIDEO = "Weekly video";
        String TYPE_TEST_SCREENING = "Tests screenings";

        /**
         * ENTRY_PLACEMENT_DAILY_READS equals Screen.DAILY_READS ("Daily_reads"). The other
         * placements are unique texts.
         */
        String ENTRY_PLACEMENT_INLINE_ARTICLE = "Inline_article";
        String ENTRY_PLACEMENT_COMMUNITY = "Inline_community";
        String ENTRY_PLACEMENT_VIDEO_CAROUSEL = "Video_carousel";
        String ENTRY_PLACEMENT_VIDEO_NOTIFICATION = "Video_notification";
        String ENTRY_PLACEMENT_DAILY_READS = "Daily_reads";

        /**
         * Each video value pair gives the two states of one setting. A receiver distinguishes them
         * only by exact text, so "Captions" and "No_captions" must not be shortened.
         */
        String VIDEO_CAPTIONS_ENABLED = "Captions";
        String VIDEO_CAPTIONS_DISABLED = "No_captions";

        String VIDEO_AUDIO_MUTED = "Muted";
        String VIDEO_AUDIO_UNMUTED = "Unmuted";

        String VIDEO_INITIATION_AUTOADVANCE = "Autoadvance";
        String VIDEO_INITIATION_USER = "User_initiated";

        /**
         * The value ends with a space, so appending a number directly works: VIDEO_NAME + 12 gives
         * "Pregnancy: week 12". Trimming the space would glue the number to the word.
         */
        String VIDEO_NAME = "Pregnancy: week ";

        /**
         * App modes are lower case, and APP_MODE_NO_PREGNANCY contains a space. APP_MODE_TTC and
         * REGISTRATION_MODE_TTC are the same interned "ttc", but APP_MODE_PREGNANCY ("pregnancy")
         * and REGISTRATION_MODE_PREGNANCY ("preg") differ, so one set cannot stand in for the
         * other.
         */
        String APP_MODE_TTC = "ttc";
        String APP_MODE_BABY = "baby";
        String APP_MODE_HEALING = "healing";
        String APP_MODE_PREGNANCY = "pregnancy";
        String APP_MODE_NO_PREGNANCY = "no pregnancy";

        String DISPLAY_FORMAT_ROUNDUP = "Product_roundup";
        String DISPLAY_FORMAT_CAROUSEL = "Carousel";


        String BREASTFEEDING_TIMER_BIG = "big_timer";
        String BREASTFEEDING_TIMER_MINI = "mini_timer";
        String BREASTFEEDING_TIMER_NOTIFICATION = "notification_timer";

        /**
         * RELATIONSHIP_TO_CHILD_OTHER and CONCEPTION_METHOD_OTHER are both "Other".
         */
        String RELATIONSHIP_TO_CHILD_MOM = "Mom";
        String RELATIONSHIP_TO_CHILD_DAD = "Dad";
        String RELATIONSHIP_TO_CHILD_GRANDPARENT = "Grandparent";
        String RELATIONSHIP_TO_CHILD_OTHER = "Other";
        /**
         * CAPTURE_TYPE values are capitalised words, while the REGISTRATION_MODE values that
         * follow are lower case.
         */
        String CAPTURE_TYPE_ENTERED = "Entered";
        String CAPTURE_TYPE_CALCULATED = "Calculated";
        String REGISTRATION_MODE_PREGNANCY = "preg";
        String REGISTRATION_MODE_PARENTING = "parenting";
        String REGISTRATION_MODE_TTC = "ttc";

    }

    /**
     * Snowplow context definitions. Each nested interface pairs a SCHEMA string in Snowplow's
     * iglu:vendor/name/format/version form with the JSON field names of that schema. The version
     * segment follows SchemaVer (model-revision-addition), so a change to the fields belongs with
     * a change to that version. Keys here are lower snake case, except in LinkClick and
     * ScreenView, which use camelCase.
     */
    interface SnowPlowContext {
        /**
         * The user context holds user, pregnancy and consent keys under one schema.
         * USER_PREG_ARRAY and the PREG_* keys sit in the same flat interface, so the interface
         * alone does not show how the JSON nests them.
         */
        interface User {
            //user context properties
            String SCHEMA = "iglu:com.ehg-pp/context-user/jsonschema/1-0-0";

            /**
             * USER_UPDATE_DATE and USER_TTC are repeated with the same text in ProfileUpdate as
             * separate literals. Editing them here leaves ProfileUpdate's copies unchanged.
             */
            String USER_PREG_COUNT = "user_preg_count";
            String USER_NUMERIC_ID = "user_numeric_id";
            String USER_UUID = "user_uuid";
            String USER_EMAIL = "user_email";
            String USER_REG_DATE = "user_reg_date";
            String USER_UPDATE_DATE = "user_update_date";
            String USER_TTC = "user_ttc";
            String USER_ACTIVE_DUE_DATE = "user_active_due_date";

            //pregnancy context properties
            String PREG_BIRTH_DATE = "preg_birth_date";
            String PREG_NAME = "preg_name";
            /**
             * "preg_id" here is the same interned String as UserProperty.PREGNANCY_ID.
             */
            String PREG_ID = "preg_id";
            String PREG_UPDATE_DATE = "preg_update_date";
            String PREG_GENDER = "preg_gender";

            /**
             * Both opt-in keys share the "user_" stem with the other user fields, and their Java
             * names match their text.
             */
            String USER_DATA_SHARING_OPT_IN = "user_data_sharing_opt_in";
            String USER_MARKETING_OPT_IN = "user_marketing_opt_in";

            String PREG_CREATE_DATE = "preg_create_date";
            String USER_PREG_ARRAY = "user_preg_array";
            String PREG_IS_LOSS = "preg_is_loss";

            /**
             * Inside SnowPlowContext.User, the simple name Value refers to this nested interface,
             * which shadows TrackingConfig2.Value. Code written there must qualify the outer
             * constants as TrackingConfig2.Value.
             */
            interface Value {
                String GENDER_MALE = "Male";
                String GENDER_FEMALE = "Female";
                String GENDER_UNKNOWN = "Unknown";
            }
        }

        /**
         * This context declares a schema but no field keys, so any data sent with it uses keys
         * defined elsewhere.
         */
        interface Registration {
            String SCHEMA = "iglu:com.ehg-pp/registration/jsonschema/1-0-0";
        }

        /**
         * Address fields for the address_capture schema. STATE and STATE_ABBREV, and COUNTRY and
         * COUNTRY_CODE, are separate keys, so the full and short forms travel as two fields.
         */
        interface AddressCapture {

            String SCHEMA = "iglu:com.ehg-pp/address_capture/jsonschema/1-0-0";

            String FIRST_NAME = "first_name";
            String LAST_NAME = "last_name";
            String ADDRESS1 = "address1";
            String ADDRESS2 = "address2";
            String CITY = "city";
            String STATE = "state";
            String COUNTRY = "country";
            String COUNTRY_CODE = "country_code";
            String POSTAL_CODE = "postal_code";
            String STATE_ABBREV = "state_abbrev";
            /**
             * The Java name says ZIP_CODE_PLUS_4, but the field is "postal_zip_plus_4".
             */
            String ZIP_CODE_PLUS_4 = "postal_zip_plus_4";
            String IS_NEW = "is_new";
        }

        /**
         * The create and update contexts use different field names ("created_preg_id" and
         * "updated_preg_id") behind the same Java name, PREGNANCY_ID. The enclosing interface
         * decides which field is written.
         */
        interface PregnancyCreate {

            String SCHEMA = "iglu:com.ehg-pp/pregnancy_create/jsonschema/1-0-0";

            String PREGNANCY_ID = "created_preg_id";
        }

        interface PregnancyUpdate {

            String SCHEMA = "iglu:com.ehg-pp/pregnancy_update/jsonschema/1-0-0";

            String PREGNANCY_ID = "updated_preg_id";
        }

        /**
         * These two keys repeat the text of SnowPlowContext.User's USER_UPDATE_DATE and USER_TTC
         * as their own literals.
         */
        interface ProfileUpdate {

            String SCHEMA = "iglu:com.ehg-pp/profile_update/jsonschema/1-0-0";

            String USER_UPDATE_DATE = "user_update_date";
            String USER_TTC = "user_ttc";
        }

        /**
         * The interface is named ArticleUpdate, but its schema name is article_feedback. Lookups
         * by schema must use the URI text.
         */
        interface ArticleUpdate {

            String SCHEMA = "iglu:com.ehg-pp/article_feedback/jsonschema/1-0-0";

            String CMS_ARTICLE_ID = "cms_article_id";
            String URL = "url";
            String POSITIVE_FEEDBACK = "positive_feedback";
        }

        /**
         * ELEMENT_TYPE_ARTICLE_FEEDBACK below has the same text as
         * Source.Values.TACTIC_ARTICLE_FEEDBACK ("article_feedback_v1").
         */
        interface ElementImpression {

            String SCHEMA = "iglu:com.ehg-pp/element_impression/jsonschema/1-0-0";

            String ELEMENT_DESCRIPTION = "element_description";
            String ELEMENT_TYPE = "element_type";
            String ELEMENT_ID = "element_id";

            interface Values {
                String ELEMENT_TYPE_ARTICLE_FEEDBACK = "article_feedback_v1";
                /**
                 * The value contains a question mark. In a JSON string that needs no escaping, but
                 * it must be percent-encoded if it is ever placed in a URL.
                 */
                String ELEMENT_DESCRIPTION_WAS_THIS_ARTICLE_HELPFUL = "was_this_article_helpful?";
            }
        }

        /**
         * Form fields for the form_impression schema. The Values hold the allowed form types, all
         * lower snake case.
         */
        interface FormImpression {

            String SCHEMA = "iglu:com.ehg-pp/form_impression/jsonschema/1-0-0";

            String SCREEN = "screen";
            String FORM_TYPE = "form_type";
            String FORM_PAGE = "form_page";
            String FORM_ID = "form_id";
            String URL = "url";


            interface Values {
                String FORM_TYPE_REGISTRATION = "registration";
                String FORM_TYPE_ADD_CHILD = "add_child";
                String FORM_ADD_PREGNANCY_OR_CHILD = "add_pregnancy_or_child";
                String FORM_TYPE_REPORT_LOSS = "report_loss";
                String FORM_TYPE_ADDRESS_CAPTURE = "address_capture";
                String FORM_TYPE_SETTINGS = "settings";
                String FORM_TYPE_ADD_PREGNANCY = "add_pregnancy";
                String FORM_TYPE_ADD_PREGNANCY_OR_CHILD = "add_pregnancy_or_child";
                String FORM_TYPE_CHILD_PROFILE = "child_profile";
            }

        }

        /**
         * This schema comes from the com.snowplowanalytics.snowplow vendor, and its keys are
         * camelCase, unlike the snake_case keys of the other contexts. The field names must match
         * that schema exactly.
         */
        interface LinkClick {
            String SCHEMA = "iglu:com.snowplowanalytics.snowplow/link_click/jsonschema/1-0-1";

            String ELEMENT_ID = "elementId";
            String ELEMENT_CONTENT = "elementContent";
            String TARGET_URL = "targetUrl";

            interface Values {

                /**
                 * Both roundup IDs take two positional arguments, and %s accepts any object.
                 * String.format(ELEMENT_ID_PRODUCT_ROUNDUP, "a", 3) gives "roundup_product_a_3",
                 * and a null argument prints "null".
                 */
                String ELEMENT_ID_PRODUCT_ROUNDUP = "roundup_product_%1$s_%2$s";
                String ELEMENT_ID_PRODUCT_CAROUSEL = "roundup_carousel_%1$s_%2$s";

                /**
                 * This one takes three arguments in order. Supplying two throws
                 * MissingFormatArgumentException, while extra arguments are ignored.
                 */
                String ELEMENT_ID_ADD_TO_REGISTRY = "add_to_registry_%1$s_%2$s_%3$s";

                String ELEMENT_CONTENT_BUTTON = "button";

                String TARGET_URL_ADD_PREGNANCY = "apps.sample.example/add-pregnancy";
                String TARGET_URL_ADD_CHILD = "apps.sample.example/add-child";
                String TARGET_URL_REPORT_LOSS = "apps.sample.example/report-loss";

                /**
                 * These are display texts in title case with spaces, unlike the lower-case
                 * ELEMENT_CONTENT_BUTTON.
                 */
                String ELEMENT_CONTENT_ADD_PREGNANCY = "Add Pregnancy";
                String ELEMENT_CONTENT_ADD_CHILD = "Add Child";
                String ELEMENT_CONTENT_ADD_ANOTHER_CHILD = "Add Another Child";

            }
        }

        /**
         * Keys for the source context. All are lower snake case. Most start with "internal_", and
         * the platform keys start with "platform_".
         */
        interface Source {
            String SCHEMA = "iglu:com.ehg-pp/context-source/jsonschema/1-0-0";

            String SOURCE = "internal_source";
            String SECTION = "internal_section";
            String SUB_SOURCE = "internal_subsource";
            String PLATFORM_COUNTRY_ID = "platform_country_id";
            String PLATFORM_HUB = "platform_hub";
            String PLATFORM_VERSION = "platform_ver";

            String PAGE_TYPE = "internal_page_type";
            String PAGE_ID = "internal_page_id";
            String TACTIC = "internal_tactic";
            String FORM_PAGE = "internal_form_page";
            String FORM_ID = "internal_form_id";
            String CONTENT_STAGE_NAME = "internal_content_stage_name";

            interface Values {

                /**
                 * CONTENT_STAGE_NAME values "healing" and "ttc" are the same interned Strings as
                 * Value.APP_MODE_HEALING and Value.APP_MODE_TTC.
                 */
                String CONTENT_STAGE_NAME_HEALING = "healing";
                String CONTENT_STAGE_NAME_TTC = "ttc";

                String SUB_SOURCE_SEARCH = "search";
                String SUB_SOURCE_INTERCEPT = "intercept";
                /**
                 * Form IDs share one fixed prefix. Some end in a version suffix and some do not,
                 * so each must be used exactly as declared.
                 */
                String FORM_ID_ADDRESS_CAPTURE_SETTINGS = "wte_android_address_capture_settings_v1";
                String FORM_ID_ADDRESS_CAPTURE_INTERCEPT_V1 = "wte_android_address_capture_intercept_v1";
                String FORM_ID_ADD_ACTIVE_PREGNANCY = "wte_android_add_active_pregnancy";
                String FORM_ID_ADD_CHILD = "wte_android_add_child";
                String FORM_ID_COMPLETE_PROFILE = "wte_android_complete_profile";
                String FORM_ID_LOGIN = "wte_android_login_v1";
                String FORM_ID_REG_FLOW_V1 = "wte_android_reg_funnel_v1";
                String FORM_ID_REG_FLOW_V2 = "wte_android_reg_funnel_v2";
                String FORM_ID_REPORT_BIRTH = "wte_android_report_birth";
                String FORM_ID_REPORT_LOSS = "wte_android_report_loss_v2";
                String FORM_ID_REPORT_TTC = "wte_android_report_ttc";
                String FORM_ID_RESET_PASSWORD = "wte_android_reset_password_v1";
                String FORM_ID_VERIFY_ACCOUNT = "wte_android_verify_account_v1";

                // FORM_PAGE
                String FORM_PAGE_ADDITIONAL_INFO_V1 = "email_capture_screen";
                /**
                 * The two additional-info form pages are separate literals. V2's text extends V1's
                 * with an extra suffix, so startsWith(FORM_PAGE_ADDITIONAL_INFO_V1) is true for
                 * both.
                 */
                String FORM_PAGE_ADDITIONAL_INFO_V2 = "email_capture_screen_android74_test";
                String FORM_PAGE_ADDRESS_CAPTURE = "address_capture_screen";
                String FORM_PAGE_ADD_ACTIVE_PREGNANCY = "";
                String FORM_PAGE_CONFIRM_COMMUNICATIONS = "confirm_communications";
                String FORM_PAGE_CONFIRM_LOSS_TYPE = "confirm_loss_type";
                String FORM_PAGE_CREATE_NEW_PASSWORD = "create_new_password";
                String FORM_PAGE_DUE_DATE_CALCULATOR = "due_date_calculator_screen";
                String FORM_PAGE_ENTER_CODE = "enter_code";
                String FORM_PAGE_LOGIN_EMAIL = "login_email";
                String FORM_PAGE_LOGIN_PASSWORD = "login_password";
                String FORM_PAGE_REPORT_LOSS = "report_loss";
                String FORM_PAGE_VERIFY_ACCOUNT = "verify_account";
                String FORM_PAGE_WELCOME_SCREEN = "welcome_screen";

                /**
                 * PLATFORM is the lower-case "android". The phase values below overlap other
                 * constants: "preg" equals Value.REGISTRATION_MODE_PREGNANCY, and "baby" equals
                 * Value.APP_MODE_BABY.
                 */
                String PLATFORM = "android";
                String SECTION_PHASE_PREG = "preg";
                String SECTION_PHASE_TTC = "ttc";
                String SECTION_PHASE_BABY = "baby";
                String SECTION_PHASE_HEALING = "healing";

                // SECTION
                String SECTION_ADD_ACTIVE_PREGNANCY = "add_active_pregnancy";
                /**
                 * Section values are lower snake case. Several also appear as PAGE_ID and
                 * PLACEMENT values ("quick_settings", "settings_direct", "feed_dropdown"), each as
                 * its own literal.
                 */
                String SECTION_ADD_CHILD = "add_child";
                String SECTION_ADD_TTC = "add_ttc";
                String SECTION_COMMUNITY = "community";
                String SECTION_COMMUNITY_HOME = "community_home";
                String SECTION_DEEPLINK = "deeplink";
                String SECTION_FEED = "feed";
                String SECTION_FEEDING_PROMO = "feeding_promo";
                String SECTION_FEED_DROPDOWN = "feed_dropdown";
                String SECTION_HEALING_FEED = "healing_feed";
                String SECTION_INITIAL_REG = "initial_registration";
                String SECTION_LOG_IN = "log_in";
                String SECTION_NO_MODE = "no_mode";
                String SECTION_PARENTING_FEED = "parenting_feed";
                String SECTION_PREGNANCY_DETAIL = "pregnancy_detail";
                String SECTION_PREGNANCY_FEED = "pregnancy_feed";
                String SECTION_PREGNANCY_FEED_PROMPT = "feed_prompt";
                String SECTION_QUICK_SETTINGS = "quick_settings";
                String SECTION_REPORT_BIRTH = "report_birth";
                String SECTION_REPORT_LOSS = "report_loss";
                String SECTION_RESET_PASSWORD = "reset_password";
                String SECTION_SETTINGS = "settings";
                String SECTION_SETTINGS_DETAILS = "settings_details";
                String SECTION_SETTINGS_DIRECT = "settings_direct";
                String SECTION_SIZE_COMPARASIONS = "size_comparisons";
                String SECTION_TODAY_TAB = "today_tab";
                String SECTION_TOOLS = "tools";
                String SECTION_TTC_DETAILS = "ttc_details";
                String SECTION_TTC_FEED = "ttc_feed";
                String SECTION_VERIFY_ACCOUNT = "verify_account";

                /**
                 * Sub-source values are mostly fixed text. The two product entries are
                 * one-argument patterns.
                 */
                String SUB_SOURCE_FEED = "feed";
                String SUB_SOURCE_LOG_IN = "log_in";
                String SUB_SOURCE_TTC_DETAILS = "ttc_details";
                String SUB_SOURCE_INITIAL_REG = "initial_registration";
                String SUB_SOURCE_COMPLETE_PROFILE = "complete_profile";
                String SUB_SOURCE_SETTINGS = "settings";
                String SUB_SOURCE_TOOLS = "tools";
                String SUB_SOURCE_REPORT_LOSS = "report_loss";
                String SUB_SOURCE_REPORT_BIRTH = "report_birth";
                String SUB_SOURCE_NO_MODE = "no_mode";
                String SUB_SOURCE_ADD_CHILD = "add_child";
                String SUB_SOURCE_ADD_ACTIVE_PREGNANCY = "add_pregnancy";
                /**
                 * String.format(SUB_SOURCE_PRODUCT_ROUNDUP, "x") gives "product_roundup_x".
                 * Calling it with no argument throws MissingFormatArgumentException rather than
                 * sending the raw pattern.
                 */
                String SUB_SOURCE_PRODUCT_ROUNDUP = "product_roundup_%1$s";
                String SUB_SOURCE_PRODUCT_CAROUSEL = "product_carousel_%1$s";
                String SUB_SOURCE_PREGNANCY_FEED = "pregnancy_feed";
                String SUB_SOURCE_DEEPLINK = "deeplink";
                String SUB_SOURCE_HOMESCREEN = "homescreen";
                String SUB_SOURCE_TTC_CONFIRM = "ttc_confirm";
                String SUB_SOURCE_COMMUNITY = "community";

                //    PAGE_TYPE
                String PAGE_TYPE_PROFILE = "profile";
                /**
                 * Page types are fixed lower-case words. Some equal the matching PAGE_ID or
                 * SECTION texts ("pregnancy_feed", "settings", "no_mode"), but each is declared
                 * separately.
                 */
                String PAGE_TYPE_TOPIC_PAGE = "topic_page";
                String PAGE_TYPE_VIDEO_PLAYER = "video_player";
                String PAGE_TYPE_PREGNANCY_FEED = "pregnancy_feed";
                String PAGE_TYPE_REG_FLOW = "reg_flow";
                String PAGE_TYPE_LOADING_FEED_ANIMATION = "loading_feed_animation";
                String PAGE_TYPE_LOG_IN = "log_in";
                String PAGE_TYPE_UGC_PHOTO_DETAIL = "ugc_photo_detail";
                String PAGE_TYPE_COMPLETE_PROFILE = "complete_profile";
                String PAGE_TYPE_ADD_CHILD = "add_child_form";
                String PAGE_TYPE_ADD_ACTIVE_PREGNANCY = "add_active_pregnancy_form";
                String PAGE_TYPE_REPORT_LOSS = "report_loss_form";
                String PAGE_TYPE_SETTINGS = "settings";
                String PAGE_TYPE_NO_MODE = "no_mode";
                String PAGE_TYPE_TOOLS = "tools";
                String PAGE_TYPE_PROMO = "promo";
                String PAGE_TYPE_STAGE_DETAIL = "stage_detail";
                String PAGE_TYPE_WEBVIEW = "webview";
                String PAGE_TYPE_FEED = "feed";
                String PAGE_TYPE_SLIDESHOW = "slideshow";
                String PAGE_TYPE_ROUNDUP = "roundup";
                String PAGE_TYPE_CREATE_DISCUSSION = "create_discussion";
                String PAGE_TYPE_GROUP = "group";
                String PAGE_TYPE_DISCUSSION = "discussion";
                String PAGE_TYPE_ALL_GROUPS_LIST = "all_groups_list";
                String PAGE_TYPE_CATEGORY_LIST = "category_list";
                String PAGE_TYPE_BOOKMARKS = "bookmarks";
                String PAGE_TYPE_DISCOVER = "discover";
                String PAGE_TYPE_MORE_READS = "more_reads";
                String PAGE_TYPE_PREGNANCY_DETAILS = "pregnancy_details";
                String PAGE_TYPE_TOOLS_LANDING = "tools_landing";
                String PAGE_TYPE_CAROUSEL = "carousel";
                String PAGE_TYPE_BABY_TRACKER = "baby_tracker";
                String PAGE_TYPE_STANDART = "standard";
                String PAGE_TYPE_INTERCEPT = "intercept";


                /**
                 * Page IDs mix fixed text with one-argument patterns (this one,
                 * PAGE_ID_REPORT_TTC, PAGE_ID_REPORT_BIRTH_V and the list/group/discussion IDs). A
                 * fixed one passed through String.format comes back unchanged, but a pattern used
                 * without formatting sends its "%1$s".
                 */
                String PAGE_ID_ADDITIONAL_INFO_SCREEN_V1 = "email_capture_screen_%1$s";
                String PAGE_ID_ADDITIONAL_INFO_SCREEN_V2 = "welcome_select_journey";
                String PAGE_ID_ADDRESS_CAPTURE_REGISTRATION = "initial_reg_address_capture_screen";
                String PAGE_ID_REG_DUE_DATE_CALCULATOR = "reg_flow_due_date_calculator";
                String PAGE_ID_WELCOME_SCREEN = "welcome_screen_due_date_picker";
                String PAGE_ID_HEALING_FEED = "healing_feed";
                String PAGE_ID_PREGNANCY_FEED = "pregnancy_feed";
                String PAGE_ID_COMPLETE_PROFILE = "complete_profile";
                String PAGE_ID_ADDRESS_CAPTURE_PROFILE = "profile_address_capture_v1";
                String PAGE_ID_VERIFY_ACCOUNT = "verify_account";
                String PAGE_ID_LOGIN_EMAIL_ENTER_SCREEN = "login_email_enter_screen";
                String PAGE_ID_LOGIN_PASSWORD_ENTER_SCREEN = "login_password_enter_screen";
                String PAGE_ID_PASSWORD_RESET_ENTER_CODE = "password_reset_enter_code";
                String PAGE_ID_CREATE_NEW_PASSWORD = "create_new_password";
                String PAGE_ID_ADD_CHILD = "add_child_form_v1";
                String PAGE_ID_REPORT_LOSS_TYPE = "report_loss_v2_loss_type";
                String PAGE_ID_REPORT_LOSS_CONFIRM_COMMUNICATIONS = "report_loss_v2_confirm_communications";
                String PAGE_ID_TOOLS = "tools";
                String PAGE_ID_FEED_DROPDOWN = "feed_dropdown";
                String PAGE_ID_FEEDING_PROMO = "feeding_promo";
                String PAGE_ID_PARENTING_FEED = "parenting_feed";
                String PAGE_ID_NO_MODE = "no_mode";
                String PAGE_ID_TTC_FEED = "ttc_feed";
                String PAGE_ID_TTC_DETAILS = "ttc_details";
                String PAGE_ID_ADD_ACTIVE_PREGNANCY = "add_active_pregnancy_form_v1";
                String PAGE_ID_QUICK_SETTINGS = "quick_settings";
                String PAGE_ID_SETTINGS_DETAILS = "settings_details";
                String PAGE_ID_PREGNANCY_DETAIL = "pregnancy_details";
                String PAGE_ID_FEED_PROMPT = "feed_prompt";
                String PAGE_ID_REPORT_TTC = "report_ttc_form_%1$s";
                String PAGE_ID_SETTINGS = "settings";
                /**
                 * PAGE_ID_REPORT_BIRTH and PAGE_REPORT_BIRTH below hold the same text,
                 * "report_birth_form". PAGE_ID_REPORT_BIRTH_V adds "_%1$s" to it.
                 */
                String PAGE_ID_REPORT_BIRTH = "report_birth_form";
                String PAGE_ID_REPORT_BIRTH_V = "report_birth_form_%1$s";
                String PAGE_ID_SETTINGS_DIRECT = "settings_direct";
                String PAGE_ID_CREATE_DISCUSSION = "create_discussion";
                /**
                 * These three take one argument each: String.format(PAGE_ID_GROUP_ID, 42) gives
                 * "group_42", and the same call with PAGE_ID_LIST_GROUP_CATEGORY gives "list_42".
                 */
                String PAGE_ID_LIST_GROUP_CATEGORY = "list_%1$s";
                String PAGE_ID_GROUP_ID = "group_%1$s";
                String PAGE_ID_DISCUSSION_ID = "discussion_%1$s";
                String PAGE_ID_UGC_DETAIL = "ugc_detail";
                String PAGE_ID_ADDRESS_CAPTURE_INTERCEPT = "address_capture_intercept_v1";

                String PAGE_REPORT_BIRTH = "report_birth_form";
                String PAGE_REPORT_TTC = "report_ttc_form";

                // PLACEMENT
                String PLACEMENT_EDUCATIONAL_PROMPT = "educational_prompt";
                /**
                 * Placement values are lower snake case, and many equal the section and page-ID
                 * texts of the same name.
                 */
                String PLACEMENT_FEEDING_PROMO = "feeding_promo";
                String PLACEMENT_FEEDING_TRACKER = "feeding_tracker";
                String PLACEMENT_FEED_DROPDOWN = "feed_dropdown";
                String PLACEMENT_MODE_DROP_DOWN = "mode_dropdown";
                String PLACEMENT_NO_MODE = "no_mode";
                String PLACEMENT_PREGNANCY_DETAILS = "pregnancy_details";
                String PLACEMENT_PREGNANCY_FEED = "pregnancy_feed";
                String PLACEMENT_PROMPT = "prompt";
                String PLACEMENT_QUICK_SETTINGS = "quick_settings";
                String PLACEMENT_SETTINGS = "settings";
                String PLACEMENT_SETTINGS_DIRECT = "settings_direct";


                // TACTIC
                String TACTIC_DUE_DATE_CALCULATOR_REGISTRATION = "reg_calculate_duedate";

                /**
                 * Most tactics are one-argument patterns. TACTIC_REPORT_TTC and TACTIC_ADD_TTC
                 * hold the same pattern, so formatting either one with the same argument gives the
                 * same text.
                 */
                String TACTIC_LEAVE_TTC = "leave_ttc_%1$s";
                String TACTIC_ADDITIONAL_INFO_SCREEN = "welcome_duedate_picker_%1$s";
                /**
                 * The two specifiers sit next to each other with no separator. String.format(...,
                 * "a", "b") gives "welcome_duedate_picker_ab", so the two parts cannot be split
                 * apart again from the text alone.
                 */
                String TACTIC_ADDITIONAL_INFO_SCREEN_V1 = "welcome_duedate_picker_%1$s%2$s";
                String TACTIC_ADDITIONAL_INFO_SCREEN_V2 = "welcome_select_journey_%1$s";

                String TACTIC_HOMESCREEN = "homescreen";
                String TACTIC_REPORT_TTC = "add_ttc_%1$s";
                String TACTIC_SETTINGS = "settings";
                String TACTIC_HOMESCREEN_HEALING_FEED = "homescreen_healing_feed";
                /**
                 * These suffixes begin with an underscore, so appending one to a base needs no
                 * separator: TACTIC_DUE_DATE_CALCULATOR_REGISTRATION + TACTIC_REG_PROGRESS_SUFFIX
                 * gives "reg_calculate_duedate_progress_bar".
                 */
                String TACTIC_REG_INTERIM_ANIM_SUFFIX = "_interim_animations";
                String TACTIC_REG_PROGRESS_SUFFIX = "_progress_bar";

                String TACTIC_TTC_DAILY_READS = "ttc_daily_reads";
                String TACTIC_HEALING_DAILY_READS = "healing_daily_reads";
                String TACTIC_ARTICLE_FEEDBACK = "article_feedback_v1";
                String TACTIC_STAGE_WEEK = "stage_week";
                String TACTIC_DAILY_TIP = "daily_tip";
                /**
                 * TACTIC_CREATE and TACTIC_EDIT hold "create" and "edit", the same interned
                 * Strings as BabyRoutine's ACTION_CREATE and ACTION_EDIT.
                 */
                String TACTIC_CREATE = "create";
                String TACTIC_EDIT = "edit";
                String TACTIC_VERIFY_IDENTIFY = "verify_identify";

                String TACTIC_PASSWORD_RESET = "password_reset";
                String TACTIC_ADD_CHILD = "add_child_%1$s";
                String TACTIC_ADD_ACTIVE_PREGNANCY = "add_active_pregnancy_%1$s";
                String TACTIC_REPORT_BIRTH = "report_birth_%1$s";

                String TACTIC_BABY_DEVELOPMENTS_GUIDE = "baby_development_guide";
                String TACTIC_BABY_SCIENCE = "highlights";
                String TACTIC_YOUR_BABY = "your_baby";
                String TACTIC_YOUR_BODY = "your_body";
                String TACTIC_BABY_SIZE = "baby_size";
                String TACTIC_PREGNANCY_DETAILS = "pregnancy_details";
                String TACTIC_WELCOME = "welcome_duedate_picker";
                /**
                 * This pattern takes one argument, like the other *_%1$s tactics.
                 * String.format(TACTIC_FEEDING_TRACKER_PROMO, "x") gives "baby_tracker_promo_x".
                 */
                String TACTIC_FEEDING_TRACKER_PROMO = "baby_tracker_promo_%1$s";
                String TACTIC_PREGNANCY_CHILD_TTC_FEED = "feed";
                String TACTIC_PREGNANCY_CHILD_TTC_MODE_DROPDOWN = "mode_dropdown";
                String TACTIC_PREGNANCY_CHILD_TTC_MODE_FEED_PROMO = "feed_promo";
                String TACTIC_PREGNANCY_CHILD_TTC_MODE_QUICK_SETTINGS = "quick_settings";
                String TACTIC_PREGNANCY_CHILD_TTC_MODE_SETTINGS = "settings";
                String TACTIC_PREGNANCY_CHILD_TTC_MODE_NO_MODE = "no_mode";
                String TACTIC_PREGNANCY_CHILD_TTC_MODE_REPORT_BIRTH_PROMO = "report_birth_promo";
                String TACTIC_PREGNANCY_CHILD_TTC_MODE_FEEDING_TRACKER = "feeding_tracker";
                String TACTIC_HOMESCREEN_TTC = "homescreen_ttc";
                String TACTIC_REPORT_LOSS_V2 = "report_loss_v2";
                String TACTIC_ADDRESS_CAPTURE_SCREEN_PROFILE = "address_capture_profile_%1$s";
                String TACTIC_ADDRESS_CAPTURE_SCREEN_REGISTRATION = "address_capture_registration_%1$s";
                String TACTIC_ADDRESS_CAPTURE_SCREEN_INTERCEPT = "address_capture_intercept_%1$s";
                String TACTIC_ADD_TTC = "add_ttc_%1$s";
                String TACTIC_REPORT_LOSS = "report_loss_v2_%1$s";
                /**
                 * This ends in an underscore and has no format specifier, so a suffix is added by
                 * concatenation: TACTIC_SIZE_COMPARISONS + "fruit" gives "size_comparison_fruit".
                 */
                String TACTIC_SIZE_COMPARISONS = "size_comparison_";

            }
        }

        /**
         * Fields of the Snowplow mobile screen_view schema. Keys are camelCase, and the previous*
         * keys repeat id, name and type for the screen shown before.
         */
        interface ScreenView {
            String SCHEMA = "iglu:com.snowplowanalytics.mobile/screen_view/jsonschema/1-0-0";

            String ID = "id";
            String NAME = "name";
            String TYPE = "type";
            String PREVIOUS_ID = "previousId";
            String PREVIOUS_NAME = "previousName";
            String PREVIOUS_TYPE = "previousType";

            interface Values {
                /**
                 * Each screen ID is a fixed literal, so every use of the same constant yields
                 * identical text. The ID for a screen and the SCREEN_NAME_ constant with the
                 * matching suffix are separate literals, so editing one leaves the other as it
                 * was.
                 */
                String SCREEN_ID_ADDRESS_CAPTURE_SCREEN = "90b468f5dda44ab082205a456240d829";
                String SCREEN_ID_ADD_CHILD = "f9132ddb001b48bc8540bf12248fd295";
                String SCREEN_ID_ADD_MORE_ITEM = "1f3a6af34d594b31b59235d78844f06e";
                String SCREEN_ID_ADD_PREGNANCY = "5f933a9c21124612a08a58c0b452d576";
                String SCREEN_ID_BABY_DEVELOPMENT_GUIDE = "342ed35447ce472f8f6fea309aca3745";
                String SCREEN_ID_BABY_SCIENCE = "bbd89e28100948d388b270c63871f6f2";
                String SCREEN_ID_BABY_SIZE = "6d564b29910e4fa28e378e22120770c8";
                String SCREEN_ID_BOTTLE_DETAILS = "2b8ee35013d24e898b04947507b48ab0";
                String SCREEN_ID_BREASTFEEDING_TIMER = "306662609fad4804b3f865a57b7a9d31";
                String SCREEN_ID_COMMUNITY_ALL_GROUPS_LIST = "e8c261b5769e4a17bcc8b54720554ee6";
                String SCREEN_ID_COMMUNITY_BOOKMARKS = "4eed9f98f2a4444abb5d81fd154e4044";
                String SCREEN_ID_COMMUNITY_CATEGORY_LIST = "736483e0009e4cc98bb55e14d53b40d8";
                String SCREEN_ID_COMMUNITY_CREATE_DISCUSSION = "5b690f4481b3408cbcae99fb2739737b";
                String SCREEN_ID_COMMUNITY_DISCUSSION = "e05313557a694652b9878acb08dea0c5";
                String SCREEN_ID_COMMUNITY_GROUP = "d050d4fa8c7943e8b31a86ece1a7913e";
                String SCREEN_ID_COMMUNITY_HOME = "125cd53ad2d94d8196e4b89f18672b3f";
                String SCREEN_ID_COMMUNITY_UGC_PHOTO_DETAIL = "12e9eb51fbbb40b9a816a0f905806bd9";
                String SCREEN_ID_COMPLETE_PROFILE = "4743e66c409c4b2587ad642ccee9fcfc";
                String SCREEN_ID_CONFIRM_COMMUNICATIONS = "e442dec7f23c498f959e8ab99a7efb0a";
                String SCREEN_ID_CONFIRM_LOSS_TYPE = "9e81317991f74ecc971fabe29d76024f";
                String SCREEN_ID_CONTENT_DETAIL_ARTICLE = "9d140dd09a75440b92deaae73479d6d6";
                String SCREEN_ID_CONTENT_DETAIL_ROUNDUP = "d83e6141e6914ee89542b5d2ca32ca23";
                String SCREEN_ID_CONTENT_DETAIL_SLIDESHOW = "64b0571e01974d52a57f93a5cd74d5a3";
                String SCREEN_ID_CONTENT_DETAIL_SUBLANDING = "3c1a3b85a4534dafa6c09bafade8bfba";
                String SCREEN_ID_CREATE_NEW_PASSWORD = "93ba22f71d2f2ba372db61c570ba7079";
                String SCREEN_ID_DAILY_TIP = "bbba8b3873144ffa8ed9018672959a88";
                String SCREEN_ID_DIAPER_DETAILS = "e47ca1aaa49542f589dc11bf9438418b";
                String SCREEN_ID_DUE_DATE_CALCULATOR_SCREEN = "a29d1a2abfe249d086eb73f01d03c48c";
                String SCREEN_ID_EMAIL_CAPTURE_SCREEN = "1c178c91118d46e6a8759b3cd720d885";
                String SCREEN_ID_ENTER_CODE = "fada75299e044a48bd4e92984eecdbfa";
                String SCREEN_ID_FEEDING_HISTORY_SUMMARY = "7f629b26537e42bd9f9249e0c77cc381";
                String SCREEN_ID_FEEDING_HISTORY_TIMELINE = "cbda36b28c35411392cb7a966f3b22dd";
                String SCREEN_ID_FEEDING_TRACKER_PROMO = "8692447bf9174cbcb81a427c94b6041f";
                String SCREEN_ID_HOMESCREEN_HOMESCREEN = "1e384f54acc440478bebd74ff24d92d4";
                String SCREEN_ID_HOMESCREEN_LOADING_FEED_ANIMATION = "99c2823dadfb468182d4d6ad4d5c4cff";
                String SCREEN_ID_HOMESCREEN_MORE_READS = "29da54c0c9d94b68864f608496df27d1";
                String SCREEN_ID_HOMESCREEN_SIZE_COMPARISON_CATEGORY = "5dd11ed7f07e48a9ad46db8f041bcd51";
                String SCREEN_ID_LOGIN_SCREEN = "4ea64f5962bf4e55b0b5a0bc0359ac88";
                String SCREEN_ID_MANUAL_BREASTFEED = "e3ddc1035d084478b4fa8ba06304dd02";
                String SCREEN_ID_PASSWORD_ENTRY = "7e16945bc734c25be2cd2f0d90f3b443";
                String SCREEN_ID_PUMP_DETAILS = "af61eea168ac4b63a0f05df796c7a0f1";
                String SCREEN_ID_REPORT_BIRTH = "2fc91fbf27ec44fba412f32f7887ebb5";
                String SCREEN_ID_REPORT_TTC = "81c9c9f7ece7405bb9e331b9188c0d20";
                String SCREEN_ID_SELECT_CHILD = "2ee73696814e4177b2e299a69fa53616";
                String SCREEN_ID_STOOL_DESCRIPTION = "d8082e8c60014e018f04abbcd19e9273";
                String SCREEN_ID_TOOLS_TAB = "be208bf1eb944948bd3d7fea023a08bf";
                String SCREEN_ID_VERIFY_ACCOUNT = "e62531ee01f44768b80020d0e5f3140a";
                String SCREEN_ID_VIDEO_PLAYER = "7caeb836de4f42c291eb3d617dc8b522";
                String SCREEN_ID_WEBVIEW = "abad8c1b99134c919f2bc18c9b262d69";
                String SCREEN_ID_WELCOME_SCREEN = "de436273e0be466dba7097f3523c5df4";
                String SCREEN_ID_YOUR_BABY = "76c9521ad0fe45a0bb8977e160e32809";
                String SCREEN_ID_YOUR_BODY = "16c69ff33d164ba8bdd424a456ae508d";

                /**
                 * Screen names are lower snake case, and the Java suffix does not always match the
                 * text. SCREEN_NAME_TOOLS_TAB reports "tools_landing", for example.
                 */
                String SCREEN_NAME_ADDRESS_CAPTURE = "address_capture";
                String SCREEN_NAME_ADD_ACTIVE_PREGNANCY = "add_active_pregnancy";
                String SCREEN_NAME_ADD_CHILD_FORM = "add_child_form";
                String SCREEN_NAME_ADD_MORE_ITEM = "add_more_item";
                String SCREEN_NAME_ADD_TTC_FORM = "add_ttc_form";
                String SCREEN_NAME_ARTICLE = "article";
                String SCREEN_NAME_BABY_DEVELOPMENT_GUIDE = "baby_development_guide";
                String SCREEN_NAME_BABY_SIZE = "baby_size";
                String SCREEN_NAME_BABY_TRACKER_HISTORY_SUMMARY = "baby_tracker_history_summary";
                String SCREEN_NAME_BABY_TRACKER_HISTORY_TIMELINE = "baby_tracker_history_timeline";
                String SCREEN_NAME_BABY_TRACKER_PROMO = "baby_tracker_promo";
                String SCREEN_NAME_BOTTLE_DETAILS = "bottle_details";
                String SCREEN_NAME_BREASTFEEDING_TIMER = "breastfeeding_timer";
                String SCREEN_NAME_COMMUNITY_ALL_GROUPS_LIST = "all_groups_list";
                String SCREEN_NAME_COMMUNITY_BOOKMARKS = "bookmarks";
                String SCREEN_NAME_COMMUNITY_CATEGORY_LIST = "category_list";
                String SCREEN_NAME_COMMUNITY_CREATE_DISCUSSION = "create_discussion";
                String SCREEN_NAME_COMMUNITY_DISCUSSION = "discussion";
                String SCREEN_NAME_COMMUNITY_GROUP = "group";
                String SCREEN_NAME_COMMUNITY_HOME = "community_home";
                String SCREEN_NAME_COMMUNITY_UGC_PHOTO_DETAIL = "ugc_photo_detail";
                String SCREEN_NAME_COMPLETE_PROFILE = "complete_profile";
                String SCREEN_NAME_CONFIRM_COMMUNICATIONS = "confirm_communications";
                String SCREEN_NAME_CONFIRM_LOSS_TYPE = "confirm_loss_type";
                String SCREEN_NAME_CREATE_NEW_PASSWORD = "create_new_password";
                String SCREEN_NAME_DAILY_TIP = "daily_tip";
                String SCREEN_NAME_DIAPER_DETAILS = "diaper_details";
                String SCREEN_NAME_EMAIL_CAPTURE = "email_capture";
                String SCREEN_NAME_ENTER_CODE = "enter_code";
                String SCREEN_NAME_HIGHLIGHTS = "highlights";
                String SCREEN_NAME_HOME = "home";
                String SCREEN_NAME_LOADING_FEED_ANIMATION = "loading_feed_animation";
                String SCREEN_NAME_LOG_IN = "log_in";
                String SCREEN_NAME_MANUAL_BREASTFEED = "manual_breastfeed";
                String SCREEN_NAME_MORE_READS = "more_reads";
                String SCREEN_NAME_NATIVE_DUE_DATE_CALCULATOR = "native_due_date_calculato";
                String SCREEN_NAME_PASSWORD_ENTRY = "password_entry";
                String SCREEN_NAME_PUMP_DETAILS = "pump_details";
                String SCREEN_NAME_REPORT_A_BIRTH = "report_a_birth";
                String SCREEN_NAME_ROUNDUP = "roundup";
                String SCREEN_NAME_SELECT_CHILD = "select_child";
                String SCREEN_NAME_SIZE_COMPARISON_CATEGORY = "size_comparison_category";
                String SCREEN_NAME_SLIDESHOW = "slideshow";
                String SCREEN_NAME_STOOL_DESCRIPTION = "stool_description";
                String SCREEN_NAME_TOOLS_TAB = "tools_landing";
                String SCREEN_NAME_TOPIC = "topic";
                String SCREEN_NAME_VERIFY_ACCOUNT = "verify_account";
                String SCREEN_NAME_VIDEO_PLAYER = "video_player";
                String SCREEN_NAME_WEBVIEW = "webview";
                String SCREEN_NAME_WEEKLY_SIZE_COMPARISON = "weekly_size_comparison";
                String SCREEN_NAME_WELCOME = "welcome";
                String SCREEN_NAME_YOUR_BABY = "your_babe";
                String SCREEN_NAME_YOUR_BODY = "your_body";

                /**
                 * Screen types group screens into broad kinds. "settings", "webview" and
                 * "community" equal other constants' texts but are declared here on their own.
                 */
                String SCREEN_TYPE_COMMUNITY = "community";
                String SCREEN_TYPE_CONTENT_DETAIL = "content_detail";
                String SCREEN_TYPE_HOMESCREEN = "homescreen";
                String SCREEN_TYPE_REGISTRATION = "registration";
                String SCREEN_TYPE_SETTINGS = "settings";
                String SCREEN_TYPE_STAGE_DETAIL = "stage_detail";
                String SCREEN_TYPE_TOOL = "tool";
                String SCREEN_TYPE_VIDEO = "video";
                String SCREEN_TYPE_WEBVIEW = "webview";
            }
        }

        /**
         * Fields of the baby routine schema. Keys are lower snake case, with DIAPER_TYPE, COLOR
         * and CONSISTENCY alongside the general ACTION, ROUTINE_TYPE and TIME_OF_EVENT keys.
         */
        interface BabyRoutine {
            String SCHEMA = "iglu:com.ehg-pp/baby_routine/jsonschema/1-0-0";

            String ACTION = "action";
            String ROUTINE_TYPE = "routine_type";
            String TIME_OF_EVENT = "time_of_event";
            String HAS_NOTES = "has_notes";
            String DETAILS = "details";
            String PROPERTIES = "properties";
            String TRACKING_DETAILS = "tracking_detils";
            String DIAPER_TYPE = "diaper_type";
            String COLOR = "color";
            String CONSISTENCY = "consistency";

            interface Values {
                /**
                 * The three action values are lower-case verbs. The create and edit ones equal
                 * Source.Values.TACTIC_CREATE and TACTIC_EDIT.
                 */
                String ACTION_CREATE = "create";
                String ACTION_EDIT = "edit";
                String ACTION_DELETE = "delete";

                String ROUTINE_TYPE_FEEDING = "feeding";
                String ROUTINE_TYPE_BREASTFEEDING = "breastfeeding";
                /**
                 * This routine type uses a hyphen, while the others use underscores ("solid_food",
                 * "baby_sleep"). Code that derives routine types by swapping separators would not
                 * reproduce it.
                 */
                String ROUTINE_TYPE_BOTTLE_FEEDING = "bottle-feeding";
                String ROUTINE_TYPE_PUMPING = "pumping";
                String ROUTINE_TYPE_SOLID_FOOD = "solid_food";
                String ROUTINE_TYPE_DIAPER = "diaper";
                String ROUTINE_TYPE_BABY_SLEEP = "baby_sleep";
                String ROUTINE_TYPE_TUMMY_TIME = "tummy_time";
                String ROUTINE_TYPE_BABY_CUSTOM = "baby_custom";
            }
        }

    }

}
