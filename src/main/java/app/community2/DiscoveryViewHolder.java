/*
 * Holds one horizontal carousel row of the Discover list: an inner RecyclerView with its own
 * ItemAdapter, a progress view, an empty view and an optional button1. The constructor wires the
 * adapter, a horizontal LinearLayoutManager and a ScrollFlingListener that caps fling speed.
 * Touches are forwarded to the inner list, and button1 clicks go to the optional
 * ActionClickHandler with a null item. recycle hands the row to the ItemEventListener's
 * onItemClick, which in this package's handlers saves the scroll position and clears the
 * selection.
 */
package app.community2;

import app.adapter2.ClickableObjectListener;
import app.adapter2.ItemAdapter;
import app.delegate2.Delegate;
import app.imageloader.ImageLoader;
import app.ui.widgets.TouchListener;

import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.ui.ItemEventListener;
import com.zennezo.utils.Recyclable;

public final class DiscoveryViewHolder extends RecyclerView.ViewHolder
        implements Recyclable, TouchListener, View.OnClickListener {

    public final View progressView;
    public final View emptyView;
    public final RecyclerView recyclerView;
    public final ItemAdapter adapter;
    public final ItemEventListener listener;
    public final ClickableObjectListener stateHolder;
    public final ActionClickHandler clickListener;
    /**
     * Also passed to the ItemAdapter constructor, so the row and its adapter share the same source
     * id.
     */
    public final int sourceId;

    public DiscoveryViewHolder(@NonNull View itemView,
                               @NonNull ImageLoader imageFetcher,
                               @NonNull ItemEventListener listener,
                               @NonNull ClickableObjectListener stateHolder,
                               @Nullable ActionClickHandler clickListener,
                               int sourceId) {
        super(itemView);
        Delegate adapterCallback = new Delegate(this, 25);
        this.listener = listener;
        this.stateHolder = stateHolder;
        this.clickListener = clickListener;
        this.progressView = itemView.findViewById(android.R.id.progress);
        this.sourceId = sourceId;
        this.adapter = new ItemAdapter(itemView.getContext(), imageFetcher, sourceId);
        ItemAdapter adapter = this.adapter;
        adapter.listener2 = adapterCallback;
        this.emptyView = itemView.findViewById(R.id.empty);
        RecyclerView recyclerView = itemView.findViewById(android.R.id.list);
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(),
                RecyclerView.HORIZONTAL, false));
        // The inner list gets its own fling listener, so a fast swipe in one row is capped as
        // ScrollFlingListener describes.
        recyclerView.setOnFlingListener(new ScrollFlingListener(itemView.getContext(), recyclerView));
        recyclerView.setAdapter(adapter);
        View actionButton = itemView.findViewById(android.R.id.button1);
        // Rows whose layout has no button1 get no click handling.
        if (actionButton != null) {
            actionButton.setOnClickListener(this);
        }
    }

    @Override
    public final boolean onTouch(MotionEvent motion) {
        // Returns whatever the inner list reports, so the caller learns whether the event was
        // consumed.
        return recyclerView.onTouchEvent(motion);
    }

    public final Parcelable saveState() {
        // This is the same layout-manager state that the handlers' onItemClick saves under
        // KEY_LAYOUT_STATE.
        return recyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == android.R.id.button1) {
            ActionClickHandler clickHandler = this.clickListener;
            if (clickHandler != null) {
                // A null handler, which the constructor allows, makes button1 clicks do nothing.
                clickHandler.onItemClick2(v, null);
            }
        }
    }

    @Override
    public final void recycle() {
        // emptyView is passed as the view argument. The handlers in this package ignore it and use
        // only the list and the adapter.
        listener.onItemClick(emptyView, recyclerView, adapter);
    }
}
