/*
 * Builds ad unit id strings for ad requests. Articles, native articles and article ad settings
 * each reduce to an ad zone, which createNativeArticlesUnitId(String) appends to the root after
 * normalizeAdZone. Community topics take their zone from the first attachment's name and end with
 * "//community". Fixed unit ids for other screens and Amazon slot ids chosen by banner size are
 * kept as constants. The nested classes are abstract or have private constructors and hold no
 * members, so they serve only as names.
 */
package com.zennezo.ad;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdSize;

import app.feed.model.Attachment;
import app.feed.model.Group2;

import com.zennezo.content.model.articles.AdConfig;
import com.zennezo.content.model.articles.NativeArticle;

import content.articles.AdSettings;
import content.articles.Article;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

final public class Ad {
    public static final String PREGNANCY_TIP_AD_UNIT =
            "/YOUR_NETWORK_CODE/YOUR_AD_UNIT" + "/pregnancy//tip";
    public static final String PARENTING_TIP_AD_UNIT =
            "/YOUR_NETWORK_CODE/YOUR_AD_UNIT" + "/parenting//tip";
    public static final String COMMUNITY_AD_UNIT =
            "/YOUR_NETWORK_CODE/YOUR_AD_UNIT" + "/community";
    public static final String DISCOVER_COMMUNITY_AD_UNIT =
            "/YOUR_NETWORK_CODE/YOUR_AD_UNIT" + "/discover//community";
    public static final String SEARCH_AD_UNIT =
            "/YOUR_NETWORK_CODE/YOUR_AD_UNIT" + "/search";
    public static final String FEEDING_BREAST_AD_UNIT =
            "/YOUR_NETWORK_CODE/YOUR_AD_UNIT" + "/feeding_bf";
    public static final String FEEDING_BOTTLE_AD_UNIT =
            "/YOUR_NETWORK_CODE/YOUR_AD_UNIT" + "/feeding_bottle";
    public static final String FEEDING_PUMP_AD_UNIT =
            "/YOUR_NETWORK_CODE/YOUR_AD_UNIT" + "/feeding_pump";
    public static final String TRACKER_HISTORY_AD_UNIT =
            "/YOUR_NETWORK_CODE/YOUR_AD_UNIT" + "/tracker_history";
    public static final String JOURNAL_TIMELINE_AD_UNIT =
            "/YOUR_NETWORK_CODE/YOUR_AD_UNIT" + "/journal_timeline";
    public static final String REGISTRY_AD_UNIT =
            "/YOUR_NETWORK_CODE/YOUR_AD_UNIT" + "/registry";
    /**
     * Both position arrays hold the single position 0, yet they are two distinct array objects.
     */
    public static final int[] FIRST_AD_POSITIONS = {0};
    public static final int[] DEFAULT_AD_POSITIONS = {0};

    /**
     * Returns the native ad unit id for the given article ad settings.
     */
    @NonNull
    @SuppressWarnings("unused")
    public static String createNativeArticlesUnitId(AdSettings adSettings) {
        // A null settings object is passed on as a null zone, which yields the bare root unit id.
        return createNativeArticlesUnitId(adSettings == null ? null : adSettings.zone);
    }

    /**
     * Returns the native ad unit id for the given article.
     */
    @NonNull
    public static String createNativeArticlesUnitId(Article article) {
        // The article's ad settings are kept in its video field (the article parser's "Ads" block).
        return createNativeArticlesUnitId(article != null ? article.video : null);
    }

    /**
     * Returns the native ad unit id for a native article, from the ad zone of its ad config.
     */
    @NonNull
    public static String createNativeArticlesUnitId(NativeArticle article) {
        // A null article and an article without an ad config both give a null zone, and so the
        // bare root unit id.
        AdConfig adConfig = article == null ? null : article.getAdConfig();
        return createNativeArticlesUnitId(adConfig == null ? null : adConfig.getAdZone());
    }

    @NonNull
    @SuppressWarnings("WeakerAccess")
    public static String createNativeArticlesUnitId(String zone) {
        // A null or empty zone returns the root with no trailing slash. This check also keeps
        // normalizeAdZone from calling charAt(0) on an empty string.
        if (TextUtils.isEmpty(zone)) {
            return "/YOUR_NETWORK_CODE/YOUR_AD_UNIT";
        } else {
            // <root>/<slug>
            return "/YOUR_NETWORK_CODE/YOUR_AD_UNIT" + '/' + normalizeAdZone(zone);
        }
    }

    /**
     * Returns the native ad unit id for a community topic.
     */
    @NonNull
    public static String createCommunityUnitId(Group2 communityTopic) {
        // Only the first attachment's name is used as the zone, and any further attachments are
        // ignored.
        String adZone = null;
        if (communityTopic != null) {
            Attachment[] attachments = communityTopic.attachments;
            if (attachments != null && attachments.length > 0) {
                adZone = attachments[0].name;
            }
        }
        // A null topic, null or empty attachments, or an empty first name all fall back to
        // COMMUNITY_AD_UNIT. For example, "Trying To Conceive" becomes
        // <root>/trying_to_conceive//community.
        if (TextUtils.isEmpty(adZone)) {
            return COMMUNITY_AD_UNIT;
        } else {
            // <root>//community
            return "/YOUR_NETWORK_CODE/YOUR_AD_UNIT" + '/' + normalizeAdZone(adZone) + "//community";
        }
    }

    @NonNull
    public static String getAmazonSlotUid(@NonNull AdSize size) {
        // Compares by reference with the two AdSize constants, so only those exact instances
        // match; any other size throws IllegalStateException.
        if (size == AdSize.BANNER) {
            return "YOUR_AMAZON_SLOT_UID_BANNER";
        } else
        if (size == AdSize.MEDIUM_RECTANGLE) {
            return "YOUR_AMAZON_SLOT_UID_MEDIUM_RECTANGLE";
        }
        throw new IllegalStateException("Unsupported AdSize: " + size);
    }

    /**
     * Requires a non-empty zone. For example, "/Baby Names/Top" becomes "baby_names//top". Only
     * one leading slash is dropped, so "//Top" first turns into "/Top" and then into "//top".
     */
    @NonNull
    private static String normalizeAdZone(@NonNull String adZone) {
        // Drop a leading slash '/'.
        if (adZone.charAt(0) == '/') {
            adZone = adZone.substring(1);
        }
        // Lowercase, replace spaces with '_' and turn each run of slashes into "//".
        return adZone.toLowerCase(Locale.US).replace(' ', '_').replaceAll("/++", "//");
    }

    /**
     * The private constructor allows only static use.
     */
    private Ad() {}

    public static final class ImaTestPreRollTags {
        private ImaTestPreRollTags() {
            // prevent instantiation
        }
    }

    public static final class ExpectedValues {
        private ExpectedValues() {
            // prevent instantiation
        }
    }

    /**
     * Two families sit on empty abstract bases: ArticleProductAd and CarouselProductAd extend
     * AbstractProductAd, and Ad01 and Ad02 extend AbstractNativeAd.
     */
    public static final class DfpNativeCustomTemplates {
        private DfpNativeCustomTemplates() {
            // prevent instantiation
        }

        public static final class ArticleProductAd extends AbstractProductAd {
            private ArticleProductAd() {
                // prevent instantiation
            }
        }

        public static final class CarouselProductAd extends AbstractProductAd {
            private CarouselProductAd() {
                // prevent instantiation
            }
        }

        public abstract static class AbstractProductAd {}

        public static final class Ad01 extends AbstractNativeAd {
            private Ad01() {
                // prevent instantiation
            }
        }

        public static final class Ad02 extends AbstractNativeAd {
            private Ad02() {
                // prevent instantiation
            }
        }

        public static final class Test {
            private Test() {
                // prevent instantiation
            }
        }

        public abstract static class AbstractNativeAd {}
    }

    /**
     * With SOURCE retention, these annotations are dropped at compile time and cannot be seen
     * through reflection at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ZdConsentValues {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface DeeplinkSrc {}
}
