package bridge;

import android.app.Activity;
import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Divider line between the rows of a list laid out in the given orientation (RecyclerView.VERTICAL
 * or HORIZONTAL), drawn with the theme's list divider. The search prompt adds it after the header
 * decoration, so the suggestion rows are separated by lines.
 */
public final class BridgeItemDecoration extends DividerItemDecoration {

    /** The screen whose list this decorates. */
    public final Activity host;

    public BridgeItemDecoration(int orientation, Context context, Activity host) {
        super(context, orientation);
        this.host = host;
    }
}
