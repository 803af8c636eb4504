/*
 * Serves A/B-test and feature values from Firebase Remote Config, layered over a fixed map of
 * local defaults. attach must run first. It registers the defaults, decides whether local defaults
 * or remote values win, counts down the inherited latch and starts the first fetch-and-activate.
 * Each feature getter calls awaitReady before reading; the region-gated ones do so only after
 * their locale check passes. Reads then go through getStringValue or getBooleanValue, which pin
 * the first value seen for each key in mValueCache, and getIntValue and parseIntArray turn those
 * strings into numbers. prepare clears that cache and refetches, at most once per two minutes.
 */
package com.zennezo.abtest;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import app.log.CrashLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zennezo.R;
import com.zennezo.ui.RegisterActivity;
import com.zennezo.utils.CommonUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * attach sets mRemoteConfig, mDefaults and mUsingLocalDefaults, and every getter reads them.
 * Before attach, mRemoteConfig is null, so a getter that reaches getStringValue or getBooleanValue
 * would throw a NullPointerException.
 */
public class FirebaseABProvider extends AsyncABProvider {

	private static final String LOG_TAG = "FirebaseABProvider";

	/**
	 * Stored as true among the local defaults, and attach reads it back through the config
	 * instance as one input to mUsingLocalDefaults.
	 */
	public static final String RC_KEY_LOCAL_CONFIG_MARKER = "Internal_Android_LocalConfigMarker";

	/**
	 * The three legal-text keys are read by differently named getters: getFeedConfig reads the USA
	 * key, getToolsConfig the Canada key and getOnboardingConfig the international key, each as a
	 * raw string.
	 */
	public static final String RC_KEY_CREATE_ACCOUNT_LEGAL_USA = "Android_CreateAccountLegalUSA";
	public static final String RC_KEY_CREATE_ACCOUNT_LEGAL_CANADA = "Android_CreateAccountLegalCanada";
	public static final String RC_KEY_CREATE_ACCOUNT_LEGAL_INTERNATIONAL =
			"Android_CreateAccountLegalInternational";
	/**
	 * Read only after a region check: isRegZipCodeEnabled reads this key for the United States,
	 * and isRegPostalCodeEnabled reads the postal-code key below for GB or AU.
	 */
	public static final String RC_KEY_ZIPCODE_INITIAL_REG_ENABLED = "Android_ZipcodeInitialRegEnabled";
	public static final String RC_KEY_POSTALCODE_INITIAL_REG_ENABLED =
			"Android_PostalcodeInitialRegEnabled";
	/**
	 * isRegPostalAddressEnabled compares this value with the integer 1 rather than parsing it as a
	 * boolean.
	 */
	public static final String RC_KEY_POSTAL_ADDRESS_CAPTURE = "Android_PostalAddressCapture";
	public static final String RC_KEY_POSTAL_ADDRESS_AUTOCOMPLETE =
			"Android_PostalAddressAutocompleteEnabled";
	/**
	 * Parsed with Long.parseLong. The local default 700L becomes the string "700", and 700 is also
	 * the fallback when parsing fails.
	 */
	public static final String RC_KEY_POSTAL_ADDRESS_AUTOCOMPLETE_THROTTLE_MS =
			"Android_PostalAddressAutocompleteThrottleMs";
	public static final String RC_KEY_USER_SEGMENT = "Android_UserSegment";
	public static final String RC_KEY_TWINS_INITIAL_REG_ENABLED = "Android_TwinsInitialRegEnabled";
	public static final String RC_KEY_POSTAL_ADDRESS_CAPTURE_TTC_ENABLED =
			"Android_PostalAddressCaptureTtcEnabled";

	public static final String RC_KEY_MY_JOURNAL_HISTORY_NATIVE_AD_ENABLED =
			"Android_MyJournalHistoryNativeAdEnabled";
	public static final String RC_KEY_MY_JOURNAL_SYMPTOM_RELATED_CONTENT_ENABLED =
			"Android_MyJournalSymptomRelatedContentEnabled";
	public static final String RC_KEY_MY_JOURNAL_SYMPTOM_RELATED_CONTENT_CONFIG =
			"Android_MyJournalSymptomRelatedContentConfig2";
	public static final String RC_KEY_MY_JOURNAL_SYMPTOMS_CONFIRMATION_JSON =
			"Android_MyJournalSymptomsConfirmationJson";
	public static final String RC_KEY_MY_JOURNAL_SUPPORTING_CONTENT_CONFIG =
			"Android_MyJournalSupportingContentConfig";
	public static final String RC_KEY_MY_JOURNAL_MEMORY_PHOTO_PROMPTS_CONFIG =
			"Android_MyJournalMemoryPhotoPromptsConfig";
	public static final String RC_KEY_HIDE_FIRST_TIME_PARENT_TOGGLE =
			"Android_hide_first_time_parent_toggle";

	public static final String RC_KEY_COMMUNITY_DISCUSSION_BANNER_AD_320X50_ENABLED =
			"Android_CommunityDiscussionBannerAd320x50Enabled";
	public static final String RC_KEY_COMMUNITY_PREVIEW_LINKS_ENABLED =
			"Android_CommunityPreviewLinksEnabled";
	public static final String RC_KEY_ARTICLE_CAROUSEL_ENABLED =
			"Android_ArticleCarouselEnabled";
	public static final String RC_KEY_TRACKER_TOOLTIP_VARIANT =
			"Android_TrackerTooltipVariant";
	public static final String RC_KEY_REGISTRY_BUILDER_TOOL_ENABLED =
			"Android_RegistryBuilderToolEnabled";
	public static final String RC_KEY_REGISTRATION_CREATE_ACCOUNT_ENABLED =
			"Android_RegistrationCreateAccountEnabled";
	public static final String RC_KEY_BREASTFEEDING_RECOMMENDED_CONTENT =
			"Android_BreastFeedingRecommendedContent";
	public static final String RC_KEY_DAILY_READS_LAYOUT_TYPE =
			"Android_DailyReadsLayoutType";
	public static final String RC_KEY_DAILY_TIP_CTA =
			"Android_DailyTipCTA";
	public static final String RC_KEY_REG_INTERIM_ANIMATIONS =
			"Android_RegInterimAnimations";
	public static final String RC_KEY_REGISTRATION_CONTENT_JSON =
			"Android_RegistrationContentJSON";
	public static final String RC_KEY_AD_TEST_ENABLED =
			"Android_AdTestEnabled";
	public static final String RC_KEY_COMMUNITY_DISCUSSION_COMMERCE_TAGS_DISCLAIMER_ENABLED =
			"Android_CommunityDiscussionCommerceTagsDisclaimerEnabled";
	public static final String RC_KEY_COMMUNITY_DISCUSSION_CONTENT_DISCLAIMER_ENABLED =
			"Android_CommunityDiscussionContentDisclaimerEnabled";
	public static final String RC_KEY_COMMUNITY_DISCUSSION_1ST_AD_TYPE =
			"Android_CommunityDiscussion1stAdType";
	public static final String RC_KEY_COMMUNITY_DISCOVERY_NATIVE_AD_ENABLED =
			"Android_CommunityDiscoveryNativeAdEnabled";
	public static final String RC_KEY_COMMUNITY_DISCUSSIONS_ADS_CONFIG_JSON =
			"Android_CommunityDiscussionsAdsConfigJson";
	public static final String RC_KEY_DSAR_DELETE_ACCOUNT_PASSWORD =
			"Android_DSAR_DeleteAccountPassword";

	/**
	 * getFeatureNames splits this comma-separated value. Its local default is
	 * RC_KEY_CONTEXT_SEGMENTS_DEFAULT.
	 */
	public static final String RC_KEY_BIDING_CONTEXT_SEGMENTS =
			"Android_BidingContextSegments";

	public static final String RC_KEY_APP_RATING = "Android_AppRating";

	public static final String RC_KEY_INITIAL_REG_USERNAME_PWD_ENABLED =
			"Android_InitialRegUsernnamePwdEnabled";
	public static final String RC_KEY_SEPARATE_USERNAME_PASSWORD_ENABLED =
			"Android_SeparateUsernamePasswordEnabled";
	public static final String RC_KEY_PROFILE_FIELDS_ENABLED = "Android_ProfileFieldsEnabled";
	public static final String RC_KEY_FIRST_NAME_FIELD_DISABLED = "Android_FirstNameFieldDisabled";
	public static final String RC_KEY_SECOND_OPT_IN_ENABLED = "Android_SecondOptInEnabled";
	public static final String RC_KEY_OPT_IN_MODE = "Android_OptInMode";

	/**
	 * Package-visible for tests. isCommunityInlineVideosEnabled reads it, and its local default is
	 * 1.
	 */
	@VisibleForTesting
	static final String RC_KEY_INLINE_VIDEOS_ENABLED = "Android_CommunityInlineVideosEnabled";

	public static final String RC_KEY_REG_PROGRESS_BAR_VISIBLE = "Android_RegProgressBarVisible";

	public static final String RC_KEY_APP_WIDGET_CONTENT_JSON = "Android_RegAppWidgetContentJSON";
	public static final String RC_KEY_SKIN_TONE_PICKER_CONTENT_JSON =
			"Android_RegSkinTonePickerContentJSON";
	public static final String RC_KEY_BABY_SIZE_CONTENT_JSON =
			"Android_RegBabySizeContentJSON";
	public static final String RC_KEY_EMAIL_CAPTURE_CONTENT_JSON =
			"Android_RegEmailCaptureContentJSON_StagePicker";
	public static final String RC_KEY_WELCOME_SCREEN_CONTENT_JSON =
			"Android_RegWelcomeScreenContentJSON_StagePicker";
	public static final String RC_KEY_REG_LEADDGEN_OFFERS_CONTENT_JSON =
			"Android_RegLeadgenOffersContentJSON";
	public static final String RC_KEY_REG_ONBOARDING_ANIMATION_JSON =
			"Android_RegOnboadringAnimationJson";
	public static final String RC_KEY_HARD_STOP_CONTENT_JSON =
			"Android_HardStopContentJSON";

	public static final String RC_KEY_INTERSTITIAL_ADS_CONFIG =
			"Android_InterstitialAdsConfig";

	/**
	 * Integer values with local default 1. getLayoutVariant reads the today key, getVariantIndex
	 * the TTC key and getSessionThreshold the pregnancy key.
	 */
	public static final String RC_KEY_TODAY_ADS_LAZY_LOADED_NUMBER =
			"Android_TodayAdsLazyLoadedNumber";
	public static final String RC_KEY_TTC_ADS_LAZY_LOADED_NUMBER =
			"Android_TTCAdsLazyLoadedNumber";
	public static final String RC_KEY_PREGNANCY_ADS_LAZY_LOADED_NUMBER =
			"Android_PregnancyAdsLazyLoadedNumber";

	public static final String RC_KEY_ADDRESS_CAPTURE_CONTENT_JSON =
			"Android_AddressCaptureContentJSON";
	public static final String RC_KEY_ADDRESS_CAPTURE_TTC_CONTENT_JSON =
			"Android_AddressCaptureTtcContentJSON";
	public static final String RC_KEY_ADDRESS_CAPTURE_PROMPT_WEEK =
			"Android_AddressCapturePromptWeek";

	public static final String RC_KEY_PREGNANCY_AMAZON_AMERICAN_ENABLED =
			"Android_AmazonBannerAdsEnabled";

	public static final String RC_KEY_PRG_PREBID_AMERICAN_ENABLED =
			"Android_PrebidBannerAdsEnabled";

	public static final String RC_KEY_NIMBUS_NATIVE_AMERICAN_ENABLED =
			"Android_NimbusAdsEnabled";

	/**
	 * Comma-separated name lists. getExcludedItems splits the pregnancy key and expects 19
	 * entries; getModuleNames splits the child key and expects 16.
	 */
	public static final String RC_KEY_PREGNANCY_MODULE_MODES_ORDER =
			"Android_PregnancyModeModulesOrder";
	public static final String RC_KEY_CHILE_MODULE_MODES_ORDER =
			"Android_ChildModeModulesOrder";
	/**
	 * Comma-separated position lists passed to parseIntArray. getContentPositions reads the today
	 * key, getModuleOrder the pregnancy key and getAdPositions the TTC key, and each result is
	 * capped at five entries.
	 */
	public static final String RC_KEY_TODAY_ADS_SKIP_MODULE_NUMBERS_V2 =
			"Android_TodayAdsSkipModulesNumbersV2";
	public static final String RC_KEY_PREGNANCY_ADS_SKIP_MODULE_NUMBERS =
			"Android_PregnancyAdsSkipModulesNumbers";
	public static final String RC_KEY_TTC_ADS_SKIP_MODULE_NUMBERS =
			"Android_TTCAdsSkipModulesNumbers";

	public static final String RC_KEY_PREGNANCY_WEEKLY_LOCAL_NOTIFICATIONS_ENABLED =
			"Android_PregnancyWeeklyLocalNotificationsEnabled";

	public static final String RC_KEY_API_NATIVE_ADS_LAYOUT_TYPE =
			"Android_NativeAdsLayoutType";

	public static final String RC_KEY_NATIVE_ADS_COVER_MEDIA_ENABLED =
			"Android_NativeAdsCoverMediaEnabled";

	public static final String RC_KEY_COMMUNITY_DISCUSSION_ITEMS_PER_PAGE =
			"Android_CommunityDiscussionItemsPerPage";

	public static final String RC_KEY_COMMUNITY_POLL_PLACEMENT =
			"Android_CommunityPollPlacement";

	public static final String RC_KEY_NOTIFICATIONS_TIMELY_UPDATE_DAYS =
			"Android_Notifications_timely_update_days";

	/**
	 * These schedule keys default to empty strings. getPromoConfig, getCommunityConfig and
	 * getOffersConfig return them unparsed.
	 */
	@VisibleForTesting
	static final String RC_KEY_RECOMMENDED_PRODUCT_ROUNDUP_SCHEDULE =
			"Android_RecommendedProductRoundupSchedule";
	@VisibleForTesting
	static final String RC_KEY_RECOMMENDED_PRODUCT_ROUNDUP_SECONDARY_SHOPPING_LINKS_SCHEDULE =
			"Android_RecommendedProductRoundupSecondaryShoppingLinksSchedule";
	@VisibleForTesting
	static final String RC_KEY_DDC_SECONDARY_SHOPPING_LINKS_SCHEDULE =
			"Android_DailyDealsCarouselSecondaryShoppingLinksSchedule";

	public static final String RC_KEY_NATIVE_ADS_BANNER_BACKFILL_ENABLED =
			"Android_NativeAdsBannerBackfillEnabled";

	/**
	 * getCardOrder parses this key and keeps only the first number, so the local default "3"
	 * yields {3}.
	 */
	public static final String RC_KEY_BUILDER_FEED_ADS_SKIP_MODULE_NUMBERS =
			"Android_RegistryBuilderFeedAdsSkipModulesNumbers";
	public static final String RC_KEY_REGISTRY_BUILDER_FEED_CONFIG =
			"Android_RegistryBuilderFeedConfig";
	public static final String RC_KEY_REGISTRY_BUILDER_MODULE =
			"Android_RegistryBuilderModule";

	public static final String RC_KEY_BANNER_NATIVE_DESIGN_ENABLED =
			"Android_BannerNativeDesignAdsEnabled";
	public static final String RC_KEY_ADS_TRACKING_ENABLED =
			"Android_AdsTrackingEnabled";

	public static final String RC_KEY_MY_PREGNANCY_SURVEY_ENABLED = "Android_MyPregnancySurveyEnabled";

	public static final String RC_KEY_BABY_SIZE_COMPARISON_CATEGORIES_UI_TYPE =
			"Android_BabySizeComparisonCategoriesUiType";

	public static final String RC_KEY_PROMO_MODULE_SCHEDULE = "Android_PromoModuleSchedule";

	public static final String RC_KEY_FEEDING_HISTORY_BANNER_AD_ENABLED =
			"Android_FeedingHistoryBannerAdEnabled";
	public static final String RC_KEY_FEEDING_HISTORY_NATIVE_AD_ENABLED =
			"Android_FeedingHistoryNativeAdEnabled";
	public static final String RC_KEY_FEEDING_TRACKER_RECOMMENDED_CONTENT_SOURCE =
			"Android_FeedingTrackerRecommendedContentSource";

	public static final String RC_KEY_TTC_TRACKER_LAYOUT =
			"Android_TrackerLayout";

	public static final String RC_KEY_PRODUCT_CAROUSEL_ADS_COUNT =
			"Android_ProductCarouselAdsCount";

	public static final String RC_KEY_NATIVE_IN_APP_MESSAGES_SCHEDULE =
			"Android_NativeInAppMessagesSchedule";
	public static final String RC_KEY_InApp_Consent_Checkboxtitle_Enabled =
			"Android_InAppConsentCheckboxTitleEnabled";
	public static final String RC_KEY_EMAIL_CAPTURE_INAPP_CONSENT_SCREEN_ENABLED =
			"Android_EmailCaptureInAppConsentScreenEnabled";

	public static final String RC_KEY_SHOW_RECAP = "Android_PregnancyRecapEnabled";

	public static final String RC_KEY_PREGNANCY_COMMON_SYMPTOMS_ADS_ENABLED =
			"Android_PregnancyCommonSymptomsAdsEnabled";
	public static final String RC_KEY_PREGNANCY_COMMON_SYMPTOMS_UI_TYPE =
			"Android_PregnancyCommonSymptomsUiType";

	public static final String RC_KEY_DAILY_DEALS_CAROUSEL_ADS_COUNT =
			"Android_DailyDealsCarouselAdsCount";

	public static final String RC_KEY_DAILY_DEALS_CAROUSEL_CONTENT_JSON =
			"Android_DailyDealsCarouselContentJSON";

	public static final String RC_KEY_YOUR_BABY_BODY_AD_TYPE =
			"Android_YourBabyBodyAdType";

	public static final String RC_KEY_SHARE_PREGNANCY_MODE = "Android_Share_Preg_Mode";

	public static final String RC_KEY_SHARE_PREGNANCY_POSITION = "Android_Share_Preg_Position";
	public static final String RC_KEY_PREGNANCY_MY_JOURNAL_FAB_ENABLED =
			"Android_PregnancyMyJournalFabEnabled";

	public static final String RC_KEY_YOUR_BABY_HEADER_VIDEO = "Android_Your_Baby_header_video";

	public static final String RC_KEY_FORCE_WEB_VIEW_ARTICLE_TEMPLATES =
			"Android_ForceWebViewArticleTemplates";

	public static final String RC_KEY_FIREBASE_PERFORMANCE_MONITORING_ENABLED =
			"Android_FirebasePerformanceMonitoringEnabled";

	public static final String RC_KEY_ARTICLE_STICKY_BANNER_AD_320X50_ENABLED =
			"Android_ArticleStickyBannerAd320x50Enabled";

	/**
	 * Local default for RC_KEY_BIDING_CONTEXT_SEGMENTS. getFeatureNames returns it as a
	 * one-element array whenever the local default is the value used.
	 */
	public static final String RC_KEY_CONTEXT_SEGMENTS_DEFAULT = "6968";

	/**
	 * 2 × 60 × 1000 = 120000 ms, the shortest gap prepare allows between cache clears and fetch
	 * requests. It is separate from the three-hour minimum fetch interval given to Firebase in
	 * attach, so a fetch inside that interval may not bring new server values.
	 */
	private static final long FETCH_THRESHOLD_MS = 2L * 60L * 1000L;

	/**
	 * Extracts comma separated numbers; numbers that cannot be parsed are skipped.
	 */
	public static int[] parseIntArray(String txt) {
		// A null input skips all parsing and yields an empty array, as does text with no digits at
		// all.
		if (txt != null) {
			LinkedList<String> values = new LinkedList<>();
			// start holds the index of the first digit of the current run, or -1 between runs. end
			// holds the index of the comma that closed the run, or -1 while the run is still open.
			int start = -1;
			int end = -1;
			char ch;
			final int size = txt.length();
			for (int i = 0; i < size; ++i) {
				ch = txt.charAt(i);
				// A run begins only at a digit, so leading signs and spaces are dropped: "-5"
				// gives 5 and " 7" gives 7.
				if (Character.isDigit(ch)) {
					if (start == -1) {
						start = i;
						end = -1;
					}
				} else if (start != -1) {
					if (ch == ',') {
						end = i;
					}
				}
				// A run is flushed when a comma has closed it or the last character has been
				// reached. Without a closing comma, end becomes size.
				if (start != -1 && (end != -1 || (i + 1 == size))) {
					if (end == -1) {
						end = size;
					}
					// Cuts the run at its first non-digit, so "12a3,4" flushes "12" for the first
					// run and discards "a3".
					for (int j = start; j < end; ++j) {
						ch = txt.charAt(j);
						if (!Character.isDigit(ch)) {
							end = j;
							break;
						}
					}
					// Trace for "2,4,x,10": the runs "2", "4" and "10" are added. The "x" never
					// starts a run, so the result is {2,4,10}.
					values.add(txt.substring(start, end));
					start = -1;
				}
			}
			if (!values.isEmpty()) {
				int [] numbers = new int[values.size()];
				int index = 0;
				for (String v : values) {
					// Digit-only strings can still exceed the int range, for example
					// "99999999999". Such an entry is logged and skipped, and index counts only
					// the entries that parsed.
					try {
						numbers[index] = Integer.parseInt(v);
						index++;
					} catch (NumberFormatException nfe) {
						CrashLog.logErrorWithCause(LOG_TAG, "Unable to parse number", nfe);
					}
				}
				// When any entry failed, the array is cut to index, so the result never carries
				// trailing unfilled zeros.
				return index < values.size() ? Arrays.copyOf(numbers, index) : numbers;
			}
		}
		return new int[0];
	}

	/**
	 * Assigned in attach from FirebaseRemoteConfig.getInstance(); null until then.
	 */
	public FirebaseRemoteConfig mRemoteConfig;
	/**
	 * Listener for every fetchAndActivate call. Its body is empty, so the fetch outcome is not
	 * observed here. Newly activated values appear only for keys that are not already pinned in
	 * mValueCache.
	 */
	public final OnCompleteListener<Boolean> fireActivateButtonCompleterListener =
			task -> {
			};
	/**
	 * Set at the start of attach, which then uses it to read the string resource for the DSAR
	 * default.
	 */
	public Application mApplication;
	/**
	 * Cache of per-key strings, shared by getStringValue and getBooleanValue. The first value
	 * written for a key stays until attach or prepare clears the map. Each getter stores its own
	 * string form, so whichever reads a key first decides what later reads of that key return.
	 */
	public final ConcurrentHashMap<String, String> mValueCache = new ConcurrentHashMap<>();
	/**
	 * Wall-clock time of the last fetch request. It starts at 0, so the first prepare call always
	 * passes the threshold check.
	 */
	public long mLastFetchTime;
	/**
	 * Replaced in attach by an unmodifiable map whose values are Integer, Long, Boolean or String.
	 * The getters turn them into text with String.valueOf.
	 */
	public Map<String, Object> mDefaults = new HashMap<>();
	/**
	 * Set once in attach. When false, any key present in mDefaults overrides what Firebase returns
	 * for it; when true, the Firebase value is used.
	 */
	public boolean mUsingLocalDefaults;

	@Override
	public final boolean isArticleStickyBannerAd320x50Enabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_ARTICLE_STICKY_BANNER_AD_320X50_ENABLED);
	}

	@Override
	public final boolean isRegPostalCodeEnabled(Context context) {
		// Checked before awaitReady, so callers outside GB and AU get false without waiting and
		// without touching the cache.
		if (!CommonUtils.isLocaleIn(context, "GB", "AU")) {
			return false;
		}

		awaitReady();
		return getBooleanValue(RC_KEY_POSTALCODE_INITIAL_REG_ENABLED);
	}

	@Override
	public final boolean isMyPregnancySurveyEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_MY_PREGNANCY_SURVEY_ENABLED);
	}

	@Override
	public final boolean isFirebasePerformanceMonitoringEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_FIREBASE_PERFORMANCE_MONITORING_ENABLED);
	}

	@Override
	public final void prepare(Context context) {
		// Example: after a fetch at time T, calls up to T+119999 ms do nothing. The first call at
		// or after T+120000 ms clears the cache and fetches again.
		if (System.currentTimeMillis() >= mLastFetchTime + FETCH_THRESHOLD_MS) {
			awaitReady();
			// The cache is cleared before fetchAndActivate completes. Values read in between are
			// re-cached from the configuration active at that moment and stay pinned until the
			// next clear.
			mValueCache.clear();
			mLastFetchTime = System.currentTimeMillis();
			// The task gets only the no-op listener, and prepare returns without waiting for it.
			Task<Boolean> task = mRemoteConfig.fetchAndActivate();
			task.addOnCompleteListener(fireActivateButtonCompleterListener);
		}
	}

	@Override
	public final boolean isPregnancyLocalNotificationsEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_PREGNANCY_WEEKLY_LOCAL_NOTIFICATIONS_ENABLED);
	}

	@Override
	public final boolean isFeedingHistoryTopBannerAdEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_FEEDING_HISTORY_BANNER_AD_ENABLED);
	}

	@Override
	public final int[] getAdPositions() {
		awaitReady();
		int[] indexes = parseIntArray(
				getStringValue(RC_KEY_TTC_ADS_SKIP_MODULE_NUMBERS));
		// The local default "2,2" gives {2,2}. Longer lists are truncated, so "1,2,3,4,5,6" gives
		// {1,2,3,4,5}.
		return indexes.length > 5 ? Arrays.copyOf(indexes, 5) : indexes;
	}

	@Override
	public final String getOffersScreenStagePickerContent() {
		awaitReady();
		return getStringValue(RC_KEY_REG_LEADDGEN_OFFERS_CONTENT_JSON);
	}

	@Override
	public final int getSessionThreshold() {
		awaitReady();
		// The fallback 1 matches the local default, so it applies only when the value is missing
		// or not numeric.
		return getIntValue(RC_KEY_PREGNANCY_ADS_LAZY_LOADED_NUMBER, 1);
	}

	@Override
	public final int getDisplayLimit() {
		awaitReady();
		// The fallback 13 matches the local default for the address-capture prompt week.
		return getIntValue(RC_KEY_ADDRESS_CAPTURE_PROMPT_WEEK, 13);
	}

	@Override
	public final String getRegistrationEmailCaptureScreenStagePickerContent() {
		awaitReady();
		return getStringValue(RC_KEY_EMAIL_CAPTURE_CONTENT_JSON);
	}

	@Override
	public final boolean isRegPostalAddressAutocompleteSuggestionsEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_POSTAL_ADDRESS_AUTOCOMPLETE);
	}

	@Override
	public final long getRegPostalAddressAutocompleteSuggestionsThrottleMs() {
		awaitReady();
		// Same pattern as getIntValue but with Long.parseLong. Any parse failure, including an
		// empty value, returns 700.
		String textValue = getStringValue(RC_KEY_POSTAL_ADDRESS_AUTOCOMPLETE_THROTTLE_MS);
		try {
			return Long.parseLong(textValue);
		} catch (Exception ignored) {
			return 700L;
		}
	}

	@Override
	public final boolean isPregnancyCommonSymptomsAdsEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_PREGNANCY_COMMON_SYMPTOMS_ADS_ENABLED);
	}

	@Override
	public final String getHomeScreenConfig() {
		awaitReady();
		// Returns the daily deals carousel content string as stored; no JSON parsing happens here.
		return getStringValue(RC_KEY_DAILY_DEALS_CAROUSEL_CONTENT_JSON);
	}

	@Override
	public final String getRegistrationWelcomeScreenStagePickerContent() {
		awaitReady();
		return getStringValue(RC_KEY_WELCOME_SCREEN_CONTENT_JSON);
	}

	@Override
	public final boolean isSeparateUsernamePasswordEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_SEPARATE_USERNAME_PASSWORD_ENABLED);
	}

	@Override
	public final int getLaunchThreshold() {
		awaitReady();
		// Reads the community poll placement key. The fallback 15 matches its local default.
		return getIntValue(RC_KEY_COMMUNITY_POLL_PLACEMENT, 15);
	}

	@Override
	public final boolean isBannerNativeAdsBannerBackfillEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_NATIVE_ADS_BANNER_BACKFILL_ENABLED);
	}

	@Override
	public final String getArticleConfig() {
		awaitReady();
		// Returns the symptoms confirmation content string unparsed.
		return getStringValue(RC_KEY_MY_JOURNAL_SYMPTOMS_CONFIRMATION_JSON);
	}

	@Override
	public final String getAdTargetingConfig() {
		awaitReady();
		return getStringValue(RC_KEY_COMMUNITY_DISCUSSIONS_ADS_CONFIG_JSON);
	}

	@Override
	public final boolean isAdsTrackingEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_ADS_TRACKING_ENABLED);
	}

	@Override
	public final int getNativeAdsLayoutType() {
		awaitReady();
		// The fallback 4 matches the local default for the native ads layout type.
		return getIntValue(RC_KEY_API_NATIVE_ADS_LAYOUT_TYPE, 4);
	}

	@Override
	public final String getCommunityConfig() {
		awaitReady();
		return getStringValue(RC_KEY_RECOMMENDED_PRODUCT_ROUNDUP_SECONDARY_SHOPPING_LINKS_SCHEDULE);
	}

	@Override
	public final boolean isRegZipCodeEnabled(Context context) {
		// Returns false outside the United States before awaitReady, so no wait and no cache entry
		// happen.
		if (!CommonUtils.isUnitedStates(context)) {
			return false;
		}

		awaitReady();
		return getBooleanValue(RC_KEY_ZIPCODE_INITIAL_REG_ENABLED);
	}

	@Override
	public final String getJournalSupportingContentConfig() {
		awaitReady();
		return getStringValue(RC_KEY_MY_JOURNAL_SUPPORTING_CONTENT_CONFIG);
	}

	@Override
	public final int getRegProgressBarVisibility() {
		awaitReady();
		// This key has no local default. A missing or non-numeric value therefore parses to the
		// fallback 0 in either mode.
		return getIntValue(RC_KEY_REG_PROGRESS_BAR_VISIBLE, 0);
	}

	@Override
	public final String getOnboardingConfig() {
		awaitReady();
		return getStringValue(RC_KEY_CREATE_ACCOUNT_LEGAL_INTERNATIONAL);
	}

	@Override
	public final boolean isPregnancyRecap2Enabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_SHOW_RECAP);
	}

	@Override
	public final boolean isCommunityDiscoveryNativeAdEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_COMMUNITY_DISCOVERY_NATIVE_AD_ENABLED);
	}

	@Override
	public final int getDailyDealsAdsCount() {
		awaitReady();
		return getIntValue(RC_KEY_DAILY_DEALS_CAROUSEL_ADS_COUNT, 2);
	}

	/**
	 * Doesn't throw exception if flag doesn't exist, returns false for such key.
	 */
	public final boolean getBooleanValue(String name) {
		// Firebase's boolean is turned back into "true" or "false" so it can share mValueCache
		// with string values.
		String boolValue = String.valueOf(mRemoteConfig.getBoolean(name));
		// Local defaults win only when mUsingLocalDefaults is false. In that case any key present
		// in mDefaults ignores the remote value.
		if (!mUsingLocalDefaults) {
			Object defaultValue = mDefaults.get(name);
			if (defaultValue != null) {
				// Integer defaults become strings. 1 maps to "true", while 0 stays "0", which
				// Boolean.parseBoolean reads as false. A Boolean default such as the marker's true
				// passes through as "true".
				boolValue = "1".equals(String.valueOf(defaultValue))
						? "true" : String.valueOf(defaultValue);
			}
		}
		// putIfAbsent returns the earlier cached string if another read stored one first, so
		// concurrent readers agree on one value per key until the cache is cleared.
		String cached = mValueCache.putIfAbsent(name, boolValue);
		// Boolean.parseBoolean gives true only for "true" in any letter case. A "1" cached earlier
		// by a getStringValue read of the same key therefore parses as false here.
		return Boolean.parseBoolean(cached != null ? cached : boolValue);
	}

	@Override
	public final boolean isCommunityDiscussionBannerAd320x50Enabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_COMMUNITY_DISCUSSION_BANNER_AD_320X50_ENABLED);
	}

	/**
	 * If the specified value is not set it returns the defaultValue.
	 */
	public final int getIntValue(String name, int defaultValue) {
		// Goes through getStringValue, so it shares the caching and the default override. When
		// mUsingLocalDefaults is false, RC_KEY_COMMUNITY_DISCUSSION_ITEMS_PER_PAGE yields "20" and
		// then 20.
		String textValue = getStringValue(name);
		try {
			return Integer.parseInt(textValue);
		} catch (Exception ignored) {
			return defaultValue;
		}
	}

	@Override
	public final String getRegistrationConfig() {
		awaitReady();
		// Returns the DSAR key's string, whose local default comes from a string resource read in
		// attach.
		return getStringValue(RC_KEY_DSAR_DELETE_ACCOUNT_PASSWORD);
	}

	public final String getStringValue(String name) {
		// For a key with no active or registered default value, Firebase returns an empty string.
		String fireValue = mRemoteConfig.getString(name);
		if (!mUsingLocalDefaults) {
			Object defaultValue = mDefaults.get(name);
			if (defaultValue != null) {
				// Non-string defaults become text here: 700L becomes "700" and 1 becomes "1".
				// Unlike getBooleanValue, 1 is not mapped to "true".
				fireValue = String.valueOf(defaultValue);
			}
		}
		// The first string stored for a key is returned to every later caller until the cache is
		// cleared.
		String cached = mValueCache.putIfAbsent(name, fireValue);
		return cached == null ? fireValue : cached;
	}

	@Override
	public final String getAppRatingConfig() {
		awaitReady();
		return getStringValue(RC_KEY_APP_RATING);
	}

	@Override
	public final int[] getContentPositions() {
		awaitReady();
		int[] indexes = parseIntArray(
				getStringValue(RC_KEY_TODAY_ADS_SKIP_MODULE_NUMBERS_V2));
		// The local default "2,2,2,2" parses to {2,2,2,2}. Anything past five entries is dropped.
		return indexes.length > 5 ? Arrays.copyOf(indexes, 5) : indexes;
	}

	@Override
	public final String[] getFeatureNames() {
		awaitReady();
		String rawSegments = getStringValue(RC_KEY_BIDING_CONTEXT_SEGMENTS);
		// Both null and the empty string count as empty here and yield an empty array.
		if (TextUtils.isEmpty(rawSegments)) {
			return new String[0];
		}

		// TextUtils.split keeps empty pieces, so "a,,b" gives {"a","","b"}. Each piece is then
		// trimmed, turning " b" into "b".
		String[] pieces = TextUtils.split(rawSegments, ",");
		for (int i = 0; i < pieces.length; ++i) {
			pieces[i] = pieces[i].trim();
		}
		return pieces;
	}

	@Override
	public final String getJournalRelatedContentConfig() {
		awaitReady();
		return getStringValue(RC_KEY_MY_JOURNAL_SYMPTOM_RELATED_CONTENT_CONFIG);
	}

	@Override
	public final boolean isAmazonTamEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_PREGNANCY_AMAZON_AMERICAN_ENABLED);
	}

	@Override
	public final boolean isRegTwinsEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_TWINS_INITIAL_REG_ENABLED);
	}

	@Override
	public final boolean isProfileFieldsEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_PROFILE_FIELDS_ENABLED);
	}

	@Override
	public final boolean isFirstNameFieldDisabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_FIRST_NAME_FIELD_DISABLED);
	}

	@Override
	public final boolean isSecondOptInEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_SECOND_OPT_IN_ENABLED);
	}

	@Override
	public final int getOptInMode() {
		awaitReady();
		return getIntValue(RC_KEY_OPT_IN_MODE, 0);
	}

	@Override
	public final boolean isPregnancyMyJournalFabEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_PREGNANCY_MY_JOURNAL_FAB_ENABLED);
	}

	@Override
	public final String[] getModuleNames() {
		awaitReady();

		String rawModules = getStringValue(RC_KEY_CHILE_MODULE_MODES_ORDER);
		// An empty value is logged and answered with the AbTestModules fallback array rather than
		// an empty one.
		if (TextUtils.isEmpty(rawModules)) {
			CrashLog.logError(
					"ChildModeModule",
					"Receive no modules from Firebase");
			return AbTestModules.moduleNames;
		}

		String[] pieces = TextUtils.split(rawModules, ",");
		for (int i = 0; i < pieces.length; ++i) {
			pieces[i] = pieces[i].trim();
		}

		int length = pieces.length;
		// A count other than 16 is only logged. The pieces are returned as received, whatever
		// their length.
		if (length != 16) {
			CrashLog.logError("ChildModeModule",
					String.format(Locale.US,
							"Receive %d modules from Firebase, expected %d",
							pieces.length, 16));
		}

		return pieces;
	}

	@Override
	public final boolean isCommunityDiscussionContentDisclaimerEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_COMMUNITY_DISCUSSION_CONTENT_DISCLAIMER_ENABLED);
	}

	@Override
	public final int getSharePregnancyPosition() {
		awaitReady();
		return getIntValue(RC_KEY_SHARE_PREGNANCY_POSITION, 0);
	}

	@Override
	public final String getHardStopContent() {
		awaitReady();
		return getStringValue(RC_KEY_HARD_STOP_CONTENT_JSON);
	}

	@Override
	public final int getCommunityDiscussionsItemsPerPage() {
		awaitReady();
		// The fallback 20 matches the local default for items per page.
		return getIntValue(RC_KEY_COMMUNITY_DISCUSSION_ITEMS_PER_PAGE, 20);
	}

	@Override
	public final boolean isCommunityPreviewLinkVisible() {
		awaitReady();
		return getBooleanValue(RC_KEY_COMMUNITY_PREVIEW_LINKS_ENABLED);
	}

	@Override
	public final boolean isArticleCarouselEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_ARTICLE_CAROUSEL_ENABLED);
	}

	@Override
	public final boolean isAdTestEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_AD_TEST_ENABLED);
	}

	@Override
	public final String getDefaultVariant() {
		awaitReady();
		return getStringValue(RC_KEY_BABY_SIZE_CONTENT_JSON);
	}

	@Override
	public final boolean isBannerNativeDesignAdsEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_BANNER_NATIVE_DESIGN_ENABLED);
	}

	@Override
	public final String getExperimentGroup() {
		awaitReady();
		return getStringValue(RC_KEY_SKIN_TONE_PICKER_CONTENT_JSON);
	}

	@Override
	public final boolean isFeedingHistoryContentAdEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_FEEDING_HISTORY_NATIVE_AD_ENABLED);
	}

	@Override
	public final String getInterstitialAdsConfig() {
		awaitReady();
		return getStringValue(RC_KEY_INTERSTITIAL_ADS_CONFIG);
	}

	@Override
	public final int getBabySizeComparisonCategoriesUiType() {
		awaitReady();
		return getIntValue(RC_KEY_BABY_SIZE_COMPARISON_CATEGORIES_UI_TYPE, 0);
	}

	@Override
	public final int getFrequencyCap() {
		awaitReady();
		// Reads the notifications timely-update-days key. The fallback 10 matches its local
		// default.
		return getIntValue(RC_KEY_NOTIFICATIONS_TIMELY_UPDATE_DAYS, 10);
	}

	@Override
	public final int getCommunityDiscussionFirstAdType() {
		awaitReady();
		return getIntValue(RC_KEY_COMMUNITY_DISCUSSION_1ST_AD_TYPE, 0);
	}

	@Override
	public final int getRecommendedContentFeedingTracker() {
		awaitReady();
		return getIntValue(RC_KEY_FEEDING_TRACKER_RECOMMENDED_CONTENT_SOURCE, 0);
	}

	@Override
	public final int getTrackerTooltipVariant() {
		awaitReady();
		return getIntValue(RC_KEY_TRACKER_TOOLTIP_VARIANT, 0);
	}

	@Override
	public final boolean isRegistryBuilderToolEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_REGISTRY_BUILDER_TOOL_ENABLED);
	}

	@Override
	public final boolean isRegistrationCreateAccountEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_REGISTRATION_CREATE_ACCOUNT_ENABLED);
	}

	@Override
	public final int getBreastFeedingRecommendedContent() {
		awaitReady();
		return getIntValue(RC_KEY_BREASTFEEDING_RECOMMENDED_CONTENT, 0);
	}

	@Override
	public final int getDailyReadsLayoutType() {
		awaitReady();
		return getIntValue(RC_KEY_DAILY_READS_LAYOUT_TYPE, 0);
	}

	@Override
	public final int getDailyTipCTA() {
		awaitReady();
		return getIntValue(RC_KEY_DAILY_TIP_CTA, 0);
	}

	@Override
	public final int getRegInterimAnimationsState() {
		awaitReady();
		return getIntValue(RC_KEY_REG_INTERIM_ANIMATIONS, 0);
	}

	@Override
	public final String getRegistrationContentJson() {
		awaitReady();
		return getStringValue(RC_KEY_REGISTRATION_CONTENT_JSON);
	}

	@Override
	public final boolean isNamePasswordInAdditionalEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_INITIAL_REG_USERNAME_PWD_ENABLED);
	}

	@Override
	public final void attach(Application app) {
		mApplication = app;
		// Uses the instance for the default Firebase app.
		mRemoteConfig = FirebaseRemoteConfig.getInstance();

		// 3 × 60 × 60 = 10800 seconds, so Firebase may answer fetches within three hours of the
		// last one from its cached data.
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds(3L * 60L * 60L)
				.build();
		// Applied asynchronously; attach does not wait for the returned task.
		mRemoteConfig.setConfigSettingsAsync(configSettings);

		Map<String, Object> defaults = new HashMap<>();
		// A Boolean default, unlike the integer flags below, so that getBoolean can read it back
		// further down in attach.
		defaults.put(RC_KEY_LOCAL_CONFIG_MARKER, true);

		defaults.put(RC_KEY_CREATE_ACCOUNT_LEGAL_USA,
				"By tapping \"#action_name#\" you confirm that you are 16 years of age or " +
						"older, and you agree to our #1Terms of Use#1 and #2Privacy Policy#2.");

		defaults.put(RC_KEY_CREATE_ACCOUNT_LEGAL_CANADA,
				"By tapping \"#action_name#\" you confirm that you are 16 years of age or " +
						"older, and you agree to our #1Terms of Use#1 and #2Privacy Policy#2.");

		defaults.put(RC_KEY_CREATE_ACCOUNT_LEGAL_INTERNATIONAL,
				"By tapping \"#action_name#\" you confirm that you are 16 years of age or " +
						"older, and you agree to our #1Terms of Use#1 and #2Privacy Policy#2.");
		// Boolean-style flags are stored as the integers 0 or 1. getBooleanValue maps 1 to true
		// only on its local-override path, and isRegPostalAddressEnabled compares such values as
		// integers.
		defaults.put(RC_KEY_POSTAL_ADDRESS_CAPTURE, 0);
		defaults.put(RC_KEY_POSTAL_ADDRESS_AUTOCOMPLETE, 0);
		// Stored as a Long. getStringValue turns it into "700", which the throttle getter then
		// parses with Long.parseLong.
		defaults.put(RC_KEY_POSTAL_ADDRESS_AUTOCOMPLETE_THROTTLE_MS, 700L);
		defaults.put(RC_KEY_COMMUNITY_DISCUSSION_BANNER_AD_320X50_ENABLED, 0);
		defaults.put(RC_KEY_COMMUNITY_DISCUSSION_1ST_AD_TYPE, 0);
		defaults.put(RC_KEY_COMMUNITY_DISCOVERY_NATIVE_AD_ENABLED, 0);
		defaults.put(RC_KEY_USER_SEGMENT, "");
		defaults.put(RC_KEY_PRODUCT_CAROUSEL_ADS_COUNT, 2);
		defaults.put(RC_KEY_DAILY_DEALS_CAROUSEL_ADS_COUNT, 2);
		defaults.put(RC_KEY_NATIVE_ADS_COVER_MEDIA_ENABLED, 1);
		defaults.put(RC_KEY_YOUR_BABY_BODY_AD_TYPE, 0);
		defaults.put(RC_KEY_INLINE_VIDEOS_ENABLED, 1);
		defaults.put(RC_KEY_ADDRESS_CAPTURE_PROMPT_WEEK, 13);
		// These module-list defaults are the joined forms of the arrays that getModuleNames and
		// getExcludedItems return when the value is empty.
		defaults.put(RC_KEY_CHILE_MODULE_MODES_ORDER, AbTestModules.moduleNamesJoined);
		defaults.put(RC_KEY_PREGNANCY_MODULE_MODES_ORDER, ABTestNames.abTestNamesCsv);
		// Default skip lists: "2,2,2,2" parses to {2,2,2,2} for getContentPositions and "2,4,2,1"
		// to {2,4,2,1} for getModuleOrder.
		defaults.put(RC_KEY_TODAY_ADS_SKIP_MODULE_NUMBERS_V2, "2,2,2,2");
		defaults.put(RC_KEY_PREGNANCY_ADS_SKIP_MODULE_NUMBERS, "2,4,2,1");
		defaults.put(RC_KEY_PREGNANCY_ADS_LAZY_LOADED_NUMBER, 1);
		defaults.put(RC_KEY_TODAY_ADS_LAZY_LOADED_NUMBER, 1);
		defaults.put(RC_KEY_TTC_ADS_LAZY_LOADED_NUMBER, 1);
		defaults.put(RC_KEY_ZIPCODE_INITIAL_REG_ENABLED, 1);
		defaults.put(RC_KEY_POSTALCODE_INITIAL_REG_ENABLED, 1);
		defaults.put(RC_KEY_TWINS_INITIAL_REG_ENABLED, 0);
		defaults.put(RC_KEY_COMMUNITY_DISCUSSION_COMMERCE_TAGS_DISCLAIMER_ENABLED, 0);
		defaults.put(RC_KEY_COMMUNITY_DISCUSSION_CONTENT_DISCLAIMER_ENABLED, 0);
		defaults.put(RC_KEY_PREGNANCY_WEEKLY_LOCAL_NOTIFICATIONS_ENABLED, 1);
		defaults.put(RC_KEY_PREGNANCY_AMAZON_AMERICAN_ENABLED, 1);
		defaults.put(RC_KEY_PRG_PREBID_AMERICAN_ENABLED, 1);
		defaults.put(RC_KEY_NIMBUS_NATIVE_AMERICAN_ENABLED, 1);
		defaults.put(RC_KEY_MY_PREGNANCY_SURVEY_ENABLED, 0);
		defaults.put(RC_KEY_TTC_ADS_SKIP_MODULE_NUMBERS, "2,2");
		defaults.put(RC_KEY_API_NATIVE_ADS_LAYOUT_TYPE, 4);
		defaults.put(RC_KEY_COMMUNITY_DISCUSSION_ITEMS_PER_PAGE, 20);
		defaults.put(RC_KEY_COMMUNITY_POLL_PLACEMENT, 15);
		defaults.put(RC_KEY_NOTIFICATIONS_TIMELY_UPDATE_DAYS, 10);
		defaults.put(RC_KEY_PROMO_MODULE_SCHEDULE, "");
		defaults.put(RC_KEY_RECOMMENDED_PRODUCT_ROUNDUP_SCHEDULE, "");
		defaults.put(RC_KEY_RECOMMENDED_PRODUCT_ROUNDUP_SECONDARY_SHOPPING_LINKS_SCHEDULE, "");
		defaults.put(RC_KEY_DDC_SECONDARY_SHOPPING_LINKS_SCHEDULE, "");
		defaults.put(RC_KEY_BUILDER_FEED_ADS_SKIP_MODULE_NUMBERS, "3");
		defaults.put(RC_KEY_INITIAL_REG_USERNAME_PWD_ENABLED, 0);
		defaults.put(RC_KEY_SEPARATE_USERNAME_PASSWORD_ENABLED, 0);
		defaults.put(RC_KEY_PROFILE_FIELDS_ENABLED, 0);
		defaults.put(RC_KEY_FIRST_NAME_FIELD_DISABLED, 0);
		defaults.put(RC_KEY_SECOND_OPT_IN_ENABLED, 0);
		defaults.put(RC_KEY_OPT_IN_MODE, 0);
		defaults.put(RC_KEY_ADS_TRACKING_ENABLED, 0);
		defaults.put(RC_KEY_BANNER_NATIVE_DESIGN_ENABLED, 0);
		defaults.put(RC_KEY_NATIVE_ADS_BANNER_BACKFILL_ENABLED, 0);
		defaults.put(RC_KEY_FEEDING_HISTORY_BANNER_AD_ENABLED, 1);
		defaults.put(RC_KEY_FEEDING_HISTORY_NATIVE_AD_ENABLED, 1);
		defaults.put(RC_KEY_TTC_TRACKER_LAYOUT, 0);
		defaults.put(RC_KEY_MY_JOURNAL_HISTORY_NATIVE_AD_ENABLED, 1);
		defaults.put(RC_KEY_MY_JOURNAL_SYMPTOM_RELATED_CONTENT_ENABLED, 0);
		defaults.put(RC_KEY_COMMUNITY_PREVIEW_LINKS_ENABLED, 1);
		defaults.put(RC_KEY_ARTICLE_CAROUSEL_ENABLED, 0);
		defaults.put(RC_KEY_TRACKER_TOOLTIP_VARIANT, 0);
		defaults.put(RC_KEY_REGISTRY_BUILDER_TOOL_ENABLED, 0);
		defaults.put(RC_KEY_REGISTRATION_CREATE_ACCOUNT_ENABLED, 1);
		defaults.put(RC_KEY_BREASTFEEDING_RECOMMENDED_CONTENT, 0);
		defaults.put(RC_KEY_DAILY_READS_LAYOUT_TYPE, 0);
		defaults.put(RC_KEY_DAILY_TIP_CTA, 0);
		defaults.put(RC_KEY_REG_INTERIM_ANIMATIONS, 0);
		defaults.put(RC_KEY_REGISTRATION_CONTENT_JSON, "");
		defaults.put(RC_KEY_AD_TEST_ENABLED, 0);
		// Depends on mApplication, which the first statement of attach assigns; a null app would
		// throw here.
		defaults.put(RC_KEY_DSAR_DELETE_ACCOUNT_PASSWORD,
				mApplication.getString(R.string.dsar_delete_account_default_password));
		defaults.put(RC_KEY_InApp_Consent_Checkboxtitle_Enabled, 0);
		defaults.put(RC_KEY_EMAIL_CAPTURE_INAPP_CONSENT_SCREEN_ENABLED, 0);
		defaults.put(RC_KEY_SHARE_PREGNANCY_MODE, 0);
		defaults.put(RC_KEY_SHARE_PREGNANCY_POSITION, 0);
		defaults.put(RC_KEY_FIREBASE_PERFORMANCE_MONITORING_ENABLED, 0);
		defaults.put(RC_KEY_ARTICLE_STICKY_BANNER_AD_320X50_ENABLED, 0);
		defaults.put(RC_KEY_PREGNANCY_COMMON_SYMPTOMS_UI_TYPE, 0);
		defaults.put(RC_KEY_BIDING_CONTEXT_SEGMENTS, RC_KEY_CONTEXT_SEGMENTS_DEFAULT);
		defaults.put(RC_KEY_SHOW_RECAP, 0);
		defaults.put(RC_KEY_BABY_SIZE_COMPARISON_CATEGORIES_UI_TYPE, 0);
		defaults.put(RC_KEY_PREGNANCY_MY_JOURNAL_FAB_ENABLED, 0);

		// After wrapping, any put through mDefaults throws UnsupportedOperationException, so the
		// defaults are fixed once attach returns.
		mDefaults = Collections.unmodifiableMap(defaults);

		// Registers the same map with Firebase asynchronously. CallbackAdapter receives the
		// completion but takes no action on it.
		Task<Void> task = mRemoteConfig.setDefaultsAsync(mDefaults);
		task.addOnCompleteListener(new CallbackAdapter<Void>(this));

		// Evaluated right after setDefaultsAsync starts, without waiting for it. It is true if the
		// marker already reads true or Firebase reports any key, and false only when it reports
		// none. When false, mDefaults overrides remote values in the string and boolean getters.
		mUsingLocalDefaults = mRemoteConfig.getBoolean(RC_KEY_LOCAL_CONFIG_MARKER) ||
				!mRemoteConfig.getAll().isEmpty();

		// Counted down only after mRemoteConfig, mDefaults and mUsingLocalDefaults are assigned,
		// so those fields are set by the time the latch opens.
		latch.countDown();

		// Start fetching for Firebase
		mValueCache.clear();
		// Recording the time here means a prepare call within the next two minutes does not fetch
		// again.
		mLastFetchTime = System.currentTimeMillis();
		Task<Boolean> fetchTask = mRemoteConfig.fetchAndActivate();
		fetchTask.addOnCompleteListener(fireActivateButtonCompleterListener);
	}

	@Override
	public final String getToolsConfig() {
		awaitReady();
		return getStringValue(RC_KEY_CREATE_ACCOUNT_LEGAL_CANADA);
	}

	@Override
	public final String getForceWebViewArticleTemplates() {
		awaitReady();
		return getStringValue(RC_KEY_FORCE_WEB_VIEW_ARTICLE_TEMPLATES);
	}

	@Override
	public final int getPregnancyCommonSymptomsUiType() {
		awaitReady();
		return getIntValue(RC_KEY_PREGNANCY_COMMON_SYMPTOMS_UI_TYPE, 0);
	}

	@Override
	public final String getFeedConfig() {
		awaitReady();
		return getStringValue(RC_KEY_CREATE_ACCOUNT_LEGAL_USA);
	}

	@Override
	public final String getRegistryBuilderFeedConfig() {
		awaitReady();
		return getStringValue(RC_KEY_REGISTRY_BUILDER_FEED_CONFIG);
	}

	@Override
	public final boolean isRegPostalAddressEnabled(Context context) {
		// Returns false outside the United States and Canada before waiting or reading the cache.
		if (!CommonUtils.isUsOrCanada(context)) {
			return false;
		}

		awaitReady();
		// Compared as an integer. The default 0 gives false and "1" gives true, while "true" fails
		// parseInt, falls back to 0 and so gives false.
		return getIntValue(
				RC_KEY_POSTAL_ADDRESS_CAPTURE, 0) == 1;
	}

	@Override
	public final boolean isInAppConsentCheckboxTitleEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_InApp_Consent_Checkboxtitle_Enabled);
	}

	@Override
	public final boolean isJournalHistoryContentAdEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_MY_JOURNAL_HISTORY_NATIVE_AD_ENABLED);
	}

	@Override
	public final String[] getExcludedItems() {
		awaitReady();

		String rawModules = getStringValue(RC_KEY_PREGNANCY_MODULE_MODES_ORDER);
		if (TextUtils.isEmpty(rawModules)) {
			CrashLog.logError(
					"PregnancyModeModule",
					"Receive no modules from Firebase");
			return ABTestNames.abTestNames;
		}

		String[] pieces = TextUtils.split(rawModules, ",");
		for (int i = 0; i < pieces.length; ++i) {
			pieces[i] = pieces[i].trim();
		}

		int length = pieces.length;
		// Expects 19 entries. Other counts are logged, but the pieces are still returned
		// unchanged.
		if (length != 19) {
			CrashLog.logError("PregnancyModeModule",
					String.format(Locale.US,
							"Receive %d modules from Firebase, expected %d",
							pieces.length, 19));
		}

		return pieces;
	}

	@Override
	public final int getProductCarouselAdsCount() {
		awaitReady();
		return getIntValue(RC_KEY_PRODUCT_CAROUSEL_ADS_COUNT, 2);
	}

	@Override
	public final String getNotificationsConfig() {
		awaitReady();
		return getStringValue(RC_KEY_APP_WIDGET_CONTENT_JSON);
	}

	@Override
	public final String getOffersConfig() {
		awaitReady();
		return getStringValue(RC_KEY_DDC_SECONDARY_SHOPPING_LINKS_SCHEDULE);
	}

	@Override
	public final boolean isRegPostalAddressTtcEnabled(RegisterActivity activity) {
		if (CommonUtils.isUsOrCanada(activity)) {
			awaitReady();

			// This key has no local default, so a missing or non-numeric value yields the fallback
			// 0 and the method returns false.
			if (getIntValue(RC_KEY_POSTAL_ADDRESS_CAPTURE_TTC_ENABLED, 0) == 1) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final String getWebContentConfig() {
		awaitReady();
		return getStringValue(RC_KEY_PROMO_MODULE_SCHEDULE);
	}

	@Override
	public final boolean isAdditionalInfoInAppConsentScreenEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_EMAIL_CAPTURE_INAPP_CONSENT_SCREEN_ENABLED);
	}

	@Override
	public final int getVariantIndex() {
		awaitReady();
		return getIntValue(RC_KEY_TTC_ADS_LAZY_LOADED_NUMBER, 1);
	}

	@Override
	public final boolean isNimbusEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_NIMBUS_NATIVE_AMERICAN_ENABLED);
	}

	@Override
	public final boolean isSharePregnancyModeEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_SHARE_PREGNANCY_MODE);
	}

	@Override
	public final boolean isCommunityDiscussionCommerceTagsDisclaimerEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_COMMUNITY_DISCUSSION_COMMERCE_TAGS_DISCLAIMER_ENABLED);
	}

	@Override
	public final String getRegistryBuilderModuleConfig() {
		awaitReady();
		return getStringValue(RC_KEY_REGISTRY_BUILDER_MODULE);
	}

	@Override
	public final String getUserSegment() {
		awaitReady();
		return getStringValue(RC_KEY_USER_SEGMENT);
	}

	@Override
	public final String getPromoConfig() {
		awaitReady();
		return getStringValue(RC_KEY_RECOMMENDED_PRODUCT_ROUNDUP_SCHEDULE);
	}

	@Override
	public final boolean isYourBabyVideosEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_YOUR_BABY_HEADER_VIDEO);
	}

	@Override
	public final int[] getModuleOrder() {
		awaitReady();
		int[] indexes = parseIntArray(
				getStringValue(RC_KEY_PREGNANCY_ADS_SKIP_MODULE_NUMBERS));
		// Pregnancy skip list, capped at five entries. The local default "2,4,2,1" gives
		// {2,4,2,1}.
		return indexes.length > 5 ? Arrays.copyOf(indexes, 5) : indexes;
	}

	@Override
	public final String getTimelineConfig() {
		awaitReady();
		return getStringValue(RC_KEY_ADDRESS_CAPTURE_TTC_CONTENT_JSON);
	}

	@Override
	public final boolean isNativeAdsCoverMediaEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_NATIVE_ADS_COVER_MEDIA_ENABLED);
	}

	@Override
	public final String getInAppMessageConfig() {
		awaitReady();
		return getStringValue(RC_KEY_NATIVE_IN_APP_MESSAGES_SCHEDULE);
	}

	@Override
	public final String getMediaConfig() {
		awaitReady();
		return getStringValue(RC_KEY_ADDRESS_CAPTURE_CONTENT_JSON);
	}

	@Override
	public final String getSurveyConfig() {
		awaitReady();
		return getStringValue(RC_KEY_REG_ONBOARDING_ANIMATION_JSON);
	}

	@Override
	public final int getYourBabyBodyAdType() {
		awaitReady();
		return getIntValue(RC_KEY_YOUR_BABY_BODY_AD_TYPE, 0);
	}

	@Override
	public final int[] getCardOrder() {
		awaitReady();
		int[] indexes = parseIntArray(
				getStringValue(RC_KEY_BUILDER_FEED_ADS_SKIP_MODULE_NUMBERS));
		// Keeps only the first parsed number, so both the default "3" and the value "3,5" give
		// {3}.
		return indexes.length > 1 ? Arrays.copyOf(indexes, 1) : indexes;
	}

	@Override
	public final int getLayoutVariant() {
		awaitReady();
		return getIntValue(RC_KEY_TODAY_ADS_LAZY_LOADED_NUMBER, 1);
	}

	@Override
	public final String getDailyTipConfig() {
		awaitReady();
		return getStringValue(RC_KEY_MY_JOURNAL_MEMORY_PHOTO_PROMPTS_CONFIG);
	}

	@Override
	public final int getFirstTimeParentHide() {
		awaitReady();
		// This key has no local default, so an absent or non-numeric value yields 1.
		return getIntValue(RC_KEY_HIDE_FIRST_TIME_PARENT_TOGGLE, 1);
	}

	@Override
	public final boolean isCommunityInlineVideosEnabled() {
		awaitReady();
		return getBooleanValue(RC_KEY_INLINE_VIDEOS_ENABLED);
	}

	/**
	 * Completion listener for the setDefaultsAsync task. It holds its host, but onComplete has an
	 * empty body, so the result of applying the defaults is not acted on.
	 */
	private static class CallbackAdapter<T> implements OnCompleteListener<T> {

		/**
		 * The host provider passed in at construction; onComplete does not read it.
		 */
		FirebaseABProvider mHost;

		CallbackAdapter(FirebaseABProvider host) {
			mHost = host;
		}

		@Override
		public void onComplete(@NonNull Task<T> task) {
		}
	}
}
