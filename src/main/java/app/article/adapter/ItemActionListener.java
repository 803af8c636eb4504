package app.article.adapter;

import android.view.View;

import app.ads2.VideoEntry;

/**
 * What an article or video row reports when it is tapped: the tapped view and the row's entry.
 */
public interface ItemActionListener {

    void onItemAction(View view, VideoEntry item);
}
