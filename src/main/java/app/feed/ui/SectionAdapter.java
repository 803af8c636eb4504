/*
 * Expandable feed module for symptom items. It binds a section's items into child holders inflated
 * from a fixed layout. Tracking goes through a delegate, except for the fixed FeedSection.SYMPTOMS
 * info. bindSection must run before children are bound, since onItemBound reads section.items and
 * bindItem copies the stored section position into each child. The constructor can also add a
 * promo tracker card and an action button.
 */
package app.feed.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import ads2.TextFormatter;
import app.ads2.ContentGroup;
import app.ads2.Item;
import app.article.adapter.FeedActionListener;
import app.breastfeeding.FeedingUtils;
import app.collections.ActivityRegistry;
import app.feeding.tooltip.ClickHandler;
import app.imageloader.ImageLoader;
import app.tracking4.FeedSection;
import com.zennezo.R;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.fragment.LinearDuration;
import com.zennezo.utils.CommonUtils;
import content.articles.PromoTrackerInfo;
import impression.Impression;
import impression.Trackable;

public class SectionAdapter extends ExpandableHolder implements Trackable {

    /**
     * Layout inflated for every child row in createChild.
     */
    public final int layoutRes;
    public final ImageLoader adapterListener;
    /**
     * Binds the module header from the summary and extra text in bindSection.
     */
    public final DescriptionViewHolder scrollListener;
    public final Trackable delegate;

    public ContentGroup section;

    /**
     * Section position from the last bindSection call, copied into each child's flags.
     */
    public int position = 0;

    public SectionAdapter(
            @NonNull final View itemView,
            final ImageLoader imageLoader,
            @Nullable final FeedActionListener feedActionListener,
            ItemCallback requestListener,
            @Nullable LinearDuration multiTypeDelegate,
            Trackable delegate) {
        super(itemView, feedActionListener, requestListener);

        this.adapterListener = imageLoader;
        this.delegate = delegate;
        this.layoutRes = R.layout.layout_follow_childminder;
        this.scrollListener = new DescriptionViewHolder(itemView, feedActionListener);

        // The promo tracker card is added only when a multi type delegate is given. The action
        // view is shown and wired only when a feed action listener also exists.
        if (multiTypeDelegate != null) {
            final ViewGroup content = itemView.findViewById(R.id.module_content_section);
            final View action = itemView.findViewById(2131427834);
            if (feedActionListener != null) {
                action.setVisibility(View.VISIBLE);
                action.setOnClickListener(new ClickHandler(feedActionListener, 1));
            }

            final View ptView = LayoutInflater.from(itemView.getContext())
                    .inflate(R.layout.promo_tracker, this.content, false);
            final PromoTrackerViewHolder ptHolder =
                    new PromoTrackerViewHolder(ptView, multiTypeDelegate);

            // The promo content is fixed, so every holder shows the same drawable and string.
            ptHolder.bindPromo(new PromoTrackerInfo(
                    R.drawable.elimination_diet_card,
                    R.string.promo_tracker_symptom_impression,
                    9)
            );
            content.addView(ptHolder.itemView);
        }
    }

    @Override
    public String getTrackingId() {
        return delegate.getTrackingId();
    }

    @NonNull
    @Override
    public final FeedSection getTrackingInfo() {
        return FeedSection.SYMPTOMS;
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
        Item pregnancyItem = (Item) item;
        ExpandableItemViewHolder viewHolder = (ExpandableItemViewHolder) holder;
        // flags must be set before the range check below, which reads it.
        viewHolder.flags = this.position;
        viewHolder.item = pregnancyItem;
        viewHolder.bind(position, pregnancyItem.imageUrl, pregnancyItem.title, pregnancyItem.description);
        // childCount takes the symptom id only when the id is valid and in range for the section
        // position; otherwise it is 0.
        if (TextFormatter.isValidSymptom(pregnancyItem.symptomId)) {
            if (FeedingUtils.isInValueRange(pregnancyItem.symptomId, viewHolder.flags)) {
                viewHolder.childCount = pregnancyItem.symptomId;
            } else {
                viewHolder.childCount = 0;
            }
        } else {
            viewHolder.childCount = 0;
        }
    }

    @Override
    public final RecyclerView.ViewHolder createChild(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(layoutRes, parent, false);
        final FeedActionListener clickHandler = this.clickHandler;
        return new ExpandableItemViewHolder(clickHandler, view, this.fragment, this.adapterListener);
    }

    @Override
    public final void onItemBound(FeedActionListener callbacks, int position) {
        // position indexes section.items, so section must be non-null and the list must hold at
        // least position + 1 items.
        callbacks.setKey(section.items.get(position).key);
    }

    public final void bindSection(
            LayoutInflater inflater,
            String extra,
            CharSequence summary,
            ContentGroup section,
            ActivityRegistry activityRegistry,
            int sectionPosition) {
        this.position = sectionPosition;
        this.inflater = inflater;
        this.scrollListener.bind(summary, extra);

        Context context = itemView.getContext();

        // The divider is applied again on every bind and shows only between children.
        Drawable dividerDrawable = CommonUtils.getDrawableCompat(context, R.drawable.shape);
        this.content.setDividerDrawable(dividerDrawable);
        this.content.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // Items are replaced only when a different section object arrives; binding the same object
        // again keeps the current children. A null section clears them with an empty list.
        if (this.section != section) {
            this.section = section;
            List<Item> items = Collections.emptyList();
            if (section != null) {
                items = section.items;
            }
            setItems(items);
        }
        // Expanded state is restored on every bind, even when the items were not replaced.
        this.restoreExpanded(activityRegistry);
    }

    @Override
    public Impression getTrackingEvent() {
        return delegate.getTrackingEvent();
    }
}
