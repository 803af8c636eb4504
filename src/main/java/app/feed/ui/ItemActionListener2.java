/*
 * Routes a view action from the tracker card to the card holder's listener: type 0 calls
 * onBindHeader, and any other type calls onHide, each with the acting view. The listener is read
 * from the holder each time an action happens, so later changes to it take effect. Nothing happens
 * while the listener is null, and the object and string arguments are ignored.
 */
package app.feed.ui;

import android.view.View;

import com.zennezo.utils.ViewActionListener;
import app.article.adapter.FeedActionListener;

public final class ItemActionListener2 implements ViewActionListener {

    public final int type;
    public final TrackerCardHolder holder;

    public ItemActionListener2(TrackerCardHolder trackerCardHolder, int i) {
        this.type = i;
        this.holder = trackerCardHolder;
    }

    @Override
    public final void onViewAction(View view, Object obj, String str) {
        switch (this.type) {
            case 0: {
                FeedActionListener listener = this.holder.listener;
                if (listener != null) {
                    listener.onBindHeader(view);
                }

                return;
            }
            default: {
                FeedActionListener listener = this.holder.listener;
                if (listener != null) {
                    listener.onHide(view);
                }

                return;
            }
        }
    }
}
