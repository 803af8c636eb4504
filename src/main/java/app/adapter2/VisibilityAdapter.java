/*
 * Feed adapter that shows Discussion items as video guide rows and also offers a placeholder row,
 * deferring other view types to BaseFeedAdapter. createItem wraps each Parcelable in a MediaItem,
 * whose view type 6 selects the video row that is created and bound here. Search-param updates are
 * always passed on to the base class.
 */
package app.adapter2;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.model.Discussion;
import app.feed.ui.EmptyViewHolder;
import app.feed.ui.TertiaryNoteViewHolder;
import app.imageloader.ImageLoader;
import com.zennezo.R;

public final class VisibilityAdapter extends BaseFeedAdapter {
    public final ImageLoader imageLoader;
    /**
     * A constant true, so every search-params update is forwarded to the base adapter.
     */
    public final boolean pageEventsEnabled = true;
    public VisibilityAdapter(Context context, ImageLoader imageLoader) {
        super(context);
        this.imageLoader = imageLoader;
    }

    @Override
    public void setSearchParams(int event, String search, String extra) {
        if (pageEventsEnabled) super.setSearchParams(event, search, extra);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = this.inflater;
        switch (type) {
            // Type 1 uses a placeholder holder, and its binding is left to the base adapter.
            case 1: {
                View v = inflater.inflate(R.layout.baby_food_item_fake, parent, false);
                return new EmptyViewHolder(v);
            }
            case 6: {
                View v = inflater.inflate(R.layout.baby_guide_item_video, parent, false);
                return new TertiaryNoteViewHolder(v, imageLoader, this);
            }
            default:
                return super.onCreateViewHolder(parent, type);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 6: {
                TertiaryNoteViewHolder ivh = (TertiaryNoteViewHolder) holder;
                // Type 6 rows are MediaItem instances, so the value is cast back to a Discussion.
                Discussion info = (Discussion) getItemAt(position).getValue();
                ivh.bind(info);
                // This is set on every bind because holders are recycled: archived discussions
                // show the extra view and all others hide it.
                ivh.extraView.setVisibility(info.archived ? View.VISIBLE : View.GONE);
                break;
            }
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    @Override
    public ComparableItem createItem(Parcelable item) {
        // The argument must be a Discussion, or the cast throws ClassCastException.
        return new MediaItem((Discussion) item);
    }
}
