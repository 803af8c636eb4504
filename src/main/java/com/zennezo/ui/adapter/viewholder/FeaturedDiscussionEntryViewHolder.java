/*
 * Shows a community topic card whose description text is cut to the number of whole lines that fit
 * its height. A pre-draw listener measures the laid-out description, sets its max line count, and
 * then unregisters itself. Each bind registers the listener again, and onDetach removes it. The
 * count view shows the topic's post count in short form, and the description shows the plain-text
 * form of the HTML content preview.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.zennezo.content.model.community.Topic;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.OnAttachListener;
import com.zennezo.utils.HtmlUtils;
import com.zennezo.utils.UIUtils;

public class FeaturedDiscussionEntryViewHolder extends CommunityTopicEntryViewHolder
        implements OnAttachListener {

    /**
     * Kept as one field so that the same instance can be removed before it is re-added and again
     * on detach. A fresh method reference each time would not match the registered one.
     */
    public final ViewTreeObserver.OnPreDrawListener preDrawListener =
            this::updateMaxLines;

    public FeaturedDiscussionEntryViewHolder(@NonNull View itemView, @NonNull Picasso picasso,
            @Nullable EntryClickListener<Topic> clickListener) {
        super(itemView, picasso, clickListener, null, false);
    }

    @Override
    public void onBindCount(TextView view, Topic entry) {
        if (view != null) {
            int count = entry.getPostsCount();
            view.setText(UIUtils.getShortNumber(view.getResources(), count));
        }
    }

    @Override
    public void bindView(Topic item) {
        // Registered again on every bind because updateMaxLines removes the listener once it has
        // applied a new limit. attachPreDrawListener removes any earlier registration first, so
        // rebinding never stacks duplicates.
        attachPreDrawListener(getDescription());
        super.bindView(item);
    }

    @Override
    public void onBindDescription(@Nullable TextView textView, @NonNull Topic entry) {
        if (textView != null) {
            textView.setText(HtmlUtils.toPlainText(entry.getContentPreview()));
        }
    }

    /**
     * Returning false cancels the current draw, so the view lays out again with the new line
     * limit. Returning true lets the draw go ahead and leaves the listener registered to check
     * again on later draws. Example: a height of 200 px and a line height of 48 px give 200 / 48 =
     * 4 lines, because integer division drops the partial line.
     */
    private boolean updateMaxLines() {
        TextView tv = getDescription();
        if (tv != null) {
            int lineHeight = tv.getLineHeight();
            if (lineHeight > 0) {
                int maxLines = tv.getHeight() / lineHeight;
                if (tv.getMaxLines() != maxLines) {
                    tv.setMaxLines(maxLines);
                    detachPreDrawListener(tv);
                    return false;
                }
            }
        }
        return true;
    }

    public final void attachPreDrawListener(View tv) {
        if (tv != null) {
            ViewTreeObserver vto = tv.getViewTreeObserver();
            // Adding or removing a listener on a ViewTreeObserver that is no longer alive throws
            // IllegalStateException, so both calls are skipped in that case.
            if (vto.isAlive()) {
                vto.removeOnPreDrawListener(preDrawListener);
                vto.addOnPreDrawListener(preDrawListener);
            }
        }
    }

    public final void detachPreDrawListener(View tv) {
        if (tv != null) {
            ViewTreeObserver vto = tv.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.removeOnPreDrawListener(preDrawListener);
            }
        }
    }

    @Override
    public void onAttach() {
        // do nothing
    }

    @Override
    public void onDetach() {
        // Removes the listener so it does not stay registered while the card is off screen.
        detachPreDrawListener(getDescription());
    }
}
