/*
 * Feed adapter that wraps each Group2 in a FlaggedItem, whose Boolean flag comes from the optional
 * filter key set: true or false when a filter is set, null otherwise. Rows of view type 4 get a
 * ButtonViewHolder whose layout is picked by layoutMode, and binding styles its action button and
 * footer view from that flag. View types 1 and 4 are created here, and all other types fall to the
 * base adapter.
 */
package app.adapter2;

import app.delegate2.Delegate;
import app.feed.model.Group2;
import app.feed.ui.ButtonViewHolder;
import app.feed.ui.EmptyViewHolder;
import app.imageloader.ImageLoader;
import app.loaders2.ItemKeySet2;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemAdapter extends AbstractItemAdapter {
    /**
     * 1 selects the alternate button-row layout; any other value uses the default one.
     */
    public final int layoutMode;
    /**
     * Read only when an item is created, so a change affects items created afterwards, not
     * existing ones.
     */
    public ItemKeySet2 filter;
    /**
     * Handed to each ButtonViewHolder when it is created, so it must be set before the list
     * creates holders.
     */
    public Delegate listener2;

    public ItemAdapter(Context context, ImageLoader loader, int layoutMode) {
        super(context, loader);
        this.layoutMode = layoutMode;
    }

    @Override
    public final ComparableItem createItemHolder(Group2 item) {
        ItemKeySet2 filter;
        return new FlaggedItem(item, (filter = this.filter) != null ? Boolean.valueOf(filter.containsKey(item)) : null);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == 4) {
            FlaggedItem item = (FlaggedItem) getItemAt(position);
            ButtonViewHolder h = (ButtonViewHolder) holder;
            h.bind((Group2) item.value);
            Boolean bookmarked = item.flag;
            View favoriteIcon = h.footerView;
            Button bookmarkToggle = h.actionButton;
            // A null flag means no filter was set when the item was made. It disables both views
            // and leaves their text and visibility as the previous bind left them.
            if (bookmarked != null) {
                CharSequence labelOn;
                int bgColor;
                Context context = bookmarkToggle.getContext();
                if (bookmarked) {
                    labelOn = context.getText(2132018058);
                    bookmarkToggle.setTextColor(ContextCompat.getColor(context, 2131099855));
                    bgColor = 2131231834;
                } else {
                    labelOn = context.getText(2132018059);
                    bookmarkToggle.setTextColor(ContextCompat.getColorStateList(context, 2131099819));
                    bgColor = 2131230979;
                }
                bookmarkToggle.setText(labelOn);
                bookmarkToggle.setBackgroundResource(bgColor);
                bookmarkToggle.setEnabled(true);
                // A flagged row stays enabled but stops taking clicks, while an unflagged one can
                // be tapped.
                bookmarkToggle.setClickable(!bookmarked);
                favoriteIcon.setEnabled(true);
                // INVISIBLE rather than GONE keeps the footer's layout space in either state.
                favoriteIcon.setVisibility(bookmarked ? View.VISIBLE : View.INVISIBLE);
            } else {
                bookmarkToggle.setEnabled(false);
                favoriteIcon.setEnabled(false);
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = inflater;
        if (viewType == 1) {
            return new EmptyViewHolder(layoutInflater.inflate(2131624595, parent, false));
        } else if (viewType == 4) {
            if (layoutMode == 1) {
                return new ButtonViewHolder(layoutInflater.inflate(2131624609, parent, false),
                        loader, listener2);
            }
            return new ButtonViewHolder(layoutInflater.inflate(2131624598, parent, false),
                    loader, listener2);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public final ComparableItem createItem(Parcelable item) {
        return createItemHolder((Group2) item);
    }

}
