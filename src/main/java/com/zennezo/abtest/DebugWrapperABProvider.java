/*
 * Layers developer overrides kept in shared preferences over another AbTestFlags implementation.
 * Each overridable getter reads an int under its own key, with -1 as the default. A -1 passes the
 * call to mDelegate; any other value settles the answer here. Boolean flags treat 1 as true and
 * every other non -1 value as false, int settings return the stored number, and most string
 * settings read a second key that holds custom text. Getters that read no key simply forward, and
 * attach stores the Application that most lookups use and passes it on to the delegate.
 */
package com.zennezo.abtest;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.zennezo.ui.RegisterActivity;

import preferences.PreferencesAccess;

public class DebugWrapperABProvider implements AbTestFlags {
    /**
     * Answers every call that has no stored override, and receives prepare and attach. It is set
     * once in the constructor and never replaced.
     */
    public final AbTestFlags mDelegate;

    /**
     * Null until attach runs. Every override lookup except isRegPostalAddressEnabled and
     * isRegPostalAddressTtcEnabled passes this value to PreferencesAccess.getPreferences, so those
     * lookups rely on attach having been called first.
     */
    public Application mApplication;

    /**
     * Takes the provider whose answers are used whenever no override key is set.
     */
    public DebugWrapperABProvider(@NonNull AbTestFlags delegate) {
        mDelegate = delegate;
    }

    @Override
    public final boolean isArticleStickyBannerAd320x50Enabled() {
        final int value = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_article_sticky_banner_ad320x50_enabled_override",
                -1);
        // A missing key yields the -1 default and the delegate decides. A stored 1 gives true,
        // while 0 gives false, and so does any other number such as 2.
        return value == -1 ? mDelegate.isArticleStickyBannerAd320x50Enabled() : value == 1;
    }

    @Override
    public final boolean isRegPostalCodeEnabled(@NonNull Context context) {
        // The override comes from the application's preferences, not from the passed context. The
        // context is only forwarded to the delegate.
        final int value = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_reg_postal_code_enabled_override",
                -1);
        return value == -1 ? mDelegate.isRegPostalCodeEnabled(context) : value == 1;
    }

    @Override
    public final boolean isMyPregnancySurveyEnabled() {
        final int value = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_my_pregnancy_survey_enabled_override",
                -1);
        return value == -1 ? mDelegate.isMyPregnancySurveyEnabled() : value == 1;
    }

    @Override
    public final boolean isFirebasePerformanceMonitoringEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_firebase_performance_monitoring_enabled_override",
                -1);
        // Same three-way rule as the ternary overrides, written as a switch. Case -1 defers and
        // case 1 forces true; 0 or any other stored value skips both cases and reaches the final
        // false.
        switch (override) {
            case -1:
                return mDelegate.isFirebasePerformanceMonitoringEnabled();
            case 1:
                return true;
        }
        return false;
    }

    @Override
    public final void prepare(@NonNull Context context) {
        // Preparation is left entirely to the delegate. This wrapper has no setup of its own, and
        // prepare has no override key.
        mDelegate.prepare(context);
    }

    @Override
    public final boolean isPregnancyLocalNotificationsEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_pregnancy_local_notifications_enabled_override",
                -1);
        // Same switch form: stored 1 gives true, -1 defers, and for example a stored 5 gives
        // false.
        switch (override) {
            case -1:
                return mDelegate.isPregnancyLocalNotificationsEnabled();
            case 1:
                return true;
        }
        return false;
    }

    @Override
    public final boolean isFeedingHistoryTopBannerAdEnabled() {
        // This key has no _override suffix but follows the same -1, 1 or other rule.
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_feeding_history_top_banner_ad",
                -1);
        switch (override) {
            case -1:
                return mDelegate.isFeedingHistoryTopBannerAdEnabled();
            case 1:
                return true;
        }
        return false;
    }

    @Override
    public final int[] getAdPositions() {
        // Ad positions have no debug key, so whatever array the delegate returns is handed back
        // directly.
        return mDelegate.getAdPositions();
    }

    @Override
    public final String getOffersScreenStagePickerContent() {
        final SharedPreferences prefs = PreferencesAccess.getPreferences(mApplication);
        final int override = prefs.getInt(
                "debug_offers_screen_stage_picker_content_override",
                -1);
        // Two keys work together. The int only switches the override on, and the text comes from
        // the custom_json key. A flag of 0 or 1 with no text stored returns null instead of the
        // delegate's content.
        return override == -1
                ? mDelegate.getOffersScreenStagePickerContent()
                : prefs.getString("debug_offers_screen_stage_picker_content_custom_json", null);
    }

    @Override
    public final int getSessionThreshold() {
        // Session, display and launch thresholds have no override key and always come from the
        // delegate.
        return mDelegate.getSessionThreshold();
    }

    @Override
    public final int getDisplayLimit() {
        return mDelegate.getDisplayLimit();
    }

    @Override
    public final String getRegistrationEmailCaptureScreenStagePickerContent() {
        final SharedPreferences prefs = PreferencesAccess.getPreferences(mApplication);
        final int override = prefs.getInt(
                "debug_registration_email_capture_screen_stage_picker_content_override",
                -1);
        // Same gate-then-text pattern as the offers picker. Any non -1 flag, including 0, selects
        // the stored custom text.
        return override == -1
                ? mDelegate.getRegistrationEmailCaptureScreenStagePickerContent()
                : prefs.getString("debug_registration_email_capture_screen_stage_picker_content_custom_json", null);
    }

    @Override
    public final boolean isRegPostalAddressAutocompleteSuggestionsEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_reg_postal_address_autocomplete_suggestions_enabled_override",
                -1);
        // A stored 1 forces suggestions on and 0 forces them off. Only an absent key or an
        // explicit -1 lets the delegate decide.
        return override == -1 ? mDelegate.isRegPostalAddressAutocompleteSuggestionsEnabled() : override == 1;
    }

    @Override
    public final long getRegPostalAddressAutocompleteSuggestionsThrottleMs() {
        final SharedPreferences prefs = PreferencesAccess.getPreferences(mApplication);
        final int override = prefs.getInt(
                "debug_reg_postal_address_autocomplete_suggestions_throttle_ms_override",
                -1);
        // The gate and the value use different keys. The gate is the debug_..._override int, while
        // the delay is read as a long from acp_debug_suggestions_throttle_ms. With the gate set
        // and that long absent, 700 ms is returned.
        return override == -1
                ? mDelegate.getRegPostalAddressAutocompleteSuggestionsThrottleMs()
                : prefs.getLong("acp_debug_suggestions_throttle_ms",
                700L);
    }

    @Override
    public final boolean isPregnancyCommonSymptomsAdsEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_pregnancy_common_symptoms_ads_enabled_override",
                -1);
        // Boolean override with the usual rule: 1 shows the ads, and any other value except -1
        // hides them.
        return override == -1 ? mDelegate.isPregnancyCommonSymptomsAdsEnabled() : override == 1;
    }

    @Override
    public final String getHomeScreenConfig() {
        // Home screen configuration has no debug key and is always the delegate's.
        return mDelegate.getHomeScreenConfig();
    }

    @Override
    public final String getRegistrationWelcomeScreenStagePickerContent() {
        final SharedPreferences prefs = PreferencesAccess.getPreferences(mApplication);
        final int override = prefs.getInt(
                "debug_registration_welcome_screen_stage_picker_content_override",
                -1);
        // Another gate-then-text setting. With the gate set, the result is whatever text sits
        // under the custom_json key, or null if none is stored.
        return override == -1
                ? mDelegate.getRegistrationWelcomeScreenStagePickerContent()
                : prefs.getString("debug_registration_welcome_screen_stage_picker_content_custom_json", null);
    }

    @Override
    public final boolean isSeparateUsernamePasswordEnabled() {
        final int value = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_separate_username_password_override",
                -1);
        // Stored 1 forces separate fields on and 0 forces them off; -1 defers.
        return value == -1 ? mDelegate.isSeparateUsernamePasswordEnabled() : value == 1;
    }

    @Override
    public final int getLaunchThreshold() {
        return mDelegate.getLaunchThreshold();
    }

    @Override
    public final boolean isBannerNativeAdsBannerBackfillEnabled() {
        // Key without the _override suffix; the rule is unchanged.
        final int value = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_banner_native_ads_banner_backfill_enabled",
                -1);
        return value == -1 ? mDelegate.isBannerNativeAdsBannerBackfillEnabled() : value == 1;
    }

    @Override
    public final String getArticleConfig() {
        // Article and ad-targeting configuration strings both forward without any override.
        return mDelegate.getArticleConfig();
    }

    @Override
    public final String getAdTargetingConfig() {
        return mDelegate.getAdTargetingConfig();
    }

    @Override
    public final boolean isAdsTrackingEnabled() {
        // Stored 0 turns tracking off regardless of the delegate; only -1 leaves the choice to it.
        final int value = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_is_ads_tracking_enabled",
                -1);
        return value == -1 ? mDelegate.isAdsTrackingEnabled() : value == 1;
    }

    @Override
    public final int getNativeAdsLayoutType() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_native_ads_layout_type_override",
                -1);
        // The stored int is returned as the layout type, so a stored 2 gives 2. Because -1 marks
        // "unset", -1 itself can never be forced through this key.
        return override == -1 ? mDelegate.getNativeAdsLayoutType() : override;
    }

    @Override
    public final String getCommunityConfig() {
        // Community configuration has no override key.
        return mDelegate.getCommunityConfig();
    }

    @Override
    public final boolean isRegZipCodeEnabled(@NonNull Context context) {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_reg_zip_code_enabled_override",
                -1);
        // As with the postal-code flag, preferences come from mApplication while the given context
        // only reaches the delegate.
        return override == -1 ? mDelegate.isRegZipCodeEnabled(context) : override == 1;
    }

    @Override
    public final String getJournalSupportingContentConfig() {
        final SharedPreferences prefs = PreferencesAccess.getPreferences(mApplication);
        final int override = prefs.getInt("debug_journal_supporting_content_config_override", -1);
        // With the gate set to any value but -1, the journal supporting-content text is read from
        // its custom_json key. An absent text gives null.
        return override == -1
                ? mDelegate.getJournalSupportingContentConfig()
                : prefs.getString("debug_journal_supporting_content_config_custom_json", null);
    }

    @Override
    public final int getRegProgressBarVisibility() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_reg_progress_bar_visibility",
                -1);
        // Int override: a stored 0 is returned as 0 rather than being read as false, so 0 is a
        // usable visibility value here.
        return override == -1 ? mDelegate.getRegProgressBarVisibility() : override;
    }

    @Override
    public final String getOnboardingConfig() {
        // Onboarding configuration always comes from the delegate.
        return mDelegate.getOnboardingConfig();
    }

    @Override
    public final boolean isPregnancyRecap2Enabled() {
        final int value = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_pregnancy_recap_2_enabled_override",
                -1);
        // Boolean override: 1 enables, any other non -1 value disables.
        return value == -1 ? mDelegate.isPregnancyRecap2Enabled() : value == 1;
    }

    @Override
    public final boolean isCommunityDiscoveryNativeAdEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_community_discovery_native_ad_enabled_override",
                -1);
        // Stored 1 shows the native ad; stored 0 hides it even if the delegate would show it.
        return override == -1 ? mDelegate.isCommunityDiscoveryNativeAdEnabled() : override == 1;
    }

    @Override
    public final int getDailyDealsAdsCount() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_daily_deals_ads_count_override",
                -1);
        // The stored number is the count itself. A stored 0 yields zero ads instead of deferring;
        // only -1 defers.
        return override == -1 ? mDelegate.getDailyDealsAdsCount() : override;
    }

    @Override
    public final boolean isCommunityDiscussionBannerAd320x50Enabled() {
        final int value = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_community_discussion_banner_ad_320x50_enabled_override",
                -1);
        // Same 1, other or -1 rule as the article banner override.
        return value == -1 ? mDelegate.isCommunityDiscussionBannerAd320x50Enabled() : value == 1;
    }

    @Override
    public final String getRegistrationConfig() {
        // Registration configuration forwards unchanged.
        return mDelegate.getRegistrationConfig();
    }

    @Override
    public final String getAppRatingConfig() {
        final SharedPreferences prefs = PreferencesAccess.getPreferences(mApplication);
        final String override = prefs.getString("debug_app_rating_custom_json", null);
        // No int gate here. Stored custom text alone turns the override on, and an absent key
        // gives null, which sends the call to the delegate.
        return override == null
                ? mDelegate.getAppRatingConfig()
                : override;
    }

    @Override
    public final int[] getContentPositions() {
        // Content positions and feature names have no debug keys.
        return mDelegate.getContentPositions();
    }

    @Override
    public final String[] getFeatureNames() {
        return mDelegate.getFeatureNames();
    }

    @Override
    public final String getJournalRelatedContentConfig() {
        final SharedPreferences prefs = PreferencesAccess.getPreferences(mApplication);
        final int override = prefs.getInt("debug_journal_related_content_config2_custom_json_override", -1);
        // Gate and text keys both carry config2 in their names. Setting the gate without storing
        // text returns null.
        return override == -1
                ? mDelegate.getJournalRelatedContentConfig()
                : prefs.getString("debug_journal_related_content_config2_custom_json", null);
    }

    @Override
    public final boolean isAmazonTamEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_amazon_tam_enabled_override",
                -1);
        // Boolean override, stored 1 for on; an absent key defers.
        return override == -1 ? mDelegate.isAmazonTamEnabled() : override == 1;
    }

    @Override
    public final boolean isRegTwinsEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_reg_twins_enabled_override",
                -1);
        // Stored 1 enables the twins option and 0 disables it; -1 defers.
        return override == -1 ? mDelegate.isRegTwinsEnabled() : override == 1;
    }

    @Override
    public final boolean isProfileFieldsEnabled() {
        // This method and the three below it (first name, second opt-in, opt-in mode) have no
        // debug keys and always use the delegate.
        return mDelegate.isProfileFieldsEnabled();
    }

    @Override
    public final boolean isFirstNameFieldDisabled() {
        return mDelegate.isFirstNameFieldDisabled();
    }

    @Override
    public final boolean isSecondOptInEnabled() {
        return mDelegate.isSecondOptInEnabled();
    }

    @Override
    public final int getOptInMode() {
        return mDelegate.getOptInMode();
    }

    @Override
    public final boolean isPregnancyMyJournalFabEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_pregnancy_my_journal_fab_enabled_override",
                -1);
        // Boolean override; stored 0 hides the button regardless of the delegate.
        return override == -1 ? mDelegate.isPregnancyMyJournalFabEnabled() : override == 1;
    }

    @Override
    public final String[] getModuleNames() {
        // Module names pass through without an override.
        return mDelegate.getModuleNames();
    }

    @Override
    public final boolean isCommunityDiscussionContentDisclaimerEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_community_discussion_content_disclaimer_enabled_override",
                -1);
        // The disclaimer is forced on by 1 and off by any other non -1 value.
        return override == -1 ? mDelegate.isCommunityDiscussionContentDisclaimerEnabled() : override == 1;
    }

    @Override
    public final int getSharePregnancyPosition() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_share_preg_position_override",
                -1);
        // Int override returned as the position, so a stored 3 gives 3; -1 defers.
        return override == -1 ? mDelegate.getSharePregnancyPosition() : override;
    }

    @Override
    public final String getHardStopContent() {
        final SharedPreferences prefs = PreferencesAccess.getPreferences(mApplication);
        final int override = prefs.getInt("debug_hard_stop_content_json_override", -1);
        // Gate key ends in _json_override and the text key in _json. Any gate value except -1
        // returns the stored text or null.
        return override == -1
                ? mDelegate.getHardStopContent()
                : prefs.getString("debug_hard_stop_content_json", null);
    }

    @Override
    public final int getCommunityDiscussionsItemsPerPage() {
        final SharedPreferences prefs = PreferencesAccess.getPreferences(mApplication);
        final int override = prefs.getInt(
                "debug_community_discussions_items_per_page_override",
                -1);
        // A stored 0 returns 0 items per page rather than the delegate's value; only -1 defers.
        return override == -1 ? mDelegate.getCommunityDiscussionsItemsPerPage() : override;
    }

    @Override
    public final boolean isCommunityPreviewLinkVisible() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_community_preview_link_visibility",
                -1);
        // Despite "visibility" in the key, the stored int is read as a boolean: 1 shows the link
        // and other values except -1 hide it.
        return override == -1 ? mDelegate.isCommunityPreviewLinkVisible() : override == 1;
    }

    @Override
    public final boolean isArticleCarouselEnabled() {
        // This method and the next two (ad test, default variant) have no override keys.
        return mDelegate.isArticleCarouselEnabled();
    }

    @Override
    public final boolean isAdTestEnabled() {
        return mDelegate.isAdTestEnabled();
    }

    @Override
    public final String getDefaultVariant() {
        return mDelegate.getDefaultVariant();
    }

    @Override
    public final boolean isBannerNativeDesignAdsEnabled() {
        final int value = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_banner_native_design_ads_enabled_override",
                -1);
        // Boolean override with the usual 1, other or -1 rule.
        return value == -1 ? mDelegate.isBannerNativeDesignAdsEnabled() : value == 1;
    }

    @Override
    public final String getExperimentGroup() {
        // Experiment group always comes from the delegate.
        return mDelegate.getExperimentGroup();
    }

    @Override
    public final boolean isFeedingHistoryContentAdEnabled() {
        final int value = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_feeding_history_content_ad",
                -1);
        // Key without the _override suffix; stored 1 shows the ad.
        return value == -1 ? mDelegate.isFeedingHistoryContentAdEnabled() : value == 1;
    }

    @Override
    public final String getInterstitialAdsConfig() {
        final SharedPreferences prefs = PreferencesAccess.getPreferences(mApplication);
        final int override = prefs.getInt("debug_interstitial_ads_custom_json_override", -1);
        // The gate key ends in custom_json_override, while the text is read from a key ending in
        // custom_json_pregnancy.
        return override == -1
                ? mDelegate.getInterstitialAdsConfig()
                : prefs.getString("debug_interstitial_ads_custom_json_pregnancy", null);
    }

    @Override
    public final int getBabySizeComparisonCategoriesUiType() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_baby_size_comparison_categories_ui_type_override",
                -1);
        // The stored int is the UI type itself; -1 defers.
        return override == -1 ? mDelegate.getBabySizeComparisonCategoriesUiType() : override;
    }

    @Override
    public final int getFrequencyCap() {
        // Frequency cap has no override key.
        return mDelegate.getFrequencyCap();
    }

    @Override
    public final int getCommunityDiscussionFirstAdType() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_community_discussion_1st_ad_type_override",
                -1);
        // Stored value is returned as the ad type, so 0 is a valid forced type.
        return override == -1
                ? mDelegate.getCommunityDiscussionFirstAdType()
                : override;
    }

    @Override
    public final int getRecommendedContentFeedingTracker() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_recommended_content_feeding_tracker",
                -1);
        // Int override under a key without the _override suffix; a stored 1 gives 1.
        return override == -1 ? mDelegate.getRecommendedContentFeedingTracker() : override;
    }

    @Override
    public final int getTrackerTooltipVariant() {
        // This method and the six below it (registry builder tool, create account, breastfeeding
        // content, daily reads layout, tip CTA, interim animations, registration content) have no
        // debug keys and simply forward.
        return mDelegate.getTrackerTooltipVariant();
    }

    @Override
    public final boolean isRegistryBuilderToolEnabled() {
        return mDelegate.isRegistryBuilderToolEnabled();
    }

    @Override
    public final boolean isRegistrationCreateAccountEnabled() {
        return mDelegate.isRegistrationCreateAccountEnabled();
    }

    @Override
    public final int getBreastFeedingRecommendedContent() {
        return mDelegate.getBreastFeedingRecommendedContent();
    }

    @Override
    public final int getDailyReadsLayoutType() {
        return mDelegate.getDailyReadsLayoutType();
    }

    @Override
    public final int getDailyTipCTA() {
        return mDelegate.getDailyTipCTA();
    }

    @Override
    public final int getRegInterimAnimationsState() {
        return mDelegate.getRegInterimAnimationsState();
    }

    @Override
    public final String getRegistrationContentJson() {
        return mDelegate.getRegistrationContentJson();
    }

    @Override
    public final boolean isNamePasswordInAdditionalEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_name_password_in_additional_override",
                -1);
        // Stored 1 forces the fields into the additional step, 0 forces them out, and -1 defers.
        return override == -1 ? mDelegate.isNamePasswordInAdditionalEnabled() : override == 1;
    }

    @Override
    public final void attach(@NonNull Application application) {
        // Keeps the Application for this wrapper's preference lookups, then hands the same
        // instance to the delegate. A later attach replaces mApplication.
        mApplication = application;
        mDelegate.attach(mApplication);
    }

    @Override
    public final String getToolsConfig() {
        // Tools configuration forwards unchanged.
        return mDelegate.getToolsConfig();
    }

    @Override
    public final String getForceWebViewArticleTemplates() {
        final SharedPreferences prefs = PreferencesAccess.getPreferences(mApplication);
        final int override = prefs.getInt("debug_force_webview_article_templates_override", -1);
        // With the gate set, the template list is read as text from the plain
        // debug_force_webview_article_templates key, or null if absent.
        return override == -1
                ? mDelegate.getForceWebViewArticleTemplates()
                : prefs.getString("debug_force_webview_article_templates", null);
    }

    @Override
    public final int getPregnancyCommonSymptomsUiType() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_pregnancy_common_symptoms_ui_type_override",
                -1);
        // Int override returned directly as the symptoms UI type.
        return override == -1 ? mDelegate.getPregnancyCommonSymptomsUiType() : override;
    }

    @Override
    public final String getFeedConfig() {
        // Feed configuration has no override key.
        return mDelegate.getFeedConfig();
    }

    @Override
    public final String getRegistryBuilderFeedConfig() {
        final SharedPreferences prefs = PreferencesAccess.getPreferences(mApplication);
        final int override = prefs.getInt("debug_registry_builder_feed_config_override", -1);
        // Gate-then-text override for the registry builder feed; any gate value but -1 uses the
        // custom_json text.
        return override == -1
                ? mDelegate.getRegistryBuilderFeedConfig()
                : prefs.getString("debug_registry_builder_feed_config_custom_json", null);
    }

    @Override
    public final boolean isRegPostalAddressEnabled(@NonNull Context context) {
        // Preferences come from the passed context rather than mApplication, so this lookup does
        // not depend on attach having set it.
        final int override = PreferencesAccess.getPreferences(context).getInt(
                "debug_reg_postal_address_override",
                -1);
        return override == -1 ? mDelegate.isRegPostalAddressEnabled(context) : override == 1;
    }

    @Override
    public final boolean isInAppConsentCheckboxTitleEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_in_app_consent_checkbox_title_enabled_override",
                -1);
        // Boolean override: 1 shows the checkbox title, and another stored value other than -1
        // hides it.
        return override == -1
                ? mDelegate.isInAppConsentCheckboxTitleEnabled()
                : override == 1;
    }

    @Override
    public final boolean isJournalHistoryContentAdEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_journal_history_content_ad_override",
                -1);
        // Stored 1 shows the content ad; stored 0 hides it.
        return override == -1 ? mDelegate.isJournalHistoryContentAdEnabled() : override == 1;
    }

    @Override
    public final String[] getExcludedItems() {
        // Excluded items have no debug key.
        return mDelegate.getExcludedItems();
    }

    @Override
    public final int getProductCarouselAdsCount() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_product_carousel_ads_count_override",
                -1);
        // The stored int is the carousel ad count, so 0 forces none.
        return override == -1 ? mDelegate.getProductCarouselAdsCount() : override;
    }

    @Override
    public final String getNotificationsConfig() {
        // Notifications and offers configuration both forward unchanged.
        return mDelegate.getNotificationsConfig();
    }

    @Override
    public final String getOffersConfig() {
        return mDelegate.getOffersConfig();
    }

    @Override
    public final boolean isRegPostalAddressTtcEnabled(@NonNull RegisterActivity activity) {
        // The activity itself serves as the context for the preference lookup, so this lookup does
        // not depend on mApplication.
        final int override = PreferencesAccess.getPreferences(activity).getInt(
                "debug_reg_postal_address_ttc_override",
                -1);
        return override == -1 ? mDelegate.isRegPostalAddressTtcEnabled(activity) : override == 1;
    }

    @Override
    public final String getWebContentConfig() {
        // Web content configuration always comes from the delegate.
        return mDelegate.getWebContentConfig();
    }

    @Override
    public final boolean isAdditionalInfoInAppConsentScreenEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_additional_info_in_app_consent_screen_enabled_override",
                -1);
        // Boolean override; a stored 1 shows the extra info, and other values except -1 hide it.
        return override == -1
                ? mDelegate.isAdditionalInfoInAppConsentScreenEnabled()
                : override == 1;
    }

    @Override
    public final int getVariantIndex() {
        // Variant index has no override key.
        return mDelegate.getVariantIndex();
    }


    @Override
    public final boolean isNimbusEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication)
                .getInt("debug_nimbus_enabled_override", -1);
        // Stored 1 forces this flag on and 0 forces it off; -1 defers.
        return override == -1 ? mDelegate.isNimbusEnabled() : override == 1;
    }

    @Override
    public final boolean isSharePregnancyModeEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_share_preg_mode_override",
                -1);
        // Same boolean rule for share mode; a stored 2 would also read as false.
        return override == -1 ? mDelegate.isSharePregnancyModeEnabled() : override == 1;
    }

    @Override
    public final boolean isCommunityDiscussionCommerceTagsDisclaimerEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication).getInt(
                "debug_community_discussion_commerce_tags_disclaimer_enabled_override",
                -1);
        // Disclaimer forced on by 1 and off by 0; the absent-key default of -1 defers.
        return override == -1 ? mDelegate.isCommunityDiscussionCommerceTagsDisclaimerEnabled() : override == 1;
    }

    @Override
    public final String getRegistryBuilderModuleConfig() {
        final SharedPreferences prefs = PreferencesAccess.getPreferences(mApplication);
        final int override = prefs.getInt("debug_registry_builder_module_config_override", -1);
        // Gate-then-text override for the registry builder modules; the text key ends in
        // custom_json.
        return override == -1
                ? mDelegate.getRegistryBuilderModuleConfig()
                : prefs.getString("debug_registry_builder_module_config_custom_json", null);
    }

    @Override
    public final String getUserSegment() {
        final int override = PreferencesAccess.getPreferences(mApplication)
                .getInt("debug_user_segment_override", -1);
        // Values 0 to 5 map to segments "A" to "F", so a stored 2 yields "C". The -1 default and
        // any other number, such as 6, land in default and defer to the delegate.
        switch (override) {
            case 0:
                return "A";
            case 1:
                return "B";
            case 2:
                return "C";
            case 3:
                return "D";
            case 4:
                return "E";
            case 5:
                return "F";
            default:
                return mDelegate.getUserSegment();
        }
    }

    @Override
    public final String getPromoConfig() {
        // Promo configuration forwards without an override.
        return mDelegate.getPromoConfig();
    }

    @Override
    public final boolean isYourBabyVideosEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication)
                .getInt("debug_your_baby_videos_enabled_override", -1);
        // Stored 1 enables the videos; any other value except -1 disables them.
        return override == -1
                ? mDelegate.isYourBabyVideosEnabled()
                : override == 1;
    }

    @Override
    public final int[] getModuleOrder() {
        // Module order and timeline configuration have no debug keys.
        return mDelegate.getModuleOrder();
    }

    @Override
    public final String getTimelineConfig() {
        return mDelegate.getTimelineConfig();
    }

    @Override
    public final boolean isNativeAdsCoverMediaEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication)
                .getInt("debug_native_ads_cover_media_enabled_override", -1);
        // Boolean override for cover media, same -1, 1 or other rule.
        return override == -1 ? mDelegate.isNativeAdsCoverMediaEnabled() : override == 1;
    }

    @Override
    public final String getInAppMessageConfig() {
        final SharedPreferences prefs = PreferencesAccess.getPreferences(mApplication);
        final int override = prefs.getInt("debug_in_app_message_config_override", -1);
        // With the gate set, the in-app message configuration is the custom_json text, or null if
        // none is stored.
        return override == -1
                ? mDelegate.getInAppMessageConfig()
                : prefs.getString("debug_in_app_message_config_custom_json", null);
    }

    @Override
    public final String getMediaConfig() {
        // Media and survey configuration forward unchanged.
        return mDelegate.getMediaConfig();
    }

    @Override
    public final String getSurveyConfig() {
        return mDelegate.getSurveyConfig();
    }

    @Override
    public final int getYourBabyBodyAdType() {
        final int override = PreferencesAccess.getPreferences(mApplication)
                .getInt("debug_your_baby_body_ad_type_override", -1);
        // Int override returned directly as the ad type.
        return override == -1 ? mDelegate.getYourBabyBodyAdType() : override;
    }

    @Override
    public final int[] getCardOrder() {
        // Card order, layout variant and daily tip configuration have no override keys.
        return mDelegate.getCardOrder();
    }

    @Override
    public final int getLayoutVariant() {
        return mDelegate.getLayoutVariant();
    }

    @Override
    public final String getDailyTipConfig() {
        return mDelegate.getDailyTipConfig();
    }

    @Override
    public final int getFirstTimeParentHide() {
        final int override = PreferencesAccess.getPreferences(mApplication)
                .getInt("debug_first_time_parent_hide_override", -1);
        // Stored int returned as is, so 0 and 1 are both forcible; only -1 defers.
        return override == -1 ? mDelegate.getFirstTimeParentHide() : override;
    }

    @Override
    public final boolean isCommunityInlineVideosEnabled() {
        final int override = PreferencesAccess.getPreferences(mApplication)
                .getInt("debug_community_inline_videos_enabled_override", -1);
        // Stored 1 turns inline videos on, and another value except -1 turns them off.
        return override == -1
                ? mDelegate.isCommunityInlineVideosEnabled()
                : override == 1;
    }

}
