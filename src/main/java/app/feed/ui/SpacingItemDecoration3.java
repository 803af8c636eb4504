/*
 * Item decoration whose behaviour is picked by its constructor. Built for a
 * HorizontalListViewHolder (mode 0), it spaces list items using the holder's spacing. Built with a
 * ConfigRegistry (mode 1), it keeps the base offsets and checks the registry while drawing over
 * the list. source holds the holder or the registry, matching mode.
 */
package app.feed.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.registry2.ConfigRegistry;
import app.ui.widgets.TextBadgeDrawable;

import java.util.Iterator;

public final class SpacingItemDecoration3 extends RecyclerView.ItemDecoration {

    public final Object source;
    public final int mode;

    public SpacingItemDecoration3(@NonNull HorizontalListViewHolder source) {
        this.source = source;
        mode = 0;
    }

    public SpacingItemDecoration3(@NonNull Context context, int rcTrackerCount, int rcFtMax,
                                   @NonNull ConfigRegistry registry) {
        super();
        mode = 1;
        new TextBadgeDrawable(context);
        this.source = registry;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        switch (mode) {
            // Mode 1 uses the base offsets unchanged.
            default : super.getItemOffsets(outRect, view, parent, state);
                break;
            case 0 :
                int pos = parent.getChildAdapterPosition(view);
                HorizontalListViewHolder holder =  (HorizontalListViewHolder) source;
                // Example with spacing 16 and three items: item 0 gets 16 on the left and 16 on
                // the right, and the other items get 16 on the right, so every gap and both ends
                // measure 16 pixels.
                if (pos == 0) {
                    outRect.left += holder.spacing;
                }
                outRect.right += holder.spacing;
                break;
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        switch (mode) {
            // Mode 0 draws nothing beyond the base class.
            default : super.onDrawOver(c, parent, state);
                break;
            case 1 :
                super.onDrawOver(c, parent, state);
                Iterator iterator = ((ConfigRegistry) source).map.values().iterator();
                // any registered entry fails with the helper's exception
                if (iterator.hasNext()) {
                    throw android.support.v4.media.c_2.d(iterator);
                }
                break;
        }
    }

}
