/*
 * Shows a list of article images in a RecyclerView, each row an ArticleImageViewHolder that gets
 * the shared host callback and image loader. Row count and view type come from the items list.
 * Binding takes the ArticleImage out of the ComparableItem at that position and hands it to the
 * holder's imageBinder. List changes go through the inherited submitLists diff.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.error.MappingUtils;
import app.feed.ui.ArticleImageViewHolder;
import app.imageloader.ImageLoader;
import com.zennezo.ui.fragment.ItemCallback;
import content.articles.ArticleImage;

import java.util.ArrayList;

/**
 * Single-type adapter: every row is an ArticleImageViewHolder bound to the ArticleImage held by a
 * ComparableItem.
 */
public final class ArticleAdapter extends DiffAdapter {

    @NonNull
    public final LayoutInflater inflater;

    @NonNull
    public final ImageLoader listener;

    @NonNull
    public final ItemCallback host;

    /**
     * Holds ComparableItem entries whose values are ArticleImage; every read casts, so any other
     * element throws ClassCastException when its row is typed or bound.
     */
    @NonNull
    public ArrayList items = new ArrayList<>();

    public ArticleAdapter(@NonNull Context context, @NonNull ItemCallback host, @NonNull ImageLoader listener) {
        this.inflater = LayoutInflater.from(context);
        this.host = host;
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((ComparableItem) items.get(position)).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only view type 0 has a holder; any other type, such as 5, throws with a message built
        // from the type and the text.
        if (viewType != 0) {
            throw new IllegalStateException(MappingUtils.concatIntAndString(viewType, "Unsupported view type "));
        }
        return new ArticleImageViewHolder(inflater.inflate(2131624746, parent, false), host, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ArticleImageViewHolder viewHolder = (ArticleImageViewHolder) holder;
        if (viewHolder.getItemViewType() == 0) {
            final ArticleImage value = (ArticleImage) ((ComparableItem) items.get(position)).getValue();
            viewHolder.imageBinder.attach(value);
        } else {
            throw new IllegalStateException("Unsupported view type " + viewHolder.getItemViewType());
        }
    }
}
