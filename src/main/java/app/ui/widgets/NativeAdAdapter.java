/*
 * Fills ad slots of an AdsLinearLayout with native ad views, one slot per array index, keeping per
 * slot the entry, the slot view, its R.id.ads group, the view holder and its view type in parallel
 * arrays. attach sets the container that bindSlot needs, releaseSlot empties a slot, and detach
 * releases them all; setAds swaps the entries and requests a layout, and onCloseAd empties the
 * slot of a closed ad. Mode 0 uses list-item layouts and the SlotIndexHelper rule, other modes the
 * banner rule.
 */
package app.ui.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennezo.R;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.NativeAdFactory;
import com.zennezo.ad.viewholders.NativeAdViewHolder;
import com.zennezo.ad.viewholders.OnNativeAdCloseListener;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.ui.view.AdsLinearLayout;
import com.zennezo.utils.CommonUtils;

import java.util.Arrays;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;

public final class NativeAdAdapter implements OnNativeAdCloseListener, AdSlotCallbacks {

    /**
     * ads keeps the entries as set; adsCopy starts equal but loses an entry when its ad is closed,
     * and bindSlot reads only adsCopy.
     */
    public final AbstractAdEntry<?>[] ads;
    public final AbstractAdEntry<?>[] adsCopy;
    public final ViewGroup[] groups;
    public final View[] views;
    public final NativeAdViewHolder[] holders;
    /**
     * -1 marks a slot without a holder; otherwise the view type of its holder, compared on each
     * rebind.
     */
    public final int[] viewTypes;
    public final NativeAdStrategy strategy;
    public final int mode;

    public LayoutInflater inflater;
    public AdsLinearLayout container;
    public OnNativeAdCloseListener closeListener;

    public NativeAdAdapter(int count, NativeAdStrategy strategy, int mode) {
        this.mode = mode;
        ads = new AbstractAdEntry<?>[count];
        adsCopy = new AbstractAdEntry<?>[count];
        holders = new NativeAdViewHolder[count];
        viewTypes = new int[count];
        groups = new ViewGroup[count];
        views = new View[count];
        this.strategy = strategy;
    }

    public void setAds(AbstractAdEntry<?>[] entries) {
        AbstractAdEntry<?>[] ads = this.ads;
        // Compared with ads rather than adsCopy, so passing the same entries again does not bring
        // back a closed ad; Arrays.equals compares element by element.
        if (!Arrays.equals(ads, entries)) {
            Arrays.fill(ads, null);
            AbstractAdEntry<?>[] copy = this.adsCopy;
            Arrays.fill(copy, null);

            // More entries than slots make arraycopy throw; fewer leave the remaining slots null,
            // and null clears every slot.
            if (entries != null) {
                System.arraycopy(entries, 0, ads, 0, entries.length);
                System.arraycopy(entries, 0, copy, 0, entries.length);
            }

            AdsLinearLayout container = this.container;
            if (container != null) {
                // Every stored slot position is reset to -2, the value the index helpers return
                // for an empty container, before a new layout pass.
                Arrays.fill(container.adSlotPositions, -2);
                container.requestLayout();
            }
        }
    }

    @Override
    public void releaseSlot(int slot) {
        views[slot] = null;

        // The holder is recycled before its views leave the group, and the view type goes back to
        // -1 so the next bind builds a new holder.
        NativeAdViewHolder holder = holders[slot];
        if (holder != null) {
            recycleHolder(holder);
            holders[slot] = null;
        }

        viewTypes[slot] = -1;

        ViewGroup group = groups[slot];
        if (group != null) {
            group.removeAllViews();
        }
        groups[slot] = null;
    }

    @Override
    public int findPosition(AdsLinearLayout container, int index, int childCount) {
        // childCount is unused; mode 0 places the slot after the last non-ad child, other modes
        // follow the banner rule.
        switch (mode) {
            case 0: {
                return SlotIndexHelper.findSlotIndex(container, index);
            }

            default: {
                return BannerSlotIndexHelper.findBannerSlotIndex(container, index);
            }
        }
    }

    @Override
    public void bindSlot(AdsLinearLayout container, View view, int slot) {
        // The view and its group are stored even without an ad, so releaseSlot and detach still
        // reach them.
        views[slot] = view;

        ViewGroup adContainer = (ViewGroup) view.findViewById(R.id.ads);
        groups[slot] = adContainer;

        AbstractAdEntry<?> ad = adsCopy[slot];

        // Nothing is bound when the ad was closed or never set, the view has no R.id.ads group, or
        // attach has not run.
        if (ad != null && adContainer != null && this.container != null) {
            NativeAdViewHolder holder = holders[slot];
            int viewType = viewTypes[slot];

            NativeAdStrategy strategy = this.strategy;
            boolean shouldDisplayCoverImage = AdUtils.shouldDisplayCoverImage(strategy, ad);
            int newViewType = NativeAdFactory.getViewType(ad, strategy.getLayoutType(), shouldDisplayCoverImage);

            // A holder is reused only when the entry needs the same view type; otherwise the old
            // one is recycled, the group emptied and a new holder inflated into it, with closes
            // reported back to onCloseAd.
            if (holder == null || viewType != newViewType) {
                NativeAdViewHolder oldHolder = holders[slot];
                if (oldHolder != null) {
                    recycleHolder(oldHolder);
                    holders[slot] = null;
                }

                viewTypes[slot] = -1;

                ViewGroup group = groups[slot];
                if (group != null) {
                    group.removeAllViews();
                }

                if (inflater == null) {
                    inflater = LayoutInflater.from(this.container.getContext());
                }

                holder = NativeAdFactory.createNativeAdViewHolder(inflater, newViewType, adContainer);
                holder.setOnCloseListener(this);

                holders[slot] = holder;
                viewTypes[slot] = newViewType;

                adContainer.addView(holder.itemView);
            }

            switch (mode) {
                case 0: {
                    // Shows the top ancestor again, since recycleHolder hides it in mode 0.
                    View topView = CommonUtils.findAncestorWithId(R.id.top, holder.itemView);
                    if (topView != null) {
                        topView.setVisibility(View.VISIBLE);
                    }

                    holder.bindView(ad, this.strategy);
                    break;
                }

                default: {
                    holder.bindView(ad, this.strategy);
                    break;
                }
            }

            AdUtils.addDebugInfo(adContainer, holder);
        }
    }

    @Override
    public void detach(AdsLinearLayout container) {
        // Releases each slot that still has a view, then drops the container and inflater so they
        // are taken afresh after the next attach.
        View[] views = this.views;
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) {
                releaseSlot(i);
            }
        }

        this.container = null;
        inflater = null;
    }

    @Override
    public View createView(AdsLinearLayout parent) {
        switch (mode) {
            case 0: {
                // Mode 0 picks the divider layout when the strategy supports dividers and returns
                // the view invisible; other modes inflate the plain native layout, both using the
                // parent only for layout parameters.
                int layoutResId = strategy.isDividerSupported()
                        ? R.layout.ad_native_divider_listview_item
                        : R.layout.ad_native_listview_item;

                if (inflater == null) {
                    inflater = LayoutInflater.from(parent.getContext());
                }

                View view = inflater.inflate(layoutResId, parent, false);
                view.setVisibility(View.INVISIBLE);
                return view;
            }

            default: {
                if (inflater == null) {
                    inflater = LayoutInflater.from(parent.getContext());
                }

                return inflater.inflate(R.layout.ad_native, parent, false);
            }
        }
    }

    @Override
    public void attach(AdsLinearLayout container) {
        this.container = container;
    }

    @Override
    public void onCloseAd(AbstractAdEntry<?> ad) {
        // Finds the closed ad by identity and handles only the first match; an ad not among the
        // entries is neither handled nor forwarded.
        AbstractAdEntry<?>[] ads = this.ads;
        for (int i = 0, length = ads.length; i < length; ++i) {
            if (ads[i] == ad) {
                adsCopy[i] = null;

                View v = views[i];
                AdsLinearLayout container = this.container;

                // When removeAdView does not take the view out, the slot is released and the view
                // removed from the container directly.
                if (v != null && container != null && !container.removeAdView(v)) {
                    releaseSlot(i);
                    container.removeView(v);
                }

                if (closeListener != null) {
                    closeListener.onCloseAd(ad);
                }

                break;
            }
        }
    }

    public void recycleHolder(NativeAdViewHolder holder) {
        switch (mode) {
            case 0: {
                View topView = CommonUtils.findAncestorWithId(R.id.top, holder.itemView);
                if (topView != null) {
                    topView.setVisibility(View.INVISIBLE);
                }
                // The close listener is cleared before recycling so a recycled holder no longer
                // reports to this adapter; mode 0 hides the top ancestor first.
                holder.setOnCloseListener(null);
                holder.recycle();
                break;
            }

            default: {
                holder.setOnCloseListener(null);
                holder.recycle();
                break;
            }
        }
    }

}
