package app.feed.ui;

import android.text.style.ClickableSpan;
import android.view.View;

import app.article.adapter.FeedActionListener;

/**
 * Clickable text span that asks the holder's listener to refresh. Nothing happens while the
 * listener is null.
 */
public final class LinkSpan extends ClickableSpan {

    public final TrackerCardHolder holder;

    public LinkSpan(TrackerCardHolder trackerCardHolder) {
        this.holder = trackerCardHolder;
    }

    @Override
    public final void onClick(View view) {
        FeedActionListener listener = this.holder.listener;
        if (listener != null) {
            listener.onRefresh2();
        }
    }
}
