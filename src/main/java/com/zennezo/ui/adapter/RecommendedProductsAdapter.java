/*
 * Shows one article's recommended products in a RecyclerView. setFeed turns the article and an
 * optional ad array into a flat list of typed blocks: one block per product, then a single
 * see-more block, with up to two ads spliced in at fixed indexes. The view type stored in each
 * block drives onCreateViewHolder, which picks the holder and layout, and onBindViewHolder, which
 * hands the current article and the block's data to that holder. The callback and tracking
 * provider given to the constructor are passed to the holders it creates, and holders implementing
 * Recyclable or OnAttachListener are told when they are recycled, fail to recycle, attach or
 * detach.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.NativeProduct;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.ui.adapter.viewholder.weekly.RecommendedProductAdViewHolder;
import com.zennezo.ui.adapter.viewholder.weekly.RecommendedProductSeeMoreViewHolder;
import com.zennezo.ui.adapter.viewholder.weekly.RecommendedProductViewHolder;
import com.zennezo.utils.Recyclable;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecommendedProductsAdapter extends DiffUtilsAdapter<RecyclerView.ViewHolder> {

	public static final int TYPE_PRODUCT = 0;
	public static final int TYPE_PRODUCT_AD = 1;
	public static final int TYPE_SEE_MORE = 2;

	/**
	 * Target indexes in the block list for the first and second ad. insertAds applies them in
	 * order, so the second index counts the first ad as already inserted.
	 */
	public static final int PRODUCT_AD_POSITION1 = 2;
	public static final int PRODUCT_AD_POSITION2 = 4;

	public final LayoutInflater mInflater;
	@Nullable
	public final NativeProductsCallback callback;
	@Nullable
	public final AdsTrackingInfoProvider trackingInfoProvider;

	/**
	 * Current block list. It is null until the first setFeed, and getItemCount treats that as
	 * empty.
	 */
	public List<DataBlockItemComparable> items;
	/**
	 * Article from the last setFeed, passed to every holder on bind along with the block data.
	 */
	public NativeArticle article;

	/**
	 * Without an article the result is an immutable empty list and the ads are ignored. Otherwise
	 * a mutable list is built so insertAds can add to it; for example, three products give [p1,
	 * p2, p3, see-more] before any ads are inserted.
	 */
	@NonNull
	public final List<DataBlockItemComparable> buildItems(@Nullable NativeArticle ao,
													 @Nullable PregnancyFeed.AbstractAdEntry[] ads) {
		List<DataBlockItemComparable> result;
		if (ao != null) {
			result = new ArrayList<>();
			for (NativeProduct p : ao.getProducts()) {
				result.add(new NativeProductBlock(TYPE_PRODUCT, p));
			}
			result.add(new NativeProductsInfoBlock(TYPE_SEE_MORE, ao));
			insertAds(result, ads);
		} else {
			result = Collections.emptyList();
		}
		return result;
	}

	/**
	 * Returns the entry at index i cast to DFPAdEntry, or null when the array is too short. An
	 * entry of any other AbstractAdEntry subtype throws ClassCastException here.
	 */
	@Nullable
	public final PregnancyFeed.DFPAdEntry getAdEntry(PregnancyFeed.AbstractAdEntry[] ads, int i) {
		return ads.length > i ? (PregnancyFeed.DFPAdEntry)ads[i] : null;
	}

	/**
	 * Each ad is inserted only if the list is already long enough for its index. With three
	 * products the size is 4, so ad0 goes to index 2, giving [p1, p2, ad0, p3, see-more]; the size
	 * is now 5, so ad1 goes to index 4, giving [p1, p2, ad0, p3, ad1, see-more]. With one product,
	 * [p1, see-more] takes ad0 at index 2, after the see-more block, and the new size of 3 is
	 * below 4, so ad1 is dropped.
	 */
	public final void insertAds(@NonNull List<DataBlockItemComparable> items,
						   @Nullable PregnancyFeed.AbstractAdEntry[] ads) {
		if (ads != null) {
			PregnancyFeed.DFPAdEntry ad0 = getAdEntry(ads, 0);
			PregnancyFeed.DFPAdEntry ad1 = getAdEntry(ads, 1);
			if (ad0 != null && items.size() >= PRODUCT_AD_POSITION1) {
				items.add(PRODUCT_AD_POSITION1, new AdEntryBlock(TYPE_PRODUCT_AD, ad0));
			}
			if (ad1 != null && items.size() >= PRODUCT_AD_POSITION2) {
				items.add(PRODUCT_AD_POSITION2, new AdEntryBlock(TYPE_PRODUCT_AD, ad1));
			}
		}
	}

	/**
	 * Lets holders that implement Recyclable release their state; other holders are left alone.
	 */
	public final void recycleHolder(RecyclerView.ViewHolder holder) {
		if (holder instanceof Recyclable) {
			((Recyclable)holder).recycle();
		}
	}

	public RecommendedProductsAdapter(@NonNull Context context,
									  @Nullable NativeProductsCallback c,
									  @Nullable AdsTrackingInfoProvider trackingInfoProvider) {
		super();
		this.callback = c;
		this.trackingInfoProvider = trackingInfoProvider;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * The new list is stored before dispatchUpdates, so counts and binds made while updates are
	 * dispatched read the new blocks. A null previous list is passed as an empty list, so the
	 * first call is compared against nothing.
	 */
	public void setFeed(@Nullable NativeArticle o,
						@Nullable PregnancyFeed.AbstractAdEntry[] ads) {
		article = o;
		List<DataBlockItemComparable> oldList = items;
		List<DataBlockItemComparable> newList = buildItems(o, ads);
		items = newList;
		dispatchUpdates(oldList != null ? oldList : Collections.emptyList(), newList);
	}

	@Nullable
	public NativeProductsCallback getCallback() {
		return callback;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		// Product and ad holders inflate the same item layout. Any other type throws, because no
		// block built here carries it.
		switch (viewType){
			case TYPE_PRODUCT:
				holder = new RecommendedProductViewHolder(
								mInflater.inflate(R.layout.view_recommended_product_item, parent, false),
								getCallback(), getTrackingInfoProvider());
				break;
			case TYPE_PRODUCT_AD:
                holder = new RecommendedProductAdViewHolder(
                        mInflater.inflate(R.layout.view_recommended_product_item, parent, false),
						getTrackingInfoProvider());
				break;
			case TYPE_SEE_MORE:
				holder = new RecommendedProductSeeMoreViewHolder(
								mInflater.inflate(R.layout.view_recommended_product_see_more, parent, false),
								getCallback(), getTrackingInfoProvider());
				break;
			default:
				throw new IllegalStateException("Unsupported view type " + viewType);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Each cast of getData must match the block's type: product blocks hold a NativeProduct
		// and ad blocks a DFPAdEntry. The see-more holder only needs the article.
		switch (holder.getItemViewType()) {
			case TYPE_PRODUCT:
				((RecommendedProductViewHolder)holder).bind(article,
						(NativeProduct)items.get(position).getData());
				break;
			case TYPE_PRODUCT_AD:
				PregnancyFeed.DFPAdEntry adItem = (PregnancyFeed.DFPAdEntry)items.get(position).getData();
                ((RecommendedProductAdViewHolder)holder).bind(article, adItem);
				break;
			case TYPE_SEE_MORE:
				((RecommendedProductSeeMoreViewHolder)holder).bind(article);
				break;
			default:
				throw new IllegalStateException("Unsupported view type " +
						holder.getItemViewType() + ", position " + position);
		}
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getItemViewType();
	}

	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * The holder is recycled here as well as in onViewRecycled, so a holder that RecyclerView
	 * cannot recycle still releases its state. The superclass result is returned unchanged.
	 */
	@Override
	public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
		recycleHolder(holder);
		return super.onFailedToRecycleView(holder);
	}

	@Override
	public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
		// Here the superclass runs first, and then the holder is recycled.
		super.onViewRecycled(holder);
		recycleHolder(holder);
	}

	@Override
	public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		if (holder instanceof OnAttachListener){
			((OnAttachListener)holder).onAttach();
		}
	}

	@Override
	public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		if (holder instanceof OnAttachListener){
			((OnAttachListener)holder).onDetach();
		}
	}

	@Nullable
	public AdsTrackingInfoProvider getTrackingInfoProvider() {
		return trackingInfoProvider;
	}

	/**
	 * Bounds are checked first, so a position such as -1 returns false instead of throwing.
	 * getItemCount also covers a null list.
	 */
	public boolean isProduct(int position) {
		return position >= 0 && position < getItemCount() &&
				items.get(position).getItemViewType() == TYPE_PRODUCT;
	}

    /**
     * Block for one ad entry. Both equals and areItemsTheSame defer to the wrapped entry's equals,
     * so ads that compare equal in the old and new lists are matched.
     */
    public static class AdEntryBlock extends DataBlockItemComparable<PregnancyFeed.AbstractAdEntry> {

        public final int viewType;

        public AdEntryBlock(int viewType, PregnancyFeed.AbstractAdEntry data) {
            super(data);
            this.viewType = viewType;
        }

		@Override
		public long getId() {
			return 0;
		}

        @Override
        public int getItemViewType() {
            return viewType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AdEntryBlock that = (AdEntryBlock)o;
            return that.getData().equals(getData());
        }

        @Override
        public boolean areItemsTheSame(DataBlock<?> item) {
            if (this == item) return true;
            if (item == null || getClass() != item.getClass()) return false;
            AdEntryBlock that = (AdEntryBlock)item;
            return that.getData().equals(getData());
        }
    }
}
