package app.feed.ui;

import android.text.style.ClickableSpan;
import android.view.View;

import app.article.adapter.FeedActionListener;

/**
 * Clickable text span of the tracker card's arrow: a tap goes to the holder's listener (onRefresh2,
 * the baby-size dialog). Nothing happens while the listener is null.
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
