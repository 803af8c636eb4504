/*
 * Extends FeedAdapter with a fixed layoutMode that switches two behaviours. In mode 0, view type 1
 * gets a TextViewHolder2 inflated from a mode-specific layout. The built list also becomes an
 * editor note, then the body spans, then an item of type 28. Any other mode behaves exactly like
 * FeedAdapter.
 */
package app.article.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.ItemListener;
import app.feed.ui.TextViewHolder2;
import app.imageloader.ImageLoader;
import app.tracking4.ContentItem;
import app.tracking4.TrackableItem;
import com.zennezo.ui.fragment.ArticleActionHandler;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.utils.ViewActionListener;
import app.hash.HashUtils;

import java.util.ArrayList;

public final class MilestoneFeedAdapter extends FeedAdapter {

    /**
     * Set once in the constructor; MilestoneFeedBuilder always passes 0.
     */
    public final int layoutMode;

    public MilestoneFeedAdapter(
        Context context,
        ImageLoader imageLoader,
        Spannable[] bodies,
        ContentItem resources,
        ViewActionListener actionListener,
        MilestoneCallback milestoneCallback,
        ArticleActionHandler fragmentHost2,
        ItemListener syncEventListener,
        TrackableItem productDelegate,
        ItemCallback embedController,
        boolean collapsed,
        int layoutMode) {
        super(context, imageLoader, bodies, resources, actionListener, milestoneCallback, fragmentHost2, syncEventListener, productDelegate, embedController, collapsed);
        this.layoutMode = layoutMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        switch (layoutMode) {
            case 0:
                // Other view types in mode 0 fall through to FeedAdapter's holder creation.
                if (itemType == 1) {
                    return new TextViewHolder2(
                        this.inflater.inflate(2131624633, parent, false));
                }
                break;
        }
        return super.onCreateViewHolder(parent, itemType);
    }

    @Override
    public void buildContent(ArrayList out) {
        switch (this.layoutMode) {
            case 0:
                // The editor note is added before super.buildContent, so it precedes every body
                // span, and the type 28 item is appended last.
                addEditorNote(out, this.article);
                super.buildContent(out);
                HashUtils.addItem(28, null, out);
                break;
            default:
                super.buildContent(out);
                break;
        }
    }
}
