/*
 * Header plus a horizontal carousel of recommended readings. The constructor builds a
 * RecommendedReadingsAdapter wired to the callback and tracking parameters. It then sets up the
 * nested RecyclerView with a slow fling, a two-axis touch listener, a horizontal layout and a
 * spacing decoration. bindView only sets the title and items. The holder also forwards touch
 * events to the carousel and passes daily read status to the adapter.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.tracking.TrackingPageParams;
import com.zennezo.ui.feeding.DailyReadStatus;
import com.zennezo.ui.feeding.RecommendedReadingsAdapter;
import com.zennezo.ui.feeding.RelatedContentItem;
import com.zennezo.ui.fragment.discover.CommunityCarouselGroupsViewHolder;
import com.zennezo.ui.view.DoubleAxisRecyclerViewTouchListener;
import com.qualalia.view.R;

import java.util.List;

public class FeedingRecommendedReadingsViewHolder extends RecyclerView.ViewHolder implements DoubleAxisRecyclerViewTouchListener.TouchEventConsumer {
    public final RecyclerView recyclerView;
    public final RecommendedReadingsAdapter adapter;
    public final int horizontalMargin;
    public final TextView titleView;

    public FeedingRecommendedReadingsViewHolder(@NonNull View v,
                                                @Nullable RecommendedReadingsAdapter.Callback callback,
                                                @Nullable TrackingPageParams params) {
        super(v);
        final Context context = v.getContext();
        // Pixel offset used as the gap by the item decoration below.
        horizontalMargin = context.getResources().getDimensionPixelOffset(R.dimen.default_horizontal_margin_between_fields2);

        adapter = new RecommendedReadingsAdapter(context);
        adapter.setCallback(callback);
        adapter.setTrackingCallback(params);
        recyclerView = v.findViewById(R.id.feeding_related_content);
        recyclerView.setAdapter(adapter);
        // SlowFlinger from the community carousel handles flings instead of the default behaviour.
        recyclerView.setOnFlingListener(new CommunityCarouselGroupsViewHolder.SlowFlinger(context, recyclerView));
        recyclerView.addOnItemTouchListener(new DoubleAxisRecyclerViewTouchListener(context));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Only the first item gets a left gap, and every item gets a right gap. With a
                // 16px margin the first item has 16 on both sides and later items 16 on the right,
                // so gaps between items stay 16 rather than 32.
                if (position == 0) {
                    outRect.left += getHorizontalMargin();
                }
                outRect.right += getHorizontalMargin();
            }
        });
        titleView = v.findViewById(R.id.recommended_reading_title);
    }

    public void bindView(@NonNull List<RelatedContentItem> items, @NonNull String title) {
        // Title and list are made visible on every bind.
        titleView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        adapter.setItems(items);
    }

    private int getHorizontalMargin() {
        return horizontalMargin;
    }

    @Override
    public boolean consumeTouchEvent(MotionEvent event) {
        // Hands the event straight to the inner RecyclerView and returns whether it handled it.
        return recyclerView.onTouchEvent(event);
    }

    public void setDailyReadsStatus(@Nullable DailyReadStatus status) {
        // Passes the status to the adapter; the signature allows null.
        adapter.setStatus(status);
    }
}
