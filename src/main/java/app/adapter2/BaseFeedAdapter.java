/*
 * Abstract RecyclerView adapter for search-style feed sections. It builds an optional header item
 * from the feed type, search term and location, puts a native ad into the first page, and creates
 * and binds text, empty and ad view holders by view type. setSearchParams only stores values;
 * createHeaders, createItems and onBindViewHolder read them later, so it has to run before those
 * lists are built or rows are rebound. A feed type of 2, which is the default, gives no header.
 * Item clicks come in through onItemClick2 and go on to clickListener, ad holders report closing
 * through closeListener, and recycled holders are released through Recyclable.
 */
package app.adapter2;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import app.consent2.ArgsBuilder;
import app.feed.model.FeedPageCache;
import app.feed.ui.EmptyViewHolder;
import app.feed.ui.SimpleTextViewHolder;
import app.feed.ui.StyledTextViewHolder;
import app.feed.ui.TitleSubtitleViewHolder;
import app.error.MappingUtils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ad.NativeAdFactory;
import com.zennezo.ad.viewholders.NativeAdViewHolder;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategyProvider;
import com.zennezo.ui.fragment.SearchAdCloseListener;
import com.zennezo.ui.fragment.SearchResultsFragment2;
import com.zennezo.utils.Recyclable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseFeedAdapter extends SectionedAdapter implements ObjectActionListener {
    public final LayoutInflater inflater;
    public final NativeAdStrategy nativeAdStrategy;
    public SearchResultsFragment2 fragmentAdapterHelper;
    /**
     * Ad that addItems puts into the first page; while it is null the page gets no ad.
     */
    public AbstractAdEntry<?> nativeAd;
    public ObjectActionListener clickListener;
    /**
     * 2 is the default value and turns off the header in both createHeaders and createItems.
     */
    public int feedType = 2;
    public String searchTerm;
    public String locationName;
    public SearchAdCloseListener adCloseListener;

    public BaseFeedAdapter(@NonNull Context context) {
        inflater = LayoutInflater.from(context);
        // Fixed at construction. Its layout type picks the ad view type in addItems, and the same
        // strategy goes to bindView, so both steps agree on the layout.
        nativeAdStrategy = NativeAdStrategyProvider.getSearch();
        setHasStableIds(false);
    }

    public int getFeedType() {
        return feedType;
    }

    /**
     * Nothing is rebuilt or notified here. The new values appear only once the header lists are
     * recreated or the rows are bound again.
     */
    public void setSearchParams(int feedType, String searchTerm, String locationName) {
        this.feedType = feedType;
        this.searchTerm = searchTerm;
        this.locationName = locationName;
    }

    @Override
    public List createHeaders() {
        // With a feed type other than 2, this returns a one-element list. It returns null when the
        // type is 2 or when createHeaderItem gives null.
        if (feedType != 2) {
            ComparableItem item = createHeaderItem();
            if (item != null) {
                return Collections.singletonList(item);
            }
        }
        return null;
    }

    @Override
    public final List createItems(@NonNull FeedPageCache cache, int cap) {
        // The header is added only while the cache starts at page 1. For example, a cache whose
        // first page number is 2 adds no header, so the header appears once at the top of the
        // feed.
        if (feedType == 2
                || cache.getFirstPageNumber() != 1) {
            return null;
        }
        ComparableItem item = createHeaderItem();
        return item != null ? Collections.singletonList(item) : null;
    }

    /**
     * Subclasses may override this. Returning null makes both createHeaders and createItems return
     * null instead of a list.
     */
    public ComparableItem createHeaderItem() {
        return new TypedKey(feedType, searchTerm, locationName);
    }

    @Override
    public final void addItems(@NonNull FeedPageCache cache, int cap,
            @NonNull ArrayList items) {
        super.addItems(cache, cap, items);
        // The native ad goes at position 3 of the first page
        if (cache.getFirstPageNumber() == 1 && cap >= 3) {
            ValueItem item = null;
            if (nativeAd != null) {
                // The view type is derived from the ad and the strategy's layout type.
                // onCreateViewHolder recognises it with isNativeAdViewType, and onBindViewHolder
                // reads the ad back from this ValueItem's payload.
                int adLayoutType = nativeAdStrategy.getLayoutType();
                item = new ValueItem(nativeAd,
                        NativeAdFactory.getViewType(nativeAd, adLayoutType, false));
            }
            if (item != null) {
                items.add(3, item);
            }
        }
    }

    /**
     * Does nothing when no clickListener has been set.
     */
    public void dispatchClick(View v, Parcelable share) {
        if (clickListener != null) {
            clickListener.onItemClick2(v, share);
        }
    }

    /**
     * One callback created per adapter and shared by every TitleSubtitleViewHolder.
     */
    public final ForwardingCallback viewHolderCallback = new ForwardingCallback(this);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = this.inflater;
        // Fixed text types are checked first, so an ad view type equal to 1, 3, 4 or 5 would get a
        // text holder instead of reaching the ad branch. Types 3 and 5 inflate the same layout but
        // wrap it in different holders.
        switch (viewType) {
            case 5:
                return new TitleSubtitleViewHolder(
                        inflater.inflate(2131624826, parent, false),
                        viewHolderCallback);
            case 3:
                return new SimpleTextViewHolder(
                        inflater.inflate(2131624826, parent, false));
            case 4:
                return new StyledTextViewHolder(inflater
                        .inflate(2131624833, parent, false));
            case 1:
                return new EmptyViewHolder(
                        inflater.inflate(2131624118, parent, false));
        }
        if (NativeAdFactory.isNativeAdViewType(viewType)) {
            NativeAdViewHolder holder = NativeAdFactory.createNativeAdViewHolder(inflater, viewType, parent);
            holder.setOnCloseListener(closeListener);
            return holder;
        }
        // Any type that is neither a fixed type nor an ad type fails at once with
        // IllegalArgumentException.
        throw new IllegalArgumentException(MappingUtils.concatIntAndString(viewType,
                "No view holder for type: "));
    }

    /**
     * One close listener shared by every native ad holder this adapter creates.
     */
    public final ArgsBuilder closeListener = new ArgsBuilder(this, 10);

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1: {
                // The empty row shows only at the selected position. INVISIBLE keeps its space in
                // the layout, so the rows around it don't shift.
                holder.itemView.setVisibility(isSelectedPosition(position) ?
                        View.VISIBLE : View.INVISIBLE);
                return;
            }
            case 4: {
                StyledTextViewHolder h = (StyledTextViewHolder) holder;
                String topic = searchTerm;
                Resources res = h.itemView.getResources();
                // The search term is styled first and then put into the template's placeholder by
                // expandTemplate.
                h.setTextValue(TextUtils.expandTemplate(res.getText(2132019077),
                        StyledTextViewHolder.createStyledText(h.itemView.getContext(), topic)));
                return;
            }
            case 3: {
                SimpleTextViewHolder h = (SimpleTextViewHolder) holder;
                String topic = searchTerm;
                TextView title = h.titleView;
                title.setText(TextUtils.expandTemplate(title.getResources().getText(2132019075),
                        StyledTextViewHolder.createStyledText(h.itemView.getContext(), topic)));
                // The subtitle is a fixed string resource and does not depend on the term.
                h.subtitleView.setText(2132019076);
                return;
            }
            case 5: {
                TitleSubtitleViewHolder h = (TitleSubtitleViewHolder) holder;
                String topic = searchTerm;
                String location = locationName;
                Context context = h.itemView.getContext();
                TextView title = h.titleView;
                Resources res = title.getResources();
                // Here the title shows the location, and the subtitle below shows the search term.
                title.setText(TextUtils.expandTemplate(res.getText(2132019074),
                        StyledTextViewHolder.createStyledText(context, location)));
                CharSequence template = res.getText(2132019073);
                SpannableString styledTopic = StyledTextViewHolder.createStyledText(context, topic);
                // Makes the search term clickable
                styledTopic.setSpan(new com.lansano.otpublishers.headless.UI.Helper.c_2(topic, h.listener), 0,
                        styledTopic.length(), 17);
                CharSequence subtitleText = TextUtils.expandTemplate(template, styledTopic);
                TextView subtitle = h.subtitleView;
                subtitle.setText(subtitleText);
                // Without LinkMovementMethod the clickable span would not receive taps.
                subtitle.setMovementMethod(LinkMovementMethod.getInstance());
                // This case uses break rather than return, so control reaches the native-ad check
                // below.
                break;
            }
        }
        int viewType = holder.getItemViewType();
        if (NativeAdFactory.isNativeAdViewType(viewType)) {
            NativeAdViewHolder vh = (NativeAdViewHolder) holder;
            // The item at an ad position must be a ValueItem wrapping an AbstractAdEntry, which is
            // how addItems builds it.
            AbstractAdEntry<?> adEntry = (AbstractAdEntry<?>) ((ValueItem) getItemAt(position)).payload;
            vh.bindView(adEntry, nativeAdStrategy);
        }
    }

    @CallSuper
    @Override
    public final boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        // The superclass result is kept and returned; recycle runs whatever that result is.
        boolean recycled = super.onFailedToRecycleView(holder);
        if (holder instanceof Recyclable) {
            ((Recyclable) holder).recycle();
        }
        return recycled;
    }

    @CallSuper
    @Override
    public final void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof Recyclable) {
            ((Recyclable) holder).recycle();
        }
    }

    @Override
    public void onItemClick2(View v, Object item) {
        // The item must be Parcelable; any other object throws ClassCastException at this cast.
        dispatchClick(v, (Parcelable) item);
    }
}
