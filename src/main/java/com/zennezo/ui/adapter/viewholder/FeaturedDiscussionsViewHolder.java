/*
 * Binds a featured-discussions card: a group header (title, rounded cover icon and a join button)
 * above a horizontal RecyclerView of discussions fed through FeaturedDiscussionsAdapter. bind sets
 * the group, hands the discussion list to the adapter, and builds a scroll-reach tracking command.
 * The VisibilityMeasurer reports visibility changes to onVisibilityChange, which submits the
 * command when the card shows and cancels it when the card hides. While attached, a scroll
 * listener on the inner list marks the card expanded once the list settles past its first item,
 * and reports each change to the callback. Clicks on the title and the action button go to
 * clickListener along with the current group.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.loaders.GroupStatus;
import com.zennezo.content.model.FeaturedDiscussions;
import com.zennezo.content.model.community.Group;
import com.zennezo.tracking.EntryTrackingManager;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandScrollReachGroupFeed;
import com.zennezo.ui.adapter.EntryClickListener2;
import com.zennezo.ui.adapter.FeaturedDiscussionsAdapter;
import com.zennezo.ui.adapter.OnAttachListener;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.utils.PicassoRoundedImageTransformation;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

public class FeaturedDiscussionsViewHolder extends RecyclerView.ViewHolder
        implements Expandable, OnAttachListener, VisibilityListener, Recyclable, ContainerLookup, View.OnClickListener {

    @NonNull
    public final WeekByWeekBuilder.Callback callback;
    /**
     * Mutable and nullable, so onClick checks it before every use.
     */
    @Nullable
    public EntryClickListener2<Group> clickListener;
    public final CardView card;
    public final TextView titleView;
    public final Button actionButton;
    public final ImageView iconView;
    public final RecyclerView discussionsView;
    public final LinearLayoutManager layoutManager;
    public final FeaturedDiscussionsAdapter adapter;
    public final ExpandScrollListener scrollListener;
    public final EntryTrackingManager trackingManager;
    public final VisibilityMeasurer visibilityMeasurer;

    /**
     * Set by bindGroup, and may be null. It is the value handed to the click listener.
     */
    public Group group;
    /**
     * Changed only by ExpandScrollListener. setExpanded does not touch it.
     */
    public boolean expanded;
    /**
     * Cache for lookupContainer. recycle clears it.
     */
    public View container;
    /**
     * Null when the bound item was null, and then visibility changes send nothing to tracking.
     */
    public TrackingCommand scrollReachCommand;

    public FeaturedDiscussionsViewHolder(
            @NonNull View itemView,
            @NonNull WeekByWeekBuilder.Callback callback,
            @NonNull EntryClickListener2<Group> clickListener) {
        super(itemView);
        this.callback = callback;

        card = itemView.findViewById(R.id.background_card);
        titleView = itemView.findViewById(R.id.group_title);
        // The title and the action button both route clicks to this holder's onClick, which
        // dispatches on the view id.
        titleView.setOnClickListener(this);

        actionButton = itemView.findViewById(R.id.group_action);
        actionButton.setOnClickListener(this);

        iconView = itemView.findViewById(android.R.id.icon);

        this.clickListener = clickListener;

        Context context = itemView.getContext();

        layoutManager = new LinearLayoutManager(
                context,
                RecyclerView.HORIZONTAL,
                false);
        discussionsView = itemView.findViewById(R.id.discussions);
        discussionsView.setLayoutManager(layoutManager);
        adapter = new FeaturedDiscussionsAdapter(context, callback);
        discussionsView.setAdapter(adapter);

        Resources res = itemView.getResources();
        int firstAndLastItemPadding = res.getDimensionPixelSize(R.dimen.wbw_rec_products_card_padding2);
        int itemSpacing = res.getDimensionPixelSize(R.dimen.default_horizontal_margin_between_fields2_small);
        // Horizontal offsets for the inner list: the first item gets the edge padding on its left,
        // the last item gets it on its right, and every other item gets itemSpacing on its right.
        // Example with 3 items: position 0 gets left = padding and right = spacing, position 1
        // gets right = spacing, and position 2 gets right = padding. A single item gets padding on
        // both sides.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildViewHolder(view).getBindingAdapterPosition();
                if (pos == 0) {
                    outRect.left = firstAndLastItemPadding;
                }
                // "Last" is judged against the adapter's item count at the moment the offsets are
                // computed.
                if (pos == adapter.getItemCount() - 1) {
                    outRect.right = firstAndLastItemPadding;
                } else {
                    outRect.right = itemSpacing;
                }
            }
        };
        discussionsView.addItemDecoration(itemDecoration);

        scrollListener = new ExpandScrollListener();

        trackingManager = EntryTrackingManager.getInstance(itemView.getContext());

        // Visibility changes for itemView are delivered to onVisibilityChange on this holder.
        visibilityMeasurer = new VisibilityMeasurer(itemView, this);
        visibilityMeasurer.setVisibilityListener(this);
    }

    /**
     * A null item clears the header (button and title hidden, icon emptied), passes null to the
     * adapter and drops the tracking command.
     */
    public void bind(@Nullable FeaturedDiscussions item, @Nullable GroupStatus groupStatus) {
        bindGroup(item == null ? null : item.getGroup(), groupStatus);
        adapter.setDiscussions(item == null ? null : item.getItems());
        // A new command object is built on every bind with a non-null item.
        scrollReachCommand = item != null ? prepareScrollReachCommand(callback) : null;
    }

    public final void bindGroup(@Nullable Group group, @Nullable GroupStatus groupStatus) {
        Context context = itemView.getContext();
        this.group = group;
        // The join button shows only when both the group and its status are known and the group is
        // not joined. Otherwise it is hidden with GONE, so it takes no space.
        if (group == null || groupStatus == null) {
            actionButton.setVisibility(View.GONE);
        } else {
            if (groupStatus.isJoined(group)) {
                actionButton.setVisibility(View.GONE);
            } else {
                actionButton.setVisibility(View.VISIBLE);
            }
        }

        String title = group == null ? null : group.getTitle().toString();
        if (!TextUtils.isEmpty(title)) {
            // The raw group title is wrapped in the featured-discussions string resource before it
            // is shown.
            title = getTitle(title, context);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        String logoPath = group == null ? null : group.getCoverImageUrl();
        // Cancelling before clearing stops a still-pending image request from a previous binding
        // of this recycled view from later filling the icon with another group's image.
        if (TextUtils.isEmpty(logoPath)) {
            // Prevent recycle image next time.
            UIUtils.getImageLoader(context).cancelRequest(iconView);
            iconView.setImageDrawable(null);
        } else {
            // Resized to a square of the group card icon dimension, then given the rounded
            // transformation.
            UIUtils
                    .getImageLoader(context)
                    .load(logoPath)
                    .resizeDimen(
                            R.dimen.community_icon_group_card_size,
                            R.dimen.community_icon_group_card_size)
                    .transform(PicassoRoundedImageTransformation.INSTANCE)
                    .into(iconView);
        }
    }

    /**
     * Expansion comes only from the inner list's scroll position, so outside calls are ignored.
     */
    @Override
    public void setExpanded(boolean expanded) {
        // do nothing
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public int getContentDifferences() {
        return 0;
    }

    @NonNull
    @Override
    public View getExpandableView() {
        return card;
    }

    @NonNull
    public WeekByWeekBuilder.Callback getCallback() {
        return callback;
    }

    @Nullable
    @Override
    public View lookupContainer(View viewRoot) {
        // The parent with the coordinator layout id is searched for once and cached until recycle.
        // If none is found, the result stays null and the search runs again on the next call.
        if (container == null) {
            //noinspection ConstantConditions
            container = UIUtils.findParentWithId(viewRoot, R.id.coordinator_layout);
        }
        return container;
    }

    @Override
    public void onClick(View v) {
        // Ids other than the title and the action button fall through with no effect.
        int vid = v.getId();
        switch (vid) {
            case R.id.group_title:
                if (clickListener != null) {
                    clickListener.onEntryClick(v, group);
                }
                break;
            case R.id.group_action:
                if (clickListener != null) {
                    clickListener.onActionClick(v, group);
                }
                break;
        }
    }

    public String getTitle(@NonNull String title, @NonNull Context context) {
        return context.getString(R.string.healing_feed_featured_discussions_title, title);
    }

    /**
     * The same command object is used for both submit and cancel, so a cancel targets what was
     * submitted for this binding.
     */
    @Override
    public void onVisibilityChange(boolean visible) {
        if (scrollReachCommand != null) {
            if (visible) {
                trackingManager.submitCommand(scrollReachCommand);
            } else {
                trackingManager.cancelCommand(scrollReachCommand);
            }
        }
    }

    public TrackingCommand prepareScrollReachCommand(@NonNull WeekByWeekBuilder.Callback callback) {
        // Built from the native article provided by the callback.
        return new TrackingCommandScrollReachGroupFeed(callback.getNativeArticle());
    }

    @Override
    public void onAttach() {
        // onAttach adds the scroll listener and onDetach removes it, so expansion is tracked only
        // while the card is attached.
        discussionsView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetach() {
        discussionsView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void recycle() {
        // Clears the cached container so the next lookupContainer searches the new hierarchy.
        container = null;
    }

    public class ExpandScrollListener extends RecyclerView.OnScrollListener {

        public ExpandScrollListener() {
            // do nothing
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Acts only once scrolling settles. Example: if the list stops with item 2 first
            // visible, expanded becomes true. Scrolling back until item 0 is first visible sets it
            // to false. The callback fires only when the value changes.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int firstVisiblePosition = FeaturedDiscussionsViewHolder.this.layoutManager.findFirstVisibleItemPosition();
                boolean expanded = firstVisiblePosition >= 1;
                if (FeaturedDiscussionsViewHolder.this.expanded != expanded) {
                    FeaturedDiscussionsViewHolder.this.expanded = expanded;
                    if (callback != null) {
                        // Passes the outer card's view, view type and binding adapter position,
                        // not those of the inner list.
                        callback.onExpandCard(
                                FeaturedDiscussionsViewHolder.super.itemView,
                                FeaturedDiscussionsViewHolder.super.getItemViewType(),
                                FeaturedDiscussionsViewHolder.super.getBindingAdapterPosition(),
                                expanded);
                    }
                }
            }
        }
    }
}
