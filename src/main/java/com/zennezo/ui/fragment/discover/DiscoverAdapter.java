/*
 * Builds the Discover screen's list as a flat sequence of data blocks, each tagged with a view
 * type, and turns each type into its own view holder. Blocks are built in a fixed order: an
 * optional create-account card, then a my-groups header or a previous-page button, then the
 * joined-group entries from the parent adapter, then a next-page button, then the recommended and
 * popular carousels, the category header and entries, and a no-connection notice. Flags and
 * listeners are plain fields that are read when blocks or holders are built, so most setters take
 * effect only on the next rebuild or the next new holder. Carousel holders are tracked while they
 * are attached, so that status updates, reloads and saved view state reach them.
 */
package com.zennezo.ui.fragment.discover;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.content.loaders.GroupStatus;
import com.zennezo.content.model.community.Category;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.ui.CommunityCarouselController;
import com.zennezo.ui.adapter.ButtonsPaginationAdapter;
import com.zennezo.ui.adapter.CarouselGroupsAdapter;
import com.zennezo.ui.adapter.DataBlockItemComparable;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.GroupsAdapter;
import com.zennezo.ui.adapter.OnAttachListener;
import com.zennezo.ui.adapter.ProgressAdapter;
import com.zennezo.ui.adapter.ViewTypeBlock;
import com.zennezo.ui.adapter.viewholder.CommunityCategoryEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.CommunityGroupEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.ui.adapter.viewholder.PaginationButtonViewHolder;
import com.zennezo.ui.adapter.viewholder.SimpleTextViewHolder;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;

public class DiscoverAdapter extends GroupsAdapter
        implements CommunityCarouselController.Callback<Group>, CommunityCarouselController.CarouselViewStateProvider,
        ButtonsPaginationAdapter {

    /**
     * These are the public view types. The other types this adapter handles are bare numbers in
     * the create and bind switches, and each switch needs every case value to differ.
     */
    public static final int TYPE_RECOMMENDED_CAROUSEL = 8;
    public static final int TYPE_PAGINATION_BUTTON = 9;
    public static final int TYPE_EMPTY_VIEW_MY_GROUPS = 6;
    public static final int TYPE_CATEGORY_ENTRY = 11;

    /**
     * This callback is passed to each recommended carousel holder this adapter creates. It is also
     * the target of this adapter's own bindCarousel and recycleCarousel.
     */
    public final CommunityCarouselController.Callback<Group> recommendedCallback;

    /**
     * This callback is passed only to popular carousel holders.
     */
    public final CommunityCarouselController.Callback<Group> popularCallback;

    public final LayoutInflater inflater;
    public final Picasso imageLoader;
    /**
     * Null until setCategories receives a page. While it is null, no category header or entries
     * are built. Category entries look up their item in this list by index.
     */
    public List<Category> categories;
    public EntryClickListener<Category> categoryClickListener;
    public ButtonsPaginationAdapter.Listener paginationListener;
    public CarouselGroupsAdapter.OnClickListener<Group> recommendedEntryClickListener;
    /**
     * Holds the recommended carousel holder while it is attached to the window, and null
     * otherwise. It is set and cleared by the attach and detach callbacks.
     */
    public CommunityCarouselGroupsViewHolder recommendedCarouselViewHolder;
    public CarouselGroupsAdapter.OnClickListener<Group> popularEntryClickListener;
    public EntryClickListener<Void> viewAllClickListener;
    public CommunityCarouselGroupsViewHolder popularCarouselViewHolder;
    public boolean showNoInternetConnection;
    /**
     * Holds the last status given to updateCarouselGroupsStatus and starts as EMPTY. It is pushed
     * to carousel holders when they bind or attach.
     */
    public GroupStatus groupStatus = GroupStatus.EMPTY;
    public CreateAccountClickListener createAccountClickListener;
    public boolean showRecommendedGroups;
    public boolean showPopularGroups;
    public boolean showCreateAccount;
    /**
     * When true, a next-page button follows the joined-group entries.
     */
    public boolean morePagesExpected;

    public DiscoverAdapter(@NonNull Context context,
                           @NonNull CommunityCarouselController.Callback<Group> recommendedCarouselCallback,
                           @NonNull CommunityCarouselController.Callback<Group> popularCarouselCallback) {
        super(context);
        this.recommendedCallback = recommendedCarouselCallback;
        this.popularCallback = popularCarouselCallback;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = UIUtils.getImageLoader(context);
        // Stable ids are off, so RecyclerView does not use item ids to keep views matched across
        // data changes.
        setHasStableIds(false);
    }

    public final void addCategoryBlocks(List<DataBlockItemComparable<?>> items) {
        if (categories != null) {
            // Adds a header block followed by one entry per category. Each entry's id is its index
            // in categories, and onBindViewHolder reads it back to pick the category. The fixed
            // blocks use negative ids, so they never equal an index. With three categories, the
            // entries get ids 0, 1 and 2.
            items.add(new ViewTypeBlock(10, -12L));
            for (int i = 0; i < categories.size(); i++) {
                items.add(new ViewTypeBlock(TYPE_CATEGORY_ENTRY, i));
            }
        }
    }

    public final void addPaginationBlocks(@NonNull MergedFeed<Group> mergedFeed, int memberGroupCount, List<DataBlockItemComparable<?>> items) {
        // A previous-page button appears only when the earliest loaded page comes after page 1.
        // For example, with pages 3 to 4 loaded the first number is 3, so the button is added.
        // This button and the my-groups header exclude each other.
        boolean hasPages = mergedFeed.totalPages() > 0 && mergedFeed.getFirstPageNumber() > 1;
        if (hasPages) {
            items.add(PaginationBlock.createPrevious(-5L));
        }

        // The parent adapter adds the joined-group entries here, so they sit between the two
        // pagination buttons.
        super.onCreateDataBlocks(mergedFeed, memberGroupCount, items);

        // The next-page button depends only on the flag, not on the feed contents.
        if (morePagesExpected) {
            items.add(PaginationBlock.createNext(-6L));
        }
    }

    public final void addMyGroupsHeader(@NonNull MergedFeed<Group> mergedFeed, List<DataBlockItemComparable<?>> items) {
        // The header shows only when the loaded range starts at page 1. Once earlier pages are
        // dropped, the previous-page button takes its place. An empty feed gets neither.
        boolean isFirstPage = mergedFeed.totalPages() > 0 && mergedFeed.getFirstPageNumber() == 1;
        if (isFirstPage) {
            items.add(new ViewTypeBlock(5, -1L));
        }
    }

    /**
     * The order of these calls is the on-screen order below the groups.
     */
    public final void addCarouselBlocks(List<DataBlockItemComparable<?>> items) {
        addRecommendedGroupsBlock(items);
        addPopularGroupsBlock(items);
        addCategoryBlocks(items);
        addNoInternetConnectionBlock(items);
    }

    public final void addNoInternetConnectionBlock(List<DataBlockItemComparable<?>> items) {
        if (showNoInternetConnection) {
            items.add(new ViewTypeBlock(14, -13L));
        }
    }

    public final void addPopularGroupsBlock(List<DataBlockItemComparable<?>> items) {
        if (showPopularGroups) {
            items.add(new ViewTypeBlock(12, -11L));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        switch (type) {
            case TYPE_CATEGORY_ENTRY: {
                // The entry id is the category index set in addCategoryBlocks. It is valid only
                // for the list those blocks were built from, which is why setCategories rebuilds
                // the blocks.
                long id = getEntry(position).getId();
                ((CommunityCategoryEntryViewHolder)holder).bindView(categories.get((int)id));
                break;
            }
            case TYPE_PAGINATION_BUTTON: {
                PaginationBlock b = (PaginationBlock) getEntry(position);
                ((PaginationButtonViewHolder) holder).bindView(b.getDirection());
                break;
            }
            // Both carousels bind with the same shared groupStatus.
            case TYPE_RECOMMENDED_CAROUSEL:
                ((CommunityCarouselGroupsViewHolder) holder).bindView(groupStatus);
                break;
            case 12: // popular groups carousel
                ((CommunityCarouselGroupsViewHolder) holder).bindView(groupStatus);
                break;
            case 10: // categories header
                ((SimpleTextViewHolder) holder).bindView(R.string.community_browse_header_categories);
                break;
            case 5: // "my groups" header
                ((SimpleTextViewHolder) holder).bindView(R.string.community_homepage_header_my_groups);
                break;
            case TYPE_EMPTY_VIEW_MY_GROUPS:
                ((MyGroupsEmptyViewHolder) holder).bindView();
                break;
            case 4: // joined group entry
                ((CommunityGroupEntryViewHolder) holder).bindView((Group) getEntry(position).getData());
                break;
            case 1:
            case 13: // progress
                // Progress rows stay in the list and only toggle their visibility. INVISIBLE keeps
                // their space, so the rows around them do not shift.
                holder.itemView.setVisibility(isProgressVisible(position) ? View.VISIBLE : View.INVISIBLE);
                break;
            // Any type not matched above is bound by the parent adapter. This includes the
            // create-account, no-connection and empty-progress rows created in onCreateViewHolder.
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    public final void addRecommendedGroupsBlock(List<DataBlockItemComparable<?>> items) {
        if (showRecommendedGroups) {
            items.add(new ViewTypeBlock(TYPE_RECOMMENDED_CAROUSEL, -4L));
        }
    }

    /**
     * Does nothing while no popular carousel holder is attached.
     */
    public void reloadPopularGroups() {
        if (popularCarouselViewHolder != null) {
            popularCarouselViewHolder.reload();
        }
    }

    public void reloadRecommendedGroups() {
        if (recommendedCarouselViewHolder != null) {
            recommendedCarouselViewHolder.reload();
        }
    }

    /**
     * A null page is ignored and the previous list is kept. Otherwise the blocks are rebuilt at
     * once, so the category entries match the new list.
     */
    public void setCategories(FeedPage<Category> categories) {
        if (categories != null) {
            this.categories = categories.asList();
            notifyFeedChanged();
        }
    }

    /**
     * Rebuilds every block by handing the current feed's pages back to setPages. This is how flag
     * changes made through this class become visible.
     */
    public final void notifyFeedChanged() {
        setPages(getFeed().getPages(), true);
    }

    public void setNoInternetConnectionPlaceholderEnabled(boolean enabled) {
        // Rebuilds only when the flag actually changes, so repeated calls with the same value do
        // no work.
        if (showNoInternetConnection != enabled) {
            showNoInternetConnection = enabled;
            notifyFeedChanged();
        }
    }

    /**
     * Stores the status for holders that attach later and pushes it to the holders attached now.
     */
    public void updateCarouselGroupsStatus(GroupStatus groupStatus) {
        this.groupStatus = groupStatus;
        if (recommendedCarouselViewHolder != null) {
            recommendedCarouselViewHolder.setGroupStatus(groupStatus);
        }
        if (popularCarouselViewHolder != null) {
            popularCarouselViewHolder.setGroupStatus(this.groupStatus);
        }
    }

    /**
     * Every helper appends to the same list, so changing the call order here changes the order on
     * screen.
     */
    @Override
    public void onCreateDataBlocks(
            @NonNull MergedFeed<Group> mergedFeed,
            int memberGroupCount,
            List<DataBlockItemComparable<?>> dataBlocks) {
        addCreateAccountBlock(dataBlocks);
        addMyGroupsHeader(mergedFeed, dataBlocks);
        addPaginationBlocks(mergedFeed, memberGroupCount, dataBlocks);
        addCarouselBlocks(dataBlocks);
    }

    public final void addCreateAccountBlock(List<DataBlockItemComparable<?>> items) {
        if (showCreateAccount) {
            items.add(new ViewTypeBlock(15, -14L));
        }
    }

    @Override
    public List<DataBlockItemComparable<?>> onCreateEmptyViewBlocks() {
        List<DataBlockItemComparable<?>> items = new ArrayList<>();
        addCreateAccountBlock(items);
        addCarouselBlocks(items);
        return items;
    }

    @Override
    public int getEmptyViewViewType() {
        return 3;
    }

    @Override
    public int getHeaderViewType() {
        return 2;
    }

    /**
     * Reports no progress support to the parent adapter. Progress rows of types 1 and 13 are still
     * created and bound by this class.
     */
    @Override
    public boolean isProgressSupported() {
        return false;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder;
        // Listeners and callbacks are read from the fields when a holder is created. A listener
        // set after a holder exists does not reach that holder.
        switch (type) {
            case TYPE_CATEGORY_ENTRY: {
                View view =
                        inflater.inflate(R.layout.view_community_group_category_entry, parent, false);
                holder = new CommunityCategoryEntryViewHolder(view, imageLoader, categoryClickListener);
                break;
            }
            case TYPE_PAGINATION_BUTTON: {
                View view =
                        inflater.inflate(R.layout.view_community_pagination_view, parent, false);
                holder = new PaginationButtonViewHolder(view, paginationListener);
                break;
            }
            case TYPE_RECOMMENDED_CAROUSEL: {
                View view = inflater.inflate(R.layout.view_community_recommended_carousel_view, parent, false);
                // The recommended carousel is given no view-all listener; only the popular one
                // gets viewAllClickListener.
                holder = new CommunityCarouselGroupsViewHolder(view, recommendedCallback, recommendedEntryClickListener, null,
                        CommunityCarouselGroupsViewHolder.CarouselType.RECOMMENDED_GROUPS);
                break;
            }
            case 12: { // popular groups carousel
                View view = inflater.inflate(R.layout.view_community_popular_carousel_view, parent, false);
                holder = new CommunityCarouselGroupsViewHolder(view, popularCallback, popularEntryClickListener, viewAllClickListener,
                        CommunityCarouselGroupsViewHolder.CarouselType.POPULAR_GROUPS);
                break;
            }
            // Both headers share one layout, and onBindViewHolder gives them their different text.
            case 5:
            case 10: // headers
                holder = new SimpleTextViewHolder(inflater.inflate(R.layout.view_simple_community_header_2, parent, false));
                break;
            case TYPE_EMPTY_VIEW_MY_GROUPS: {
                View view = inflater.inflate(R.layout.view_community_list_empty_view, parent, false);
                holder = new MyGroupsEmptyViewHolder(view, recommendedEntryClickListener, imageLoader);
                break;
            }
            case 7: { // empty view progress
                View view = inflater.inflate(R.layout.view_community_list_empty_view_progress, parent, false);
                holder = new EmptyViewHolder(view);
                break;
            }
            case 4: { // joined group entry
                View view = inflater.inflate(R.layout.view_group_entry, parent, false);
                holder = new CommunityGroupEntryViewHolder(view, imageLoader, this, null);
                break;
            }
            case 15: { // create account
                View view = inflater.inflate(R.layout.community_discover_create_account, parent, false);
                holder = new CreateAccountViewHolder(view, createAccountClickListener);
                break;
            }
            case 14: { // no internet connection
                View view = inflater.inflate(R.layout.community_no_internet_connection, parent, false);
                holder = new EmptyViewHolder(view);
                break;
            }
            case 1:
            case 13: { // progress
                View view = inflater.inflate(R.layout.email_pref_child_loading, parent, false);
                holder = new EmptyViewHolder(view);
                break;
            }
            default:
                holder = super.onCreateViewHolder(parent, type);
                break;
        }
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Holders that implement OnAttachListener get onAttach. Carousel holders are instead
        // recorded by type and given the current status, because updateCarouselGroupsStatus only
        // reaches holders that were attached at the time it was called.
        if (holder instanceof OnAttachListener) {
            ((OnAttachListener) holder).onAttach();
        } else if (holder instanceof CommunityCarouselGroupsViewHolder) {
            CommunityCarouselGroupsViewHolder carouselViewHolder = ((CommunityCarouselGroupsViewHolder) holder);
            switch (carouselViewHolder.getCarouselType()) {
                case RECOMMENDED_GROUPS:
                    recommendedCarouselViewHolder = carouselViewHolder;
                    recommendedCarouselViewHolder.setGroupStatus(groupStatus);
                    break;
                case POPULAR_GROUPS:
                    popularCarouselViewHolder = carouselViewHolder;
                    popularCarouselViewHolder.setGroupStatus(groupStatus);
                    break;
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof OnAttachListener) {
            ((OnAttachListener) holder).onDetach();
        } else if (holder instanceof CommunityCarouselGroupsViewHolder) {
            // A reference is cleared only if it points to this very holder, so detaching an older
            // carousel holder cannot drop the one now on screen.
            if (holder == recommendedCarouselViewHolder) {
                recommendedCarouselViewHolder = null;
            } else if (holder == popularCarouselViewHolder) {
                popularCarouselViewHolder = null;
            }
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void injectListener(@Nullable ButtonsPaginationAdapter.Listener listener) {
        this.paginationListener = listener;
    }

    @Override
    public void bindCarousel(View headerView, RecyclerView recyclerView, View previousPageView, ProgressAdapter<Group> adapter) {
        recommendedCallback.bindCarousel(headerView, recyclerView, previousPageView, adapter);
    }

    @Override
    public void recycleCarousel(View headerView, RecyclerView recyclerView, ProgressAdapter<Group> adapter) {
        recommendedCallback.recycleCarousel(headerView, recyclerView, adapter);
    }

    @Override
    public Parcelable getViewState() {
        CommunityCarouselGroupsViewHolder holder = recommendedCarouselViewHolder;
        return holder != null ? holder.getViewState() : null;
    }

    public void setRecommendedCarouselEntryClickListener(@NonNull CarouselGroupsAdapter.OnClickListener<Group> listener) {
        this.recommendedEntryClickListener = listener;
    }

    public void setPopularGroupsCarouselClickListener(@Nullable CarouselGroupsAdapter.OnClickListener<Group> listener) {
        this.popularEntryClickListener = listener;
    }

    /**
     * Only stores the flag. The carousel appears or disappears on the next rebuild, for example
     * through notifyFeedChanged.
     */
    public void setShowRecommendedGroups(boolean showRecommendedGroups) {
        this.showRecommendedGroups = showRecommendedGroups;
    }

    /**
     * Only stores the flag, which takes effect on the next block build.
     */
    public void setShowPopularGroups(boolean showPopularGroups) {
        this.showPopularGroups = showPopularGroups;
    }

    public CommunityCarouselController.CarouselViewStateProvider getPopularGroupsCarouselStateProvider() {
        return popularGroupsStateProvider;
    }

    public void setCategoryClickListener(@Nullable EntryClickListener<Category> listener) {
        this.categoryClickListener = listener;
    }

    public void setViewAllClickListener(@Nullable EntryClickListener<Void> listener) {
        this.viewAllClickListener = listener;
    }

    /**
     * Read only when blocks are built, so the card changes on the next rebuild.
     */
    public void setCreateAccount(boolean showCreateAccount) {
        this.showCreateAccount = showCreateAccount;
    }

    public void setCreateAccountClickListener(CreateAccountClickListener listener) {
        this.createAccountClickListener = listener;
    }

    /**
     * Read only when blocks are built, so set it before the pages are set to have the next-page
     * button match.
     */
    public void setMorePagesExpected(boolean morePagesExpected) {
        this.morePagesExpected = morePagesExpected;
    }

    /**
     * This is the popular counterpart of getViewState. The initializer runs during construction,
     * but the lambda reads popularCarouselViewHolder only when it is called, so it sees whichever
     * holder is attached at that moment.
     */
    public final CommunityCarouselController.CarouselViewStateProvider popularGroupsStateProvider =
            () -> popularCarouselViewHolder != null ? popularCarouselViewHolder.getViewState() : null;
}
