/*
 * Static factory that maps an integer content type to an article builder, or throws
 * IllegalArgumentException when no builder fits. Some methods compare the exact value. Others mask
 * it with 0xFFFF0000, so any value that shares the high 16 bits matches. The content-builder
 * methods take content and callbacks instead, create one concrete builder and set its fields
 * before returning it. toTier3Builder takes an existing builder and passes it to a new
 * Tier3ArticleBuilder.
 */
package com.zennezo.ui.adapter.articles;

import android.content.Context;
import android.text.Spannable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.ClickableSpanCallback;

public final class BuilderFactory {

    /**
     * This is an exact-value switch that accepts only 262146 and 65537, each mapped to a different
     * builder. Any other value throws, including 65538. 262146 gives the same builder type here as
     * getInstance gives for it.
     */
    public static BaseArticleBuilder getBabyGuideArticleBuilder(@NonNull Context context, int contentType) {
        switch (contentType) {
            case 262146: {
                return new TrimesterHeaderArticleBuilder(context);
            }
            case 65537: {
                return new BabyGuideArticleBuilder(context);
            }
            default:
                throw new IllegalArgumentException("No trimester article builder for type: " + contentType);
        }
    }

    /**
     * This is an exact match on two values that share one builder type. Unlike the masked methods
     * below, 65539 throws even though it has the same high bits.
     */
    public static BaseArticleBuilder getTrimesterArticleBuilder(@NonNull Context context, int contentType) {
        switch (contentType) {
            case 65537:
            case 65538: {
                return new TrimesterArticleBuilder(context);
            }
            default:
                throw new IllegalArgumentException("No trimester article builder for type: " + contentType);
        }
    }

    /**
     * The mask keeps only the high 16 bits, so 65537 & 0xFFFF0000 = 0x10000 and 65538 also gives
     * 0x10000. Every value from 65536 through 131071 returns an AuthorArticleBuilder. 262146 masks
     * to 262144 and throws.
     */
    public static BaseArticleBuilder getAuthorArticleBuilder(@NonNull Context context, int contentType) {
        // The content type group is kept in the high 16 bits
        switch (contentType & 0xFFFF0000) {
            case 0x10000: {
                return new AuthorArticleBuilder(context);
            }
            default:
                throw new IllegalArgumentException("No author article builder for type: " + contentType);
        }
    }

    public static BaseArticleBuilder getSurveyResultArticleBuilder(@NonNull Context context, int contentType) {
        // This uses the same high-16-bit test as the author method: values 65536 through 131071
        // match and everything else throws.
        switch (contentType & 0xFFFF0000) {
            case 0x10000: {
                return new SurveyResultArticleBuilder(context);
            }
            default:
                throw new IllegalArgumentException("No trimester article builder for type: " + contentType);
        }
    }

    public static BaseArticleBuilder getFeedingPromoArticleBuilder(@NonNull Context context, int contentType) {
        // The mask and range match the two methods above, so these three accept exactly the same
        // inputs and differ only in the builder they return.
        switch (contentType & 0xFFFF0000) {
            case 0x10000: {
                return new FeedingPromoArticleBuilder(context);
            }
            default:
                throw new IllegalArgumentException("No feeding promo article builder for type: " + contentType);
        }
    }

    @NonNull
    public static BaseArticleBuilder getContentBuilder(@NonNull Context context,
                                                       @NonNull Spannable[] contentParagraphs,
                                                       @Nullable final ClickableSpanCallback linkCallback,
                                                       @Nullable final NativeProductsCallback productsCallback,
                                                       @Nullable final AdsTrackingInfoProvider trackingInfoProvider,
                                                       @Nullable final ArticleImageListener articleImageListener,
                                                       @NonNull ViewLifecycleProvider lifecycleProvider,
                                                       boolean trackingAllowed) {
        // A new ContentArticleBuilder is made on every call, so no two callers share one. Absent
        // nullable callbacks are handed to their setters as null.
        ContentArticleBuilder builder = new ContentArticleBuilder(context);
        // Content
        builder.setParagraphs(contentParagraphs);
        // Callbacks
        builder.setOnLinkClickCallback(linkCallback);
        builder.setRecommendedProductsCallback(productsCallback);
        builder.setTrackingInfoProvider(trackingInfoProvider);
        builder.setLifecycleProvider(lifecycleProvider);
        builder.setArticleImageListener(articleImageListener);
        // All three inline flags are set to false whatever the arguments are, so this method never
        // enables inline product carousels, inline video or the video carousel, even when a
        // product callback and tracking provider are supplied.
        builder.setInlineProductCarouselsEnabled(false);
        builder.setInlineVideoEnabled(false);
        builder.setVideoCarouselEnabled(false);
        builder.setTrackingAllowed(trackingAllowed);
        return builder;
    }

    public static BaseArticleBuilder getDailyTipContentBuilder(@NonNull Context context,
                                                               @Nullable String dailyTip,
                                                               @NonNull Spannable[] paragraphs,
                                                               @Nullable final ClickableSpanCallback linkCallback,
                                                               @NonNull final ArticleImageListener articleImageListener,
                                                               @NonNull ViewLifecycleProvider lifecycleProvider,
                                                               boolean trackingAllowed) {
        // Unlike getContentBuilder, this method sets no product callback, tracking provider or
        // inline flags, so those keep whatever values DailyTipArticleBuilder starts with. dailyTip
        // may be null and is passed through unchanged.
        DailyTipArticleBuilder builder = new DailyTipArticleBuilder(context);
        // Content
        builder.setDailyTip(dailyTip);
        builder.setParagraphs(paragraphs);
        // Callbacks
        builder.setOnLinkClickCallback(linkCallback);
        builder.setArticleImageListener(articleImageListener);
        builder.setLifecycleProvider(lifecycleProvider);
        builder.setTrackingAllowed(trackingAllowed);
        return builder;
    }

    public static BaseArticleBuilder getYourBabyBodyContentBuilder(@NonNull Context context,
                                                                   int contentType,
                                                                   @NonNull PregnancyWeekSummary.Article article,
                                                                   @NonNull Spannable[] contentParagraphs,
                                                                   @Nullable final ClickableSpanCallback linkCallback,
                                                                   @NonNull final ArticleImageListener articleImageListener,
                                                                   @NonNull final ArticleVideoListener articleVideoListener,
                                                                   @NonNull ViewLifecycleProvider lifecycleProvider,
                                                                   boolean trackingAllowed) {
        // contentType does not choose the class here; it goes to setWeekArticle together with the
        // article. Every value yields a YourBabyBodyContentBuilder, and nothing in this method
        // throws.
        YourBabyBodyContentBuilder builder = new YourBabyBodyContentBuilder(context);
        // Content
        builder.setWeekArticle(contentType, article);
        builder.setParagraphs(contentParagraphs);
        // Callbacks
        builder.setOnLinkClickCallback(linkCallback);
        builder.setLifecycleProvider(lifecycleProvider);
        builder.setArticleImageListener(articleImageListener);
        // This is the only factory method that sets an ArticleVideoListener.
        builder.setArticleVideoListener(articleVideoListener);
        builder.setTrackingAllowed(trackingAllowed);
        return builder;
    }

    @NonNull
    public static BaseArticleBuilder toTier3Builder(@NonNull BaseArticleBuilder builder) {
        // The given builder is passed to the new Tier3ArticleBuilder's constructor and is not
        // otherwise touched here. The result is a new object, not the argument.
        return new Tier3ArticleBuilder(builder);
    }

    /**
     * Gets default builder for the corresponding {@code contentType}.
     * @return non-null builder.
     */
    public static BaseArticleBuilder getInstance(@NonNull Context context, int contentType) {
        // There is no default branch: unmatched values leave the switch and reach the throw below.
        // The pairs 65537/65538 and 393217/458753 each share a builder type. Matching is exact, so
        // 65539 throws.
        switch (contentType) {
            case 65537:
            case 65538: {
                return new BaseArticleBuilder2(context);
            }
            case 65540: {
                return new MonthByMonthArticleBuilder(context);
            }
            case 327681: {
                return new ProductRoundupArticleBuilder(context);
            }
            case 393217:
            case 458753: {
                return new SublandingArticleBuilder(context);
            }
            case 196609: {
                return new WeekByWeekArticleBuilder(context);
            }
            case 262146: {
                return new TrimesterHeaderArticleBuilder(context);
            }
        }
        throw new IllegalArgumentException("No article builder for type: " + contentType);
    }
}
