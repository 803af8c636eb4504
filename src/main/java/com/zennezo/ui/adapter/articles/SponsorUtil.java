/*
 * Decides how sponsored articles are labelled. A content type counts as sponsored when its upper
 * 16 bits equal 1. The sponsor tier comes from marker strings in an article's content ids, and
 * each tier is mapped to a string resource id for the feed label or the page label. isSponsorTier3
 * combines the type check, the sponsor's name or logo, and the tier-3 marker.
 */
package com.zennezo.ui.adapter.articles;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.ProductSponsor;
import com.qualalia.view.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public final class SponsorUtil {

    @IntDef({TIER_1, TIER_2, TIER_3})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Tier{}
    public static final int TIER_1 = 1;
    public static final int TIER_2 = 2;
    public static final int TIER_3 = 3;

    /**
     * A null sponsor gives false. Otherwise the result is true when either the name or the logo is
     * a non-empty string, so a logo-only sponsor qualifies.
     */
    public static boolean hasNameOrLogo(@Nullable ProductSponsor productSponsor) {
        return productSponsor != null &&
                (!TextUtils.isEmpty(productSponsor.getName()) || !TextUtils.isEmpty(productSponsor.getLogo()));
    }
    /**
     * Only the high 16 bits are compared. For example, 0x00010007 is sponsored, while 0x00020001
     * and 0x00000001 are not.
     */
    public static boolean isSponsoredContentType(int type) {
        return (type & 0xffff0000) == 0x00010000;
    }

    @Tier
    public static int getSponsorTier(@NonNull List<String> contentIds) {
        // "Advertisement" is checked first, so a list with both markers gives TIER_3. A list with
        // neither marker, including an empty list, gives TIER_1.
        return contentIds.contains("Advertisement") ? TIER_3 : contentIds.contains("Sponsored") ? TIER_2 : TIER_1;
    }

    public static boolean isSponsorTier3(@NonNull NativeArticle article) {
        boolean isSponsorTier3;
        if (isSponsoredContentType(article.getContentType())) {
            ProductSponsor productSponsor = article.getProductSponsor();
            List<String> contentIds = article.getTrackingConfig().getContentIds();
            // This is stricter than getSponsorTier: the "Advertisement" id alone is not enough
            // without a sponsor name or logo.
            isSponsorTier3 = hasNameOrLogo(productSponsor) && contentIds.contains("Advertisement");
        } else {
            isSponsorTier3 = false;
        }
        return isSponsorTier3;
    }

    public static int getSponsorFeedTextId(@NonNull List<String> contentIds) {
        int stringId;
        // TIER_1 falls to the default branch, so any tier other than 2 or 3 gets the tier-1 feed
        // text.
        switch (getSponsorTier(contentIds)) {
            case TIER_2:
                stringId = R.string.sponsor_in_feed_tier_2;
                break;
            case TIER_3:
                stringId = R.string.sponsor_in_feed_tier_3;
                break;
            default:
                stringId = R.string.sponsor_in_feed_tier_1;
                break;
        }
        return stringId;
    }

    public static int getSponsorPageFmtTextId(@NonNull List<String> contentIds) {
        int stringId;
        // Uses the same tier rule as the feed text, but returns format strings for the article
        // page.
        switch (getSponsorTier(contentIds)) {
            case TIER_2:
                stringId = R.string.sponsor_in_page_tier_2_fmt;
                break;
            case TIER_3:
                stringId = R.string.sponsor_in_page_tier_3_fmt;
                break;
            default:
                stringId = R.string.sponsor_in_page_tier_1_fmt;
                break;
        }
        return stringId;
    }
}
