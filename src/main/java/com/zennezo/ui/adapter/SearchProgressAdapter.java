/*
 * Shows search results as a feed, with an optional search header row and an optional native ad
 * row. The parent adapter builds the list; this class adds its rows through two hooks:
 * onCreateLeadingBlocks puts one header block first when the feed's first page number is 1, and
 * onCreateDataBlocks puts the current ad block into the data rows. Each block's view type then
 * picks a holder in onCreateViewHolder and a binding in onBindViewHolder. The header settings are
 * headerType, queryText and correctedQueryText, which getState and restoreState carry through a
 * Parcelable. Holders get only the fixed forwarder objects, so the query-correction and ad-close
 * listeners can be replaced at any time.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ad.NativeAdFactory;
import com.zennezo.ad.viewholders.NativeAdViewHolder;
import com.zennezo.ad.viewholders.OnNativeAdCloseListener;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategyProvider;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.ui.adapter.viewholder.SearchHeaderCorrectedViewHolder;
import com.zennezo.ui.adapter.viewholder.SearchHeaderDefaultViewHolder;
import com.zennezo.ui.adapter.viewholder.SearchHeaderNormalViewHolder;
import com.zennezo.utils.Recyclable;
import com.qualalia.view.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;

public abstract class SearchProgressAdapter<T extends Parcelable>
	extends ProgressAdapter<T>
	implements EntryClickListener<T> {

	/**
	 * The header types are also view types, because SearchHeaderBlock returns its headerType as
	 * its view type. TYPE_HEADER_NONE means no header block is built, so onCreateViewHolder has no
	 * case for it.
	 */
	public static final int TYPE_HEADER_NONE = 2;
	public static final int TYPE_HEADER_DEFAULTS = 3;
	public static final int TYPE_HEADER_NORMAL = 4;
	public static final int TYPE_HEADER_CORRECTED = 5;
	@SuppressWarnings("unused")
	@IntDef({
		  SearchProgressAdapter.TYPE_HEADER_NONE,
		  SearchProgressAdapter.TYPE_HEADER_DEFAULTS,
		  SearchProgressAdapter.TYPE_HEADER_NORMAL,
		  SearchProgressAdapter.TYPE_HEADER_CORRECTED
	  })
	@Retention(RetentionPolicy.SOURCE)
	public @interface SearchHeaderType {
	}
	
	/**
	 * Used by this class and its subclasses to inflate every row layout.
	 */
	public final LayoutInflater mInflater;
	
	public EntryClickListener<T> entryClickListener;
	public int headerType;
	public String queryText;
	public String correctedQueryText;
	public NativeAdStrategy nativeAdStrategy;
	
	public OnQueryCorrectedListener queryCorrectedListener;
	public OnNativeAdCloseListener adCloseListener;
	// Native Ad
	public PregnancyFeed.AbstractAdEntry<?> ad;
	
	public SearchProgressAdapter(Context context) {
		super();
        // There is no header until setHeader or restoreState supplies one.
        this.headerType = TYPE_HEADER_NONE;
		this.mInflater = LayoutInflater.from(context);
		// The strategy's layout type helps choose the ad view type, and the strategy is passed to
		// each ad holder when it is bound.
		this.nativeAdStrategy = NativeAdStrategyProvider.getSearch();
		// Ids are not declared stable; every SearchHeaderBlock reports the id -1.
		setHasStableIds(false);
	}

	/**
	 * Lets a holder that implements Recyclable release its resources. Any other holder is ignored,
	 * and so is null, because instanceof is false for null.
	 */
	private static void recycleViewHolder(@Nullable RecyclerView.ViewHolder holder) {
		if (holder instanceof Recyclable) {
			((Recyclable) holder).recycle();
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final int type = holder.getItemViewType();
		switch (type) {
			// The progress row is set to INVISIBLE rather than GONE, so it keeps its space while
			// hidden.
			case 1: {
				// Progress item
				holder.itemView.setVisibility(isProgressVisible(position) ? View.VISIBLE : View.INVISIBLE);
				break;
			}
			case TYPE_HEADER_DEFAULTS: {
				((SearchHeaderDefaultViewHolder) holder).bindView(getQueryText());
				break;
			}
			// Corrected headers and native ads share this branch, and each is found by its own
			// test rather than by a case label.
			default: {
				if (type == TYPE_HEADER_CORRECTED) {
					((SearchHeaderCorrectedViewHolder) holder).bindView(getQueryText(), getCorrectedQueryText());
				}
				// For an ad row, the entry at this position is an AdsDataBlock; the ad entry it
				// wraps is bound with the current strategy.
				if (NativeAdFactory.isNativeAdViewType(holder.getItemViewType())) {
					final DataBlockItemComparable<?> adEntry = (DataBlockItemComparable<?>) getEntry(position);
					//noinspection unchecked
					((NativeAdViewHolder) holder).bindView((PregnancyFeed.AbstractAdEntry) ((AdsDataBlock) adEntry).get(), nativeAdStrategy);
				}
				break;
			}
            // The order of cases in a switch does not change the result. A normal header is bound
            // with the query text only.
            case TYPE_HEADER_NORMAL: {
                ((SearchHeaderNormalViewHolder) holder).bindView(getQueryText());
                break;
            }
		}
	}
	
	@Override
	public void onCreateDataBlocks(@NonNull MergedFeed<T> feed, int position, List<DataBlockItemComparable<?>> blocks) {
		// After the parent has built the blocks, the ad block goes in at index 3. This happens
		// only when the feed's first page number is 1, position is at least 3 and an ad is set.
		// For example, blocks A,B,C,D become A,B,C,ad,D. List.add at index 3 needs at least three
		// blocks already present.
		super.onCreateDataBlocks(feed, position, blocks);
		// Support ads.
		final boolean validPage2 = (feed.getFirstPageNumber() == 1) && (position >= 3);
		if (validPage2) {
			AdsDataBlock adsBlock = null;
			if (this.ad != null) {
				// The field is read once, so the block and its view type come from the same ad.
				final PregnancyFeed.AbstractAdEntry<?> ad = this.ad;
				// The view type is built from the ad and the strategy's layout type, so that
				// onCreateViewHolder later sees it as a native ad type.
				adsBlock = new AdsDataBlock<>(ad, NativeAdFactory.getViewType(ad, this.nativeAdStrategy.getLayoutType(), false));
			}
			if (adsBlock != null) {
				blocks.add(3, adsBlock);
			}
		}
	}

	/**
	 * This method is final; subclasses shape the header through onCreateHeaderBlock instead. It
	 * returns null, meaning no leading rows, when headerType is TYPE_HEADER_NONE, when the feed's
	 * first page number is not 1, or when onCreateHeaderBlock returns null. Otherwise it returns a
	 * one-item list.
	 */
	@Override
	@Nullable
	public final List<DataBlockItemComparable<?>> onCreateLeadingBlocks(@NonNull MergedFeed<T> feed, int position) {
		if (headerType != TYPE_HEADER_NONE) {
			final List<DataBlockItemComparable<?>> blocks;
			if (feed.getFirstPageNumber() == 1) {
				DataBlockItemComparable<T> headerBlock = onCreateHeaderBlock(feed, position);
				if (headerBlock != null) {
					blocks = Collections.singletonList((DataBlockItemComparable<?>) headerBlock);
				} else {
					blocks = null;
				}
			} else {
				blocks = null;
			}
			return blocks;
		}
		return null;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
		final RecyclerView.ViewHolder viewHolder;
		// Any type not listed here and not a native ad type throws IllegalArgumentException; this
		// includes TYPE_HEADER_NONE.
		switch (type) {
			case 1: {
				// Progress item
				viewHolder = new EmptyViewHolder(mInflater.inflate(R.layout.email_pref_child_loading, parent, false));
				break;
			}
            // Default and corrected headers use the same two-line layout with different holders.
            case TYPE_HEADER_DEFAULTS: {
                viewHolder = new SearchHeaderDefaultViewHolder(
                        mInflater.inflate(R.layout.view_search_header_2lines, parent, false));
                break;
            }
            case TYPE_HEADER_NORMAL:
                viewHolder = new SearchHeaderNormalViewHolder(mInflater.inflate(R.layout.view_simple_search_community_header, parent, false));
                break;
			case TYPE_HEADER_CORRECTED: {
				// The holder gets the forwarder, not the current listener, so a listener set later
				// still receives corrections.
				viewHolder = new SearchHeaderCorrectedViewHolder(
						mInflater.inflate(R.layout.view_search_header_2lines, parent, false),
						queryCorrectedForwarder);
				break;
			}
			default: {
				if (NativeAdFactory.isNativeAdViewType(type)) {
					final NativeAdViewHolder adViewHolder = NativeAdFactory.createNativeAdViewHolder(mInflater, type, parent);
					// The holder gets the forwarder here too, so closing an ad reaches whatever
					// listener is current and then clears the ad.
					adViewHolder.setOnCloseListener(adCloseForwarder);
					viewHolder = adViewHolder;
				} else {
					throw new IllegalArgumentException("No view holder for type: " + type);
				}
			}
		}
		return viewHolder;
	}

	@Override
	@CallSuper
	public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
		// The parent's answer is returned, but a Recyclable holder still releases its resources
		// when its view could not be recycled normally.
		boolean result = super.onFailedToRecycleView(holder);
		recycleViewHolder(holder);
		return result;
	}

	@Override
	@CallSuper
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		// The normal recycle path releases Recyclable holders as well, so both paths free
		// resources.
		super.onViewRecycled(holder);
		recycleViewHolder(holder);
	}
	
	/**
	 * Anything that is not a SearchHeaderState, including null, is ignored. Restoring goes through
	 * setHeader, so any subclass override of setHeader applies.
	 */
	public void restoreState(@Nullable Parcelable restoredState) {
		if (restoredState instanceof SearchProgressAdapter.SearchHeaderState) {
			SearchHeaderState searchHeader = (SearchHeaderState) restoredState;
			setHeader(searchHeader.getHeaderType2(), searchHeader.getQueryText2(), searchHeader.getCorrectedQueryText2());
		}
	}
	
	/**
	 * The ads are compared by reference. Only a different ad sends the current feed back through
	 * setFeed, so setting the same ad again does nothing.
	 */
	public void setAd(@Nullable PregnancyFeed.AbstractAdEntry<?> ad) {
		if (this.ad != ad) {
			this.ad = ad;
			setFeed(getFeed());
		}
	}
	
	public void setEntryClickListener(EntryClickListener<T> listener) {
		this.entryClickListener = listener;
	}

	/**
	 * This only stores the values. They are used the next time onCreateLeadingBlocks or
	 * onCreateHeaderBlock builds a header.
	 */
	public void setHeader(int headerType, @Nullable String queryText, @Nullable String correctedQueryText) {
		this.headerType = headerType;
		this.queryText = queryText;
		this.correctedQueryText = correctedQueryText;
	}

	public void setOnAdCloseListener(@Nullable OnNativeAdCloseListener listener) {
		this.adCloseListener = listener;
	}

	public void setQueryCorrectedListener(OnQueryCorrectedListener queryCorrectedListener) {
		this.queryCorrectedListener = queryCorrectedListener;
	}

	/**
	 * Holders that are given this adapter as their listener have their clicks passed on to the
	 * listener from setEntryClickListener. If none is set, the click is dropped.
	 */
	@Override
	public void onEntryClick(View view, T entry) {
		EntryClickListener<T> entryClickListener = this.entryClickListener;
		if (entryClickListener != null) {
			entryClickListener.onEntryClick(view, entry);
		}
	}

	public String getCorrectedQueryText() {
		return correctedQueryText;
	}

	public int getHeaderType() {
		return headerType;
	}
	
	public String getQueryText() {
		return queryText;
	}
	
	@NonNull
	public Parcelable getState() {
		// Pairs with restoreState: the snapshot holds only the three header fields.
		return new SearchHeaderState(headerType, queryText, correctedQueryText);
	}
	
	/**
	 * Subclasses may override this. The default ignores feed and position and builds the header
	 * from the current fields.
	 */
	public DataBlockItemComparable<T> onCreateHeaderBlock(@NonNull MergedFeed<T> feed, int position) {
		return new SearchHeaderBlock<>(headerType, queryText, correctedQueryText);
	}
	
	/**
	 * Reads queryCorrectedListener when the call comes in, so it always forwards to the listener
	 * set at that moment, or to no one if it is null.
	 */
	public final OnQueryCorrectedListener queryCorrectedForwarder = new OnQueryCorrectedListener() {
		@Override
		public void onQueryCorrected(String query) {
			if (queryCorrectedListener != null) {
				queryCorrectedListener.onQueryCorrected(query);
			}
		}
	};

	/**
	 * Notifies the listener, if any, and then calls setAd(null). That clears the ad and sends the
	 * current feed back through setFeed.
	 */
	public final OnNativeAdCloseListener adCloseForwarder = new OnNativeAdCloseListener() {
		@Override
		public void onCloseAd(@NonNull PregnancyFeed.AbstractAdEntry<?> adEntry) {
			if (adCloseListener != null) {
				adCloseListener.onCloseAd(adEntry);
			}
			setAd(null);
		}
	};

	public interface OnQueryCorrectedListener {
		void onQueryCorrected(String query);
	}
	
	/**
	 * Data block for the header row. It wraps no data (null is passed to super), its id is always
	 * -1 and its view type is its header type.
	 */
	public static class SearchHeaderBlock<T> extends DataBlockItemComparable<T> {
		public final int headerType;
		public final String queryText;
		public final String correctedQueryText;
		public final long id;

		public SearchHeaderBlock(int headerType, String queryText, String correctedQueryText) {
			super(null);
			this.id = -1L;
			this.headerType = headerType;
			this.queryText = queryText;
			this.correctedQueryText = correctedQueryText;
		}

		/**
		 * Two headers count as the same item when their class and headerType match. A new query
		 * text keeps the same row, while equals below still sees that the text changed.
		 */
		@Override
		public boolean areItemsTheSame(DataBlock<?> dataBlock) {
			// Query text and corrected text are not compared here
			// noinspection SimplifiableIfStatement
			if (this == dataBlock) {
				return true;
			}
			return (dataBlock != null) && (this.getClass() == dataBlock.getClass()) &&
			       (this.headerType == ((SearchHeaderBlock<?>) dataBlock).headerType);
		}

		@Override
		public final long getId() {
			return this.id;
		}

		/**
		 * Returning headerType here is what lets the header type constants act as view types.
		 */
		@Override
		public final int getItemViewType() {
			return this.headerType;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if ((o == null || getClass() != o.getClass())) {
				return false;
			}

			SearchHeaderBlock<?> that = (SearchHeaderBlock<?>) o;

			if (headerType != that.headerType) {
				return false;
			}
			if (queryText != null ? !queryText.equals(that.queryText) : that.queryText != null) {
				return false;
			}
			return correctedQueryText != null
					? correctedQueryText.equals(that.correctedQueryText)
					: that.correctedQueryText == null;
		}

		/**
		 * Matches equals by combining the same three fields. For example, headerType 4 with both
		 * texts null gives 4, then 31*4 = 124, then 31*124 = 3844.
		 */
		@Override
		public int hashCode() {
			int result = headerType;
			result = 31 * result + (queryText != null ? queryText.hashCode() : 0);
			result = 31 * result + (correctedQueryText != null ? correctedQueryText.hashCode() : 0);
			return result;
		}
	}
	
	/**
	 * Parcelable snapshot of the header settings, made by getState and read back by restoreState.
	 */
	public static class SearchHeaderState implements Parcelable {
		
		public final int headerType;
		public final String queryText;
		public final String correctedQueryText;

		/**
		 * Parcelable needs this static CREATOR to rebuild instances from a Parcel.
		 */
		public static final Creator<SearchHeaderState> CREATOR = new Creator<SearchHeaderState>() {
			@Override
			public SearchHeaderState createFromParcel(Parcel source) {
				return new SearchHeaderState(source);
			}
	
			@Override
			public SearchHeaderState[] newArray(int size) {
				return new SearchHeaderState[size];
			}
		};
		
		public SearchHeaderState(int headerType, String queryText, String correctedQueryText) {
			super();
			this.headerType = headerType;
			this.queryText = queryText;
			this.correctedQueryText = correctedQueryText;
		}
		
		/**
		 * Reads an int and then two strings, the same order writeToParcel writes them. Changing
		 * the order on one side only would misread the fields.
		 */
		public SearchHeaderState(Parcel source) {
			this.headerType = source.readInt();
			this.queryText = source.readString();
			this.correctedQueryText = source.readString();
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		public String getCorrectedQueryText2() {
			return correctedQueryText;
		}

		public String getQueryText2() {
			return queryText;
		}

		public int getHeaderType2() {
			return headerType;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.headerType);
			dest.writeString(this.queryText);
			dest.writeString(this.correctedQueryText);
		}
	}
}
