/*
 * Binds a message row: its description text with restyled links, a name, and the parent holder's
 * resource pills. It also ties a tracking command to visibility. onVisibilityChange sends the
 * pending ModuleFeature when the row becomes visible and cancels it when the row is hidden, but
 * only once both pending and analytics have been set.
 */
package app.feed.ui;

import android.graphics.Color;
import android.text.Spannable;
import android.view.View;

import androidx.annotation.Nullable;

import app.ads.view.ResourcePillsViewHolder;
import app.article.ArticleMetadata;
import app.article.adapter.FeedActionListener;
import spans.LinkSpan;
import app.tracking4.ContentItem;
import app.tracking4.ModuleFeature;
import app.tracking4.TrackingHub;

public class MessageHolder extends ResourcePillsViewHolder {

    public final DescriptionViewHolder spanHolder;

    @Nullable
    public TrackingHub analytics;
    @Nullable
    public ModuleFeature pending;

    public MessageHolder(View itemView,
                         FeedActionListener listener,
                         ContentItem contentItem) {
        super(itemView, listener, contentItem);
        spanHolder = new DescriptionViewHolder(itemView, listener);
    }

    public void bindMessage(ArticleMetadata metadata, Spannable descriptionSpan) {
        // Each LinkSpan in the text is changed in place to be underlined, white and clickable
        // before the text is bound. A null span skips this step and is passed on as it is.
        if (descriptionSpan != null) {
            int textLen = descriptionSpan.length();
            LinkSpan[] spans = descriptionSpan.getSpans(0, textLen, LinkSpan.class);
            for (LinkSpan span : spans) {
                span.underlined = true;
                span.color = Color.WHITE;
                span.clickable = true;
            }
        }
        spanHolder.bind(descriptionSpan, metadata.name);
        bindPills(metadata);
    }

    @Override
    public final void onVisibilityChange(View v, boolean visible) {
        ModuleFeature pending = this.pending;
        TrackingHub analytics = this.analytics;
        if (pending == null || analytics == null) {
            return;
        }

        if (visible) {
            analytics.sendCommand(pending);
        } else {
            analytics.cancelCommand(pending);
        }
    }
}
