/*
 * Gathers the extra inputs a MilestoneTaskFeedAdapter needs and builds one from the base builder's
 * fields. Flags and helpers are then copied onto the adapter after construction, since its
 * constructor takes only the shared arguments plus the two span arrays.
 */
package app.article.adapter;

import android.content.Context;
import android.text.Spannable;

import app.adapter2.SelectionState;
import com.google.firebase.crashlytics.internal.concurrency.b_2;
import com.zennezo.ui.feeding.FeedCallbacks;

public final class MilestoneTaskFeedBuilder extends RoundupAdapterBuilder {

    public Spannable[] bodyTexts;
    public Spannable[] footerTexts;
    public FeedCallbacks helper;
    public b_2 threadPool;
    public SelectionState milestoneData;

    public MilestoneTaskFeedBuilder(final Context context) {
        super(context);
    }

    @Override
    public final boolean hasSpecialFlag() {
        return false;
    }

    @Override
    public final ArticleAdapter createAdapter() {
        // Positional: listener becomes loadingCallback, header the embedController and listener4
        // the syncEventListener. A null header stops the custom milestone holders from being
        // created.
        final MilestoneTaskFeedAdapter milestoneTaskFeedAdapter = new MilestoneTaskFeedAdapter(this.context, tracker, itemSource, items, bodyTexts, footerTexts, resources, utils, listener, header, listener4, productDelegate, listener3);
        // showDivider drives tablesEnabled and showFooter drives embedsEnabled.
        milestoneTaskFeedAdapter.tablesEnabled = this.showDivider;
        milestoneTaskFeedAdapter.embedsEnabled = this.showFooter;
        milestoneTaskFeedAdapter.primaryAdProvider = this.feedHost;
        milestoneTaskFeedAdapter.inlineAdEnabled = this.hasMore;
        milestoneTaskFeedAdapter.milestoneHelper = this.helper;
        milestoneTaskFeedAdapter.milestoneData = this.milestoneData;
        milestoneTaskFeedAdapter.threadPool = this.threadPool;
        milestoneTaskFeedAdapter.secondaryAdProvider = this.feedingContext;
        // Profile ads are always off for this adapter, whatever the base builder holds.
        milestoneTaskFeedAdapter.profileAdEnabled = false;
        milestoneTaskFeedAdapter.recyclerListener = this.callbacks;
        milestoneTaskFeedAdapter.extraItem = this.filter;
        return milestoneTaskFeedAdapter;
    }
}
