/*
 * Builds a TaskFeedAdapter from the base builder's fields and sets progressPosition to 0. It then
 * copies the shared flags and ad providers, passes on the three style listeners and keeps profile
 * ads off.
 */
package app.article.adapter;

import android.content.Context;

import app.dialog.ChildActionListener;

public final class TaskFeedBuilder extends RoundupAdapterBuilder {

    public ChildActionListener footerStyle;
    public ChildActionListener bodyStyle;
    public ChildActionListener headerStyle;

    public TaskFeedBuilder(Context context) {
        super(context);
    }

    @Override
    public final boolean hasSpecialFlag() {
        return false;
    }

    @Override
    public final boolean isBase() {
        return false;
    }

    @Override
    public final ArticleAdapter createAdapter() {
        // Positional: listener becomes loadingCallback, header the embedController and listener4
        // the syncEventListener.
        final TaskFeedAdapter progressPosition = new TaskFeedAdapter(this.context, tracker, itemSource, items, resources, utils, listener, header, listener4, productDelegate, listener3);
        progressPosition.progressPosition = 0;
        // showDivider drives tablesEnabled, which decides whether inline videos become numbered
        // type 32 entries.
        progressPosition.tablesEnabled = this.showDivider;
        progressPosition.embedsEnabled = this.showFooter;
        progressPosition.primaryAdProvider = this.feedHost;
        progressPosition.inlineAdEnabled = this.hasMore;
        progressPosition.secondaryAdProvider = this.feedingContext;
        progressPosition.headerStyle = this.headerStyle;
        progressPosition.footerStyle = this.footerStyle;
        progressPosition.bodyStyle = this.bodyStyle;
        progressPosition.profileAdEnabled = false;
        return progressPosition;
    }
}
