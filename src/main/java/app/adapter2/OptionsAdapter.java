/*
 * Lists Topic2 options as OptionItem rows: the main cache items feeds rows of view type 2, and the
 * secondary cache items2 feeds a header section with rows of type 3, each marked by whether filter
 * contains the topic. Header content depends on internetAvailable and expanded, and setExpanded
 * rebuilds the list through refresh when the flag changes. Clicks from topic rows come back to
 * this adapter, which acts as both their listeners and forwards them to clickListener or
 * sharedListener. onCreateViewHolder and onBindViewHolder map each view type to its holder and
 * fill it.
 */
package app.adapter2;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lansano.otpublishers.headless.Internal.Helper.b_2;
import com.zennezo.ui.feeding.FragmentCallbackHolder;
import com.zennezo.ui.fragment.BookmarkCallbacks;

import app.feed.model.FeedPage;
import app.feed.model.FeedPageCache;
import app.feed.model.Topic2;
import app.feed.ui.ButtonHolder;
import app.feed.ui.EmptyViewHolder;
import app.feed.ui.ResourceViewHolder;
import app.feed.ui.TextHolder2;
import app.feed.ui.TopicViewHolder;
import app.community2.FooterViewHolder;
import app.imageloader.ImageLoader;
import app.loaders2.ItemKeySet;
import app.error.MappingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class OptionsAdapter extends SectionedAdapter implements ObjectActionListener, ParcelableActionListener  {

    public final LayoutInflater inflater;
    public final String emptyText;
    public final String loadingText;
    /**
     * Image loader passed to the topic and resource holders.
     */
    public final ImageLoader adapterListener;
    /**
     * Read when a type 7 holder is created; holders created earlier keep the click wiring they got
     * then.
     */
    public FragmentCallbackHolder feedingListener;
    public BookmarkCallbacks clickListener;
    public BookmarkCallbacks sharedListener;
    public BookmarkCallbacks headerListener;
    public BookmarkCallbacks footerListener;

    /**
     * When null, options carry a null checked state instead of true or false.
     */
    public ItemKeySet filter;
    // Loading state
    public boolean internetAvailable;
    /** The "cra_enabled" setting of the bookmarks screen. */
    public boolean craEnabled;
    /**
     * Gates the type 7 call that addItems makes to b_2.u.
     */
    public boolean hasMore;
    /**
     * Changed through setExpanded; read by createHeaders and when binding type 4 rows.
     */
    public boolean expanded;

    /**
     * Secondary cache behind the header section; it starts empty.
     */
    public FeedPageCache items2;

    public OptionsAdapter(Context context, ImageLoader imageLoader) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.adapterListener = imageLoader;
        this.items2 = new FeedPageCache(5);
        // Both row texts are resolved once, from the constructor's context.
        this.loadingText = context.getString(2132017461);
        this.emptyText = context.getString(2132017462);
        setHasStableIds(false);
    }

    /**
     * Rebuilds the rows from the pages currently held in items.
     */
    public final void refresh() {
        setItems(items.getPageList());
    }

    @Override
    public final void onItemClick2(View item, Object parcelable) {
        // A click is dropped when no listener is set; the parcelable must be a Topic2 or the cast
        // throws.
        BookmarkCallbacks listener2 = this.clickListener;
        Topic2 topic = (Topic2) parcelable;
        if (listener2 != null) {
            listener2.onItemClick2(item, topic);
        }
    }

    @Override
    public final void onParcelableAction(View view, Parcelable parcelable) {
        BookmarkCallbacks listener2 = this.sharedListener;
        Topic2 topic = (Topic2) parcelable;
        if (listener2 != null) {
            listener2.onParcelableAction(view, topic);
        }
    }

    public final void setExpanded(boolean expanded) {
        // Refreshes only on an actual change, so repeated calls with the same value do not rebuild
        // the list.
        if (this.expanded != expanded) {
            this.expanded = expanded;
            refresh();
        }
    }

    public final void addHeaderItems(ArrayList output) {
        // An empty items2 yields one type 4 row with id Objects.hash(-2L); otherwise a type 6 text
        // row with loadingText comes before one type 3 option per item.
        int count = items2.getItemCount();
        if (count == 0) {
            output.add(new PositionItem(4, Objects.hash(-2L), null));
        } else {
            output.add(new TextItem(6, loadingText, null, 0, 0));
            addOptionItems(items2, count, output, 3);
        }
    }

    @Override
    public final void addItems(FeedPageCache value, int count, ArrayList list) {
        // count == 0 is tested first, so getFirstPageNumber is never called on an empty cache; the
        // heading rows appear only for an empty list or one starting at page 1.
        boolean first = count == 0 || value.getFirstPageNumber() == 1;
        if (first) {
            addHeaderItems(list);
            list.add(new TextItem(6, emptyText, null, 0, 1));
            if (hasMore) {
                b_2.u(7, null, -2L, list);
            }
        }
        addOptionItems(value, count, list, 2);
        // The trailing type 8 call is made only when page 1 is cached and reports more pages.
        if (count > 0 && value.getFirstPageNumber() == 1) {
            FeedPage page = value.getPage(1);
            if (page.hasMore) {
                b_2.u(8, null, -2L, list);
            }
        }
    }

    public final void addOptionItems(FeedPageCache value, int count, ArrayList list, int viewType) {
        // Items are read by overall index from 0 to count - 1, so count must not exceed what the
        // cache holds.
        for (int i = 0; i < count; ++i) {
            Topic2 topic = (Topic2) value.getItemAt(i);
            Boolean checked;
            if (this.filter != null) {
                checked = this.filter.containsItem(topic);
            } else {
                checked = null;
            }
            list.add(new OptionItem(topic, viewType, checked));
        }
    }

    @Override
    public final List createHeaders() {
        ArrayList result = new ArrayList();
        // Header rows are built only while online. The collapsed state also adds the text row and
        // an extra row.
        if (internetAvailable) {
            addHeaderItems(result);
            if (!expanded) {
                result.add(new TextItem(6, emptyText, null, 0, 1));
                b_2.u(5, null, -2L, result);
            }
        } else {
            // Offline, only the type 9 call is made, with id -3L, and no option rows are built.
            b_2.u(9, null, -3L, result);
        }
        return result;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        switch (type) {
            case 1: {
                // INVISIBLE rather than GONE keeps the row's space while hiding it on unselected
                // positions.
                boolean selected = isSelectedPosition(position);
                View view = holder.itemView;
                int visibility = selected ? View.VISIBLE : View.INVISIBLE;
                view.setVisibility(visibility);
            }
            break;
            case 2: {
                // Types 2 and 3 bind the same way; checked is null when no filter is set.
                OptionItem item = (OptionItem) getItemAt(position);
                TopicViewHolder holder2 = (TopicViewHolder) holder;
                holder2.bindView2((Topic2) item.value, item.checked);
            }
            break;
            case 3: {
                OptionItem item = (OptionItem) getItemAt(position);
                TopicViewHolder topicViewHolder = (TopicViewHolder) holder;
                topicViewHolder.bindView2((Topic2) item.value, item.checked);
            }
            break;
            case 5: {
                ResourceViewHolder errorHolder = (ResourceViewHolder)holder;
                // The holder's resources are set before the views are filled, and each view is
                // filled only when the layout has it; the button text resource is set to -1.
                errorHolder.iconRes = 2131231846;
                errorHolder.textRes = 2132017439;
                errorHolder.buttonTextRes = -1;
                ImageView iconView = errorHolder.iconView;
                if (iconView != null) {
                    errorHolder.setIcon(iconView, errorHolder.imageLoader);
                }
                TextView textView = errorHolder.titleView;
                if (textView != null) {
                    errorHolder.setText(textView);
                }
                Button button = errorHolder.actionButton;
                if (button != null) {
                    errorHolder.setButtonText(button);
                }
            }
            break;
            case 8: {
                ButtonHolder buttonHolder = (ButtonHolder)holder;
                buttonHolder.button.setText(2132017489);
            }
            break;
            case 4: {
                FooterViewHolder holder2 = (FooterViewHolder)holder;
                // The action view is removed from layout while collapsed, and the title switches
                // between two strings with the same flag.
                boolean expanded = this.expanded;
                if (holder2.actionView != null) {
                    holder2.actionView.setVisibility(expanded ? View.VISIBLE : View.GONE);
                }
                if (holder2.titleView != null) {
                    holder2.titleView.setText(expanded ? 2132017423 : 2132017437);
                    holder2.applyTextStyle(holder2.itemView);
                }
            }
            break;
            case 6: {
                TextItem item = (TextItem) getItemAt(position);
                TextHolder2 textHolder = (TextHolder2) holder;
                String text = item.title;
                textHolder.setTextValue(text);
            }
            break;
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        final LayoutInflater inflater = this.inflater;
        final ImageLoader adapterListener = this.adapterListener;
        switch (viewType) {
            case 1: {
                View view = inflater.inflate(2131624118, parent, false);
                holder = new EmptyViewHolder(view);
            }
            break;
            case 2:
            case 3: {
                View view = inflater.inflate(2131624594, parent, false);
                // This adapter serves both as click listener and as ParcelableActionListener,
                // routing to onItemClick2 and onParcelableAction.
                holder = new TopicViewHolder(view, adapterListener, this, (ParcelableActionListener) this);
            }
            break;
            case 5: {
                View view = inflater.inflate(2131624593, parent, false);
                ResourceViewHolder resourceHolder = new ResourceViewHolder(view, adapterListener, null);
                holder = resourceHolder;
            }
            break;
            case 7: {
                View view = inflater.inflate(2131624607, parent, false);
                FragmentCallbackHolder feedingListener = this.feedingListener;
                // The two-argument constructor skips the dark-mode styling; the button click is
                // wired only if feedingListener is set at this moment.
                TextHintViewHolder hintHolder = new TextHintViewHolder(view, 0);
                if (feedingListener != null) {
                    ImageView button2View = view.findViewById(android.R.id.button1);
                    button2View.setOnClickListener(new DispatchingClickListener(0, hintHolder, feedingListener));
                }
                holder = hintHolder;
            }
            break;
            case 8: {
                View view = inflater.inflate(2131624604, parent, false);
                ButtonHolder buttonHolder = new ButtonHolder(view, headerListener);
                holder = buttonHolder;
            }
            break;
            case 4: {
                View view = inflater.inflate(2131624592, parent, false);
                FooterViewHolder footerViewHolder = new FooterViewHolder(view, footerListener);
                holder = footerViewHolder;
            }
            break;
            case 6: {
                View view = inflater.inflate(2131624832, parent, false);
                TextHolder2 textHolder = new TextHolder2(view);
                holder = textHolder;
            }
            break;
            case 9: {
                View view = inflater.inflate(2131624054, parent, false);
                // Uses the one-argument constructor, which applies the dark-mode styling.
                holder = new TextHintViewHolder(view);
            }
            break;
            default:
                // Any other view type throws IllegalArgumentException with the type in its
                // message.
                throw new IllegalArgumentException(MappingUtils.concatIntAndString(viewType, "No view holder for type: "));
        }
        return holder;
    }

    @Override
    public final ComparableItem createItem(@NonNull Parcelable item) {
        // The cast runs before the throw, so a non-Topic2 argument fails with ClassCastException
        // instead of UnsupportedOperationException.
        Topic2 topic = (Topic2) item;
        throw new UnsupportedOperationException("Use #onCreateDataBlock(Topic, int) instead");
    }
}
