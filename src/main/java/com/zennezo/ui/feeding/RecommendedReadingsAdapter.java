/*
 * Shows recommended readings in a RecyclerView. Each row is a ReadingViewHolder that loads a
 * rounded, centre-cropped image with Picasso, sets the title and shows a video overlay for daily
 * reads that are videos. Rows submit a view tracking command while visible, cancel it when hidden,
 * and submit a tap command before passing the click to the callback. setItems caps daily-read
 * lists at ten and, when a read status is set, sorts them with DailyReadComparator: unread entries
 * first, then by sort order. The callback and tracking params reach holders only when the holders
 * are created.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.tracking.EntryTrackingManager;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandFeedingRecommendedReadingTap;
import com.zennezo.tracking.TrackingCommandFeedingRecommendedReadingView;
import com.zennezo.tracking.TrackingPageParams;
import com.zennezo.ui.adapter.viewholder.CommunityEntryViewHolder;
import com.zennezo.utils.PicassoRoundedCornersTransformation;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The {@link RecyclerView.Adapter} for recommended readings.
 */
public class RecommendedReadingsAdapter extends RecyclerView.Adapter {

    /**
     * Provides recommend reading callbacks.
     */
    public interface Callback {
        /**
         * @param item clicked item.
         */
        void onRecommendedReadingClick(@NonNull RelatedContentItem item);
    }

    public static class ReadingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            VisibilityListener, Recyclable, ContainerLookup {

        public final Callback callback;

        public final Picasso picasso;

        public final TextView titleView;

        public final ImageView image;

        public final int cornerRadius;

        public final ImageView overlayIcon;

        public final VisibilityMeasurer visibilityMeasurer;

        /**
         * Rebuilt on each bind for the current item; visibility changes submit or cancel this same
         * command.
         */
        public TrackingCommand visibilityCommand;

        public final TrackingPageParams params;

        public final EntryTrackingManager trackingManager;

        /**
         * Cached ancestor with id parent, found lazily and cleared on recycle.
         */
        public View containerView;

        public RelatedContentItem item;

        public ReadingViewHolder(@NonNull View itemView, @NonNull Picasso picasso,
                @Nullable Callback callback, @Nullable TrackingPageParams params) {
            super(itemView);
            this.picasso = picasso;
            this.callback = callback;
            cornerRadius = itemView.getResources().getDimensionPixelSize(
                    R.dimen.feeding_recommended_reading_image_corners
            );
            image = (ImageView) itemView.findViewById(android.R.id.icon);
            overlayIcon = (ImageView) itemView.findViewById(R.id.icon_overlay);
            titleView = (TextView) itemView.findViewById(android.R.id.title);
            itemView.findViewById(android.R.id.content).setOnClickListener(this);

            this.params = params;
            trackingManager = EntryTrackingManager.getInstance(itemView.getContext());

            // The measurer watches itemView and reports changes to onVisibilityChange.
            visibilityMeasurer = new VisibilityMeasurer(itemView, this);
            visibilityMeasurer.setVisibilityListener(this);
        }

        @Override
        public View lookupContainer(View rand) {
            if (containerView == null) {
                containerView = UIUtils.findParentWithId(rand, R.id.parent);
            }
            return containerView;
        }

        @Override
        public void onVisibilityChange(boolean visible) {
            // Before the first bind there is no command, so visibility changes are ignored.
            if (visibilityCommand != null) {
                if (visible) {
                    trackVisible();
                } else {
                    trackInvisible();
                }
            }
        }

        /**
         * Builds a fresh view command from the page's section and screen, which are both null when
         * no params were given.
         */
        @Nullable
        public final TrackingCommand createViewCommand(
                String parentSection,
                String parentScreen,
                @NonNull RelatedContentItem item) {
            return new TrackingCommandFeedingRecommendedReadingView(
                    parentSection,
                    parentScreen,
                    item
            );
        }

        @Nullable
        public final TrackingCommand createTapCommand(
                String parentSection,
                String parentScreen,
                @NonNull RelatedContentItem item) {
            return new TrackingCommandFeedingRecommendedReadingTap(
                    parentSection,
                    parentScreen,
                    item
            );
        }

        public void bind(@NonNull RelatedContentItem item) {
            this.item = item;
            final String parentSection = params == null ? null : params.getSection();
            final String parentScreen = params == null ? null : params.getScreen();

            visibilityCommand = createViewCommand(parentSection, parentScreen, item);
            // Reset to GONE first because holders are reused; only a type 0 item whose daily read
            // is a video turns the overlay back on.
            overlayIcon.setVisibility(View.GONE);
            titleView.setText(item.getTitle());
            // The image is resized to the validated layout size, with the same placeholder shown
            // while loading and on error.
            ViewGroup.LayoutParams lp = CommunityEntryViewHolder.validate(image.getLayoutParams());
            picasso.load(item.getImageUrl())
                    .error(R.drawable.placeholder_community_rect)
                    .placeholder(R.drawable.placeholder_community_rect)
                    .resize(lp.width, lp.height)
                    .transform(new PicassoRoundedCornersTransformation(cornerRadius))
                    .centerCrop()
                    .into(image);
            if (item.getType() == 0) {
                // Type 0 items are cast to DailyReadRelatedContent; any other class with that type
                // would throw here.
                final DailyReadRelatedContent dailyRead = (DailyReadRelatedContent) item;
                if (dailyRead.isVideo()) {
                    overlayIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Clicks before the first bind do nothing, and the tap is tracked even when there is
            // no callback.
            if (item != null) {
                trackTap(item);
                if (callback != null) {
                    callback.onRecommendedReadingClick(item);
                }
            }
        }

        public void trackVisible() {
            trackingManager.submitCommand(visibilityCommand);
        }

        public void trackInvisible() {
            trackingManager.cancelCommand(visibilityCommand);
        }

        public final void trackTap(@NonNull RelatedContentItem item) {
            final String parentSection = params == null ? null : params.getSection();
            final String parentScreen = params == null ? null : params.getScreen();
            TrackingCommand command = createTapCommand(parentSection, parentScreen, item);
            if (command != null) {
                trackingManager.submitCommand(command);
            }
        }

        @Override
        public void recycle() {
            // Cancels any pending image load into this row and drops the cached container, so the
            // next lookup searches again.
            picasso.cancelRequest(image);
            containerView = null;
        }
    }

    public static class DailyReadComparator implements Comparator<RelatedContentItem> {

        public DailyReadStatus status;

        @Override
        public int compare(RelatedContentItem lhs, RelatedContentItem rhs) {
            if (lhs.getType() == 0 &&
                    rhs.getType() == 0 &&
                    status != null) {
                PregnancyFeed.Entry lhsDailyRead =
                        ((DailyReadRelatedContent) lhs).getDailyReadEntry();
                PregnancyFeed.Entry rhsDailyRead =
                        ((DailyReadRelatedContent) rhs).getDailyReadEntry();
                final String lhsGuid = lhsDailyRead.getGuid();
                final String rhsGuid = rhsDailyRead.getGuid();
                final boolean lhsIsNew = status.isNew(lhsGuid);
                if (lhsIsNew != status.isNew(rhsGuid)) {
                    return lhsIsNew ? -1 : 1;
                }
                int lhsP = lhsDailyRead.getSortOrder();
                int rhsP = rhsDailyRead.getSortOrder();
                return Integer.compare(lhsP, rhsP);
            }
            return 0;
        }

        public void setStatus(@Nullable DailyReadStatus status) {
            this.status = status;
        }

        public void sortItems(@NonNull List<RelatedContentItem> items) {
            Collections.sort(items, this);
        }
    }

    public final DailyReadComparator comparator;

    public final LayoutInflater inflater;

    public final Picasso imageLoader;

    @Nullable
    public TrackingPageParams trackingParams;

    public Callback callback;

    @Nullable
    public DailyReadStatus readStatus;

    /**
     * Starts empty, but setItems can make it null, which getItemCount treats as zero.
     */
    public List<RelatedContentItem> items;

    /**
     * Constructor.
     *
     * @param context the context.
     */
    public RecommendedReadingsAdapter(@NonNull Context context) {
        inflater = LayoutInflater.from(context);
        imageLoader = UIUtils.getImageLoader(context);

        comparator = new DailyReadComparator();
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder keeps the callback and params current at its creation; later setter calls do
        // not reach holders already built.
        return new ReadingViewHolder(
                inflater.inflate(R.layout.view_feeding_recommended_reading_item, parent, false),
                imageLoader,
                callback,
                trackingParams
        );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((ReadingViewHolder) viewHolder).bind(items.get(position));
    }

    /**
     * @param params tracking page params.
     */
    public void setTrackingCallback(@Nullable TrackingPageParams params) {
        trackingParams = params;
    }

    /**
     * @param callback the callback for recommendation actions.
     */
    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    /**
     * Sets items to be rendered.
     *
     * @param items new items.
     */
    public void setItems(@Nullable List<RelatedContentItem> items) {
        // Passing the same list reference does nothing, so in-place changes need a new list or a
        // setStatus call to show. Only lists whose first item is type 0 are capped and sorted;
        // others are stored as given.
        if (this.items != items) {
            this.items = items;
            if (items != null && !items.isEmpty() && items.get(0).getType() == 0) {
                if (items.size() <= 10) {
                    this.items = items;
                } else {
                    // Lists over ten items keep a subList view of the first ten, so sorting
                    // reorders those elements in the caller's list as well.
                    this.items = items.subList(0, 10);
                }
                // Without a status the order stays as given; a later setStatus sorts it.
                if (readStatus != null) {
                    comparator.setStatus(readStatus);
                    comparator.sortItems(this.items);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * @param status read status.
     */
    public void setStatus(@Nullable DailyReadStatus status) {
        // The same status does nothing. Otherwise the comparator gets the new status and the whole
        // current list is re-sorted in place; non-daily items keep their order because they
        // compare equal.
        if (readStatus != status) {
            readStatus = status;
            comparator.setStatus(status);
            if (items != null) {
                comparator.sortItems(items);
            }
            notifyDataSetChanged();
        }
    }
}
