/*
 * Shows consent products split into an unconsented section and a consented section, each headed by
 * a text row. While the adapter is attached to a RecyclerView, the ConsentStore reports products
 * through onItemsLoaded. Each new product array, and each change to the expanded flag, calls
 * rebuildItems. That method sorts a copy of the products, gives each row a background position
 * code and replaces the whole list. Binding then reads that code, the row's flags and the product
 * kind to pick the background and the texts.
 */
package app.adapter2;

import app.consent.ConsentStore;
import app.consent.Product;
import app.consent.SelectionObserver;
import app.feed.ui.EmptyViewHolder;
import app.feed.ui.TextHolder2;
import app.feed.ui.TextPairHolder;
import app.hash.HashUtils;
import com.zennezo.ui.adapter.BackgroundType;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

public final class ConsentListAdapter extends DiffAdapter implements SelectionObserver {

    /**
     * Rows built by rebuildItems; null until the first rebuild, which the count and view type
     * methods treat as an empty list.
     */
    @Nullable
    public ArrayList<ComparableItem> items;
    @Nullable
    public Product[] topics;
    /**
     * Handed only to holders of view type 1, and only when they are created, so changing it later
     * does not reach holders that already exist.
     */
    @Nullable
    public com.google.firebase.crashlytics.internal.concurrency.b_2 toggleListener;

    public final Context context;
    public final ConsentStore preferenceStore;
    public final LayoutInflater inflater;
    /**
     * Expanded state per product kind; a missing key reads as expanded.
     */
    public final SparseBooleanArray expandedFlags = new SparseBooleanArray(4);
    public final ItemComparator sortComparator = new ItemComparator(this, 0);

    public ConsentListAdapter(Context context, ConsentStore store) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        preferenceStore = store;
        setHasStableIds(false);
    }

    @Override
    public void onItemsLoaded(Product[] topics) {
        // Only a different array reference triggers a rebuild; passing the same array again is
        // ignored even if its contents were changed in place.
        if (this.topics != topics) {
            this.topics = topics;
            rebuildItems();
        }
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items == null ? RecyclerView.NO_POSITION : items.get(position).getViewType();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registering here and unregistering in onDetachedFromRecyclerView means the adapter
        // receives store updates only while attached.
        preferenceStore.observers.register(this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            // Types 1 and 2 are product rows and type 0 is a header; types 3 and 4 use empty
            // holders and have nothing to bind.
            case 1:
            case 2:
            {
                ContentListItem item = (ContentListItem) (this.items != null ? this.items.get(position) : null);
                TextPairHolder viewHolder = (TextPairHolder) holder;
                Product listItem = (Product) item.value;
                // count is the row's place code 1-8, in BackgroundType's order (FIRST_COMPLETED ... SINGLE_NOT_COMPLETED).
                int res = BackgroundType.values()[item.count - 1].getBackgroundRes();

                viewHolder.itemView.setBackgroundResource(res);
                viewHolder.item = listItem;
                // A row is clickable only when its badge flag is off and its selected flag is on.
                viewHolder.itemView.setEnabled(!item.hasBadge && item.selected);
                int titleId;
                int detailsId;
                // Each of the five product kinds has two title strings, chosen by the badge flag,
                // and a badged row gets no details string.
                switch (listItem.getKind()) {
                    case 0: {
                        titleId = item.hasBadge ? 2132017499 : 2132017504;
                        detailsId = item.hasBadge ? -1 : 2132017494;
                        break;
                    }
                    case 1: {
                        titleId = item.hasBadge ? 2132017501 : 2132017506;
                        detailsId = item.hasBadge ? -1 : 2132017496;
                        break;
                    }
                    case 2: {
                        titleId = item.hasBadge ? 2132017497 : 2132017502;
                        detailsId = item.hasBadge ? -1 : 2132017492;
                        break;
                    }
                    case 3: {
                        titleId = item.hasBadge ? 2132017498 : 2132017503;
                        detailsId = item.hasBadge ? -1 : 2132017493;
                        break;
                    }
                    case 4: {
                        titleId = item.hasBadge ? 2132017500 : 2132017505;
                        detailsId = item.hasBadge ? -1 : 2132017495;
                        break;
                    }
                    default: {
                        titleId = -1;
                        detailsId = -1;
                    }
                }
                // The -1 marker skips setText, so for a badged row or an unknown kind the view
                // keeps whatever text the reused holder already shows.
                if (titleId != -1) {
                    viewHolder.titleView.setText(titleId);
                }
                if (detailsId != -1) {
                    viewHolder.subtitleView.setText(detailsId);
                }
                break;
            }
            case 0:
            {
                TextItem item = (TextItem) (this.items != null ? this.items.get(position) : null);
                ((TextHolder2) holder).setTextValue(item.title);
                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = this.inflater;
        switch (viewType) {
            case 0: {
                View v = inflater.inflate(2131624619, parent, false);
                return new TextHolder2(v);
            }
            case 1: {
                View v = inflater.inflate(2131624617, parent, false);
                // Only type 1 rows get the toggle listener; type 2 rows are built with none.
                return new TextPairHolder(v, toggleListener);
            }
            case 2: {
                View v = inflater.inflate(2131624618, parent, false);
                return new TextPairHolder(v, null);
            }
            case 3:
                return new EmptyViewHolder(inflater.inflate(2131624615, parent, false));
            case 4:
                return new EmptyViewHolder(inflater.inflate(2131624616, parent, false));
            default:
                throw new IllegalArgumentException("No view holder for type: " + viewType);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        preferenceStore.observers.unregister(this);
    }

    public void setExpandedFlag(boolean value) {
        // Only the flag for kind 2 is changed here, and it reads as true by default, so a first
        // call with true does nothing.
        boolean currentValue = expandedFlags.get(2, true);
        if (currentValue != value) {
            expandedFlags.put(2, value);
            rebuildItems();
        }
    }

    public void rebuildItems() {
        ArrayList<ComparableItem> listItems;
        Product[] inputTopics = topics;
        if (inputTopics != null && inputTopics.length > 0) {
            // Room for the products plus at most two header rows.
            listItems = new ArrayList<>(inputTopics.length + 2);

            // Sorting a copy leaves the array held in topics, and its order, untouched.
            Product[] itemsToShow = Arrays.copyOf(topics, topics.length);
            Arrays.sort(itemsToShow, sortComparator);

            Product firstItem = itemsToShow[0];
            boolean firstItemConsented = preferenceStore.isConsented(firstItem);

            // The unconsented header comes first only when the first sorted product is
            // unconsented; when every product is consented, the list starts with the consented
            // header instead.
            if (!firstItemConsented) {
                listItems.add(new TextItem(0, context.getString(2132017491), null, 0, 0));
            }
            boolean added = false;
            for (int i = 0, n = itemsToShow.length; i < n; ++i) {
                Product item = itemsToShow[i];
                boolean itemConsented = preferenceStore.isConsented(item);
                // The added flag makes the consented header go in once, just before the first
                // consented product in sorted order.
                if (itemConsented && !added) {
                    added = true;
                    listItems.add(new TextItem(0, context.getString(2132017490), null, 0, 1));
                }
                int disabledItemCount = 0;
                int selectedItemCount = 0;
                for (Product count : itemsToShow) {
                    if (!preferenceStore.isConsented(count)) {
                        ++disabledItemCount;
                    } else {
                        ++selectedItemCount;
                    }
                }
                // Background position within the disabled or the consented section
                int data;
                // The codes assume the sort puts every unconsented product ahead of the consented
                // ones. Example with five products, two of them unconsented: i=0 gives 5, i=1
                // gives 7, i=2 equals 5-3 and gives 1, i=3 gives 2, and i=4, the last, gives 3. A
                // lone unconsented product gets 8 and a lone consented one gets 4.
                if (i < disabledItemCount) {
                    if (disabledItemCount == 1) {
                        data = 8;
                    } else if (i == (disabledItemCount - 1)) {
                        data = 7;
                    } else if (i == 0) {
                        data = 5;
                    } else {
                        data = 6;
                    }
                } else if (selectedItemCount == 1) {
                    data = 4;
                } else if (i == (itemsToShow.length - 1)) {
                    data = 3;
                } else if (i == (itemsToShow.length - selectedItemCount)) {
                    data = 1;
                } else {
                    data = 2;
                }
                // The expanded state comes from the product kind, so every product of one kind
                // shares it.
                boolean expanded = expandedFlags.get(item.getKind(), true);
                ContentListItem listItem = new ContentListItem(item, itemConsented, data, expanded);
                listItems.add(listItem);
            }
            // A different call, with 3 or with 4, is made depending on whether the first sorted
            // product is consented, the same test that chose the first header.
            boolean undoOnTop = preferenceStore.isConsented(itemsToShow[0]);
            if (undoOnTop) {
                com.lansano.otpublishers.headless.Internal.Helper.b_2.u(3, null, 3L, listItems);
            } else {
                com.lansano.otpublishers.headless.Internal.Helper.b_2.u(4, null, 4L, listItems);
            }
        } else {
            // A null or empty product array gives an empty list rather than null.
            listItems = new ArrayList<>(0);
        }
        items = listItems;
        // The whole list is swapped and redrawn at once; no diff between the old rows and the new
        // rows is computed here.
        notifyDataSetChanged();
    }

}
