package decoration;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.decor.EdgeItemDecoration;

/**
 * A gap of {@code spacingDp} dp between the rows of a vertical list (none above the first row):
 * EdgeItemDecoration with no side margins and no extra space at the ends.
 * The search-in-a-topic screen adds it as its only row spacing (its base class adds none).
 * Written from its caller: ListSpacingDecoration(4, context, fragment).
 */
public final class ListSpacingDecoration extends EdgeItemDecoration {

    /** The screen whose list this decorates. */
    public final Fragment host;

    public ListSpacingDecoration(int spacingDp, @NonNull Context context, @NonNull Fragment host) {
        super(0, Math.round(spacingDp * context.getResources().getDisplayMetrics().density), 0, 0);
        this.host = host;
    }
}
