/*
 * Creates and binds header rows of view type 5 with TextHolder2 and builds the row list from a
 * page cache, passing other view types to the base adapter.
 */
package app.adapter2;

import app.feed.model.Attachment;
import app.feed.model.FeedPageCache;
import app.feed.model.Group2;
import app.feed.ui.TextHolder2;
import app.imageloader.ImageLoader;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Adapter that inserts a header row whenever the type of an item's first
 * attachment differs from the previous one.
 */
public final class SectionAdapter extends AbstractItemAdapter {

    public SectionAdapter(Context context, ImageLoader loader) {
        super(context, loader);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == 5) {
            TextItem item = (TextItem) getItemAt(position);
            TextHolder2 textHolder = (TextHolder2) holder;
            textHolder.setTextValue(item.title);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 5) {
            return new TextHolder2(inflater.inflate(2131624611, parent, false));
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public final void addItems(FeedPageCache childPageCache, int numOfItems, ArrayList to) {
        // Starts null, so an item whose type resolves to null gets no header until a non-null type
        // has been seen.
        String mimeType = null;
        for (int i = 0; i < numOfItems; ++i) {
            Group2 item = (Group2) childPageCache.getItemAt(i);
            Attachment firstAttachment;
            // A null item, or one without attachments, leaves the tracked type unchanged and gets
            // no header, but is still added below.
            if (item != null && item.attachments != null && item.attachments.length > 0) {
                firstAttachment = item.attachments[0];
            } else {
                firstAttachment = null;
            }

            if (firstAttachment != null) {
                String currentMimeType;
                // An attachment with an empty or null url counts as having a null type, whatever
                // its mimeType.
                if (!TextUtils.isEmpty(firstAttachment.url)) {
                    currentMimeType = firstAttachment.mimeType;
                } else {
                    currentMimeType = null;
                }

                if (!TextUtils.equals(mimeType, currentMimeType)) {
                    mimeType = currentMimeType;
                    // The header records the cache's first page number and the item's index i. For
                    // the types image, image, none, video, the rows are header, item, item, item,
                    // header, item.
                    to.add(new TextItem(
                            5, currentMimeType, null, childPageCache.getFirstPageNumber(), i));
                }
            }

            to.add(new ContentItem(item));
        }
    }

}
