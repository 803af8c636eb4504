/*
 * Shows one banner ad inside a container view on a feeding screen. setContainer inflates a new
 * banner view holder into each new container, first detaching the previous holder's view.
 * onAdsReceived binds the first received banner request to that holder, using a state pool
 * obtained from the item callback. The pool is recycled whenever the list changes and on recycle,
 * so banner state is not carried over between ads.
 */
package com.zennezo.ui.feeding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.CorrelatorProvider;
import com.zennezo.ad.viewholders.BannerAdsViewHolder;
import com.zennezo.ad.viewholders.BannerNativeDesignAdsViewHolder;
import com.zennezo.ui.fragment.ItemCallback;
import androidx.loader.app.LoaderManager;

import java.util.List;
import java.util.Objects;

public final class FeedingBannerAdController extends BaseNativeAdLoader implements RecyclableView {
    /**
     * Last list received; compared with equals so an equal delivery does not rebind.
     */
    public List ads;
    public BannerNativeDesignAdsViewHolder bannerHolder;
    public ViewGroup container;
    public final LayoutInflater inflater;
    public final ItemCallback host;
    public final BannerAdsViewHolder.StatePool statePool;

    public FeedingBannerAdController(BaseFeedingFragment baseFeedingFragment, int i, ItemCallback itemCallback, CorrelatorProvider correlatorProvider) {
        super(baseFeedingFragment.requireContext(), LoaderManager.getInstance(baseFeedingFragment), i, correlatorProvider);
        this.statePool = BannerAdsViewHolder.StatePool.getInstance(itemCallback);
        this.inflater = LayoutInflater.from(baseFeedingFragment.getContext());
        this.host = itemCallback;
    }

    /**
     * Nothing to do here; binding happens when ads arrive.
     */
    @Override
    public final void bind() {
    }

    @Override
    public final void onAdsReceived(List list) {
        // Example: receiving an equal list twice binds once; receiving an empty list after a full
        // one recycles the pool and binds nothing new.
        if (!Objects.equals(this.ads, list)) {
            this.ads = list;
            BannerAdsViewHolder.StatePool statePool = this.statePool;
            statePool.recycle();
            if (list != null && !list.isEmpty()) {
                // Only the first request is shown; bannerHolder must already exist from
                // setContainer.
                this.bannerHolder.bindView((BannerAdRequest) list.get(0), statePool);
            }
        }
    }

    @Override
    public final void recycle() {
        BannerNativeDesignAdsViewHolder bannerNativeDesignAdsViewHolder = this.bannerHolder;
        if (bannerNativeDesignAdsViewHolder != null) {
            bannerNativeDesignAdsViewHolder.recycle();
            // The item view is detached from its parent so the same view is never left attached
            // when it is discarded.
            ViewParent parent = bannerNativeDesignAdsViewHolder.itemView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(bannerNativeDesignAdsViewHolder.itemView);
            }
        }
        // The pool is recycled even when no holder was ever created.
        this.statePool.recycle();
    }

    @Override
    public final void setContainer(ViewGroup viewGroup) {
        // Calling again with the same container keeps the existing holder and view.
        if (this.container != viewGroup) {
            BannerNativeDesignAdsViewHolder bannerNativeDesignAdsViewHolder = this.bannerHolder;
            if (bannerNativeDesignAdsViewHolder != null) {
                bannerNativeDesignAdsViewHolder.recycle();
                ViewParent parent = bannerNativeDesignAdsViewHolder.itemView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(bannerNativeDesignAdsViewHolder.itemView);
                }
            }
            this.container = viewGroup;
            // Inflated with attachToRoot false and added explicitly below, so the holder is built
            // around the view before it enters the container.
            BannerNativeDesignAdsViewHolder bannerNativeDesignAdsViewHolder2 = new BannerNativeDesignAdsViewHolder(this.inflater.inflate(2131624569, viewGroup, false), this.host);
            this.bannerHolder = bannerNativeDesignAdsViewHolder2;
            viewGroup.addView(bannerNativeDesignAdsViewHolder2.itemView);
        }
    }
}
