/*
 * Shows every item of a BaseAdapter as a plain child of a LinearLayout inside a scroll view, with
 * no view recycling. Changing the adapter, checked position or bottom count, and adapter change
 * notifications, all rebuild the container from scratch: pinned views first, then each adapter
 * view, with an optional weighted spacer before the last items. Item clicks go through one shared
 * listener that reads the position stored in each view's tag. The data-set observer is held only
 * while the view is attached to a window.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class creates an inner Container ({@link android.widget.LinearLayout LinearLayout}) inside
 * itself to allow items be added to {@link android.widget.ScrollView}.
 * <br/>
 * <br/>
 * You can add pinned views to the top and call {@link #setViewsBottomCount(int)}
 * in order to add some empty space that will be expanded above the last items of the ScrollView.
 */
public class ListScrollView extends ScrollView {
    /**
     * Receives the adapter position of a clicked item view.
     */
    public static interface ItemClickListener {
        /** @param position position of clicked item. */
        public void onItemClick(int position);
    }

    /**
     * Placed above the adapter items, in list order, on each rebuild; changes to this list show
     * only after the next rebuild.
     */
    public final List<View> pinnedViews;

    private BaseAdapter adapter;
    private LinearLayout container;
    private ItemClickListener itemClickListener;
    private DataSetObserver adapterObserver;

    // state fields
    private int checkedPosition = AdapterView.INVALID_POSITION;
    /**
     * Applied to the view at checkedPosition when that view is Checkable; setItemChecked sets it
     * to true.
     */
    private boolean checked;
    private boolean emptyViewAdded = false;
    private int viewsBottomCount = 0;

    public ListScrollView(Context context) {
        this(context, null);
    }

    public ListScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout is inflated into this scroll view, and its LinearLayout with id parent
        // becomes the container for all rows.
        inflate(getContext(), R.layout.list_scrollview_inner_container, this);
        container = (LinearLayout) findViewById(R.id.parent);

        pinnedViews = new ArrayList<View>(2);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null && adapterObserver != null) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
        }
        adapterObserver = null;
        this.adapter = adapter;
        // Without a window token the view is not attached, so registration waits for
        // onAttachedToWindow; this keeps one observer per attachment.
        if (adapter != null && getWindowToken() != null) {
            adapterObserver = new AdapterDataObserver();
            adapter.registerDataSetObserver(adapterObserver);
        }
        rebuildViews();
    }

    public final void setItemChecked(int position) {
        // Out-of-range positions and a missing adapter are ignored, leaving the previous check
        // untouched.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        checked = true;
        checkedPosition = position;
        rebuildViews();
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /** @param viewsBottomCount number of last items that are pushed to the bottom of the list. */
    public void setViewsBottomCount(int viewsBottomCount) {
        this.viewsBottomCount = viewsBottomCount;
        rebuildViews();
    }

    private void rebuildViews() {
        if (adapter == null) {
            return;
        }
        if (container != null) {
            // Pinned views are detached from any parent, because addView on a view that still has
            // a parent throws IllegalStateException.
            container.removeAllViews();
            for (int i = 0; i < pinnedViews.size(); i++) {
                View pinnedView = pinnedViews.get(i);
                if (pinnedView.getParent() != null) {
                    ((ViewGroup) pinnedView.getParent()).removeView(pinnedView);
                }
            }
        }
        emptyViewAdded = false;

        int count = adapter.getCount();
        for (int i = 0; i < pinnedViews.size(); i++) {
            container.addView(pinnedViews.get(i));
        }
        for (int i = 0; i < count; i++) {
            // With a null convertView, every rebuild creates fresh item views; the tag holds the
            // position that childClickHandler reads.
            View view = adapter.getView(i, null, this);
            view.setTag(i);
            view.setOnClickListener(childClickHandler);
            if (checkedPosition == i && view instanceof Checkable) {
                ((Checkable) view).setChecked(checked);
            }

            // The spacer goes just before item count - viewsBottomCount: with 5 items and a count
            // of 2 it sits between items 2 and 3, while a count of 0, or one above the item count,
            // adds no spacer.
            if (i == count - viewsBottomCount && !emptyViewAdded) {
                // the spacer takes the remaining space by its weight, so the following items stay at the bottom
                SpacerView spacer = new SpacerView(getContext());
                android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        0, 1f);
                container.addView(spacer, params);
                emptyViewAdded = true;
            }
            container.addView(view);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // These keys must match the ones read in onRestoreInstanceState; the bottom count is
        // stored under IS_LAST_VIEW_BOTTOM.
        bundle.putParcelable("SUPER_STATE", super.onSaveInstanceState());
        bundle.putInt("CHECKED_POSITION", checkedPosition);
        bundle.putBoolean("IS_CHECKED", checked);
        bundle.putBoolean("IS_EMPTY_VIEW_ADDED", emptyViewAdded);
        bundle.putInt("IS_LAST_VIEW_BOTTOM", viewsBottomCount);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(((Bundle) state).getParcelable("SUPER_STATE"));

            // Only the fields are restored here; the rows reflect them after the next rebuildViews
            // call.
            checkedPosition = bundle.getInt("CHECKED_POSITION");
            checked = bundle.getBoolean("IS_CHECKED");
            emptyViewAdded = bundle.getBoolean("IS_EMPTY_VIEW_ADDED");
            viewsBottomCount = bundle.getInt("IS_LAST_VIEW_BOTTOM");
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer is registered here or in setAdapter while attached, and dropped on detach.
        if (adapter != null && adapterObserver == null) {
            adapterObserver = new AdapterDataObserver();
            adapter.registerDataSetObserver(adapterObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null && adapterObserver != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
            adapterObserver = null;
        }
    }

    /**
     * Shared by all item views; the tag is the Integer position set in rebuildViews.
     */
    private final OnClickListener childClickHandler = new OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick((Integer) v.getTag());
            }
        }
    };

    /**
     * Rebuilds all rows on every onChanged; onInvalidated adds nothing to the default behaviour.
     */
    private final class AdapterDataObserver extends DataSetObserver {
        @Override
        public final void onInvalidated() {
            super.onInvalidated();
        }

        @Override
        public final void onChanged() {
            super.onChanged();
            rebuildViews();
        }
    }
}
