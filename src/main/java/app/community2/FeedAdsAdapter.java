/*
 * Builds the item list for a community feed's list view, where page content is framed by a header
 * and first-page or load-more items, and is followed by an optional divider, one pending ad,
 * discovery sections, attachments and a footer. addItems and createHeaders assemble the items, and
 * onCreateViewHolder and onBindViewHolder turn each item's view type into a holder and fill it.
 * The public fields are read at the moment a holder is created or bound, so they must be set
 * before the list is laid out. The two discovery holders are tracked while attached, and their
 * inner adapters are kept in step with loadState.
 */
package app.community2;

import app.adapter2.AbstractItemAdapter;
import app.adapter2.AttachListener;
import adapter.BackToTopProvider;
import app.adapter2.ComparableItem;
import adapter.HeaderItem;
import app.adapter2.ItemAdapter;
import app.adapter2.SectionedAdapter;
import app.adapter2.TextHintViewHolder;
import app.adapter2.ValueItem;

import app.feed.ui.ButtonHolder2;
import app.feed.ui.ButtonItemHolder;
import app.feed.ui.EmptyViewHolder;
import app.feed.ui.ParcelableViewHolder;
import app.feed.ui.ProfileHolder;
import app.feed.ui.TextHolder2;

import app.feed.model.Attachment;
import app.feed.model.FeedPageCache;
import app.feed.model.Group2;
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import app.loaders2.ItemKeySet2;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import com.zennezo.ad.viewholders.OnNativeAdCloseListener;
import app.delegate2.Delegate;
import util.IntValueHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lansano.otpublishers.headless.Internal.Helper.b_2;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.NativeAdFactory;
import com.zennezo.ad.viewholders.BannerAdsViewHolder;
import com.zennezo.ad.viewholders.BannerNativeDesignAdsViewHolder;
import com.zennezo.ad.viewholders.NativeAdViewHolder;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.ui.ItemEventListener;
import com.zennezo.ui.fragment.LoadingState2;
import com.zennezo.utils.Recyclable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class FeedAdsAdapter extends AbstractItemAdapter implements ItemEventListener, BackToTopProvider {

    /**
     * Marker object that pendingAds can hold for a slot with no ad; addAdItems compares it by
     * identity and adds nothing for it.
     */
    public static final Object NO_AD = new Object();

    public final ListChangeHandler host;
    public final LayoutInflater inflater;
    public final NativeAdStrategy adStrategy;

    /**
     * Controls the leading item in addItems and createHeaders; the hasHeader() method below does
     * not read it.
     */
    public boolean hasHeader;

    /**
     * Null means no attachment block; otherwise each element gets one item of view type 11, bound
     * by its index.
     */
    public ArrayList<Attachment> attachments;
    public boolean hasTopSection;
    public DiscoveryViewHolder topHolder;
    public List communityChevronToAds;
    public CommunityListener communityListener;
    public boolean hasBottomSection;
    public DiscoveryViewHolder bottomHolder;
    public List communityAdsToSupport;

    public boolean hasFooter;

    /**
     * Pushed into each discovery holder's inner adapter on bind and on attach, and replaced only
     * when the two differ.
     */
    public ItemKeySet2 loadState = ItemKeySet2.EMPTY;
    public LoadingState2 loadingState;

    /**
     * Passed to each banner holder on bind, together with its BannerAdRequest.
     */
    public final BannerAdsViewHolder.StatePool statePool;

    public final AccountLoaderCallbacks itemHandler;
    public final ListChangeHandler listHandler;

    public Delegate delegate;

    public final Delegate adapterDelegate = new Delegate(this, 27);

    public ActionClickHandler actionHandler;

    public ActionClickHandler attachmentHandler;

    public ActionClickHandler footerHandler;

    public OnNativeAdCloseListener closeListener;

    public int[] positions;

    /**
     * Holds at most one ad: an AbstractAdEntry, a BannerAdRequest, NO_AD or null. addAdItems reads
     * only index 0.
     */
    public final Object[] pendingAds = new Object[1];

    public boolean showDivider;

    public FeedAdsAdapter(
            @NonNull Context context,
            @NonNull ListChangeHandler host,
            @NonNull ImageLoader loader,
            @NonNull NativeAdStrategy adStrategy,
            @NonNull AccountLoaderCallbacks itemHandler,
            @NonNull ListChangeHandler listHandler) {
        super(context, loader);
        this.host = host;
        this.itemHandler = itemHandler;
        this.listHandler = listHandler;
        this.inflater = LayoutInflater.from(context);
        this.adStrategy = adStrategy;
        this.statePool = BannerAdsViewHolder.StatePool.getInstance(host);
        // Stable ids are off, so the view cannot match items by id and relies on positions.
        setHasStableIds(false);
    }

    /**
     * Appends the trailing items in a fixed order: top section, the pending ad, bottom section,
     * attachments, footer. The first argument of each b_2.u call (8, 12, 10, 14) is also a view
     * type that onCreateViewHolder handles.
     */
    public final void addAdItems(ArrayList items) {
        if (hasTopSection) {
            b_2.u(8, null, -4L, items);
        }
        // With a one-element array, len is Math.min(0, 1 - 1) = 0, so the loop runs once for i =
        // 0. A null slot ends the loop with no ad, and any non-null slot leads to the break below.
        Object[] pendingCompanionAds = this.pendingAds;
        // only the first non-empty slot is looked at; NO_AD marks a slot without an ad
        for (int i = 0, len = Math.min(0, pendingCompanionAds.length - 1); i <= len; i++) {
            Object o = pendingCompanionAds[i];
            if (o == null) {
                continue;
            }
            // A native ad's view type depends on the strategy's layout type and on whether a cover
            // image is shown, so the same entry can map to different holders.
            if (o != NO_AD) {
                if (o instanceof AbstractAdEntry<?>) {
                    AbstractAdEntry<?> entry = (AbstractAdEntry<?>) o;
                    boolean displayCoverImage = AdUtils.shouldDisplayCoverImage(adStrategy, entry);
                    items.add(
                            new ValueItem(
                                    entry, NativeAdFactory.getViewType(
                            entry, adStrategy.getLayoutType(), displayCoverImage)
                            )
                    );
                } else if (o instanceof BannerAdRequest) {
                    // Banner requests always use view type 16, the type whose pool size is set in
                    // onAttachedToRecyclerView.
                    items.add(
                            new ValueItem(
                                    (BannerAdRequest) o, 16)
                    );
                }
            }
            break;
        }
        if (hasBottomSection) {
            b_2.u(12, null, -11L, items);
        }
        // An empty but non-null list still adds the item with first argument 10, though no
        // attachment rows follow it.
        if (attachments != null) {
            b_2.u(10, null, -12L, items);
            // Each row carries its index i into attachments; the bind for view type 11 uses the
            // item's id as that index.
            for (int i = 0; i < attachments.size(); ++i) {
                items.add(
                        new HeaderItem(11, i, null));
            }
        }
        if (hasFooter) {
            b_2.u(14, null, -13L, items);
        }
    }

    /**
     * Replaces the contents with an empty list, which drops headers, pages and ads alike.
     */
    public final void resetContent() {
        List items = Collections.emptyList();
        setItems(items);
    }

    /*
     * Lifecycle
     */

    @Override
    public final void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Sets the recycled pool for banner view type 16 when the adapter attaches to a list.
        BannerAdsViewHolder.configureRecyclerViewPool(
                recyclerView.getRecycledViewPool(), 16);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by the holder's view type, so every cast below relies on onCreateViewHolder
        // having made the matching holder class for that type.
        switch (holder.getItemViewType()) {
            case 16: {
                ValueItem item = (ValueItem) getItemAt(position);
                BannerAdRequest ads = (BannerAdRequest) item.payload;
                ((BannerNativeDesignAdsViewHolder) holder).bindView(ads, statePool);
            }
            break;
            case 4:
                ((ProfileHolder) holder).bindProfile((Group2) getItemAt(position).getValue());
                break;
            case 5:
                ((TextHolder2) holder).setTextResource(2132017441);
                break;
            // The loader must be an ImageLoaderImpl, or the cast throws; a missing icon or title
            // view is skipped.
            case 6: {
                ButtonItemHolder item = (PlaceholderViewHolder) holder;
                ImageView iconView = item.iconView;
                if (iconView != null) {
                    ImageLoader loader = item.loader;
                    ((ImageLoaderImpl) loader).load(2131231844).into(iconView);
                }
                TextView titleView = item.titleView;
                if (titleView != null) {
                    titleView.setText(2132017438);
                }
            }
            break;
            case 8:
            // Both discovery sections bind alike. The inner adapter is rebuilt only when its key
            // set differs from loadState, which saves a rebuild on every bind.
            case 12: {
                DiscoveryViewHolder discovery = (DiscoveryViewHolder) holder;
                ItemKeySet2 keySet = loadState;
                ItemAdapter adapter = discovery.adapter;
                if (!Objects.equals(adapter.keySet, keySet)) {
                    adapter.keySet = keySet;
                    adapter.update(adapter.data);
                }
                discovery.listener.onItemChildClick(
                        discovery.container, discovery.recyclerView, discovery.childView, adapter);
            }
            break;
            // Only states 0 and 1 set text; any other state leaves the text as it was. addItems
            // uses state 0 for the item before later pages and state 1 for the divider.
            case 9: {
                ButtonHolder2 buttonHolder = (ButtonHolder2) holder;
                int state = ((StatusItem) getItemAt(position)).state;
                buttonHolder.state = state;
                TextView textView = buttonHolder.textView;
                if (state == 0) {
                    textView.setText(2132017473);
                } else if (state == 1) {
                    textView.setText(2132017472);
                }
            }
            break;
            case 10:
                ((TextHolder2) holder).setTextResource(2132017420);
                break;
            // The id is cast to int and used as an index into attachments, so it must lie within
            // the list's bounds, and attachments must not be null while such items exist.
            case 11: {
                ComparableItem item = getItemAt(position);
                long attachmentId = item.getId2();
                Attachment attachment = attachments.get((int) attachmentId);
                ((ParcelableViewHolder) holder).bind(attachment);
            }
            break;
            // INVISIBLE keeps the item's space in the layout, so choosing a position does not
            // shift the rows around it.
            case 1:
            case 13:
                holder.itemView.setVisibility(
                        isSelectedPosition(position) ? View.VISIBLE : View.INVISIBLE);
                break;
            default:
                // Native ad types have no fixed case. They are checked first, and the return keeps
                // the superclass from binding the same holder again.
                if (NativeAdFactory.isNativeAdViewType(holder.getItemViewType())) {
                    ValueItem item = (ValueItem) getItemAt(position);
                    AbstractAdEntry<?> ads = (AbstractAdEntry<?>) item.payload;
                    ((NativeAdViewHolder) holder).bindView(ads, adStrategy);
                    return;
                }
                super.onBindViewHolder(holder, position);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Holders capture loader, delegate, loadingState, the listeners and the handlers at
        // creation, so later changes to those fields do not reach holders that already exist.
        LayoutInflater inflater = this.inflater;
        ImageLoader loader = this.loader;
        switch (viewType) {
            case 16:
                view = inflater.inflate(2131624569, parent, false);
                holder = new BannerNativeDesignAdsViewHolder(view, host);
                break;
            case 4:
                view = inflater.inflate(
                        2131624668, parent, false);
                holder = new ProfileHolder(view, loader, this);
                break;
            // Types 5 and 10 share one text layout and differ only in the string set during bind.
            case 5:
            case 10:
                view = inflater.inflate(2131624832, parent, false);
                holder = new TextHolder2(view);
                break;
            case 6:
                view = inflater.inflate(2131624601, parent, false);
                holder = new PlaceholderViewHolder(view, loader, delegate);
                break;
            case 1:
            case 13:
                view = inflater.inflate(2131624118, parent, false);
                holder = new EmptyViewHolder(view);
                break;
            // Type 7 has no bind case, so its layout is shown as inflated.
            case 7:
                view = inflater.inflate(2131624603, parent, false);
                holder = new EmptyViewHolder(view);
                break;
            // The top (8) and bottom (12) discovery sections share a holder class but get
            // different handlers and a last argument of 1 or 2.
            case 8:
                view = inflater.inflate(2131624608, parent, false);
                holder = new DiscoveryViewHolder(
                        view, loader, itemHandler,
                        delegate,
                        null,
                        1
                );
                break;
            case 9:
                view = inflater.inflate(2131624604, parent, false);
                holder = new ButtonHolder2(view, loadingState);
                break;
            case 12:
                view = inflater.inflate(2131624606, parent, false);
                holder = new DiscoveryViewHolder(
                        view, loader, listHandler,
                        communityListener,
                        actionHandler,
                        2
                );
                break;
            case 14:
                view = inflater.inflate(
                        2131624054, parent, false);
                holder = new TextHintViewHolder(view);
                break;
            case 15:
                view = inflater.inflate(
                        2131624040, parent, false);
                holder = new FooterViewHolder(view, footerHandler);
                break;
            case 11:
                view = inflater.inflate(
                        2131624599, parent, false);
                holder = new ParcelableViewHolder(view, view, loader, attachmentHandler, null);
                // Clips the view's content to its outline shape.
                view.setClipToOutline(true);
                break;
            default:
                if (NativeAdFactory.isNativeAdViewType(viewType)) {
                    NativeAdViewHolder nativeAdViewHolder =
                            NativeAdFactory.createNativeAdViewHolder(
                                    inflater, viewType, parent
                            );
                    // Each native ad holder gets the close listener that is set at creation time;
                    // a null listener is passed on as is.
                    nativeAdViewHolder.setOnCloseListener(closeListener);
                    return nativeAdViewHolder;
                }
                return super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public final boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        // Lets a holder release its resources even when its view cannot be recycled, then returns
        // the superclass's answer.
        if (holder instanceof Recyclable) {
            ((Recyclable) holder).recycle();
        }
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public final void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A holder that is an AttachListener never reaches the discovery branch.
        if (holder instanceof AttachListener) {
            ((AttachListener) holder).onAttached();
        } else if (holder instanceof DiscoveryViewHolder) {
            DiscoveryViewHolder h = (DiscoveryViewHolder) holder;
            ItemAdapter adapter = h.adapter;
            // The holder's source decides whether it becomes topHolder or bottomHolder; any other
            // value stores nothing. Each then syncs its key set the same way onBindViewHolder
            // does.
            switch (IntValueHelper.ordinal(h.sourceId)) {
                case 0:
                    topHolder = h;
                    if (!Objects.equals(adapter.keySet, loadState)) {
                        adapter.keySet = loadState;
                        adapter.update(adapter.data);
                    }
                    break;
                case 1:
                    bottomHolder = h;
                    if (!Objects.equals(adapter.keySet, loadState)) {
                        adapter.keySet = loadState;
                        adapter.update(adapter.data);
                    }
                    break;
            }
        }
    }

    @Override
    public final void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof AttachListener) {
            ((AttachListener) holder).onDetached();
        } else if (holder instanceof DiscoveryViewHolder) {
            // Compared by identity, so only the holder that is now detaching drops its reference.
            if (holder == topHolder) {
                topHolder = null;
            } else if (holder == bottomHolder) {
                bottomHolder = null;
            }
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public final void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Frees a recycled holder's resources after the superclass has handled it.
        if (holder instanceof Recyclable) {
            ((Recyclable) holder).recycle();
        }
    }

    /*
     * Data management.
     */

    @Override
    public final boolean hasHeader() {
        return false;
    }

    @Override
    public final void addItems(FeedPageCache pageCache, int startPosition, ArrayList items) {
        // Page items are framed in this order: header, then the first-page item when page 1 is
        // loaded, or a state-0 StatusItem when loading starts later (say, page 3). Then come the
        // pages, the divider, and the trailing items from addAdItems.
        if (hasHeader) {
            b_2.u(15, null, -14L, items);
        }
        // Checking for pages first means getFirstPageNumber is never called on an empty cache.
        boolean hasPages = pageCache.pages.size() > 0;
        if (hasPages && pageCache.getFirstPageNumber() == 1) {
            b_2.u(5, null, -1L, items);
        }
        if (hasPages && pageCache.getFirstPageNumber() > 1) {
            items.add(
                    new StatusItem(-5L, 0));
        }

        super.addItems(pageCache, startPosition, items);

        if (showDivider) {
            items.add(
                    new StatusItem(-6L, 1));
        }

        addAdItems(items);
    }

    @Override
    public final List createHeaders() {
        // Headers alone carry the optional header and the same trailing items as addItems, but no
        // page content.
        ArrayList headers = new ArrayList<>();
        if (hasHeader) {
            b_2.u(15, null, -14L, headers);
        }
        addAdItems(headers);
        return headers;
    }

    /*
     * Interface.
     */

    @Override
    public final void onItemClick(
            View view,
            RecyclerView recyclerView,
            SectionedAdapter adapter) {
        // Both click callbacks are forwarded unchanged to itemHandler.
        itemHandler.onItemClick(view, recyclerView, adapter);
    }

    @Override
    public final void onItemChildClick(
            View container,
            RecyclerView recyclerView,
            View view,
            SectionedAdapter adapter) {
        itemHandler.onItemChildClick(container, recyclerView, view, adapter);
    }

}
