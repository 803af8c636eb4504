/*
 * Turns a feed ad entry into an integer view type and turns that value back into an inflated view
 * holder. getViewType ORs a holder kind, held in bits 16 to 21, with a layout family, held in bits
 * 22 to 27. createNativeAdViewHolder masks the same int apart to pick a Layouts entry and the
 * matching layout resource. isNativeAdViewType lets a caller tell these packed values from its
 * other view types by range checks on both fields.
 */
package com.zennezo.ad;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zennezo.ad.viewholders.CustomTemplateNativeAdViewHolder;
import com.zennezo.ad.viewholders.NativeAdViewHolder;
import com.zennezo.ad.viewholders.UnifiedNativeAdViewHolder;
import com.zennezo.content.model.ContentType;
import com.zennezo.content.model.PregnancyFeed;
import com.qualalia.view.R;

public class NativeAdFactory {

    /**
     * Family values sit in the layout mask bits: SEARCH is 1<<24, V5 is 3<<22 and V4 is 2<<22, so
     * no two share a value.
     */
    public static final int LAYOUT_TYPE_SEARCH = 1 << 24;
    public static final int LAYOUT_TYPE_V5 = 3 << 22;
    public static final int LAYOUT_TYPE_V4 = 2 << 22;

    /**
     * Each family names four layout resources: custom template and unified, each with and without
     * a cover image. SEARCH reuses one layout for both cover variants.
     */
    public enum Layouts {

        /**
         * Layouts for V4 cards.
         */
        V4(R.layout.view_native_ad_v4_cardview_ct,
                R.layout.view_native_ad_v4_cardview_ct_cover,
                R.layout.view_native_ad_v4_cardview_unified,
                R.layout.view_native_ad_v4_cardview_unified_cover),

        /**
         * Layouts for V5 cards.
         */
        V5(R.layout.view_native_ad_v5_cardview_ct,
                R.layout.view_native_ad_v5_cardview_ct_cover,
                R.layout.view_native_ad_v5_cardview_unified,
                R.layout.view_native_ad_v5_cardview_unified_cover),

        /**
         * Layouts for search results.
         */
        SEARCH(R.layout.view_native_ad_search_ct,
                R.layout.view_native_ad_search_ct,
                R.layout.view_native_ad_search_unified,
                R.layout.view_native_ad_search_unified);

        public int ctLayout;
        public int ctCoverLayout;

        public int unifiedLayout;
        public int unifiedCoverLayout;

        Layouts(int ctLayout, int ctCoverLayout, int unifiedLayout, int unifiedCoverLayout) {
            this.ctLayout = ctLayout;
            this.ctCoverLayout = ctCoverLayout;
            this.unifiedLayout = unifiedLayout;
            this.unifiedCoverLayout = unifiedCoverLayout;
        }
    }

    /**
     * Bits 22 to 27, the layout family field.
     */
    private static final int NATIVE_AD_LAYOUT_MASK = 0xfc00000;
    /**
     * Bits 16 to 21, the holder kind field; the kinds 1<<16 to 4<<16 fit inside it.
     */
    private static final int NATIVE_AD_VIEW_TYPE_MASK = 0x3f0000;

    // View holder types: 65536 custom template with cover, 131072 custom template,
    // 196608 unified with cover, 262144 unified.
    private static NativeAdViewHolder buildViewHolder(LayoutInflater inflater, Layouts nativeAdLayouts, int viewType, ViewGroup parent) {
        final NativeAdViewHolder result;
        switch (viewType) {
            case 65536:
                // Inflating with the parent and false uses the parent for layout parameters
                // without attaching the view to it.
                result = new CustomTemplateNativeAdViewHolder(inflater.inflate(nativeAdLayouts.ctCoverLayout, parent,false));
                break;

            case 131072:
                result = new CustomTemplateNativeAdViewHolder(inflater.inflate(nativeAdLayouts.ctLayout, parent,false));
                break;

            case 196608:
                result = new UnifiedNativeAdViewHolder(inflater.inflate(nativeAdLayouts.unifiedCoverLayout, parent,false));
                break;

            case 262144:
                result = new UnifiedNativeAdViewHolder(inflater.inflate(nativeAdLayouts.unifiedLayout, parent,false));
                break;

            default:
                throw new IllegalArgumentException("Ad type is not supported: " + viewType);
        }
        return result;
    }

    @NonNull
    public static NativeAdViewHolder createNativeAdViewHolder(@NonNull LayoutInflater inflater, int nativeAdLayoutType, @NonNull ViewGroup parent) {
        // Example: 12845056 (0xC40000) masks to 0xC00000, which is V5, and to 0x40000, which is
        // 262144, so a unified holder with V5's unifiedLayout is built.
        final Layouts nativeAdLayouts = getLayout(nativeAdLayoutType & NATIVE_AD_LAYOUT_MASK);
        return buildViewHolder(inflater, nativeAdLayouts, nativeAdLayoutType & NATIVE_AD_VIEW_TYPE_MASK, parent);
    }

    /**
     * Expects the already masked value; an unmasked view type falls to the default case and
     * throws.
     */
    private static Layouts getLayout(final int nativeAdLayoutType) {
        final Layouts result;
        switch (nativeAdLayoutType) {
            case LAYOUT_TYPE_V4:
                result = Layouts.V4;
                break;
            case LAYOUT_TYPE_V5:
                result = Layouts.V5;
                break;
            case LAYOUT_TYPE_SEARCH:
                result = Layouts.SEARCH;
                break;
            default:
                throw new IllegalArgumentException("Not supported layout type: " + nativeAdLayoutType);
        }
        return result;
    }

    private static int getViewHolderType(@NonNull PregnancyFeed.AbstractAdEntry<?> adEntry, boolean calculateCoverViewHolderTypes) {
        final ContentType contentType =  adEntry.getContentType();
        // Cover variants are chosen only when the caller asks for them and the entry has a
        // non-empty cover image URL.
        final boolean isCover = calculateCoverViewHolderTypes && !TextUtils.isEmpty(adEntry.getCoverImageUrl());
        final int result;
        if (contentType == ContentType.DFP_ADS) {
            // The cast relies on DFP_ADS entries being DFPAdEntry instances; subtype 0 maps to
            // custom template and subtype 1 to unified.
            final int subType = ((PregnancyFeed.DFPAdEntry) adEntry).getSubType();
            switch (subType) {
                case 0:
                    result = isCover ? 65536 : 131072;
                    break;
                case 1:
                    result = isCover ? 196608 : 262144;
                    break;
                default:
                    throw new IllegalArgumentException("DFP subtype is not supported: " + subType);
            }
        } else {
            // Any content type other than DFP_ADS throws, so only DFP entries get a view type.
            throw new IllegalArgumentException("Ad type is not supported: " + contentType);
        }
        return result;
    }

    public static int getViewType(@NonNull PregnancyFeed.AbstractAdEntry<?> adEntry, int nativeAdLayout, boolean calculateCoverViewHolderTypes) {
        // The holder kind and layout family occupy separate bits, so OR combines them without
        // loss; for example, 131072 | LAYOUT_TYPE_V4 gives 8519680.
        return getViewHolderType(adEntry, calculateCoverViewHolderTypes) | nativeAdLayout;
    }

    public static boolean isNativeAdViewType(int viewType) {
        final int holderViewType = viewType & NATIVE_AD_VIEW_TYPE_MASK;
        final int nativeAdLayoutType = viewType & NATIVE_AD_LAYOUT_MASK;
        // These are range checks, not exact matches: the holder field must lie from 1<<16 to 4<<16
        // and the layout field from 1<<22 (4194304) to 1<<24.
        return holderViewType >= 65536 && holderViewType <= 262144 && nativeAdLayoutType >= 4194304 && nativeAdLayoutType <= LAYOUT_TYPE_SEARCH;
    }
}
