/*
 * Image load callback that, on failure, rebinds a GroupMemberHolder with image display turned off;
 * success needs no action.
 */
package app.feed.ui;

import app.imageloader.ImageCallback;
import com.zennezo.ui.MainActivity;
import content.articles.ArticleGroup;

import java.lang.ref.WeakReference;

public final class RefreshCallback implements ImageCallback {
    /**
     * Held weakly so a pending load does not keep its owner alive; if the owner has been
     * collected, a failure is ignored.
     */
    public final WeakReference owner;
    public RefreshCallback(GroupMemberHolder holder) {
        this.owner = new WeakReference(holder);
    }

    public RefreshCallback(MainActivity activity) {
        this.owner = new WeakReference(activity);
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
        GroupMemberHolder holder = (GroupMemberHolder) this.owner.get();
        if (holder != null) {
            ArticleGroup author = holder.currentItem;
            if (author != null) {
                // Cleared before the rebind so that bind runs with images disabled.
                holder.showImages = false;
                holder.bind(author, holder.items);
            }
        }
    }

}
