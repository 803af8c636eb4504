/*
 * Feeds a RecyclerView from a list of PlaylistItem objects. It shows video rows, an optional
 * trailer row after the last item and, in header mode, a title card for the item after the
 * selected one. getItemCount and getItemViewType derive the rows from hasHeader, hasFooter,
 * hasTrailer and showHint, and onBindViewHolder maps positions back to list indices using the same
 * flags, so these flags must change together. Binding posts PosterLoader tasks for the images and
 * wires clicks and presenter LiveData; setItems replaces the data and resets the selection and the
 * backdrop.
 */
package app.ui;

import app.dispatch.TaskDispatcher;

import app.adapter2.TextHintViewHolder;

import app.json.JsonMapper;

import app.player.viewmodel.CountdownPresenter;

import app.player.views.FooterView;
import app.player.views.OpenAction;
import app.player.views.TitleCardView;
import app.player.views.VideoItemView;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import app.feeding.tooltip.ClickHandler;

import app.model.PlaylistItem;

import app.image.PosterLoader;

import java.util.ArrayList;
import java.util.List;

// RecyclerView.Adapter for a playlist of items
public class PlaylistAdapter extends RecyclerView.Adapter {
    public final CountdownPresenter controller;
    public final JsonMapper imageLoader;
    public final LifecycleOwner lifecycleOwner;
    public final TaskDispatcher resourceHolder;
    public final ImageView backdropView;
    /**
     * Set once any view holder has been created.
     */
    public boolean headerBound = false;
    public boolean hasHeader;
    public boolean hasFooter;
    /**
     * Index of the current item; setItems sets it to -1 in header mode so that the next item is
     * index 0.
     */
    public int selectedIndex;
    public boolean showHint = false;
    public List items;
    public boolean hasTrailer = false;

    public PlaylistAdapter(CountdownPresenter controller, JsonMapper imageLoader, LifecycleOwner lifecycleOwner, TaskDispatcher resourceHolder, ImageView backdropView) {
        this.items = new ArrayList<>();
        this.imageLoader = imageLoader;
        this.controller = controller;
        this.lifecycleOwner = lifecycleOwner;
        this.resourceHolder = resourceHolder;
        this.backdropView = backdropView;
    }

    @Override
    public int getItemCount() {
        // A single item without a header hides the list entirely.
        if (items == null || (items.size() <= 1 && !hasHeader))
            return 0;
        // A trailer adds one row only without a header, and header plus footer drops one; e.g.
        // 5 items with trailer, header and footer gives 5 - 1 = 4.
        int count = hasTrailer && !hasHeader ? items.size() + 1 : items.size();
        return hasHeader && hasFooter ? count - 1 : count;
    }

    @Override
    public int getItemViewType(int pos) {
        // The title card appears only in header mode, only on the item after the selection, and
        // only with showHint set and no trailer or footer.
        if (hasHeader && pos == computeNextPosition() && !hasTrailer && !hasFooter && showHint)
            return 2;
        // The trailer row sits just past the last item and has no list entry of its own.
        if (pos == items.size() && hasTrailer && !hasHeader)
            return 1;
        return 0;
    }

    public final int computeNextPosition() {
        int last = items.size() - 1;
        // Wraps to the first item after the last one: with 5 items, selectedIndex 4 gives 0, 1
        // gives 2, and -1 gives 0.
        return (last == selectedIndex) ? 0 : selectedIndex + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int type = getItemViewType(position);

        // With both header and footer the count is one short and rows start at list index 1, so
        // row 0 shows item 1.
        final int pos = !hasFooter || !hasHeader ? position : position + 1;
        // Skipping the lookup for the trailer row avoids reading index items.size().
        final PlaylistItem i = type == 1 ? null : (PlaylistItem) items.get(pos);

        // The item after the selected one loads its poster into the backdrop
        final int next = computeNextPosition();
        if (position == next && hasHeader) {
            // Without a footer this is the shifted item from above; with a footer it reads the
            // list at the unshifted position.
            String url = !hasFooter ? i.imageUrl : ((PlaylistItem) items.get(position)).imageUrl;
            ImageView backdrop = backdropView;
            imageLoader.getClass();
            backdrop.post(new PosterLoader(url, backdrop, 1));
        }

        switch (type) {
            case 0:
                VideoItemView ep = (VideoItemView) holder.itemView;
                // Html.fromHtml removes the title's markup and a null title shows as empty text.
                ep.titleView.setText(i.title == null ? "" : Html.fromHtml(i.title).toString());
                ImageView image = ep.imageView;
                String imageUrl = i.imageUrl;
                imageLoader.getClass();
                image.post(new PosterLoader(imageUrl, image, 1));
                ep.setDuration(i.duration);
                ep.setOnClickListener(new ItemClickListener(this, position, 1));
                // The just-watched mark appears only outside header mode, on the row that matches
                // the presenter's current index.
                ep.setJustWatchedVisibility(!hasHeader && ((Integer) controller.currentIndex.getValue()).intValue() == position);
                break;
            case 1:
                FooterView trailer = (FooterView) holder.itemView;
                trailer.setOnClickListener(new ClickHandler(this, 10));
                break;
            case 2:
                TitleCardView tcv = (TitleCardView) holder.itemView;
                String title = i.title == null ? "" : Html.fromHtml(i.title).toString();
                tcv.setTitle(title);
                // Earlier observers are removed first so that rebinding the title card does not
                // stack one observer per bind on the same lifecycle owner.
                controller.visible.removeObservers(lifecycleOwner);
                controller.visible.observe(lifecycleOwner, new BooleanObserver(this, tcv));

                controller.openEvent.removeObservers(lifecycleOwner);
                controller.openEvent.observe(lifecycleOwner, new OpenAction(tcv, 1));

                tcv.setOnClickListener(new ItemClickListener(this, position, 0));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextHintViewHolder holder;
        switch (viewType) {
            case 0: {
                Context context = parent.getContext();
                VideoItemView itemView = new VideoItemView(context, null, 0);
                View.inflate(context, 2131624064, itemView);
                itemView.titleView = (TextView) itemView.findViewById(2131429048);
                itemView.captionView = (TextView) itemView.findViewById(2131429035);
                itemView.imageView = (ImageView) itemView.findViewById(2131429042);
                itemView.labelView = (TextView) itemView.findViewById(2131429030);
                int padding = itemView.getResources().getDimensionPixelSize(2131165709);
                itemView.setPadding(padding, padding, padding, padding);
                holder = new TextHintViewHolder(itemView, 0);
                break;
            }
            case 2:
                holder = new TextHintViewHolder(new TitleCardView(parent.getContext(), null), 0);
                break;
            // Every type other than 0 and 2, including the trailer type 1, gets a footer view.
            default: {
                Context context = parent.getContext();
                FooterView footer = new FooterView(context, null, 0);
                View.inflate(context, 2131624062, footer);
                holder = new TextHintViewHolder(footer, 0);
            }
        }
        headerBound = true;
        return holder;
    }

    /**
     * @param data   List of items to display, null is treated as an empty list
     * @param header Whether the list has a header
     */
    public void setItems(List data, boolean header) {
        this.items = data != null ? data : new ArrayList<>();
        hasHeader = header;
        selectedIndex = 0;
        // With -1, computeNextPosition returns 0, so the title card and the backdrop follow the
        // first item.
        if (header) selectedIndex = -1;

        // reset background when new data
        ImageView backdrop = backdropView;
        imageLoader.getClass();
        // A null URL is posted to clear the backdrop before the new rows bind.
        backdrop.post(new PosterLoader(null, backdrop, 1));
        notifyDataSetChanged();
    }
}
