/*
 * Declares the values an A/B test provider must supply. init takes the Application and newSession
 * takes a Context. The getters return feature flags, counts, numeric type codes, millisecond
 * throttles, and JSON or text payloads.
 */
package com.zennezo.abtest;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Provides the values of the A/B test configuration.
 */
public interface ABTestProvider {

	/**
	 * Initialize A/B tests
	 * @param application corresponding {@link Application} instance
	 */
	void init(@NonNull Application application);

	/**
	 * Start a new session
	 * @param context corresponding {@link Context}
	 */
	void newSession(@NonNull Context context);

	/**
	 * Non-null by contract: implementations return an empty array rather than null when no modules
	 * apply.
	 */
	@NonNull
	String[] getPregnancyModeModules();

	@NonNull
	String[] getChildModeModules();

	/**
	 * The non-null contract covers the array reference itself, so callers can iterate these number
	 * arrays without a null check.
	 */
	@NonNull
	int[] getPregnancyAdsSkipModulesNumbers();

	@NonNull
	int[] getTTCAdsSkipModulesNumbers();

	@NonNull
	int[] getTodayAdsSkipModulesNumbers();

	boolean isCommunityPreviewLinksEnabled();

	int getCommunityPollPlacement();

	int getCommunityDiscussionItemsPerPage();

	boolean isCommunityDiscussionBannerAdEnabled();

	boolean isCommunityDiscussionCommerceTagsDisclaimerEnabled();

	int getCommunityDiscussion1stAdType();

	boolean isCommunityDiscussionContentDisclaimerEnabled();

	int getFirstTimeParentState();

	int getAddressCapturePromptShowWeek();

	boolean isCommunityInlineVideosEnabled();

	int getAdTypeYourBabyBodyDetails();

	/**
	 * Unlike most flags here, this one takes a Context, so the result may depend on the caller's
	 * context and not only on the test values.
	 */
	boolean isRegistrationZipCodeEnabled(Context context);

	boolean isRegistrationPostalCodeEnabled(Context context);

	@NonNull
	String getRegistrationAddressCaptureJson();

	@NonNull
	String getRegistrationAddressCaptureJsonTTC();

	boolean isRegistrationCreateAccountEnabled();

	boolean isPostalAddressEnabled(Context context);

	boolean isPostalAddressTTCEnabled(Context context);

	boolean isUserNamePasswordInAdditionalEnabled();

	boolean isRegistryBuilderToolEnabled();

	/**
	 * Nullable, unlike the address capture JSON getters above, so callers must handle a missing
	 * value.
	 */
	@Nullable
	String getRegistrationContentJson();

	/**
	 * The legal text getters carry no nullness annotation, so callers cannot assume a non-null
	 * result.
	 */
	String getLegalTextUSA();

	String getLegalTextCanada();

	String getLegalTextInternational();

	String getLegalCreateAccountTextUSA();

	String getLegalCreateAccountTextCanada();

	String getLegalCreateAccountTextInternational();

	int getNativeAdsLayoutType();

	int getDailyReadsLayoutType();

	@NonNull
	String getRecommendedProductRoundupSchedule();

	@NonNull
	String getRecommendedProductShoppingLinksSchedule();

	boolean isNativeAdsCoverMediaEnabled();

	int getBreastFeedingRecommendedContent();

	int getFeedingTrackerRecommendedContent();

	int getDailyTipCTA();

	/**
	 * Throttle duration in milliseconds, returned as a long.
	 */
	long getPostalAddressAutocompleteSuggestionsThrottleMs();

	boolean isPostalAddressAutocompleteSuggestionsEnabled();

	boolean isCommunityTopicsBannerAdEnabled();

	boolean isBannerNativeDesignAdsEnabled();

	/**
	 * Nullable, so callers must handle an absent rating config.
	 */
	@Nullable
	String getAppRatingConfig();

	boolean isPregnancyLocalNotificationsEnabled();

	int getRegProgressBarVisibility();

	String getUserSegment();

	boolean isAmazonBannerAdsEnabled();

	boolean isPrebidBannerAdsEnabled();

	boolean isFeedingHistoryContentAdEnabled();

	boolean isFeedingHistoryTopBannerAdEnabled();

	/**
	 * Nullable like the app rating config.
	 */
	@Nullable
	String getInterstitialAdsConfig();

	boolean isPregnancySurveyEnabled();

	boolean yourBabyVideosEnabled();

	int getProductCarouselAdsCount();

	int getRegInterimAnimationsState();

	@NonNull
	String getPromoModules();

	@Nullable
	String getForceWebViewArticleTemplatesRaw();

	int getStepsToCompleteProfileStyle();
}
