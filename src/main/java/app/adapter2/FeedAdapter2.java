/*
 * Feed adapter that shows article posts under one fixed text header, on top of BaseFeedAdapter's
 * ad placement and text holders. createItem turns each Topic2 into a PostItem: type 6 for a normal
 * article, or type 8, an empty placeholder, when idFilter contains the topic's content.
 * setSearchParams does nothing here, so feedType keeps its default of 2 unless the field is
 * assigned directly. The base createItems then adds no header, and the type 7 header from
 * createHeaders is the only one. Types 6, 7 and 8 are created here; every other type goes to the
 * base class.
 */
package app.adapter2;

import app.feed.model.Topic2;
import app.feed.ui.ArticleViewHolder3;
import app.feed.ui.EmptyViewHolder;
import app.feed.ui.TextHolder2;
import app.imageloader.ImageLoader;
import app.loaders2.IdSetFilter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public final class FeedAdapter2 extends BaseFeedAdapter {
    public final ImageLoader listener;

    /**
     * Read only when an article holder is created, so a change reaches only holders inflated
     * afterwards.
     */
    public boolean showPhotos;
    public IdSetFilter idFilter;
    public FeedAdapter2(@NonNull Context context,
            @NonNull ImageLoader listener) {
        super(context);
        this.listener = listener;
        // Starts empty, so no topic becomes a placeholder until another filter is set.
        this.idFilter = IdSetFilter.EMPTY;
    }

    @Override
    public final void setSearchParams(int feedType, String searchTerm, String locationName) {
        // Search parameters are ignored by this adapter
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 6: {
                ArticleViewHolder3 h = (ArticleViewHolder3) holder;
                Topic2 post = (Topic2) getItemAt(position)
                        .getValue();
                h.bind(post);
                break;
            }
            case 7: {
                TextHolder2 h = (TextHolder2) holder;
                h.setTextResource(2132017432);
                break;
            }
            default: {
                super.onBindViewHolder(holder, position);
            }
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = this.inflater;
        switch (viewType) {
            case 7: {
                return new TextHolder2(inflater
                        .inflate(2131624597, parent, false));
            }
            case 6: {
                ArticleViewHolder3 holder = new ArticleViewHolder3(inflater
                        .inflate(2131624613, parent, false), listener, this, null);
                holder.setStatsVisible(showPhotos);
                return holder;
            }
            case 8: {
                return new EmptyViewHolder(inflater
                        .inflate(2131624614, parent, false));
            }
        }
        return super.onCreateViewHolder(parent, viewType);

    }

    @Override
    public final ComparableItem createItem(Parcelable value) {
        Topic2 topic = (Topic2) value;
        // For example, a topic whose content the filter contains becomes PostItem(8, topic), which
        // is drawn by the EmptyViewHolder created for type 8.
        return this.idFilter.containsItem(topic.content) ? new PostItem(8, topic) :
                new PostItem(6, topic);
    }

    @Override
    public final List createHeaders() {
        // Always one header, whatever the feed type or page.
        return Collections.singletonList(new TextItem(7, null, null, 1, 0));
    }
}
