package com.zennezo.abtest;

import android.app.Application;
import android.content.Context;

import com.zennezo.ui.RegisterActivity;

/**
 * Read-only access to the A/B test values. Most members take no arguments. A few take a Context,
 * an Application or a RegisterActivity from the caller; prepare and attach return nothing.
 */
public interface AbTestFlags {
    boolean isArticleStickyBannerAd320x50Enabled();
    boolean isRegPostalCodeEnabled(Context context);
    boolean isMyPregnancySurveyEnabled();
    boolean isFirebasePerformanceMonitoringEnabled();
    /**
     * Returns nothing. Any effect happens on the given Context.
     */
    void prepare(Context context);
    boolean isPregnancyLocalNotificationsEnabled();
    boolean isFeedingHistoryTopBannerAdEnabled();
    int[] getAdPositions();
    String getOffersScreenStagePickerContent();
    int getSessionThreshold();
    int getDisplayLimit();
    String getRegistrationEmailCaptureScreenStagePickerContent();
    boolean isRegPostalAddressAutocompleteSuggestionsEnabled();
    long getRegPostalAddressAutocompleteSuggestionsThrottleMs();
    boolean isPregnancyCommonSymptomsAdsEnabled();
    String getHomeScreenConfig();
    String getRegistrationWelcomeScreenStagePickerContent();
    boolean isSeparateUsernamePasswordEnabled();
    int getLaunchThreshold();
    boolean isBannerNativeAdsBannerBackfillEnabled();
    String getArticleConfig();
    String getAdTargetingConfig();
    boolean isAdsTrackingEnabled();
    int getNativeAdsLayoutType();
    String getCommunityConfig();
    boolean isRegZipCodeEnabled(Context context);
    String getJournalSupportingContentConfig();
    int getRegProgressBarVisibility();
    String getOnboardingConfig();
    boolean isPregnancyRecap2Enabled();
    boolean isCommunityDiscoveryNativeAdEnabled();
    int getDailyDealsAdsCount();
    boolean isCommunityDiscussionBannerAd320x50Enabled();
    String getRegistrationConfig();
    String getAppRatingConfig();
    int[] getContentPositions();
    String[] getFeatureNames();
    String getJournalRelatedContentConfig();
    boolean isAmazonTamEnabled();
    boolean isRegTwinsEnabled();
    /**
     * Registration form (SignupFragment): the pregnancy profile fields, the first-name field, the
     * second opt-in and the opt-in mode (0 hides the opt-in switch). All default to off.
     */
    boolean isProfileFieldsEnabled();
    boolean isFirstNameFieldDisabled();
    boolean isSecondOptInEnabled();
    int getOptInMode();
    boolean isPregnancyMyJournalFabEnabled();
    String[] getModuleNames();
    boolean isCommunityDiscussionContentDisclaimerEnabled();
    int getSharePregnancyPosition();
    String getHardStopContent();
    int getCommunityDiscussionsItemsPerPage();
    boolean isCommunityPreviewLinkVisible();
    /** The week article's featured-article carousel (NativeArticleFragment2); off by default. */
    boolean isArticleCarouselEnabled();
    /** The ad-test variant of the daily tip's native ads (TipDetailFragment); off by default. */
    boolean isAdTestEnabled();
    String getDefaultVariant();
    boolean isBannerNativeDesignAdsEnabled();
    String getExperimentGroup();
    boolean isFeedingHistoryContentAdEnabled();
    String getInterstitialAdsConfig();
    int getBabySizeComparisonCategoriesUiType();
    int getFrequencyCap();
    int getCommunityDiscussionFirstAdType();
    int getRecommendedContentFeedingTracker();
    /** The tracker's tooltip set (TrackerTooltipsManager): 1 shows the pregnancy feed tooltip instead of the baby size one; 0 by default. */
    int getTrackerTooltipVariant();
    /** The registry builder tool (tools list, registry builder feed); off by default. */
    boolean isRegistryBuilderToolEnabled();
    /** The create-account choice on the sign-in screens; on by default. */
    boolean isRegistrationCreateAccountEnabled();
    /** The breastfeeding screen's recommended content: 1 shows the video carousel, 0 (default) recommended reading. */
    int getBreastFeedingRecommendedContent();
    /** The daily reads layout: 1 large image, 0 (default) base line. */
    int getDailyReadsLayoutType();
    /** The daily tip rows' call to action: 1 read more, 2 chevron, 0 (default) none. */
    int getDailyTipCTA();
    /** The registration's interim animations: 1 on, 0 (default) off. */
    int getRegInterimAnimationsState();
    /** The registration screens' texts as JSON (RegistrationContentParser); empty by default. */
    String getRegistrationContentJson();
    boolean isNamePasswordInAdditionalEnabled();
    /**
     * Returns nothing. Any effect happens on the given Application.
     */
    void attach(Application application);
    String getToolsConfig();
    String getForceWebViewArticleTemplates();
    int getPregnancyCommonSymptomsUiType();
    String getFeedConfig();
    String getRegistryBuilderFeedConfig();
    boolean isRegPostalAddressEnabled(Context context);
    boolean isInAppConsentCheckboxTitleEnabled();
    boolean isJournalHistoryContentAdEnabled();
    String[] getExcludedItems();
    int getProductCarouselAdsCount();
    String getNotificationsConfig();
    String getOffersConfig();
    boolean isRegPostalAddressTtcEnabled(RegisterActivity activity);
    String getWebContentConfig();
    boolean isAdditionalInfoInAppConsentScreenEnabled();
    int getVariantIndex();
    boolean isNimbusEnabled();
    boolean isSharePregnancyModeEnabled();
    boolean isCommunityDiscussionCommerceTagsDisclaimerEnabled();
    String getRegistryBuilderModuleConfig();
    String getUserSegment();
    String getPromoConfig();
    boolean isYourBabyVideosEnabled();
    int[] getModuleOrder();
    String getTimelineConfig();
    boolean isNativeAdsCoverMediaEnabled();
    String getInAppMessageConfig();
    String getMediaConfig();
    String getSurveyConfig();
    int getYourBabyBodyAdType();
    int[] getCardOrder();
    int getLayoutVariant();
    String getDailyTipConfig();
    int getFirstTimeParentHide();
    boolean isCommunityInlineVideosEnabled();
}
