/*
 * Feeds banner ad requests into a fixed number of slots of an AdsLinearLayout, with one request
 * and one view holder per slot index. setRequests stores a new set twice, as the current requests
 * and as a pending copy, and asks an attached layout to lay out again. The slot callbacks build,
 * bind and recycle holders, and bindSlot binds a slot's pending request if one is set. Closing an
 * ad finds its slot by identity, clears its pending entry and holder, removes its view, and
 * forwards the event to closeListener. attach and detach set and clear the shared layout
 * reference.
 */
package app.ui.widgets;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.gms.ads.AdSize;
import com.zennezo.R;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.viewholders.BannerAdsViewHolder;
import com.zennezo.ad.viewholders.OnBannerAdCloseListener;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.view.AdsLinearLayout;

import java.util.Arrays;

public abstract class BannerAdsAdapter implements BannerAdSlotCallbacks,OnBannerAdCloseListener {
    public static final AdSize adSize = AdSize.MEDIUM_RECTANGLE;
    public final ItemCallback fragment;
    /**
     * requests, pendingRequests and holders all have length maxSlotCount and are indexed by slot.
     * requests keeps the set last given to setRequests, while pendingRequests is what bindSlot
     * binds and loses an entry when that ad is closed.
     */
    public final BannerAdRequest[] requests;
    public final BannerAdRequest[] pendingRequests;
    public final BannerAdsViewHolder[] holders;
    /**
     * One pool per fragment; it is recycled whenever setRequests receives a different request set.
     */
    public final BannerAdsViewHolder.StatePool statePool;
    public OnBannerAdCloseListener closeListener;

    public LayoutInflater inflater;
    public AdsLinearLayout layout;

    public BannerAdsAdapter(ItemCallback fragment, int maxSlotCount) {
        this.fragment = fragment;
        this.requests = new BannerAdRequest[maxSlotCount];
        this.pendingRequests = new BannerAdRequest[maxSlotCount];
        this.holders = new BannerAdsViewHolder[maxSlotCount];
        this.statePool = BannerAdsViewHolder.StatePool.getInstance(fragment);
    }

    /**
     * Built once from the application context, themed with the parent's theme, and cached until
     * detach clears it.
     */
    public final LayoutInflater getInflater(AdsLinearLayout parent) {
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(new ContextThemeWrapper(parent.getContext().getApplicationContext(),
                    parent.getContext().getTheme()));
        }
        return this.inflater;
    }

    /**
     * createHolder and bindHolder are the non-final hooks, and bindSlot calls both, so a subclass
     * can supply its own holder type or binding.
     */
    public BannerAdsViewHolder createHolder(View view, ItemCallback callback) {
        return new BannerAdsViewHolder(view, callback);
    }

    public void bindHolder(@NonNull BannerAdsViewHolder holder, @NonNull BannerAdRequest request) {
        holder.bindView(request, statePool, adSize);
    }

    @Override
    public AdSize[] getAdSizes(int slotIndex) {
        return AdUtils.generateAdSizes(slotIndex, adSize);
    }

    @Override
    public @NonNull View createView(@NonNull AdsLinearLayout parent) {
        return getInflater(parent).inflate(R.layout.banner_ad_container, parent, false);
    }

    @Override
    public final void attach(@NonNull AdsLinearLayout parent) {
        this.layout = parent;
    }

    @Override
    public final void detach(@NonNull AdsLinearLayout parent) {
        // Dropping the inflater too means a later attach builds a new one from the new parent's
        // theme.
        this.layout = null;
        this.inflater = null;
    }

    @Override
    public final void releaseSlot(int slotIndex) {
        // An empty slot is left alone; a slot index of maxSlotCount or more throws
        // ArrayIndexOutOfBoundsException.
        BannerAdsViewHolder holder = this.holders[slotIndex];
        if (holder != null) {
            holder.recycle();
            this.holders[slotIndex] = null;
        }
    }

    @Override
    public final void bindSlot(@NonNull AdsLinearLayout parent,@NonNull View view, int slotIndex) {
        BannerAdsViewHolder holder = createHolder(view, this.fragment);
        // The holder reports closes to this adapter, which is how onCloseBannerAd learns which
        // request closed.
        holder.setOnCloseListener(this);
        this.holders[slotIndex] = holder;
        BannerAdRequest request = this.pendingRequests[slotIndex];
        // A slot whose ad was closed has no pending request, so its new holder stays unbound.
        if (request != null) {
            bindHolder(holder, request);
        }
    }

    @Override
    public final void onCloseBannerAd(@NonNull BannerAdRequest request) {
        BannerAdRequest[] requests = this.requests;
        // The slot is matched by reference, not equals, so only the exact instance passed to
        // setRequests matches. With no match, the loop ends without touching any slot or notifying
        // closeListener.
        int slotIndex = 0;
        for (int count = requests.length; slotIndex < count; slotIndex++) {
            if (requests[slotIndex] != request) {
                continue;
            }
            this.pendingRequests[slotIndex] = null;
            BannerAdsViewHolder holder = this.holders[slotIndex];
            if (holder != null) {
                View view = holder.itemView;
                AdsLinearLayout parent = this.layout;
                // When removeAdView returns false, the holder is recycled and the view is removed
                // as a plain child. In every branch holders[slotIndex] ends up null.
                if (view != null && parent != null && !parent.removeAdView(view)) {
                    releaseSlot(slotIndex);
                    parent.removeView(view);
                }
                this.holders[slotIndex] = null;
            }
            OnBannerAdCloseListener closeListener = this.closeListener;
            if (closeListener != null) {
                closeListener.onCloseBannerAd(request);
            }
            return;
        }
    }

    public final void setRequests(BannerAdRequest[] requests) {
        // Arrays.equals compares element by element with equals, so an equal set, or null followed
        // by null, changes nothing: the pool is not recycled and no layout is requested.
        if (!Arrays.equals(this.requests, requests)) {
            Arrays.fill(this.requests, null);//Clear
            Arrays.fill(this.pendingRequests, null);//Clear
            this.statePool.recycle();

            if (requests != null) {
                // A longer array than maxSlotCount throws IndexOutOfBoundsException here. A
                // shorter one leaves the remaining slots null, because both arrays were cleared
                // just above.
                System.arraycopy(requests, 0, this.requests, 0, requests.length);
                System.arraycopy(requests, 0, this.pendingRequests, 0, requests.length);
                AdsLinearLayout adsLinearLayout = this.layout;
                // Slot positions are reset and a layout pass is requested only while attached;
                // when detached, only the arrays change.
                if (adsLinearLayout != null) {
                    Arrays.fill(adsLinearLayout.adSlotPositions, -2);
                    adsLinearLayout.requestLayout();
                }
            } else {
                // Only a null set forgets the holder references; a non-null set keeps existing
                // holders in their slots.
                Arrays.fill(this.holders, null);//Clear
            }
        }
    }
}
