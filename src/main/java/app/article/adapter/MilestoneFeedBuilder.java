/*
 * Builds a MilestoneFeedAdapter in layout mode 0 with a null fragment host, sync listener and
 * product delegate, and turns embeds and tables off. When define is non-null, it writes define
 * into the adapter article's body.
 */
package app.article.adapter;

import android.content.Context;

public final class MilestoneFeedBuilder extends FeedAdapterBuilder2 {

    public String define;

    public MilestoneFeedBuilder(Context context) {
        super(context);
    }

    @Override
    public final ArticleAdapter createAdapter() {
        final ArticleAdapter createAdapter = new MilestoneFeedAdapter(this.context, tracker, items, resources, utils, milestoneCallback, null, null, null, header, collapsed, 0);
        createAdapter.embedsEnabled = false;
        createAdapter.tablesEnabled = false;
        if (this.define != null) {
            createAdapter.article.body = this.define;
        }
        return createAdapter;
    }
}
