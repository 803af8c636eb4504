/*
 * Shows a titled group of text chips, one per ArticleMeta of an ArticleWidgetGroup, and reports
 * chip taps. bind reuses the ChipGroup's existing children by index, creates styled text views
 * only for missing positions and trims surplus ones, so a recycled holder keeps its views. Each
 * chip carries its ArticleMeta as a view tag. onClick reads the tag back, may log a topic-tap
 * event through the Trackable and TrackingManager, then passes the meta's value to the
 * TextListener.
 */
package app.feed.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import app.tracking4.Trackable;
import app.tracking4.TrackingManager;
import com.google.android.material.chip.ChipGroup;
import com.zennezo.R;
import com.zennezo.ui.feeding.TextListener;
import content.articles.ArticleMeta;
import content.articles.ArticleWidgetGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ChipsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final TextView titleView;
    public final ChipGroup chipGroup;

    /**
     * Both values are read from dimension resources once. bind uses verticalSpacing as each chip's
     * left and right padding and horizontalSpacing as its top and bottom padding.
     */
    public final int horizontalSpacing;
    public final int verticalSpacing;

    @Nullable
    public final Trackable tracker;
    @Nullable
    public final TextListener listener;

    public ChipsHolder(View itemView, @Nullable TextListener listener, @Nullable Trackable tracker) {
        super(itemView);

        this.listener = listener;
        this.tracker = tracker;

        Context context = itemView.getContext();
        horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.lookup_average_margin);
        verticalSpacing = context.getResources().getDimensionPixelSize(R.dimen.navigation_no_border_elevation);

        chipGroup = itemView.findViewById(R.id.chips);
        titleView = itemView.findViewById(R.id.header);
    }

    public void bind(ArticleWidgetGroup chipGroup) {
        final String title = chipGroup.title;
        final TextView titleView = this.titleView;
        titleView.setVisibility(View.VISIBLE);
        ChipGroup group = this.chipGroup;
        group.setVisibility(View.VISIBLE);

        titleView.setText(title);

        final ArrayList<ArticleMeta> items = chipGroup.items;
        final int itemsCount = items.size();
        for (int i = 0; i < itemsCount; ++i) {
            ArticleMeta meta = items.get(i);
            // getChildAt returns null past the last child, and that is how a missing chip is
            // detected. The cast expects every existing child to be one this method added.
            AppCompatTextView child = (AppCompatTextView) group.getChildAt(i);
            if (child == null) {
                Context context = group.getContext();
                child = new AppCompatTextView(context, null);
                child.setTextAppearance(R.style.TextAppearance_WTE_Link);
                child.setBackgroundResource(R.drawable.chip_default_override_background);
                final int padding = verticalSpacing;
                final int paddingTopBottom = horizontalSpacing;
                child.setPadding(padding, paddingTopBottom, padding, paddingTopBottom);
                child.setTextColor(ContextCompat.getColor(context, R.color.text_color_first));
                // One listener, this holder, serves every chip; the tag set below tells the chips
                // apart.
                child.setOnClickListener(this);
                group.addView(child);
            }
            child.setText(meta.name);
            // The meta is stored under a view tag key so that onClick can recover which chip was
            // tapped.
            child.setTag(R.id.parcelable_holder, meta);
        }
        final int childCount = group.getChildCount();
        // Example: 5 chips left from an earlier bind and 3 items now gives removeViews(3, 2),
        // which drops the last two chips.
        if (childCount > itemsCount) {
            group.removeViews(itemsCount, childCount - itemsCount);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.parcelable_holder);
        // Views without an ArticleMeta tag are ignored entirely, so neither tracking nor the
        // listener runs for them.
        if (tag instanceof ArticleMeta) {
            Trackable tracker = this.tracker;
            if (tracker != null) {
                View itemView = v;
                Context context = itemView.getContext();
                TrackingManager trackingManager = TrackingManager.getInstance(context);
                String subtitle2 = tracker.getSubtitle2();
                String label2 = tracker.getLabel2();

                ArticleMeta current = (ArticleMeta) tag;

                // The event is sent only when isMissingOrInactive returns true for the tapped
                // meta. With no tracker this block is skipped, but the listener below still runs.
                if (TrackingManager.isMissingOrInactive(current)) {
                    LinkedHashMap params = trackingManager.buildScreenParams(subtitle2, label2);
                    TrackingManager.putContentFields(current, label2, params);
                    String eventName = "Feeding_tracker_topic_tap";
                    // Dispatched with a null first argument and a fixed event name. Its params
                    // start from the tracker's subtitle and label and then gain the meta's content
                    // fields.
                    trackingManager.dispatchEvent(null, eventName, params);
                }
            }
            TextListener listener = this.listener;
            if (listener != null) {
                listener.onValueChanged(((ArticleMeta) tag).value);
            }
        }
    }
}
