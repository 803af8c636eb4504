package app.ui.widgets;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * Returns a span size computed for the given ViewHolder instance.
 */
public interface SpanSizeProvider {
    int getSpanSize(ViewHolder glm);
}
