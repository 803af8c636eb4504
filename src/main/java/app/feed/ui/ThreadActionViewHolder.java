/*
 * A button row inside a discussion thread that asks the thread's page loader for another page when
 * tapped. The host's owner must be a DiscussionAdapter, whose callback reaches the fragment that
 * hands out the EndlessScrollHelper for threadId. mode picks the request: 0 loads the next page, 1
 * loads the last page, and any other value does nothing. Both paths use the helper's loading flag
 * as a guard, so a tap is ignored while a load is running or when the helper has no page loader.
 */
package app.feed.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.DiscussionAdapter;
import app.consent2.ArgsBuilder;
import com.zennezo.ui.fragment.EndlessScrollHelper;
import com.zennezo.ui.fragment.discussion.DiscussionDetailCallbacks;

/**
 * View holder with a button that starts loading pages of a thread
 * through {@link com.zennezo.ui.fragment.discussion.DiscussionDetailCallbacks}.
 */
public final class ThreadActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final ArgsBuilder host;
    public final Button actionButton;
    /**
     * Set by the binding code; clicks are ignored while it is null or empty.
     */
    public String threadId;
    /**
     * 0, the default, for the next page; 1 for the last page.
     */
    public int mode = 0;


    public ThreadActionViewHolder(View itemView, ArgsBuilder hostClickDelegate) {
        super(itemView);
        actionButton = (Button)itemView.findViewById(android.R.id.button1);
        this.host = hostClickDelegate;
        actionButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        ArgsBuilder host = this.host;
        if (host != null && !TextUtils.isEmpty(threadId)) {

            switch (mode) {
                case 0: {
                    final int i = getBindingAdapterPosition();
                    DiscussionAdapter adapterCallbacks = (DiscussionAdapter)host.owner;
                    String threadId = this.threadId;
                    DiscussionDetailCallbacks clickHandler = adapterCallbacks.callback;
                    if (clickHandler != null) {
                        EndlessScrollHelper helper = clickHandler.fragment.getPageLoader(threadId);
                        // The flag is checked and set before the load call so a second tap cannot
                        // start another load. For example, two quick taps start only one
                        // loadNextPage.
                        if (!helper.loadingState.isLoading() && helper.pageLoader != null) {
                            helper.loadingState.setLoading(true);
                            if (!helper.loadNextPage()) {
                                // Nothing was started, so clear the loading flag again.
                                helper.loadingState.setLoading(false);
                            }
                        }
                    }
                }
                break;

                case 1: {
                    final int i = getBindingAdapterPosition();
                    DiscussionAdapter adapterCallbacks = (DiscussionAdapter)host.owner;
                    String threadId = this.threadId;

                    DiscussionDetailCallbacks clickHandler = adapterCallbacks.callback;
                    if (clickHandler != null) {
                        EndlessScrollHelper helper = clickHandler.fragment.getPageLoader(threadId);
                        // Same guard as mode 0, but it calls loadLastPage. A false result resets
                        // the flag so later taps can try again.
                        if (!helper.loadingState.isLoading() && helper.pageLoader != null) {
                            helper.loadingState.setLoading(true);
                            if (!helper.loadLastPage()) {
                                helper.loadingState.setLoading(false);
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}
