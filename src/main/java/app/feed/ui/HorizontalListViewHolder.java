/*
 * Feed row with a title above a horizontal RecyclerView of feeding items. The constructor builds
 * the inner adapter with the click and tracking listeners and attaches fling and touch handling, a
 * horizontal layout and item spacing. bindItems swaps in a new list, and setGroup re-sorts the
 * current list when the read status changes. onTouch forwards touch events to the inner list.
 */
package app.feed.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.ItemComparator;
import app.community2.ScrollFlingListener;
import app.imageloader.ImageLoader;
import app.tracking4.Trackable;
import app.ui.widgets.TouchListener;

import com.lansano.otpublishers.headless.cmp.ucp.ui.adapters.d_2;
import com.zennezo.R;
import com.zennezo.ui.feeding.DailyReadStatus;
import com.zennezo.ui.feeding.FeedingItem;
import com.zennezo.ui.feeding.RelatedItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HorizontalListViewHolder extends RecyclerView.ViewHolder implements TouchListener {

    public final RecyclerView recyclerView;
    public final TextView titleView;
    public final d_2 adapter;
    public final int spacing;

    public HorizontalListViewHolder(View itemView, RelatedItemClickListener feedListener, ImageLoader loader, Trackable listener) {
        super(itemView);
        Context context = itemView.getContext();

        // Pixel spacing, read by SpacingItemDecoration3 for the gaps around items.
        spacing = context.getResources().getDimensionPixelOffset(R.dimen.card_padding_padding);
        adapter = new d_2(context, loader);
        adapter.e = feedListener;
        adapter.h = listener;

        RecyclerView rv = recyclerView = (RecyclerView) itemView.findViewById(R.id.list);
        titleView = (TextView) itemView.findViewById(R.id.text_title);
        rv.setAdapter(adapter);

        rv.setOnFlingListener(new ScrollFlingListener(context, rv));
        rv.addOnItemTouchListener(new GestureInterceptor(context));
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, and the layout is not reversed.
        rv.setLayoutManager(new LinearLayoutManager(context, 0, false));
        rv.addItemDecoration(new SpacingItemDecoration3(this));
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Returns whether the inner list consumed the event.
        return recyclerView.onTouchEvent(event);
    }

    public void bindItems(String title, ArrayList<FeedingItem> list) {
        titleView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        d_2 adapter = this.adapter;
        // Lists are compared by reference: passing the same list object again, even with changed
        // contents, skips both the update and the notify.
        if ((List) adapter.c != list) {
            adapter.c = list;
            // lists starting with a type-0 item show at most ten items, sorted by read status
            if (list != null && !list.isEmpty() && list.get(0).getType() == 0) {
                // Example: fifteen items keep positions 0 to 9. subList is a view of the caller's
                // list, so the sort below reorders that list too, just as it reorders a short list
                // that is sorted directly.
                if (list.size() <= 10) {
                    adapter.c = list;
                } else {
                    adapter.c = list.subList(0, 10);
                }
                DailyReadStatus status = adapter.g;
                // Without a read status the items keep their incoming order.
                if (status != null) {
                    ItemComparator comparator = adapter.f;
                    comparator.context = status;
                    Collections.sort((List) adapter.c, comparator);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void setGroup(DailyReadStatus status) {
        d_2 adapter = this.adapter;
        // Also compared by reference, so setting the same status object again does nothing. The
        // comparator's context is updated before sorting, so the order follows the new status.
        if (adapter.g != status) {
            adapter.g = status;
            ItemComparator comparator = adapter.f;
            comparator.context = status;
            Collections.sort((List) adapter.c, comparator);
            adapter.notifyDataSetChanged();
        }
    }

}
