/*
 * Provides the message row holder used for the current user's messages, binding a Message2's body
 * and subtitle through ConfigHelpers. The constructor forwards every listener to TopicViewHolder2,
 * passes null in one slot, and adds the static dividers shared by all MessageListAdapter rows. The
 * generic bindPrimary and bindSecondary cast their Parcelable to Message2 and delegate to
 * bindSubtitle and bindText, so a value of any other type throws ClassCastException.
 */
package app.adapter2;

import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.delegate2.Delegate;
import app.feed.model.Message2;
import app.feed.ui.ItemViewHolder;
import app.feed.ui.TopicViewHolder2;
import app.helpers.ConfigHelpers;
import app.imageloader.ImageLoader;

public final class ExpandableTextHolder extends TopicViewHolder2 {
    public ExpandableTextHolder(
            View itemView,
            @NonNull ImageLoader loader,
            @Nullable MessageListAdapter objectListener,
            @Nullable MessageListAdapter impressionListener,
            @NonNull ClickListenerWrapper listener4,
            @Nullable Delegate clickListener5,
            @NonNull ObjectActionListener mediaSources,
            @NonNull ParcelableClickListener params,
            @NonNull ObjectActionListener metadataSources) {
        // sLeftDivider and sRightDivider are static, so every holder of this class shares the same
        // two instances.
        super(
                itemView,
                loader,
                objectListener,
                impressionListener,
                listener4,
                clickListener5,
                null,
                MessageListAdapter.sLeftDivider,
                MessageListAdapter.sRightDivider,
                mediaSources,
                params,
                metadataSources);
    }

    @Override
    public final void updateEmptyState(TextView emptyView, TextView statsView) {
        // When collapsed, the empty view shows a separator built from its context; otherwise it is
        // removed from layout with GONE.
        if (collapsed) {
            emptyView.setText(ItemViewHolder.createSeparator(emptyView.getContext()));
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
    }
    @Override
    public final void bindSecondary(TextView textView, Parcelable value) {
        // The secondary slot gets the linked message body.
        bindText(textView, (Message2) value);
    }

    @Override
    public final void bindPrimary(TextView textView, Parcelable value) {
        // The primary slot gets the subtitle, which also carries the author's click target.
        bindSubtitle(textView, (Message2) value);
    }

    @Override
    public final void bindText(TextView textView, Message2 groupInfo) {
        boolean placeholderMode = this.hintEnabled;
        // hintEnabled is set by MessageListAdapter from its isSearching flag before each bind, so
        // search results render the text in that mode.
        ConfigHelpers.setLinkedText(textView, groupInfo, spanOwner, bodyColor, placeholderMode);
    }
    @Override
    public final void bindSubtitle(TextView subtitleView, Message2 groupInfo) {
        ConfigHelpers.setTemplateText(subtitleView, groupInfo, hintEnabled);
        // The text is set first, then the author is attached as the click target on the same view.
        bindClickTarget(subtitleView, groupInfo.author);
    }
    /**
     * Empty, so no URL preview is loaded for these rows.
     */
    @Override
    public final void loadUrlPreview(String urlPreview) {
    }
}
