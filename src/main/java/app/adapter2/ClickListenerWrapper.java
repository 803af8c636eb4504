/*
 * Routes a view action to one of three targets, chosen by kind. Kind 0 forwards to a
 * CommunityMessagesAdapter's discussionView, and kind 1 to a MessageListAdapter's fragmentHost;
 * either is skipped when that field is null. Any other kind treats target as a PostViewHolder and
 * opens the action string as a URL through its listener. The target's class must match the kind,
 * or the cast throws ClassCastException.
 */
package app.adapter2;

import app.feed.ui.PostViewHolder;

import android.view.View;

import com.zennezo.utils.ViewActionListener;

public final class ClickListenerWrapper implements ViewActionListener {
    public final int kind;
    public final Object target;

    public ClickListenerWrapper(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onViewAction(View view, Object item, String action) {
        switch (kind) {
            case 0: {
                CommunityMessagesAdapter adapter = (CommunityMessagesAdapter) target;
                if (adapter.discussionView != null) {
                    adapter.discussionView.onViewAction(view, item, action);
                }
                break;
            }
            case 1: {
                MessageListAdapter adapter = (MessageListAdapter) target;
                if (adapter.fragmentHost != null) {
                    adapter.fragmentHost.onViewAction(view, item, action);
                }
                break;
            }
            default: {
                PostViewHolder holder = (PostViewHolder) target;
                holder.listener.onOpenUrl(action);
            }
        }
    }
}
