package app.ui.widgets;

import androidx.recyclerview.widget.K0_2;

/**
 * Returns a span size computed for the given K0_2 instance.
 */
public interface SpanSizeProvider {
    int getSpanSize(K0_2 glm);
}
