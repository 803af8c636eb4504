package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of {@code spacingDp} dp between the rows of a vertical list (none above the first row).
 * The search-in-a-topic screen adds it as its only row spacing (its base class adds none).
 * Written from its caller: ListSpacingDecoration(4, context, fragment).
 */
public final class ListSpacingDecoration extends RecyclerView.ItemDecoration {

    /** The gap in pixels. */
    public final int spacing;

    /** The screen whose list this decorates. */
    public final Fragment host;

    public ListSpacingDecoration(int spacingDp, @NonNull Context context, @NonNull Fragment host) {
        this.spacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density);
        this.host = host;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position > 0) {
            outRect.top += spacing;
        }
    }
}
