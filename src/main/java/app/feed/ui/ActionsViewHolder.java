/*
 * Holds the action row of a discussion feed item and routes taps on its buttons to two listeners.
 * The more button goes to the adapter passed in; share and reply go to the discussion callbacks
 * and carry the currently bound item. Views are looked up once in the constructor.
 * discussionListener and item are public and are assigned from outside after construction, so they
 * must be set before share or reply taps reach anyone. buildCountText is a separate helper that
 * turns a count into a localized plural label with the number styled.
 */
package app.feed.ui;

import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.CommunityMessagesAdapter;
import app.feed.model.Group2;
import app.imageloader.ImageLoader;
import spans.BadgeSpan;
import com.zennezo.ui.fragment.discussion.DiscussionDetailCallbacks;
import com.zennezo.utils.CommonUtils;

public final class ActionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final View shareButton;
    public final TextView likesView;
    public final TextView countsView;
    public final TextView replyView;
    public final View moreButton;
    public final View divider;
    public final View footer;
    public final ConstraintLayout container;
    public final ImageView iconView;
    public final ImageLoader imageLoader;
    public final CommunityMessagesAdapter actionListener;

    /**
     * May stay null; share and reply taps are then dropped without effect.
     */
    public DiscussionDetailCallbacks discussionListener;
    public Group2 item;

    /**
     * Only reply, share and more get this holder as click listener; the likes and counts text
     * views, icon, divider and footer are only looked up here so they can be bound elsewhere.
     */
    public ActionsViewHolder(View itemView, ImageLoader imageLoader, CommunityMessagesAdapter actionListener) {
        super(itemView);
        this.imageLoader = imageLoader;
        this.actionListener = actionListener;
        this.container = itemView.findViewById(2131428341);
        this.replyView = itemView.findViewById(2131428344);
        replyView.setOnClickListener(this);
        this.likesView = itemView.findViewById(2131428074);
        this.countsView = itemView.findViewById(2131428679);
        this.shareButton = itemView.findViewById(2131428326);
        shareButton.setOnClickListener(this);
        this.moreButton = itemView.findViewById(2131428343);
        moreButton.setOnClickListener(this);
        this.iconView = itemView.findViewById(2131428342);
        this.divider = itemView.findViewById(2131428358);
        this.footer = itemView.findViewById(2131428077);
    }

    /**
     * Formats count with CommonUtils.formatCount, then passes that string as the format argument
     * of the plural resource that count selects. The span covers the first countText.length()
     * characters, so it lands on the number only when the plural text begins with it; for example,
     * a count that formats to three characters styles the first three characters of the label.
     */
    public final SpannableString buildCountText(int count, int plurals) {
        Resources resources = itemView.getResources();
        String countText = CommonUtils.formatCount(resources, count);
        String text = resources.getQuantityString(plurals, count, countText);
        BadgeSpan highlightSpan = new BadgeSpan(itemView.getContext(), 2131296271);
        SpannableString spannable = new SpannableString(text);
        // Only the formatted number is highlighted.
        spannable.setSpan(highlightSpan, 0, countText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public final void onClick(View v) {
        // Dispatch goes by view identity, and the more button sends a null payload rather than the
        // item.
        if (v == moreButton) {
            if (this.actionListener != null) {
                this.actionListener.onParcelableAction(v, null);
            }
        } else if (v == shareButton) {
            if (this.discussionListener != null) {
                this.discussionListener.onItemClick2(v, item);
            }
        } else if (v == replyView) {
            if (this.discussionListener != null) {
                this.discussionListener.onItemAction(v, item);
            }
        }
    }
}
