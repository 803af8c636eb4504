/*
 * Holds default values and int codes for A/B-tested settings, and static accessors that read each
 * setting from one shared ABTestProvider. getProvider creates that provider on first use, under a
 * lock, from the class named in BuildConfig, and initializes it with the application context.
 * Every accessor taking a Context calls getProvider first. Some accessors validate or clamp the
 * raw provider value and fall back to a constant here (ad types, layout types, counts, throttle);
 * others return the provider's value unchanged. parseArticleTemplates turns a comma-separated
 * template list into an int array and drops entries it cannot recognize.
 */
package com.zennezo.abtest;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.articles.ContentTypeUtils;
import com.zennezo.ui.RegisterMode;
import com.zennezo.utils.log.Log;
import com.qualalia.view.BuildConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

/**
 * To set up content and A/B tests.
 *
 */
public final class ABTests {
    /**
     * sanitizeAdType accepts only these two codes; any other value is mapped to ADS_TYPE_NATIVE.
     */
    public static final int ADS_TYPE_NATIVE = 0;
    public static final int ADS_TYPE_BANNER = 1;
    public static final int COMMUNITY_DISCUSSION_1ST_AD_TYPE_DEFAULT = ADS_TYPE_NATIVE;

    @Deprecated
    public static final int BABY_BODY_DETAILS_IMAGE_DEFAULT = 0;
    /**
     * Source retention means this annotation only guides lint on int parameters and returns;
     * nothing checks values at runtime, so accessors validate them by hand.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ADS_TYPE_NATIVE, ADS_TYPE_BANNER})
    public @interface AdsType { }

    /**
     * Screen: Your Baby's Body: Main
     * Ad Type
     */
    public static final int YOUR_BABY_BODY_AD_TYPE_DEFAULT = ADS_TYPE_NATIVE;

    /**
     * getCommunityPollPlacement returns this when the provider gives zero or a negative number.
     */
    public static final int COMMUNITY_POLL_PLACEMENT_DEFAULT = 15;

    /**
     * getCommunityDiscussionItemsPerPage returns this when the provider gives zero or a negative
     * number.
     */
    public static final int COMMUNITY_DISCUSSION_ITEMS_PER_PAGE_DEFAULT = 100;

    public static final int COMMUNITY_DISCUSSION_BANNER_AD_320x50_ENABLED_DEFAULT = 0;

    public static final int COMMUNITY_TOPICS_BANNER_AD_320x50_ENABLED_DEFAULT = 0;
    /**
     * Pregnancy content ads skip N modules
     */
    public static final String PREGNANCY_ADS_SKIP_MODULES_NUMBERS_DEFAULT = "2,4,2,1";

    /**
     * Screen: Today - ads
     * Today content ads skip N modules
     */
    public static final String TODAY_ADS_SKIP_MODULES_NUMBERS_DEFAULT = "2,2,2,2";

    /**
     * Screen: Try to Conceive - ads
     * TTC content ads skip N modules
     */
    public static final String TTC_ADS_SKIP_MODULES_NUMBERS_DEFAULT = "2,2";

    /**
     * getNativeAdsLayoutType passes through only V5; every other provider value, V4 included,
     * becomes NATIVE_ADS_LAYOUT_TYPE_DEFAULT.
     */
    public static final int NATIVE_ADS_LAYOUT_TYPE_V4 = 4;
    public static final int NATIVE_ADS_LAYOUT_TYPE_V5 = 5;
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NATIVE_ADS_LAYOUT_TYPE_V4, NATIVE_ADS_LAYOUT_TYPE_V5,})
    public @interface NativeAdsLayoutType { }

    public static final int NATIVE_ADS_LAYOUT_TYPE_DEFAULT = NATIVE_ADS_LAYOUT_TYPE_V4;

    /**
     * 0 - App will not override ad type setting in ad config
     * 1 - App will show banner ads
     */
    public static final int BANNER_NATIVE_DESIGN_ADS_ENABLED_DEFAULT = 0;

    /**
     * 0 - App will not override ad type setting in ad config
     * 1 - App will show native video ads
     */
    public static final int NATIVE_ADS_COVER_MEDIA_ENABLED_DEFAULT = 1;

    /**
     * Ads slots max count
     */
    public static final int MAX_ADS_COUNT_TODAY = 5;

    /**
     * Ads slots max count
     */
    public static final int MAX_ADS_COUNT_TTC = 5;

    /**
     * Screen: My Pregnancy
     * Ads slots max count
     */
    public static final int MAX_ADS_COUNT_MY_PREGNANCY = 5;

    public static final int COMMUNITY_INLINE_VIDEOS_ENABLED_DEFAULT = 1;

    /**
     * Screen: Community
     */
    public static final int COMMUNITY_LINKS_PREVIEW_DEFAULT = 1;

    /**
     * Screen: Community
     */
    public static final int COMMUNITY_DISCUSSION_CONTENT_DISCLAIMER_ENABLED_DEFAULT = 0;

    public static final int COMMUNITY_DISCUSSION_COMMERCE_TAGS_DISCLAIMER_ENABLED_DEFAULT = 0;

    public static final int POSTAL_ADDRESS_DEFAULT = 0;
    public static final int POSTAL_ADDRESS_TTC_DEFAULT = 0;

    /**
     * Base value for the registration flow setting.
     */
    public static final int REGISTRATION_FLOW_BASE = 0;

    public static final int REGISTRATION_CREATE_ACCOUNT_ENABLED_DEFAULT = 1;
    /**
     * OFF and DEFAULT share the value 0; isRegInterimAnimationsEnabled is true only for exactly
     * REG_INTERIM_ANIMATION_ON, so any other value counts as off.
     */
    public static final int REG_INTERIM_ANIMATION_DEFAULT = 0;
    public static final int REG_INTERIM_ANIMATION_OFF = 0;
    public static final int REG_INTERIM_ANIMATION_ON = 1;

    public static final int REGISTRATION_POSTAL_CODE_ENABLED_DEFAULT = 1;
    public static final int REGISTRATION_ZIP_CODE_ENABLED_DEFAULT = 1;

    /**
     * Generic on/off codes, used as defaults for several flags below.
     */
    public static final int STATE_DISABLED = 0;
    public static final int STATE_ENABLED = 1;

    public static final int MY_PREGNANCY_SURVEY_ENABLED_DEFAULT = STATE_DISABLED;

    public static final int PREBID_ENABLED_DEFAULT = STATE_ENABLED;

    /**
     * The legal texts carry markers: the quoted #action_name# token and link text wrapped in
     * paired #1, #2 (and #3 in the USA text) markers. Any code that replaces them must keep this
     * marker format.
     */
    public static final String LEGAL_INTERNATIONAL_DEFAULT =
            "By tapping \"#action_name#\" you confirm that you are 16 years of age or older, and you" +
            " agree to our #1Terms of Use#1 and #2Privacy Policy#2.";
    public static final String LEGAL_CREATE_ACCOUNT_INTERNATIONAL_DEFAULT = LEGAL_INTERNATIONAL_DEFAULT;
    public static final String LEGAL_CANADA_DEFAULT =
            "By tapping \"#action_name#\" you confirm that you are 16 years of age or older, and you" +
            " agree to our #1Terms of Use#1 and #2Privacy Policy#2.";
    public static final String LEGAL_CREATE_ACCOUNT_CANADA_DEFAULT = LEGAL_CANADA_DEFAULT;
    /**
     * Only the USA sign-in text has the extra sharing sentence with a #3 marker; the USA
     * create-account text below omits it and matches the international wording.
     */
    public static final String LEGAL_USA_DEFAULT =
            "By tapping \"#action_name#\" you confirm that you are 16 years of age or older, and you " +
            "agree to our #1Terms of Use#1 and #2Privacy Policy#2. We use your information to send you " +
            "emails, product samples, and promotions, and may share your information with partners as " +
            "described #3here#3. You can unsubscribe at any time.";
    public static final String LEGAL_CREATE_ACCOUNT_USA_DEFAULT =
            "By tapping \"#action_name#\" you confirm that you are 16 years of age or older, and you" +
            " agree to our #1Terms of Use#1 and #2Privacy Policy#2.";

    public static final int AMAZON_TAM_ENABLED_DEFAULT = 1;

    /**
     * parseArticleTemplates returns this instance for null or empty input; a zero-length array has
     * no elements to change, so one instance can be shared.
     */
    public static final int[] FORCE_WEBVIEW_ARTICLE_TEMPLATES_DEFAULT = new int[0];

    /**
     * Screen: Daily tips
     * Daily Tip CTA
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DAILY_TIP_CTA_TYPE_READ_MORE, DAILY_TIP_CTA_TYPE_CHEVRON, DAILY_TIP_CTA_TYPE_NONE})
    public @interface DailyTipCtaType { }
    /**
     * getDailyTipsCtaType accepts exactly these three codes and maps any other value to
     * DAILY_TIP_CTA_TYPE_NONE.
     */
    public static final int DAILY_TIP_CTA_TYPE_NONE = 0;
    public static final int DAILY_TIP_CTA_TYPE_READ_MORE = 1;
    public static final int DAILY_TIP_CTA_TYPE_CHEVRON = 2;
    public static final int DAILY_TIPS_CTA_TYPE_DEFAULT = DAILY_TIP_CTA_TYPE_NONE;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DAILY_READS_LAYOUT_TYPE_BASE_LINE, DAILY_READS_LAYOUT_TYPE_LARGE_IMAGE})
    public @interface DailyReadsLayoutType { }
    /**
     * getDailyReadsLayoutType accepts these two codes and maps any other value to BASE_LINE.
     */
    public static final int DAILY_READS_LAYOUT_TYPE_BASE_LINE = 0;
    public static final int DAILY_READS_LAYOUT_TYPE_LARGE_IMAGE = 1;
    public static final int DAILY_READS_LAYOUT_TYPE_DEFAULT = DAILY_READS_LAYOUT_TYPE_BASE_LINE;
    /**
     * isBreastFeedingRecommendedVideoCarouselEnabled is true only for VIDEOS (1); READING and
     * unknown values both mean the reading list.
     */
    public static final int BREASTFEEDING_RECOMMENDED_READING = 0;
    public static final int BREASTFEEDING_RECOMMENDED_VIDEOS = 1;
    public static final int BREASTFEEDING_RECOMMENDED_DEFAULT = BREASTFEEDING_RECOMMENDED_READING;
    /**
     * DAILY_READS is 1 and CONTENT_PUSH is 0. isFeedingTrackerRecommendedContentPush is true for
     * every value except 1, so unknown values count as content push.
     */
    public static final int FEEDING_TRACKER_RECOMMENDED_DAILY_READS = 1;
    public static final int FEEDING_TRACKER_RECOMMENDED_CONTENT_PUSH = 0;
    public static final int FEEDING_TRACKER_RECOMMENDED_CONTENT_DEFAULT = FEEDING_TRACKER_RECOMMENDED_CONTENT_PUSH;
    public static final String PROMO_MODULE_DEFAULT = ""; // No Promo Module
    public static final String RECOMMENDED_PRODUCT_ROUNDUP_DEFAULT = "";
    public static final String RECOMMENDED_PRODUCT_SHOPPING_LINKS_DEFAULT = "";

    public static final String USER_SEGMENT_DEFAULT = "";

    public static final int FEEDING_HISTORY_CONTENT_AD_DEFAULT = STATE_ENABLED;
    public static final int FEEDING_HISTORY_TOP_BANNER_AD_DEFAULT = STATE_ENABLED;
    public static final int REGISTRY_BUILDER_TOOL_DISABLED = 0;
    public static final int REGISTRY_BUILDER_TOOL_ENABLED = 1;
    /**
     * Default Registry Builder Tool value.
     */
    public static final int REGISTRY_BUILDER_TOOL_DEFAULT = REGISTRY_BUILDER_TOOL_DISABLED;

    /**
     * The deprecated BABY_BODY_DETAILS_IMAGE_DEFAULT has the same value as HORIZONTAL.
     */
    public static final int BABY_BODY_DETAILS_IMAGE_HORIZONTAL = 0;
    public static final int BABY_BODY_DETAILS_IMAGE_SQUARE = 1;

    /**
     * Screen: Get discounts
     * Enables user name and password fields in the 'Get discounts' form.
     */
    public static final int INITIAL_REG_USERNAME_PWD_ENABLED_DEFAULT = 0;

    /**
     * Screen: Intro screens after registration
     * Controls number for the "STEPS TO COMPLETE YOUR PROFILE"
     */
    public static final int STEPS_TO_COMPLETE_PROFILE_DEFAULT = 0;
    /**
     * Version: 0 - Warm
     */
    public static final int STEPS_TO_COMPLETE_PROFILE_WARM = 0;

    /**
     * isFirstTimeParentHide is true only for exactly FIRST_TIME_PARENT_HIDE, so the default and
     * any unknown value mean shown.
     */
    public static final int FIRST_TIME_PARENT_SHOW_DEFAULT = 1;
    /**
     * Version: 0 - Hide
     */
    public static final int FIRST_TIME_PARENT_HIDE = 0;
    /**
     * Version: 1 - Show
     */
    public static final int FIRST_TIME_PARENT_SHOW = 1;

    /**
     * getStepsToCompleteProfileStyle does not check the provider value against these two codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STEPS_TO_COMPLETE_PROFILE_WARM, STEPS_TO_COMPLETE_PROFILE_COOL})
    public @interface StepsToCompleteProfileStyle { }
    /**
     * Version: 1 - Cool
     */
    public static final int STEPS_TO_COMPLETE_PROFILE_COOL = 1;

    /**
     * Autocomplete suggestions default to off.
     */
    public static final int POSTAL_ADDRESS_AUTOCOMPLETE_SUGGESTIONS_ENABLED_DEFAULT = STATE_DISABLED;

    /**
     * Throttle (in milliseconds) before starting Postal Address autocomplete query upon user input.
     */
    public static final long POSTAL_ADDRESS_AUTOCOMPLETE_SUGGESTIONS_THROTTLE_MS_DEFAULT = 700;

    /**
     * Max value (in milliseconds) for throttle before starting Postal Address autocomplete query upon user input.
     */
    public static final long MAX_POSTAL_ADDRESS_AUTOCOMPLETE_SUGGESTIONS_THROTTLE_MS = 60000;

    /**
     * getProductCarouselAdsCount clamps the provider value to the range 0 to
     * MAX_ADS_COUNT_PRODUCT_CAROUSEL.
     */
    public static final int PRODUCT_CAROUSEL_ADS_COUNT_DEFAULT = 2;
    public static final int MAX_ADS_COUNT_PRODUCT_CAROUSEL = 2;

    /**
     * Week bounds for the address capture prompt. ABUtils declares its own copies of the min and
     * max and clamps with those; getAddressCapturePromptShowWeek here applies none of them.
     */
    public static final int ADDRESS_CAPTURE_PROMPT_DEFAULT_WEEK = 13;
    public static final int ADDRESS_CAPTURE_PROMPT_MIN_WEEK = 3;
    public static final int ADDRESS_CAPTURE_PROMPT_MAX_WEEK = 40;

    public static final int PREGNANCY_LOCAL_NOTIFICATIONS_ENABLED_DEFAULT = STATE_ENABLED;

    /**
     * State disabled for A/B test
     */
    public static final int REGISTRATION_PROGRESS_INVISIBLE = 0;
    /**
     * State enabled for A/B test
     */
    public static final int REGISTRATION_PROGRESS_VISIBLE = 1;

    /**
     * Screen: Registration steps
     * Controls progress bar visibility.
     */
    public static final int REGISTRATION_PROGRESS_DEFAULT_VISIBILITY = REGISTRATION_PROGRESS_INVISIBLE;

    /**
     * Guards the lazy creation in getProvider. It is public, so other code can synchronize on the
     * same monitor.
     */
    public static final Object lock = new Object();

    /**
     * Shared provider, created lazily by getProvider. It is public and writable, so assigning it
     * before the first getProvider call skips both createProvider and init.
     */
    public static ABTestProvider provider;

    /**
     * Returns the shared provider, creating and initializing it on the first call. The null check
     * and init both run inside the lock, so concurrent first callers wait and only one instance is
     * built and initialized.
     */
    @NonNull
    public static ABTestProvider getProvider(@NonNull Context context) {
        synchronized (lock) {
            if (provider == null) {
                provider = createProvider();
                // init receives the application context rather than the caller's context, so the
                // long-lived provider holds no reference to a short-lived Activity.
                provider.init((Application) context.getApplicationContext());
            }
        }
        return provider;
    }

    /**
     * Instantiates the provider class from BuildConfig through reflection, which needs an
     * accessible no-argument constructor. A missing class or a failed instantiation is logged to
     * Crashlytics and rethrown as IllegalArgumentException. A class that is not an ABTestProvider
     * fails the cast with ClassCastException, which is not caught here.
     */
    public static ABTestProvider createProvider() {
        final Class<?> tClass = BuildConfig.AB_TEST_PROVIDER_CLASS;
        if (tClass == null) {
            Log.crashlytics("ABTests", "AB provider is missing");
            throw new IllegalArgumentException("AB provider is missing");
        }
        try {
            return (ABTestProvider) tClass.newInstance();
        } catch (InstantiationException e) {
            Log.crashlytics("ABTests", "getInstance()", e);
            throw new IllegalArgumentException("Can't instantiate class: " + tClass, e);
        } catch (IllegalAccessException e) {
            Log.crashlytics("ABTests", "getInstance()", e);
            throw new IllegalArgumentException("Can't instantiate class: " + tClass, e);
        }
    }

    @NonNull
    public static int[] parseArticleTemplates(@Nullable String templatesCSV) {
        if (TextUtils.isEmpty(templatesCSV)) {
            return FORCE_WEBVIEW_ARTICLE_TEMPLATES_DEFAULT;
        }

        final String[] templateStrings = TextUtils.split(templatesCSV, ",");
        int containerSize = templateStrings.length;
        // Sized for the case where every entry is recognized; n counts the slots actually filled.
        int[] list = new int[containerSize];
        int n = 0;
        for (String str: templateStrings) {
            int template = ContentTypeUtils.parseTemplate(str.trim());
            // 0 means the template could not be recognized
            if (template != 0) {
                list[n++] = template;
            }
        }

        // Copies only when something was dropped; when every entry parsed, the array built in the
        // loop is returned as is.
        if (n < containerSize) {
            // Truncating.
            list = Arrays.copyOf(list, n);
        }

        return list;
    }

    @NonNull
    public static AppRatingConfig getAppRatingConfig(@NonNull Context context) {
        return AppRatingConfigMapper.map(getProvider(context).getAppRatingConfig());
    }

    public static int[] getForceWebViewArticleTemplates(@NonNull Context context) {
        // The provider supplies the raw CSV; parsing and dropping of unknown templates happen in
        // parseArticleTemplates.
        return parseArticleTemplates(getProvider(context).getForceWebViewArticleTemplatesRaw());
    }

    @NonNull
    public static InterstitialAdConfig getInterstitialAdsPregnancyConfig(@NonNull Context context) {
        return InterstitialAdConfigMapper.map(getProvider(context).getInterstitialAdsConfig());
    }

    @Nullable
    public static AddressCaptureContent getRegistrationAddressCaptureState(@NonNull Context context,
            RegisterMode mode) {
        String jsonString = "";
        if (mode == RegisterMode.TTC) {
            jsonString = getProvider(context).getRegistrationAddressCaptureJsonTTC();
        } else if (mode == RegisterMode.PREGNANCY || mode == RegisterMode.PARENTING) {
            jsonString = getProvider(context).getRegistrationAddressCaptureJson();
        }
        return AddressCaptureParser.parse(context, mode, jsonString);
    }

    public static @NonNull RegistrationContent getRegistrationContent(@NonNull Context context) {
        return RegistrationContentParser.parse(context, getProvider(context).getRegistrationContentJson());
    }

    @Deprecated
    public static int sanitizeAdType(int adType) {
        switch (adType) {
            case ADS_TYPE_NATIVE:
            case ADS_TYPE_BANNER: {
                return adType;
            }
            default: {
                return ADS_TYPE_NATIVE;
            }
        }
    }

    public static int getAdTypeYourBabyBodyDetails(@NonNull Context context) {
        return sanitizeAdType(getProvider(context).getAdTypeYourBabyBodyDetails());
    }

    public static int getAddressCapturePromptShowWeek(@NonNull Context context) {
        // Returned unclamped. The ADDRESS_CAPTURE_PROMPT week bounds are applied only in ABUtils,
        // which reads a different source.
        return getProvider(context).getAddressCapturePromptShowWeek();
    }

    public static @NonNull String[] getChildModeModules(@NonNull Context context) {
        return getProvider(context).getChildModeModules();
    }

    public static int getCommunityDiscussion1stAdType(@NonNull Context context) {
        return sanitizeAdType(getProvider(context).getCommunityDiscussion1stAdType());
    }

    public static int getCommunityDiscussionItemsPerPage(@NonNull Context context) {
        final int res = getProvider(context).getCommunityDiscussionItemsPerPage();
        // Zero or negative means unset, so 0 becomes 100 and 40 stays 40.
        return res > 0 ? res : COMMUNITY_DISCUSSION_ITEMS_PER_PAGE_DEFAULT;
    }

    public static int getCommunityPollPlacement(@NonNull Context context) {
        final int res = getProvider(context).getCommunityPollPlacement();
        // Zero or negative means unset, so -1 becomes 15.
        return res > 0 ? res : COMMUNITY_POLL_PLACEMENT_DEFAULT;
    }

    public static int getDailyReadsLayoutType(@NonNull Context context) {
        final int res = getProvider(context).getDailyReadsLayoutType();
        // Codes 0 and 1 pass through; for example, 3 falls out of the switch and becomes
        // BASE_LINE.
        switch (res) {
            case DAILY_READS_LAYOUT_TYPE_BASE_LINE:
            case DAILY_READS_LAYOUT_TYPE_LARGE_IMAGE: {
                return res;
            }
        }
        return DAILY_READS_LAYOUT_TYPE_BASE_LINE;
    }

    public static int getDailyTipsCtaType(@NonNull Context context) {
        final int res = getProvider(context).getDailyTipCTA();
        // Codes 0 to 2 pass through; for example, 5 becomes NONE.
        switch (res) {
            case DAILY_TIP_CTA_TYPE_READ_MORE:
            case DAILY_TIP_CTA_TYPE_CHEVRON:
            case DAILY_TIP_CTA_TYPE_NONE: {
                return res;
            }
        }
        return DAILY_TIP_CTA_TYPE_NONE;
    }

    /**
     * The legal text getters return the provider's string directly, with no fallback to the
     * LEGAL_*_DEFAULT constants here.
     */
    public static String getLegalCreateAccountTextCanada(@NonNull Context context) {
        return getProvider(context).getLegalCreateAccountTextCanada();
    }

    public static String getLegalCreateAccountTextInternational(@NonNull Context context) {
        return getProvider(context).getLegalCreateAccountTextInternational();
    }

    public static String getLegalCreateAccountTextUSA(@NonNull Context context) {
        return getProvider(context).getLegalCreateAccountTextUSA();
    }

    public static String getLegalTextCanada(@NonNull Context context) {
        return getProvider(context).getLegalTextCanada();
    }

    public static String getLegalTextInternational(@NonNull Context context) {
        return getProvider(context).getLegalTextInternational();
    }

    public static String getLegalTextUSA(@NonNull Context context) {
        return getProvider(context).getLegalTextUSA();
    }

    public static @NativeAdsLayoutType int getNativeAdsLayoutType(@NonNull Context context) {
        int res = getProvider(context).getNativeAdsLayoutType();
        // Only 5 survives the switch. For example, 4 becomes 4 through the default branch, 5 stays
        // 5, and 9 becomes 4.
        switch (res) {
            case NATIVE_ADS_LAYOUT_TYPE_V5: {
                break;
            }
            default:
                res = NATIVE_ADS_LAYOUT_TYPE_DEFAULT;
        }
        return res;
    }

    public static long getPostalAddressAutocompleteSuggestionsThrottleMs(@NonNull Context context) {
        long res = getProvider(context).getPostalAddressAutocompleteSuggestionsThrottleMs();
        // Clamps to 0 to 60000 ms: -5 becomes 0, 90000 becomes 60000, and 700 is unchanged.
        if (res < 0) {
            res = 0;
        } else if (res > MAX_POSTAL_ADDRESS_AUTOCOMPLETE_SUGGESTIONS_THROTTLE_MS) {
            res = MAX_POSTAL_ADDRESS_AUTOCOMPLETE_SUGGESTIONS_THROTTLE_MS;
        }
        return res;
    }

    public static @NonNull int[] getPregnancyAdsSkipModulesNumbers(@NonNull Context context) {
        // The skip-module arrays come straight from the provider; the "2,4,2,1"-style string
        // defaults above are not parsed here.
        return getProvider(context).getPregnancyAdsSkipModulesNumbers();
    }

    public static @NonNull String[] getPregnancyModeModules(@NonNull Context context) {
        return getProvider(context).getPregnancyModeModules();
    }

    public static int getProductCarouselAdsCount(@NonNull Context context) {
        int productCarouselCount = getProvider(context).getProductCarouselAdsCount();
        // Clamps to 0 to 2: -1 becomes 0, 5 becomes 2, and 1 stays 1.
        return productCarouselCount < 0 ?
                0 : productCarouselCount > MAX_ADS_COUNT_PRODUCT_CAROUSEL ?
                    MAX_ADS_COUNT_PRODUCT_CAROUSEL : productCarouselCount;
    }

    public static @NonNull String getPromoModule(@NonNull Context context) {
        return getProvider(context).getPromoModules();
    }

    /**
     * Despite the Default in the name, this returns the provider's current schedule string.
     */
    public static @NonNull String getRecommendedProductRoundupDefault(@NonNull Context context) {
        return getProvider(context).getRecommendedProductRoundupSchedule();
    }

    public static @NonNull String getRecommendedProductShoppingLinksScheduleDefault(@NonNull Context context) {
        return getProvider(context).getRecommendedProductShoppingLinksSchedule();
    }

    /**
     * Returned without validation, so values other than WARM and COOL reach callers.
     */
    public static int getStepsToCompleteProfileStyle(@NonNull Context context) {
        return getProvider(context).getStepsToCompleteProfileStyle();
    }

    public static @NonNull int[] getTTCAdsSkipModulesNumbers(@NonNull Context context) {
        return getProvider(context).getTTCAdsSkipModulesNumbers();
    }

    public static @NonNull int[] getTodayAdsSkipModulesNumbers(@NonNull Context context) {
        return getProvider(context).getTodayAdsSkipModulesNumbers();
    }

    public static String getUserSegment(@NonNull Context context) {
        return getProvider(context).getUserSegment();
    }

    public static boolean isAdsCoverMediaEnabled(@NonNull Context context) {
        return getProvider(context).isNativeAdsCoverMediaEnabled();
    }

    public static boolean isAmazonBannerAdsEnabled(@NonNull Context context) {
        return getProvider(context).isAmazonBannerAdsEnabled();
    }

    public static boolean isBannerNativeDesignAdsEnabled(@NonNull Context context) {
        return getProvider(context).isBannerNativeDesignAdsEnabled();
    }

    public static boolean isBreastFeedingRecommendedVideoCarouselEnabled(@NonNull Context context) {
        return getProvider(context).getBreastFeedingRecommendedContent() == BREASTFEEDING_RECOMMENDED_VIDEOS;
    }

    public static boolean isCommunityDiscussionBannerAdEnabled(@NonNull Context context) {
        return getProvider(context).isCommunityDiscussionBannerAdEnabled();
    }

    public static boolean isCommunityDiscussionCommerceTagsDisclaimerEnabled(@NonNull Context context) {
        return getProvider(context).isCommunityDiscussionCommerceTagsDisclaimerEnabled();
    }

    public static boolean isCommunityDiscussionContentDisclaimerEnabled(@NonNull Context context) {
        return getProvider(context).isCommunityDiscussionContentDisclaimerEnabled();
    }

    public static boolean isCommunityInlineVideosEnabled(@NonNull Context context) {
        return getProvider(context).isCommunityInlineVideosEnabled();
    }

    public static boolean isCommunityPreviewLinksEnabled(@NonNull Context context) {
        return getProvider(context).isCommunityPreviewLinksEnabled();
    }

    public static boolean isCommunityTopicsBannerAdEnabled(@NonNull Context context) {
        return getProvider(context).isCommunityTopicsBannerAdEnabled();
    }

    public static boolean isFeedingHistoryContentAdEnabled(@NonNull Context context) {
        return getProvider(context).isFeedingHistoryContentAdEnabled();
    }

    public static boolean isFeedingHistoryTopBannerAdEnabled(@NonNull Context context) {
        return getProvider(context).isFeedingHistoryTopBannerAdEnabled();
    }

    public static boolean isFeedingTrackerRecommendedContentPush(@NonNull Context context) {
        // Compared against DAILY_READS with !=, so only the value 1 turns content push off.
        return getProvider(context).getFeedingTrackerRecommendedContent() !=
                FEEDING_TRACKER_RECOMMENDED_DAILY_READS;
    }

    public static boolean isFirstTimeParentHide(@NonNull Context context) {
        return getProvider(context).getFirstTimeParentState() == FIRST_TIME_PARENT_HIDE;
    }

    public static boolean isPostalAddressAutocompleteSuggestionsEnabled(@NonNull Context context) {
        return getProvider(context).isPostalAddressAutocompleteSuggestionsEnabled();
    }

    public static boolean isPostalAddressEnabled(Context context) {
        // These postal and registration checks pass the context on, because the provider's
        // versions take it as an argument.
        return getProvider(context).isPostalAddressEnabled(context);
    }

    public static boolean isPostalAddressTTCEnabled(Context context) {
        return getProvider(context).isPostalAddressTTCEnabled(context);
    }

    public static boolean isPrebidBannerAdsEnabled(@NonNull Context context) {
        return getProvider(context).isPrebidBannerAdsEnabled();
    }

    public static boolean isPregnancyLocalNotificationsEnabled(@NonNull Context context) {
        return getProvider(context).isPregnancyLocalNotificationsEnabled();
    }

    public static boolean isPregnancySurveyEnabled(@NonNull Context context) {
        return getProvider(context).isPregnancySurveyEnabled();
    }

    public static boolean isRegInterimAnimationsEnabled(@NonNull Context context) {
        // Only exactly 1 enables the animations.
        return getProvider(context).getRegInterimAnimationsState() == REG_INTERIM_ANIMATION_ON;
    }

    public static boolean isRegProgressBarVisible(@NonNull Context context) {
        // Only exactly REGISTRATION_PROGRESS_VISIBLE shows the bar; the default and unknown values
        // hide it.
        return getProvider(context).getRegProgressBarVisibility() == REGISTRATION_PROGRESS_VISIBLE;
    }

    public static boolean isRegistrationCreateAccountEnabled(@NonNull Context context) {
        return getProvider(context).isRegistrationCreateAccountEnabled();
    }

    public static boolean isRegistrationPostalCodeEnabled(Context context) {
        return getProvider(context).isRegistrationPostalCodeEnabled(context);
    }

    public static boolean isRegistrationZipCodeEnabled(Context context) {
        return getProvider(context).isRegistrationZipCodeEnabled(context);
    }

    public static boolean isRegistryBuilderToolEnabled(@NonNull Context context) {
        return getProvider(context).isRegistryBuilderToolEnabled();
    }

    public static boolean isUserNamePasswordInAdditionalEnabled(@NonNull Context context) {
        return getProvider(context).isUserNamePasswordInAdditionalEnabled();
    }

    public static void newSession(Context context) {
        // Creates the provider first if needed, then forwards the session start with the caller's
        // context.
        getProvider(context).newSession(context);
    }

    public static boolean yourBabyVideosEnabled(@NonNull Context context) {
        return getProvider(context).yourBabyVideosEnabled();
    }
}
