/*
 * Feed adapter that shows Article items as guide rows and also offers a placeholder row, leaving
 * every other view type to BaseFeedAdapter. Parcelables handed to createItem become ContentItem4
 * wrappers, and their view type 6 routes them to the guide row that is created and bound here.
 */
package app.adapter2;

import app.ads2.Article;
import app.feed.ui.EmptyViewHolder;
import app.feed.ui.TertiaryInfoViewHolder;
import com.zennezo.R;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class ContentAdapter extends BaseFeedAdapter {

    public ContentAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = this.inflater;
        switch (type) {
            // Type 1 gets a placeholder holder, and its binding falls through to the base
            // adapter's default case.
            case 1: {
                View v = inflater.inflate(R.layout.baby_food_item_fake, parent, false);
                return new EmptyViewHolder(v);
            }
            case 6: {
                View v = inflater.inflate(R.layout.baby_guide_item, parent, false);
                return new TertiaryInfoViewHolder(v, this);
            }
            default:
                return super.onCreateViewHolder(parent, type);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 6: {
                TertiaryInfoViewHolder ivh = (TertiaryInfoViewHolder) holder;
                // Type 6 rows come from ContentItem4, which wraps an Article, so the value is cast
                // back to one.
                Article info = (Article) getItemAt(position).getValue();
                ivh.bind(info);
                break;
            }
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    @Override
    public ComparableItem createItem(Parcelable item) {
        // The argument must be an Article, or the cast throws ClassCastException.
        return new ContentItem4((Article) item);
    }
}
